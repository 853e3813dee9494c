/*
 * Shows a news screen: a pager of headline items sits above an "all news" pull-to-refresh list,
 * and a second list shows one category picked from a TaskCategoryView dropdown or a row of labels.
 * When the view is created, the cached header and list JSON for the current user are drawn first,
 * and then a headliner request runs; its success and error callbacks both chain into the all-list
 * request so that list entries can be checked against the headline ids. Each list pages through a
 * "next" URL kept in a field, guarded by a loading flag and a footer view. The parsed entries go
 * through buildNewsEntityDatas into three shared lists that back the adapters. onDestroy writes
 * the last full responses and the category list back to ACache.
 */
package com.ralrano.model.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.modules.NewsEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.TaskCategoryView;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so the back button, the title area, the search view and
 * every label built by setLable go through the single onClick dispatcher.
 */
public class MPSNewsZizhuFragment extends Fragment implements View.OnClickListener {
	
    public static final String TAG = MPSNewsZizhuFragment.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in openNewsDetailPager and checked again in
     * onActivityResult.
     */
    public static final int NEWS_DETAIL_BACK = 0;
    
    /**
     * These keys are built for each instance, from the ue_id stored when the fragment is created.
     */
    private final String CACHE_HEAD_KEY = "gk_news_head_cache_" + Preferences.getString("ue_id", "");
    private final String CACHE_LIST_KEY = "gk_news_list_cache_" + Preferences.getString("ue_id", "");
    private final String CACHE_CATEGORY_KEY = "gk_news_category_cache_" + Preferences.getString("ue_id", "");
	
    /**
     * Set in onCreate, which runs before onViewCreated, where the cached header, list and category
     * JSON are read from it.
     */
    private ACache mCache = null;
	private ImageView mTitleBackBtn = null;
	private TextView mTitleDropDownBtn = null;
	/**
	 * Set to true just before loadMoreCategoryListDatas runs, and cleared in both of its callbacks
	 * and in the wait dialog's cancel handler; while it is true, repeated last-item events send no
	 * new request.
	 */
	private boolean mIsCategoryListLoading;		//标识是否还在加载更多数据
	/**
	 * Same guard for the all list: set before loadMoreAllListDatas, cleared in its callbacks and
	 * on dialog cancel.
	 */
	private boolean mIsAllListLoading;
	
	private LinearLayout mNewsCategoryContainer = null;
	private LinearLayout mNewsTitleLayout = null;
	private ImageView mArrowIcon = null;
	private LinearLayout mEmptyHead;
	private LinearLayout mAllListHeader, mAllListFooter;
	private LinearLayout mCategoryListFooter;
	private View mAllListEmptyView, mCategoryListEmptyView;
	private TextView mAllListEmptyDes,  mCategoryListEmptyDes;
    private ImageView mAllListEmptyIcon, mCategoryListEmptyIcon;
	
	
	/**
	 * Each holds the "next" field of the latest page response; the last-item listeners treat an
	 * empty value or the text "null" as meaning there are no more pages.
	 */
	private String mAllListNextUrl, mCategoryListNextUrl;
	/**
	 * These hold the last refresh responses for writing into ACache in onDestroy. Load-more
	 * replies are never stored here, so the cache holds only the first page.
	 */
	private JSONObject mHeadCacheObj, mListCacheObj;
	
	private PullToRefreshListView mAllListView;
	private PullToRefreshListView mCategoryListView;
	/**
	 * Passed to the TaskCategoryView constructor; getCategoryItems rebuilds this same list and
	 * then calls mCategoryView.notifyDataSetChanged().
	 */
	private List<JSONObject> mCategoryDatas = new ArrayList<JSONObject>();
	/**
	 * Rows of the all list; entries whose id matches a headliner are left out when they are built.
	 */
	private List<NewsEntity> mAllListDatas = new ArrayList<NewsEntity>();
	/**
	 * Headline items shared with mHeaderAdapter; the page listener and dealWithHeadResponse index
	 * into it by pager position.
	 */
	private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();
	private List<NewsEntity> mCategoryListDatas = new ArrayList<NewsEntity>();
	private NewsListAdapter mAllListAdapter, mCategoryListAdapter;
	private NewsHeaderAdapter mHeaderAdapter;
	private TextView mHeaderTitle, mHeaderLabel, mHeaderBroswerCount, mHeaderPraiseCount,
			mHeaderCommentCount, mHeaderShareCount;
	private ImageView mHeaderPraiseIcon, mHeaderCommentIcon, mHeaderShareIcon;
	private AutoScrollViewPager mAutoScrollPager;
	private NewsLinePageIndicator mPagerIndicator;
	
	private VolleyRequestHelper mRequestHelper;						//请求队列Helper类
	private MPSWaitDialog mDialog;
	/**
	 * Tracks whether the category dropdown is open; title clicks toggle it, and a category
	 * selection or backTolist sets it to false.
	 */
	public boolean mIsShow;
	private TaskCategoryView mCategoryView;
	private View mSearchView;
	
	
	/**
	 * "-999" is the id of the synthetic entry from resetCategoryDatas; any other id is appended to
	 * the category list URL.
	 */
	private String mCurrentCategoryId = "";

	/**
	 * Filled by setLable in the same order as mCategoryDatas, so a label's index is also its
	 * category index in chandeLable.
	 */
	private ArrayList<TextView> mLables = new ArrayList<TextView>();
	
	/**
     * 初始化方法
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be obtained here because onViewCreated reads the caches right after inflation.
        mCache = ACache.get(getActivity());
        
        // Stores the current time under "new_join_time" each time the fragment is created.
        Preferences.putLong("new_join_time", System.currentTimeMillis());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	return inflater.inflate(R.layout.v4_news_zizhu_frame, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);

    	// This has to run before initViews, which adds the header and footer views built here to
    	// the list views, and before the cache is drawn, since dealWithHeadResponse updates the
    	// header widgets.
    	initHeaderAndFooterView();
        initViews();
        
        JSONObject headCacheObj = mCache.getAsJSONObject(CACHE_HEAD_KEY);
        JSONObject listCacheObj = mCache.getAsJSONObject(CACHE_LIST_KEY);
        boolean isListCache = false;
        if (headCacheObj != null) {
            JSONArray headResults = headCacheObj.optJSONArray("results");
            if (headResults != null && headResults.length() > 0) {
                // This also sets mHeadCacheObj to the cached object, so onDestroy writes it back
                // even if no network reply comes.
                dealWithHeadResponse(headCacheObj);
            }
        }
        
        if (listCacheObj != null) {
            JSONArray mAllListArray = listCacheObj.optJSONArray("results");
            
            if (mAllListArray != null && mAllListArray.length() > 0) {
                // Headliners are built first, so cached list entries with a headliner id are
                // filtered out by isSurroundInHeadNews. mListCacheObj is not set from the cache.
                isListCache = true;
                // listType 0 sends the cached entries to mAllListDatas.
                buildNewsEntityDatas(0, mAllListArray);
                mAllListAdapter.notifyDataSetChanged();
            }
        }
        
        // 没有列表缓存时才显示等待框
        getAllHeaderAndListDatas(!isListCache);
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // The helper is taken from AppConfig under this class's TAG; every request in this
        // fragment goes through it, and the dialog's cancel handler calls cancelRequest on it.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
            	// The loading flags are otherwise cleared only in the load-more callbacks.
            	// Resetting them here, and hiding both footers, lets a later scroll start paging
            	// again.
            	mRequestHelper.cancelRequest();
            	mIsAllListLoading = false;
            	mAllListFooter.setVisibility(View.GONE);
            	mIsCategoryListLoading = false;
            	mCategoryListFooter.setVisibility(View.GONE);
            }
        });
        
        mTitleBackBtn = (ImageView) getView().findViewById(R.id.news_title_back_btn);
        mTitleDropDownBtn = (TextView) getView().findViewById(R.id.news_title_dropdown_btn);
        mSearchView = getView().findViewById(R.id.tab_find_search_btn);
        mTitleBackBtn.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        
        // The title text and the button visibility depend on AppConfig.getPackage(). Only the
        // first package shows search and hides back; every other branch, including the default,
        // shows back and hides search and differs only in the title.
        if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
        	mTitleDropDownBtn.setText(R.string.tab_find_crtc);
        	mSearchView.setVisibility(View.VISIBLE);
        	mTitleBackBtn.setVisibility(View.GONE);
        } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
        	mTitleDropDownBtn.setText("公告");
        	mSearchView.setVisibility(View.GONE);
        	mTitleBackBtn.setVisibility(View.VISIBLE);
        } else if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
        	mTitleDropDownBtn.setText("资讯");
        	mSearchView.setVisibility(View.GONE);
        	mTitleBackBtn.setVisibility(View.VISIBLE);
        } else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
        	mTitleDropDownBtn.setText("品牌动态");
        	mSearchView.setVisibility(View.GONE);
        	mTitleBackBtn.setVisibility(View.VISIBLE);
        } else {
        	mTitleDropDownBtn.setText(R.string.tab_news);
        	mSearchView.setVisibility(View.GONE);
        	mTitleBackBtn.setVisibility(View.VISIBLE);
        }
        
        
        mNewsCategoryContainer = (LinearLayout) getView().findViewById(R.id.news_category_container);
        mNewsTitleLayout = (LinearLayout) getView().findViewById(R.id.news_title_ll);
        mNewsTitleLayout.setOnClickListener(this);
        mArrowIcon = (ImageView)getView().findViewById(R.id.news_title_arrow);
        // Cached categories let the dropdown show entries before the network reply arrives.
        JSONArray mCategoryArray = mCache.getAsJSONArray(CACHE_CATEGORY_KEY);
        if (mCategoryArray != null && mCategoryArray.length() > 0) {
            for (int i = 0; i < mCategoryArray.length(); i++) {
                JSONObject mObject = mCategoryArray.optJSONObject(i);
                mCategoryDatas.add(mObject);
            }
        }
        // With no cache, the list still gets the single "-999" entry.
        if (mCategoryDatas.size() == 0) {
	        resetCategoryDatas();
        }
        // count=1000 asks for every category in one page; getCategoryItems uses the same URL.
        String url = AppConfig.getHost() + "course/category/?content_type=news&count=1000";
        mCategoryView = new TaskCategoryView(getActivity(), url, mCategoryDatas, mRequestHelper,new TaskCategoryView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(String categoryId, String categoryName) {
				mTitleDropDownBtn.setText(categoryName);
				mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
				mCurrentCategoryId = categoryId;
				mIsShow = false;
				// Choosing the "-999" entry shows the all list again without a new request; any
				// other id swaps to the category list and fetches it with the wait dialog.
				if ("-999".equals(mCurrentCategoryId)) {
					mCategoryListView.setVisibility(View.GONE);
					mAllListView.setVisibility(View.VISIBLE);
				} else {
					mAllListView.setVisibility(View.GONE);
					mCategoryListView.setVisibility(View.VISIBLE);
					
					getCategoryListDatas(true);
				}
			}
		});
        mNewsCategoryContainer.addView(mCategoryView);
        
        // Refreshes the category list from the network; the reply replaces whatever came from the
        // cache.
        getCategoryItems();
        
        // Inflated without a parent because setEmptyView below takes over showing it.
        mAllListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mAllListEmptyIcon = (ImageView) mAllListEmptyView.findViewById(R.id.emptyViewIcon);
        mAllListEmptyDes  = (TextView) mAllListEmptyView.findViewById(R.id.emptyViewDes);
        mAllListView = (PullToRefreshListView) getView().findViewById(R.id.news_all_listview);
        // The footer stays hidden until a next page is being loaded.
        mAllListView.getRefreshableView().addFooterView(mAllListFooter);
        mAllListView.setEmptyView(mAllListEmptyView);
        mAllListAdapter = new NewsListAdapter(getActivity(), mAllListDatas);
        mAllListView.setAdapter(mAllListAdapter);
        mAllListView.getRefreshableView().addHeaderView(mAllListHeader);
        mAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh header is labeled with the time of this pull.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mAllListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull refetches headliners and then the list, without the wait dialog.
                getAllHeaderAndListDatas(false);
            }
        });
        mAllListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
            	// An empty value or the text "null" means the last page is already shown, so the
            	// footer is hidden and nothing is sent.
            	if (GeneralTools.isEmpty(mAllListNextUrl) || "null".equals(mAllListNextUrl)) {
                    mAllListFooter.setVisibility(View.GONE);
                    return;
                }
            	
                if (!mIsAllListLoading) {
                    mIsAllListLoading = true;
                    mAllListFooter.setVisibility(View.VISIBLE);
                    loadMoreAllListDatas();
                }
            }
        });
        
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that come too soon after the last one are ignored, so one tap cannot open
                // the detail screen twice.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                // The position counts the header view. getItemAtPosition returns null for the
                // header and footer, and the null check ignores those taps.
                NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });
        
        // The category list gets its own empty view and footer because a view can be attached to
        // only one parent.
        mCategoryListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mCategoryListEmptyIcon = (ImageView) mCategoryListEmptyView.findViewById(R.id.emptyViewIcon);
        mCategoryListEmptyDes  = (TextView) mCategoryListEmptyView.findViewById(R.id.emptyViewDes);
        mCategoryListView = (PullToRefreshListView) getView().findViewById(R.id.news_category_listview);
        mCategoryListView.getRefreshableView().addFooterView(mCategoryListFooter);
        mCategoryListView.setEmptyView(mCategoryListEmptyView);
        mCategoryListAdapter = new NewsListAdapter(getActivity(), mCategoryListDatas);
        mCategoryListView.setAdapter(mCategoryListAdapter);
        mCategoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mCategoryListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull refetches the current category with the count of rows already loaded and
                // no dialog.
                getCategoryListDatas(false);
            }
        });
        mCategoryListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                if (GeneralTools.isEmpty(mCategoryListNextUrl) || "null".equals(mCategoryListNextUrl)) {
                    mCategoryListFooter.setVisibility(View.GONE);
                    return;
                }
                
                // The flag keeps repeated last-item events from sending a second page request
                // while one is pending.
                if (!mIsCategoryListLoading) {
                    mIsCategoryListLoading = true;
                    mCategoryListFooter.setVisibility(View.VISIBLE);
                    loadMoreCategoryListDatas();
                }
            }
        });
        
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });
    }

    private void initHeaderAndFooterView() {
    	// The header is inflated without a parent and later added with addHeaderView, so it
    	// scrolls with the all list.
    	mAllListHeader = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.v4_news_list_header, null);
    	mEmptyHead = (LinearLayout) mAllListHeader.findViewById(R.id.emptyLayout);
    	mHeaderTitle = (TextView) mAllListHeader.findViewById(R.id.header_title);
    	mHeaderLabel = (TextView) mAllListHeader.findViewById(R.id.header_label);
    	mHeaderBroswerCount = (TextView) mAllListHeader.findViewById(R.id.header_broswer_count);
    	mHeaderPraiseIcon = (ImageView) mAllListHeader.findViewById(R.id.header_praise_icon);
    	mHeaderPraiseCount = (TextView) mAllListHeader.findViewById(R.id.header_praise_count);
    	mHeaderCommentIcon = (ImageView) mAllListHeader.findViewById(R.id.header_comment_icon);
    	mHeaderCommentCount = (TextView) mAllListHeader.findViewById(R.id.header_comment_count);
    	mHeaderShareIcon = (ImageView) mAllListHeader.findViewById(R.id.header_share_icon);
    	mHeaderShareCount = (TextView) mAllListHeader.findViewById(R.id.header_share_count);
    	mAutoScrollPager = (AutoScrollViewPager) mAllListHeader.findViewById(R.id.header_view_pager);
    	mAutoScrollPager.setSlideBorderMode(2);  
    	// The pager advances automatically every 5000 ms, that is every five seconds.
    	mAutoScrollPager.setInterval(5000L);
    	mPagerIndicator = (NewsLinePageIndicator) mAllListHeader.findViewById(R.id.header_indicator);
    	mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
    	// The adapter reads mHeaderDatas directly, so that list has to be changed before
    	// mHeaderAdapter.notifyDataSetChanged() is called.
    	mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {
            @Override
            public void onHeadItemClick(NewsEntity entity) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });
    	mAutoScrollPager.setAdapter(mHeaderAdapter);
    	// The page listener below is registered on the indicator once it is bound to the pager.
    	mPagerIndicator.setViewPager(mAutoScrollPager);
    	
    	mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
    		@Override
    		public void onPageSelected(int position) {
    			
    			// Page changes can arrive after the fragment is detached; updating widgets then is
    			// skipped.
    			if ((getActivity() == null) || (getActivity().isFinishing()) || !isAdded()) {
    				return;
    			}
    			
    			// If the position is past the end of mHeaderDatas, get throws, and the catch logs
    			// the exception and leaves the texts unchanged.
    			try {
    				// Both branches hide the praise and comment widgets; only the share widgets
    				// depend on the entity.
    				if (mHeaderDatas.get(position).isComment()) {
    	                mHeaderCommentIcon.setVisibility(View.GONE);
    	                mHeaderCommentCount.setVisibility(View.GONE);
    	                mHeaderPraiseIcon.setVisibility(View.GONE);
    	                mHeaderPraiseCount.setVisibility(View.GONE);
    	            } else {
    	                mHeaderCommentIcon.setVisibility(View.GONE);
    	                mHeaderCommentCount.setVisibility(View.GONE);
    	                mHeaderPraiseIcon.setVisibility(View.GONE);
    	                mHeaderPraiseCount.setVisibility(View.GONE);
    	            }
    	            if (mHeaderDatas.get(position).isShareAble()) {
    	                mHeaderShareIcon.setVisibility(View.VISIBLE);
    	                mHeaderShareCount.setVisibility(View.VISIBLE);
    	            } else {
    	                mHeaderShareIcon.setVisibility(View.GONE);
    	                mHeaderShareCount.setVisibility(View.GONE);
    	            }
    	            
    	            // The title, category and counters show the item on the selected page, with
    	            // numbers turned into strings by concatenation.
    	            mHeaderTitle.setText(mHeaderDatas.get(position).getName());
    	            mHeaderLabel.setText(mHeaderDatas.get(position).getCategoryName());
    	            mHeaderBroswerCount.setText(mHeaderDatas.get(position).getBrowseCount() + "");
    	            mHeaderPraiseCount.setText(mHeaderDatas.get(position).getPraiseCount() + "");
    	            mHeaderCommentCount.setText(mHeaderDatas.get(position).getCommentCount() + "");
    	            mHeaderShareCount.setText(mHeaderDatas.get(position).getShareCount() + "");
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
		});
    	
    	// Each list gets its own footer instance, hidden until it is paging.
    	mAllListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mAllListFooter.setVisibility(View.GONE);
        mCategoryListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mCategoryListFooter.setVisibility(View.GONE);
    }
    
    /**
     * 重置分类数据
     */
    private void resetCategoryDatas() {
    	// Replaces the list with the single entry {"id":"-999","name":<task_all text>}, the id
    	// that the selection listener maps back to the all list.
    	mCategoryDatas.clear();
    	JSONObject category = new JSONObject();
		try {
			category.put("id", "-999");
			category.put("name", getString(ralrano.core.R.string.task_all));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	mCategoryDatas.add(category);
	}

	/**
	 * Passes the id and comment count to the detail screen. The result comes back to this
	 * fragment's onActivityResult under NEWS_DETAIL_BACK.
	 */
	private void openNewsDetailPager(NewsEntity entity) {
        Intent intent = new Intent(getActivity(), MPSNewsDetailPager.class);
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", entity.getId());
        bundle.putInt("news_comment_count", entity.getCommentCount());
        intent.putExtras(bundle);
        startActivityForResult(intent, NEWS_DETAIL_BACK);
    }
    
    private void getCategoryItems() {
    	Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The reply can arrive after the fragment is detached; getActivity() would then be
				// null, and it is used below.
				if ((getActivity() == null) ||
	                    (getActivity().isFinishing()) ||
	                    !isAdded()){
	                return;
	            }
				if (response == null) {
					return;
				}
				GeneralTools.dazhi("新闻标签----》" + response.toString());
				// A reply without "results" leaves the current categories untouched.
				JSONArray categoryArray = response.optJSONArray("results");
				if (categoryArray == null) {
					return;
				}
				// Reset before rebuilding, so the synthetic "-999" entry is first again and stale
				// categories are dropped.
				resetCategoryDatas();
				//默认模式下，获取分类标签
				for (int i = 0; i < categoryArray.length(); i++) {
					JSONObject category = categoryArray.optJSONObject(i);
                    // Categories named 全部 or 其他 are skipped.
                    if ("全部".equals(category.optString("name")) || "其他".equals(category.optString("name"))) {
                        continue;
                    }
                    try {
                        JSONArray children = category.optJSONArray("children");    
                        // A parent with children is copied with a new children array whose first
                        // item carries the parent's id, the task_all name and the parent's name in
                        // real_name. For example, {id:5,name:"A",children:[{id:6}]} becomes
                        // {id:5,name:"A",children:[{id:5,name:<all>,real_name:"A"},{id:6}]}.
                        if (children != null && children.length() > 0) {
                            JSONObject c_allC = new JSONObject();
                            c_allC.put("id", category.opt("id"));
                            c_allC.put("name", category.opt("name"));
                            
                            JSONArray changeToArray = new JSONArray();
                            JSONObject allC = new JSONObject();
                            allC.put("id", category.opt("id"));                         
                            allC.put("name", getActivity().getString(ralrano.core.R.string.task_all));
                            allC.put("real_name", category.opt("name"));                            
                            changeToArray.put(allC);
                            
                            for(int j = 0; j < children.length(); j++) {
                                changeToArray.put(children.optJSONObject(j));
                            }
                            c_allC.put("children", changeToArray);
                            mCategoryDatas.add(c_allC);
                        } else {
                            mCategoryDatas.add(category);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    
				}
				// The view is told to redraw from the rebuilt mCategoryDatas.
				mCategoryView.notifyDataSetChanged();
			
			}
    	};
    	Response.ErrorListener errListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
                // Status 401 or 403 shows the token-expired alert; any other failure leaves the
                // categories as they were.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
				
			}
    	};
    	String url = AppConfig.getHost() + "course/category/?content_type=news&count=1000";
    	mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
                mListener, errListener);
    }
    
    /**
     * Builds one label per category. The first is drawn white on red as selected and the rest
     * grey. Each label is registered with this fragment's onClick and stored in mLables at the
     * same index as its category.
     */
    private void setLable() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mNewsCategoryContainer.removeAllViews();
		mLables.clear();
		for (int i = 0; i < mCategoryDatas.size(); i++) {
			JSONObject category=mCategoryDatas.get(i);
			View mView = inflater.inflate(R.layout.task_lable_item, null);
			TextView mContent = (TextView) mView.findViewById(R.id.lable_tv);
			mContent.setText(category.optString("name"));
			if (i==0) {
				mContent.setTextColor(Color.parseColor("#ffffff"));
				mContent.setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				mContent.setTextColor(Color.parseColor("#7c7c7c"));
				mContent.setBackgroundResource(R.drawable.task_lable_item_grey);
			}
			mContent.setOnClickListener(this);
			mLables.add(mContent);
			mNewsCategoryContainer.addView(mView);
		}
	}
	
	private void getAllHeaderAndListDatas(boolean isShowDialog) {
        // The dialog is dismissed before show so that only one is showing.
        if (isShowDialog && (mDialog != null)) {
            mDialog.dismiss();
            mDialog.show();
        }
        
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if ((getActivity() == null) ||
                    (getActivity().isFinishing()) ||
                    !isAdded()){
                    return;
                }
                
                if (response != null) {
                	GeneralTools.dazhi("头条数据--->" + response.toString());
                	JSONArray array=response.optJSONArray("results");
                	// When results are empty or missing, the header list is cleared;
                	// buildNewsEntityDatas then only sets the empty text of the list that is
                	// visible, and the empty header layout replaces the pager.
                	if (array==null||array.length()==0) {
                		mHeaderDatas.clear();
                		mHeaderAdapter.notifyDataSetChanged();
                		buildNewsEntityDatas(2, array);
                		mEmptyHead.setVisibility(View.VISIBLE);
                		mAutoScrollPager.setVisibility(View.INVISIBLE);
                	} else {
                		mAutoScrollPager.setVisibility(View.VISIBLE);
                		dealWithHeadResponse(response);
                        
					}
                    
                } else {
                	mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                }
                // The list request starts only after the header reply, here and in the error
                // listener, so headliner ids are known when list entries are filtered.
                getAllListDatas();                
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	// On failure the header shows its empty layout, and the list is still fetched.
            	mAutoScrollPager.setVisibility(View.INVISIBLE);
            	mEmptyHead.setVisibility(View.VISIBLE);
            	getAllListDatas();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
            }
        };
        
        // The headliner request asks for count=5, so the pager and indicator are sized for up to
        // five pages.
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getHost()).append("news/mobile/")
            .append("?is_headliner=1")
            .append("&count=5");
        mRequestHelper.getJSONObject4Get(sb.toString(), AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }
    
    private void dealWithHeadResponse(JSONObject response) {
        try {
            // Kept for onDestroy's cache write whether or not the results yield any items.
            mHeadCacheObj = response;
            mHeaderDatas.clear();
            JSONArray headliners = response.optJSONArray("results");
            buildNewsEntityDatas(2, headliners);
            
            if (mHeaderDatas.size() > 0) {
            	mEmptyHead.setVisibility(View.GONE);
                // Indicator line width is (screen width minus 36 dp) divided by the headliner
                // count. For example, 1080 px with 36 dp = 108 px and 5 items gives about 194 px
                // per line.
                float mPageWidth = (GeneralTools.getScreenWidth(getActivity()) - (int) GKUtils.convertDpToPixel(getActivity(), 36.0F)) / mHeaderDatas.size();
                mPagerIndicator.setLineWidth(mPageWidth);
                
                // The current page is clamped to the new last index. For example, if the pager was
                // on page 4 and only 3 headliners came back, position 2 is shown.
                int position = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
                if (mHeaderDatas.get(position).isComment()) {
                    mHeaderCommentIcon.setVisibility(View.GONE);
                    mHeaderCommentCount.setVisibility(View.GONE);
                    mHeaderPraiseIcon.setVisibility(View.GONE);
                    mHeaderPraiseCount.setVisibility(View.GONE);
                } else {
                    mHeaderCommentIcon.setVisibility(View.GONE);
                    mHeaderCommentCount.setVisibility(View.GONE);
                    mHeaderPraiseIcon.setVisibility(View.GONE);
                    mHeaderPraiseCount.setVisibility(View.GONE);
                }
                if (mHeaderDatas.get(position).isShareAble()) {
                    mHeaderShareIcon.setVisibility(View.VISIBLE);
                    mHeaderShareCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderShareIcon.setVisibility(View.GONE);
                    mHeaderShareCount.setVisibility(View.GONE);
                }
                
                mHeaderTitle.setText(mHeaderDatas.get(position).getName());
                mHeaderLabel.setText(mHeaderDatas.get(position).getCategoryName());
                mHeaderBroswerCount.setText(mHeaderDatas.get(position).getBrowseCount() + "");
                mHeaderPraiseCount.setText(mHeaderDatas.get(position).getPraiseCount() + "");
                mHeaderCommentCount.setText(mHeaderDatas.get(position).getCommentCount() + "");
                mHeaderShareCount.setText(mHeaderDatas.get(position).getShareCount() + "");
                
                // Auto-scroll is started only when at least one headliner exists.
                mAutoScrollPager.startAutoScroll();
                mHeaderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void getAllListDatas() {
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                // The pull-to-refresh spinner and the dialog are closed before the response is
                // handled, so they end even if handling fails.
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                
                if (response != null) {
                    // Only a non-null reply replaces the cached list object.
                    mListCacheObj = response;
                }
                dealWithAllListResponse(response, false, false);
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                
                // A failed refresh is handled as an error with no data, which clears the list and
                // sets the empty view or a placeholder row.
                dealWithAllListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
            }
        };
        
        // The request count is headliners plus rows already shown, with a minimum of 10, so that
        // after headliner ids are filtered out the reload can still cover the rows on screen. For
        // example, 5 + 12 gives 17, and a first load with 0 + 0 gives 10.
        int requestCount = mHeaderDatas.size() + mAllListDatas.size();
        if (requestCount < 10) {
            requestCount = 10;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getHost()).append("news/mobile/")
            .append("?order=-create_time")
            .append("&category=")
            .append("&count=").append(requestCount);
        mRequestHelper.getJSONObject4Get(sb.toString(), AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }
    
    /**
     * The stored next URL is fetched as is, and its rows are appended to the current list.
     */
    private void loadMoreAllListDatas() {
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag and the footer are reset before the rows are handled, so the next
                // last-item event can page again.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                dealWithAllListResponse(response, true, false);
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
            }
        };
        
        mRequestHelper.getJSONObject4Get(mAllListNextUrl, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }
    
    /**
     * Merges a page into mAllListDatas. A refresh clears the list first; a load-more appends.
     */
    private void dealWithAllListResponse(JSONObject response, boolean isLoadMore, boolean isError) {
        try {
            if ((getActivity() == null) ||
                (getActivity().isFinishing()) ||
                !isAdded()){
                return;
            }
            
            if (!isLoadMore) {
                mAllListDatas.clear();
            }
            
            JSONArray futures = response != null ? response.optJSONArray("results") : null;
            // With no headliners the empty view gets the error or empty text. With headliners, one
            // blank NewsEntity is added so the adapter is not empty beneath the header.
            if ((response == null) || isError || futures==null||futures.length() == 0) {  //返回空或者Header包含了全部，给一个空消息
                if (mHeaderDatas.size() == 0) {
                    setEmptyViewStyle(isError);
                } else {
                    mAllListDatas.add(new NewsEntity());
                }
            } else {
            	// When every result is also a headliner, one blank NewsEntity is added.
            	mAllListNextUrl = response.optString("next");
            	buildNewsEntityDatas(0, futures);
            	if (mAllListDatas.size() == 0) {
            		mAllListDatas.add(new NewsEntity());
				}
                
            }
            // Notified on every path, including the cleared and placeholder cases.
            mAllListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Fetches the first page for mCurrentCategoryId, showing the dialog when asked to.
     */
    private void getCategoryListDatas(boolean isShowDialog) {
        if (isShowDialog && (mDialog != null)) {
            mDialog.dismiss();
            mDialog.show();
        }
        
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                
                dealWithCategoryListResponse(response, false, false);
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                
                dealWithCategoryListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
            }
        };
        
        // Asks for at least 10 rows, or for as many as are already loaded, so a refresh after
        // paging keeps the same depth. For example, 23 loaded rows gives count=23.
        int requestCount = mCategoryListDatas.size();
        if (requestCount < 10) {
            requestCount = 10;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(AppConfig.getHost()).append("news/mobile/")
            .append("?order=-create_time")
            .append("&category=")
            .append(mCurrentCategoryId)
            .append("&count=").append(requestCount);
        
        GeneralTools.dazhi("切换标签的url--->" + sb.toString());
        
        mRequestHelper.getJSONObject4Get(sb.toString(), AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }
    
    private void loadMoreCategoryListDatas() {
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                dealWithCategoryListResponse(response, true, false);
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401 :
                        case 403 :
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default :
                            break;
                    }
                }
            }
        };
        
        mRequestHelper.getJSONObject4Get(mCategoryListNextUrl, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }
    
    /**
     * Unlike the all list, no placeholder row is added. Empty results leave the list empty and
     * buildNewsEntityDatas sets the empty text.
     */
    private void dealWithCategoryListResponse(JSONObject response, boolean isLoadMore, boolean isError) {
        try {
            if ((getActivity() == null) ||
                (getActivity().isFinishing()) ||
                !isAdded()){
                return;
            }
            
            if (!isLoadMore) {
                mCategoryListDatas.clear();
            }
            
            if ((response == null) || isError) {
                setEmptyViewStyle(isError);
            } else {
                // The next URL is updated from every non-error response, including one with empty
                // results.
                mCategoryListNextUrl = response.optString("next");
                buildNewsEntityDatas(1, response.optJSONArray("results"));
            }
            mCategoryListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Parses each result into a NewsEntity and sends it by listType: 0 to the all list, skipping
     * headliner ids; 1 to the category list; 2 to the headliners. A missing field becomes 0, "" or
     * false through the opt getters. An empty or null array only updates the empty text of the
     * visible list.
     */
    private void buildNewsEntityDatas(int listType, JSONArray array) {
        if ((array == null) || (array.length() == 0)) {
            setEmptyViewStyle(false);
        } else {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                NewsEntity entity = new NewsEntity();
                entity.setId(obj.optInt("id"));
                // The setter is called again at the end with share_able compared to 1, and that
                // later value is what the entity keeps.
                entity.setShareAble(obj.optBoolean("share_able"));
                entity.setCategory(obj.optInt("category"));
                entity.setCategoryName(obj.optString("category_name"));
                entity.setNewsAbstract(obj.optString("abstract"));
                entity.setName(obj.optString("name"));
                entity.setBigCover(obj.optString("big_cover"));
                entity.setCreateTime(obj.optString("create_time"));
                entity.setReleaseTime(obj.optString("release_time"));
                entity.setLastUpdateTime(obj.optString("last_update_time"));
                entity.setComment(obj.optBoolean("is_comment", false));
                entity.setCommentCount(obj.optInt("comment_num", 0));
                entity.setBrowseCount(obj.optInt("click_times", 0));
                entity.setPraiseCount(obj.optInt("praise_num", 0));
                entity.setShareCount(obj.optInt("share_num", 0));
                entity.setShareAble(obj.optInt("share_able") == 1);
                
                if (listType == 0) {
                    // Skips any item already shown in the header pager, comparing by id.
                    if (!isSurroundInHeadNews(entity)) {
                        mAllListDatas.add(entity);
                    }
                } else if (listType == 1){
                    mCategoryListDatas.add(entity);
                } else if (listType == 2){
                	mHeaderDatas.add(entity);
                }
            }
        }
    }
    
    /**
     * Scans mHeaderDatas for a matching id. A null entity gives false.
     */
    private boolean isSurroundInHeadNews(NewsEntity entity){
        if (entity == null) {
            return false;
        }
        for (NewsEntity headentity : mHeaderDatas) {
            if (headentity.getId() == entity.getId()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Updates the empty view of whichever list is visible. An error shows the sad icon with the
     * network-error text; otherwise the icon is hidden and the empty text is shown, with its own
     * wording for one package.
     */
    private void setEmptyViewStyle(boolean isError) {
        // Once the fragment is detached, getString would have no context, so nothing is changed.
        if (!isAdded()){
            return;
        }
        try {
	        boolean isAllListShowing = mAllListView.getVisibility() == View.VISIBLE;
	        if (isAllListShowing) {
	            if (isError) {
	                mAllListEmptyIcon.setVisibility(View.VISIBLE);
	                mAllListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
	                mAllListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
	            } else {
	            	mAllListEmptyIcon.setVisibility(View.GONE);
	            	
	            	if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
	            		mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty_kooko));
	            	} else {
	            		mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty));
	            	}
	            }
	        } else {
	            if (isError) {
	                mCategoryListEmptyIcon.setVisibility(View.VISIBLE);
	                mCategoryListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
	                mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
	            } else {
	                mCategoryListEmptyIcon.setVisibility(View.GONE);
	                if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
	                	mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty_kooko));
	                } else {
	                	mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty));
	                }
	            } 
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
	/**
	 * Resets the arrow and the open flag to the closed state, then calls getViewShowOrMiss on the
	 * category view.
	 */
	public void backTolist() {
		mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
		mIsShow=false;
		mCategoryView.getViewShowOrMiss();
		
	}
    
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Dismissing here keeps the dialog from outliving its activity window.
	    if (mDialog != null) {
	        mDialog.dismiss();
	    }
	    
	    try {
    	    // Only the objects set during this fragment's life are written back, under the
    	    // per-user keys built at construction.
    	    if (mHeadCacheObj != null) {
    	    	mCache.put(CACHE_HEAD_KEY, mHeadCacheObj);
    	    }
    	    if (mListCacheObj != null) {
    	    	mCache.put(CACHE_LIST_KEY, mListCacheObj);
    	    }
    	    
    	    // Categories are written as one JSONArray, the form initViews reads back with
    	    // getAsJSONArray.
    	    if ((mCategoryDatas != null) && (mCategoryDatas.size() > 0)) {
    	        JSONArray serializedArray = new JSONArray();
    	        for (int i = 0; i < mCategoryDatas.size(); i++) {
    	            serializedArray.put(mCategoryDatas.get(i));
    	        }
    	        mCache.put(CACHE_CATEGORY_KEY, serializedArray);
    	    }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}

	@Override
	public void onClick(View v) {
		if (GKUtils.isFastDoubleClick()) {
            return;
        }
		
		if (v==mTitleBackBtn) {
			// The back button finishes the screen only when the host activity is an MPSNewsPager.
			if (getActivity() instanceof MPSNewsPager) {
				((MPSNewsPager) getActivity()).finishActivity();
			}
		} else if (v==mNewsTitleLayout) {
			
			
			// The arrow icon and mIsShow follow each toggle; getViewShowOrMiss is called on every
			// title click.
			if (mIsShow) {
				mArrowIcon.setImageResource(R.drawable.plantask_pulldown);
				mIsShow=false;
			} else {
				mArrowIcon.setImageResource(R.drawable.plantask_pullup);
				mIsShow=true;
			}
			mCategoryView.getViewShowOrMiss();
		} else if (v == mSearchView) {
			Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} 
		
		// Label clicks reach this loop because none of the branches above return. The clicked
		// label's index chooses the category.
		for (int i = 0; i < mLables.size(); i++) {
			if (v == mLables.get(i)) {
				chandeLable(i);
				return;
			}
		}
	}
	
	/**
	 * Highlights the label at index and greys the rest. Index 0 shows the all list without a
	 * request; any other index reads that category's id from mCategoryDatas and fetches its list
	 * with the dialog.
	 */
	private void chandeLable(int index) {
		
		for (int i = 0; i < mLables.size(); i++) {
			if (i == index) {
				mLables.get(i).setTextColor(Color.WHITE);
				mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
			} else {
				mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
				mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
			}
		}
		if (index == 0) {
			mCategoryListView.setVisibility(View.GONE);
			mAllListView.setVisibility(View.VISIBLE);
			
		} else {
			mCategoryListView.setVisibility(View.VISIBLE);
			mAllListView.setVisibility(View.GONE);
    
			mCurrentCategoryId = mCategoryDatas.get(index).optString("id");
			getCategoryListDatas(true);
		}
	}
	
	 @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return from the detail screen triggers a refresh, and only the visible
        // list is refetched, without the dialog; the request counts cover the rows already loaded.
        if ((requestCode == NEWS_DETAIL_BACK) && (resultCode == Activity.RESULT_OK)) { //如果是从新闻资讯界面返回的消息，需要处理更新列表数据的问题
            boolean isAllListShowing = mAllListView.getVisibility() == View.VISIBLE;
            if (isAllListShowing) {
                getAllHeaderAndListDatas(false); 
            } else {
                getCategoryListDatas(false);
            }
        }
    }
}
