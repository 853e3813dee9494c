/*
 * Searches the user's ongoing learning plans by keyword and shows them in an expandable list that
 * loads more pages as the user scrolls. Tapping the search icon fetches a first page of 6 rows and
 * replaces mTaskDatas. Scrolling to the bottom follows the server's "next" URL and appends rows. A
 * group click checks the row's invalid flag and its dependencies, then either opens a mobile-task
 * or light-app screen after fetching the plan's latest status, or toggles the group. While
 * registered on the static listeners proxy, single-task callbacks re-fetch one plan and replace or
 * remove its row in the shared mTaskDatas list.
 */
package com.ralrano.model.task;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.mobiletask.MPSMobileTaskDetailPager;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click handler, the group-click handler and the receiver of task refresh and
 * single-task change callbacks, so all of them work on the same mTaskDatas list and adapter.
 */
public class TaskSearchPager extends BaseActivity implements View.OnClickListener,
        OnTaskRefreshListener, ExpandableListView.OnGroupClickListener, OnSingleTaskChangedListener {

    private ExpandableListView mExpandListView;

    /**
     * Created anew by each successful first-page search, so it stays null until then; onClick
     * checks for null before invalidating it.
     */
    private MPSTaskExpandableListAdapter mListAdapter;

    public final static String TAG = "TaskSearchPager";

    private LinearLayout mFooterView;

    /**
     * Next-page URL taken from the last response; empty or the literal text "null" means there are
     * no more pages, and loadMoreSearchDatas requests it as is.
     */
    private String mNextUrl;

    /**
     * Static proxy shared by all instances; this activity adds itself in initViews and removes
     * itself in onDestroy, and refresh and single-task callbacks reach it only while it is
     * registered.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);

    private EditText mSearchEditText;

    /**
     * Static id of the plan being re-fetched; it builds the single-plan URL and is reset to null
     * when that request finishes, fails or finds no matching row.
     */
    public static String mRefreshingTaskId = null;
    private int mCurrentPosition = 0;

    /**
     * 记录当前已呈现的任务数据
     */
    private List<JSONObject> mTaskDatas = new ArrayList<JSONObject>();


    private ImageView mBackImg, mSearchIcon, mSearchQuit;


    private RelativeLayout mSearch_layout;


    private TextView mSearch_title;


    /**
     * Updated on every scroll event and read only when scrolling goes idle, to decide whether to
     * load the next page.
     */
    private boolean mLastItemVisible;


    /**
     * Blocks a second load-more request while one is running; set by the scroll listener and
     * cleared by the load-more callbacks, by cancelling the wait dialog and by onPause.
     */
    private boolean mIsLoading;

    /**
     * 网络请求助手
     */
    private VolleyRequestHelper mRequestHelper;

    /**
     * 网络请求对话框
     */
    private MPSWaitDialog mDialog;

    /**
     * These four fields are reset at the start of every group click and overwritten by
     * onSingleTaskConfigChanged.
     */
    private boolean mIsExam; //当前是否为考试

    private boolean mShouldSubmit; //是否需要提交考试结果

    private int mSubmitRatio; //提交的时候考试的得分率

    private String mSubmitId; //提交考试的id

    /**
     * Filled by saveRemovedSectionIds when a finished row is removed; the dependency check in
     * onGroupClick skips these ids, so a prerequisite that was removed as finished no longer
     * blocks its dependents.
     */
    private List<String> mDeleteTaskIds = new ArrayList<String>(); //已经从学习计划中删除的计划id

    public static final int REQUEST_VIEW = 17;

    /**
     * Lets a new expansion collapse the previously opened group, so at most one group opened by
     * clicks is expanded at a time.
     */
    private int mLastClickGroupPos = -1;  // 最后一次点击Group的position,初始化为-1

    /**
     * Set from the clicked row's "id" before any check runs; handleGroupClick builds its detail
     * URL from it and openGroupTask passes it to the opened screen.
     */
    private String mClickedTaskGroupId; // 点击的任务id

    /**
     * True when the clicked row's plan_type is 10; forwarded as an extra to both detail screens.
     */
    private boolean mIsFireTask; // 是否为月后积分任务

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pager);
        // Runs after setContentView because initViews looks up views in this layout.
        initViews();
    }

    /**
     * Wires views and listeners, creates the request helper and wait dialog, and starts a search
     * at once when the launching intent carries a non-empty "keyword" extra.
     */
    private void initViews() {
        listeners.addListener(this);
        // All requests in this screen go through this helper; onPause and the wait dialog's cancel
        // call cancelRequest on it.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels requests and clears mIsLoading, so a later idle
        // scroll can try the load-more request again.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                }
        );

        mSearch_layout = (RelativeLayout) findViewById(R.id.rl_search_layout);
        mSearchEditText = (EditText) findViewById(R.id.sb_search_input);
        mSearchEditText.setOnClickListener(this);

        mSearch_title = (TextView) findViewById(R.id.tv_search_title);

        mBackImg = (ImageView) findViewById(R.id.img_back_img);
        mSearchIcon = (ImageView) findViewById(R.id.img_search);
        mSearchQuit = (ImageView) findViewById(R.id.img_quit_search);

        mBackImg.setOnClickListener(this);
        mSearchIcon.setOnClickListener(this);
        mSearchQuit.setOnClickListener(this);

        mExpandListView = (ExpandableListView) findViewById(R.id.expand_list_view);

        // The footer serves as the load-more indicator: hidden at first, shown while a next page
        // loads, and added as non-selectable so it cannot be clicked as a row.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sb_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mExpandListView.addFooterView(mFooterView, null, false);
        mExpandListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Paging starts only when scrolling stops with the last row (or the footer) on
                // screen, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {

                    // org.json's optString turns a JSON null into the text "null", so both "" and
                    // "null" mean there is no next page.
                    boolean isLoadmore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);// next 为 "null" 时表示没有更多
                    if (isLoadmore && !mIsLoading) {
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreSearchDatas();

                    } else if (!mIsLoading) {
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The counts include the footer row; e.g. firstVisibleItem 3 plus visibleItemCount
                // 4 against totalItemCount 7 gives 7 >= 7, so the last item is visible, while an
                // empty list (total 0) never counts.
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });

        mExpandListView.setOnGroupClickListener(this);

        // A "keyword" extra starts a search directly: the text is set first because the search
        // icon reads it, the edit-text click reveals the search bar, and the icon click sends the
        // request.
        if (getIntent().getExtras() != null) {

            String keyWork = getIntent().getStringExtra("keyword");
            if (!TextUtils.isEmpty(keyWork)) {
                mSearchEditText.setText(keyWork);
                mSearchEditText.performClick();

                mSearchIcon.performClick();
            }

        }
    }


    /**
     * Fetches the first page for the keyword, replaces mTaskDatas, and binds a new adapter;
     * failures leave the current list in place.
     */
    private void getSearchListDatas(String keyword) {
        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // The result title is shown as soon as any response arrives, even when it is null.
                mSearch_title.setVisibility(View.VISIBLE);
                if (response != null) {
                    try {
                        // The converter normalises the response; a null result goes to the error
                        // placeholder branch below.
                        JSONObject data = JSONDataConverter.convertTaskAndHistoryJson(response);
                        if (data != null) {
                            int count = data.optInt("count", 0);
                            // The result count from the response is inserted into the title string
                            // resource; it is 0 when "count" is missing.
                            mSearch_title.setText(getString(R.string.tab_open_course_search_result,count));

                            mNextUrl = data.optString("next");
                            Log.e("搜索", "mNextUrl " + mNextUrl);
                            boolean isLoadmore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);// next 为 "null" 时表示没有更多
                            // With more pages the footer stays hidden until an idle scroll at the
                            // bottom shows it.
                            if (isLoadmore) {

                                mFooterView.setVisibility(View.GONE);
                            }

                            // A first-page search replaces the list rather than appending to it.
                            mTaskDatas.clear();
                            JSONArray jsonArray = data.optJSONArray("results");

                            if (jsonArray != null && jsonArray.length() > 0) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    mTaskDatas.add(jsonArray.optJSONObject(i));
                                }
                            } else {
                                // An empty results array becomes one placeholder row flagged
                                // is_empty (not an error), so the list always has at least one
                                // entry.
                                JSONObject object = new JSONObject();
                                object.put("is_empty", true);
                                object.put("is_error", false);
                                object.put("txt", "没有数据");
                                mTaskDatas.add(object);
                            }
                        } else {
                            // Clearing mNextUrl stops load-more; the placeholder is flagged
                            // is_error to tell a failed conversion apart from an empty result.
                            mNextUrl = "";
                            mTaskDatas.clear();
                            mFooterView.setVisibility(View.GONE);
                            JSONObject object = new JSONObject();
                            object.put("is_empty", true);
                            object.put("is_error", true);
                            object.put("txt", "没有数据");
                            mTaskDatas.add(object);
                        }

                        // Later code changes mTaskDatas and calls invalidateList on this adapter
                        // to refresh the list, so both refer to the same list.
                        mListAdapter = new MPSTaskExpandableListAdapter(TaskSearchPager.this, mTaskDatas, mRequestHelper, false, 0);
                        mExpandListView.setAdapter(mListAdapter);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        };


        // A 401 or 403 status shows the token-expired alert; any other error only closes the
        // dialog and hides the footer, leaving the old list.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mFooterView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskSearchPager.this);
                        return;
                    }

                }
            }
        };

        try {
            // The keyword is URL-encoded as UTF-8 before it is put in the query, e.g. "a b"
            // becomes "a+b"; if encoding fails the raw keyword is used.
            keyword = URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // count=6 sets the page size; later pages come from the server's "next" URL, not from this
        // one.
        String completeUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/?count=" + 6 + "&keyword=" + keyword;
        Log.e("搜索", "url " + completeUrl);
        mRequestHelper.getJSONObject4Get(completeUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * 当滚动条滚动到最底部,加载更多内容时,调用此方法
     */
    private void loadMoreSearchDatas() {
        Log.e("搜索", "加载更多");
        // Called only by the scroll listener after it sets mIsLoading and shows the footer; new
        // rows are appended to the existing list.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {


                try {
                    JSONObject data = JSONDataConverter.convertTaskAndHistoryJson(response);
                    if (data != null) {
                        // Replaces the URL so the next idle scroll asks for the following page; a
                        // "null" value here ends paging.
                        mNextUrl = data.optString("next");
                        boolean isLoadmore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);// next 为 "null" 时表示没有更多
                        if (isLoadmore) {

                            mFooterView.setVisibility(View.GONE);
                        }

                        JSONArray jsonArray = data.optJSONArray("results");
                        // Appends onto the list bound to the adapter made by the first-page
                        // search, which must already exist because a next URL only comes from a
                        // first-page response.
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mTaskDatas.add(jsonArray.optJSONObject(i));
                            }

                            mListAdapter.invalidateList();
                        }
                    } else {
                        // A failed conversion clears the next URL so no further pages are
                        // requested.
                        mFooterView.setVisibility(View.GONE);
                        mNextUrl = "";


                    }

                    // Both branches end here so a later scroll can page again and the footer is
                    // hidden.
                    mIsLoading = false;
                    mFooterView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };


        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // mNextUrl is kept, so a later idle scroll at the bottom requests the same page
                // again.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);


                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskSearchPager.this);
                        return;
                    }

                }
            }
        };

        // 发起网络请求
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Finds the tapped control by comparing view identity with the fields set in initViews.
     */
    @Override
    public void onClick(View v) {
        if (v == mBackImg) {
            finish();
            // Plays a custom exit animation in place of the default transition; onBackPressed uses
            // the same pair.
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mSearchEditText) {

            // Tapping the input while the search bar is open clears the title and list for a new
            // query; the first tap only opens the bar and hides the back arrow.
            if (mSearch_layout.getVisibility() == View.VISIBLE) {
                mSearch_title.setText("");
                mTaskDatas.clear();
                if (mListAdapter != null) {
                    mListAdapter.invalidateList();
                }
            } else {
                mSearch_layout.setVisibility(View.VISIBLE);
                mBackImg.setVisibility(View.GONE);
            }
        } else if (v == mSearchQuit) {

            // Leaving search resets the screen: bar hidden, text cleared, back arrow restored,
            // title hidden, soft keyboard closed and results cleared.
            mSearch_layout.setVisibility(View.GONE);
            mSearchEditText.setText("");
            mBackImg.setVisibility(View.VISIBLE);
            mSearch_title.setVisibility(View.GONE);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
            mTaskDatas.clear();
            if (mListAdapter != null) {
                mListAdapter.invalidateList();
            }
        } else if (v == mSearchIcon) {

            // Trimmed so input made only of spaces counts as empty and shows the toast instead of
            // sending a request.
            String keyword = mSearchEditText.getText().toString().trim();
            if (!TextUtils.isEmpty(keyword)) {
                getSearchListDatas(keyword);
            } else {
                Toast.makeText(TaskSearchPager.this, R.string.tab_open_course_search_toast, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen and plays the same exit animation as the back icon.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onPause() {
        // Cancels requests and clears the loading state when the screen leaves the foreground, so
        // the flag is not left set and the dialog is not left showing.
        mRequestHelper.cancelRequest();
        mIsLoading = false;
        mDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the static proxy so a destroyed activity no longer gets refresh or task
        // callbacks.
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTaskRefresh() {
        // Re-runs the first-page search with the current trimmed text; unlike the search icon, it
        // does not check for empty text.
        getSearchListDatas(mSearchEditText.getText().toString().trim());
    }

    /**
     * Always returns true, so the list's default expand is suppressed and this method chooses
     * between alerting, opening a detail screen, or toggling the group; any exception is printed
     * and the click is still consumed.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long itemId) {
        try {
            // Clears exam submission state from an earlier task before a new one is opened.
            mIsExam = false;
            mShouldSubmit = false;
            mSubmitRatio = 0;
            mSubmitId = null;

            mClickedTaskGroupId = mTaskDatas.get(groupPosition).optString("id");
            mIsFireTask = mTaskDatas.get(groupPosition).optInt("plan_type") == 10; // 是否为月后积分任务
            com.umeng.socialize.utils.Log.v("tbp", "lightapp shareable:" + mTaskDatas.get(groupPosition));

            // 判断任务是否无效
            if (mTaskDatas.get(groupPosition).optBoolean("invalid")) {
                // An invalid row only shows an alert and is never opened or expanded.
                showAlertDialog(ralrano.core.R.string.task_has_invalid);
                return true;
            }

            // Checks each dependency in order and stops at the first blocking one: ids in
            // mDeleteTaskIds and status 3 are skipped, status 4 shows one message, a dependency
            // with no row shows another, and a row with ratio under 100 offers to jump to it.
            JSONArray dependArray = mTaskDatas.get(groupPosition).optJSONArray("depends");
            if (dependArray != null && dependArray.length() > 0) {
                String currentName = mTaskDatas.get(groupPosition).optString("title");
                for (int i = 0; i < dependArray.length(); i++) {
                    JSONObject depend = dependArray.optJSONObject(i);
                    // Dependencies are matched by their root_usertask_id against the "id" of the
                    // rows in the list.
                    String id = depend.optString("root_usertask_id");
                    String type = depend.optString("type");
                    String name = depend.optString("name");
                    int status = depend.optInt("status");

                    if (mDeleteTaskIds.contains(id) || status == 3) { //已经删除或者已经完成
                        continue;
                    }

                    if (status == 4) {
                        // The message is filled with the clicked task's title, the label for the
                        // dependency type and the dependency's name.
                        String title = String.format(getString(ralrano.core.R.string.task_do_depend_title1), currentName, getTipType(type), name);
                        showAlertDialog(title);
                        return true;
                    }

                    // The clicked row itself is excluded, so a dependency on the task's own id
                    // counts as missing.
                    int position = getPositionFromSectionId(id, groupPosition); //依赖任务所在的位置
                    if (position == -1) { //依赖的任务目前不存在
                        String title = String.format(getString(ralrano.core.R.string.task_do_depend_title3), currentName, getTipType(type), name);
                        showAlertDialog(title);
                        return true;
                    }

                    // The ratio is the dependency row's own ratio.
                    int ratio = mTaskDatas.get(position).optInt("ratio");
                    // e.g. a dependency at position 2 with ratio 40 blocks the click; confirming
                    // collapses every group and expands group 2 so the user sees the prerequisite.
                    if (ratio < 100) { //依赖任务未完成
                        String title = String.format(getString(ralrano.core.R.string.task_do_depend_title2), currentName, getTipType(type), name);
                        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(title);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                        //先收起所有group
                                        for (int j = 0; j < mTaskDatas.size(); j++) {
                                            mExpandListView.collapseGroup(j);
                                        }
                                        // Newer SDKs use the animated expandGroup overload; on
                                        // older ones the group is expanded and then selected so it
                                        // scrolls into view.
                                        if (Build.VERSION.SDK_INT > 14) {
                                            mExpandListView.expandGroup(position, true);
                                        } else {
                                            mExpandListView.expandGroup(position);
                                            mExpandListView.setSelection(position);
                                        }
                                    }
                                });
                        // No action is attached to cancel, so the click does nothing more.
                        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
                                null);
                        builder.create().show();
                        return true;
                    }
                }
            }

            // 打开移动新建任务
            JSONArray jsonArray = mTaskDatas.get(groupPosition).optJSONArray("content");
            // The first content item's type decides the path; a row without a content array (such
            // as the placeholder) throws here, the catch prints it, and the click is consumed with
            // no effect.
            JSONObject jsonObject = jsonArray.optJSONObject(0);
            String groupType = jsonObject.optString("type");

            // Mobile tasks and light apps open a separate screen after a status fetch and are
            // never expanded in the list.
            if ("mobiletask".equals(groupType)) { //移动新建任务
                handleGroupClick("mobiletask", groupPosition);
                return true;
            } else if ("lightapp".equals(groupType)) { //轻应用任务
                handleGroupClick("lightapp", groupPosition);
                return true;
            }

            // Any other type toggles: an expanded group collapses; otherwise the group opened by
            // the previous click is collapsed first and this one expands.
            if (mExpandListView.isGroupExpanded(groupPosition)) {
                mExpandListView.collapseGroup(groupPosition);
            } else {
                if (mLastClickGroupPos != groupPosition && mExpandListView.isGroupExpanded(mLastClickGroupPos)) {
                    mExpandListView.collapseGroup(mLastClickGroupPos);// 收起上次点击打开的Group
                }
                if (Build.VERSION.SDK_INT > 14) {
                    mExpandListView.expandGroup(groupPosition, true);
                } else {
                    mExpandListView.expandGroup(groupPosition);
                    mExpandListView.setSelection(groupPosition);
                }
            }

            // Recorded after both collapsing and expanding, so the next click compares against
            // this group.
            mLastClickGroupPos = groupPosition;//点击之后赋值
        } catch (Exception e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * 根据 sectionId 返回对应任务所在的 position,自动过滤siteId所在的那一项
     */
    private int getPositionFromSectionId(String sectionId, int siteId) {
        // Linear scan returning the first index whose "id" equals sectionId, skipping index
        // siteId, or -1; e.g. ids [A, B, A] with sectionId A and siteId 0 returns 2.
        int position = -1;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                if (mTaskDatas.get(i).optString("id").equals(sectionId) && i != siteId) {
                    position = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }


    /**
     * 获得标题类型
     */
    private String getTipType(String type) {
        // Unknown or missing types fall back to the course label, e.g. "quiz" yields the course
        // title text.
        String result = getString(ralrano.core.R.string.task_title_bar_course);
        if ("course".equals(type)) { //课程
            result = getString(ralrano.core.R.string.task_title_bar_course);
        } else if ("exam".equals(type)) { //考试
            result = getString(ralrano.core.R.string.task_title_bar_exams);
        } else if ("survey".equals(type)) { //问卷
            result = getString(ralrano.core.R.string.task_title_bar_surveys);
        } else if ("notice".equals(type)) { //公告
            result = getString(ralrano.core.R.string.task_title_bar_notices);
        } else if ("applysystem".equals(type)) { //报名
            result = getString(ralrano.core.R.string.task_attend_bar_title);
        } else if ("livecourse".equals(type)) { //课程视频
            result = getString(ralrano.core.R.string.course_video_bar_tilte);
        }
        return result;
    }

    /**
     * 根据 sectionId 返回对应任务的比率
     */
    private int getTaskRatioFromSectionId(String sectionId) {
        // Searches the nested content items of every row and returns the ratio of the first item
        // whose content.id matches; it returns 0 when none match, and also when a row lacks a
        // content array, because that throws and ends the scan.
        int ratio = 0;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {

                JSONArray jsonArray = mTaskDatas.get(i).optJSONArray("content");
                for (int j = 0; j < jsonArray.length(); j++) {
                    String id = jsonArray.optJSONObject(j).optJSONObject("content").optString("id");
                    if (sectionId.equals(id)) {
                        return jsonArray.optJSONObject(j).optInt("ratio");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ratio;
    }

    /**
     * 进行Group打开新建任务操作
     */
    private void handleGroupClick(final String type, final int groupPosition) {
        // Dismissing before showing resets a wait dialog that is already on screen, so one dialog
        // covers this request.
        if (mDialog != null) {
            mDialog.dismiss();
        }

        if (mDialog != null) {
            mDialog.show();
        }

        //加载数据成功回调函数
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (response != null) {

                    if (response != null) {

                        // optInt returns 0 when the response has no status, and 0 is passed on as
                        // a real status.
                        int status = response.optInt("status");
                        openGroupTask(type, groupPosition, status);
                    } else {
                        openGroupTask(type, groupPosition, -1);
                    }
                } else {
                    openGroupTask(type, groupPosition, -1);
                }
            }
        };

        //加载数据失败回调函数
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }


                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // On 401 or 403 only the token alert is shown and nothing opens; any other
                    // error still opens the task using the cached status.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskSearchPager.this);
                        return;
                    }

                }
                openGroupTask(type, groupPosition, -1);
            }
        };


        // Uses mClickedTaskGroupId, which onGroupClick set from this row before calling here.
        String completeUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mClickedTaskGroupId + "/";

        mRequestHelper.getJSONObject4Get(completeUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);

    }

    /**
     * 从移动任务列表中打开任务
     */
    private void openGroupTask(final String type, int groupPosition, int status) {

        GeneralTools.dazhi("status1----" + status);
        // -1 marks a failed detail fetch; the row's own status is used instead, which is 0 if the
        // row has none.
        if (status == -1) { //获取detailInfo不成功，直接读取列表数据
            status = mTaskDatas.get(groupPosition).optInt("status");
        }
        GeneralTools.dazhi("单条数据---" + mTaskDatas.get(groupPosition).toString());
        if ("mobiletask".equals(type)) { //type为移动新建任务

            Gson gson = new Gson();
            // The whole row JSON is mapped by Gson onto LearnRecordEntity.Results and passed on as
            // the "results" extra.
            LearnRecordEntity.Results entity = gson.fromJson(mTaskDatas.get(groupPosition).toString(), LearnRecordEntity.Results.class);

            Intent intent = new Intent(TaskSearchPager.this, MPSMobileTaskDetailPager.class);
            // Status 3 or 4 opens the task read-only; any other status lets it be edited.
            if (status == 3 || status == 4) { //已经完成
                intent.putExtra("mCanEdit", false);
            } else { //未完成可以编辑
                intent.putExtra("mCanEdit", true);
            }
            intent.putExtra("ratio_task_id", mClickedTaskGroupId);
            intent.putExtra("is_fire_task", mIsFireTask);
            intent.putExtra("results", entity);
            startActivity(intent);
        } else if ("lightapp".equals(type)) {
            // Light-app fields all come from the first content item's nested "content" object,
            // except the chapter id, which is the first content item's own "id".
            String name = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("name");
            String url = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("url");
            String description = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("description");
            String icon = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("icon");
            String chapterID = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optString("id");

            boolean shareable = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optBoolean("share_able"); // 是否可以分享

            String mShareTaskId = mTaskDatas.get(groupPosition).optJSONArray("content").optJSONObject(0)
                    .optJSONObject("content").optString("id");

            Intent intent = new Intent(TaskSearchPager.this, SuperCreateHtmlSeePager.class);
            // The same status 3 or 4 rule decides the light-app flag: false for those, true
            // otherwise.
            if (status == 3 || status == 4) { //已经完成
                intent.putExtra("html_fromlightapp", false);
            } else { //未完成可以编辑
                intent.putExtra("html_fromlightapp", true);
            }
            intent.putExtra("html_title", name);
            intent.putExtra("html_url", url);
            intent.putExtra("html_description", description);
            intent.putExtra("html_icon", icon);
            intent.putExtra("html_task_id", mClickedTaskGroupId);
            intent.putExtra("html_chapter_id", chapterID);
            intent.putExtra("html_firetask", mIsFireTask);
            intent.putExtra("html_shareable", shareable);
            intent.putExtra("html_share_report_id", mShareTaskId);
            startActivity(intent);
        }
    }

    /**
     * 类似于Android系统中的alert对话框，带有一个确定按钮
     */
    private void showAlertDialog(String title) {
        // One-button alert with the shared dialog title; no listener is attached to the confirm
        // button.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(title);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * 类似于Android系统中的alert对话框，带有一个确定按钮
     */
    private void showAlertDialog(int title) {
        // Same dialog as the overload above, but the message is a string resource id.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(title);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
        builder.create().show();
    }

    /**
     * 根据 taskId 返回对应的 position,找不到则返回-1
     */
    private int getPositionFromTaskId(String taskId) {
        // First index whose "id" equals taskId, or -1; a null taskId throws inside the loop, is
        // caught, and also yields -1.
        int position = -1;
        try {
            for (int i = 0; i < mTaskDatas.size(); i++) {
                if (taskId.equals(mTaskDatas.get(i).optString("id"))) {
                    position = i;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    /**
     * Re-fetches one plan and updates its row: a finished plan is removed (after 3000 ms for
     * plan_type 10), otherwise the row is replaced in place; a task that is not in the list only
     * clears the refresh state.
     */
    private void singleTaskRefresh(final String taskId, boolean alert) {
        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        if (position == -1) { //确认本地的任务列表中没有该任务，则取消进度条
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        int status = mTaskDatas.get(position).optInt("status");


        //加载数据成功回调函数
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }

                if (response != null) {

                    try {
                        // Wraps the single plan in a one-item page with "next" and "previous" set
                        // to "null", so the list-page converter can normalise it; the converted
                        // plan is then taken from results[0].
                        JSONObject data = new JSONObject();
                        data.put("count", 1);
                        data.put("next", "null");
                        data.put("previous", "null");
                        JSONArray results = new JSONArray();
                        results.put(response);
                        data.put("results", results);
                        data = JSONDataConverter.convertTaskAndHistoryJson(data);

                        if (data != null) {

                            JSONArray array = data.optJSONArray("results");
                            response = array.optJSONObject(0);

                            int planType = response.optInt("plan_type");
                            boolean firePlan = planType == 10;

                            int ratio = response.optInt("ratio", 0);
                            int status = response.optInt("status");
                            // A plan counts as finished when its ratio is 100 or its status is 3
                            // or 4; e.g. ratio 100 with status 1 is still removed.
                            if (ratio == 100 || status == 3 || status == 4) {
                                // 不管是月后积分任务还是正常任务， 如果完成了， 就删除它
                                //收起所有的group
                                for (int i = 0; i < mTaskDatas.size(); i++) {
                                    // All groups are collapsed before removal because removing a
                                    // row shifts the positions of the rows after it.
                                    mExpandListView.collapseGroup(i);
                                }

                                // For plan_type 10, the row is first redrawn through
                                // invalidateList(position) and removed 3000 ms later; the runnable
                                // looks up the id again because the list may change during the
                                // wait.
                                if (firePlan) {//如果是月后积分任务
                                    GeneralTools.dazhi("进入月后积分任务-----555");
                                    //特殊处理逻辑,延迟3秒再进行删除操作
                                    mListAdapter.invalidateList(position); //首先加载显示动画效果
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
                                                // If the last row was removed, a non-error empty
                                                // placeholder is added so the list is never left
                                                // with zero entries.
                                                if (mTaskDatas.size() == 0) {
                                                    JSONObject object = new JSONObject();
                                                    object.put("is_empty", true);
                                                    object.put("is_error", false);
                                                    object.put("txt", "没有数据");
                                                    mTaskDatas.add(object);
                                                }
                                                mListAdapter.invalidateList();// 删除后刷新列表
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 3000);
                                } else {
                                    //删除数据刷新UI
                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    if (mTaskDatas.size() == 0) {
                                        JSONObject object = new JSONObject();
                                        object.put("is_empty", true);
                                        object.put("is_error", false);
                                        object.put("txt", "没有数据");
                                        mTaskDatas.add(object);
                                    }
                                    mListAdapter.invalidateList();// 删除后刷新列表
                                }

                            } else {
                                //更新数据刷新UI
                                mTaskDatas.remove(position);
                                // Inserting at the same index keeps the row's place in the list.
                                mTaskDatas.add(position, response);
                                mListAdapter.invalidateList();// 更新后刷新列表
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared after any response, including a null one or one that threw while being
                // processed.
                mRefreshingTaskId = null;
            }
        };

        //加载数据失败回调函数
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                mRefreshingTaskId = null;


                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskSearchPager.this);
                        return;
                    }

                }
            }
        };

        String completeUrl;
        // When AppConfig.getPackage() matches that AppConfig package constant, the custom host and
        // its own path are used; otherwise the plan comes from the v2 host.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {

            completeUrl = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        } else {

            completeUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
        }

        mRequestHelper.getJSONObject4Get(completeUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * 保存已经删除的学习计划
     */
    private void saveRemovedSectionIds(int position) {
        // Must run before the row is removed, because it reads the id by position; the stored id
        // lets dependency checks treat the plan as finished.
        try {
            String id = mTaskDatas.get(position).optString("id");
            mDeleteTaskIds.add(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSingleTaskChanged(String taskId) {
        // Ignores callbacks that arrive before initViews has created the request helper.
        if (mRequestHelper == null) {
            return;
        }
        singleTaskRefresh(taskId, false);
    }

    @Override
    public void onSingleTaskConfigChanged(boolean isExam, boolean shouldSubmit,
                                          int ratio, String planId) {
        // Only stores the values; each group click resets them.
        mIsExam = isExam;
        mShouldSubmit = shouldSubmit;
        mSubmitRatio = ratio;
        mSubmitId = planId;
    }

    /**
     * Same re-fetch as singleTaskRefresh, except that a finished plan is always removed at once,
     * with no delay for plan_type 10.
     */
    @Override
    public void onCollectTaskChanged(String taskId) {
        //收藏课程
        if (mRequestHelper == null) {
            return;
        }

        mRefreshingTaskId = taskId;
        final int position = getPositionFromTaskId(taskId);
        if (position == -1) {//确认本地的任务列表中没有该任务,则取消进度条
            mRefreshingTaskId = null;
            if (mDialog != null) {
                mDialog.dismiss();
            }
            return;
        }

        try {
            //加载成功回调函数
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }

                    if (response != null) {

                        try {
                            JSONObject data = new JSONObject();
                            data.put("count", 1);
                            data.put("next", "null");
                            data.put("previous", "null");
                            JSONArray results = new JSONArray();
                            results.put(response);
                            data.put("results", results);
                            data = JSONDataConverter.convertTaskAndHistoryJson(data);

                            if (data != null) {

                                JSONArray array = data.optJSONArray("results");
                                response = array.optJSONObject(0);

                                int ratio = response.optInt("ratio", 0);
                                int status = response.optInt("status");


                                // Uses the same finished rule as singleTaskRefresh: ratio 100 or
                                // status 3 or 4 removes the row, anything else replaces it.
                                if (ratio == 100 || status == 3 || status == 4) {

                                    //收起所有的group
                                    for (int i = 0; i < mTaskDatas.size(); i++) {
                                        mExpandListView.collapseGroup(i);
                                    }

                                    //删除数据刷新UI
                                    saveRemovedSectionIds(position);
                                    mTaskDatas.remove(position);
                                    if (mTaskDatas.size() == 0) {
                                        JSONObject object = new JSONObject();
                                        object.put("is_empty", true);
                                        object.put("is_error", false);
                                        object.put("txt", "没有数据");
                                        mTaskDatas.add(object);
                                    }
                                    mListAdapter.invalidateList();// 删除后刷新列表
                                } else {
                                    //更新数据刷新UI
                                    mTaskDatas.remove(position);
                                    mTaskDatas.add(position, response);
                                    mListAdapter.invalidateList();// 更新后刷新列表
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    mRefreshingTaskId = null;
                }
            };

            //加载失败回调函数
            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                    }
                    mRefreshingTaskId = null;


                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(TaskSearchPager.this);
                            return;
                        }

                    }
                }
            };

            String completeUrl;
            // Uses the same host choice as singleTaskRefresh, keyed on the app package.
            if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {

                completeUrl = AppConfig.getCustomHost() + "notification/homeinns/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
            } else {

                completeUrl = AppConfig.getHostV2() + "notification/learner/usertask/ongoing-plan/" + mRefreshingTaskId + "/";
            }


            mRequestHelper.getJSONObject4Get(completeUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
