/*
 * Shows a news feed in two tabs, both filled from JSON fetched through Volley. The "all" tab is a
 * list topped by an auto-scrolling carousel of header items. The other tab is filtered by a chosen
 * category and, optionally, a sub-category. On view creation the fragment restores cached header,
 * list and category JSON and draws the category labels. It then requests the header items and,
 * once that request ends (unless the fragment has left its activity), the all-tab list;
 * pull-to-refresh repeats that chain, and reaching the list end follows the server's "next" URL to
 * append a page. The adapters read the member lists directly, so changes to those lists are
 * followed by notifyDataSetChanged, and the list that is visible decides which empty view gets
 * styled. On destroy the last header response, the last full-list response and the category array
 * are written back to the cache.
 */
package com.ralrano.model.news;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.live.LiveListPager;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the title-bar views and for each category and sub-category label,
 * so onClick picks the action by comparing the clicked view with these fields and with the two
 * label lists.
 */
public class MPSNewsFragmentForHomeinns extends Fragment implements View.OnClickListener{

    // -----------------------------------------------------------------------------------------------
    // Basic Vars defined here
    // -----------------------------------------------------------------------------------------------
    public static final String TAG = "MPSNewsFragmentForHomeinns";

    // 缓存中的key
    private final String CACHE_HEAD_KEY = "gk_news_head_cache_" + Preferences.getString("ue_id", "");
    /**
     * These keys are built for each instance, from the ue_id stored when the fragment is created.
     */
    private final String CACHE_LIST_KEY = "gk_news_list_cache_" + Preferences.getString("ue_id", "");
    /**
     * All three cache keys end with the stored ue_id value, so the cached header, list and
     * category data are kept apart per value.
     */
    private final String CACHE_CATEGORY_KEY = "gk_news_category_cache_" + Preferences.getString("ue_id", "");
    /**
     * Request code that openNewsDetailPager passes to startActivityForResult; onActivityResult
     * reloads the visible list only when this code comes back with RESULT_OK.
     */
    public static final int NEWS_DETAIL_BACK = 0;
    // 网络处理类
    private VolleyRequestHelper mRequestHelper;
    // 网络请求弹出对话框
    private MPSWaitDialog mDialog;

    // -----------------------------------------------------------------------------------------------
    // Views defined here
    // -----------------------------------------------------------------------------------------------
    private View mAllListEmptyView;
    private ImageView mAllListEmptyIcon;
    private TextView mAllListEmptyDes;
    // 全部Tab中下方列表脚布局和刷新下拉列表
    private LinearLayout mAllListFooter;
    /**
     * Pull-to-refresh list for the all tab. Its visibility is also how setEmptyViewStyle and
     * onActivityResult tell which tab is showing.
     */
    private PullToRefreshListView mAllListView;
    // 全部Tab头部布局和相关控件
    private LinearLayout mAllListHeader;
    /**
     * Placeholder inside the list header that takes the carousel's place when no header items are
     * available; dealWithHeadResponse hides it once items arrive.
     */
    private LinearLayout mEmptyHead;
    /**
     * Carousel backed by mHeaderDatas through mHeaderAdapter; dealWithHeadResponse starts its auto
     * scrolling only after items have been loaded.
     */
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
    // 按分类显示Tab中下方列表标识布局即列表数据
    private LinearLayout mCategoryListFooter;
    private PullToRefreshListView mCategoryListView;
    private View mCategoryListEmptyView;
    private ImageView mCategoryListEmptyIcon;
    private TextView mCategoryListEmptyDes;

    private View mSearchView;
    // 首页头条缓存
    private JSONObject mHeadCacheObj;
    // 新闻资讯的动态列表缓存
    private JSONObject mListCacheObj;
    // 缓存工具类
    private ACache mCache = null;
    // 视图布局相关
    private LinearLayout mNewsCategoryContainer;
    private ImageView mTitleBackBtn;
    private TextView mTitleDropDownBtn;
    private LinearLayout mLiveHelper;
    private HorizontalScrollView mSubScroll;
    private LinearLayout mSubScrollTabContain;

    // -----------------------------------------------------------------------------------------------
    // Data defined here
    // -----------------------------------------------------------------------------------------------

    // 头条栏目数据
    private NewsHeaderAdapter mHeaderAdapter;
    /**
     * Items shown in the carousel. They are also used to keep duplicates out of mAllListDatas, and
     * dealWithHeadResponse clears and refills this list.
     */
    private List<NewsEntity> mHeaderDatas = new ArrayList<NewsEntity>();

    // 分类栏目数据
    private List<JSONObject> mCategoryDatas = new ArrayList<JSONObject>();
    // 全部Tab中动态数据-由头条列表及下拉刷新数据构成
    private NewsListAdapter mAllListAdapter;
    /**
     * Rows of the all tab, read directly by mAllListAdapter. A refresh replaces them and a
     * load-more page appends to them; an item whose id matches a header item is never added.
     */
    private List<NewsEntity> mAllListDatas = new ArrayList<NewsEntity>();
    // 按分类显示Tab中动态数据
    private String mCategoryListNextUrl;
    private NewsListAdapter mCategoryListAdapter;
    /**
     * Rows of the category tab, read directly by mCategoryListAdapter and filled through
     * buildNewsEntityDatas with type 1.
     */
    private List<NewsEntity> mCategoryListDatas = new ArrayList<NewsEntity>();
    // 按分类显示Tab中当前的分类名称
    private String mCurrentCategoryName = "";
    // 是否正在加载全部Tab中的数据
    private boolean mIsAllListLoading;
    // 是否正在加载按分类显示Tab中的数据
    private boolean mIsCategoryListLoading;

    /**
     * Paging URLs are copied from the "next" field of the latest list response. An empty value or
     * the text "null" means there is no further page, and the last-item listeners then only hide
     * the footer.
     */
    private String mAllListNextUrl;
    private boolean mIsShow;
    /**
     * Top-level label views, in the same order as mCategoryDatas, so a label's index is also the
     * category index stored in mClickLable.
     */
    private ArrayList<TextView> mLables = new ArrayList<TextView>();
 // 当前选择哪个一级标签
    private int mClickLable ;
    /**
     * Sub-category label views. Index 0 is the added "all" label for the chosen top category, and
     * an index i above 0 stands for element i - 1 of that category's "children" array.
     */
    private ArrayList<TextView> mLabels2 = new ArrayList<TextView>();     //二级标签
    /**
     * Index into mLabels2 of the highlighted sub-label; chandeLable resets it to 0 whenever a top
     * label is picked.
     */
    private int mClickSubLabel;
    // -----------------------------------------------------------------------------------------------
    // Override Methods here
    // -----------------------------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache helper is created here, before onViewCreated reads the cached JSON and before
        // onDestroy writes it back.
        mCache = ACache.get(getActivity());
        // Stores the current time in milliseconds under "new_join_time" each time the fragment is
        // created.
        Preferences.putLong("new_join_time", System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_news_frame, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 1、初始化头部和底部布局
        initHeaderAndFooterView();
        // 2、初始化一些控件, 并绑定Adapter
        initViews();

        // Cached data is applied only after both init methods have run, because rendering it needs
        // the adapters and header views those methods create. The header cache is parsed first so
        // that buildNewsEntityDatas can drop list items that repeat a header item.
        JSONObject headCacheJsonObj = mCache.getAsJSONObject(CACHE_HEAD_KEY);
        JSONObject listCacheJsonObj = mCache.getAsJSONObject(CACHE_LIST_KEY);

        // A cached header response is used only when its "results" array has at least one item;
        // otherwise the carousel keeps its initial state.
        if (headCacheJsonObj != null) {
            JSONArray headObjs = headCacheJsonObj.optJSONArray("results");
            if (headObjs != null && headObjs.length() > 0) {
                dealWithHeadResponse(headCacheJsonObj);
            }
        }

        boolean hasListCache = false;
        if (listCacheJsonObj != null) {
            JSONArray listArray = listCacheJsonObj.optJSONArray("results");
            if (listArray != null && listArray.length() > 0) {
                // Type 0 appends to mAllListDatas and skips entries already in mHeaderDatas, which
                // is why the header cache has to be applied before this.
                buildNewsEntityDatas(0, listArray);
                mAllListAdapter.notifyDataSetChanged();
                hasListCache = true;
            }
        }

        // When cached rows are already on screen the refresh runs without the blocking wait
        // dialog; only a start with no list cache shows it.
        boolean showDialog = true;
        // 已有列表缓存时不显示对话框
        if (hasListCache) {
            showDialog = false;
        }

        // 3、去拿一些网络接口数据
        getAllHeaderAndListDatas(showDialog);
    }

    /**
     * Creates the request helper and the wait dialog, sets up the title bar according to the app
     * package, restores the category labels, and configures both pull-to-refresh lists. It has to
     * run after initHeaderAndFooterView, because it attaches the header and footer views built
     * there and the dialog's cancel handler uses those footers.
     */
    private void initViews() {
        // The helper is created with TAG, and the dialog's cancel handler calls cancelRequest on
        // this same helper.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the dialog cancels pending requests, then clears both loading flags and hides
        // both footers. Without that, a flag belonging to a cancelled load-more would keep
        // blocking the next attempt at the list end.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true , new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
            }
        });

        // 头部视图的初始化
        mTitleBackBtn = (ImageView)getView().findViewById(R.id.news_title_back_btn);
        mTitleDropDownBtn = (TextView) getView().findViewById(R.id.news_title_dropdown_btn);
        mSearchView = getView().findViewById(R.id.tab_find_search_btn);
        mLiveHelper = (LinearLayout)getView().findViewById(R.id.live_helper);
        mLiveHelper.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mTitleDropDownBtn.setOnClickListener(this);
        mSearchView.setOnClickListener(this);

        // Title text and visibility depend on which package constant matches
        // AppConfig.getPackage(). Only the first branch shows the search button and hides the back
        // button, and every branch hides mLiveHelper.
        if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText(R.string.tab_find_crtc);
            mSearchView.setVisibility(View.VISIBLE);
            mTitleBackBtn.setVisibility(View.GONE);
            mLiveHelper.setVisibility(View.GONE);
        } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("公告");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mLiveHelper.setVisibility(View.GONE);
        } else if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("资讯");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mLiveHelper.setVisibility(View.GONE);
        } else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
            mTitleDropDownBtn.setText("品牌动态");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mLiveHelper.setVisibility(View.GONE);
        } else if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
            mTitleDropDownBtn.setText("新闻");
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mLiveHelper.setVisibility(View.GONE);
        } else {
            mTitleDropDownBtn.setText(R.string.tab_news);
            mSearchView.setVisibility(View.GONE);
            mTitleBackBtn.setVisibility(View.VISIBLE);
            mLiveHelper.setVisibility(View.GONE);
        }
        // 初始化类型数据
        mNewsCategoryContainer = (LinearLayout)getView().findViewById(R.id.lable_contain);
        mSubScrollTabContain = (LinearLayout)getView().findViewById(R.id.lable_sub_contain);
        mSubScroll = (HorizontalScrollView) getView().findViewById(R.id.lable_sub_scroll);
        // Restores the categories and draws their labels. getCategoryItems redraws them when it
        // succeeds. A saved array already holds the 'all' entry at index 0,
        // because it was saved from mCategoryDatas.
        JSONArray CacheJsonArray = mCache.getAsJSONArray(CACHE_CATEGORY_KEY);
        if (CacheJsonArray != null && CacheJsonArray.length() > 0) {
            for (int i=0; i<CacheJsonArray.length(); i++) {
                JSONObject object = CacheJsonArray.optJSONObject(i);
                mCategoryDatas.add(object);
            }
        }
        // When the cache held nothing, the list starts with just the "all" entry from
        // resetCategoryDatas, so index 0 is the all tab when setLable draws the labels.
        if (mCategoryDatas.size() == 0) {
            resetCategoryDatas();
        }
        setLable();
        getCategoryItems();

        // 全部列表tab的一些初始化
        mAllListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mAllListEmptyIcon = (ImageView) mAllListEmptyView.findViewById(R.id.emptyViewIcon);
        mAllListEmptyDes = (TextView) mAllListEmptyView.findViewById(R.id.emptyViewDes);

        mAllListView = (PullToRefreshListView) getView().findViewById(R.id.news_all_listview);
        // The footer is added to the inner ListView returned by getRefreshableView, the view that
        // actually holds the rows.
        ListView all_list = mAllListView.getRefreshableView();
        all_list.addFooterView(mAllListFooter);
        mAllListView.setEmptyView(mAllListEmptyView);
        mAllListAdapter = new NewsListAdapter(getActivity(), mAllListDatas) ;
        mAllListView.setAdapter(mAllListAdapter);
        // The carousel header is a list header, so it scrolls away together with the rows.
        mAllListView.getRefreshableView().addHeaderView(mAllListHeader);
        mAllListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                mAllListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull refreshes the header and the list without the dialog; the list callbacks
                // call onRefreshComplete to end the pull indicator.
                getAllHeaderAndListDatas(false);
            }
        });
        mAllListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Load-more starts only when a next URL exists and no load is running. The flag is
                // set before the request, so repeated last-item events while that request is
                // pending are ignored, and both load-more callbacks clear the flag again.
                if (GeneralTools.isEmpty(mAllListNextUrl) || "null".equals(mAllListNextUrl)) {
                    mAllListFooter.setVisibility(View.GONE);
                } else {
                    if (!mIsAllListLoading) {
                        mIsAllListLoading = true;
                        mAllListFooter.setVisibility(View.VISIBLE);
                        loadMoreAllListDatas();
                    }
                }
            }
        });
        mAllListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (GKUtils.isFastDoubleClick()) return;
                // A tap on the list header or footer resolves to no item, and the null check below
                // skips it; other positions return entries from mAllListDatas.
                NewsEntity entity = (NewsEntity)adapterView.getItemAtPosition(i);
                if (entity == null) return;
                openNewsDetailPager(entity);
            }
        });

        // 按分类列表中的一些初始化
        mCategoryListEmptyView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mCategoryListEmptyIcon = (ImageView) mCategoryListEmptyView.findViewById(R.id.emptyViewIcon);
        mCategoryListEmptyDes = (TextView) mCategoryListEmptyView.findViewById(R.id.emptyViewDes);

        mCategoryListView = (PullToRefreshListView) getView().findViewById(R.id.news_category_listview);
        ListView category_list = mCategoryListView.getRefreshableView();
        category_list.addFooterView(mCategoryListFooter);
        mCategoryListView.setEmptyView(mCategoryListEmptyView);
        mCategoryListAdapter = new NewsListAdapter(getActivity(), mCategoryListDatas);
        mCategoryListView.setAdapter(mCategoryListAdapter);
        mCategoryListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                mCategoryListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refreshing this tab refetches the current category, with the row count based on
                // the rows already loaded.
                getCategoryListDatas(false);
            }
        });
        mCategoryListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Same paging rule as the all tab, guarded by mIsCategoryListLoading.
                if (GeneralTools.isEmpty(mCategoryListNextUrl) || "null".equals(mCategoryListNextUrl)) {
                    mCategoryListFooter.setVisibility(View.GONE);
                } else {
                    if (!mIsCategoryListLoading) {
                        mIsCategoryListLoading = true;
                        mCategoryListFooter.setVisibility(View.VISIBLE);
                        loadMoreCategoryListDatas();
                    }
                }
            }
        });

        mCategoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (GKUtils.isFastDoubleClick()) return;
                // This list has only a footer added, so a null item here comes from a tap on that
                // footer.
                NewsEntity entity = (NewsEntity)adapterView.getItemAtPosition(i);
                if (entity == null) return;
                openNewsDetailPager(entity);
            }
        });
    }

    /**
     * Builds the all-tab header, with the carousel, its indicator and the stats fields, plus one
     * footer per list. Both footers start hidden and are shown only while a load-more request
     * runs.
     */
    private void initHeaderAndFooterView() {
        // 全部Tab下的列表头部初始化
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
        // 头条的滚动时间是5秒
        mAutoScrollPager.setInterval(5000);


        mPagerIndicator = (NewsLinePageIndicator) mAllListHeader.findViewById(R.id.header_indicator);
        mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);
        // Tapping a carousel page opens the same detail screen as tapping a list row.
        mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {
            @Override
            public void onHeadItemClick(NewsEntity entity) {
                if (GKUtils.isFastDoubleClick()) return;
                openNewsDetailPager(entity);
            }
        });
        mAutoScrollPager.setAdapter(mHeaderAdapter);
        mPagerIndicator.setViewPager(mAutoScrollPager);

        // The page listener is set on the indicator, which is bound to the pager just above. On
        // each page change the title, category and counts below the carousel are redrawn from
        // mHeaderDatas at that position, and the comment/praise and share widgets are shown or
        // hidden by that item's flags.
        mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int namePosition) {
                // Skips the update when the fragment is no longer attached to a live activity.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                // Any exception, such as a position past the end of mHeaderDatas after it shrank,
                // is printed and leaves the header text as it was.
                try {
                    if (mHeaderDatas.get(namePosition).isComment()) {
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
                    if (mHeaderDatas.get(namePosition).isShareAble()) {
                        mHeaderShareIcon.setVisibility(View.VISIBLE);
                        mHeaderShareCount.setVisibility(View.VISIBLE);
                    } else {
                        mHeaderShareIcon.setVisibility(View.GONE);
                        mHeaderShareCount.setVisibility(View.GONE);
                    }
                    mHeaderTitle.setText(mHeaderDatas.get(namePosition).getName());
                    mHeaderLabel.setText(mHeaderDatas.get(namePosition).getCategoryName());
                    mHeaderBroswerCount.setText(mHeaderDatas.get(namePosition).getBrowseCount() + "");
                    mHeaderPraiseCount.setText(mHeaderDatas.get(namePosition).getPraiseCount() + "");
                    mHeaderCommentCount.setText(mHeaderDatas.get(namePosition).getCommentCount() + "");
                    mHeaderShareCount.setText(mHeaderDatas.get(namePosition).getShareCount() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Both footers use the same core layout but are separate instances, one per list.
        mAllListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mAllListFooter.setVisibility(View.GONE);

        // 按分类显示的列表Tab底部
        mCategoryListFooter = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mCategoryListFooter.setVisibility(View.GONE);
    }

    // 初始化默认的分页数据描述
    private void resetCategoryDatas() {
        // Index 0 of mCategoryDatas is this synthesized entry holding the localized "all" text.
        // Server categories are appended after it, so a label at index i greater than 0 maps to
        // mCategoryDatas.get(i).
        mCategoryDatas.clear();
        JSONObject defaultCategory = new JSONObject();
        try {
            defaultCategory.put("id", "-999");
            defaultCategory.put("name", getString(ralrano.core.R.string.task_all));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mCategoryDatas.add(defaultCategory);
    }

    /**
     * Opens the detail activity with the news id and comment count as extras, and expects a result
     * that onActivityResult handles.
     */
    private void openNewsDetailPager(NewsEntity entity) {
        Intent intent = new Intent(getActivity(), MPSNewsDetailPager.class);
        Bundle bundle = new Bundle();
        bundle.putInt("news_id", entity.getId());
        bundle.putInt("news_comment_count", entity.getCommentCount());
        intent.putExtras(bundle) ;
        startActivityForResult(intent,NEWS_DETAIL_BACK);
    }
    /**
     * Fetches the categories with count=1000 in a single request. On success it rebuilds
     * mCategoryDatas as the "all" entry followed by the server's results in order, then redraws
     * the labels. A missing "results" array leaves the current categories as they are.
     */
    private void getCategoryItems() {
        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                if(jsonObject == null)
                    return;

                GeneralTools.dazhi("新闻标签----》"+jsonObject.toString());
                JSONArray array = jsonObject.optJSONArray("results");
                if (array == null) {
                    return;
                }
                resetCategoryDatas();
                for (int i=0; i<array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    mCategoryDatas.add(object);
                }
                setLable();
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A 401 or 403 status hands over to LogicUtils' expired-token alert. Other
                // failures are ignored here, so the cached or default categories stay on screen.
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "course/category/?content_type=news&count=1000";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }


    /**
     * Recreates one label per mCategoryDatas entry, in order, and refills mLables so label indexes
     * match category indexes. Label 0 gets the highlighted style and the rest the grey style, and
     * each label uses this fragment as its click listener.
     */
    private void setLable() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mNewsCategoryContainer.removeAllViews();
        mLables.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            JSONObject object = mCategoryDatas.get(i);

            View view = inflater.inflate(R.layout.task_lable_item, null);
            TextView tv = (TextView) view.findViewById(R.id.lable_tv);
            tv.setText(object.optString("name"));
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                tv.setTextColor(Color.parseColor("#7c7c7c"));
                tv.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            tv.setOnClickListener(this);
            mLables.add(tv);
            mNewsCategoryContainer.addView(view);
        }
    }


    /**
     * 获取包括头部和全部列表的网络接口数据
     *
     * @param showDialog 是否显示对话框
     */
    private void getAllHeaderAndListDatas(boolean showDialog) {
        // 显示对话框
        if (showDialog && mDialog != null) {
            // Dismissing before showing keeps a single dialog visible if this method runs while
            // the dialog is already up.
            mDialog.dismiss();
            mDialog.show();
        }

        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            // Unless the fragment has detached, getAllListDatas is called after this response is
            // handled. The list request therefore follows the header request and can filter
            // against the new header items.
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                if(response == null) {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                } else {
                    GeneralTools.dazhi("头条数据--->"+response.toString());
                    JSONArray headResponseJsonArray = response.optJSONArray("results");
                    // A missing or empty "results" array empties the carousel and shows the
                    // placeholder.
                    if (headResponseJsonArray == null || headResponseJsonArray.length() == 0) {
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();
                        buildNewsEntityDatas(2, headResponseJsonArray);
                        mEmptyHead.setVisibility(View.VISIBLE);
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                    } else {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        dealWithHeadResponse(response);
                    }
                }
                // 继续请求全部的列表的数据
                getAllListDatas();
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the carousel is hidden but mHeaderDatas keeps its earlier items, so
                // the list request that follows still filters against them.
                mAutoScrollPager.setVisibility(View.INVISIBLE);
                mEmptyHead.setVisibility(View.VISIBLE);
                // 继续请求全部的列表的数据
                getAllListDatas();
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        // Asks for the header items with count=5 in one request.
        String url = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }

    /**
     * Replaces mHeaderDatas with the response's items and keeps the response in mHeadCacheObj so
     * onDestroy can cache it. When items are present it hides the placeholder, sizes the indicator
     * segments, shows the current page's details and starts auto scrolling; when there are none,
     * only the list is cleared.
     */
    private void dealWithHeadResponse(JSONObject headResponse) {
        try {
            // 1、解析头条的json数据，并更新UI
            mHeadCacheObj = headResponse;
            mHeaderDatas.clear();
            JSONArray headResponseJsonArray = headResponse.optJSONArray("results");
            buildNewsEntityDatas(2, headResponseJsonArray);

            // 2、设置头部下边的指示条
            if (mHeaderDatas.size() > 0) {
                mEmptyHead.setVisibility(View.GONE);
                int screenW = GeneralTools.getScreenWidth(getActivity());
                int gap = (int) GKUtils.convertDpToPixel(getActivity(), 36);
                // The indicator width is the screen width minus the 36 dp gap, split evenly with
                // integer division. For example, a 1080 px screen with a 108 px gap and 5 items
                // gives 972 / 5 = 194 px per segment.
                int width = (screenW - gap) / mHeaderDatas.size() ;
                mPagerIndicator.setLineWidth(width);

               int  currentIndex = mAutoScrollPager.getCurrentItem() ;
               // The pager may still sit on a page from an earlier, longer list. For example, page
               // 4 with only 3 new items is clamped to index 2, so the lookups below stay in
               // range.
               if (currentIndex >= mHeaderDatas.size()) {
                   currentIndex = mHeaderDatas.size() - 1;
               }

                if (mHeaderDatas.get(currentIndex).isComment()) {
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
                if (mHeaderDatas.get(currentIndex).isShareAble()) {
                    mHeaderShareIcon.setVisibility(View.VISIBLE);
                    mHeaderShareCount.setVisibility(View.VISIBLE);
                } else {
                    mHeaderShareIcon.setVisibility(View.GONE);
                    mHeaderShareCount.setVisibility(View.GONE);
                }

                mHeaderTitle.setText(mHeaderDatas.get(currentIndex).getName());
                mHeaderLabel.setText(mHeaderDatas.get(currentIndex).getCategoryName());
                mHeaderBroswerCount.setText(mHeaderDatas.get(currentIndex).getBrowseCount() + "");
                mHeaderPraiseCount.setText(mHeaderDatas.get(currentIndex).getPraiseCount() + "");
                mHeaderCommentCount.setText(mHeaderDatas.get(currentIndex).getCommentCount() + "");
                mHeaderShareCount.setText(mHeaderDatas.get(currentIndex).getShareCount() + "");
                // Auto scrolling starts only once items exist; notifyDataSetChanged then has the
                // pager rebuild its pages from the refilled list.
                mAutoScrollPager.startAutoScroll();
                mHeaderAdapter.notifyDataSetChanged();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 访问简单接口获取json并缓存数据
     */
    private void getAllListDatas() {
        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            // This callback ends the refresh chain, so it stops the pull indicator and the dialog
            // that getAllHeaderAndListDatas may have shown. Only responses from this full-list
            // request are kept in mListCacheObj; load-more pages are never cached.
            @Override
            public void onResponse(JSONObject response) {
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // 缓存列表数据
                if (response != null)
                    mListCacheObj =  response;
                dealWithAllListResponse(response, false, false);
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mAllListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // On error the list is cleared and the call is flagged as a network error. The
                // empty view then shows the error text when there are no header items; when there
                // are, a single blank row is added instead.
                dealWithAllListResponse(null, false, true);
                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        // Requests as many rows as are shown now, counting the header items because they are
        // filtered out of this list, with a minimum of 10. For example, 5 header items and 20 rows
        // ask for 25, while 3 header items and 0 rows ask for 10.
        int totalTaskSize = mHeaderDatas.size() + mAllListDatas.size();
        if (totalTaskSize < 10)
            totalTaskSize = 10;

        String url = AppConfig.getHost() + "news/mobile/?order=-create_time&category=&count=" + totalTaskSize;
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }

    /**
     * 处理全部Tab下的加载更多数据
     */
    private void loadMoreAllListDatas() {
        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag is cleared and the footer hidden before the response is processed, so
                // the next last-item event can start another load.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);
                // Passing true for hasNext appends this page instead of replacing the list.
                dealWithAllListResponse(response, true, false);
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error mAllListNextUrl is left unchanged, so reaching the list end again
                // retries the same page.
                mIsAllListLoading = false;
                mAllListFooter.setVisibility(View.GONE);

                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        // Uses the stored next URL as it is; the last-item listener calls this only when that URL
        // is non-empty and not "null".
        mRequestHelper.getJSONObject4Get(mAllListNextUrl,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }


    // 进行网络请求回来之后的数据更新
    private void dealWithAllListResponse(JSONObject response, boolean hasNext, boolean isNetworkError) {
        // A hasNext of true means a load-more page, so rows are appended and the existing list is
        // kept. An isNetworkError of true comes from the error listeners, where the response is
        // null. Empty or failed results show the empty view only while there are no header items;
        // otherwise one blank NewsEntity is added so the list is not empty.
        try{
            // 解析数据，并更新UI
            if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                return;
            if (!hasNext) {
                mAllListDatas.clear();
            }
            // "results" is read only when the response is non-null, so the error path, which
            // passes null, does not throw here.
            JSONArray listResponseJsonArray = response != null ? response.optJSONArray("results") : null;
            if (response == null || isNetworkError || listResponseJsonArray == null
                    || listResponseJsonArray.length() == 0) {
                if (mHeaderDatas.size() == 0) {
                    setEmptyViewStyle(isNetworkError);
                } else {
                    NewsEntity entity = new NewsEntity();
                    mAllListDatas.add(entity);
                }
            } else {
                // When every result is also a header item, one blank entity is added instead.
                mAllListNextUrl = response.optString("next");
                // Type 0 drops items whose id is in mHeaderDatas. The next URL was just taken from
                // "next", and a JSON null there comes back from optString as the text "null".
                buildNewsEntityDatas(0, listResponseJsonArray);
                if (mAllListDatas.size() == 0) {
                    NewsEntity entity = new NewsEntity();
                    mAllListDatas.add(entity);
                }
            }
            // The adapter is notified in every case that passes the attach check, unless an
            // exception is thrown first.
            mAllListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取当前分类下的列表数据
     */
    private void getCategoryListDatas(boolean showDialog) {
        // 显示对话框
        if (showDialog && mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }

        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A fresh category response replaces the rows, because hasNext is false.
                dealWithCategoryListResponse(response, false, false);
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mCategoryListView.onRefreshComplete();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // The error path styles the category empty view with the network-error text;
                // unlike the all tab, no blank row is added.
                dealWithCategoryListResponse(null, false, true);

                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        // The row count mirrors what is shown, with a minimum of 10. After a label change,
        // mCategoryListDatas still holds the previous category's rows when this runs, so that
        // count is the one used. For example, 14 loaded rows ask for 14, and 6 rows ask for 10.
        int totalTaskSize = mCategoryListDatas.size();
        if (mCategoryListDatas.size() < 10)
            totalTaskSize = 10 ;

        // The list is filtered by the category's name rather than its id, and Uri.encode escapes
        // that name for the query string. After a sub-label tap, the child's name is used here
        // instead.
        String url = AppConfig.getHost() + "news/mobile/?order=-create_time&category_name=" + Uri.encode(mCurrentCategoryName)
         + "&count=" + totalTaskSize;
        GeneralTools.dazhi("切换标签的url--->"+url);
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }

    /**
     * 处理分类列表Tab下的加载更多数据
     */
    private void loadMoreCategoryListDatas() {
        // 成功获取的回调
        Response.Listener<JSONObject> sucListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same reset as the all tab: the flag is cleared and the footer hidden before the
                // response is handled.
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);
                dealWithCategoryListResponse(response, true, false);
            }
        };

        // 获取出错的回调
        Response.ErrorListener erListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On error mCategoryListNextUrl is left unchanged, so the next scroll to the end
                // retries the same page.
                mIsCategoryListLoading = false;
                mCategoryListFooter.setVisibility(View.GONE);

                if (volleyError != null && volleyError.networkResponse != null) {
                    int statusCode = volleyError.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };

        mRequestHelper.getJSONObject4Get(mCategoryListNextUrl,
                AppConfig.HTTP_TIMEOUT, true, sucListener, erListener);
    }


    // 进行网络请求回来之后的数据更新
    private void dealWithCategoryListResponse(JSONObject response, boolean hasNext, boolean isNetworkError) {
        // Follows the same flow as dealWithAllListResponse, but without header filtering or blank
        // placeholder rows. A success with empty results reaches setEmptyViewStyle(false) through
        // buildNewsEntityDatas.
        try{
            // 解析数据，并更新UI
            if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                return;
            if (!hasNext) {
                mCategoryListDatas.clear();
            }
            if (response == null || isNetworkError) {
                setEmptyViewStyle(isNetworkError);
            } else {
                // mCategoryListNextUrl is replaced by every successful response, including
                // load-more pages, so a final page whose "next" is empty or "null" ends the
                // paging.
                mCategoryListNextUrl = response.optString("next");
                JSONArray listResponseJsonArray = response.optJSONArray("results");
                buildNewsEntityDatas(1, listResponseJsonArray);
            }
            mCategoryListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Turns each JSON item into a NewsEntity and routes it by type: 0 goes to mAllListDatas unless
     * it repeats a header item, 1 to mCategoryListDatas and 2 to mHeaderDatas; for any other type
     * the entity is built and dropped. It never clears a list, so callers clear it first when they
     * replace data.
     */
    private void buildNewsEntityDatas(int type, JSONArray newsResultsJsonArray) {
        if (newsResultsJsonArray == null || newsResultsJsonArray.length() == 0) {
            // setEmptyViewStyle styles whichever list is visible, so an empty header array also
            // restyles that list's empty view.
            setEmptyViewStyle(false);
        } else {
            for (int i = 0; i < newsResultsJsonArray.length(); i++) {
                JSONObject obj = newsResultsJsonArray.optJSONObject(i);
                NewsEntity newsEntity = new NewsEntity();
                // Missing fields fall back to the optX defaults: 0 for ints, false for booleans
                // and an empty string for strings. The count fields pass 0 explicitly.
                newsEntity.setId(obj.optInt("id"));
                newsEntity.setShareAble(obj.optBoolean("share_able"));
                newsEntity.setCategory(obj.optInt("category"));
                newsEntity.setCategoryName(obj.optString("category_name"));
                newsEntity.setNewsAbstract(obj.optString("abstract"));
                newsEntity.setName(obj.optString("name"));
                newsEntity.setBigCover(obj.optString("big_cover"));
                newsEntity.setCreateTime(obj.optString("create_time"));
                newsEntity.setReleaseTime(obj.optString("release_time"));
                newsEntity.setLastUpdateTime(obj.optString("last_update_time"));

                // is_comment decides whether the praise and comment counts are shown under the
                // carousel.
                newsEntity.setComment(obj.optBoolean("is_comment", false));

                newsEntity.setCommentCount(obj.optInt("comment_num", 0));
                newsEntity.setBrowseCount(obj.optInt("click_times", 0));
                newsEntity.setPraiseCount(obj.optInt("praise_num", 0));
                newsEntity.setShareCount(obj.optInt("share_num", 0));
                newsEntity.setShareAble(obj.optInt("share_able") == 1 ? true : false);
                if (type == 0) {
                    if (!isSurroundInHeadNews(newsEntity))
                        mAllListDatas.add(newsEntity);
                } else if (type == 1) {
                    mCategoryListDatas.add(newsEntity);
                }  else if (type == 2) {
                    mHeaderDatas.add(newsEntity);
                }
            }
        }
    }

    /**
     * Compares the target's id with each header item in turn. For example, with header ids 7 and
     * 9, a list item with id 9 returns true and is left out of the all tab.
     */
    private boolean isSurroundInHeadNews(NewsEntity target) {
        if (target == null)
            return false;

        for (NewsEntity entity : mHeaderDatas) {
            if (entity.getId() == target.getId()) {
                return true;
            }
        }
        return false;
    }

    private void setEmptyViewStyle(boolean isNetworkError) {
        // Returns early when detached, because getString below needs an attached fragment.
        if (!isAdded())
            return ;
        try{
            // The visible list decides which empty view is styled, so a response that arrives
            // after the user has switched tabs styles the other tab's empty view.
            boolean isInAll = (mAllListView.getVisibility() == View.VISIBLE);
            if (isInAll) {
                // A network error shows the sad icon and the network-error text. Plain empty
                // results hide the icon and choose the empty text, with a separate string when the
                // package matches one constant.
                if (isNetworkError) {
                    mAllListEmptyIcon.setVisibility(View.VISIBLE);
                    mAllListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
                    mAllListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
                } else {
                    mAllListEmptyIcon.setVisibility(View.GONE);
                    if(AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()))
                        mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty_kooko));
                    else
                        mAllListEmptyDes.setText(getString(ralrano.core.R.string.news_data_empty));
                }
            } else {
                // 对分类列表为空进行处理
                if (isNetworkError) {
                    mCategoryListEmptyIcon.setVisibility(View.VISIBLE);
                    mCategoryListEmptyIcon.setImageResource(R.drawable.ic_v4_task_sad);
                    mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.load_network_error));
                } else {
                    mCategoryListEmptyIcon.setVisibility(View.GONE);
                    if(AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()))
                        mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty_kooko));
                    else
                        mCategoryListEmptyDes.setText(getString(ralrano.core.R.string.news_filter_empty));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Writes back the last header response, the last full-list response and the current
        // category array under the per-user keys. Each one is written only if present, so an older
        // cache entry survives when this session loaded nothing new, and failures are printed and
        // ignored.
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        try {
            // 存储数据到缓存中
            if (mHeadCacheObj != null) {
                mCache.put(CACHE_HEAD_KEY, mHeadCacheObj);
            }
            if (mListCacheObj != null) {
                mCache.put(CACHE_LIST_KEY, mListCacheObj);
            }
            if (mCategoryDatas != null && mCategoryDatas.size() > 0) {
                // The categories are stored as a JSONArray that includes the "all" entry at index
                // 0, the form initViews reads back.
                JSONArray CacheJsonArray = new JSONArray();
                for (int i=0; i<mCategoryDatas.size(); i++) {
                    CacheJsonArray.put(mCategoryDatas.get(i));
                }
                mCache.put(CACHE_CATEGORY_KEY, CacheJsonArray);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查是否安装了指定的程序, true则已经安装
    private boolean checkPackInfo(String packname) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity()
                    .getPackageManager().getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }
    /**
     * Launches another installed app by package name. Both that package's Context and its launcher
     * Intent have to be found; otherwise nothing is started and false is returned.
     */
    public static boolean openPackage(Context context, String packageName) {
        Context pawamContext = getPackageContext(context, packageName) ;
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        if (pawamContext != null && intent != null)
        {
            // The intent carries FLAG_ACTIVITY_NEW_TASK from getAppOpenIntentByPackageName, which
            // Android requires when the starting context is not an Activity.
            pawamContext.startActivity(intent);
            return true ;
        }
        return false ;
    }

    /**
     * Builds a MAIN/LAUNCHER intent, asks the package manager for matching activities and takes
     * the first one whose package equals packageName. Returns null when none matches.
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName){
        PackageManager pckMan = context.getPackageManager();
        Intent localIntent = new Intent(Intent.ACTION_MAIN);
        localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        List<ResolveInfo> reInfo = pckMan.queryIntentActivities(localIntent, 1);
        String className = null ;
        for (int i = 0; i < reInfo.size(); i++) {
            ResolveInfo resolveInfo = reInfo.get(i);
            String pkgName = resolveInfo.activityInfo.packageName;
            if (pkgName.equals(packageName)) {
                className = resolveInfo.activityInfo.name;
                break ;
            }
        }
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        // Pinning the component makes the intent open exactly that activity.
        localIntent.setComponent(new ComponentName(packageName, className));
        return localIntent;
    }

    /**
     * Returns the given context when packageName is the caller's own package. Otherwise it creates
     * a context for the other package, or returns null when that package is not found.
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            try {
                pkgContext = context.createPackageContext(packageName,
                        Context.CONTEXT_IGNORE_SECURITY
                                | Context.CONTEXT_INCLUDE_CODE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                pkgContext = null;
            }
        }
        return pkgContext;
    }
    /**
     * Ignores rapid repeat taps, then handles the title-bar views. Only the live-helper branch
     * returns at once; the other title-bar branches fall through to the label searches below,
     * which find no match.
     */
    @Override
    public void onClick(View view) {
        if (GKUtils.isFastDoubleClick())
        {
            return ;
        }
        if (view == mTitleBackBtn) {
            // The back button finishes the host only when the host is an MPSNewsPager; in any
            // other host the tap has no effect.
            if (getActivity() instanceof MPSNewsPager) {
                ((MPSNewsPager)getActivity()).finishActivity();
            }
        } else if (view == mTitleDropDownBtn) {
            // 标题按钮点击无额外操作
        } else if (view == mSearchView ) {
            Intent intent = new Intent(getActivity(), MPSHomeSearchPager.class);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (view == mLiveHelper) {
            LiveListPager.open(getActivity());
            return ;
        }
        // A top label is found by identity in mLables, and its index selects the category.
        for (int i=0; i<mLables.size(); i++) {
            if (view == mLables.get(i)) {
                chandeLable(i);
                return;
            }
        }
        // For a sub-label, index 0 filters by the parent category's name and an index i above 0 by
        // the name of child i - 1; for example, the third sub-label (i = 2) uses children[1].
        // Tapping the label that is already selected does nothing. Otherwise the list reloads with
        // the dialog and the new label is highlighted.
        for (int i=0; i<mLabels2.size(); i++) {
            if (view == mLabels2.get(i)) {
                if (mClickSubLabel != i) {
                    mClickSubLabel = i;
                    if (i == 0) {
                        mCurrentCategoryName = mCategoryDatas.get(mClickLable).optString("name");
                    } else {
                        mCurrentCategoryName = mCategoryDatas.get(mClickLable).optJSONArray("children").optJSONObject(mClickSubLabel-1).optString("name");
                    }
                    getCategoryListDatas(true);
                } else {
                    return;
                }
                chandeSubLable(i);
                return;
            }
        }
    }

    /**
     * Precondition: mCategoryDatas.get(mClickLable) has a "children" array; chandeLable calls this
     * only after checking that.
     */
    private void setSubLable() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        mSubScrollTabContain.removeAllViews();
        mLabels2.clear();

        JSONArray array = mCategoryDatas.get(mClickLable).optJSONArray("children");
        JSONObject all = new JSONObject();
        try {
            all.put("id", "");
            all.put("name", getString(ralrano.core.R.string.task_all));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The "all" label is added first and highlighted, matching the mClickSubLabel of 0 set by
        // chandeLable.
        View viewAll = inflater.inflate(R.layout.task_lable_item, null);
        TextView vTvAll = (TextView) viewAll.findViewById(R.id.lable_tv);
        vTvAll.setText(getString(ralrano.core.R.string.task_all));
        vTvAll.setTextColor(Color.parseColor("#ffffff"));
        vTvAll.setBackgroundResource(R.drawable.task_lable_item_red);
        vTvAll.setOnClickListener(this);
        vTvAll.setTag("all");
        mLabels2.add(vTvAll);
        mSubScrollTabContain.addView(viewAll);

        // Children follow in array order, so each label's index is the child's index plus one.
        for (int i=0; i<array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            View view = inflater.inflate(R.layout.task_lable_item, null);
            TextView tv = (TextView) view.findViewById(R.id.lable_tv);
            tv.setText(object.optString("name"));
            tv.setTextColor(Color.parseColor("#7c7c7c"));
            tv.setBackgroundResource(R.drawable.task_lable_item_grey);
            tv.setOnClickListener(this);
            mLabels2.add(tv);
            mSubScrollTabContain.addView(view);
        }

    }

    // 点击高亮二级标签
    private void chandeSubLable(int clickLable) {
        // Highlights only the label at clickLable and greys out the rest; the highlight is kept
        // only in the views' colours and backgrounds.
        for (int i=0; i<mLabels2.size(); i++) {
            if (i == clickLable) {
                mLabels2.get(i).setTextColor(Color.parseColor("#ffffff"));
                mLabels2.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLabels2.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLabels2.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
    }
    /**
     * Highlights the chosen top label, records it and resets the sub-label choice. Index 0 shows
     * the all tab and hides the sub-labels without fetching anything. Any other index shows the
     * category tab, fetches that category with the dialog, and builds sub-labels when the category
     * has "children".
     */
    private void chandeLable(int clickLable) {
        for (int i=0; i<mLables.size(); i++) {
            if (i == clickLable) {
                mLables.get(i).setTextColor(Color.parseColor("#ffffff"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        // mClickLable has to be set before setSubLable and the sub-label clicks run, because both
        // read mCategoryDatas at this index.
        mClickLable = clickLable;
        mClickSubLabel = 0;
        if (clickLable == 0) {
            mCategoryListView.setVisibility(View.GONE);
            mAllListView.setVisibility(View.VISIBLE);
            mSubScroll.setVisibility(View.GONE);
        } else {
            mCategoryListView.setVisibility(View.VISIBLE);
            mAllListView.setVisibility(View.GONE);
            // The top-level name is the initial filter; a later sub-label tap replaces it with a
            // child's name.
            mCurrentCategoryName = mCategoryDatas.get(mClickLable).optString("name");
            getCategoryListDatas(true);

            if (mCategoryDatas.get(mClickLable).optJSONArray("children") == null) {
                mSubScroll.setVisibility(View.GONE);
            } else {
                mSubScroll.setVisibility(View.VISIBLE);
                setSubLable();
            }
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK from the detail screen reloads whichever tab is visible, without the dialog.
        if (requestCode == NEWS_DETAIL_BACK && resultCode == Activity.RESULT_OK){
            boolean isInAll = (mAllListView.getVisibility() == View.VISIBLE);
              if (isInAll) {
                 getAllHeaderAndListDatas(false);
            } else {
                getCategoryListDatas(false);
            }
        }
    }
}
