package com.ralrano.model.task;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.news.NewsHeaderAdapter;
import com.ralrano.model.task.adapter.CategoryAdapter;
import com.ralrano.model.task.adapter.SubCategoryAdapter;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.modules.NewsEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.BadgeView;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.AutoScrollViewPager;
import ralrano.core.component.viewpager.NewsLinePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is the task tab. It shows a headline pager, status tabs, and category grids inside
 * the list header, with a fixed copy of the tabs and grids kept in step with them. Below them is
 * an expandable task list with paging, a task cache and single-task refresh.
 */
public class MPSTaskFragmentForLvmi extends Fragment implements View.OnClickListener,
        OnSingleTaskChangedListener, AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    public static final String TAG = "MPSTaskFragmentForLvmi";

    // 公用的监听器
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);
    private RelativeLayout mRootLayout;
    private RelativeLayout mSearch;
    private ExpandableListView mExpandableList;
    private MPSTaskExpandableListAdapter mListAdapter;
    private ImageView mMsgIcon;
    private VolleyRequestHelper mRequestHelper;
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private View mMoreView;
    private boolean mIsLoading;
    private boolean mLastItemVisible;
    private String mNextUrl;
    /**
     * This holds either real task objects or one placeholder object with is_empty, is_error and
     * txt, which the adapter shows as a message row.
     */
    private List<JSONObject> mTaskDatas = new ArrayList<>();// 呈现在界面上的分组对象
    /**
     * The same list instance backs both category adapters, so clearing and refilling it changes
     * both grids at once.
     */
    private List<JSONObject> mCategoryDatas;
    private List<NewsEntity> mHeaderDatas = new ArrayList<>();
    private ArrayList<String> mTaskUrls = new ArrayList<>();
    private ArrayList<String> mLableUrls = new ArrayList<>();
    private int mClickTab = 0;
    private TabActionListener mTabActionListener;
    private BadgeView mMsgBadge;
    private boolean mIsExam;
    private boolean mShouldSubmit;
    private int mSubmitRatio;
    private String mSubmitId;
    private boolean mIsFireTask;
    private String mClickedTaskGroupId;
    private MPSWaitDialog mDialog;
    /**
     * These are the ids of tasks this fragment removed after a refresh. The dependency check skips
     * them. The list only grows here.
     */
    private List<String> mDeleteTaskIds = new ArrayList<String>();
    private ACache mCache = null;
    /**
     * The key is built for each instance, from the ue_id stored when the fragment is created.
     */
    private final String CACHE_KEY = "gk_task_cache_" + Preferences.getString("ue_id", "");
    // 正在刷新的任务列表ID
    public static String mRefreshingTaskId = null;

    private CategoryAdapter mCategoryAdapter;

    private RecyclerView mCategoryRecyclerView;
    private RecyclerView mSubCategoryRecyclerView;

    private CategoryAdapter mHeaderCategoryAdapter;
    private RecyclerView mHeaderCategoryRecyclerView;
    private RecyclerView mHeaderSubCategoryRecyclerView;

    private SubCategoryAdapter mSubCategoryAdapter;
    private SubCategoryAdapter mHeaderSubCategoryAdapter;
    private RelativeLayout mHeaderSearch;

    private String mUseTaskUrl;
    // 当前选中的标签父标签对象
    public JSONObject mCurrentCategory;
    /*
   * 头部
   */
    private NewsHeaderAdapter mHeaderAdapter;

    private TextView mHiTV;
    private TextView mMoreTv;
    private AutoScrollViewPager mAutoScrollPager;
    private TextView mNewsHeaderTitle;
    private NewsLinePageIndicator mPagerIndicator;

    private View header;
    private View header_stick;
    private LayoutInflater mInflater;
    private LinearLayout mEmptyHead;
    private String mUseLableUrl;
    private LinearLayout mTopStickLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTabActionListener is set only when the host is MPSMainPager; otherwise it stays null
        // and onRefresh skips the tab count callback.
        try {
            if (getActivity() instanceof MPSMainPager) {
                mTabActionListener = (MPSMainPager) getActivity();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v4_task_content_frame2_for_lvmi, null);
        // 全部
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
            // Each task URL ends in cat_id= so the label id can be appended directly. The FORNET
            // package also sorts by release_time descending.
            mTaskUrls.add(AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&order=-release_time&status_type=1&cat_id=");
        } else {
            mTaskUrls.add(AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=1&cat_id=");
        }

        // 全部已完成
        mTaskUrls.add(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=3&cat_id=");

        // 全部已过期
        mTaskUrls.add(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=2&count=6&status_type=4&cat_id=");

        // 收藏
        mTaskUrls.add(AppConfig.getHost()
                + "notification/learner/usertask/collection/plan/?count=6&is_message=2&cat_id=");

        // 默认一进来显示全部
        mUseTaskUrl = mTaskUrls.get(0);

        // 全部
        mLableUrls.add(AppConfig.getHost()
                + "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=1");

        // 全部已完成
        mLableUrls.add(AppConfig.getHost()
                + "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=3");

        // 全部已过期
        mLableUrls.add(AppConfig.getHost()
                + "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=4");

        // 收藏
        mLableUrls.add(AppConfig.getHost()
                + "course/category/icon/?content_type=plan&count=1000&is_message=2&status_type=0");
        // The label URLs differ only in status_type, so the category list is per tab status.
        mUseLableUrl = mLableUrls.get(0);

        // initViews must run before the requests below. It creates mRequestHelper and the views
        // their callbacks write to.
        initViews();

        getAllHeaderDatas(false);

        mCache = ACache.get(getActivity());
        getCategoryDatas();
        //获取任务列表数据
        JSONArray cacheObj = getCacheTaskDatas();
        boolean isFirstStart = Preferences.getBoolean("is_first_start_main", true);
        // With no cache, the wait dialog is shown unless this is the first start. With a cache,
        // the cached rows are shown at once and refreshed without a dialog.
        if (cacheObj == null) {
            getTaskDatas(mLableId, !isFirstStart);
        } else {
            for (int i = 0; i < cacheObj.length(); i++) {
                mTaskDatas.add(cacheObj.optJSONObject(i));
            }
            getTaskDatas(mLableId, false);
        }

        // The adapter is built after any cached rows were added, so they show before the first
        // response.
        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false, mClickTab);
        mExpandableList.setAdapter(mListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 必须先移除自身, 不然切换时会报错
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        // mRootLayout is inflated once in onCreate and returned again each time the view is
        // recreated. A view that still has a parent cannot be added to a new container, so it is
        // detached from the old one first.
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    protected void initViews() {
        // 监听任务变化
        listeners.addListener((OnSingleTaskChangedListener) this);
        Log.e("测试监听器", "测试监听器 是否是null " + (listeners.getListener() == null));
        mCategoryDatas = new ArrayList<>();
        mInflater = LayoutInflater.from(getActivity());
        mMsgBadge = new BadgeView(getActivity());
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        // Cancelling the dialog cancels pending requests and clears mIsLoading, so refresh and
        // load-more can start again.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });
        //全部，已完成，已过期，收藏
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setOnClickListener(this);
        }
        mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
        mTopStickLayout = (LinearLayout) mRootLayout.findViewById(R.id.task_stick_ll);
        mCategoryRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.category_recycler_view);
        mSubCategoryRecyclerView = (RecyclerView) mRootLayout.findViewById(R.id.sub_category_recycler_view);
        mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout.findViewById(R.id.refreshExpandList);
        mRefreshExpandListView.setOnRefreshListener(this);
        mExpandableList = mRefreshExpandListView.getRefreshableView();

        header = mInflater.inflate(R.layout.v5_task_header_for_lvmi, null);
        header_stick = mInflater.inflate(R.layout.mps5_main_head_stick_for_lvmi, null);

        // header is list position 0 and header_stick position 1. onScroll counts on this order to
        // tell when the top header has scrolled away.
        mExpandableList.addHeaderView(header);
        mExpandableList.addHeaderView(header_stick);

        mHeaderCategoryRecyclerView = (RecyclerView) header_stick.findViewById(R.id.category_recycler_view);
        mHeaderSubCategoryRecyclerView = (RecyclerView) header_stick.findViewById(R.id.sub_category_recycler_view);

        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab1_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab2_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab3_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab4_tv));
        for (int i = 0; i < mTabs_stick.size(); i++) {
            mTabs_stick.get(i).setOnClickListener(this);
        }

        // The third tab is hidden for EDUQX but stays in both lists, so tab indexes do not shift.
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
            mTabs.get(2).setVisibility(View.GONE);
            mTabs_stick.get(2).setVisibility(View.GONE);
        }

        mTabs_stick.get(mClickTab).setTextColor(AppColorConfig.TEXT_COLOR);

        //跟随滚动
        mCategoryRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
        mHeaderCategoryRecyclerView.addOnScrollListener(mRecyclerViewScrollListener);
        // Vertical scrolling is turned off so the grid inside the list header leaves vertical
        // drags to the enclosing list. The top-level grid has 5 columns and the sub-category grid
        // 4.
        mCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mHeaderCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mCategoryAdapter = new CategoryAdapter(getContext(), mCategoryDatas);
        mHeaderCategoryAdapter = new CategoryAdapter(getContext(), mCategoryDatas);
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        mHeaderCategoryRecyclerView.setAdapter(mHeaderCategoryAdapter);
        mSubCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mHeaderSubCategoryRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mSubCategoryAdapter = new SubCategoryAdapter(getActivity());
        mHeaderSubCategoryAdapter = new SubCategoryAdapter(getActivity());
        mSubCategoryRecyclerView.setAdapter(mSubCategoryAdapter);
        mHeaderSubCategoryRecyclerView.setAdapter(mHeaderSubCategoryAdapter);

        // Each category adapter copies its selection to the twin adapter so the top grid and the
        // sticky grid match.
        mCategoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void OnCategoryItemClick(JSONObject result, int position) {
                mHeaderCategoryAdapter.setCurrentSelectedPosition(position);
                mHeaderCategoryAdapter.notifyDataSetChanged();
                JSONArray jsonArray = result.optJSONArray("children");
                // Only a category with a children array switches both pairs to the sub-category
                // grid. Either way the tasks are filtered by the clicked id.
                if (null != jsonArray) {
                    mCategoryRecyclerView.setVisibility(View.GONE);
                    mHeaderCategoryRecyclerView.setVisibility(View.GONE);
                    mSubCategoryRecyclerView.setVisibility(View.VISIBLE);
                    mHeaderSubCategoryRecyclerView.setVisibility(View.VISIBLE);
                    mSubCategoryAdapter.setSubCategory(jsonArray);
                    mSubCategoryAdapter.notifyDataSetChanged();
                    mHeaderSubCategoryAdapter.setSubCategory(jsonArray);
                    mHeaderSubCategoryAdapter.notifyDataSetChanged();
                }
                // The parent category is kept so that onBackClick can restore its id.
                mCurrentCategory = result;
                mLableId = result.optString("id");
                getTaskDatas(mLableId, true);
            }

            @Override
            public void OnAdapterOpen(boolean isOpen) {
                mHeaderCategoryAdapter.setOpen(isOpen);
                mHeaderCategoryAdapter.notifyDataSetChanged();
            }
        });
        mHeaderCategoryAdapter.setOnCategoryClickListener(new CategoryAdapter.OnCategoryClickListener() {
            @Override
            public void OnCategoryItemClick(JSONObject result, int position) {
                mCategoryAdapter.setCurrentSelectedPosition(position);
                mCategoryAdapter.notifyDataSetChanged();
                JSONArray jsonArray = result.optJSONArray("children");
                if (null != jsonArray) {
                    mCategoryRecyclerView.setVisibility(View.GONE);
                    mHeaderCategoryRecyclerView.setVisibility(View.GONE);
                    mSubCategoryRecyclerView.setVisibility(View.VISIBLE);
                    mHeaderSubCategoryRecyclerView.setVisibility(View.VISIBLE);
                    mSubCategoryAdapter.setSubCategory(jsonArray);
                    mSubCategoryAdapter.notifyDataSetChanged();
                    mHeaderSubCategoryAdapter.setSubCategory(jsonArray);
                    mHeaderSubCategoryAdapter.notifyDataSetChanged();
                }
                mCurrentCategory = result;
                mLableId = result.optString("id");
                getTaskDatas(mLableId, true);
            }

            @Override
            public void OnAdapterOpen(boolean isOpen) {
                mCategoryAdapter.setOpen(isOpen);
                mCategoryAdapter.notifyDataSetChanged();
            }
        });

        mSubCategoryAdapter.setOnSubCateClickListener(new SubCategoryAdapter.OnSubCateClickListener() {
            @Override
            public void onSubCateClick(JSONObject result, int position) {
                mLableId = result.optString("id");
                getTaskDatas(mLableId, true);
                mHeaderSubCategoryAdapter.setCurrentSelectedPosition(position);
                mHeaderSubCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBackClick() {
                mCategoryRecyclerView.setVisibility(View.VISIBLE);
                mHeaderCategoryRecyclerView.setVisibility(View.VISIBLE);
                mSubCategoryRecyclerView.setVisibility(View.GONE);
                mHeaderSubCategoryRecyclerView.setVisibility(View.GONE);
                // mCurrentCategory is set here because the sub-category grid only becomes visible
                // through a category click. The list is fetched again only if a sub-category had
                // changed the filter.
                String lableId = mCurrentCategory.optString("id");
                if (!TextUtils.equals(mLableId, lableId)) {
                    mLableId = lableId;
                    getTaskDatas(mLableId, true);
                }

            }
        });

        mHeaderSubCategoryAdapter.setOnSubCateClickListener(new SubCategoryAdapter.OnSubCateClickListener() {
            @Override
            public void onSubCateClick(JSONObject result, int position) {
                mLableId = result.optString("id");
                getTaskDatas(mLableId, true);
                mSubCategoryAdapter.setCurrentSelectedPosition(position);
                mSubCategoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onBackClick() {
                mCategoryRecyclerView.setVisibility(View.VISIBLE);
                mHeaderCategoryRecyclerView.setVisibility(View.VISIBLE);
                mSubCategoryRecyclerView.setVisibility(View.GONE);
                mHeaderSubCategoryRecyclerView.setVisibility(View.GONE);
                String lableId = mCurrentCategory.optString("id");
                if (!TextUtils.equals(mLableId, lableId)) {
                    mLableId = lableId;
                    getTaskDatas(mLableId, true);
                }
            }
        });

//         Header
        {
            mNewsHeaderTitle = (TextView) header.findViewById(R.id.header_title);

            mHiTV = (TextView) header.findViewById(R.id.header_hello);
            mMoreTv = (TextView) header.findViewById(R.id.header_title_more);
            mMsgIcon = (ImageView) header.findViewById(R.id.img_mesg);
            mMsgIcon.setOnClickListener(this);
            mMoreTv.setOnClickListener(this);

            mSearch = (RelativeLayout) mRootLayout.findViewById(R.id.search_task);
            mSearch.setOnClickListener(this);
            mHeaderSearch = (RelativeLayout) header_stick.findViewById(R.id.header_search_task);
            mHeaderSearch.setOnClickListener(this);

            mEmptyHead = (LinearLayout) header.findViewById(R.id.emptyLayout);
            mEmptyHead.setOnClickListener(this);

            mAutoScrollPager = (AutoScrollViewPager) header.findViewById(R.id.header_view_pager);
            mAutoScrollPager.setSlideBorderMode(2);
            mAutoScrollPager.setInterval(3000);
            mPagerIndicator = (NewsLinePageIndicator) header.findViewById(R.id.header_indicator);
            mPagerIndicator.setSelectedColor(AppColorConfig.TEXT_COLOR);

            mHeaderAdapter = new NewsHeaderAdapter(getActivity(), mHeaderDatas, new NewsHeaderAdapter.OnHeadItemClickListener() {

                @Override
                public void onHeadItemClick(NewsEntity entity) {
                    if (GKUtils.isFastDoubleClick()) {
                        return;
                    }

                    Intent intent = new Intent(getActivity(), MPSNewsPager.class);
                    intent.putExtra("open_detail", true);
                    intent.putExtra("open_news_id", entity.getId());
                    intent.putExtra("open_news_comment_count", entity.getCommentCount());
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
            });
            mAutoScrollPager.setAdapter(mHeaderAdapter);
            mPagerIndicator.setViewPager(mAutoScrollPager);
            mPagerIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // The page callback can fire after the fragment is detached, so nothing is
                    // touched then.
                    if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                        return;
                    }

                    mNewsHeaderTitle.setText(mHeaderDatas.get(position).getName());
                }
            });
        }

        mExpandableList.setOnScrollListener(this);
        mExpandableList.setOnGroupClickListener(this);

        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        // The footer is added as not selectable and stays hidden until load-more shows it.
        mExpandableList.addFooterView(mMoreView, null, false);

    }

    private String getHiText() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY); //以24小时制获取当前小时数
        // Each branch's lower bound is implied by the earlier branches failing. For example, hour
        // 7 gives the morning text, hour 20 or later the evening text, and hours 0 to 5 fall
        // through to the last branch.
        if (hour > 5 && hour < 8) { //6~8早上
            return "Hi！早上好";
        } else if (hour > 7 && hour < 11) { //8~11上午
            return "Hi！上午好";
        } else if (hour > 10 && hour < 14) { //11~14中午
            return "Hi！中午好";
        } else if (hour > 13 && hour < 18) { //14~18下午
            return "Hi！下午好";
        } else if (hour > 17 && hour < 20) { //18~20傍晚
            return "Hi！傍晚好";
        } else if (hour > 19) { //20~24晚上
            return "Hi！晚上好";
        } else { //0~6凌晨
            return "Hi！凌晨好";
        }
    }

    private void getAllHeaderDatas(boolean isDlialog) {
        if (isDlialog) {
            // Dismissing before showing restarts the dialog if it is already up.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog.show();
            }
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject result) {
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }

                // A null result and an empty results array both hide the pager and show the empty
                // header. Only the empty array also clears the old headlines.
                if (result != null) {
                    JSONArray jNews = result.optJSONArray("results");
                    if (jNews != null && jNews.length() > 0) {
                        mAutoScrollPager.setVisibility(View.VISIBLE);
                        mEmptyHead.setVisibility(View.GONE);
                        buildNewsEntityDatas(jNews);
                    } else {
                        mAutoScrollPager.setVisibility(View.INVISIBLE);
                        mHeaderDatas.clear();
                        mHeaderAdapter.notifyDataSetChanged();
                        mNewsHeaderTitle.setText("");
                        mEmptyHead.setVisibility(View.VISIBLE);
                    }
                } else {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mEmptyHead.setVisibility(View.VISIBLE);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    mAutoScrollPager.setVisibility(View.INVISIBLE);
                    mNewsHeaderTitle.setText("");
                    mEmptyHead.setVisibility(View.VISIBLE);
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        String uri = AppConfig.getHost() + "news/mobile/?is_headliner=1&count=5";
        mRequestHelper.getJSONObject4Get(uri, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    public void changeNewTask() {
        mClickTab = 0;
        changeTabs(mClickTab);
    }

    /**
     * 构造头部新闻实体数据
     *
     * @param jNews
     */
    private void buildNewsEntityDatas(JSONArray jNews) {
        // Returning on empty input also keeps the width division below from dividing by zero.
        if (jNews == null || jNews.length() == 0) {
            return;
        }

        mHeaderDatas.clear();
        for (int i = 0; i < jNews.length(); i++) {
            JSONObject jNew = jNews.optJSONObject(i);
            NewsEntity entity = new NewsEntity();
            entity.setId(jNew.optInt("id"));
            entity.setShareAble(jNew.optBoolean("share_able"));
            entity.setCategory(jNew.optInt("category"));
            entity.setCategoryName(jNew.optString("category_name"));
            entity.setNewsAbstract(jNew.optString("abstract"));
            entity.setName(jNew.optString("name"));
            entity.setBigCover(jNew.optString("big_cover"));
            entity.setCreateTime(jNew.optString("create_time"));
            entity.setLastUpdateTime(jNew.optString("last_update_time"));
            entity.setComment(jNew.optBoolean("is_comment", false));
            entity.setCommentCount(jNew.optInt("comment_num", 0));
            entity.setBrowseCount(jNew.optInt("click_times", 0));
            entity.setPraiseCount(jNew.optInt("praise_num", 0));
            entity.setShareCount(jNew.optInt("share_num", 0));
            // This int comparison overrides the boolean share_able read above.
            entity.setShareAble(jNew.optInt("share_able") == 1);

            mHeaderDatas.add(entity);
        }

        // The indicator width is split evenly across the headlines. For example, a width of 1080
        // with 5 headlines gives 216 per segment.
        float lineWidth = GeneralTools.getScreenWidth(getActivity()) / mHeaderDatas.size();
        mPagerIndicator.setLineWidth(lineWidth);
        int currentIndex = mAutoScrollPager.getCurrentItem();

        mNewsHeaderTitle.setText(mHeaderDatas.get(Math.min(currentIndex, mHeaderDatas.size() - 1)).getName());

        mAutoScrollPager.startAutoScroll();
        mHeaderAdapter.notifyDataSetChanged();
    }

    private RecyclerView.OnScrollListener mRecyclerViewScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only scrolls the user drives, including flings, are mirrored. The scrollBy call
            // below reaches the twin list's onScrolled while that list is idle, so the echo stops
            // there and never bounces back.
            if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                if (recyclerView == mCategoryRecyclerView) {
                    mHeaderCategoryRecyclerView.scrollBy(dx, dy);
                } else {
                    mCategoryRecyclerView.scrollBy(dx, dy);
                }

            }
        }
    };

    /**
     * 任务列表数据
     *
     * @param lable
     * @param isDialog
     */
    private void getTaskDatas(String lable, boolean isDialog) {
        // Any dialog from an earlier request is closed first. A new one is shown only when asked.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mDialog != null && isDialog) {
            mDialog.show();
        }

        // While this is true, load-more is blocked and pull-to-refresh does not start a second
        // task request.
        mIsLoading = true;

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    mIsLoading = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // The dialog and the pull-to-refresh state are reset before the isAdded check,
                    // so they are cleared even when the fragment has left.
                    mRefreshExpandListView.onRefreshComplete();

                    if (!MPSTaskFragmentForLvmi.this.isAdded()) {
                        return;
                    }

                    JSONObject result = JSONDataConverter.convertTaskAndHistoryJson(response);

                    if (result != null) {

                        mNextUrl = result.optString("next");
                        // With org.json, a JSON null read through optString comes back as the text
                        // "null". That is why it counts as no further page, the same as empty.
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }

                        // A successful response replaces the whole list rather than appending. An
                        // empty page becomes one placeholder row with the text for the current
                        // tab.
                        mTaskDatas.clear();
                        JSONArray data = result.optJSONArray("results");
                        if (data != null && data.length() > 0) {
                            for (int i = 0; i < data.length(); i++) {
                                mTaskDatas.add(data.optJSONObject(i));
                            }
                        } else {
                            JSONObject empty = new JSONObject();
                            empty.put("is_empty", true);
                            empty.put("is_error", false);
                            empty.put("txt", getEmptyText(false));
                            mTaskDatas.add(empty);
                        }
                        // Only the list onCreate shows first (tab 0, all labels) is cached.
                        if (mClickTab == 0 && TextUtils.isEmpty(mLableId)) {
                            cacheTaskDatas();
                        }
                    } else {
                        mNextUrl = "";
                        mTaskDatas.clear();
                        mMoreView.setVisibility(View.GONE);

                        JSONObject empty = new JSONObject();
                        empty.put("is_empty", true);
                        empty.put("is_error", true);
                        empty.put("txt", getEmptyText(true));
                        mTaskDatas.add(empty);
                    }
                    // A new adapter is built on every success so it gets the current mClickTab.
                    mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false, mClickTab);
                    mExpandableList.setAdapter(mListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandListView.onRefreshComplete();

                    mIsLoading = false;
                    if (!isAdded()) {
                        return;
                    }

                    mTaskDatas.clear();
                    JSONObject empty = new JSONObject();
                    empty.put("is_empty", true);
                    empty.put("is_error", true);
                    empty.put("txt", getEmptyText(true));
                    mTaskDatas.add(empty);

                    // On error the placeholder row replaces the list. An existing adapter is
                    // invalidated instead of rebuilt.
                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false, mClickTab);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }
                    if (error != null && error.networkResponse != null) {
                        int errorCode = error.networkResponse.statusCode;
                        // 401 and 403 are treated as an expired token, and the shared alert is
                        // shown.
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        String uri = "";
        // HOMEINNS uses its own endpoint and ignores the tab URL, so tab switches do not change
        // which list it requests.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            uri = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/?count=6&cat_id=" + lable;
        } else {
            uri = mUseTaskUrl + lable;
        }
        GeneralTools.dazhi("任务列表---" + uri);
        mRequestHelper.getJSONObject4Get(uri, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * The tab index decides the empty text: 0 all, 1 completed, 2 expired, 3 favorites. An error
     * always gives the same text whatever the tab.
     */
    private String getEmptyText(boolean isError) {
        String emptyText = "";
        if (isError) {
            emptyText = "你确定你不是在月球上吗?";
        } else {
            if (mClickTab == 0) {
                emptyText = "天哪，你居然没有要完成的任务~";
            } else if (mClickTab == 1) {
                emptyText = "奇怪，你没有完成过任何任务~";
            } else if (mClickTab == 2) {
                emptyText = "太棒了，你没有过期任务~";
            } else if (mClickTab == 3) {
                emptyText = "试试收藏，回头再找很方便~";
            } else {
                emptyText = "没有数据";
            }
        }
        return emptyText;
    }

    /**
     * 任务列表数据滚动到底部加载更多
     */
    private void loadMoreDatas() {

        // A load-more page is appended to mTaskDatas. mIsLoading is cleared only after the rows
        // are added, so a second load-more cannot start halfway through.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject result = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (result != null) {
                        mNextUrl = result.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }

                        JSONArray task = result.optJSONArray("results");
                        if (task != null) {
                            for (int i = 0; i < task.length(); i++) {
                                mTaskDatas.add(task.optJSONObject(i));
                            }

                            mListAdapter.invalidateList();
                        }

                    } else {
                        mMoreView.setVisibility(View.GONE);
                        mNextUrl = "";
                    }

                    mIsLoading = false;
                    mMoreView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);

                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // mNextUrl is the full next page URL from the previous response. onScrollStateChanged
        // calls this only when it is non-empty and not "null".
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * 获取标签数据
     */
    private void getCategoryDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (!isAdded()) {
                    return;
                }
                if (null != response) {
                    GeneralTools.dazhi("获取的分类数据---" + response.toString());
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        mCategoryRecyclerView.setVisibility(View.VISIBLE);
                        mHeaderCategoryRecyclerView.setVisibility(View.VISIBLE);
                        mCategoryRecyclerView.scrollToPosition(0);
                        mHeaderCategoryRecyclerView.scrollToPosition(0);
                        mSubCategoryRecyclerView.setVisibility(View.GONE);
                        mHeaderSubCategoryRecyclerView.setVisibility(View.GONE);
                        // A successful reload resets both grids to the top-level categories and
                        // scrolls them to the start.
                        mCategoryDatas.clear();
                        // A synthetic "all" entry with an empty id is always put at index 0.
                        // Picking it sends an empty cat_id, and setLableHisTory relies on this
                        // slot.
                        JSONObject all = new JSONObject();
                        try {
                            all.put("id", "");
                            all.put("name", getString(ralrano.core.R.string.task_all));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mCategoryDatas.add(all);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(i);
                            mCategoryDatas.add(jsonObject);
                        }
                    } else {
                        mCategoryDatas.clear();
                        mCategoryRecyclerView.setVisibility(View.GONE);
                        mHeaderCategoryRecyclerView.setVisibility(View.GONE);
                        mSubCategoryRecyclerView.setVisibility(View.GONE);
                        mHeaderSubCategoryRecyclerView.setVisibility(View.GONE);
                    }
                }
                // The selection is restored after both success and error, so the grids always
                // reflect the current contents of mCategoryDatas.
                setLable();
                setLable2();
                setLableHisTory();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mCategoryDatas.clear();
                mCategoryRecyclerView.setVisibility(View.GONE);
                mHeaderCategoryRecyclerView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
                setLable();
                setLable2();
                setLableHisTory();
            }
        };
        mRequestHelper.getJSONObject4Get(mUseLableUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void setLableHisTory() {
        int currentIndex = 0;
        if (!TextUtils.isEmpty(mLableId)) {
            for (int i = 0; i < mCategoryDatas.size(); i++) {
                JSONObject jsonObject = mCategoryDatas.get(i);
                String cateId = jsonObject.optString("id");
                if (mLableId.equals(cateId)) {
                    currentIndex = i;
                    break;
                }
            }
            // Index 0 is the synthetic "all" entry with id "". Because an empty mLableId takes the
            // else branch, it never matches here, so 0 means the old label is gone from the
            // reloaded list. In that case the filter is cleared and the full list is fetched
            // again. Example: with labels ["", "a", "b"] and mLableId "b", the index is 2 and the
            // selection stays on "b".
            if (currentIndex != 0) {
                mLableId = mCategoryDatas.get(currentIndex).optString("id");
            } else {
                mLableId = "";
                getTaskDatas("", true);
            }
            mCategoryAdapter.setCurrentSelectedPosition(currentIndex);
            mCategoryAdapter.notifyDataSetChanged();
            mHeaderCategoryAdapter.setCurrentSelectedPosition(currentIndex);
            mHeaderCategoryAdapter.notifyDataSetChanged();
        } else {
            mCategoryAdapter.setCurrentSelectedPosition(0);
            mCategoryAdapter.notifyDataSetChanged();
            mHeaderCategoryAdapter.setCurrentSelectedPosition(0);
            mHeaderCategoryAdapter.notifyDataSetChanged();

        }
    }


    private void setLable2() {

    }

    private void setLable() {
        mCategoryAdapter.notifyDataSetChanged();
        mHeaderCategoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Load-more starts only once scrolling stops with the last row in view. The flag is set
        // before the request, so repeated idle events do not send it twice.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (mLastItemVisible) {
                boolean isLoadMore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
                if (isLoadMore && !mIsLoading) {
                    mIsLoading = true;
                    mMoreView.setVisibility(View.VISIBLE);

                    loadMoreDatas();
                } else if (!mIsLoading) {
                    mIsLoading = false;
                    mMoreView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, visible count 5, total 15 gives 10 + 5 >= 15, so the last row
        // is in view. An empty list never counts.
        mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount);

        // Position 1 or more means the top header has scrolled off, so the fixed copy of the tab
        // and category bar is shown. The code only switches between VISIBLE and INVISIBLE; any
        // other state is left as it is.
        if (firstVisibleItem >= 1) {
            if (mTopStickLayout.getVisibility() == View.INVISIBLE) {
                mTopStickLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTopStickLayout.getVisibility() == View.VISIBLE) {
                mTopStickLayout.setVisibility(View.INVISIBLE);
            }
        }
    }


    // 上次点击的组下标
    private int mLastClickGroupPos = -1;

    @Override
    public boolean onGroupClick(final ExpandableListView parent, View v, final int groupPosition, long id) {

        try {
            // Pending exam and submit state is reset for every new group click, so onResume acts
            // only on callbacks that arrive for the task opened now.
            mIsExam = false;
            mShouldSubmit =false;
            mSubmitRatio = 0;
            mSubmitId = null;

            mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");

            // The plan_type 10 flag set here is what lets onResume do any work at all.
            mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;
        com.umeng.socialize.utils.Log.v("tbp","lightapp shareable:" + mTaskDatas.get(groupPosition));

        // 是否仍在有效期
        if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
            showAlertDialog(ralrano.core.R.string.task_has_invalid);
            return true;
        }

        // 依赖事件
        final JSONArray depends = mTaskDatas.get(groupPosition).optJSONArray("depends");
        // Dependencies are checked in order, and the first blocking one decides the message.
        if (depends != null && depends.length() > 0) {
            final String title = mTaskDatas.get(groupPosition).optString("title");

            for (int i = 0; i < depends.length(); i++) {
                JSONObject depend = depends.optJSONObject(i);
                String rootId = depend.optString("root_usertask_id");

                String type = depend.optString("type");
                String name = depend.optString("name");
                int status = depend.optInt("status");
                // 已移除的任务或已完成的依赖直接跳过
                if (this.mDeleteTaskIds.contains(rootId) || status == 3) {
                    continue;
                }

                // A dependency with status 4 cannot be done any more, so only a notice is shown.
                if (status == 4) {
                    String tipText = String.format(getString(ralrano.core.R.string.task_do_depend_title1), title, getTipType(type), name);
                    showAlertDialog(tipText);
                    return true;
                }

                // 在当前页面上的任务跳转菜单位置
                final int position = getPositionFromSectionId(rootId, groupPosition);
                if (position == -1) {
                    String tipText = String.format(getString(ralrano.core.R.string.task_do_depend_title3), title, getTipType(type), name);
                    showAlertDialog(tipText);
                    return true;
                }

                // The ratio is the dependency row's own ratio.
                int ratio = mTaskDatas.get(position).optInt("ratio");
                // An unfinished dependency that is on this page can be jumped to: every group is
                // collapsed and the dependency is expanded.
                if (ratio < 100) {
                    String tipText = String.format(getString(ralrano.core.R.string.task_do_depend_title2), title, getTipType(type), name);
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(tipText);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();

                            for (int i = 0; i < mTaskDatas.size(); i++) {
                                mExpandableList.collapseGroup(i);
                            }

                            // The two-argument expandGroup with animation is used only above API
                            // 14. At API 14 and below the group is expanded and then scrolled to
                            // by hand.
                            if (Build.VERSION.SDK_INT > 14) {
                                mExpandableList.expandGroup(position, true);
                            } else {
                                mExpandableList.expandGroup(position);
                                mExpandableList.setSelection(position);
                            }
                        }
                    });

                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);

                    builder.create().show();
                    return true;
                }

            }

        }

        // The type of the first content item decides how the task opens. Mobile tasks and light
        // apps are opened through a status lookup instead of being expanded.
        String contentType = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("type");
        if("mobiletask".equals(contentType)){
            handleGroupClick("mobiletask", groupPosition);
            return  true;
        }
            if("lightapp".equals(contentType)){
                handleGroupClick("lightapp", groupPosition);
                return true;
            }
            // 默认展开模式
            if (parent.isGroupExpanded(groupPosition)) {
                parent.collapseGroup(groupPosition);
            } else {
                // Only one group is kept expanded: the group opened by the previous click is
                // collapsed before a different one opens.
                if (mLastClickGroupPos != groupPosition && parent.isGroupExpanded(mLastClickGroupPos)) {
                    parent.collapseGroup(mLastClickGroupPos);
                }
                if (Build.VERSION.SDK_INT > 14) {
                    parent.expandGroup(groupPosition, true);
                } else {
                    parent.expandGroup(groupPosition);
                    parent.setSelection(groupPosition);
                }
            }

            mLastClickGroupPos = groupPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The click is always consumed, so the list never runs its default expand handling. The
        // code above alone decides what is expanded.
        return true;
    }

    /**
     * 获取单条任务的最新状态后打开任务
     *
     * @param groupPosition
     */
    private void handleGroupClick(final String taskType, final int groupPosition) {
        if (null != mDialog) {
            mDialog.dismiss();
        }

        if (mDialog != null) {
            mDialog.show();
        }

        // The task is fetched again so it opens with its latest status. On failure, -1 makes
        // openGroupTask fall back to the status in the list. A 401 or 403 only shows the token
        // alert and opens nothing.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != mDialog) {
                    mDialog.dismiss();
                }

                if (response != null) {
                    if (response != null) {
                        int status = response.optInt("status");
                        openGroupTask(taskType, groupPosition, status);
                    } else {
                        openGroupTask(taskType, groupPosition, -1);
                    }
                } else {
                    openGroupTask(taskType, groupPosition, -1);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mDialog) {
                    mDialog.dismiss();
                }
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }

                openGroupTask(taskType, groupPosition, -1);
            }
        };
        // mClickedTaskGroupId was set by onGroupClick just before this call.
        mRequestHelper.getJSONObject4Get(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/", AppConfig.HTTP_TIMEOUT, true, listener,
                errorListener);
    }

    private void openGroupTask(final String taskType, final int groupPosition, int status) {
        GeneralTools.dazhi("status1----"+status);
        // -1 means no fresh status could be read, so the status cached in the row is used.
        if (status == -1) {
            status = mTaskDatas.get(groupPosition).optInt("status");
        }
        GeneralTools.dazhi("单条数据---"+mTaskDatas.get(groupPosition).toString());
        if ("mobiletask".equals(taskType)) {
            // The whole row is mapped to LearnRecordEntity.Results with Gson and passed on to the
            // detail page.
            LearnRecordEntity.Results mixBeans = new Gson().fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);

            Intent intent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
            // Status 3 or 4 opens the task read-only.
            if (status == 3 || status == 4) {
                intent.putExtra("mCanEdit", false);
            } else {
                intent.putExtra("mCanEdit", true);
            }


            intent.putExtra("ratio_task_id", mClickedTaskGroupId);
            intent.putExtra("is_fire_task", mIsFireTask);
            intent.putExtra("results", mixBeans);
            startActivity(intent);
        } else if ("lightapp".equals(taskType)) {
            String lightappName = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
            String lightappUrl = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
            String lightappDescription = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
            String lightappIcon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
            // The chapter id comes from the content item itself. The share report id comes from
            // the nested content object.
            String lightappChapterId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
            boolean lightappShareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
            String lightappShareReportId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");

            Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
            if (status == 3 || status == 4) {
                intent.putExtra("html_fromlightapp", false);
            } else {
                intent.putExtra("html_fromlightapp", true);
            }
            intent.putExtra("html_title", lightappName);
            intent.putExtra("html_url", lightappUrl);
            intent.putExtra("html_description", lightappDescription);
            intent.putExtra("html_icon", lightappIcon);
            intent.putExtra("html_task_id", mClickedTaskGroupId);
            intent.putExtra("html_chapter_id", lightappChapterId);
            intent.putExtra("html_firetask", mIsFireTask);
            intent.putExtra("html_shareable", lightappShareable);
            intent.putExtra("html_share_report_id", lightappShareReportId);
            startActivity(intent);
        }
    }

    /**
     * Any type not listed here falls back to the course label.
     */
    private String getTipType(String type) {
        String tipType;
        if ("course".equals(type)) {
            // 课程
            tipType = getString(ralrano.core.R.string.task_title_bar_course);

        } else if ("exam".equals(type)) {
            // 考试
            tipType = getString(ralrano.core.R.string.task_title_bar_exams);

        } else if ("survey".equals(type)) {
            // 调查
            tipType = getString(ralrano.core.R.string.task_title_bar_surveys);

        } else if ("notice".equals(type)) {
            // 公告
            tipType = getString(ralrano.core.R.string.task_title_bar_notices);

        } else if ("applysystem".equals(type)) {
            // 报名
            tipType = getString(ralrano.core.R.string.task_attend_bar_title);

        } else if ("livecourse".equals(type)) {
            // 视频直播
            tipType = getString(ralrano.core.R.string.course_video_bar_tilte);

        } else {
            // 默认为课程
            tipType = getString(ralrano.core.R.string.task_title_bar_course);
        }

        return tipType;
    }

    private void showAlertDialog(String content) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(content);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    private void showAlertDialog(int content) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(content);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();

    }

    @Override
    public void onResume() {
        super.onResume();
        mHiTV.setText(getHiText());
        // Resume work runs only on the first resume after a plan_type 10 task was opened.
        if (!mIsFireTask) {
            return;
        }
        mIsFireTask = false;

        // The exam case refreshes first and skips any ratio submit.
        if (mIsExam) {
            singleTaskRefresh(mClickedTaskGroupId, true);
            return;
        }

        // 分数有变化
        if (mShouldSubmit) {
            // If a wait dialog is already showing, this restarts it for the ratio submit.
            if (null != mDialog) {
                mDialog.dismiss();
            }

            if (mDialog != null) {
                mDialog.show();
            }

            // The stored ratio is sent as a PUT on the user task. On success the task is refreshed
            // and the pending entry dropped; on failure the ratio is handed to NetStateService to
            // be kept as pending under the same id.
            Map<String, String> params = new HashMap<String, String>();
            params.put("ratio", String.valueOf(mSubmitRatio));

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {

                    singleTaskRefresh(mClickedTaskGroupId, true);
                    NetStateService.removePendingRatio(mSubmitId);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    if (null != mDialog) {
                        mDialog.dismiss();
                    }
                    NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
                }
            };

            mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/", params,
                    AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        } else {
            singleTaskRefresh(mClickedTaskGroupId, true);
        }
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // This clears every listener on the shared static proxy, not only this fragment.
        listeners.removeListener(this);
        super.onDestroy();
    }

    /**
     * 缓存任务数据
     */
    private void cacheTaskDatas() {
        if (mTaskDatas != null && mTaskDatas.size() > 0) {
            try {
                JSONArray array = new JSONArray();
                for (JSONObject obj : mTaskDatas) {
                    array.put(obj);
                }
                if (mCache == null) {
                    mCache = ACache.get(getActivity());
                }

                mCache.put(CACHE_KEY, array);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null both when nothing is cached and when reading fails; onCreate treats both as no
     * cache.
     */
    private JSONArray getCacheTaskDatas() {
        JSONArray cacheObj = null;
        try {
            if (mCache == null) {
                mCache = ACache.get(getActivity());
            }

            cacheObj = mCache.getAsJSONArray(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheObj;
    }

    /**
     * 检测任务包名是否安装
     *
     * @param checkPackageName
     * @return
     */
    private boolean checkPackInfo(String checkPackageName) {
        boolean hasAppInstalled = false;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getActivity().getPackageManager().getPackageInfo(checkPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // 如果没有获取到应用的安装信息，则说明没有安装
        if (packageInfo != null) {
            hasAppInstalled = true;
        } else {
            hasAppInstalled = false;
        }
        return hasAppInstalled;
    }

    /**
     * 根据包名获取直接启动app的Intent
     *
     * @param context
     * @param packageName 包名
     * @return
     */
    public static Intent getAppOpenIntentByPackageName(Context context, String packageName) {
        // 要直接启动的主Activity类名
        String mainAct = null;
        // Returns null when the package has no launcher activity.
        final PackageManager pkgMag = context.getPackageManager();
        // Intent指定启动类型
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // 以新的任务栈方式启动
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // 获取所有的安装app信息
        List<ResolveInfo> list = pkgMag.queryIntentActivities(intent, 1);
        for (int i = 0; i < list.size(); i++) {
            ResolveInfo info = list.get(i);
            if (info.activityInfo.packageName.equals(packageName)) {
                mainAct = info.activityInfo.name;
                break;
            }
        }
        if (TextUtils.isEmpty(mainAct)) {
            return null;
        }
        intent.setComponent(new ComponentName(packageName, mainAct));
        return intent;
    }

    /**
     * 获取包名上下文对象
     *
     * @param context     调用者上下文对象
     * @param packageName 包名
     * @return
     */
    public static Context getPackageContext(Context context, String packageName) {
        Context pkgContext = null;
        // The caller's own package reuses the given context. Any other package gives null when it
        // is not installed.
        if (context.getPackageName().equals(packageName)) {
            pkgContext = context;
        } else {
            try {
                //Context.CONTEXT_INCLUDE_CODE表示包含了其它包中的代码,Context.CONTEXT_IGNORE_SECURITY表示忽略安全机制
                pkgContext = context.createPackageContext(packageName,
                        Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return pkgContext;
    }

    /**
     * 打开自定义包名应用
     *
     * @param context
     * @param packageName
     */
    public static boolean openPackage(Context context, String packageName) {
        Context pkgContext = getPackageContext(context, packageName);
        Intent intent = getAppOpenIntentByPackageName(context, packageName);
        // Returns false and starts nothing when either the package context or the launch intent is
        // missing.
        if (pkgContext != null && intent != null) {
            pkgContext.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any view is handled.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        // The search, message, more and empty header views are not tabs, so the tab loops below do
        // not match them.
        if (v == mSearch || v == mHeaderSearch) {
            Intent intent = new Intent(getActivity(), TaskSearchPager.class);
            intent.putExtra("keyword", "");
            startActivity(intent);
        } else if (v == mMsgIcon) {
            ((MPSMainPager) getActivity()).changeToMine();
        } else if (v == mMoreTv) {
            Intent intent = new Intent(getActivity(), MPSNewsPager.class);
            getActivity().startActivity(intent);

        } else if (v == mEmptyHead) {
            Intent intent = new Intent(getActivity(), MPSNewsPager.class);
            getActivity().startActivity(intent);
        }

        for (int i = 0; i < mTabs.size(); i++) {
            // A top tab reloads even when it is already selected. A sticky tab reloads only when
            // it changes the selection.
            if (v == mTabs.get(i)) {
                mClickTab = i;
                changeTabs(mClickTab);
                return;
            }
        }

        for (int i = 0; i < mTabs_stick.size(); i++) {
            if (v == mTabs_stick.get(i)) {
                if (mClickTab != i) {
                    mClickTab = i;
                    changeTabs(mClickTab);
                }
                return;
            }
        }
    }

    /**
     * These fields are filled by their initializers, which run at construction, so they exist
     * before onCreate calls initViews even though they are declared down here. Both lists are
     * indexed by tab, in the same order as mTaskUrls and mLableUrls: all, completed, expired,
     * favorites.
     */
    private ArrayList<TextView> mTabs = new ArrayList<>();
    private ArrayList<TextView> mTabs_stick = new ArrayList<>();
    /**
     * An empty id means no category filter.
     */
    public String mLableId = "";

    /**
     * Switching tabs clears the category filter and reloads both categories and tasks from that
     * tab's URLs. Both tab rows are styled the same, so mTabs and mTabs_stick must have the same
     * size and order.
     */
    private void changeTabs(int index) {
        mLableId = "";
        for (int i = 0; i < mTabs.size(); i++) {
            if (i == index) {
                mUseTaskUrl = mTaskUrls.get(i);
                mUseLableUrl = mLableUrls.get(i);
                getCategoryDatas();
                getTaskDatas(mLableId, true);
                mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);

                mTabs_stick.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs_stick.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
            } else {
                mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs.get(i).setTextColor(Color.parseColor("#525252"));

                mTabs_stick.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs_stick.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }
    }

    /**
     * 获取移动端任务所在的位置
     *
     * @param id 任务数据id
     * @return 位置下标
     */
    private int getPositionFromTaskId(String id) {
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String taskId = mTaskDatas.get(i).optString("id");
                if (id.equals(taskId)) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 获取普通任务所在的位置，获取从task_id 获取到的任务的跳转位置
     *
     * @param sectionId 普通任务chatper id
     * @return 位置下标
     */
    private int getPositionFromSectionId(String sectionId, int groupPosition) {
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String section = mTaskDatas.get(i).optString("id");
                if (section.equals(sectionId) && i != groupPosition) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * 普通任务下的任务节点完成度
     *
     * @param sectionId 普通任务chatper id
     * @return 任务完成度
     */
    private int getTaskRatioFromSectionId(String sectionId) {
        // Every row must have a content array whose items each carry a content object. Any
        // exception ends the search with 0.
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                JSONArray childs = mTaskDatas.get(i).optJSONArray("content");
                for (int j = 0; j < childs.length(); j++) {
                    JSONObject child = childs.optJSONObject(j);
                    String section = child.optJSONObject("content").optString("id");
                    if (sectionId.equals(section)) {
                        return child.optInt("ratio");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 刷新指定单条移动端任务
     *
     * @param id       指定任务数据对应的id
     * @param isDialog
     */
    private void singleTaskRefresh(final String id, boolean isDialog) {
        // Nothing is requested if the task is not on this page, if the tab is completed or
        // expired, or if a favorite has already ended.
        mRefreshingTaskId = id;
        final int position = getPositionFromTaskId(id);
        if (position == -1) {
            mRefreshingTaskId = null;

            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        int currentStatus = mTaskDatas.get(position).optInt("status");
        if (mClickTab == 1 || mClickTab == 2) {
            // 已完成, 已过期
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        // 收藏中已结束的任务，则将不再请求服务
        if (mClickTab == 3) {
            if (currentStatus == 3
                    || currentStatus == 4) {
                // 如果已经被否定或已完成,将不再请求服务
                mRefreshingTaskId = null;
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return;
            }
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (response == null) {
                    mRefreshingTaskId = null;
                    return;
                }

                try {
                    // The single task is wrapped in the same paged shape as a list response, with
                    // count 1 and next "null", so it goes through the same converter as list
                    // pages. The first result is then taken as the converted task.
                    JSONObject results = new JSONObject();
                    results.put("count", 1);
                    results.put("next", "null");
                    results.put("previous", "null");

                    JSONArray results2 = new JSONArray();
                    results2.put(response);
                    results.put("results", results2);

                    JSONObject result = JSONDataConverter.convertTaskAndHistoryJson(results);
                    if (result != null) {
                        JSONObject task = result.optJSONArray("results").optJSONObject(0);
                        int mType = task.optInt("plan_type");
                        boolean isFireTask = mType == 10;
                        // Favorites keep finished tasks, so except for plan_type 10 the row is
                        // simply replaced with its latest copy.
                        if (mClickTab == 3 && !isFireTask) { // 收藏需要重新替换成最新
                            mTaskDatas.remove(position);
                            mTaskDatas.add(position, task);
                            mListAdapter.invalidateList();
                            mRefreshingTaskId = null;
                            return;
                        }

                        int ratio = task.optInt("ratio", 0);
                        int status = task.optInt("status");
                        // A task at 100 percent, or with status 3 or 4, leaves the list. Its id is
                        // recorded first so later dependency checks skip it.
                        if (ratio == 100 || status == 3 || status == 4) {
                            // 已完成或已结束的任务从列表中移除
                            for (int i = 0; i < mTaskDatas.size(); i++) {
                                mExpandableList.collapseGroup(i);
                            }
                            // plan_type 为 10 的任务延迟移除
                            if (isFireTask) {
                                GeneralTools.dazhi("进入月后积分任务-----555");
                                mListAdapter.invalidateList(position);
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int pos = getPositionFromTaskId(id);
                                            if (pos == -1) {
                                                return;
                                            }
                                            saveRemovedSectionIds(pos);
                                            mTaskDatas.remove(pos);
                                            // When the last row goes, the empty placeholder is
                                            // added so the list is never empty.
                                            if (mTaskDatas.size() == 0) {
                                                // 写入空页面数据
                                                JSONObject empty = new JSONObject();
                                                empty.put("is_empty", true);
                                                empty.put("is_error", false);
                                                empty.put("txt", getEmptyText(false));
                                                mTaskDatas.add(empty);
                                            }

                                            mListAdapter.invalidateList();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 3000);
                            } else {
                                saveRemovedSectionIds(position);
                                mTaskDatas.remove(position);
                                if (mTaskDatas.size() == 0) {
                                    // 写入空页面数据
                                    JSONObject empty = new JSONObject();
                                    empty.put("is_empty", true);
                                    empty.put("is_error", false);
                                    empty.put("txt", getEmptyText(false));
                                    mTaskDatas.add(empty);
                                }

                                mListAdapter.invalidateList();
                            }
                            // Categories are fetched per status, so the category list is reloaded
                            // after a task leaves this status.
                            getCategoryDatas();
                        } else {
                            // An unfinished task stays at its place with its latest data.
                            mTaskDatas.remove(position);
                            mTaskDatas.add(position, task);
                            mListAdapter.invalidateList();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 正在刷新的任务完成,置空
                mRefreshingTaskId = null;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mRefreshingTaskId = null;
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        String url = "";
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + id + "/";
        } else {
            url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + id + "/";
        }
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * 记录被移除的任务id
     *
     * @param groupPosition 任务所在的位置
     */
    private void saveRemovedSectionIds(int groupPosition) {
        try {
            String sectionId = mTaskDatas.get(groupPosition).optString("id");
            mDeleteTaskIds.add(sectionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSingleTaskChanged(String taskId) {
        Log.e("示例任务", "onSingleTaskChanged taskId " + taskId);
        singleTaskRefresh(taskId, false);
    }

    @Override
    public void onSingleTaskConfigChanged(boolean isExam, boolean submit, int ratio, String id) {
        Log.e("示例任务", "onSingleTaskConfigChanged isExam " + isExam + " submit " + submit + " ratio " + ratio + " submitId " + id);
        mIsExam = isExam;
        mShouldSubmit = submit;
        mSubmitRatio = ratio;
        mSubmitId = id;
    }

    @Override
    public void onCollectTaskChanged(String taskId) {
        Log.e("示例任务", "onCollectTaskChanged taskId " + taskId);
        // 正在刷新的任务
        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        if (position == -1) {
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        try {
            // In favorites, an uncollected task is removed locally without a request.
            if (mClickTab == 3) {
                saveRemovedSectionIds(position);
                mTaskDatas.remove(position);
                if (mTaskDatas.size() == 0) {
                    // 写入空页面数据
                    JSONObject empty = new JSONObject();
                    empty.put("is_empty", true);
                    empty.put("is_error", false);
                    empty.put("txt", getEmptyText(false));
                    mTaskDatas.add(empty);
                }

                mListAdapter.invalidateList();
                getCategoryDatas();
            } else {
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }

                        if (response == null) {
                            mRefreshingTaskId = null;
                            return;
                        }

                        try {
                            JSONObject results = new JSONObject();
                            results.put("count", 1);
                            results.put("next", "null");
                            results.put("previous", "null");

                            JSONArray results2 = new JSONArray();
                            results2.put(response);
                            results.put("results", results2);

                            JSONObject result = JSONDataConverter.convertTaskAndHistoryJson(results);

                            if (result != null) {
                                JSONObject task = result.optJSONArray("results").optJSONObject(0);
                                // Completed and expired tabs replace the row in place instead of
                                // removing it.
                                if (mClickTab == 1 || mClickTab == 2) {
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, task);
                                    mListAdapter.invalidateList();
                                    mRefreshingTaskId = null;
                                    return;
                                }

                                int ratio = task.optInt("ratio", 0);
                                int status = task.optInt("status");
                                if (ratio == 100 || status == 3 || status == 4) {
                                    // 已完成或已结束的任务从列表中移除
                                    for (int i = 0; i < mTaskDatas.size(); i++) {
                                        mExpandableList.collapseGroup(i);
                                    }

                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    if (mTaskDatas.size() == 0) {
                                        // 写入空页面数据
                                        JSONObject empty = new JSONObject();
                                        empty.put("is_empty", true);
                                        empty.put("is_error", false);
                                        empty.put("txt", getEmptyText(false));
                                        mTaskDatas.add(empty);
                                    }

                                    mListAdapter.invalidateList();
                                    getCategoryDatas();
                                } else {
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, task);
                                    mListAdapter.invalidateList();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // 正在刷新的任务完成,置空
                        mRefreshingTaskId = null;
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mRefreshingTaskId = null;
                        if (error != null && error.networkResponse != null) {
                            int errorCode = error.networkResponse.statusCode;
                            if (errorCode == 401 || errorCode == 403) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            }
                        }
                    }
                };
                String url = "";
                if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                    url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + taskId + "/";
                } else {
                    url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + taskId + "/";
                }
                mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // 设置最后更新时间
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Groups are collapsed before reloading so no expanded state is left on rows that are
        // about to change.
        for (int i = 0; i < mTaskDatas.size(); i++) {
            mExpandableList.collapseGroup(i);
        }
        getCategoryDatas();
        // Categories and headlines always reload, but tasks reload only when no task request is
        // already running.
        if (!mIsLoading) {
            getTaskDatas(mLableId, false);
        } else {
            mRefreshExpandListView.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshExpandListView.onRefreshComplete();
                }
            });
        }
        getAllHeaderDatas(false);

        if (mTabActionListener != null) {
            mTabActionListener.onTabTaskCountChanged();
        }
    }

    /**
     * A count of 0 hides the badge, and any other count shows it on mMsgIcon.
     */
    public void setmMsgBadge(int num) {
        if (mMsgBadge != null) {
            mMsgBadge.setBadgeCount(num);
            mMsgBadge.setTargetView(mMsgIcon);
            if (num == 0) {
                mMsgBadge.setVisibility(View.GONE);
            } else {
                mMsgBadge.setVisibility(View.VISIBLE);
            }
        }
    }

}
