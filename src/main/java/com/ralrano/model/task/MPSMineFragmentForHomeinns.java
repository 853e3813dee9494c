/*
 * Shows a profile header with avatar, name, points score and admin, settings and customer-service
 * entries, above an expandable list of notification tasks. The list is split into four status tabs
 * and a row of category labels. onCreate builds per-tab list and category URLs and shows cached
 * rows. It then requests categories and the first page. Tab and label clicks swap the URL or
 * category id and reload through getTaskDatas; scrolling to the end pages on through mNextUrl, and
 * pull-to-refresh reloads both lists. Tapping a group checks its dependencies, then opens a
 * content screen, usually after fetching its live status through handleGroupClick and
 * openGroupTask. Task changes raised elsewhere arrive through the static listeners proxy and are
 * applied one row at a time by singleTaskRefresh or onCollectTaskChanged; onResume does the same
 * for the last tapped fire task.
 */
package com.ralrano.model.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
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
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.main.MPSSuperPagerWiwj;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.main.MPSGEIPager;
import com.ralrano.model.main.TabActionListener;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MPSMobileTaskPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.model.settings.MPSUserSettingPager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SynHorScrollView;
import com.ralrano.views.SynScrollListener;
import com.google.gson.Gson;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, list scrolling, group taps, label-strip scrolling,
 * avatar changes and pull-to-refresh, so each callback below reads and writes the same fields.
 */
public class MPSMineFragmentForHomeinns extends Fragment implements View.OnClickListener, OnSingleTaskChangedListener,
        AbsListView.OnScrollListener, ExpandableListView.OnGroupClickListener, SynScrollListener, OnHeadChangeListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>{

    /**
     * Also the tag passed to AppConfig.getRequestHelper, so every request in this fragment goes
     * through one helper created for this tag.
     */
    public static final String TAG = MPSMineFragmentForHomeinns.class.getSimpleName();
    /**
     * Set in onAttach only when the host activity is an MPSMainPager; with any other host it stays
     * null.
     */
    private TabActionListener mTabActionListener;

    /**
     * Static, so one proxy is shared by every instance. onCreate adds this fragment and onDestroy
     * removes it. The callbacks arriving through it land in onSingleTaskChanged,
     * onSingleTaskConfigChanged, onCollectTaskChanged and onHeadChanged.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class, OnSingleTaskChangedListener.class, OnHeadChangeListener.class);

    private ACache mCache = null;
    /**
     * Category id appended to mUseTaskUrl after "cat_id=". An empty string means the "all" entry,
     * which getCategoryDatas puts at index 0 with id "".
     */
    public String mLableId = "";
    private RelativeLayout mRootLayout;
    private TextView mIcon;
    private RoundedImageView mHeadIcon;
    //底部加载更多布局
    private View mMoreView;
    /**
     * Written by onScroll on every scroll event and read by onScrollStateChanged when scrolling
     * stops, to decide whether to fetch the next page.
     */
    private boolean mLastItemVisible;

    private LinearLayout mUserLayout;
    private ImageView mSettingIcon;

    /**
     * Admin entry in the header. It is visible only when either the admin_permisson or can_plan
     * preference is true when initViews runs.
     */
    private RelativeLayout mGoAdmin;

    private TextView mAdminTv;
    /**
     * Created in initViews and reused by setLable and setLable2 to inflate each category label.
     */
    private LayoutInflater mInflater;
    /**
     * Used for every request here. initViews must run before any load, because the helper is
     * created there.
     */
    private VolleyRequestHelper mRequestHelper;

    private TextView mName, mGEIScore;
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mExpandableList;
    //我的积分
    private ImageView mScoreDetail;
    private TextView mScoreName;
    private LinearLayout mCustomLayout;
    // 任务数据
    private MPSTaskExpandableListAdapter mListAdapter;

    /**
     * Set while a first-page or next-page task load is running. While it is set, chandeLable and
     * onRefresh skip their own requests and scrolling does not start another page. The wait
     * dialog's cancel action clears it.
     */
    private boolean mIsLoading;
    // Raised by every getTaskDatas call; callbacks of older list and page loads are ignored.
    private int mTaskLoadSeq;
    /**
     * mIsExam and mShouldSubmit are cleared on each group tap and filled by
     * onSingleTaskConfigChanged. onResume reads them, together with mIsFireTask, to decide whether
     * to submit a ratio before refreshing the tapped task.
     */
    private boolean mIsFireTask, mShouldSubmit, mIsExam;
    /**
     * Record id used in the PUT URL in onResume and as the key for NetStateService's pending-ratio
     * calls.
     */
    private String mSubmitId;
    private int mSubmitRatio;
    /**
     * Id of the last tapped row. handleGroupClick builds its status URL from it, so onGroupClick
     * must set it before calling handleGroupClick.
     */
    private String mClickedTaskGroupId;
    //是否是企业管理员身份
    private boolean mIsAdmin;
    //是否有手机任务计划
    private boolean mIsMobileTask;
    /**
     * One wait dialog is shared by every request here. Callers dismiss it before showing it, so a
     * second load never stacks a second dialog.
     */
    private MPSWaitDialog mDialog;
    /**
     * Last successful points response. It stays null until getUserScoreInfo succeeds, and score
     * clicks are ignored until then.
     */
    private JSONObject mGEIJson;

    //头部视图
    private View header;
    //吸顶头部视图
    private View header_stick;

    //分类datas
    private List<JSONObject> mCategoryDatas;
    /**
     * The "next" link of the last page loaded. An empty value or the literal string "null" means
     * there are no more pages.
     */
    private String mNextUrl;

    /**
     * Rows shown in the list, passed to every MPSTaskExpandableListAdapter created here. Group
     * positions in the list callbacks are indexes into it. When nothing else is shown it holds one
     * placeholder row flagged is_empty.
     */
    private List<JSONObject> mTaskDatas = new ArrayList<>();

    /**
     * 已完成并从列表移除的任务ID
     */
    private List<String> mDeleteTaskIds = new ArrayList<>();
    /**
     * Built for each instance, from the ue_id stored when the fragment is created.
     */
    private final String CACHE_KEY = "gk_mesg_cache_" + Preferences.getString("ue_id", "");

    //顶部吸顶tab布局
    private LinearLayout mTopStickLayout;
    /**
     * mScroolTabContain belongs to the overlay in mRootLayout, and mScroolTabContain2 to the
     * header_stick list header. Both hold the same labels, built from mCategoryDatas.
     */
    private LinearLayout mScroolTabContain, mScroolTabContain2;
    /**
     * mScrool is the overlay's strip and mScrool2 the in-list one. onScrollChanged mirrors each
     * one's horizontal offset onto the other.
     */
    private SynHorScrollView mScrool, mScrool2;
    /**
     * Set only when a tapped group's first content type is not one of the four handled through
     * handleGroupClick.
     */
    private int mLastClickGroupPos = -1;

    /**
     * The four top tabs and the four tabs inside header_stick, in the same order. A tab's index is
     * mClickTab and also its index into mTaskUrls and mLableUrls.
     */
    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private ArrayList<TextView> mTabs_stick = new ArrayList<TextView>();
    /**
     * Label views in the same order as mCategoryDatas, so a clicked label's index is also its
     * category's index.
     */
    private ArrayList<TextView> mLables = new ArrayList<TextView>();
    private ArrayList<TextView> mLables2 = new ArrayList<TextView>();

    /**
     * Index i holds the task-list and category URLs for tab i. Both task URLs and category lists
     * depend on the tab's status_type.
     */
    private ArrayList<String> mTaskUrls = new ArrayList<String>();
    private ArrayList<String> mLableUrls = new ArrayList<String>();
    //当前tab
    private int mClickTab=0;
    //当前lable
    private int mClickLable=0;
    /**
     * The URL in use for the selected tab. changeTabs replaces both, and mUseTaskUrl ends with
     * "cat_id=" so a category id can be appended.
     */
    private String mUseTaskUrl;
    private String mUseLableUrl;


    @Override
    public void onAttach(Activity activity) {
        // The instanceof check already guards the cast, so the catch is reached only if something
        // else throws.
        try {
            if (activity instanceof MPSMainPager) {
                mTabActionListener = (MPSMainPager)activity;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    /**
     * Order matters here. initViews must come first because it creates mRequestHelper, mDialog,
     * the list and both label strips that the later calls use. Cached rows are added before the
     * first adapter is set, so the list shows the last cached first page until getTaskDatas
     * replaces it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        mCategoryDatas = new ArrayList<JSONObject>();
        // The root view is built here, once per instance, instead of in onCreateView. That lets
        // the cache, adapter and first requests run before any view is requested.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.v5_mine_frame, null);
        // For this one package only, the first tab's URL also sorts by newest release_time first.
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)){
            mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&order=-release_time&status_type=1&cat_id=");
        }else {
            mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=1&cat_id=");
        }
        // Tabs 1 and 2 ask for status_type 3 and 4. Tab 3 uses the collection endpoint on
        // getHost() instead of getHostV2().
        mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=3&cat_id=");
        mTaskUrls.add(AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=4&cat_id=");
        mTaskUrls.add(AppConfig.getHost() + "notification/learner/usertask/collection/plan/?count=6&is_message=1&cat_id=");
        mUseTaskUrl = mTaskUrls.get(0);
        // 分类
        mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=1");
        mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=3");
        mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=4");
        mLableUrls.add(AppConfig.getHost() + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=0");
        mUseLableUrl = mLableUrls.get(0);
        initViews();
        mCache = ACache.get(getActivity());
        // A null result, when nothing is cached or the read fails, leaves mTaskDatas empty until
        // the first response arrives.
        JSONArray array = getCacheTaskDatas();
        getCategoryDatas();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                mTaskDatas.add(array.optJSONObject(i));
            }
        }
        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper,true,mClickTab);
        mExpandableList.setAdapter(mListAdapter);
        // mLableId is still "" here, so the first request covers all categories on tab 0 and shows
        // the wait dialog.
        getTaskDatas(mLableId, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootLayout is reused each time the fragment's view is recreated. A view can have only
        // one parent, so it is detached from the previous container before it is returned again.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    protected void initViews() {
        mInflater = LayoutInflater.from(getActivity());
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog asks the helper to cancel its requests and clears mIsLoading,
        // so the user can start another load at once.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });
        mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab1_tv));
        mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab2_tv));
        mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab3_tv));
        mTabs.add((TextView)mRootLayout.findViewById(R.id.task_tab4_tv));
        for (int i=0;i<mTabs.size();i++){
            mTabs.get(i).setOnClickListener(this);
        }
        // Tab 0 starts in the app's accent colour, matching mClickTab starting at 0.
        mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
        mTopStickLayout = (LinearLayout) mRootLayout.findViewById(R.id.task_stick_ll);
        mScroolTabContain = (LinearLayout) mRootLayout.findViewById(R.id.lable_contain);
        mRefreshExpandListView = (PullToRefreshExpandableListView) mRootLayout.findViewById(R.id.refreshExpandList);
        mRefreshExpandListView.setOnRefreshListener(this);
        mExpandableList = mRefreshExpandListView.getRefreshableView();
        header = mInflater.inflate(R.layout.tab_mine_head, null);
        header_stick = mInflater.inflate(R.layout.mps5_mine_head_stick, null);

        mHeadIcon = (RoundedImageView) header.findViewById(R.id.tab_mine_icon_headIcon);
        mIcon = (TextView) header.findViewById(R.id.tab_mine_icon_tv);
        mName = (TextView) header.findViewById(R.id.tab_mine_username);
        mGEIScore = (TextView) header.findViewById(R.id.tab_mine_gei_score);
        mGoAdmin = (RelativeLayout) header.findViewById(R.id.tab_mine_toadmin);
        mSettingIcon = (ImageView) header.findViewById(R.id.tab_mine_setting);
        mScoreDetail = (ImageView) header.findViewById(R.id.score_detail_tv);
        mScoreName = (TextView) header.findViewById(R.id.score_detail_name);
        mAdminTv = (TextView) header.findViewById(R.id.go_admin_title_tv);
        mAdminTv.setTextColor(AppColorConfig.TEXT_COLOR);
        mUserLayout = (LinearLayout) header.findViewById(R.id.tab_mine_icon_layout);
        mCustomLayout = (LinearLayout) header.findViewById(R.id.go_to_customer);

        mGEIScore.setOnClickListener(this);

        //判断企业管理员!
        mIsAdmin = Preferences.getBoolean("admin_permisson", false);
        mIsMobileTask = Preferences.getBoolean("can_plan", false);
        //不是企业管理员没有任务计划权限，则隐藏企业管理入口
        if (mIsAdmin || mIsMobileTask){
            mGoAdmin.setVisibility(View.VISIBLE);
        }else{
            mGoAdmin.setVisibility(View.GONE);
        }
        mScoreName.setOnClickListener(this);
        mGoAdmin.setOnClickListener(this);
        mSettingIcon.setOnClickListener(this);
        mScoreDetail.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mName.setOnClickListener(this);
        mCustomLayout.setOnClickListener(this);


        String headIcon = Preferences.getString("icon", "");
        setUserHeader(headIcon);

        mName.setText(AppConfig.getShowName());

        // For any of these packages the customer-service entry is hidden; every other package
        // shows it.
        if (AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.ITVALUE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.XTE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.YYZC_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.SZDS_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LEVOKE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.RAINIER_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)
                || AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
            mCustomLayout.setVisibility(View.GONE);
        } else {
            mCustomLayout.setVisibility(View.VISIBLE);
        }

        // Header order matters. The profile header is list position 0 and header_stick is position
        // 1, so onScroll shows the overlay tab row once position 0 has scrolled off.
        mExpandableList.addHeaderView(header);
        mExpandableList.addHeaderView(header_stick);
        mScroolTabContain2 = (LinearLayout) header_stick.findViewById(R.id.lable_contain);
        mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab1_tv));
        mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab2_tv));
        mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab3_tv));
        mTabs_stick.add((TextView)header_stick.findViewById(R.id.task_head_tab4_tv));
        for (int i=0;i<mTabs_stick.size();i++){
                mTabs_stick.get(i).setOnClickListener(this);
        }
        //该包隐藏第三个标签
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)){
            mTabs.get(2).setVisibility(View.GONE);
            mTabs_stick.get(2).setVisibility(View.GONE);
        }
        mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
        mScrool2 = (SynHorScrollView) header_stick.findViewById(R.id.lable_scroll1);
        mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);
        //两个水平滑动视图的滑动监听
        mScrool2.setOnSynScrollListener(this);
        mScrool.setOnSynScrollListener(this);

        mExpandableList.setOnScrollListener(this);
        mExpandableList.setOnGroupClickListener(this);

        // The load-more footer is added as not selectable and starts hidden. onScrollStateChanged
        // shows it while a next page loads.
        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mExpandableList.addFooterView(mMoreView, null, false);
    }

    /**
     * A non-empty URL loads the image into the rounded view, with the default drawable used for
     * the placeholder, the error and the fallback image. An empty or missing URL hides the image
     * and draws a text avatar from the show name instead. Called from initViews and onHeadChanged.
     */
    public void setUserHeader(String header) {
        if (!GeneralTools.isEmpty(header)) {
            mHeadIcon.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(header, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
        } else {
            mHeadIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
        }
    }

    /**
     * Called from onResume and onRefresh. On success it keeps the whole response in mGEIJson for
     * the score screen and fills the header score text.
     */
    public void getUserScoreInfo() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    try {
                        mGEIJson = response;
                        // score is shown with two decimals, so 12.3456 becomes "12.35", and rank
                        // is inserted as the server sent it. A missing key throws, and the catch
                        // leaves the previous text in place.
                        double GEIScore = response.getDouble("score");
                        String percentScore = response.getString("rank");
                        DecimalFormat switchScore = new DecimalFormat("0.00");
                        mGEIScore.setText(getString(R.string.mine_gei_score, switchScore.format(GEIScore), percentScore));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    // Only 401 and 403 produce feedback, the expired-session alert; any other
                    // failure leaves the score unchanged without notice.
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "statistic/points/", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Replaces the task list with the first page for the current tab and category. isloading only
     * controls the wait dialog; pull-to-refresh passes false because the pull indicator shows
     * progress. While mIsLoading is set, load-more and label clicks skip their own requests.
     */
    private void getTaskDatas(String proLable, final boolean isloading) {

        // Dismissing first means a load started while another is showing the dialog leaves exactly
        // one dialog. Pull-to-refresh passes false and so ends with no dialog.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null && isloading) {
            mDialog.show();
        }
        mIsLoading = true;
        final int seq = ++mTaskLoadSeq;

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The stale check comes before mIsLoading is cleared, so an older response
                    // cannot clear the flag while a newer load is still running.
                    if (seq != mTaskLoadSeq) {
                        return;
                    }
                    mIsLoading = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    // Ends the pull indicator on every completed load, including ones not started
                    // by a pull.
                    mRefreshExpandListView.onRefreshComplete();
                    // Loading state and the dialog are cleared before this check, so a fragment
                    // detached mid-request still stops loading; only the list update is skipped.
                    if (!isAdded()) {
                        return;
                    }
                    // The converter returns null when the response cannot be used, which leads to
                    // the error placeholder below rather than the empty one.
                    JSONObject datas = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (datas != null) {
                        mNextUrl = datas.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        // Old rows are cleared only once a response is in, so the previous list
                        // stays visible while a request is running.
                        mTaskDatas.clear();
                        JSONArray taskArray = datas.optJSONArray("results");
                        if (taskArray != null && taskArray.length() > 0) {
                            for (int i = 0; i < taskArray.length(); i++) {
                                mTaskDatas.add(taskArray.optJSONObject(i));
                            }
                        } else {//没有数据
                            JSONObject data = new JSONObject();
                            data.put("is_empty", true);
                            data.put("is_error", false);
                            data.put("txt",getEmptyText(false));
                            mTaskDatas.add(data);
                        }
                        // Only the list onCreate shows first (tab 0, all labels) is cached.
                        if (mClickTab == 0 && TextUtils.isEmpty(mLableId)) {
                            cacheTaskDatas();
                        }
                    } else { // 接口返回出错
                        mNextUrl = "";
                        mTaskDatas.clear();
                        mMoreView.setVisibility(View.GONE);
                        JSONObject data = new JSONObject();
                        data.put("is_empty", true);
                        data.put("is_error", true);
                        data.put("txt",getEmptyText(true));
                        mTaskDatas.add(data);
                    }
                    // A fresh adapter is built on every successful load, with the current
                    // mClickTab, so it always matches the tab that was requested.
                    mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, true,mClickTab);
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
                    if (seq != mTaskLoadSeq) {
                        return;
                    }
                    mRefreshExpandListView.onRefreshComplete();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mIsLoading = false;
                    if (!isAdded()) {
                        return;
                    }
                    // On failure the rows are replaced by one error placeholder. If onCreate's
                    // adapter already exists it is only told to redraw; otherwise one is created
                    // here.
                    mTaskDatas.clear();
                    JSONObject data = new JSONObject();
                    data.put("is_empty", true);
                    data.put("is_error", true);
                    data.put("txt",getEmptyText(true));
                    mTaskDatas.add(data);
                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, true,mClickTab);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }
                    if (error != null && error.networkResponse != null) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // mUseTaskUrl ends with "cat_id=", so an empty proLable requests every category, and an id
        // of "12" gives "...&cat_id=12".
        String url = mUseTaskUrl  + proLable;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * isBigError selects the network-failure text for is_error rows. Otherwise tabs 0 to 3 each
     * have their own empty-list text, and any other tab value falls back to a generic one.
     */
    private String getEmptyText(boolean isBigError) {
        if (isBigError) {
            return "你确定你不是在月球上吗?";
        } else {
            if (mClickTab==0) {
                return "天哪，你居然没有要阅读的消息~";
            } else if (mClickTab==1) {
                return "奇怪，你没有阅读过任何消息~";
            } else if (mClickTab==2){
                return "太棒了，你没有错过任何消息~";
            } else if (mClickTab==3){
                return "试试收藏，回头再找很方便~";
            } else {
                return "没有数据";
            }
        }
    }

    /**
     * Appends the page at mNextUrl to the current rows. Only onScrollStateChanged calls it, after
     * setting mIsLoading and showing the footer. The sequence number is captured without being
     * raised, so a getTaskDatas started later turns this response stale.
     */
    private void loadMoreDatas() {
        final int seq = mTaskLoadSeq;
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A stale page is dropped but its footer is still hidden. mIsLoading is left
                    // alone because the newer load owns it.
                    if (seq != mTaskLoadSeq) {
                        mMoreView.setVisibility(View.GONE);
                        return;
                    }
                    JSONObject datas = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (datas != null) {
                        mNextUrl = datas.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        JSONArray taskArray = datas.optJSONArray("results");
                        // Rows are appended to mTaskDatas in place, so the existing adapter only
                        // needs invalidateList rather than being rebuilt.
                        if (taskArray != null) {
                            for (int i = 0; i < taskArray.length(); i++) {
                                mTaskDatas.add(taskArray.optJSONObject(i));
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
                mMoreView.setVisibility(View.GONE);
                if (seq != mTaskLoadSeq) {
                    return;
                }
                mIsLoading = false;
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Loads the category labels for mUseLableUrl. isCatLoading drops calls made while one is
     * running, and both callbacks clear it at the end. Both callbacks rebuild both label rows and
     * then restore the selected category through setLableHisTory.
     */
    private void getCategoryDatas() {
        if (isCatLoading) return;
        isCatLoading = true;
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (null != response) {
                    JSONArray categoryDatas = response.optJSONArray("results");
                    // With results, a synthetic "all" entry with id "" goes first. Index 0
                    // therefore matches an empty mLableId and the highlight setLable gives index
                    // 0.
                    if (categoryDatas != null && categoryDatas.length() > 0) {
                        mCategoryDatas.clear();
                        JSONObject allJson = new JSONObject();
                        try {
                            allJson.put("id", "");
                            allJson.put("name", getString(ralrano.core.R.string.task_all));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCategoryDatas.add(allJson);
                        mScrool.setVisibility(View.VISIBLE);
                        mScrool2.setVisibility(View.VISIBLE);
                        for (int i = 0; i < categoryDatas.length(); i++) {
                            JSONObject json = categoryDatas.optJSONObject(i);
                            mCategoryDatas.add(json);
                        }
                    } else {
                        mCategoryDatas.clear();
                        mScrool.setVisibility(View.GONE);
                        mScrool2.setVisibility(View.GONE);
                    }
                }
                setLable();
                setLable2();
                setLableHisTory();
                isCatLoading = false;
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // set data null
                mCategoryDatas.clear();
                mScrool.setVisibility(View.GONE);
                mScrool2.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
                setLable();
                setLable2();
                setLableHisTory();
                isCatLoading = false;
            }
        };
        mRequestHelper.getJSONObject4Get(mUseLableUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Rebuilds the overlay label row from mCategoryDatas. Index 0 is always drawn selected,
     * whatever mClickLable holds, and setLableHisTory then moves the highlight. Each label is also
     * stored in mLables so onClick can map a view to its index.
     */
    private void setLable(){
        mScroolTabContain.removeAllViews();
        mLables.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            JSONObject json = mCategoryDatas.get(i);
            View category = mInflater.inflate(R.layout.task_lable_item, null);
            TextView categoryName = (TextView) category.findViewById(R.id.lable_tv);
            String name = json.optString("name");
            categoryName.setText(name);
            if (i==0){
                categoryName.setTextColor(Color.parseColor("#ffffff"));
                categoryName.setBackgroundResource(R.drawable.task_lable_item_red);
            }else {
                categoryName.setTextColor(Color.parseColor("#7c7c7c"));
                categoryName.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            categoryName.setOnClickListener(this);
            mLables.add(categoryName);
            mScroolTabContain.addView(category);
        }
    }

    /**
     * Same build as setLable, but for the label row inside header_stick, stored in mLables2. Both
     * rows keep the same indexes, so one index selects the same category in either.
     */
    private void setLable2(){
        mScroolTabContain2.removeAllViews();
        mLables2.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            JSONObject json = mCategoryDatas.get(i);
            View category = mInflater.inflate(R.layout.task_lable_item, null);
            TextView categoryName = (TextView) category.findViewById(R.id.lable_tv);
            String name = json.optString("name");
            categoryName.setText(name);
            if (i==0){
                categoryName.setTextColor(Color.parseColor("#ffffff"));
                categoryName.setBackgroundResource(R.drawable.task_lable_item_red);
            }else {
                categoryName.setTextColor(Color.parseColor("#7c7c7c"));
                categoryName.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            categoryName.setOnClickListener(this);
            mLables2.add(categoryName);
            mScroolTabContain2.addView(category);
        }
    }

    /**
     * Restores the selected category after the labels are rebuilt. With a non-empty mLableId it
     * looks the id up. Found at, say, index 3, chandeLable(3) re-highlights both rows and reloads.
     * Not found, temp stays 0, so the filter resets to "all" and the list reloads. An empty
     * mLableId does nothing, since index 0 is already highlighted.
     */
    private void setLableHisTory(){
        if (!TextUtils.isEmpty(mLableId)){
            int temp=0;
            for (int i=0;i<mCategoryDatas.size();i++){
                String id=mCategoryDatas.get(i).optString("id");
                if (mLableId.equals(id)){
                    temp=i;
                    break;
                }
            }
            if (temp != 0) {
                chandeLable(temp);
                mClickLable=temp;
                mLableId = mCategoryDatas.get(temp).optString("id");
            }else {
                mClickLable=0;
                mLableId="";
                getTaskDatas(mLableId, true);
            }
        }
    }


    /**
     * Acts only when scrolling settles with the last item visible. It starts the next page when a
     * real next link exists and nothing is loading; otherwise, if idle, it just keeps the footer
     * hidden.
     */
    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_IDLE == arg1) {
            // 判断滚动到底部
            if (mLastItemVisible){
                boolean canLoadMore = !GeneralTools.isEmpty(mNextUrl)
                        && !"null".equals(mNextUrl);
                if (canLoadMore && !mIsLoading) {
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
        // Headers and the footer count in totalItemCount. For example, firstVisibleItem 10,
        // visibleItemCount 6 and totalItemCount 16 give 16 >= 16, so the last item is visible.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
        // Position 0 is the profile header. Once it has scrolled fully off, the overlay tab and
        // label row is shown above the list, and it is hidden again when the header returns.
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

    /**
     * Always returns true, so a tap never lets the list expand or collapse a group itself; a group
     * only expands through the dependency dialog. The submit flags are reset first because they
     * belong to the previously tapped task.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        try {
            mIsExam = false;
            mShouldSubmit = false;
            mSubmitRatio = 0;
            mSubmitId = null;
            if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
                showAlertDialog(ralrano.core.R.string.task_has_invalid);
                return true;
            }
            // Dependencies are checked in order and the first unmet one decides the dialog. A
            // dependency is skipped when its row was removed as finished in this session or its
            // status is 3. Status 4 blocks with a fixed message, and a dependency not in the list
            // blocks with another.
            JSONArray taskDepends = mTaskDatas.get(groupPosition).optJSONArray("depends");
            if (taskDepends != null && taskDepends.length() > 0) {
                String taskTitle = mTaskDatas.get(groupPosition).optString("title");
                for (int i=0; i<taskDepends.length(); i++) {
                    JSONObject json = taskDepends.optJSONObject(i);
                    String dependSectionId = json.optString("root_usertask_id");
                    String dependType = json.optString("type");
                    String dependTitle = json.optString("name");
                    int dependState = json.optInt("status");
                    if (mDeleteTaskIds.contains(dependSectionId) || dependState == 3) continue;
                    if (dependState == 4) {
                        String showText = String.format(getString(ralrano.core.R.string.task_do_depend_title1), taskTitle, getTipType(dependType), dependTitle);
                        showAlertDialog(showText);
                        return true;
                    }
                    // Looks the dependency up among the other rows by row id. The tapped row
                    // itself is excluded, so a task cannot satisfy its own dependency.
                    final int position = getPositionFromSectionId(dependSectionId, groupPosition);
                    if (position == -1) {
                        String showText = String.format(getString(ralrano.core.R.string.task_do_depend_title3), taskTitle, getTipType(dependType), dependTitle);
                        showAlertDialog(showText);
                        return true;
                    }

                    // The dependency's own ratio decides whether it is finished.
                    int taskRatio = mTaskDatas.get(position).optInt("ratio");
                    // A ratio under 100 offers to jump to the dependency. Confirming collapses
                    // every group and expands the dependency's row.
                    if (taskRatio < 100) {
                        String showText = String.format(getString(ralrano.core.R.string.task_do_depend_title2), taskTitle, getTipType(dependType), dependTitle);
                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(showText);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                for (int i = 0; i < mTaskDatas.size(); i++) {
                                    mExpandableList.collapseGroup(i);
                                }
                                // The animated expandGroup overload is used on newer SDKs; older
                                // ones expand without animation and call setSelection to bring the
                                // row into view.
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
            // Set before any branching, because handleGroupClick builds its status URL from this
            // field.
            mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
            // plan_type 10 marks a fire task. onResume refreshes the last tapped task only while
            // this flag is set, and clears it.
            mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;
            // Only the first content item's type decides what opens. A row without content throws
            // here, and the catch swallows it, so the tap does nothing.
            JSONArray contentArray1 = mTaskDatas.get(groupPosition).optJSONArray("content");
            String section_type1 = contentArray1.optJSONObject(0).optString("type");
            //轻应用
            if ("lightapp".equals(section_type1)) {
                handleGroupClick("lightapp", groupPosition);
                return true;
            }
            //问卷调查
            if ("survey".equals(section_type1)) {
                        handleGroupClick("survey", groupPosition);
                        return true;
            }
            //通告
            if ("notice".equals(section_type1)) {
                        handleGroupClick("notice", groupPosition);
                        return true;
                    }
            //申请
            if ("applysystem".equals(section_type1)) {
                handleGroupClick("applysystem", groupPosition);
                return true;
            }



            // Any other first-content type only records the tapped position here; no screen is
            // opened from this method.
            mLastClickGroupPos = groupPosition;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fetches the task's current status from the ongoing-plan endpoint using mClickedTaskGroupId,
     * then opens the task. A null response or any failure other than 401 and 403 passes -1, which
     * makes openGroupTask use the status stored in the row. A 401 or 403 shows the expired-session
     * alert and opens nothing.
     */
    private void handleGroupClick(final String contentType, final int groupPosition) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null) {
            mDialog.show();
        }
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    int state = response.optInt("status");
                    openGroupTask(contentType, groupPosition, state);
                } else {
                    openGroupTask(contentType, groupPosition, -1);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (e != null && e.networkResponse != null) {
                    int errorCode = e.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                // 状态为-1，表示获取任务状态错误
                openGroupTask(contentType, groupPosition, -1);
            }
        };
        String url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Opens the screen for a tapped task, using state to choose between an editable view and a
     * finished, read-only one. lightapp is chosen by the contentType argument and the other types
     * by the row's first content type. onGroupClick passes that same type, so both agree.
     */
    private void openGroupTask(final String contentType, final int groupPosition, int state) {
        // 如果任务状态为-1，从当前父列表项拿
        if (state == -1) {
            state = mTaskDatas.get(groupPosition).optInt("status");
        }
        mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
        mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;
        JSONArray contentArray = mTaskDatas.get(groupPosition).optJSONArray("content");
        String section_type = contentArray.optJSONObject(0).optString("type");
        JSONObject sectionJson = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0);

        //轻应用
        if ("lightapp".equals(contentType)) {
            String title = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("name");
            String url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("url");
            String description = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("description");
            String icon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("icon");
            String chapterId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optString("id");
            boolean shareAble = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optBoolean("share_able");
            String lightAppId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0).optJSONObject("content").optString("id");
            Intent htmlIntent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
            // Only states 1 and 2 set html_fromlightapp to true; every other state, including a
            // row without status, sets it false.
            if (state == 1 || state == 2) {
                htmlIntent.putExtra("html_fromlightapp", true);
            } else {
                htmlIntent.putExtra("html_fromlightapp", false);
            }
            htmlIntent.putExtra("html_title", title);
            htmlIntent.putExtra("html_url", url);
            htmlIntent.putExtra("html_description", description);
            htmlIntent.putExtra("html_icon", icon);
            htmlIntent.putExtra("html_task_id", mClickedTaskGroupId);
            htmlIntent.putExtra("html_chapter_id", chapterId);
            htmlIntent.putExtra("html_firetask", mIsFireTask);
            htmlIntent.putExtra("html_shareable", shareAble);
            htmlIntent.putExtra("html_share_report_id", lightAppId);
            startActivity(htmlIntent);
            //问卷
        }else if ("survey".equals(section_type)) {
                    // A survey counts as done when its section ratio is 100 or the task state is 3
                    // or 4. It then opens with exam_filter_type 3, otherwise with 1; every other
                    // extra is the same in both cases.
                    if (sectionJson.optInt("ratio") == 100 || state == 3 || state == 4) {
                        Intent cIntent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
                        Bundle cbundle = new Bundle();
                        //传递数据
                        cbundle.putBoolean("fire_task", mIsFireTask);
                        cbundle.putString("single_task_id", mClickedTaskGroupId);
                        cbundle.putString("data_id", sectionJson.optJSONObject("content").optString("id"));
                        cbundle.putString("result", sectionJson.optJSONObject("content").optString("survey_result"));
                        cbundle.putInt("exam_filter_type", 3);
                        cIntent.putExtras(cbundle);
                        startActivity(cIntent);

                    } else {
                        Intent doIntent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
                        Bundle dobundle = new Bundle();
                        dobundle.putBoolean("fire_task", mIsFireTask);
                        dobundle.putString("single_task_id", mClickedTaskGroupId);
                        dobundle.putString("data_id", sectionJson.optJSONObject("content").optString("id"));
                        dobundle.putString("result", sectionJson.optJSONObject("content").optString("survey_result"));
                        dobundle.putInt("exam_filter_type", 1);
                        doIntent.putExtras(dobundle);
                        startActivity(doIntent);
                    }
        // 通告
        } else if ("notice".equals(section_type)) {
            // The notice is fetched again with the row's task value as a query parameter before
            // ActionNoticePager opens. The ratio and ids captured here travel in the bundle.
            final String submitRatioId = sectionJson.optString("id");
            final String noticeTask = mTaskDatas.get(groupPosition).optString("task");
            final String noticeId = sectionJson.optJSONObject("content").optString("id");
            final String noticeResult = sectionJson.optJSONObject("content").optString("notice_result");
            final int ratio = sectionJson.optInt("ratio");
            final int finalState = state;
            String getNoticeUrl = AppConfig.getHost() + "survey/notice/" + noticeId + "/?task=" + noticeTask;
            Response.Listener<JSONObject> ansListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    if (response != null) {
                        Gson gson = new Gson();
                        // The Gson parse only checks that the body maps to a NoticeEntityNew. The
                        // screen receives the raw JSON string, not the parsed object.
                        NoticeEntityNew entity = gson.fromJson(response.toString(), NoticeEntityNew.class);
                        if (entity != null) {
                            Intent noticeIntent = new Intent(getActivity(), ActionNoticePager.class);
                            Bundle bundle = new Bundle();
                            // States 3 and 4 open the notice read-only; any other state allows
                            // editing.
                            if (finalState == 3 || finalState == 4) {
                                bundle.putBoolean("notice_editable", false);
                            } else {
                                bundle.putBoolean("notice_editable", true);
                            }
                            bundle.putString("notice_entity", response.toString());
                            bundle.putString("notice_result", noticeResult);
                            bundle.putString("notice_id", noticeId);
                            bundle.putString("notice_task", noticeTask);
                            bundle.putString("notice_submit_ratio_id", submitRatioId);
                            bundle.putString("task_id", mClickedTaskGroupId);
                            bundle.putInt("ratio", ratio);
                            bundle.putString("task_root_id", mClickedTaskGroupId);
                            bundle.putBoolean("task_is_fire", mIsFireTask);
                            noticeIntent.putExtras(bundle);
                            getActivity().startActivity(noticeIntent);
                        } else {
                            showAlertDialog(ralrano.core.R.string.learn_record_nodata_tip);
                        }
                    }
                }
            };
            Response.ErrorListener errListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // 401 and 403 show the expired-session alert, 404 shows the deleted-notice
                    // message, and anything else, including a failure with no network response,
                    // shows the generic load-failure alert.
                    mDialog.dismiss();
                    if (error != null && error.networkResponse != null) {
                        int errorCode = error.networkResponse.statusCode;
                        if (errorCode == 401 || errorCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            return;
                        }
                        if (errorCode == 404) {
                            showAlertDialog(ralrano.core.R.string.act_notice_has_deleted);
                            return;
                        }
                    }
                    showAlertDialog(ralrano.core.R.string.common_get_data_failed);
                }
            };
            Log.v("tbp", "notice url:" + getNoticeUrl);
            mRequestHelper.getJSONObject4Get(getNoticeUrl, AppConfig.HTTP_TIMEOUT, true, ansListener, errListener);
            //申请系统
        }else if ("applysystem".equals(section_type)) {
                    // task_id carries the section's own id, while task_root_id carries the tapped
                    // row's id; states 3 and 4 also set apply_from_history.
                    String taskId = sectionJson.optString("id");
                    String applyId = sectionJson.optJSONObject("content").optString("id");
                    Intent attendIntent = new Intent(getActivity(), TaskAttendPager.class);
                    Bundle bundle = new Bundle();
                    // 已结束和已过期任务为查看
                    if (state == 3 || state == 4) {
                        bundle.putBoolean("apply_from_history", true);
                    }
                    bundle.putString("task_id", taskId);
                    bundle.putString("task_root_id", mClickedTaskGroupId);
                    bundle.putString("apply_system_id", applyId);
                    bundle.putBoolean("task_is_fire", mIsFireTask);
                    attendIntent.putExtras(bundle);
                    getActivity().startActivity(attendIntent);

        }
    }

    /**
     * Turns a dependency's type into the label placed in the dependency messages. Course, exam,
     * survey, notice, applysystem and livecourse each have their own string, and any other type
     * falls back to the course label.
     */
    private String getTipType(String content_type) {
        if ("course".equals(content_type)) {
            return getString(ralrano.core.R.string.task_title_bar_course);
        } else if ("exam".equals(content_type)) {
            return getString(ralrano.core.R.string.task_title_bar_exams);
        } else if ("survey".equals(content_type)) {
            return getString(ralrano.core.R.string.task_title_bar_surveys);
        } else if ("notice".equals(content_type)) {
            return getString(ralrano.core.R.string.task_title_bar_notices);
        }else if ("applysystem".equals(content_type)) {
            return getString(ralrano.core.R.string.task_attend_bar_title);
        }else if ("livecourse".equals(content_type)) {
            return getString(ralrano.core.R.string.course_video_bar_tilte);
        }
        return getString(ralrano.core.R.string.task_title_bar_course);
    }

    /**
     * One-button alert with the general title. Confirming only closes it. The int overload below
     * does the same with a string resource.
     */
    private void showAlertDialog(String showText) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(showText);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    private void showAlertDialog(int resId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(resId);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * The points score is refreshed on every resume. Only a fire-task tap does more. Its flag is
     * cleared first, so returning to this fragment refreshes that task once and later resumes do
     * not repeat it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // 获取用户积分信息
        getUserScoreInfo();
        if (mIsFireTask) {
            mIsFireTask = false;
            //月后积分的任务
            GeneralTools.dazhi("月后积分任务-----");
            // Exam tasks just refresh. Tasks flagged mShouldSubmit first PUT mSubmitRatio to the
            // user-task record and refresh only if that succeeds.
            if (mIsExam) {
				//答题类型任务，每次刷新检查任务状态
                singleTaskRefresh(mClickedTaskGroupId, true);
            } else if (mShouldSubmit) {
				//调查或通告在网络连接有效情况下先提交结果，提交成功后再刷新任务状态
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mDialog != null) {
                    mDialog.show();
                }
                // The ratio is sent as a string form parameter, so a submitRatio of 100 is sent as
                // "100".
                Map<String, String> params = new HashMap<String, String>();
                params.put("ratio", String.valueOf(mSubmitRatio));
                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // After a successful submit the task row is refreshed and any pending
                        // ratio kept for this record is dropped.
                        singleTaskRefresh(mClickedTaskGroupId, true);
                        NetStateService.removePendingRatio(mSubmitId);
                    }
                };
                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // On failure the ratio is handed to NetStateService as pending for this
                        // record, and the row is not refreshed.
                        NetStateService.putPendingRatio(mSubmitId, mSubmitRatio);
                    }
                };
                String url = AppConfig.getHost() + "notification/user-task/" + mSubmitId + "/";
                mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
            } else {
                singleTaskRefresh(mClickedTaskGroupId, true);
            }
        }
    }

    /**
     * Removes only this fragment's registration from the shared static proxy.
     */
    @Override
    public void onDestroy() {
        // Dismisses the shared dialog and asks the helper to cancel its requests before the
        // listeners entry is removed.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        mRequestHelper.cancelRequest();
        listeners.removeListener(this);
        super.onDestroy();
    }

    /**
     * Stores the current rows under this user's key as one JSON array. A placeholder row is stored
     * too, since the list is never empty when this runs. getTaskDatas calls it only for tab 0 with
     * no category.
     */
    private void cacheTaskDatas() {
        if (mTaskDatas != null && mTaskDatas.size() > 0) {
            try {
                JSONArray datas = new JSONArray();
                for (JSONObject json : mTaskDatas) {
                    datas.put(json);
                }
                // The cache handle is created lazily in both cache helpers, so they work even when
                // called before onCreate assigns mCache.
                if (mCache == null) {
                    mCache = ACache.get(getActivity());
                }
                mCache.put(CACHE_KEY, datas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when nothing is stored under this user's key or the read throws; onCreate then
     * starts with an empty list.
     */
    private JSONArray getCacheTaskDatas() {
        JSONArray datas = null;
        try {
            if (mCache == null) {
                mCache = ACache.get(getActivity());
            }
            datas = mCache.getAsJSONArray(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    /**
     * Fetches the points rules and shows them in a dialog; a null body or a failed request shows
     * the load-failure toast instead.
     */
    public void getScoreRulesInfo() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
        String url = AppConfig.getHost() + "statistic/points/rules/";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    if (response != null) {
                        showWhatGei(response);
                    } else {
                        Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Builds four rule paragraphs from the rules body. The first takes element 0 of eight arrays.
     * The other three take elements 3, 2 and 1 of the six per-content arrays. All four are joined
     * in one dialog text.
     */
    protected void showWhatGei(JSONObject body) {
        View mTeiView = LayoutInflater.from(getActivity()).inflate(R.layout.what_tei_dialog, null);
        TextView mTeiConetent = (TextView) mTeiView.findViewById(R.id.content);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            // A key missing from the body makes optJSONArray return null, and an array too short
            // for its index throws JSONException; either shows the toast below.
            String string1 = getString(ralrano.core.R.string.score_detail_rules_1, body.optJSONArray("rewardpointsinitvalue").getString(0), body.optJSONArray("activityrecord").getString(0), body.optJSONArray("commenttonews").getString(0), body.optJSONArray("praisetonews").getString(0), body.optJSONArray("usersharenews").getString(0), body.optJSONArray("plane").getString(0), body.optJSONArray("planediscuss").getString(0), body.optJSONArray("praisetoplanediscussion").getString(0));
            String string2 = getString(ralrano.core.R.string.score_detail_rules_2, body.optJSONArray("course").getString(3), body.optJSONArray("newexam").getString(3), body.optJSONArray("notice").getString(3), body.optJSONArray("survey").getString(3), body.optJSONArray("mobiletask").getString(3), body.optJSONArray("lightapp").getString(3));
            String string3 = getString(ralrano.core.R.string.score_detail_rules_3, body.optJSONArray("course").getString(2), body.optJSONArray("newexam").getString(2), body.optJSONArray("notice").getString(2), body.optJSONArray("survey").getString(2), body.optJSONArray("mobiletask").getString(2), body.optJSONArray("lightapp").getString(2));
            String string4 = getString(ralrano.core.R.string.score_detail_rules_4, body.optJSONArray("course").getString(1), body.optJSONArray("newexam").getString(1), body.optJSONArray("notice").getString(1), body.optJSONArray("survey").getString(1), body.optJSONArray("mobiletask").getString(1), body.optJSONArray("lightapp").getString(1));
            builder.append(string1).append(string2).append(string3).append(string4);
            ForegroundColorSpan span1 = new ForegroundColorSpan(Color.parseColor("#000000"));
            // Colours the first paragraph from its start through its first colon in black. If
            // string1 starts with "Rules: ...", len is 6 and the span covers "Rules:".
            int len = string1.indexOf(":") + 1;
            builder.setSpan(span1, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTeiConetent.setText(builder);
            MPSCustom1BDialog.Builder mBuilder = new MPSCustom1BDialog.Builder(getActivity());
            mBuilder.setCustomView(mTeiView);
            mBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            mBuilder.create().show();
        } catch (Exception e1) {
            Toast.makeText(getActivity(), "获取积分规则信息错误!", Toast.LENGTH_SHORT).show();
            e1.printStackTrace();
        }
    }

    /**
     * Checks the company's service status before opening the admin screen, with a 180000 ms
     * timeout instead of HTTP_TIMEOUT. Only users whose stored role_name equals a fixed manager
     * role see the renewal and expiry dialogs; other users go straight to goToAdmin, except for
     * status 3, which blocks everyone.
     */
    public void getAdminStatus() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
        Response.Listener<JSONObject> jsonRequest = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    if (response != null) {
                        GeneralTools.dazhi("到期----》" + response.toString());
                        // A missing detail object makes s null, which throws, and the catch
                        // swallows it after the dialog has already been dismissed.
                        JSONObject s = response.optJSONObject("detail");
                        boolean isManager = "顶级管理员".equals(Preferences.getString("role_name", ""));
                        String manageName = s.optString("manage_name");
                        String manageMobile = s.optString("manage_phone");
                        int status = s.optInt("status");
                        int renewStatus = s.optInt("renew_status");
                        // Status 0: for managers, renew_status 1 or 2 shows the same message and
                        // opens admin on confirm, 3 shows a message without opening admin, and any
                        // other value opens admin directly.
                        if (status == 0) {
                            if (isManager) {
                                if (renewStatus == 1) {
                                    showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_1, manageName, manageMobile), true);
                                } else if (renewStatus == 2) {
                                    showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_1, manageName, manageMobile), true);
                                } else if (renewStatus == 3) {
                                    showDialogWithMessage(getString(ralrano.core.R.string.admin_restatus_message_2, manageName, manageMobile), false);
                                } else {
                                    goToAdmin();
                                }
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 1) {
                            if (isManager) {
                                // expired_time must start with a yyyy-MM-dd date; a shorter string
                                // throws and nothing is shown. The months from Calendar are
                                // 0-based, so 1 is added.
                                String expiredTime = s.optString("expired_time").substring(0, 10);
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = df.parse(expiredTime);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                int s_year = calendar.get(Calendar.YEAR);
                                int s_month = calendar.get(Calendar.MONTH) + 1;
                                int s_date = calendar.get(Calendar.DATE);
                                String startTime = s_year + "年" + s_month + "月" + s_date + "日";
                                if (!GeneralTools.isZh(getActivity())) {
                                    startTime = s_year + "/" + s_month + "/" + s_date;
                                }
                                // The end date is the expiry date plus 14 days, so day 25 of a
                                // 30-day month becomes day 9 of the next month. Only the
                                // non-Chinese form of the end date includes the year.
                                calendar.add(Calendar.DATE, 14);
                                int e_month = calendar.get(Calendar.MONTH) + 1;
                                int e_date = calendar.get(Calendar.DATE);
                                String endTime = e_month + "月" + e_date + "日";
                                if (!GeneralTools.isZh(getActivity())) {
                                    endTime = calendar.get(Calendar.YEAR) + "/" + e_month + "/" + e_date;
                                }
                                showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_1, startTime, endTime, manageName, manageMobile), true);
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 2) {
                            if (isManager) {
                                String expiredTime = s.optString("expired_time").substring(0, 10);
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                                Date date = df.parse(expiredTime);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTime(date);
                                int s_year = calendar.get(Calendar.YEAR);
                                int s_month = calendar.get(Calendar.MONTH) + 1;
                                int s_date = calendar.get(Calendar.DATE);
                                String startTime = s_year + "年" + s_month + "月" + s_date + "日";
                                if (!GeneralTools.isZh(getActivity())) {
                                    startTime = s_year + "/" + s_month + "/" + s_date;
                                }
                                calendar.add(Calendar.DATE, 14);

                                Calendar calendar2 = Calendar.getInstance();
                                // Remaining days run from now to expiry plus 14 days, truncated to
                                // whole days, plus 1. An end 36 hours away gives 36 / 24 = 1, so 2
                                // is shown.
                                long diff = calendar.getTimeInMillis() - calendar2.getTimeInMillis();
                                long days = diff / (1000 * 60 * 60 * 24) + 1;
                                String remainderTime = String.valueOf(days);
                                showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_2, startTime, remainderTime, manageName, manageMobile), true);
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 3) {
                            String expiredTime = s.optString("expired_time").substring(0, 10);
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                            Date date = df.parse(expiredTime);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(date);
                            int s_year = calendar.get(Calendar.YEAR);
                            int s_month = calendar.get(Calendar.MONTH) + 1;
                            int s_date = calendar.get(Calendar.DATE);
                            String startTime = s_year + "年" + s_month + "月" + s_date + "日";
                            if (!GeneralTools.isZh(getActivity())) {
                                startTime = s_year + "/" + s_month + "/" + s_date;
                            }
                            showDialogWithMessage(getString(ralrano.core.R.string.admin_status_message_3, startTime, manageName, manageMobile), false);
                        }
                    } else {
                        Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "company/expired_time/?domain=" + AppConfig.getDomain();
        mRequestHelper.getJSONObject4Get(url, 180000, true, jsonRequest, errorListener);
    }

    /**
     * Opens the company admin screen, or for one package a different admin pager, with the
     * slide-in transition used elsewhere in this fragment.
     */
    private void goToAdmin() {
        Intent come_admin = new Intent(getActivity(), MPSSuperPager.class);
        if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)){
            come_admin = new Intent(getActivity(), MPSSuperPagerWiwj.class);
        }
        startActivity(come_admin);
        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
    }

    /**
     * isAdmin here only decides whether confirming the message opens the admin screen; it does not
     * read any permission.
     */
    private void showDialogWithMessage(String message, final boolean isAdmin) {
        String mAdminMessage = message;
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(mAdminMessage);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                if (isAdmin) {
                    goToAdmin();
                }
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Taps that GKUtils reports as a fast double click are dropped before any branch runs.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mGoAdmin) {
            // Permissions are read again at click time. Admin permission wins and goes through the
            // status check. Mobile-task permission alone opens the mobile-task screen, and with
            // neither the click does nothing.
            mIsAdmin = Preferences.getBoolean("admin_permisson", false);
            mIsMobileTask = Preferences.getBoolean("can_plan", false);
            if (mIsAdmin) {
                getAdminStatus();
            } else if (mIsMobileTask) {
                startActivity(new Intent(getActivity(), MPSMobileTaskPager.class));
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        } else if (v == mGEIScore||v ==mScoreName) {
            if (mGEIJson != null) {
                Intent geiIntent = new Intent(getActivity(), MPSGEIPager.class);
                geiIntent.putExtra("gei_json", mGEIJson.toString());
                startActivity(geiIntent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        }else if (v == mSettingIcon) {
            Intent settingIntent = new Intent(getActivity(), MPSSettingPager.class);
            startActivity(settingIntent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mScoreDetail) {
            getScoreRulesInfo();
        } else if (v == mUserLayout||v==mName) {
            Intent userIntent = new Intent(getActivity(), MPSUserSettingPager.class);
            startActivity(userIntent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v==mCustomLayout){
            // Client details for the customer-service chat screen. If the package lookup fails,
            // the app-version entry is left out and the chat still opens.
            Map<String, String> clientInfo = new HashMap<>();
            clientInfo.put("name", AppConfig.getShowName());
            clientInfo.put("avatar", Preferences.getString("icon", ""));
            clientInfo.put("tel", Preferences.getString("phone", ""));
            clientInfo.put("账号", Preferences.getString("username", ""));
            PackageManager packageManager = getActivity().getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                clientInfo.put("来自", getString(R.string.app_name) + " V" + packageInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Intent intent = new MQIntentBuilder(getActivity())
                    .setCustomizedId(Preferences.getString("u_id", ""))
                    .setClientInfo(clientInfo)
                    .build();
            startActivity(intent);
        }
        // Header clicks also reach these loops but match no tab or label. A top tab reloads even
        // when it is already selected, whereas a sticky tab or label reloads only when its index
        // changes.
        for (int i=0;i<mTabs.size();i++){
            if (v == mTabs.get(i)) {
                mClickTab=i;
                mClickLable=0;
                changeTabs(i);
                return;
            }
        }

        for (int i=0;i<mTabs_stick.size();i++){
            if (v == mTabs_stick.get(i)) {
                if (mClickTab!=i){
                    mClickTab=i;
                    mClickLable=0;
                    changeTabs(i);
                }
                return;
            }
        }

        for (int i=0;i<mLables.size();i++){
            if (v == mLables.get(i)){
                if (mClickLable != i) {
                    mClickLable = i;
                    chandeLable(i);
                }
                return;
            }
        }
        for (int i=0;i<mLables2.size();i++){
            if (v == mLables2.get(i)){
                if (mClickLable != i) {
                    mClickLable = i;
                    chandeLable(i);
                }
                return;
            }
        }
    }

    /**
     * Selects label pos in both rows, since they share indexes. It stores its category id and
     * reloads the list unless a load is running. In that case only the highlight and mLableId
     * change, and the next reload or pull-to-refresh uses the new id.
     */
    private void chandeLable(int pos){
        for (int i=0;i<mLables.size();i++){
            if (i==pos){
                mLables.get(i).setTextColor(Color.parseColor("#ffffff"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            }else {
                mLables.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        for (int i=0;i<mLables2.size();i++){
            if (i==pos){
                mLables2.get(i).setTextColor(Color.parseColor("#ffffff"));
                mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            }else {
                mLables2.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        String id=mCategoryDatas.get(pos).optString("id");
        mLableId=id;
        if (!mIsLoading) {
            getTaskDatas(id, true);
        }
    }

    /**
     * Switching tabs resets the category to "all" and moves both URLs to this tab's index.
     * Categories are then reloaded unless a category request is running; tasks are always reloaded.
     */
    private void changeTabs(int pos){
        // Cleared before the loop so the task request inside it asks for all categories of the new
        // tab.
        mLableId = "";
        for (int i=0;i<mTabs.size();i++){
            // Both loads start inside the matching iteration, after that tab's URLs are in place.
            // The remaining iterations only recolour the tabs in both rows.
            if (i==pos){
                mUseTaskUrl=mTaskUrls.get(i);
                mUseLableUrl=mLableUrls.get(i);
                getCategoryDatas();
                getTaskDatas(mLableId, true);
                mTabs.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
                mTabs_stick.get(i).setBackgroundResource(R.drawable.ic_v4_text_red_line);
                mTabs_stick.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
            }else {
                mTabs.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs.get(i).setTextColor(Color.parseColor("#525252"));
                mTabs_stick.get(i).setBackgroundColor(Color.TRANSPARENT);
                mTabs_stick.get(i).setTextColor(Color.parseColor("#525252"));
            }
        }

    }

    /**
     * Returns the index of the first row whose id equals taskId, or -1 when none does. A null
     * taskId throws inside the try and also gives -1.
     */
    private int getPositionFromTaskId(String taskId) {
        try {
            int position = -1;
            for (int j = 0; j < mTaskDatas.size(); j++) {
                JSONObject json = mTaskDatas.get(j);
                if (taskId.equals(json.optString("id"))) {
                    position = j;
                    break;
                }
            }
            return position;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Despite the parameter name, it compares top-level row ids. It returns the first match other
     * than outPosition, or -1.
     */
    private int getPositionFromSectionId(String sectionId, int outPosition) {
        try {
            for (int j = 0; j < mTaskDatas.size(); j++) {
                JSONObject json = mTaskDatas.get(j);
                if (json.optString("id").equals(sectionId) && j != outPosition) {
                    return j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Searches every row's content items for one whose inner content id equals sectionId and
     * returns that item's ratio. It returns 0 when nothing matches, or when a row without a
     * content array throws and ends the search.
     */
    private int getTaskRatioFromSectionId(String sectionId) {
        try {
            for (int j = 0; j < mTaskDatas.size(); j++) {
                JSONObject json = mTaskDatas.get(j);
                JSONArray contentArray = json.optJSONArray("content");
                for (int s_len = 0; s_len < contentArray.length(); s_len++) {
                    JSONObject sectionJson = contentArray.optJSONObject(s_len);
                    String taskId = sectionJson.optJSONObject("content").optString("id");
                    if (sectionId.equals(taskId)) {
                        return contentArray.optJSONObject(s_len).optInt("ratio");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Holds the id whose single-task request is in flight. The request URL is built from it, and
     * it is cleared on failure, after a response, or when the id is not in the list.
     */
    public static String mRefreshingTaskId = null;

    /**
     * Reloads one task row by id and updates it to match the current tab. Tabs 1 and 2 never
     * request. Tab 3 skips tasks already in state 3 or 4. Otherwise the response is replaced in
     * place, or the row is removed once finished. isFireTask true delays that removal so the
     * finished state is seen first.
     */
    private void singleTaskRefresh(final String taskId, final boolean isFireTask) {
        mRefreshingTaskId = taskId;
        // The row's position is found before the request and reused in the callback to replace or
        // remove that row.
        final int position = getPositionFromTaskId(taskId);

        if (position == -1) {
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        int state = mTaskDatas.get(position).optInt("status");
        if (mClickTab==1||mClickTab==2){
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        if (mClickTab==3&&(state==3||state==4)){
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (response != null) {
                    try {
                        // The single task is wrapped in a one-item page with next and previous set
                        // to "null", so the list converter can turn it into the same row format as
                        // a page result.
                        JSONObject json = new JSONObject();
                        json.put("count", 1);
                        json.put("next", "null");
                        json.put("previous", "null");
                        JSONArray array = new JSONArray();
                        array.put(response);
                        json.put("results", array);
                        JSONObject notifationObject = JSONDataConverter.convertTaskAndHistoryJson(json);
                        if (notifationObject != null) {
                            JSONObject singleTaskObject = notifationObject.optJSONArray("results").optJSONObject(0);
                            // On the collection tab a non-fire change only replaces the row, since
                            // finished tasks stay in the collection.
                            if (mClickTab==3&&!isFireTask){
                                mTaskDatas.remove(position);
                                mTaskDatas.add(position, singleTaskObject);
                                mListAdapter.invalidateList();
                                return;
                            }else {
                                int ratio = singleTaskObject.optInt("ratio", 0);
                                int status = singleTaskObject.optInt("status");
                                // 状态改变或状态做了100%的调查和通告，要更新相应任务
                                if (ratio == 100 || status == 3 || status == 4) {
                                    for (int i = 0; i < mTaskDatas.size(); i++) {
                                        mExpandableList.collapseGroup(i);
                                    }
                                    if (isFireTask) {
                                        // For fire tasks the row is first redrawn with
                                        // invalidateList(position). It is removed 3000 ms later,
                                        // after the Runnable looks its row up again by task id.
                                        mListAdapter.invalidateList(position);
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    int pos = getPositionFromTaskId(taskId);
                                                    if (pos == -1) {
                                                        return;
                                                    }
                                                    saveRemovedSectionIds(pos);
                                                    mTaskDatas.remove(pos);
                                                    if (mTaskDatas.size() == 0) {
                                                        JSONObject data = new JSONObject();
                                                        data.put("is_empty", true);
                                                        data.put("is_error", false);
                                                        data.put("txt", getEmptyText(false));
                                                        mTaskDatas.add(data);
                                                    }
                                                    mListAdapter.invalidateList();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 3000);
                                    } else {
                                        // Non-fire rows are removed at once. The removed id is
                                        // recorded first, and the empty placeholder is added if
                                        // the list is now empty.
                                        saveRemovedSectionIds(position);
                                        mTaskDatas.remove(position);
                                        if (mTaskDatas.size() == 0) {
                                            JSONObject data = new JSONObject();
                                            data.put("is_empty", true);
                                            data.put("is_error", false);
                                            data.put("txt", getEmptyText(false));
                                            mTaskDatas.add(data);
                                        }
                                        mListAdapter.invalidateList();
                                    }
                                    getCategoryDatas();
                                } else {
                                    // An unfinished task is swapped in at the same position with
                                    // its new ratio and status.
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, singleTaskObject);
                                    mListAdapter.invalidateList();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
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
        // One package uses a custom host and its own path segment for the single-task request;
        // every other package uses the standard ongoing-plan path.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        } else {
            url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        }

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Records a row's id before it is removed. onGroupClick treats dependencies on these ids as
     * met. Entries are only added, so the list grows for the fragment's lifetime.
     */
    private void saveRemovedSectionIds(int position) {
        try {
            String id = mTaskDatas.get(position).optString("id");
            mDeleteTaskIds.add(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that returns to tab 0 with all categories and reloads both lists.
     */
    public void changeNewMes(){
        mClickTab=0;
        mClickLable=0;
        changeTabs(0);
    }

    /**
     * Declared here but initialised before the constructor body like any field initialiser, so
     * getCategoryDatas can use it even when called from onCreate.
     */
    boolean isCatLoading = false;

    /**
     * Changes reported through the proxy are refreshed as non-fire, so finished rows disappear at
     * once instead of after the delay.
     */
    @Override
    public void onSingleTaskChanged(String userTaskId) {
        singleTaskRefresh(userTaskId, false);
    }

    /**
     * Stores how onResume should treat the last tapped fire task: refresh only for exams, or
     * submit submitRatio for recordId first when shouldSubmit is set.
     */
    @Override
    public void onSingleTaskConfigChanged(boolean isExam, boolean shouldSubmit, int submitRatio, String recordId) {
        mIsExam = isExam;
        mShouldSubmit = shouldSubmit;
        mSubmitRatio = submitRatio;
        mSubmitId = recordId;
    }

    @Override
    public void onCollectTaskChanged(String taskId) {
        // Like singleTaskRefresh, it looks up the row first and gives up quietly when the id is
        // not in the list.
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
            // On the collection tab the row is removed without a request. If that empties the
            // list, the empty placeholder is shown.
            if(mClickTab == 3){
                saveRemovedSectionIds(position);
                mTaskDatas.remove(position);
                if (mTaskDatas.size() == 0) {
                    JSONObject data = new JSONObject();
                    data.put("is_empty", true);
                    data.put("is_error", false);
                    data.put("txt",getEmptyText(false));
                    mTaskDatas.add(data);
                }
                mListAdapter.invalidateList();
                getCategoryDatas();
            }else{
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (response != null) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("count", 1);
                                json.put("next", "null");
                                json.put("previous", "null");
                                JSONArray array = new JSONArray();
                                array.put(response);
                                json.put("results", array);
                                JSONObject notifationObject = JSONDataConverter.convertTaskAndHistoryJson(json);
                                if (notifationObject != null) {
                                    JSONObject singleTaskObject = notifationObject.optJSONArray("results").optJSONObject(0);
                                    // On tabs 1 and 2 the row is only replaced. On tab 0 a
                                    // finished row, at ratio 100 or status 3 or 4, is removed at
                                    // once and the categories reload; an unfinished one is
                                    // replaced.
                                    if (mClickTab == 1 || mClickTab == 2) {
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, singleTaskObject);
                                        mListAdapter.invalidateList();
                                        return;
                                    } else {
                                        int ratio = singleTaskObject.optInt("ratio", 0);
                                        int status = singleTaskObject.optInt("status");
                                        // 状态改变或状态做了100%的调查和通告，要更新相应任务
                                        if (ratio == 100 || status == 3 || status == 4) {
                                            for (int i = 0; i < mTaskDatas.size(); i++) {
                                                mExpandableList.collapseGroup(i);
                                            }
                                            saveRemovedSectionIds(position);
                                            mTaskDatas.remove(position);
                                            if (mTaskDatas.size() == 0) {
                                                JSONObject data = new JSONObject();
                                                data.put("is_empty", true);
                                                data.put("is_error", false);
                                                data.put("txt",getEmptyText(false));
                                                mTaskDatas.add(data);
                                            }
                                            mListAdapter.invalidateList();
                                            getCategoryDatas();
                                        } else {
                                            mTaskDatas.remove(position);
                                            mTaskDatas.add(position, singleTaskObject);
                                            mListAdapter.invalidateList();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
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
                    url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
                } else {
                    url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
                }
                mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollChanged(SynHorScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Keeps both label strips at the same horizontal offset, so the overlay row and the
        // in-list row line up when one replaces the other.
        if (scrollView == mScrool) {
            mScrool2.scrollTo(x, y);
        } else if (scrollView == mScrool2) {
            mScrool.scrollTo(x, y);
        }
    }

    /**
     * Pull-to-refresh reloads the score, categories and first page without the wait dialog, and
     * stamps the pull header with the current date and time. Groups are collapsed first because
     * the list is about to be replaced.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getUserScoreInfo();
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        for (int i = 0; i < mTaskDatas.size(); i++) {
            mExpandableList.collapseGroup(i);
        }
        getCategoryDatas();
        // If a load is already running, the pull indicator is ended here, since a next-page
        // load does not end it.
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
    }

    /**
     * Avatar changes reported through the listeners proxy redraw the header at once; an empty icon
     * switches back to the text avatar.
     */
    @Override
    public void onHeadChanged(String icon) {
        setUserHeader(icon);
    }

}
