/*
 * Shows one category's ongoing tasks in a pull-to-refresh expandable list. Pages are fetched from
 * the server with Volley, and further pages are appended when scrolling stops at the bottom. All
 * rows live as JSONObjects in mTaskDatas, which the adapter, click handling and refresh callbacks
 * share; each change edits that list and then rebuilds or invalidates the adapter. A group click
 * checks the row's "invalid" flag and its "depends" entries against other rows, then either
 * fetches the row's status and opens a mobile-task or light-app screen, or toggles expansion.
 * Change notifications arriving through the static listener proxy re-fetch a single row and
 * replace or remove it.
 */
package com.ralrano.model.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.model.task.MPSTaskExpandableListAdapter;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地课程 二级列表
 * */
public class MPSClassCourseFragment extends Fragment implements View.OnClickListener, OnSingleTaskChangedListener,android.widget.AbsListView.OnScrollListener,
        ExpandableListView.OnGroupClickListener, PullToRefreshBase.OnRefreshListener<ExpandableListView>{
    /**
     * TAG is also the key passed to AppConfig.getRequestHelper in onViewCreated, so every request
     * here goes through the helper obtained for this tag.
     */
    public static final String TAG = "MPSClassCourseFragment";
    /**
     * 列表的适配器*/
    private MPSTaskExpandableListAdapter mListAdapter;
    /**
     * 过程框*/
    private MPSWaitDialog mDialog;
    /**
     * 请求句柄*/
    private VolleyRequestHelper mRequestHelper;
    /**
     * 下拉刷新一级列表*/
    private PullToRefreshExpandableListView mRefreshExpandableListView;
    /**
     * 二级列表*/
    private ExpandableListView mExpandableList;
    /**
     * 任务变化的监听代理*/
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class,OnSingleTaskChangedListener.class);
    /**
     * 任务列表的数据*/
    private  List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();
    // 已移除的任务ID
    private List<String> mDeleteTaskIds = new ArrayList<String>();
    /**
     * 任务列表的加载更多布局*/
    private View mMoreView;
    /**
     * 类别id*/
    private int mCategoryId;
    /**
     * 任务url*/
    private String mTaskUrl;
    /**
     * 是否是考试*/
    private boolean mIsExam;
    /**
     * 是否要提交*/
    private boolean mShouldSubmit;
    /**
     * 比率*/
    private int mSubmitRatio;
    /**
     * Index of the group last toggled in the expand/collapse branch of onGroupClick; it is used to
     * collapse that group when another one opens, and stays -1 until the first such click.
     */
    private int mLastClickGroupPos = -1;
    /**
     * 正在刷新的任务id*/
    public static String mRefreshingTaskId = null;
    /**
     *是否正在加载*/
    private boolean mIsLoading;
    /**
     * 下一页的URL*/
    private String mNextUrl;
    /**
     * 是否是最后一个列表项可视*/
    private boolean mLastItemVisible;
    /**
     * 渲染器*/
    private LayoutInflater mInflater;
    /**
     * 被点击的任务id*/
    private String mClickedTaskGroupId;
    /**
     * 是否是月后积分任务*/
    private boolean mIsFireTask;
    /**
     * uuid delivered by onSingleTaskConfigChanged; onResume puts it in the PUT URL for the
     * progress submission and uses it as the key for NetStateService pending ratios. onGroupClick
     * resets it to null.
     */
    private String mSubmitId;

    private LinearLayout mTopStickLayout;
    private LinearLayout mScroolTabContain;
    private ArrayList<TextView> mTabs = new ArrayList<TextView>();
    private LinearLayout mSubScrollTabContain;

    /**工厂方法
     * */
    public static MPSClassCourseFragment newInstance(int categoryId) {
        // The category id travels in the arguments under "categoryId" and onViewCreated reads it
        // back, so the fragment must be created here or given the same argument, since
        // getArguments() is otherwise null.
        Bundle bundle = new Bundle();
        bundle.putInt("categoryId", categoryId);
        MPSClassCourseFragment fragment = new MPSClassCourseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The inflated layout must contain the refreshExpandList view that onViewCreated looks up.
        return inflater.inflate(R.layout.fragment_class_course, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The query asks for 6 rows per page for this category; getTaskDatas appends its
        // siteShorts argument directly to this string.
        mCategoryId = getArguments().getInt("categoryId");
        mTaskUrl = AppConfig.getHostV2()
                + "notification/learner/usertask/ongoing-plan/?count=6&cat_id="
                + mCategoryId;
        // Registers with the static proxy so the change callbacks below can reach this fragment;
        // the matching removeListener call is in onDestroy.
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // 加载布局中的相关控件
        mDialog = new MPSWaitDialog(getActivity(),ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the wait dialog cancels the helper's pending request and
                        // clears mIsLoading, so a later pull or scroll can start a fresh load.
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                });
        mRefreshExpandableListView = (PullToRefreshExpandableListView) view.findViewById(R.id.refreshExpandList);
        // This fragment handles the pull itself in onRefresh; scroll and group-click events of the
        // inner ExpandableListView are handled below as well.
        mRefreshExpandableListView.setOnRefreshListener(this);
        mExpandableList = mRefreshExpandableListView.getRefreshableView();
        mExpandableList.setOnScrollListener(this);
        mExpandableList.setOnGroupClickListener(this);
        // 任务列表的加载更多
        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer starts hidden; onScrollStateChanged shows it while a next page is being
        // requested.
        mMoreView.setVisibility(View.GONE);
        // Added as a non-selectable footer before setAdapter runs, so it sits below the groups and
        // cannot be clicked as a row.
        mExpandableList.addFooterView(mMoreView, null, false);
        // Only starts the request; its handlers later replace or invalidate the adapter that is
        // created just below.
        getTaskDatas("", true);
        // 二级列表
        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper, false,0);
        mExpandableList.setAdapter(mListAdapter);
    }
    /***
     * 随组件加载时获取数据*/
    private void getTaskDatas(String siteShorts,boolean showDialog) {
        // An already showing dialog is dismissed first so it is not shown twice; pull-to-refresh
        // passes showDialog false because the pull header already shows progress.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null && showDialog) {
            mDialog.show();
        }
        // While true, onRefresh and onScrollStateChanged start no overlapping load; the response
        // handlers and the dialog cancel clear it.
        mIsLoading = true;
        Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (null != response){
                        Log.e("测试一下",response.toString());
                    }
                    // Loading flag, dialog and pull header are reset before the isAdded check, so
                    // they are cleared even when the fragment has been detached; the list itself
                    // is only changed while attached.
                    mIsLoading = false;
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandableListView.onRefreshComplete();
                    if (!isAdded()) {
                        return;
                    }
                    // A null from the converter is treated like a failed load further down and
                    // shown as an error placeholder row.
                    response = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (response != null) {
                        // optString gives "" for a missing "next", and a JSON null can arrive as
                        // the text "null"; both count as "no further page" here and in
                        // onScrollStateChanged.
                        mNextUrl = response.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        // A full load replaces all rows instead of appending, so pull-to-refresh
                        // discards pages loaded by scrolling.
                        mTaskDatas.clear();
                        JSONArray results = response.optJSONArray("results");
                        if (results != null && results.length() > 0) {
                            for (int i = 0; i < results.length(); i++) {
                                mTaskDatas.add(results.optJSONObject(i));
                            }
                        } else {
                            // With no results, the adapter gets one placeholder row with is_empty
                            // true and is_error false, carrying the text from getEmptyText.
                            JSONObject emptyContent = new JSONObject();
                            emptyContent.put("is_empty", true);
                            emptyContent.put("is_error", false);
                            emptyContent.put("txt", getEmptyText(false));
                            mTaskDatas.add(emptyContent);
                        }
                    } else {
                        // Clearing mNextUrl stops further page requests; the placeholder is marked
                        // is_error true to tell it apart from an empty category.
                        mNextUrl = "";
                        mTaskDatas.clear();
                        mMoreView.setVisibility(View.GONE);
                        JSONObject emptyContent = new JSONObject();
                        emptyContent.put("is_empty", true);
                        emptyContent.put("is_error", true);
                        emptyContent.put("txt", getEmptyText(true));
                        mTaskDatas.add(emptyContent);
                    }
                    // A successful full load builds a new adapter over mTaskDatas instead of
                    // invalidating the existing one.
                    mListAdapter = new  MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper,false,0);
                    mExpandableList.setAdapter(mListAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshExpandableListView.onRefreshComplete();
                    mIsLoading = false;
                    if (!isAdded()) {
                        return;
                    }
                    // On failure all rows are dropped and one error placeholder is shown; an
                    // adapter is only created if none exists yet, otherwise the current one is
                    // invalidated.
                    mTaskDatas.clear();
                    JSONObject emptyContent = new JSONObject();
                    emptyContent.put("is_empty", true);
                    emptyContent.put("is_error", true);
                    emptyContent.put("txt", getEmptyText(true));
                    mTaskDatas.add(emptyContent);
                    if (mListAdapter == null) {
                        mListAdapter = new MPSTaskExpandableListAdapter(getActivity(), mTaskDatas, mRequestHelper,false,0);
                        mExpandableList.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.invalidateList();
                    }
                    // 401 or 403 additionally shows the token-expired alert; the placeholder is
                    // already in place by then, so the return only ends the handler.
                    if (null != error && null != error.networkResponse) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // siteShorts is concatenated straight after the existing query parameters, so a non-empty
        // value has to bring its own separator; this code only passes "".
        String url=mTaskUrl+siteShorts;
        GeneralTools.dazhi("任务列表---"+url);


        mRequestHelper.getJSONObject4Get(url,AppConfig.HTTP_TIMEOUT,true, myReqSuccessListener, myReqErrorListener);
    }

    /**
     * 加载更多的方法*/
    private void loadMoreDatas() {
        // Appends the page at mNextUrl; the caller has already set mIsLoading and shown the
        // footer, and unlike getTaskDatas no wait dialog or isAdded check is involved.
        Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    response = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (response != null) {
                        mNextUrl = response.optString("next");
                        if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl)) {
                            mMoreView.setVisibility(View.GONE);
                        }
                        JSONArray results = response.optJSONArray("results");
                        // A null results array leaves the rows untouched; an empty one adds
                        // nothing and, unlike a full load, no placeholder.
                        if (results != null) {
                            for (int i = 0; i < results.length(); i++) {
                                mTaskDatas.add(results.optJSONObject(i));
                            }
                            // The adapter was built over mTaskDatas, and invalidateList is called
                            // only after the new rows are appended.
                            mListAdapter.invalidateList();
                        }
                    } else {
                        mMoreView.setVisibility(View.GONE);
                        mNextUrl = "";
                    }
                    mIsLoading = false;
                    // The footer is hidden once the page has been handled, whatever "next"
                    // contained.
                    mMoreView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure mNextUrl is kept, so the next idle stop at the bottom retries the
                // same page.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        // 401 or 403 shows the token-expired alert instead of retrying silently.
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl,AppConfig.HTTP_TIMEOUT, true, myReqSuccessListener, myReqErrorListener);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A next page is fetched only when scrolling comes to rest while onScroll has flagged the
        // last item as visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && mLastItemVisible) {
            // Example: mNextUrl "" or "null" hides the footer and requests nothing; a real URL
            // with no load running starts loadMoreDatas.
            if (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl))
            {
                if (!mIsLoading){
                    mIsLoading = true;
                    mMoreView.setVisibility(View.VISIBLE);
                    loadMoreDatas();
                } else {
                    // A load is already running: the footer is shown again but no second request
                    // is sent.
                    mMoreView.setVisibility(View.VISIBLE);
                }
            } else {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // Example: first 4, visible 3, total 7 gives 4 + 3 >= 7, so the bottom is reached; the
        // totalItemCount check keeps an empty list from counting as scrolled to the end.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount){
            mLastItemVisible = true;
        } else {
            mLastItemVisible = false;
        }
    }


    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,int groupPos, long id) {
        try {
            // Submission settings from an earlier click are cleared here;
            // onSingleTaskConfigChanged may set them again, and onResume reads them.
            mIsExam = false;
            mShouldSubmit = false;
            mSubmitRatio = 0;
            mSubmitId = null;
            // The clicked row's id and its plan_type 10 flag are kept for handleGroupClick,
            // openGroupTask and onResume.
            mClickedTaskGroupId = mTaskDatas.get(groupPos).optString("id");
            mIsFireTask = mTaskDatas.get(groupPos).optInt("plan_type") == 10;
            com.umeng.socialize.utils.Log.v("tbp", "lightapp shareable:"+mTaskDatas.get(groupPos));
            // 如果任务过期了，给出提示信息
            if (mTaskDatas.get(groupPos).optBoolean("invalid")) {
                // An invalid row only shows the alert and the click is consumed.
                showAlertDialog(ralrano.core.R.string.task_has_invalid);
                return true;
            }
            // 如果该任务分为多个小节，则需要考虑各小节之间的依赖关系
            JSONArray sections = mTaskDatas.get(groupPos).optJSONArray("depends");
            // Dependencies are checked in order and the first blocking entry ends the click;
            // entries whose id was removed from this list, or with status 3, are passed over.
            if  (null != sections && sections.length() > 0) {
                String title = mTaskDatas.get(groupPos).optString("title");
                for (int i = 0; i < sections.length();i++) {

                    JSONObject section = sections.optJSONObject(i);
                    String secId = section.optString("root_usertask_id");
                    String type = section.optString("type");
                    String name = section.optString("name");
                    int status = section.optInt("status");
                    // 跳过已移除或状态为3的依赖
                    if (mDeleteTaskIds.contains(secId) || status == 3) {
                        continue;
                    }
                    else if (status == 4) {
                        // A dependency with status 4 blocks the click with a message built from
                        // the row title, the type label and the dependency name, and offers no
                        // navigation.
                        showAlertDialog(String.format(
                                getString(ralrano.core.R.string.task_do_depend_title1),title,getTipType(type), name));
                        return true;
                    }
                    // The dependency row is found by matching each row's "id" against
                    // root_usertask_id, never returning the clicked row itself.
                    final int position = getPositionFromSectionId(secId, groupPos);
                    // 依赖的任务不在列表中
                    if (position == -1) {
                        // The dependency is not among the loaded rows, so the click is blocked
                        // with a different message.
                        showAlertDialog(String.format(getString(ralrano.core.R.string.task_do_depend_title3), title,getTipType(type), name));
                        return true;
                    }
                    // The ratio is the dependency row's own ratio.
                    int ratio = mTaskDatas.get(position).optInt("ratio");
                    // 小节未完成
                    if (ratio < 100) {
                        // Example: a dependency row with ratio 60 shows this two-button dialog;
                        // confirming jumps to that row, cancelling only closes it.
                        String msg = String.format(getString(ralrano.core.R.string.task_do_depend_title2),title, getTipType(type), name);
                        MPSAlert2BDialog.Builder mAlertDialog = new MPSAlert2BDialog.Builder(getActivity());
                        mAlertDialog.setTitle(ralrano.core.R.string.dialog_general_title);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                // All groups are collapsed, then the dependency row is expanded:
                                // animated on SDK levels above 14, otherwise expanded and scrolled
                                // to with setSelection.
                                dialog.dismiss();
                                for (int j = 0, limit = mTaskDatas.size(); j < limit; j++) {
                                    mExpandableList.collapseGroup(j);
                                }
                                if (Build.VERSION.SDK_INT > 14) {
                                    mExpandableList.expandGroup(position, true);
                                } else {
                                    mExpandableList.expandGroup(position);
                                    mExpandableList.setSelection(position);
                                }
                            }
                        });
                        mAlertDialog.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                        mAlertDialog.create().show();
                        // A ratio of 100 or more passes this dependency and the loop goes on to
                        // the next one.
                        return true;
                    }
                }
            }
            // 打开任务
            String type = mTaskDatas.get(groupPos).optJSONArray("content").optJSONObject(0).optString("type");
            if ("mobiletask".equals(type)){
                // Mobile tasks and light apps are not expanded; their current status is fetched
                // and a separate screen opens.
                handleGroupClick("mobiletask", groupPos);
                return true;
            }
            // 如果属于轻应用
            else if ("lightapp".equals(type)) {
                handleGroupClick("lightapp", groupPos);
                return true;
            }
            // 其他类型：展开或收起
            else {
                // Any other type toggles the clicked group, and the previously toggled group is
                // collapsed when a different one opens, so at most these two change per click.
                if (mExpandableList.isGroupExpanded(groupPos)) {
                    mExpandableList.collapseGroup(groupPos);
                } else {
                    // 判断上一次点击的位置是否展开，如果展开也要收起来哈
                    if (mLastClickGroupPos != groupPos
                            && mExpandableList
                            .isGroupExpanded(mLastClickGroupPos)) {
                        mExpandableList.collapseGroup(mLastClickGroupPos);
                    }
                    if (Build.VERSION.SDK_INT > 14) {
                        mExpandableList.expandGroup(groupPos, true);
                    } else {
                        mExpandableList.expandGroup(groupPos);
                        mExpandableList.setSelection(groupPos);
                    }
                }
                // 记录上一次点击的位置
                mLastClickGroupPos = groupPos;
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every path returns true, so ExpandableListView never runs its own expand/collapse and
        // all expansion happens explicitly above.
        return true;
    }
    /**获取任务状态后打开任务*/
    private void handleGroupClick(final String taskType, final int groupPosition) {
        // The dialog is dismissed and shown again so exactly one is visible while the status
        // request runs.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mDialog != null) {
            mDialog.show();
        }
        // 请求成功
        Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Any response reaches openGroupTask; a null response, like most failures, passes
                // -1 so the cached row status is used.
                if (null != response) {
                    if (null != response) {
                        int status = response.optInt("status");
                        openGroupTask(taskType, groupPosition, status);
                    }
                    else {
                        openGroupTask(taskType, groupPosition, -1);
                    }
                } else {
                    openGroupTask(taskType, groupPosition, -1);
                }
            }
        };
        // 请求失败
        Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // 401 or 403 shows the token-expired alert and opens nothing; other failures still
                // open the task with the cached status.
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
                openGroupTask(taskType, groupPosition, -1);
            }
        };
        // The URL is built from mClickedTaskGroupId set in onGroupClick, while groupPosition only
        // selects the cached row used later.
        mRequestHelper.getJSONObject4Get(AppConfig.getHostV2()+ "notification/learner/usertask/ongoing-plan/"+ mClickedTaskGroupId + "/",
                AppConfig.HTTP_TIMEOUT, true, myReqSuccessListener, myReqErrorListener);
    }
    /**打开任务的方法*/
    private void openGroupTask(String taskType, int groupPosition, int status) {
        GeneralTools.dazhi("status1----"+status);
        // -1 is the "no fresh status" value and is replaced by the status stored in the row.
        if (status == -1) {
            status = mTaskDatas.get(groupPosition).optInt("status");
        }
        GeneralTools.dazhi("单条数据---"+mTaskDatas.get(groupPosition).toString());
        //增加判断课程的任务类型
        if ("mobiletask".equals(taskType)) {

            // The cached row JSON is re-read by Gson into LearnRecordEntity.Results so it can
            // travel as an Intent extra, which requires a Serializable or Parcelable type.
            Gson gson = new Gson();
            LearnRecordEntity.Results results = gson.fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);
            Intent mpsIntent = new Intent(getActivity(), MPSMobileTaskDetailPager.class);
            // Status 3 or 4 opens the task read-only; example: status 2 sets mCanEdit true.
            if (status == 3 || status == 4) {
                mpsIntent.putExtra("mCanEdit", false);
            } else {
                mpsIntent.putExtra("mCanEdit", true);
            }
            mpsIntent.putExtra("ratio_task_id", mClickedTaskGroupId);
            mpsIntent.putExtra("is_fire_task", mIsFireTask);
            mpsIntent.putExtra("results",results);//结果
            startActivity(mpsIntent);

        }
        // 如果是轻应用任务
        else if ("lightapp".equals(taskType)) {
            // 获取轻应用的相关数据
            String title = mTaskDatas.get(groupPosition).optJSONArray("content")
                    .optJSONObject(0).optJSONObject("content")
                    .optString("name");
            // Title, URL, description, icon, share flag and share id all come from the nested
            // "content" object of the first content entry, while the chapter id comes from the
            // entry itself.
            String url = mTaskDatas.get(groupPosition).optJSONArray("content")
                    .optJSONObject(0).optJSONObject("content")
                    .optString("url");
            String description = mTaskDatas.get(groupPosition)
                    .optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("description");
            String icon = mTaskDatas.get(groupPosition).optJSONArray("content")
                    .optJSONObject(0).optJSONObject("content")
                    .optString("icon");
            String chapterId = mTaskDatas.get(groupPosition)
                    .optJSONArray("content").optJSONObject(0)
                    .optString("id");
            // 轻应用是否可以分享
            boolean shareable = mTaskDatas.get(groupPosition)
                    .optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optBoolean("share_able");
            // 分享用的shareReportId，即轻应用的id
            String shareReportId = mTaskDatas.get(groupPosition)
                    .optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("id");
            Intent intent = new Intent(getActivity(),
                    SuperCreateHtmlSeePager.class);
            // The same status 3 or 4 rule decides html_fromlightapp for the light-app screen.
            if (status == 3 || status == 4) {
                intent.putExtra("html_fromlightapp", false);
            } else {
                intent.putExtra("html_fromlightapp", true);
            }
            intent.putExtra("html_title", title);
            intent.putExtra("html_url", url);
            intent.putExtra("html_description", description);
            intent.putExtra("html_icon", icon);
            intent.putExtra("html_task_id", mClickedTaskGroupId);
            intent.putExtra("html_chapter_id", chapterId);
            intent.putExtra("html_firetask", mIsFireTask);
            intent.putExtra("html_shareable", shareable);
            intent.putExtra("html_share_report_id", shareReportId);
            startActivity(intent);
        }
    }

    /**
     * 得到一个Type标题*/
    private String getTipType(String type) {
        // Maps a dependency type to a label for the alert messages; any unknown or empty type gets
        // the same label as "course".
        return "course".equals(type) ? getString(ralrano.core.R.string.task_title_bar_course) : 
        	"exam".equals(type) ? getString(ralrano.core.R.string.task_title_bar_exams) : 
        		"survey".equals(type) ? getString(ralrano.core.R.string.task_title_bar_surveys) :
        			"notice".equals(type) ? getString(ralrano.core.R.string.task_title_bar_notices) : 
        				"applysystem".equals(type) ? getString(ralrano.core.R.string.task_attend_bar_title) :
        					"livecourse".equals(type) ? getString(ralrano.core.R.string.course_video_bar_tilte):
        			getString(ralrano.core.R.string.task_title_bar_course);
    }

    /**
     * 显示提示对话框*/
    private void showAlertDialog(String msg) {
        // One-button alert built from a ready message string; the confirm button only closes it.
        MPSAlert1BDialog.Builder mAlertDialog = new MPSAlert1BDialog.Builder(getActivity());
        mAlertDialog.setTitle(ralrano.core.R.string.dialog_general_title);
        mAlertDialog.setMessage(msg);
        mAlertDialog.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,null);
        mAlertDialog.create().show();
    }

    /**
     * 显示提示对话框*/
    private void showAlertDialog(int resId) {
        // Same alert, taking a string resource id instead.
        MPSAlert1BDialog.Builder mAlertDialog = new MPSAlert1BDialog.Builder( getActivity());
        mAlertDialog.setTitle(ralrano.core.R.string.dialog_general_title);
        mAlertDialog.setMessage(resId);
        mAlertDialog.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        mAlertDialog.create().show();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 重写的各种生命周期*/
    @Override
    public void onResume() {
        // Acts only when the last clicked row had plan_type 10, and clears the flag first so each
        // opening is handled at most once.
        super.onResume();
        if (mIsFireTask) {
            mIsFireTask = false;

			// An exam only re-fetches the row; no progress is submitted.
			if (mIsExam) {
				singleTaskRefresh(mClickedTaskGroupId, true);
			} else {
				if (mShouldSubmit) {
					// 提交任务的进度
					if (mDialog != null) {
						mDialog.dismiss();
					}
					if (mDialog != null) {
						mDialog.show();
					}
					// The ratio is sent as a string parameter in a PUT to
					// notification/user-task/<mSubmitId>/ on getHost rather than getHostV2.
					Map<String, String> params = new HashMap<String, String>();
					params.put("ratio", String.valueOf(mSubmitRatio));
					// 请求成功
					Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// 通知刷新任务列表
							singleTaskRefresh(mClickedTaskGroupId, true);
							NetStateService.removePendingRatio(mSubmitId);
						}
					};
					// 请求失败
					Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (mDialog != null) {
								mDialog.dismiss();
							}
							// On failure the ratio is stored as pending in NetStateService under
							// mSubmitId and the row is not refreshed.
							NetStateService.putPendingRatio(mSubmitId,
									mSubmitRatio);
						}
					};

					mRequestHelper.getJSONObject4Put(
							AppConfig.getHost() + "notification/user-task/"
									+ mSubmitId + "/", params, AppConfig.HTTP_TIMEOUT,
							true, myReqSuccessListener, myReqErrorListener);
				} else {
					singleTaskRefresh(mClickedTaskGroupId, true);
				}
			}
		}
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the fragment, and removeListener
        // undoes the registration made in onViewCreated.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        listeners.removeListener(this);
        super.onDestroy();
    }

    /***
     * 根据任务id返回位置
     * */
    private int getPositionFromTaskId(String id) {
        // Linear search for the first row whose "id" equals id; -1 when there is none.
        try {
            for (int j = 0, limit = mTaskDatas.size(); j < limit; j++) {
                if (id.equals(mTaskDatas.get(j).optString("id"))) {
                    return j;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 根据小节的ID返回所在位置
     * */
    private int getPositionFromSectionId(String secId, int pos) {
        try {
            // The clicked row at pos is skipped, so a row cannot satisfy its own dependency.
            for (int i = 0, limit = mTaskDatas.size(); i < limit; i++) {
                if (mTaskDatas.get(i).optString("id").equals(secId)
                        && i != pos) {
                    return i;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 返回任务的比率
     * */
    private int getTaskRatioFromSectionId(String taskId) {
        // Searches every row's content entries for a nested content id equal to taskId and returns
        // that entry's ratio, or 0 when nothing matches.
        try {
            for (int i = 0, limit = mTaskDatas.size(); i < limit; i++) {
                JSONArray content = mTaskDatas.get(i).optJSONArray("content");
                for (int j = 0, length = content.length(); j < length; j++) {
                    if (taskId.equals(content.optJSONObject(j).optJSONObject("content").optString("id"))) {
                        return content.optJSONObject(j).optInt("ratio");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

   /**刷新单个任务*/
    private void singleTaskRefresh(final String taskId, boolean add) {
        // mRefreshingTaskId holds the id for the duration of the request and is set back to null
        // on each exit path of the handlers.
        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        // A task not in the list triggers no request; the dialog possibly shown by onResume is
        // closed.
        if (position == -1) {
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }
        mTaskDatas.get(position).optInt("status");
        Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                if (null != response) {
                    // The single-task response is wrapped as a one-row page with next "null", so
                    // the same converter as the list pages applies; its first result is used.
                    JSONObject tempObj = new JSONObject();
                    try {
                        tempObj.put("count", 1);
                        tempObj.put("next", "null");
                        tempObj.put("previous", "null");
                        JSONArray tempArr = new JSONArray();
                        tempArr.put(response);
                        tempObj.put("results", tempArr);
                        tempObj = JSONDataConverter.convertTaskAndHistoryJson(tempObj);
                        if (tempObj != null) {
                            JSONObject taskObj = tempObj.optJSONArray("results").optJSONObject(0);
                            boolean isFireTask = taskObj.optInt("plan_type") == 10;
                            int ratio = taskObj.optInt("ratio", 0);
                            int status = taskObj.optInt("status");
                            // Ratio 100 or status 3 or 4 takes the row out of the list; all groups
                            // are collapsed first so no expanded index points at a different row
                            // after the removal.
                            if (ratio == 100 || status == 3 || status == 4) {
                                for (int i = 0, limit = mTaskDatas.size(); i < limit; i++) {
                                    mExpandableList.collapseGroup(i);
                                }
                                if (!isFireTask) {
                                    // The id is recorded before removal so later dependency checks
                                    // in onGroupClick pass over it.
                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    // Removing the last row leaves a non-error placeholder so the
                                    // list is never empty.
                                    if (mTaskDatas.size() == 0) {
                                        JSONObject emptyContent = new JSONObject();
                                        emptyContent.put("is_empty", true);
                                        emptyContent.put("is_error", false);
                                        emptyContent.put("txt", getEmptyText(false));
                                        mTaskDatas.add(emptyContent);
                                    }
                                    mListAdapter.invalidateList();
                                } else {
                                    GeneralTools.dazhi("进入月后积分任务-----555");
                                    // Fire tasks stay visible for 3000 ms after the single-row
                                    // refresh and are only then removed. The delayed runnable looks
                                    // the row up again by task id before removing it.
                                    mListAdapter.invalidateList(position);
                                    // The delayed removal captures taskId, not position, because
                                    // rows may be added or removed during the 3000 ms.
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
                                                    JSONObject emptyContent = new JSONObject();
                                                    emptyContent.put("is_empty", true);
                                                    emptyContent.put("is_error", false);
                                                    emptyContent.put("txt", getEmptyText(false));
                                                    mTaskDatas.add(emptyContent);
                                                }
                                                mListAdapter.invalidateList();
                                            } catch (Exception ee) {
                                                ee.printStackTrace();
                                            }
                                        }
                                    }, 3000);
                                }
                            } else {
                                // Otherwise the converted object replaces the row at the same
                                // position.
                                mTaskDatas.remove(position);
                                mTaskDatas.add(position, taskObj);
                                mListAdapter.invalidateList();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared also for a null response or an exception inside the try.
                mRefreshingTaskId = null;
            }
        };
        Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mRefreshingTaskId = null;
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };
        // When the app package equals AppConfig.HOMEINNS_PACKAGE, the custom host with its own
        // path is used; otherwise the v2 host with the same path as the list.
        String url = AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) ?  AppConfig.getCustomHost()+ "notification/homeinns/learner/usertask/ongoing-plan/"+ taskId + "/" :
                AppConfig.getHostV2()+ "notification/learner/usertask/ongoing-plan/"+ taskId + "/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, myReqSuccessListener,myReqErrorListener);
    }

    private void saveRemovedSectionIds(int position) {
        try {
            String deleteTaskId = mTaskDatas.get(position).optString("id");
            mDeleteTaskIds.add(deleteTaskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTaskChanged(String taskId) {
        // The add flag is passed as false.
        singleTaskRefresh(taskId, false);
    }

    @Override
    public void onSingleTaskConfigChanged(boolean isExam,
                                          boolean shouldSubmit, int ratio, String uuid) {
        // Stored for onResume, which submits or refreshes after returning from the opened task;
        // onGroupClick resets these on the next click.
        mIsExam = isExam;
        mShouldSubmit = shouldSubmit;
        mSubmitRatio = ratio;
        mSubmitId = uuid;
    }

    @Override
    public void onCollectTaskChanged(String taskId) {
        // Works like singleTaskRefresh but has no plan_type branch: a finished row, ratio 100 or
        // status 3 or 4, is removed at once.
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
            Response.Listener<JSONObject> myReqSuccessListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    if (null != response) {
                        JSONObject tempObj = new JSONObject();
                        try {
                            tempObj.put("count", 1);
                            tempObj.put("next", "null");
                            tempObj.put("previous", "null");
                            JSONArray tempArr = new JSONArray();
                            tempArr.put(response);
                            tempObj.put("results", tempArr);
                            tempObj = JSONDataConverter
                                    .convertTaskAndHistoryJson(tempObj);
                            if (tempObj != null) {
                                JSONObject taskObj = tempObj.optJSONArray(
                                        "results").optJSONObject(0);
                                int ratio = taskObj.optInt("ratio", 0);
                                int status = taskObj.optInt("status");
                                if (ratio == 100 || status == 3 || status == 4) {
                                    for (int i = 0, limit = mTaskDatas.size(); i < limit; i++) {
                                        mExpandableList.collapseGroup(i);
                                    }
                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    if (mTaskDatas.size() == 0) {
                                        JSONObject emptyContent = new JSONObject();
                                        emptyContent.put("is_empty", true);
                                        emptyContent.put("is_error", false);
                                        emptyContent.put("txt",getEmptyText(false));
                                        mTaskDatas.add(emptyContent);
                                    }
                                    mListAdapter.invalidateList();
                                } else {
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, taskObj);
                                    mListAdapter.invalidateList();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mRefreshingTaskId = null;
                }
            };
            Response.ErrorListener myReqErrorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshingTaskId = null;
                    if (null != error && null != error.networkResponse) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            return;
                        }
                    }
                }
            };
            String url;
            // Same host and path choice as singleTaskRefresh.
            if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
                url = AppConfig.getCustomHost()+ "notification/homeinns/learner/usertask/ongoing-plan/"+ taskId + "/";
            } else {
                url = AppConfig.getHostV2()+ "notification/learner/usertask/ongoing-plan/"+ taskId + "/";
            }
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
                    myReqSuccessListener, myReqErrorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
        // Label with abbreviated date and time of this pull.
        String label = DateUtils.formatDateTime(getActivity(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mRefreshExpandableListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // All groups are collapsed because the reload replaces every row.
        for (int i = 0, limit = mTaskDatas.size(); i < limit; i++) {
            mExpandableList.collapseGroup(i);
        }
        // When a load is already running, no second request starts; the pull header is completed
        // in a runnable posted to the list view, after this callback returns.
        if (!mIsLoading) {
            getTaskDatas("", false);
        } else {
            mRefreshExpandableListView.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshExpandableListView.onRefreshComplete();
                }
            });
        }
    }

    private String getEmptyText(boolean hasErrors) {
        // Returns the same text whatever hasErrors is, so error and empty placeholders differ only
        // in their is_error flag.
        return "没有数据";
    }
}
