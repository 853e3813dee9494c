/*
 * Drives a profile-and-tasks screen: a header with the user's avatar, name, points score and
 * shortcuts sits above a pull-to-refresh expandable list of task rows loaded from the server. Four
 * tabs each pair a task-list URL with a category URL; choosing a tab reloads the categories, shown
 * as two horizontal label rows kept in step, and then the task list filtered by the chosen label
 * id. A tap on a task row checks validity and dependencies, may fetch the task's live status, and
 * opens a screen matched to the content type. Callbacks arriving through the static listener proxy
 * refresh, replace or remove a single row in place. A load sequence number drops stale list
 * responses, and mIsLoading gates paging, label switching and pull-to-refresh.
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
 * The fragment is its own listener for clicks, list scrolling, group clicks, label-row scrolling,
 * pull-to-refresh and the proxy's task and avatar callbacks, so most behaviour enters through the
 * overridden methods below and meets in the shared fields.
 */
public class MPSMineFragment extends Fragment implements
        View.OnClickListener,
        OnSingleTaskChangedListener,
        AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener,
        SynScrollListener,
        OnHeadChangeListener,
        PullToRefreshBase.OnRefreshListener<ExpandableListView> {

    /**
     * Also passed to AppConfig.getRequestHelper in initViews, so the request helper is keyed by
     * this name.
     */
    public static final String TAG = "MPSMineFragment";

    /**
     * Inflated once in onCreate and returned again by each onCreateView, so every view reference
     * taken in initViews stays valid for the fragment's whole life.
     */
    private RelativeLayout mRootLayout;
    /**
     * Replaced by a new instance after each successful full load; appends, replacements and
     * removals instead mutate mTaskDatas and call invalidateList on the current instance.
     */
    private MPSTaskExpandableListAdapter mListAdapter;

    private RoundedImageView mHeadIcon;
    private TextView mIcon, mName, mGEIScore, mScoreName, mAdminTv;
    private RelativeLayout mGoAdmin;
    private ImageView mSettingIcon, mScoreDetail;
    private LayoutInflater mInflater;
    /**
     * Carries every request made here; the wait dialog's cancel action calls cancelRequest on it.
     */
    private VolleyRequestHelper mRequestHelper;

    /**
     * Shared by all instances. onCreate registers this fragment and onDestroy removes
     * it.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskRefreshListener.class, OnSingleTaskChangedListener.class,
            OnHeadChangeListener.class);
    /**
     * Static and public: holds the id of the task a single-row refresh is working on, is read back
     * to build that refresh's URL, and is set to null when the task is not in the list or once a
     * refresh's callbacks run to their end.
     */
    public static String mRefreshingTaskId = null;

    /**
     * Assigned in onAttach only when the host activity is MPSMainPager; under any other host it
     * stays null.
     */
    private TabActionListener mTabActionListener;
    /**
     * The pull-to-refresh wrapper; its inner list is mExpandableList, and onRefreshComplete must
     * be called on it to end the refresh animation after every full load.
     */
    private PullToRefreshExpandableListView mRefreshExpandListView;

    /**
     * Receives both header views, the footer and the adapter; group positions passed to its
     * callbacks index mTaskDatas directly.
     */
    private ExpandableListView mExpandableList;
    /**
     * Pinned bar in the root layout, toggled by onScroll between VISIBLE and INVISIBLE once the
     * profile header leaves the top of the list.
     */
    private LinearLayout mTopStickLayout, mCustomLayout;
    private LinearLayout mUserLayout;//点击个人信息跳转设置页面
    private MPSWaitDialog mDialog;
    /**
     * The first container belongs to the pinned bar in the root layout, the second to header_stick
     * inside the list; both are filled with one label per category entry.
     */
    private LinearLayout mScroolTabContain, mScroolTabContain2;
    /**
     * List footer shown while a next page is being fetched and hidden by every page-load outcome.
     */
    private View mMoreView;

    /**
     * Read from preferences in initViews to decide whether the shortcut is visible, and read again
     * on each shortcut tap so later preference changes are honoured.
     */
    private boolean mIsAdmin;
    private boolean mIsMobileTask;
    /**
     * Written by onScroll and read by onScrollStateChanged, which starts paging only when
     * scrolling stops with the last item on screen.
     */
    private boolean mLastItemVisible;
    /**
     * True from the start of a full load or page load until its callback finishes; while set,
     * paging, label-triggered reloads and a second pull-to-refresh load are skipped. Cancelling
     * the wait dialog clears it.
     */
    private boolean mIsLoading;
    // Raised by every getTaskDatas call; callbacks of older list and page loads are ignored.
    private int mTaskLoadSeq;
    /**
     * URL of the next page from the latest response; an empty string or the literal text "null"
     * means there is no further page.
     */
    private String mNextUrl;

    /**
     * Static final, so it is built once when the class is initialized, from the "ue_id" preference
     * value stored at that moment.
     */
    private static final String CACHE_KEY = "gk_mesg_cache_"
            + Preferences.getString("ue_id", "");
    private ACache mCache = null;

    /**
     * Id of the selected category label; an empty string stands for the synthesized first entry,
     * which applies no category filter.
     */
    public String mLableId = "";
    /**
     * The two label scrollers mirror each other's horizontal position through onScrollChanged.
     */
    private SynHorScrollView mScrool, mScrool2;
    /**
     * Added to the list in this order, so header is the first list item; onScroll shows the pinned
     * bar once that first item has scrolled past the top.
     */
    private View header, header_stick;
    /**
     * Group rows of the list. The same list object is handed to each adapter, and rows are mutated
     * here before invalidateList is called. A row holding is_empty, is_error and txt is a
     * placeholder standing for an empty or failed load.
     */
    private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
    /**
     * Ids of rows removed from the list as finished or uncollected; onGroupClick treats a
     * dependency whose id is in this list as satisfied.
     */
    private List<String> mDeleteTaskIds = new ArrayList<String>();
    /**
     * Records the tapped position for task types that handleGroupClick does not take; initialized
     * to -1.
     */
    private int mLastClickGroupPos = -1;
    /**
     * Tab and label lists are parallel: index i of mTabs and mTabs_stick selects entry i of
     * mTaskUrls and mLableUrls, and index i of mLables and mLables2 selects entry i of
     * mCategoryDatas.
     */
    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private ArrayList<TextView> mTabs_stick = new ArrayList<TextView>();
    private ArrayList<TextView> mLables = new ArrayList<TextView>();
    private ArrayList<TextView> mLables2 = new ArrayList<TextView>();
    /**
     * Filled in onCreate with four entries each, in tab order; changeTabs copies the chosen pair
     * into mUseTaskUrl and mUseLableUrl.
     */
    private ArrayList<String> mTaskUrls = new ArrayList<String>();
    private ArrayList<String> mLableUrls = new ArrayList<String>();
    private String mUseTaskUrl, mUseLableUrl;
    /**
     * mClickTab selects the empty-list text, the adapter's mode and the refresh rules in
     * singleTaskRefresh and onCollectTaskChanged; mClickLable is the highlighted label index,
     * reset to 0 on a tab change.
     */
    private int mClickTab = 0;
    private int mClickLable = 0;

    /**
     * The cast sits in a try so an activity that passes the instanceof check but fails the cast
     * only logs a stack trace, leaving the listener null while attaching continues.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            if (activity instanceof MPSMainPager) {
                mTabActionListener = (TabActionListener) ((MPSMainPager) activity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(activity);
    }

    /**
     * Builds all views here rather than in onCreateView, then shows any cached rows straight away
     * and fires the category and task requests. initViews must run before both requests because
     * their callbacks use mScrool, mDialog and the list views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listeners.addListener(this);
        // Created before getCategoryDatas runs, since its callbacks and setLable both iterate this
        // list.
        mCategoryDatas = new ArrayList<JSONObject>();

        // Inflated with no parent; onCreateView attaches the same view to whichever container asks
        // for it.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.v5_mine_frame, null);

        // The first tab's URL gains an ordering parameter only for one package build; in every URL
        // the trailing cat_id= lets getTaskDatas append the selected label id.
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
            mTaskUrls.add(AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&order=-release_time&status_type=1&cat_id=");
        } else {
            mTaskUrls.add(AppConfig.getHostV2()
                    + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=1&cat_id=");
        }
        mTaskUrls.add(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=3&cat_id=");
        mTaskUrls.add(AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?is_message=1&count=6&status_type=4&cat_id=");
        // The fourth tab uses getHost rather than getHostV2 and a different path with no
        // status_type parameter.
        mTaskUrls.add(AppConfig.getHost()
                + "notification/learner/usertask/collection/plan/?count=6&is_message=1&cat_id=");

        mUseTaskUrl = mTaskUrls.get(0);

        // Category URLs in the same tab order, fetched without a category suffix; the fourth asks
        // for status_type=0.
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=1");
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=3");
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=4");
        mLableUrls
                .add(AppConfig.getHost()
                        + "course/category/new/?content_type=plan&count=1000&is_message=1&status_type=0");
        mUseLableUrl = mLableUrls.get(0);

        // Creates mRequestHelper and mDialog as well as the views, so nothing below may run before
        // it.
        initViews();

        // Cached rows are shown only until the live request below replaces them; a null from
        // getCacheTaskDatas simply leaves the list empty.
        mCache = ACache.get(getActivity());
        JSONArray jArray = getCacheTaskDatas();
        getCategoryDatas();
        if (jArray != null) {
            for (int i = 0; i < jArray.length(); i++) {
                mTaskDatas.add(jArray.optJSONObject(i));
            }
        }
        // Passed mClickTab, which is 0 at this point, matching the first tab highlighted in
        // initViews.
        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(),
                mTaskDatas, mRequestHelper, true, mClickTab);
        mExpandableList.setAdapter(mListAdapter);
        // mLableId is still the empty string here, so the first load covers all categories with
        // the wait dialog shown.
        getTaskDatas(mLableId, true);
    }

    /**
     * When the server returns categories, index 0 holds a synthesized entry with id "" and the
     * localized "all" name, followed by the server entries in order; label index i always reads
     * entry i.
     */
    private List<JSONObject> mCategoryDatas;
    /**
     * While true, getCategoryDatas returns at once without a request; both of its callbacks clear
     * it.
     */
    boolean isCatLoading = false;

    /**
     * Hands back the single root built in onCreate.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view can have only one parent, so the root is detached from the container of an
        // earlier view creation before being returned again.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    /**
     * Finds the tab views, inflates the profile header, the sticky label header and the footer,
     * attaches them to the list, and wires every click and scroll listener to this fragment.
     */
    protected void initViews() {
        mInflater = LayoutInflater.from(getActivity());
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The dialog is cancellable; cancelling drops pending requests on the helper and clears
        // mIsLoading so paging and label switching can start again.
        mDialog = new MPSWaitDialog(getActivity(), R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                });

        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab1_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab2_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab3_tv));
        mTabs.add((TextView) mRootLayout.findViewById(R.id.task_tab4_tv));
        for (int i = 0; i < mTabs.size(); i++) {
            mTabs.get(i).setOnClickListener(this);
        }
        // Tab 0 starts highlighted to match the initial mClickTab of 0.
        mTabs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

        // Root-layout views: the pinned bar, its label container and the pull-to-refresh list.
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

        // The shortcut is shown when either preference flag is set and hidden when both are false.
        mIsAdmin = Preferences.getBoolean("admin_permisson", false);
        mIsMobileTask = Preferences.getBoolean(
                "can_plan", false);
        if (!mIsAdmin && !mIsMobileTask) {
            mGoAdmin.setVisibility(View.GONE);
        } else {
            mGoAdmin.setVisibility(View.VISIBLE);
        }

        mScoreName.setOnClickListener(this);
        mGoAdmin.setOnClickListener(this);
        mSettingIcon.setOnClickListener(this);
        mScoreDetail.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mName.setOnClickListener(this);
        mCustomLayout.setOnClickListener(this);

        setUserHeader(Preferences.getString("icon", ""));
        mName.setText(AppConfig.getShowName());

        // The customer-service entry is hidden for the listed package builds and shown for all
        // others.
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
                || AppConfig.getPackage().equals(AppConfig.SUNWAH_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            mCustomLayout.setVisibility(View.GONE);
        } else {
            mCustomLayout.setVisibility(View.VISIBLE);
        }

        // Two headers before the group rows: the profile header first, then the sticky header
        // holding the second tab row and label row.
        mExpandableList.addHeaderView(header);
        mExpandableList.addHeaderView(header_stick);

        mScroolTabContain2 = (LinearLayout) header_stick.findViewById(R.id.lable_contain);
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab1_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab2_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab3_tv));
        mTabs_stick.add((TextView) header_stick.findViewById(R.id.task_head_tab4_tv));

        for (int i = 0; i < mTabs_stick.size(); i++) {
            mTabs_stick.get(i).setOnClickListener(this);
        }

        // For one package the third tab is hidden in both rows, but it stays in the lists so tab
        // index i still maps to URL index i.
        if (AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)) {
            mTabs.get(2).setVisibility(View.GONE);
            mTabs_stick.get(2).setVisibility(View.GONE);
        }


        // The sticky row's first tab is highlighted too, so both tab rows start out in agreement.
        mTabs_stick.get(0).setTextColor(AppColorConfig.TEXT_COLOR);
        mScrool2 = (SynHorScrollView) header_stick.findViewById(R.id.lable_scroll1);
        mScrool = (SynHorScrollView) mRootLayout.findViewById(R.id.lable_scroll);
        mScrool2.setOnSynScrollListener(this);
        mScrool.setOnSynScrollListener(this);
        mExpandableList.setOnScrollListener(this);
        mExpandableList.setOnGroupClickListener(this);

        // Added with isSelectable false and kept hidden until onScrollStateChanged starts a
        // next-page load.
        mMoreView = LayoutInflater.from(getActivity()).inflate(
                R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mExpandableList.addFooterView(mMoreView, null, false);
    }

    /**
     * Shows the image view with a loaded picture when iconPath is non-empty, otherwise hides it
     * and draws a default text avatar from the display name. Called at startup and from
     * onHeadChanged.
     */
    public void setUserHeader(String iconPath) {
        if (!GeneralTools.isEmpty(iconPath)) {
            mHeadIcon.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(iconPath, mHeadIcon,
                    R.drawable.user_default_icon,
                    R.drawable.user_default_icon, R.drawable.user_default_icon);
        } else {
            mHeadIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
        }
    }

    /**
     * Fetches the user's points and rank and writes them into the header score text. The raw
     * response is kept in mGEIJson, which onClick passes to the score detail screen.
     */
    public void getUserScoreInfo() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (response != null) {
                        // Stored before the fields are read, so a response missing "score" or
                        // "rank" still enables the score tap even though the text stays unchanged
                        // after the exception is caught.
                        mGEIJson = response;
                        double score = response.getDouble("score");
                        String rankString = response.getString("rank");
                        // Two fixed decimals: a score of 12.5 is formatted as "12.50" before going
                        // into the resource string with the rank.
                        DecimalFormat df = new DecimalFormat("0.00");
                        mGEIScore.setText(getString(R.string.mine_gei_score,
                                df.format(score), rankString));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Only 401 and 403 lead to the token-expired alert; any other failure leaves the score
        // text as it was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // Relative to getHost; the response is expected to hold a numeric "score" and a string
        // "rank".
        String url = AppConfig.getHost() + "statistic/points/";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Full reload of the list for the current tab URL and the given label id. Each call raises
     * mTaskLoadSeq and captures the new value; callbacks carrying an older value return at once.
     * Example: a tab 0 load gets seq 1, a switch to tab 1 gets seq 2, and if tab 0's reply arrives
     * later it is dropped.
     */
    private void getTaskDatas(final String labelId, final boolean isShowDialog) {
        // Dismissing first means a dialog already on screen is not shown twice; with isShowDialog
        // false, as from pull-to-refresh, the dialog is closed and not reopened.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null && isShowDialog) {
            mDialog.show();
        }
        mIsLoading = true;
        // loadMoreDatas captures this value without raising it, so a page load belongs to the full
        // load that was current when it started.
        final int seq = ++mTaskLoadSeq;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The staleness check comes first, so an old reply cannot close the dialog,
                    // clear mIsLoading or end the refresh animation that belong to the newer load.
                    if (seq != mTaskLoadSeq) {
                        return;
                    }
                    mIsLoading = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandListView.onRefreshComplete();
                    // Loading state and the dialog are reset before this check, so a reply
                    // arriving after the fragment is detached still leaves the flags consistent.
                    if (!isAdded()) {
                        return;
                    }

                    JSONObject responseObject = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (responseObject != null) {
                        // optString yields "" for a missing key; both "" and "null" leave paging
                        // switched off in onScrollStateChanged.
                        mNextUrl = responseObject.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl)
                                && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        // Rows are cleared only once a converted response is at hand; empty or
                        // missing results become a single placeholder row with is_error false and
                        // tab-specific text.
                        mTaskDatas.clear();
                        JSONArray jArray = responseObject.optJSONArray("results");
                        if (jArray != null && jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                mTaskDatas.add(jArray.optJSONObject(i));
                            }
                        } else {
                            // The placeholder row carries is_empty, is_error and txt, and
                            // getPositionFromTaskId finds no id in it.
                            JSONObject jObject = new JSONObject();
                            jObject.put("is_empty", true);
                            jObject.put("is_error", false);
                            jObject.put("txt", getEmptyText(false));
                            mTaskDatas.add(jObject);
                        }
                    } else {
                        // A null from the converter is treated as an error: paging is disabled by
                        // the empty next URL and one error placeholder row replaces the list.
                        mNextUrl = "";
                        mTaskDatas.clear();
                        mMoreView.setVisibility(View.GONE);
                        JSONObject jObject = new JSONObject();
                        jObject.put("is_empty", true);
                        jObject.put("is_error", true);
                        jObject.put("txt", getEmptyText(true));
                        mTaskDatas.add(jObject);
                    }
                    // A fresh adapter takes the current mClickTab, so after a tab switch the list
                    // is rebuilt in the new tab's mode.
                    mListAdapter = new MPSTaskExpandableListAdapter(
                            getActivity(), mTaskDatas, mRequestHelper,
                            true, mClickTab);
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
                    // Same staleness guard as the success path, so a late failure cannot wipe rows
                    // loaded by a newer request.
                    if (seq != mTaskLoadSeq) {
                        return;
                    }
                    mRefreshExpandListView.onRefreshComplete();
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mIsLoading = false;

                    if (!isAdded())
                        return;

                    // Replaces every row with one error placeholder; the current adapter is reused
                    // and invalidated when present, and one is created only if none exists yet.
                    mTaskDatas.clear();
                    JSONObject jObject = new JSONObject();
                    jObject.put("is_empty", true);
                    jObject.put("is_error", true);
                    jObject.put("txt", getEmptyText(true));
                    mTaskDatas.add(jObject);

                    // Reached only in theory before onCreate has created an adapter, since
                    // onCreate sets one before its first request.
                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(
                                getActivity(), mTaskDatas, mRequestHelper,
                                true, mClickTab);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }
                    if (error != null) {
                        if (error.networkResponse != null
                                && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The label id goes after cat_id=, so an empty id asks for every category of the current
        // tab.
        final String url = mUseTaskUrl + labelId;
        GeneralTools.dazhi("任务列表---" + url);
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Picks the placeholder text: the error text for any tab when isError is true, otherwise one
     * message per tab index 0 to 3, with a generic text for any other index.
     */
    private String getEmptyText(boolean isError) {
        String text;
        if (isError)
            text = "你确定你不是在月球上吗?";
        else if (mClickTab == 0) {
            text = "天哪，你居然没有要阅读的消息~";
        } else if (mClickTab == 1) {
            text = "奇怪，你没有阅读过任何消息~";
        } else if (mClickTab == 2) {
            text = "太棒了，你没有错过任何消息~";
        } else if (mClickTab == 3) {
            text = "试试收藏，回头再找很方便~";
        } else {
            text = "没有数据";
        }
        return text;
    }

    /**
     * Appends the next page to mTaskDatas. The caller, onScrollStateChanged, has already set
     * mIsLoading and shown the footer, and checked that mNextUrl names a page.
     */
    private void loadMoreDatas() {
        // Not incremented: a page load must not invalidate the full load that produced mNextUrl.
        final int seq = mTaskLoadSeq;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // A full load started after this page request wins; the page is dropped and
                    // only the footer is hidden, leaving mIsLoading to the newer load.
                    if (seq != mTaskLoadSeq) {
                        mMoreView.setVisibility(View.GONE);
                        return;
                    }
                    JSONObject responseObject = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (responseObject != null) {
                        // The next URL from this page replaces the old one, so scrolling to the
                        // bottom again fetches the page after it.
                        mNextUrl = responseObject.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl)
                                && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        JSONArray jArray = responseObject.optJSONArray("results");
                        // A page with no results array adds nothing and skips invalidateList;
                        // loading state and the footer are still reset below.
                        if (jArray != null) {
                            for (int i = 0; i < jArray.length(); i++) {
                                mTaskDatas.add(jArray.optJSONObject(i));
                            }
                            mListAdapter.invalidateList();
                        }
                    } else {
                        mMoreView.setVisibility(View.GONE);
                        mNextUrl = "";
                    }
                    // Reached for both a converted and a null response, so paging can run again
                    // afterwards.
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
                // The footer is hidden before the staleness check, so even a dropped failure
                // removes it.
                mMoreView.setVisibility(View.GONE);
                if (seq != mTaskLoadSeq) {
                    return;
                }
                mIsLoading = false;
                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // Requests the next page exactly as the server gave it, with no label suffix added.
        mRequestHelper.getJSONObject4Get(mNextUrl,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    // 获取tab栏目
    private void getCategoryDatas() {
        // Fetches the category labels for the current tab and rebuilds both label rows from
        // mCategoryDatas in both callbacks, then restores the previously chosen label through
        // setLableHisTory. isCatLoading lets only one category request run at a time.
        if (isCatLoading)
            return;
        isCatLoading = true;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // When detached only the flag is cleared; categories and labels are left
                // untouched.
                if (!isAdded()) {
                    isCatLoading = false;
                    return;
                }
                // A null response leaves mCategoryDatas as it was, but the label rows are still
                // rebuilt from it below.
                if (response != null) {
                    JSONArray results = response.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        mCategoryDatas.clear();
                        // The synthesized first entry has id "", tying label index 0 to the
                        // unfiltered task query. Example: three server categories give four
                        // entries, and label 2 maps to the second server category.
                        JSONObject first = new JSONObject();
                        try {
                            first.put("id", "");
                            first.put("name", getString(R.string.task_all));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCategoryDatas.add(first);
                        // Both label scrollers are shown whenever at least one server category
                        // exists.
                        mScrool.setVisibility(View.VISIBLE);
                        mScrool2.setVisibility(View.VISIBLE);

                        for (int i = 0; i < results.length(); i++) {
                            JSONObject catJObject = results.optJSONObject(i);
                            mCategoryDatas.add(catJObject);
                        }
                    } else {
                        // An empty results array clears the categories and hides both label rows.
                        mCategoryDatas.clear();
                        mScrool.setVisibility(View.GONE);
                        mScrool2.setVisibility(View.GONE);
                    }
                }
                // Rebuilding resets the highlight to index 0 in both rows; setLableHisTory then
                // moves it back to the remembered label if that label still exists.
                setLable();
                setLable2();
                setLableHisTory();
                isCatLoading = false;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves no categories: both rows are hidden and rebuilt empty, and
                // setLableHisTory falls back to the unfiltered list.
                mCategoryDatas.clear();
                mScrool.setVisibility(View.GONE);
                mScrool2.setVisibility(View.GONE);

                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
                setLable();
                setLable2();
                setLableHisTory();
                isCatLoading = false;
            }
        };
        GeneralTools.dazhi("分类列表---" + mUseLableUrl);
        mRequestHelper.getJSONObject4Get(mUseLableUrl,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    // 设置标签
    private void setLable() {
        // Rebuilds the pinned bar's labels from mCategoryDatas, highlighting index 0; onClick
        // finds the tapped label by its index in mLables.
        mScroolTabContain.removeAllViews();
        mLables.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            final JSONObject catJObject = mCategoryDatas.get(i);
            View view = mInflater.inflate(R.layout.task_lable_item, null);
            TextView tv = (TextView) view.findViewById(R.id.lable_tv);
            tv.setText(catJObject.optString("name"));
            // Index 0 is highlighted on every rebuild whatever mClickLable held before.
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                tv.setTextColor(Color.parseColor("#7c7c7c"));
                tv.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            tv.setOnClickListener(this);
            mLables.add(tv);
            mScroolTabContain.addView(view);
        }
    }

    /**
     * Same rebuild for the label row inside the sticky header; both rows are built from the same
     * list, so an index chosen in one row can highlight the same index in the other.
     */
    private void setLable2() {
        mScroolTabContain2.removeAllViews();
        mLables2.clear();
        for (int i = 0; i < mCategoryDatas.size(); i++) {
            final JSONObject catJObject = mCategoryDatas.get(i);
            View view = mInflater.inflate(R.layout.task_lable_item, null);
            TextView tv = (TextView) view.findViewById(R.id.lable_tv);
            tv.setText(catJObject.optString("name"));
            if (i == 0) {
                tv.setTextColor(Color.parseColor("#ffffff"));
                tv.setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                tv.setTextColor(Color.parseColor("#7c7c7c"));
                tv.setBackgroundResource(R.drawable.task_lable_item_grey);
            }
            tv.setOnClickListener(this);
            mLables2.add(tv);
            mScroolTabContain2.addView(view);
        }
    }

    /**
     * Restores the selected label after categories reload. With a non-empty mLableId it looks the
     * id up in mCategoryDatas: a match re-highlights it through chandeLable, otherwise the
     * selection falls back to "all" and the unfiltered list is reloaded. An empty mLableId does
     * nothing.
     */
    private void setLableHisTory() {
        // Index 0 holds the empty id, so with a non-empty mLableId a result of 0 can only mean the
        // id was not found.
        if (!TextUtils.isEmpty(mLableId)) {
            int lablePosition = 0;
            for (int i = 0; i < mCategoryDatas.size(); i++) {
                String labelId = mCategoryDatas.get(i).optString("id");
                if (mLableId.equals(labelId)) {
                    lablePosition = i;
                    break;
                }
            }

            // Example: mLableId "7" with entry ids "", "3", "7" gives index 2 and chandeLable(2);
            // with entry ids "" and "3" the selection resets to "" and every category is loaded.
            if (lablePosition != 0) {
                chandeLable(lablePosition);
                mClickLable = lablePosition;
                mLableId = mCategoryDatas.get(lablePosition).optString("id");
            } else {
                mClickLable = 0;
                mLableId = "";
                getTaskDatas("", true);
            }
        }
    }

    /**
     * Starts a next-page load when scrolling stops with the last item visible, a next URL exists
     * and nothing is loading.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // mIsLoading is set before the request, so repeated idle events while it runs do not issue
        // duplicates.
        if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
            if (!GeneralTools.isEmpty(mNextUrl)
                    && !"null".equals(mNextUrl) && !mIsLoading) {
                mIsLoading = true;
                mMoreView.setVisibility(View.VISIBLE);
                loadMoreDatas();
            } else if (!mIsLoading) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tracks whether the list end is on screen and toggles the pinned bar once the profile header
     * has scrolled away.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first 5, visible 8, total 13 gives 13 >= 13, so the end is visible; a total of
        // 0 always reads as not visible.
        if (totalItemCount > 0
                && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
            mLastItemVisible = true;
        } else {
            mLastItemVisible = false;
        }

        // The bar moves only between VISIBLE and INVISIBLE, so it must start INVISIBLE to ever
        // appear; a GONE bar is not touched here.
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
     * Decides what a tap on a task row does; it returns true on every path, so the list's default
     * expand and collapse never runs. A row expands only through the dependency dialog below.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                final int groupPosition, long id) {
        try {
            // Values left over from an earlier task are cleared, so onResume cannot act on another
            // task's exam or submit result.
            mIsExam = false;
            mShouldSubmit = false;
            mSubmitRatio = 0;
            mSubmitId = null;
            // 1.首先判断任务是否失效
            boolean isTaskInvalid = mTaskDatas.get(groupPosition).optBoolean("invalid");
            // An invalid task only shows an alert and opens nothing.
            if (isTaskInvalid) {
                showAlertDialog(R.string.task_has_invalid);
                return true;
            }

            // 2. 判断是否存在依赖项
            final JSONArray dependArray = mTaskDatas.get(groupPosition).optJSONArray("depends");
            // Dependencies are checked in order and the first unmet one decides. A dependency
            // counts as met if its id was removed earlier or its status is 3; status 4 blocks with
            // one message, a dependency absent from the list with another, and one below 100
            // percent with a dialog offering to jump to it.
            if (dependArray != null && dependArray.length() > 0) {
                String title = mTaskDatas.get(groupPosition).optString("title");
                for (int i = 0; i < dependArray.length(); i++) {
                    JSONObject dependJObject = dependArray.optJSONObject(i);
                    String sectionId = dependJObject.optString("root_usertask_id");
                    String tag = dependJObject.optString("type");
                    String typeName = dependJObject.optString("name");
                    int sectionStatus = dependJObject.optInt("status");
                    // Ids in mDeleteTaskIds belong to rows removed as finished, so they no longer
                    // block.
                    if (!mDeleteTaskIds.contains(sectionId)
                            && (sectionStatus != 3)) {
                        // Status 4 blocks before the row lookup, so such a dependency blocks even
                        // when it is not in the list.
                        if (sectionStatus == 4) {
                            showAlertDialog(String.format(getString(R.string.task_do_depend_title1), title, getTipType(tag), typeName));
                            return true;
                        }

                        // The tapped row is excluded, so a task naming itself as dependency is not
                        // found and gets the "not available" message.
                        final int position = getPositionFromSectionId(sectionId, groupPosition);
                        if (position == -1) {
                            showAlertDialog(String.format(getString(R.string.task_do_depend_title3), title, getTipType(tag), typeName));
                            return true;
                        }

                        // 获取依赖任务的完成度
                        int dependRatio = mTaskDatas.get(position).optInt("ratio");
                        // Example: a dependency row at ratio 60 shows the dialog and stops; at 100
                        // the loop moves on to the next dependency.
                        if (dependRatio < 100) {
                            String message = String.format(getString(R.string.task_do_depend_title2), title, getTipType(tag), typeName);
                            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
                            builder.setTitle(R.string.dialog_general_title);
                            builder.setMessage(message);
                            builder.setOnPositiveClickListener(
                                    R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // 收起其它的列表项
                                            int groupSize = mTaskDatas.size();
                                            for (int i = 0; i < groupSize; i++) {
                                                mExpandableList.collapseGroup(i);
                                            }
                                            // Animated expansion is used above API level 14; older
                                            // levels expand without animation and call
                                            // setSelection to scroll to the row.
                                            if (Build.VERSION.SDK_INT > 14) {
                                                mExpandableList.expandGroup(position, true);
                                            } else {
                                                mExpandableList.expandGroup(position);
                                                mExpandableList.setSelection(position);
                                            }
                                        }
                                    });
                            builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
                            builder.create().show();
                            return true;
                        }
                    }
                }
            }

            // Set before dispatch: handleGroupClick builds its URL from mClickedTaskGroupId, and
            // onResume reads mIsFireTask once the opened screen returns.
            mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
            mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;
            // The type comes from the first content item; a row without content throws, the
            // exception is caught and the tap does nothing.
            String taskType = mTaskDatas.get(groupPosition).optJSONArray("content")
                    .optJSONObject(0).optString("type");

            // Four content types go through handleGroupClick; any other type only records the
            // tapped position.
            if ("lightapp".equals(taskType)) {
                handleGroupClick("lightapp", groupPosition);
                return true;
            } else if ("survey".equals(taskType)) {
                handleGroupClick("survey", groupPosition);
                return true;
            } else if ("notice".equals(taskType)) {
                handleGroupClick("notice", groupPosition);
                return true;
            } else if ("applysystem".equals(taskType)) {
                handleGroupClick("applysystem", groupPosition);
                return true;
            }

            mLastClickGroupPos = groupPosition;  // 记录点击位置

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Fetches the task's current detail to learn its live status before opening it. A non-null
     * reply passes its status on; a null reply or a failure other than 401 or 403 passes -1, so
     * openGroupTask uses the status cached in the row. On 401 or 403 nothing opens.
     */
    private void handleGroupClick(final String taskType,
                                  final int groupPosition) {
        // Dismiss then show, as elsewhere, so an open dialog is not stacked.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null) {
            mDialog.show();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // optInt yields 0 when the reply has no "status", and 0 is passed on as is rather
                // than treated like -1.
                if (response != null) {
                    int status = response.optInt("status");
                    openGroupTask(taskType, groupPosition, status);
                } else {
                    openGroupTask(taskType, groupPosition, -1);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // An expired token shows the alert and stops, so no task screen opens.
                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                openGroupTask(taskType, groupPosition, -1);
            }
        };

        // Built from mClickedTaskGroupId, which onGroupClick sets just before calling this method.
        String url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/";

        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Opens the screen for one task row. currentStatus -1 means "use the row's cached status". The
     * first branch tests the taskType argument; the later branches test the type read again from
     * the row's first content item.
     */
    private void openGroupTask(String taskType,
                               int groupPosition,
                               int currentStatus) {
        // Example: handleGroupClick's request failed, so -1 arrives and the row's own "status"
        // value is used.
        currentStatus = (currentStatus == -1) ? mTaskDatas.get(groupPosition).optInt("status") : currentStatus;
        mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
        mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10;

        String clickTaskType = mTaskDatas.get(groupPosition).optJSONArray("content")
                .optJSONObject(0).optString("type");
        JSONObject taskJObject = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0);
        // Every light-app detail is read from the first content item's nested content object and
        // passed to the HTML viewer screen as extras.
        if ("lightapp".equals(taskType)) {
            String lightAppName = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("name");
            String lightAppUrl = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("url");
            String lightAppDesc = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("description");
            String lightAppIcon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("icon");
            String sectionId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optString("id");
            boolean lightAppShareAble = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optBoolean("share_able");
            String shareReportId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("id");
            Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
            // Status 1 or 2 sets the html_fromlightapp flag to true; every other status sets it to
            // false.
            if (currentStatus == 1 ||
                    currentStatus == 2) {
                intent.putExtra("html_fromlightapp", true);
            } else {
                intent.putExtra("html_fromlightapp", false);
            }
            intent.putExtra("html_title", lightAppName);
            intent.putExtra("html_url", lightAppUrl);
            intent.putExtra("html_description", lightAppDesc);
            intent.putExtra("html_icon", lightAppIcon);
            intent.putExtra("html_task_id", mClickedTaskGroupId);
            intent.putExtra("html_chapter_id", sectionId);
            intent.putExtra("html_firetask", mIsFireTask);
            intent.putExtra("html_shareable", lightAppShareAble);
            intent.putExtra("html_share_report_id", shareReportId);
            startActivity(intent);
        } else if ("survey".equals(clickTaskType)) {
            // A survey opens with filter type 1 while unfinished (ratio not 100 and status not 3
            // or 4) and type 3 otherwise; the rest of the bundle is identical. Example: ratio 40,
            // status 1 gives 1; ratio 100 gives 3.
            if (taskJObject.optInt("ratio") != 100 &&
                    currentStatus != 3 &&
                    currentStatus != 4) {
                Intent intent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("fire_task", mIsFireTask);
                dataBundle.putString("single_task_id",
                        mClickedTaskGroupId);
                dataBundle.putString("data_id",
                        taskJObject.optJSONObject("content").optString("id"));
                dataBundle.putString("result",
                        taskJObject.optJSONObject("content").optString("survey_result"));
                dataBundle.putInt("exam_filter_type",
                        1);
                intent.putExtras(dataBundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), MPSExamAndSurveyPager.class);
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("fire_task", mIsFireTask);
                dataBundle.putString("single_task_id",
                        mClickedTaskGroupId);
                dataBundle.putString("data_id",
                        taskJObject.optJSONObject("content").optString("id"));
                dataBundle.putString("result",
                        taskJObject.optJSONObject("content").optString("survey_result"));
                dataBundle.putInt("exam_filter_type",
                        3);
                intent.putExtras(dataBundle);
                startActivity(intent);
            }
        } else if ("notice".equals(clickTaskType)) {
            // For a notice the notice itself is fetched before the screen opens, and the raw reply
            // is passed on as a string along with the ids needed for submitting results.
            final String rootId = taskJObject.optString("id");
            final String chapterId = mTaskDatas.get(groupPosition)
                    .optString("task");
            final String surveyId = taskJObject.optJSONObject("content")
                    .optString("id");
            final String surveyResultId = taskJObject.optJSONObject("content")
                    .optString("notice_result");
            final int ratio = taskJObject.optInt("ratio");
            // The row's "task" value is sent as the task query parameter and also passed on as
            // notice_task.
            String url = AppConfig.getHost() + "survey/notice/" + surveyId + "/?task=" + chapterId;
            final int status = currentStatus;
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jResult) {
                    mDialog.dismiss();
                    if (jResult != null) {
                        // Gson maps the reply onto the notice entity only to check that it parses
                        // to a non-null object; the screen receives jResult's text.
                        Gson gson = new Gson();
                        NoticeEntityNew noticeEntity = gson.fromJson(
                                jResult.toString(), NoticeEntityNew.class);
                        if (noticeEntity == null) {
                            showAlertDialog(R.string.learn_record_nodata_tip);
                            return;
                        }
                        Intent intentToNotice = new Intent(getActivity(),
                                ActionNoticePager.class);
                        Bundle dataBundle = new Bundle();
                        // A notice whose status is 3 or 4 opens read-only; any other status opens
                        // editable.
                        if (status == 3 ||
                                status == 4) {
                            dataBundle.putBoolean("notice_editable", false);
                        } else {
                            dataBundle.putBoolean("notice_editable", true);
                        }

                        dataBundle.putString("notice_entity",
                                jResult.toString());
                        dataBundle.putString("notice_result", surveyResultId);
                        dataBundle.putString("notice_id", surveyId);
                        dataBundle.putString("notice_task", chapterId);
                        dataBundle.putString("notice_submit_ratio_id", rootId);
                        dataBundle.putString("task_id", mClickedTaskGroupId);
                        dataBundle.putInt("ratio", ratio);
                        dataBundle.putString("task_root_id", mClickedTaskGroupId);
                        dataBundle.putBoolean("task_is_fire", mIsFireTask);
                        intentToNotice.putExtras(dataBundle);
                        getActivity().startActivity(intentToNotice);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    // 401 and 403 show the token alert, 404 shows the "deleted" alert, and every
                    // other failure, including one with no network response, shows the generic
                    // failure alert.
                    if (error != null && error.networkResponse != null) {
                        if (error.networkResponse.statusCode == 401
                                || error.networkResponse.statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            return;
                        } else if (error.networkResponse.statusCode == 404) {
                            showAlertDialog(R.string.act_notice_has_deleted);
                            return;
                        }
                    }
                    // Reached for any failure not handled by the status checks above.
                    showAlertDialog(R.string.common_get_data_failed);
                }
            };
            Log.v("tbp", "notice url:" + url);
            mRequestHelper.getJSONObject4Get(url,
                    AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        } else if ("applysystem".equals(clickTaskType)) {
            // task_id here is the content item's id, while task_root_id carries the group row id.
            String taskId = taskJObject.optString("id");
            String applySystemId = taskJObject.optJSONObject("content").optString("id");
            Intent intentToApply = new Intent(getActivity(), TaskAttendPager.class);
            Bundle dataBundle = new Bundle();
            // The history flag is added only for status 3 or 4; for other statuses the extra is
            // absent rather than false.
            if (currentStatus == 3 ||
                    currentStatus == 4) {
                dataBundle.putBoolean("apply_from_history", true);
            }
            dataBundle.putString("task_id", taskId);
            dataBundle.putString("task_root_id",
                    mClickedTaskGroupId);
            dataBundle.putString("apply_system_id", applySystemId);
            dataBundle.putBoolean("task_is_fire", mIsFireTask);
            intentToApply.putExtras(dataBundle);
            getActivity().startActivity(intentToApply);
        }
    }

    /**
     * Maps a dependency's type to the localized name used in the dependency alerts.
     */
    private String getTipType(String type) {
        if ("course".equals(type)) {
            return getString(R.string.task_title_bar_course);
        } else if ("exam".equals(type)) {
            return getString(R.string.task_title_bar_exams);
        } else if ("survey".equals(type)) {
            return getString(R.string.task_title_bar_surveys);
        } else if ("notice".equals(type)) {
            return getString(R.string.task_title_bar_notices);
        } else if ("applysystem".equals(type)) {
            return getString(R.string.task_attend_bar_title);
        } else if ("livecourse".equals(type)) {
            return getString(R.string.course_video_bar_tilte);
        } else {
            // Unknown types fall back to the same text as "course".
            return getString(R.string.task_title_bar_course);
        }
    }


    /**
     * String-message variant of the one-button alert; the confirm button only closes it.
     */
    private void showAlertDialog(String message) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(message);
        builder.setOnPositiveClickListener(
                R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * Resource-id variant of the same alert.
     */
    private void showAlertDialog(int messageRes) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(messageRes);
        builder.setOnPositiveClickListener(
                R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * Last points response from getUserScoreInfo; null until the first success, and while null a
     * tap on the score does nothing.
     */
    private JSONObject mGEIJson;

    /**
     * Refreshes the score on every resume; the fire-task handling below runs only when
     * onGroupClick set mIsFireTask before a screen opened.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserScoreInfo();
        // Runs on the first resume after a fire task (plan_type 10) was opened. An exam result
        // refreshes the row directly. A pending ratio is submitted first and the row refreshed
        // after success. Otherwise the row is just refreshed.
        if (mIsFireTask) {
            // Cleared first, so the block runs once per opened fire task even if the request below
            // fails.
            mIsFireTask = false;
            GeneralTools.dazhi("月后积分任务-----");
            if (mIsExam) {
                singleTaskRefresh(mClickedTaskGroupId, true);
            } else if (mShouldSubmit) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (mDialog != null) {
                    mDialog.show();
                }

                // The ratio goes as a string form parameter, so mSubmitRatio 80 is sent as "80" in
                // a PUT to the task's URL.
                Map<String, String> params = new HashMap<String, String>();
                params.put("ratio", String.valueOf(mSubmitRatio));
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        singleTaskRefresh(mClickedTaskGroupId, true);
                        // On success the row is refreshed and the pending entry for this id
                        // removed; singleTaskRefresh closes the wait dialog on its paths.
                        NetStateService.removePendingRatio(mSubmitId);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        // On failure the ratio is stored as pending under mSubmitId and the row is
                        // not refreshed.
                        NetStateService.putPendingRatio(mSubmitId,
                                mSubmitRatio);
                    }
                };

                String url = AppConfig.getHost() + "notification/user-task/"
                        + mSubmitId + "/";
                mRequestHelper.getJSONObject4Put(url, params,
                        AppConfig.HTTP_TIMEOUT, true, listener,
                        errorListener);
            } else {
                singleTaskRefresh(mClickedTaskGroupId, true);
            }
        }
    }

    /**
     * Closes the wait dialog and undoes the registration made in onCreate before the fragment goes
     * away.
     */
    @Override
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // The proxy is static and shared, so without this it would keep dispatching task and
        // avatar callbacks to this destroyed fragment.
        listeners.removeListener(this);
        super.onDestroy();
    }

    /**
     * Saves the current rows, placeholder rows included, as one JSON array under CACHE_KEY; an
     * empty list writes nothing and the previous cache stays.
     */
    private void cacheTaskDatas() {
        if (mTaskDatas != null && mTaskDatas.size() > 0) {
            try {
                JSONArray jArray = new JSONArray();
                for (JSONObject jObject : mTaskDatas) {
                    jArray.put(jObject);
                }
                if (mCache == null) {
                    mCache = ACache.get(getActivity());
                }
                mCache.put(CACHE_KEY, jArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the array that getCacheTaskDatas' counterpart saves; returns null when nothing is
     * cached or reading fails, and onCreate then shows no cached rows.
     */
    private JSONArray getCacheTaskDatas() {
        JSONArray jArray = null;
        try {
            if (mCache == null) {
                mCache = ACache.get(getActivity());
            }
            jArray = mCache.getAsJSONArray(CACHE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jArray;
    }

    /**
     * Fetches the points rules and shows them in a dialog; a null reply or a failure shows a short
     * failure toast, with the token alert added for 401 or 403.
     */
    public void getScoreRulesInfo() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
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
                        Toast.makeText(getActivity(),
                                R.string.common_get_data_failed,
                                Toast.LENGTH_SHORT).show();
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
                Toast.makeText(getActivity(), R.string.common_get_data_failed,
                        Toast.LENGTH_SHORT).show();
                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "statistic/points/rules/";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Builds four paragraphs of rules text from the reply's arrays: element 0 of each action array
     * fills the first, and elements 3, 2 and 1 of each content-type array fill the second, third
     * and fourth. A missing key or a too-short array throws, and the catch shows an error toast
     * instead of the dialog.
     */
    protected void showWhatGei(JSONObject rulseJson) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View layout = layoutInflater.inflate(R.layout.what_tei_dialog, null);
        TextView contentTv = (TextView) layout.findViewById(R.id.content);
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        try {
            // optJSONArray returns null for a missing key, so the getString call on it throws and
            // ends in the catch below.
            String signInfo = getString(R.string.score_detail_rules_1,
                    rulseJson.optJSONArray("rewardpointsinitvalue").getString(0),
                    rulseJson.optJSONArray("activityrecord").getString(0),
                    rulseJson.optJSONArray("commenttonews").getString(0),
                    rulseJson.optJSONArray("praisetonews").getString(0),
                    rulseJson.optJSONArray("usersharenews").getString(0),
                    rulseJson.optJSONArray("plane").getString(0),
                    rulseJson.optJSONArray("planediscuss").getString(0),
                    rulseJson.optJSONArray("praisetoplanediscussion")
                            .getString(0));
            // Per content type, index 3 feeds the second paragraph, index 2 the third and index 1
            // the fourth.
            String examInfo = getString(R.string.score_detail_rules_2,
                    rulseJson.optJSONArray("course").getString(3),
                    rulseJson.optJSONArray("newexam").getString(3),
                    rulseJson.optJSONArray("notice").getString(3),
                    rulseJson.optJSONArray("survey").getString(3),
                    rulseJson.optJSONArray("mobiletask").getString(3),
                    rulseJson.optJSONArray("lightapp").getString(3));
            String onTimeInfo = getString(R.string.score_detail_rules_3,
                    rulseJson.optJSONArray("course").getString(2),
                    rulseJson.optJSONArray("newexam").getString(2),
                    rulseJson.optJSONArray("notice").getString(2),
                    rulseJson.optJSONArray("survey").getString(2),
                    rulseJson.optJSONArray("mobiletask").getString(2),
                    rulseJson.optJSONArray("lightapp").getString(2));
            String disInfo = getString(R.string.score_detail_rules_4,
                    rulseJson.optJSONArray("course").getString(1),
                    rulseJson.optJSONArray("newexam").getString(1),
                    rulseJson.optJSONArray("notice").getString(1),
                    rulseJson.optJSONArray("survey").getString(1),
                    rulseJson.optJSONArray("mobiletask").getString(1),
                    rulseJson.optJSONArray("lightapp").getString(1));

            spanString.append(signInfo).append(examInfo).append(onTimeInfo)
                    .append(disInfo);
            // The span runs from the start up to and including the first colon; example: a colon
            // at index 5 colours characters 0 to 5. With no colon, indexOf gives -1 and the span
            // is empty.
            int index1 = signInfo.indexOf(":") + 1;
            spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, index1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentTv.setText(spanString);

            MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(getActivity());
            builder.setCustomView(layout);
            builder.setOnPositiveClickListener(R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "获取积分规则信息错误!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Asks the server for the company's expiry state, then either opens the admin console or shows
     * a message. Users whose stored role name differs from the fixed top-role value go straight to
     * the console for status 0, 1 and 2; status 3 shows a message to everyone without continuing;
     * any other status does nothing.
     */
    public void getAdminStatus() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    if (response != null) {
                        GeneralTools.dazhi("到期----》" + response.toString());
                        JSONObject detailJO = response.optJSONObject("detail");
                        // Compared against a fixed role name read from preferences; an empty
                        // stored value never matches.
                        boolean isCompanyAdmin = "顶级管理员".equals(Preferences.getString("role_name",""));
                        int status = detailJO.optInt("status");
                        int renew_status = detailJO.optInt("renew_status");
                        // Status 0 with renew_status 1 or 2 shows the first renewal message and
                        // continues on confirm, renew_status 3 shows the second and stops, and any
                        // other value opens the console directly.
                        if (status == 0) {
                            if (isCompanyAdmin) {
                                if (renew_status == 1) {
                                    showDialogWithMessage(getString(R.string.admin_restatus_message_1,detailJO.optString("manage_name"),detailJO.optString("manage_phone")), true);
                                } else if (renew_status == 2) {
                                    showDialogWithMessage(getString(R.string.admin_restatus_message_1,detailJO.optString("manage_name"),detailJO.optString("manage_phone")), true);
                                } else if (renew_status == 3) {
                                    showDialogWithMessage(getString(R.string.admin_restatus_message_2,detailJO.optString("manage_name"),detailJO.optString("manage_phone")), false);
                                } else {
                                    goToAdmin();
                                }
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 1) {
                            if (isCompanyAdmin) {
                                // Only the first ten characters are parsed as yyyy-MM-dd; a
                                // shorter value throws and the catch just logs it.
                                String oldTime = detailJO.optString("expired_time").substring(0, 10);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date old = sdf.parse(oldTime);
                                Calendar expired = Calendar.getInstance();
                                expired.setTime(old);
                                // Calendar months start at 0, hence the +1; month index 2 is shown
                                // as 3. Non-Chinese locales get a slash-separated form.
                                String exp1 = expired.get(Calendar.YEAR) + "年" + (expired.get(Calendar.MONTH) + 1) + "月" + expired.get(Calendar.DAY_OF_MONTH) + "日";
                                String exps = exp1;
                                if (!GeneralTools.isZh(getActivity())) {
                                    exps = expired.get(Calendar.YEAR) + "/" + (expired.get(Calendar.MONTH) + 1) + "/" + expired.get(Calendar.DAY_OF_MONTH);
                                }
                                // The second date shown is 14 days after expiry; its Chinese form
                                // omits the year.
                                expired.add(Calendar.DAY_OF_MONTH, 14);
                                String exp2 = expired.get(Calendar.MONTH) + 1 + "月" + expired.get(Calendar.DAY_OF_MONTH) + "日";
                                String exps2 = exp2;
                                if (!GeneralTools.isZh(getActivity())) {
                                    exps2 = expired.get(Calendar.YEAR) + "/" + (expired.get(Calendar.MONTH) + 1) + "/" + expired.get(Calendar.DAY_OF_MONTH);
                                }
                                showDialogWithMessage(getString(R.string.admin_status_message_1, exps,exps2 ,detailJO.optString("manage_name"), detailJO.optString("manage_phone")), true);
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 2) {
                            if (isCompanyAdmin) {
                                String oldTime = detailJO.optString("expired_time").substring(0, 10);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date old = sdf.parse(oldTime);
                                Calendar calendarE = Calendar.getInstance();
                                calendarE.setTime(old);
                                String exp1 = calendarE.get(Calendar.YEAR) + "年" + (calendarE.get(Calendar.MONTH) + 1) + "月" + calendarE.get(Calendar.DAY_OF_MONTH) + "日";
                                String exps = exp1;
                                if (!GeneralTools.isZh(getActivity())) {
                                    exps = calendarE.get(Calendar.YEAR) + "/" + (calendarE.get(Calendar.MONTH) + 1) + "/" + calendarE.get(Calendar.DAY_OF_MONTH);
                                }
                                calendarE.add(Calendar.DAY_OF_MONTH, 14);
                                Calendar calendarN = Calendar.getInstance();
                                // Whole days from now to expiry plus 14, truncated by integer
                                // division, with 1 added. Example: 36 hours left gives 1 day and
                                // shows 2.
                                long cha = (calendarE.getTimeInMillis() - calendarN.getTimeInMillis())/(1000*60*60*24);
                                String remaind = String.valueOf(cha + 1);
                                showDialogWithMessage(getString(R.string.admin_status_message_2, exps, remaind,detailJO.optString("manage_name"), detailJO.optString("manage_phone")), true);
                            } else {
                                goToAdmin();
                            }
                        } else if (status == 3) {
                            // Status 3 applies the same date formatting for every user and shows
                            // the last message without opening the console.
                            String oldTime = detailJO.optString("expired_time").substring(0, 10);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            Date old = sdf.parse(oldTime);
                            Calendar expired = Calendar.getInstance();
                            expired.setTime(old);
                            String exp1 = expired.get(Calendar.YEAR) + "年" + (expired.get(Calendar.MONTH) + 1) + "月" + expired.get(Calendar.DAY_OF_MONTH) + "日";
                            String exps = exp1;
                            if (!GeneralTools.isZh(getActivity())) {
                                exps = expired.get(Calendar.YEAR) + "/" + (expired.get(Calendar.MONTH) + 1) + "/" + expired.get(Calendar.DAY_OF_MONTH);
                            }
                            showDialogWithMessage(getString(R.string.admin_status_message_3, exps,detailJO.optString("manage_name"), detailJO.optString("manage_phone")), false);
                        }
                    } else {
                        Toast.makeText(getActivity(),
                                R.string.common_get_data_failed,
                                Toast.LENGTH_SHORT).show();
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
                Toast.makeText(getActivity(), R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                if (error != null) {
                    if (error.networkResponse != null && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "company/expired_time/" + "?domain=" + AppConfig.getDomain();
        // Uses a fixed 180000 ms (180 s) timeout instead of AppConfig.HTTP_TIMEOUT.
        mRequestHelper.getJSONObject4Get(url, 180000, true, listener, errorListener);
    }

    /**
     * Opens the admin console, choosing a separate activity class for one package build, with the
     * custom slide-in transition.
     */
    private void goToAdmin() {
        Intent intent = new Intent(getActivity(), MPSSuperPager.class);
        if (AppConfig.getPackage().equals(AppConfig.NJWIWJ_PACKAGE)) {
            intent = new Intent(getActivity(), MPSSuperPagerWiwj.class);
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
    }

    /**
     * One-button message; when isCanGo is true, confirming also opens the admin console.
     */
    private void showDialogWithMessage(String message, final boolean isCanGo) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(message);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        if (isCanGo)
                            goToAdmin();
                    }
                });
        builder.create().show();
    }

    /**
     * One handler for every clickable view: header shortcuts first, then tab and label lookups by
     * view identity, each of which returns once matched.
     */
    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any handling.
        if(GKUtils.isFastDoubleClick()){
            return;
        }
        if (v == mGoAdmin) {
            mIsAdmin = Preferences.getBoolean(
                    "admin_permisson", false);
            mIsMobileTask = Preferences.getBoolean(
                    "can_plan", false);
            // Admin permission takes precedence: the expiry check runs for admins, and only
            // non-admins with the plan flag go to the mobile task screen.
            if (mIsAdmin) {
                getAdminStatus();
            } else if (mIsMobileTask) {
                Intent intent = new Intent(getActivity(), MPSMobileTaskPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        } else if (v == mGEIScore || v == mScoreName) {
            // The detail screen receives the raw points response as a string; before the first
            // response arrives the tap does nothing.
            if (mGEIJson != null) {
                Intent intent = new Intent(getActivity(), MPSGEIPager.class);
                intent.putExtra("gei_json", mGEIJson.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.v4_anim_right_in_3s,
                        R.anim.v4_anim_zoomout_95p_3s);
            }
        } else if (v == mSettingIcon) {
            Intent intent = new Intent(getActivity(), MPSSettingPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mScoreDetail) {// 积分规则
            getScoreRulesInfo();
        } else if (v == mUserLayout || v == mName) {
            Intent intent = new Intent(getActivity(), MPSUserSettingPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(
                    R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mCustomLayout) {
            // Visitor details sent to the customer-service chat screen: display name, avatar,
            // phone, account name and, when the package lookup succeeds, the app name followed by
            // " V" and the version name.
            Map<String, String> clientInfo = new HashMap<>();
            clientInfo.put("name", AppConfig.getShowName());
            clientInfo.put("avatar", Preferences.getString("icon", ""));
            clientInfo.put("tel", Preferences.getString("phone", ""));
            clientInfo.put("账号", Preferences.getString("username", ""));
            try {
                // If the own package cannot be found, the version entry is left out and the chat
                // still opens.
                PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(),0);
                String versionName = pInfo.versionName;
                clientInfo.put("来自", getString(R.string.app_name) + " V" + versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            MQIntentBuilder builder = new MQIntentBuilder(getActivity());
            Intent intent = builder.setCustomizedId(Preferences.getString("u_id", ""))
                    .setClientInfo(clientInfo)
                    .build();
            startActivity(intent);
        }

        // A tap on a main-row tab reloads even when that tab is already selected.
        for (int i = 0; i < mTabs.size(); i++) {
            if (v == mTabs.get(i)) {
                mClickTab = i;
                mClickLable = 0;
                changeTabs(i);
                return;
            }
        }

        // A sticky-row tab reloads only when it differs from the current tab.
        for (int i = 0; i < mTabs_stick.size(); i++) {
            if (v == mTabs_stick.get(i) && mClickTab != i) {
                mClickTab = i;
                mClickLable = 0;
                changeTabs(i);
                return;
            }
        }

        // Labels in either row act only when their index differs from mClickLable.
        for (int i = 0; i < mLables.size(); i++) {
            if (v == mLables.get(i) && mClickLable != i) {
                mClickLable = i;
                chandeLable(i);
                return;
            }
        }

        for (int i = 0; i < mLables2.size(); i++) {
            if (v == mLables2.get(i) && mClickLable != i) {
                mClickLable = i;
                chandeLable(i);
                return;
            }
        }
    }

    /**
     * Highlights the label at position in both rows, stores its category id and reloads the list
     * for it. position must be a valid index into mCategoryDatas.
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
        for (int i = 0; i < mLables2.size(); i++) {
            if (i == position) {
                mLables2.get(i).setTextColor(Color.WHITE);
                mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_red);
            } else {
                mLables2.get(i).setTextColor(Color.parseColor("#7c7c7c"));
                mLables2.get(i).setBackgroundResource(R.drawable.task_lable_item_grey);
            }
        }
        // mLableId changes even when the reload below is skipped, so the next pull-to-refresh uses
        // the new label.
        String labelId = mCategoryDatas.get(position).optString("id");
        mLableId = labelId;
        // While another load is in flight only the highlight and mLableId change; no request is
        // made.
        if (!mIsLoading) {
            getTaskDatas(labelId, true);
        }
    }

    /**
     * Switches to the tab at position: clears the label filter, points both URLs at the tab's
     * entries, requests its categories and its task list, and restyles both tab rows. Callers set
     * mClickTab first, so the adapter built from the reply uses the new tab.
     */
    private void changeTabs(int position) {
        mLableId = "";
        for (int i = 0; i < mTabs.size(); i++) {
            if (i == position) {
                // The URLs are switched before the two requests because both read them.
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
     * Index of the first row whose id equals taskId, or -1; placeholder rows have no id and never
     * match. A null taskId throws, and the catch returns -1.
     */
    private int getPositionFromTaskId(String taskId) {
        try {
            int position = -1;
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String groupId = mTaskDatas.get(i).optString("id");
                if (taskId.equals(groupId)) {
                    position = i;
                    break;
                }
            }
            return position;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Like getPositionFromTaskId but skips exceptPosition, so the tapped row cannot match its own
     * dependency.
     */
    private int getPositionFromSectionId(String sectionId, int exceptPosition) {
        try {
            int position = -1;
            for (int i = 0; i < mTaskDatas.size(); i++) {
                String groupId = mTaskDatas.get(i).optString("id");
                if (groupId.equals(sectionId) && i != exceptPosition) {
                    position = i;
                    break;
                }
            }
            return position;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Searches every content item of every row for one whose nested content id equals sectionId
     * and returns that item's ratio. Returns 0 when nothing matches or when a row without content
     * makes the scan throw.
     */
    private int getTaskRatioFromSectionId(String sectionId) {
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                JSONArray dataArray = mTaskDatas.get(i).optJSONArray("content");
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject dataJobect = dataArray.optJSONObject(j);
                    String dataId = dataJobect.optJSONObject("content").optString("id");
                    if (sectionId.equals(dataId)) {
                        return dataArray.optJSONObject(j).optInt("ratio");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Result flags for a fire task: set through onSingleTaskConfigChanged, cleared in
     * onGroupClick, and acted on once in onResume.
     */
    private boolean mIsExam;
    private boolean mShouldSubmit;
    private int mSubmitRatio;
    private String mSubmitId;
    private boolean mIsFireTask;
    private String mClickedTaskGroupId;

    /**
     * Refetches one task and updates its row. Tabs 1 and 2 are not refreshed, and tab 3 skips rows
     * already at status 3 or 4. An unfinished task replaces its row; a finished one (ratio 100, or
     * status 3 or 4) collapses all groups, is removed and recorded in mDeleteTaskIds, and the
     * categories reload. A fire task is removed only after a delay.
     */
    private void singleTaskRefresh(final String taskId,
                                   final boolean isFire) {
        mRefreshingTaskId = taskId;

        // Looked up again on each call because rows may have moved since the task was opened.
        final int position = getPositionFromTaskId(mRefreshingTaskId);
        if (position != -1) {
            final int sectionStatus = mTaskDatas.get(position).optInt("status");
            // Tabs 1 and 2 return after closing the dialog, leaving mRefreshingTaskId set.
            if (mClickTab == 1 || mClickTab == 2) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return;
            } else if (mClickTab == 3 &&
                    (sectionStatus == 3
                            || sectionStatus == 4)) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                return;
            }
        } else {
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObjectOrigin) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (jObjectOrigin != null) {
                    try {
                        // Wraps the single task in a one-item page,
                        // {"count":1,"next":"null","previous":"null","results":[task]}, so the
                        // same converter used for list pages shapes it.
                        JSONObject jObject = new JSONObject();
                        jObject.put("count", 1);
                        jObject.put("next", "null");
                        jObject.put("previous", "null");
                        JSONArray jsonArray = new JSONArray();
                        jsonArray.put(jObjectOrigin);
                        jObject.put("results", jsonArray);
                        JSONObject responseObject = JSONDataConverter.convertTaskAndHistoryJson(jObject);
                        if (responseObject != null) {
                            JSONObject responseJO = responseObject.optJSONArray("results").optJSONObject(0);
                            // In tab 3 a non-fire refresh only replaces the row, whatever its
                            // progress.
                            if (mClickTab == 3 && !isFire) {
                                mTaskDatas.remove(position);
                                mTaskDatas.add(position, responseJO);
                                mListAdapter.invalidateList();
                                return;
                            }
                            int ratio = responseJO.optInt("ratio", 0);
                            int sectionStatus = responseJO.optInt("status");
                            // Example: ratio 100 with status 1 is finished; ratio 50 with status 4
                            // is finished; ratio 50 with status 2 is replaced in place.
                            boolean isTaskFinished = (ratio == 100 ||
                                    sectionStatus == 3 ||
                                    sectionStatus == 4);
                            if (!isTaskFinished) {
                                mTaskDatas.remove(position);
                                mTaskDatas.add(position, responseJO);
                                mListAdapter.invalidateList();
                            } else {
                                // Groups are collapsed before removal, so no expanded state is
                                // left on a row that shifts into the removed position.
                                int groupSize = mTaskDatas.size();
                                for (int i = 0; i < groupSize; i++) {
                                    mExpandableList.collapseGroup(i);
                                }
                                if (isFire) {
                                    mListAdapter.invalidateList(position);
                                    // A fire task that has just finished first gets a row-level
                                    // refresh at its position. The row is removed 3000 ms (3 s)
                                    // later, so the user sees the finished state before it
                                    // disappears. The removal looks the row up again by task id.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                int pos = getPositionFromTaskId(taskId);
                                                if (pos == -1) {
                                                    return;
                                                }
                                                // The id is recorded before removal because
                                                // saveRemovedSectionIds reads it from the row at
                                                // pos.
                                                saveRemovedSectionIds(pos);
                                                mTaskDatas.remove(pos);
                                                if (mTaskDatas.size() == 0) {
                                                    JSONObject emptyJObject = new JSONObject();
                                                    emptyJObject.put("is_empty", true);
                                                    emptyJObject.put("is_error", false);
                                                    emptyJObject.put("txt", getEmptyText(false));
                                                    mTaskDatas.add(emptyJObject);
                                                }
                                                mListAdapter.invalidateList();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 3000);
                                } else {
                                    // Same order as the delayed path: record the id, remove the
                                    // row, then add a placeholder if the list became empty.
                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    if (mTaskDatas.size() == 0) {
                                        JSONObject emptyJObject = new JSONObject();
                                        emptyJObject.put("is_empty", true);
                                        emptyJObject.put("is_error", false);
                                        emptyJObject.put("txt", getEmptyText(false));
                                        mTaskDatas.add(emptyJObject);
                                    }
                                    mListAdapter.invalidateList();
                                }
                                // Categories reload after a removal; for a fire task this runs
                                // before the delayed removal itself.
                                getCategoryDatas();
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
                if (error != null) {
                    if (error.networkResponse != null
                            && (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403)) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        String url;
        // One package build fetches single tasks from a custom host and path.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        } else {
            url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        }
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Adds the id of the row at position to mDeleteTaskIds, so later dependency checks treat that
     * task as done; it must run before the row is removed. Repeated ids are allowed and do not
     * change contains().
     */
    private void saveRemovedSectionIds(int position) {
        try {
            String sectionId = mTaskDatas.get(position).optString("id");
            mDeleteTaskIds.add(sectionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry that selects tab 0 with the "all" label and reloads it.
     */
    public void changeNewMes() {
        mClickTab = 0;
        mClickLable = 0;
        changeTabs(0);
    }

    /**
     * Proxy callback for a task changed elsewhere; refreshed as a non-fire task, so a finished one
     * is removed at once.
     */
    @Override
    public void onSingleTaskChanged(String taskId) {
        singleTaskRefresh(taskId, false);
    }

    /**
     * Only stores the values; they take effect in onResume, and only when the opened task was a
     * fire task.
     */
    @Override
    public void onSingleTaskConfigChanged(boolean isExam,
                                          boolean shouldSubmit,
                                          int submitRatio,
                                          String submitId) {
        this.mIsExam = isExam;
        this.mShouldSubmit = shouldSubmit;
        this.mSubmitRatio = submitRatio;
        this.mSubmitId = submitId;
    }

    /**
     * Handles a task's collected state changing. In tab 3 the row is removed locally without a
     * request. Other tabs refetch the task: tabs 1 and 2 replace the row, and tab 0 replaces it
     * while unfinished or removes it once finished.
     */
    @Override
    public void onCollectTaskChanged(String taskId) {
        mRefreshingTaskId = taskId;

        final int position = getPositionFromTaskId(mRefreshingTaskId);
        if (position == -1) {
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        try {
            // No request is made in tab 3; the row goes straight away and the categories reload.
            if (mClickTab == 3) {
                saveRemovedSectionIds(position);
                mTaskDatas.remove(position);
                if (mTaskDatas.size() == 0) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("is_empty", true);
                    jObject.put("is_error", false);
                    jObject.put("txt", getEmptyText(false));
                    mTaskDatas.add(jObject);
                }
                mListAdapter.invalidateList();
                getCategoryDatas();
            } else {
                Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jObjectOrigin) {
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        if (jObjectOrigin != null) {
                            try {
                                JSONObject jObject = new JSONObject();
                                jObject.put("count", 1);
                                jObject.put("next", "null");
                                jObject.put("previous", "null");
                                JSONArray jsonArray = new JSONArray();
                                jsonArray.put(jObjectOrigin);
                                jObject.put("results", jsonArray);
                                JSONObject responseObject = JSONDataConverter.convertTaskAndHistoryJson(jObject);
                                if (responseObject != null) {
                                    JSONObject responseJO = responseObject.optJSONArray("results").optJSONObject(0);
                                    // Tabs 1 and 2 keep the row and only refresh its content,
                                    // whatever its progress.
                                    if (mClickTab == 1 || mClickTab == 2) {
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, responseJO);
                                        mListAdapter.invalidateList();
                                        return;
                                    }
                                    int ratio = responseJO.optInt("ratio", 0);
                                    int sectionStatus = responseJO.optInt("status");
                                    boolean isTaskFinished = (ratio == 100
                                            || sectionStatus == 3
                                            || sectionStatus == 4);
                                    if (!isTaskFinished) {
                                        mTaskDatas.remove(position);
                                        mTaskDatas.add(position, responseJO);
                                        mListAdapter.invalidateList();
                                    } else {
                                        // 1.收起所有列表
                                        int groupSize = mTaskDatas.size();
                                        for (int i = 0; i < groupSize; i++) {
                                            mExpandableList.collapseGroup(i);
                                        }
                                        saveRemovedSectionIds(position);
                                        mTaskDatas.remove(position);
                                        if (mTaskDatas.size() == 0) {
                                            JSONObject emptyJObject = new JSONObject();
                                            emptyJObject.put("is_empty", true);
                                            emptyJObject.put("is_error", false);
                                            emptyJObject.put("txt", getEmptyText(false));
                                            mTaskDatas.add(emptyJObject);
                                        }
                                        mListAdapter.invalidateList();
                                        getCategoryDatas();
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
                        if (error != null) {
                            if (error.networkResponse != null
                                    && (error.networkResponse.statusCode == 401
                                    || error.networkResponse.statusCode == 403)) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            }
                        }
                    }
                };
                String url;
                if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                    url = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
                } else {
                    url = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
                }
                mRequestHelper
                        .getJSONObject4Get(url,
                                AppConfig.HTTP_TIMEOUT, true, listener,
                                errorListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies one label scroller's position onto the other, so the pinned and in-list label rows
     * stay aligned.
     */
    @Override
    public void onScrollChanged(SynHorScrollView scrollView, int x, int y,
                                int oldx, int oldy) {
        if (scrollView == mScrool) {
            mScrool2.scrollTo(x, y);
        } else if (scrollView == mScrool2) {
            mScrool.scrollTo(x, y);
        }
    }

    /**
     * Pull-to-refresh reloads the score and categories, updates the "last updated" label,
     * collapses every group, and reloads the task list without the wait dialog.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        getUserScoreInfo();
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // Every group is collapsed before the rows are replaced.
        int groupSize = mTaskDatas.size();
        for (int i = 0; i < groupSize; i++) {
            mExpandableList.collapseGroup(i);
        }

        getCategoryDatas();
        // If a load is already running, no second one starts, and the pull-to-refresh animation
        // is ended here, since a next-page load does not end it.
        if (!mIsLoading) {
            getTaskDatas(mLableId, false);
        } else {
            // Posted to the list view's queue instead of being called inside this callback.
            mRefreshExpandListView.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshExpandListView.onRefreshComplete();
                }
            });
        }
    }

    /**
     * Proxy callback when the avatar changes; redraws the header through setUserHeader.
     */
    @Override
    public void onHeadChanged(String iconSrc) {
        setUserHeader(iconSrc);
    }
}
