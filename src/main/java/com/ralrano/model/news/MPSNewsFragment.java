/*
 * Shows a news screen made of an auto-scrolling headline pager that sits above a paged list of all
 * news, plus a row of category labels that swaps in a second list filtered by category. When the
 * view is created, the headline and list responses that ACache holds from an earlier onDestroy are
 * shown first. Then getAllHeaderAndListDatas fetches the headlines, and only after that request
 * ends, on success or failure, getAllListDatas fetches the list, so headline ids are known and can
 * be left out of the list. buildNewsEntityDatas turns each JSON result into a NewsEntity and
 * routes it by a list-type code into the all-list, category-list or headline data that the
 * adapters were given. Paging follows each response's "next" URL when the last row becomes
 * visible, with a loading flag per list, and the response handlers return early once the fragment
 * is detached or its activity is finishing.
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
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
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

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick handles the title bar buttons and also every
 * category label TextView that setLable creates.
 */
public class MPSNewsFragment extends Fragment implements View.OnClickListener {

    /**
     * Cache key for the last headline response object; onDestroy writes it and onViewCreated reads
     * it back to fill the pager before the network answers.
     */
    private final String CACHE_HEAD_KEY;
    /**
     * Cache key for the last first-page list response; onViewCreated restores rows from it, which
     * also decides whether the wait dialog is shown.
     */
    private final String CACHE_LIST_KEY;
    /**
     * Cache key for the category array, restored in initViews so the labels appear before
     * getCategoryItems returns.
     */
    private final String CACHE_CATEGORY_KEY;

    {
        // These keys are built for each instance, from the ue_id stored when the fragment is
        // created, so each user gets separate cache entries.
        CACHE_HEAD_KEY = "gk_news_head_cache_" + Preferences.getString("ue_id", "");
        CACHE_LIST_KEY = "gk_news_list_cache_" + Preferences.getString("ue_id", "");
        CACHE_CATEGORY_KEY = "gk_news_category_cache_" + Preferences.getString("ue_id", "");
    }

    //-----common data
    private MPSWaitDialog mDialog;
    /**
     * Paging URL taken from the "next" field of the last non-empty all-list reply; paging stops
     * when it is empty or the literal string "null", which is what optString returns for a JSON
     * null.
     */
    private String mAllListNextUrl;
    /**
     * Helper created with TAG; the wait dialog's cancel callback calls cancelRequest on it.
     */
    private VolleyRequestHelper mRequestHelper;
    private View mSearchView;
    private ImageView mTitleBackBtn;
    private TextView mTitleDropDownBtn;
    private TextView mBtnNewsPush;
    /**
     * Assigned in onCreate, which runs before onViewCreated and initViews read the cached
     * responses.
     */
    private ACache mCache = null;
    /**
     * Category objects in label order: index i here matches label i in mLables, and index 0 is the
     * "all" entry added by resetCategoryDatas.
     */
    private List<JSONObject> mCategoryDatas = new ArrayList<JSONObject>();

    //-----all list data and view
    private PullToRefreshListView mAllListView;
    private LinearLayout mAllListHeader;
    private LinearLayout mAllListFooter;
    private View mAllListEmptyView;
    private ImageView mAllListEmptyIcon;
    private TextView mAllListEmptyDes;
    private NewsListAdapter mAllListAdapter;
    private List<NewsEntity> mAllListDatas = new ArrayList<NewsEntity>();
    /**
     * True while a load-more request for the all list is pending; repeated last-item callbacks are
     * ignored until a response listener or the dialog's cancel callback clears it.
     */
    private boolean mIsAllListLoading;

    //-----header data and view
    private LinearLayout mEmptyHead;
    private NewsHeaderAdapter mHeaderAdapter;
    private AutoScrollViewPager mAutoScrollPager;
    private NewsLinePageIndicator mPagerIndicator;
    private TextView mHeaderTitle;
    private TextView mHeaderLabel;
    private TextView mHeaderBroswerCount;
    private ImageView mHeaderPraiseIcon;
    private TextView mHeaderPraiseCount;
    private ImageView mHeaderCommentIcon;
    private TextView mHeaderCommentCount;
    private ImageView mHeaderShareIcon;
    private TextView mHeaderShareCount;
    /**
     * Headlines shown by the pager; also used to drop duplicate ids from the all list and to size
     * the all-list request.
     */
    private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();

    //-----category list data and view
    private PullToRefreshListView mCategoryListView;
    private LinearLayout mCategoryListFooter;
    private View mCategoryListEmptyView;
    private ImageView mCategoryListEmptyIcon;
    private TextView mCategoryListEmptyDes;
    private LinearLayout mNewsCategoryContainer;
    private NewsListAdapter mCategoryListAdapter;
    private List<NewsEntity> mCategoryListDatas = new ArrayList<NewsEntity>();
    /**
     * Same role as mAllListNextUrl, but for the selected category's list.
     */
    private String mCategoryListNextUrl;
    /**
     * Stays empty until a category label other than the first is chosen, so the category URL
     * carries "category=" with no value before that.
     */
    private String mCurrentCategoryId = "";
    /**
     * Guards category load-more in the same way that mIsAllListLoading guards the all list.
     */
    private boolean mIsCategoryListLoading;
    /**
     * Label TextViews rebuilt by setLable; onClick finds the clicked label by identity in this
     * list and uses its index.
     */
    private ArrayList<TextView> mLables = new ArrayList<TextView>();

    // mCache Obj
    private JSONObject mHeadCacheObj;
    /**
     * Last first-page list reply from getAllListDatas; load-more pages never reach it, so
     * onDestroy caches only a first page.
     */
    private JSONObject mListCacheObj;

    public static final String TAG = "MPSNewsFragment";
    /**
     * Request code for the detail screen, checked in onActivityResult.
     */
    public static final int NEWS_DETAIL_BACK = 0;
    private boolean mIsShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache must exist before onViewCreated, which reads all three keys.
        mCache = ACache.get(getActivity());
        Preferences.putLong("new_join_time", System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_news_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Header and footers must be inflated first, because initViews adds mAllListHeader and
        // both footers to the list views and the dialog's cancel callback hides the footers.
        initHeaderAndFooterView();
        initViews();
        // Cached data is shown at once so the screen is filled while the requests run.
        JSONObject cacheHeadObj = mCache.getAsJSONObject(CACHE_HEAD_KEY);
        JSONObject cacheListObj = mCache.getAsJSONObject(CACHE_LIST_KEY);
        // Stays true only when no cached list rows were restored, and then
        // getAllHeaderAndListDatas shows the wait dialog; cached headlines alone do not clear it.
        boolean isFirstLoad = true;
        if (cacheHeadObj != null) {
            JSONArray headResults = cacheHeadObj.optJSONArray("results");
            if (headResults != null && headResults.length() > 0) {
                // Only a cached reply with at least one headline is used, since
                // dealWithHeadResponse changes nothing visible for an empty one.
                dealWithHeadResponse(cacheHeadObj);
            }
        }
        if (cacheListObj != null) {
            JSONArray cacheResults = cacheListObj.optJSONArray("results");
            if (cacheResults != null && cacheResults.length() > 0) {
                // Type 0 skips ids already in mHeaderDatas, so the cached headlines have to be
                // restored above before this call.
                buildNewsEntityDatas(0, cacheResults);
                mAllListAdapter.notifyDataSetChanged();
                isFirstLoad = false;
            }
        }
        // Network refresh of headlines and then the list, even when cache data is already showing.
        getAllHeaderAndListDatas(isFirstLoad);
    }

    /**
     * init views
     */
    @SuppressWarnings("unchecked")
    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog calls cancelRequest and resets both load-more flags and
        // footers, so paging can start again after an abandoned load.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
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
        mBtnNewsPush = (TextView) getView().findViewById(R.id.btn_news_push);
        mTitleBackBtn.setOnClickListener(this);
        mTitleDropDownBtn.setOnClickListener(this);
        mSearchView.setOnClickListener(this);
        mBtnNewsPush.setOnClickListener(this);
        // Title bar setup depends on the package from AppConfig.getPackage(): only the CRTC branch
        // shows the search button and hides the back button, and only the TUANWEI branch shows the
        // submission button.
        if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText(R.string.tab_find_crtc);
            mSearchView.setVisibility(View.VISIBLE);
            mTitleBackBtn.setVisibility(View.GONE);
            mBtnNewsPush.setVisibility(View.GONE);
        } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("公告");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mBtnNewsPush.setVisibility(View.GONE);
        } else if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("资讯");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mBtnNewsPush.setVisibility(View.GONE);
        } else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("品牌动态");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mBtnNewsPush.setVisibility(View.GONE);
        } else if (AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText(R.string.tab_news);
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mBtnNewsPush.setVisibility(View.VISIBLE);
        } else {
            mTitleDropDownBtn.setText(R.string.tab_news);
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mBtnNewsPush.setVisibility(View.GONE);
        }

        mNewsCategoryContainer = (LinearLayout) getView().findViewById(R.id.lable_contain);
        // Restores categories from the cache; when nothing is cached, the list falls back to the
        // single "all" entry.
        JSONArray cacheCategoryObj = mCache.getAsJSONArray(CACHE_CATEGORY_KEY);
        if (cacheCategoryObj != null && cacheCategoryObj.length() > 0) {
            for (int i = 0; i < cacheCategoryObj.length(); i++) {
                JSONObject categoryJSONObject = cacheCategoryObj.optJSONObject(i);
                mCategoryDatas.add(categoryJSONObject);
            }
        }
        if (mCategoryDatas.size() == 0) {
            resetCategoryDatas();
        }
        // Draws labels from the data held now; getCategoryItems redraws them when its reply
        // arrives.
        setLable();
        getCategoryItems();
        // ------------------all list view-----------------------
        mAllListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mAllListEmptyIcon = (ImageView) mAllListEmptyView.findViewById(R.id.emptyViewIcon);
        mAllListEmptyDes = (TextView) mAllListEmptyView.findViewById(R.id.emptyViewDes);
        mAllListView = (PullToRefreshListView) getView().findViewById(R.id.news_all_listview);
        // The inner ListView receives header and footer, because the pull-to-refresh wrapper is
        // not a ListView itself.
        ListView tmpList = mAllListView.getRefreshableView();
        tmpList.addFooterView(mAllListFooter);
        mAllListView.setEmptyView(mAllListEmptyView);
        mAllListAdapter = new NewsListAdapter(getActivity(), mAllListDatas);
        mAllListView.setAdapter(mAllListAdapter);
        // Header and footer views give null from getItemAtPosition, which the item click listener
        // below ignores.
        tmpList.addHeaderView(mAllListHeader);
        mAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Shows the current date and time in abbreviated form as the last-updated label of
                // the pull-to-refresh header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mAllListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull reloads headlines and then the list without the dialog; getAllListDatas's
                // listeners stop the refresh indicator.
                getAllHeaderAndListDatas(false);
            }
        });
        mAllListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load more only when a next URL exists and no request is pending; otherwise the
                // footer is hidden because there is nothing left to fetch.
                if (!GeneralTools.isEmpty(mAllListNextUrl) && !"null".equals(mAllListNextUrl)) {
                    if (!mIsAllListLoading) {
                        mIsAllListLoading = true;
                        mAllListFooter.setVisibility(View.VISIBLE);
                        loadMoreAllListDatas();
                    }
                } else {
                    mAllListFooter.setVisibility(View.GONE);
                }
            }
        });
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Repeated taps that GKUtils.isFastDoubleClick() reports are ignored, so one tap
                // opens a single detail screen.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                final NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });

        // ------------------category list view-----------------------
        mCategoryListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mCategoryListEmptyIcon = (ImageView) mCategoryListEmptyView.findViewById(R.id.emptyViewIcon);
        mCategoryListEmptyDes = (TextView) mCategoryListEmptyView.findViewById(R.id.emptyViewDes);
        mCategoryListView = (PullToRefreshListView) getView().findViewById(R.id.news_category_listview);
        tmpList = mCategoryListView.getRefreshableView();
        // The category list gets its own footer but no header, since headlines appear only above
        // the all list.
        tmpList.addFooterView(mCategoryListFooter);
        mCategoryListView.setEmptyView(mCategoryListEmptyView);
        mCategoryListAdapter = new NewsListAdapter(getActivity(), mCategoryListDatas);
        mCategoryListView.setAdapter(mCategoryListAdapter);
        mCategoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mCategoryListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refreshes whatever category mCurrentCategoryId names, again without the dialog.
                getCategoryListDatas(false);
            }
        });
        mCategoryListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Same paging rule as the all list, using mCategoryListNextUrl and
                // mIsCategoryListLoading.
                if (!GeneralTools.isEmpty(mCategoryListNextUrl) && !"null".equals(mCategoryListNextUrl)) {
                    if (!mIsCategoryListLoading) {
                        mIsCategoryListLoading = true;
                        mCategoryListFooter.setVisibility(View.VISIBLE);
                        loadMoreCategoryListDatas();
                    }
                } else {
                    mCategoryListFooter.setVisibility(View.GONE);
                }
            }
        });
        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                final NewsEntity entity = (NewsEntity) parent.getItemAtPosition(position);
                if (entity == null) {
                    return;
                }
                openNewsDetailPager(entity);
            }
        });
    }

    private void initHeaderAndFooterView() {
        // The whole headline area is one inflated view that later becomes the all list's header
        // row.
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
        mAutoScrollPager.setInterval(5000);
        mPagerIndicator = (NewsLinePageIndicator) mAllListHeader.findViewById(R.id.header_indicator);
        mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
        // A tap on a headline page opens the same detail screen as a list row, with the same
        // double-tap guard.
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
        // The indicator is bound to the pager, and page changes are observed through the
        // indicator's listener, not the pager's.
        mPagerIndicator.setViewPager(mAutoScrollPager);
        mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages keep changing by auto-scroll, so a callback can arrive after the fragment
                // is detached.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                // A position beyond mHeaderDatas, for example after an empty reply cleared it,
                // throws here and is caught, leaving the header texts as they were.
                try {
                    // Praise and comment views are shown together only for headlines that allow
                    // comments; share views follow isShareAble.
                    if (mHeaderDatas.get(position).isComment()) {
                        mHeaderCommentIcon.setVisibility(View.VISIBLE);
                        mHeaderCommentCount.setVisibility(View.VISIBLE);
                        mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                        mHeaderPraiseCount.setVisibility(View.VISIBLE);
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
                    mHeaderBroswerCount.setText("" + mHeaderDatas.get(position).getBrowseCount());
                    mHeaderPraiseCount.setText("" + mHeaderDatas.get(position).getPraiseCount());
                    mHeaderCommentCount.setText("" + mHeaderDatas.get(position).getCommentCount());
                    mHeaderShareCount.setText("" + mHeaderDatas.get(position).getShareCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Footers come from the core library layout and stay hidden until a load-more starts.
        mAllListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mAllListFooter.setVisibility(View.GONE);
        mCategoryListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mCategoryListFooter.setVisibility(View.GONE);
    }

    /**
     * reset all the category data which contains the category: "all"
     */
    private void resetCategoryDatas() {
        // Clearing first keeps repeated calls from piling up several "all" entries.
        mCategoryDatas.clear();
        JSONObject allObj = new JSONObject();
        try {
            // The "-999" id is never sent in a request: chandeLable handles position 0 by showing
            // the all list instead of calling getCategoryListDatas.
            allObj.put("id", "-999");
            allObj.put("name", getString(ralrano.core.R.string.task_all));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCategoryDatas.add(allObj);
    }

    /**
     * open news detail page
     * @param entity
     */
    private void openNewsDetailPager(final NewsEntity entity) {
        // Started for result with NEWS_DETAIL_BACK so that onActivityResult can reload the visible
        // list when the detail screen returns RESULT_OK.
        Intent intent = new Intent(getActivity(), MPSNewsDetailPager.class);
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", entity.getId());
        bundle.putInt("news_comment_count", entity.getCommentCount());
        intent.putExtras(bundle);
        startActivityForResult(intent, NEWS_DETAIL_BACK);
    }



    /**
     * get category items
     */
    private void getCategoryItems() {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Replies can arrive after the fragment is detached, and setLable needs an
                // attached activity to inflate the labels.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                if (jsonObject == null) {
                    return;
                }
                GeneralTools.dazhi("新闻标签----》" + jsonObject.toString());
                JSONArray categoryItems = jsonObject.optJSONArray("results");
                // A reply without a results array leaves the current labels, cached ones included,
                // untouched.
                if (categoryItems == null) {
                    return;
                }
                // Resetting puts "all" back at index 0, so server categories replace the cached
                // ones rather than being appended after them.
                resetCategoryDatas(); // 数据的初始化
                for (int i = 0; i < categoryItems.length(); i++) {
                    JSONObject obj = categoryItems.optJSONObject(i);
                    mCategoryDatas.add(obj);
                }
                setLable();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only HTTP 401 and 403 show the alert; other failures keep the current labels
                // without notice.
                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Asks for categories of news content with a count of 1000 in one call; no "next" URL is
        // followed for categories.
        String url = AppConfig.getHost() + "course/category/?content_type=news&count=1000";

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void setLable() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int len = mCategoryDatas.size();
        // Old label views are removed and mLables emptied so the indices stay aligned with
        // mCategoryDatas.
        mNewsCategoryContainer.removeAllViews();
        mLables.clear();
        for (int i = 0; i < len; i++) {
            JSONObject jsonObj = mCategoryDatas.get(i);
            View view = inflater.inflate(R.layout.task_lable_item, null);
            TextView title = (TextView) view.findViewById(R.id.lable_tv);
            title.setText(jsonObj.optString("name")); // 标签名称显示区域

            // The first label starts with the selected red style; chandeLable applies the same red
            // and grey drawables when the selection changes.
            if (i == 0) {
                title.setTextColor(Color.parseColor("#ffffff"));
                title.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                title.setTextColor(Color.parseColor("#7c7c7c"));
                title.setBackgroundResource(R.drawable.task_lable_item_grey);
            }

            // The TextView itself, not its inflated container, is the click target, because
            // onClick compares against the entries of mLables.
            title.setOnClickListener(this);

            mLables.add(title);
            mNewsCategoryContainer.addView(view);


        }
    }

    /**
     * get all header datas
     */
    private void getAllHeaderAndListDatas(boolean firstLoad) {
        // Only a first load with no cached rows blocks with the wait dialog; refreshes rely on the
        // pull-to-refresh indicator.
        if (firstLoad) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog.show();
            }
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Skips all view updates, and the list request too, once the fragment is gone.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                if (jsonObject != null) {
                    GeneralTools.dazhi("头条数据--->" + jsonObject.toString());
                    final JSONArray descArray = jsonObject.optJSONArray("results");

                    // A missing or empty results array shows the empty headline placeholder and
                    // hides the pager. INVISIBLE keeps the pager's space in the layout.
                    if (descArray == null || descArray.length() == 0) {
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();

                        // With a missing or empty array this call adds nothing and only runs
                        // setEmptyViewStyle(false).
                        buildNewsEntityDatas(2, descArray);
                        mEmptyHead.setVisibility(View.VISIBLE);
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                    } else {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        dealWithHeadResponse(jsonObject);
                    }

                } else {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                }
                // The list is requested only after the headline reply, so isSurroundInHeadNews
                // compares against the new headlines and the request count includes them.
                getAllListDatas();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed headline request still goes on to load the list, with the headline area
                // showing its placeholder.
                mAutoScrollPager.setVisibility(View.INVISIBLE);
                mEmptyHead.setVisibility(View.VISIBLE);
                getAllListDatas();

                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Headlines come from the news endpoint filtered by is_headliner=1, asking for five.
        String url = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Rebuilds mHeaderDatas from a reply, live or cached, keeps it for onDestroy to cache, sizes
     * the indicator and fills the header texts for the page in view.
     */
    private void dealWithHeadResponse(JSONObject jsonObject) {
        try {
            // Stored before parsing, so onDestroy caches this reply even if an exception below
            // stops the update.
            mHeadCacheObj = jsonObject;
            mHeaderDatas.clear();
            buildNewsEntityDatas(2, mHeadCacheObj.optJSONArray("results"));
            if (mHeaderDatas.size() > 0) {
                mEmptyHead.setVisibility(View.GONE);
                // Indicator line width is the screen width minus 36dp, split evenly among the
                // headlines: with a 1080 px screen, 108 px of padding and 4 headlines, each line
                // is (1080 - 108) / 4 = 243 px.
                int padding = (int) GKUtils.convertDpToPixel(getActivity(), 36.0F);
                float indicatorPador = (GeneralTools.getScreenWidth(getActivity()) - padding) / mHeaderDatas.size();
                mPagerIndicator.setLineWidth(indicatorPador);
                // This holds the pager's current index, limited to the last headline, not a size.
                // The header texts are refreshed for the page already showing, because
                // onPageSelected does not fire when the page does not change.
                int headerSize = Math.min(mAutoScrollPager.getCurrentItem(), mHeaderDatas.size() - 1);
                if (mHeaderDatas.get(headerSize).isComment()) {
                    mHeaderCommentIcon.setVisibility(View.VISIBLE);
                    mHeaderCommentCount.setVisibility(View.VISIBLE);
                    mHeaderPraiseIcon.setVisibility(View.VISIBLE);
                    mHeaderPraiseCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderCommentIcon.setVisibility(View.GONE);
                    mHeaderCommentCount.setVisibility(View.GONE);
                    mHeaderPraiseIcon.setVisibility(View.GONE);
                    mHeaderPraiseCount.setVisibility(View.GONE);
                }
                if (mHeaderDatas.get(headerSize).isShareAble()) {
                    mHeaderShareIcon.setVisibility(View.VISIBLE);
                    mHeaderShareCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderShareIcon.setVisibility(View.GONE);
                    mHeaderShareCount.setVisibility(View.GONE);
                }
                mHeaderTitle.setText(mHeaderDatas.get(headerSize).getName());
                mHeaderLabel.setText(mHeaderDatas.get(headerSize).getCategoryName());
                mHeaderBroswerCount.setText("" + mHeaderDatas.get(headerSize).getBrowseCount());
                mHeaderPraiseCount.setText("" + mHeaderDatas.get(headerSize).getPraiseCount());
                mHeaderCommentCount.setText("" + mHeaderDatas.get(headerSize).getCommentCount());
                mHeaderShareCount.setText("" + mHeaderDatas.get(headerSize).getShareCount());
                // Auto-scroll starts only once at least one headline is present.
                mAutoScrollPager.startAutoScroll();
                mHeaderAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get all list datas
     */
    private void getAllListDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // Stops both the pull-to-refresh indicator and the first-load dialog, whichever of
                // them started this request.
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Only a non-null first-page reply replaces the list that onDestroy will cache.
                if (jsonObject != null) {
                    mListCacheObj = jsonObject;
                }
                dealWithAllListResponse(jsonObject, false, false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Failure is treated as a fresh load: rows are cleared, then either the
                // network-error empty view is styled or a blank entity keeps the headline header
                // on screen.
                dealWithAllListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The first page is sized to cover the rows already loaded plus the headlines that will be
        // filtered out, with at least 10: 5 headlines and 12 rows request 17, while 2 headlines
        // and 3 rows request 10.
        int count = mHeaderDatas.size() + mAllListDatas.size();
        if (count < 10) {
            count = 10;
        }
        // An empty category parameter gives the unfiltered list, newest first by create_time.
        String url = AppConfig.getHost() + "news/mobile/?order=-create_time&category=&count=" + count;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * load more all list datas
     */
    private void loadMoreAllListDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                // The flag and footer are reset before parsing, so a later scroll to the end can
                // ask again even if parsing fails.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                dealWithAllListResponse(jsonObject, true, false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // Follows the server's next URL as given; the caller has already checked that it is
        // neither empty nor "null".
        mRequestHelper.getJSONObject4Get(mAllListNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * deal with the http response of all list
     * @param jsonObject
     * @param isLoadMore
     * @param isError
     */
    private void dealWithAllListResponse(JSONObject jsonObject, boolean isLoadMore, boolean isError) {
        try {
            // Callbacks can arrive after detach, and setEmptyViewStyle and the adapter need a live
            // activity.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            // A fresh load replaces the rows and a load-more appends to them.
            if (!isLoadMore) {
                mAllListDatas.clear();
            }
            if (jsonObject != null && !isError) {
                final JSONArray descArray = jsonObject.optJSONArray("results");
                // No results: the empty view is styled only when there are no headlines either;
                // otherwise a blank NewsEntity keeps the adapter non-empty so the list and its
                // header stay visible.
                if (descArray == null || descArray.length() == 0) {
                    if (mHeaderDatas.size() == 0) {
                        setEmptyViewStyle(false);
                    } else {
                        mAllListDatas.add(new NewsEntity());
                    }
                } else {
                    // When every result is also a headline, the list would be empty after
                    // filtering. A blank entity is added so the adapter is not empty and the empty
                    // view does not replace the list, whose header carries the headlines.
                    mAllListNextUrl = jsonObject.optString("next");
                    // Type 0 drops any result whose id is already a headline.
                    buildNewsEntityDatas(0, descArray);
                    if (mAllListDatas.size() == 0) {
                        mAllListDatas.add(new NewsEntity());
                    }
                }
            } else {
                // Null reply or request failure: with no headlines, the empty view shows the
                // network-error style when isError is true, else the no-data style.
                if (mHeaderDatas.size() == 0) {
                    setEmptyViewStyle(isError);
                } else {
                    mAllListDatas.add(new NewsEntity());
                }
            }
            // Called on every path so the list shows cleared, appended or placeholder rows.
            mAllListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * get category list
     */
    private void getCategoryListDatas(boolean showDialog) {
        // Only a label change passes true; pull-to-refresh and a return from the detail screen
        // reload without the dialog.
        if (showDialog) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog.show();
            }
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Passed as a fresh load, so the previous category's rows stay visible until this
                // reply replaces them.
                dealWithCategoryListResponse(jsonObject, false, false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                dealWithCategoryListResponse(null, false, true);
                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // A refresh asks for at least as many rows as the category list holds, minimum 10: with 23
        // rows loaded it requests 23.
        int count = mCategoryListDatas.size();
        if (count < 10) {
            count = 10;
        }
        // mCurrentCategoryId is the "id" of the selected entry in mCategoryDatas, set in
        // chandeLable.
        String url = AppConfig.getHost() + "news/mobile/?order=-create_time&category=" + mCurrentCategoryId + "&count=" + count;
        GeneralTools.dazhi("切换标签的url--->" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * load more category list's datas
     */
    private void loadMoreCategoryListDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                dealWithCategoryListResponse(jsonObject, true, false);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    final int statusCode = error.networkResponse.statusCode;
                    // token expired, alert the user
                    if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED || statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // Uses the category next URL checked by the last-item listener.
        mRequestHelper.getJSONObject4Get(mCategoryListNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * deal with the http response of category list
     * @param jsonObject
     * @param isLoadMore
     * @param isError
     */
    private void dealWithCategoryListResponse(JSONObject jsonObject, boolean isLoadMore, boolean isError) {
        try {
            // Same detach guard as dealWithAllListResponse.
            if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                return;
            }
            if (!isLoadMore) {
                mCategoryListDatas.clear();
            }
            // Unlike the all list, no blank entity is added here, so an empty result lets this
            // list's empty view show.
            if (jsonObject != null && !isError) {
                // Taken before parsing, so paging follows the server even when results is empty.
                mCategoryListNextUrl = jsonObject.optString("next");
                buildNewsEntityDatas(1, jsonObject.optJSONArray("results"));
            } else {
                // setEmptyViewStyle picks the view to style by which list is visible, and a
                // category label was selected to show this list.
                setEmptyViewStyle(isError);
            }
            mCategoryListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * build news entities from the results json array
     * @param listType list type which judge in which list
     * @param resultArray json object array
     */
    private void buildNewsEntityDatas(int listType, JSONArray resultArray) {
        // A missing or empty array adds nothing and styles the visible list's empty view as "no
        // data", whichever list was meant.
        if (resultArray != null && resultArray.length() != 0)  {
            for (int index = 0; index < resultArray.length(); index++) {
                final JSONObject descObj = resultArray.optJSONObject(index);
                final NewsEntity entity = new NewsEntity();
                entity.setId(descObj.optInt("id"));
                entity.setShareAble(descObj.optBoolean("share_able"));
                entity.setCategory(descObj.optInt("category"));
                entity.setCategoryName(descObj.optString("category_name"));
                entity.setNewsAbstract(descObj.optString("abstract"));
                entity.setName(descObj.optString("name"));
                entity.setBigCover(descObj.optString("big_cover"));
                entity.setCreateTime(descObj.optString("create_time"));
                entity.setReleaseTime(descObj.optString("release_time"));
                entity.setLastUpdateTime(descObj.optString("last_update_time"));
                // Missing counters default to 0 and a missing is_comment to false.
                entity.setComment(descObj.optBoolean("is_comment", false));
                entity.setCommentCount(descObj.optInt("comment_num", 0));
                entity.setBrowseCount(descObj.optInt("click_times", 0));
                entity.setPraiseCount(descObj.optInt("praise_num", 0));
                entity.setShareCount(descObj.optInt("share_num", 0));
                // The share flag that stays is true only when share_able is the number 1, because
                // this setter runs after the optBoolean one above and replaces its value.
                entity.setShareAble(descObj.optInt("share_able") == 1);

                // Type codes: 0 adds to the all list unless the id is a headline, 1 to the
                // category list, 2 to the headlines; any other value parses the entity and then
                // drops it.
                if (listType == 0) {
                    if (!isSurroundInHeadNews(entity))
                        mAllListDatas.add(entity);
                } else if (listType == 1){
                    mCategoryListDatas.add(entity);
                } else if (listType == 2) {
                    mHeaderDatas.add(entity);
                }
            }
        } else {
            setEmptyViewStyle(false);
        }
    }

    /**
     * is news entity in head news
     * @param entity
     * @return
     */
    private boolean isSurroundInHeadNews(NewsEntity entity) {
        // A null entity counts as not a headline; otherwise headline ids are scanned one by one
        // and the first equal id returns true.
        if (entity == null) {
            return false;
        }
        for (NewsEntity entityTemp : mHeaderDatas) {
            if (entityTemp.getId() == entity.getId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * set empty view's icon and description
     * @param isError
     */
    private void setEmptyViewStyle(boolean isError) {
        // getString needs the fragment attached, so a detached call changes nothing.
        if (!isAdded()) {
            return;
        }
        try {
            // The all list's visibility decides which empty view is styled; any other state counts
            // as the category list.
            boolean isAllList = mAllListView.getVisibility() == View.VISIBLE ? true : false;// 当前显示的是否为全部列表
            if (isAllList) {
                // Error style shows the sad icon with the network-error text; the no-data style
                // hides the icon and shows a message chosen by package.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog does not outlive the fragment.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cached at destroy, so the next instance reads whatever this one last loaded under keys
        // that include the user id.
        try {
            if (mHeadCacheObj != null) {
                mCache.put(CACHE_HEAD_KEY, mHeadCacheObj);
            }
            if (mListCacheObj != null) {
                mCache.put(CACHE_LIST_KEY, mListCacheObj);
            }
            // Saved as one JSON array that includes the "all" entry, which initViews restores as
            // it is.
            if (mCategoryDatas != null && mCategoryDatas.size() > 0) {
                JSONArray objArray = new JSONArray();
                for (int i = 0; i < mCategoryDatas.size(); i++) {
                    objArray.put(mCategoryDatas.get(i));
                }
                mCache.put(CACHE_CATEGORY_KEY, objArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The double-tap guard covers every click here, label taps included.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // The back button acts only when the host activity is an MPSNewsPager.
        if (view == mTitleBackBtn) {
            if (getActivity() instanceof MPSNewsPager) {
                ((MPSNewsPager) getActivity()).finishActivity();
            }
        } else if (view == mTitleDropDownBtn) {

        } else if (view == mSearchView) {
            Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (view == mBtnNewsPush) {
            Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
            intent.putExtra("html_title", "新闻投稿");
            String url = String.format("http://%s.portal.example/admin/news-create-app.html",  AppConfig.getDomain());
            intent.putExtra("html_url", url);
            intent.putExtra("html_shareable", false);
            intent.putExtra("html_tools", true);
            if (AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage())) {
                intent.putExtra("html_append_token", true);
            }
            intent.putExtra("html_share_report_id", "");
            startActivity(intent);
        }

        // The title buttons are not in mLables, so this loop matches only label taps; the label's
        // index here is also its index in mCategoryDatas.
        for (int i = 0; i < mLables.size(); i++) {
            if (view == mLables.get(i)) {
                // 切换颜色状态
                chandeLable(i);
                return;
            }
        }
    }

    /**
     * Restyles the labels so only position looks selected, then switches lists: 0 shows the all
     * list as it is with no request, and any other position shows the category list and reloads it
     * for that entry's id.
     */
    private void chandeLable(int position) {
        for (int i = 0; i < mLables.size(); i++) {
            if (i == position) {
                mLables.get(i).setTextColor(Color.WHITE);
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }

        // 加载数据
        if (position == 0) {
            mCategoryListView.setVisibility(View.GONE);
            mAllListView.setVisibility(View.VISIBLE);
        } else {
            mCategoryListView.setVisibility(View.VISIBLE);
            mAllListView.setVisibility(View.GONE);
            // Picks the id of the tapped entry in mCategoryDatas; getCategoryListDatas puts it
            // into the request URL.
            mCurrentCategoryId = mCategoryDatas.get(position).optString("id");
            getCategoryListDatas(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from a detail screen with RESULT_OK refreshes whichever list is visible,
        // without the dialog; other results change nothing.
        if (requestCode == NEWS_DETAIL_BACK && resultCode == Activity.RESULT_OK) {
            boolean isAllList = mAllListView.getVisibility() == View.VISIBLE ? true : false;// 当前显示的是否为全部列表
            if (isAllList) {
                getAllHeaderAndListDatas(false);
            } else {
                getCategoryListDatas(false);
            }
        }
    }
}
