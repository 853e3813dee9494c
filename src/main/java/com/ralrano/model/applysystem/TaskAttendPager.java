/*
 * Shows one apply-system task to the learner and lets them sign up for it or withdraw a sign-up.
 * On creation the activity reads its ids from the intent extras, wires the buttons and then GETs
 * the task record. The success callback stores that record in allData and posts INIT_DATA, so the
 * handler fills the text views and picks the button look from the pair of task status and apply
 * code. For an audited task, formatInfos first turns the per-level audit entries into mLevelInfos,
 * and initInfosViews then draws one colored bar per audit level. Sign-up and withdrawal both POST
 * to one endpoint after a confirm dialog and differ only in apply_type. On success or a known
 * error code the buttons are updated in place, and refreshTaskList notifies the other task screens
 * registered as listeners.
 */
package com.ralrano.model.applysystem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Decscription : 参加任务
 */
public class TaskAttendPager extends BaseActivity{
    /**
     * Tag passed to AppConfig.getRequestHelper when the request helper is created in initUI.
     */
    public static final String TAG = "TaskAttendPager";

    /**
     * Set to this activity in initUI; every dialog, toast and dynamically built TextView uses it,
     * so it must be assigned before initData fires its request.
     */
    private Context context;
    private TextView courseTitle;   // 任务概标题
    private Button attendBtn;       // 任务参加按钮
    private TextView attendNum;     // 任务参加人数
    private TextView taskStartTime; // 开始时间
    private TextView taskEndTime;   // 结束时间
    private TextView attendDescription; // 任务描述
    private Button withDraw;        // 撤回按钮
    private ImageView back;         // 后退按钮
    private TextView attendStatus;  // 任务的当前状态

    /**
     * Parsed with Integer.parseInt in both POST requests and placed in the GET path, so it must be
     * a numeric string taken from the apply_system_id extra.
     */
    private String apply_id;        // apply_system id
    private String task_id;         // task id

    /**
     * When empty, refreshTaskList skips every single-task listener and notifies only the
     * search-page refresh listener.
     */
    private String mTaskRootId; //当前通知的最终父节点id

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Starts hidden unless the layout shows it; the handler makes it visible only for audited
     * records whose apply code is 300, 100, 200, 1 or 10, before bars are added to it.
     */
    private LinearLayout mLevelInfosView; // 审批对象和进度的view

    /**
     * Keys are Integer 0, 1, 2… with no gaps, and each value is the level string followed by the
     * status number, for example "2100". initInfosViews depends on the gap-free keys because it
     * looks entries up with get(i) for i below size().
     */
    private HashMap<Object, Object> mLevelInfos; // 存储审批对象和进度对象

    /**
     * Holds the last GET response; it stays null until initData succeeds, which is why attendTask
     * checks it before reading is_audit.
     */
    private JSONObject allData; // 请求到的服务器的所有数据

    /**
     * Assigned in the handler before initInfosViews runs, because initInfosViews reads it to
     * decide whether a bar is painted red for a rejection that no level recorded.
     */
    private int baseApply; // 根据apply值判断相应的操作

    /**
     * Number of audit levels reported by auditor_level. It stays 0 for records without an audit,
     * and initInfosViews uses it to pad with placeholder bars.
     */
    private int auditLevel;

    private boolean mIsFireTask;

    /**
     * Apply codes returned in the apply field. Several names share a value (10, 100, 200, 300), so
     * the handler branches and the bar coloring compare against the same numbers under different
     * names.
     */
    private static final int APPLY_CAN_APPLAY = 0; // 0-表示可报名
    private static final int APPLY_BE_REJECTED1 = 1; // 1-报名名额已满
    private static final int APPLY_BE_REJECTED2 = 10; // 10-表示审核被拒绝
    private static final int APPLY_STATUS_REJECTED = 10; // 10-表示审核被拒绝
    private static final int APPLY_REVIEW = 100; // 100-表示审核中
    private static final int APPLY_REVIEW2 = 200; // 200-表示审核中
    private static final int APPLY_STATUS_REVIEWING = 100; // 100-表示审核中
    private static final int APPLY_STATUS_REVIEWING2 = 200; // 200-表示审核中
    private static final int APPLY_HAS_WITHDRAW = 20; // 20-表示撤回
    private static final int APPLY_STATUS_SUCCESS = 300; // 300-表示通过
    private static final int APPLY_HAS_SINGED = 300; // 300-签到

    /**
     * Task status codes from the status field. Any other value leaves the buttons exactly as the
     * layout defined them.
     */
    private static final int STATUS_NOT_BEGIN = 20; // 20-表示未开始
    private static final int STATUS_HAS_BEGON = 30; // 30 -表示已经开始
    private static final int STATUS_HAS_END = 40; // 40-表示已经结束
    /**
     * The what value of the only message the handler reacts to; initData sends it once the record
     * has been stored.
     */
    private static final int INIT_DATA = 0;

    /**
     * A no-argument Handler is bound to the looper of the thread that creates the activity, so the
     * view updates below run there and not inside the network callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The whole update sits in one try block, so an exception partway through stops the
            // remaining view changes and is only printed.
            if (msg.what ==  INIT_DATA) {
                try {
                    // The audit data has to be prepared before the branches below, since several
                    // of them call initInfosViews with mLevelInfos.
                    boolean is_audit = allData.optBoolean("is_audit");
                    if (is_audit) {
                        auditLevel = allData.optInt("auditor_level");
                        formatInfos(allData);
                    }
                    courseTitle.setText(allData.optString("name"));
                    taskStartTime.setText(allData.optString("begin_time"));
                    taskEndTime.setText(allData.optString("end_time"));
                    // Shows the head count as current over maximum. For example current_apply_user
                    // 3 and max_user 20 display "3/20"; missing keys give empty strings, so the
                    // text is just "/".
                    attendNum.setText(allData.optString("current_apply_user") + "/" + allData.optString("max_user"));
                    attendDescription.setText(allData.optString("comments"));
                    // 获取apply值, 根据apply, status更新签到的文字
                    baseApply = allData.optInt("apply");
                    // The outer choice is made on status and the inner one on baseApply. When a
                    // task has not begun, signing up is blocked whatever the apply code is.
                    int status = allData.optInt("status");
                    if (STATUS_NOT_BEGIN == status) { // 表示任务未开始
                        attendBtn.setText(R.string.task_attend_havnt_begin);
                        attendBtn.setPadding(0, 0, 0, 0);
                        attendBtn.setClickable(false);
                        withDraw.setVisibility(View.GONE);
                        attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                    }else if (STATUS_HAS_END == status) {// 表示任务已经结束
                        withDraw.setVisibility(View.GONE);
                        if (APPLY_HAS_SINGED == baseApply) { // 300表示已签到
                            attendBtn.setText(R.string.task_attend_wana_signed);
                            attendBtn.setClickable(false);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.signed_bg);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_HAS_WITHDRAW == baseApply) { // 20表示已经撤回
                            attendBtn.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendStatus.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);

                        }else if (APPLY_REVIEW == baseApply || APPLY_REVIEW2 == baseApply) { // 100-表示审核中
                            attendBtn.setText(R.string.task_attend_review);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            attendStatus.setText(R.string.task_attend_review);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_BE_REJECTED1 == baseApply) { // 表示报名名额已经满了
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_over_num);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_STATUS_REJECTED == baseApply) {// 审核驳回
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_review_reject);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else {
                            attendBtn.setText(R.string.task_attend_havnt_finish);
                            attendStatus.setText(R.string.task_attend_havnt_signed);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);
                            withDraw.setVisibility(View.GONE);
                        }
                    }else if (STATUS_HAS_BEGON == status) { // 表示任务中
                        if (APPLY_HAS_SINGED == baseApply) { // 300表示已签到
                            attendBtn.setText(R.string.task_attend_wana_signed);
                            attendBtn.setClickable(false);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.signed_bg);
                            withDraw.setVisibility(View.GONE);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_HAS_WITHDRAW == baseApply) { // 20表示已经撤回
                            attendBtn.setText(R.string.task_attend_has_withdrawed);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            attendBtn.setPadding(0, 0, 0, 0);
                        }else if (APPLY_CAN_APPLAY == baseApply) {// 表示可以报名
                            attendBtn.setText(R.string.task_attend_wanna_sign);
                            attendBtn.setClickable(true);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.wanna_sing_bg);
                        }else if (APPLY_REVIEW == baseApply || APPLY_REVIEW2 == baseApply) { // 100-表示审核中
                            attendBtn.setText(R.string.task_attend_review);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            attendStatus.setText(R.string.task_attend_review);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_BE_REJECTED2 == baseApply) { // 表示审核被驳回
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);
                            withDraw.setVisibility(View.GONE);
                            attendStatus.setText(R.string.task_attend_review_reject);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                        }else if (APPLY_BE_REJECTED1 == baseApply) { // 表示报名名额已经满了
                            attendBtn.setText(R.string.task_attend_rejected);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            attendBtn.setPadding(0, 0, 0, 0);
                            attendStatus.setText(R.string.task_attend_over_num);
                            if (is_audit) {
                                mLevelInfosView.setVisibility(View.VISIBLE);
                                initInfosViews(mLevelInfos);
                            }
                            withDraw.setVisibility(View.GONE);
                        }else {
                            attendBtn.setText(R.string.task_attend_havnt_finish);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendBtn.setClickable(false);
                            withDraw.setVisibility(View.GONE);
                            attendBtn.setPadding(0, 0, 0, 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The layout must be set before initUI, because initUI looks up every view by id right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralrano.phone.R.layout.activity_task_attend);
        initUI();
    }

    /**
     * @param data 审核对象和进度
     *
     */
    protected void formatInfos(JSONObject data) {
        // 获取审核对象
        JSONArray array = data.optJSONArray("apply_level_infos");
        // A null or empty array leaves mLevelInfos untouched, so only placeholder bars can be
        // drawn later.
        if (null != array && array.length() > 0) {
            // k counts only inserted entries, so the keys stay gap-free even when duplicates are
            // skipped. For example entries 1/300, 1/300 and 2/100 produce {0:"1300", 1:"2100"}.
            int k = 0;
            for (int i=0;i<array.length();i++) {
                JSONObject level_info = array.optJSONObject(i);
                String level = level_info.optString("level");
                int status = level_info.optInt("apply_status");
                // A level and status pair that is already stored is skipped, so a repeated entry
                // draws no second bar.
                if (!mLevelInfos.containsValue(level + status)) {
                    mLevelInfos.put(k, level + status);
                    k++;
                }
            }
        }
    }

    /**
     * @description   : 动态创建控件
     */
    protected void initInfosViews(HashMap<Object, Object> data) {
        // Each stored entry adds a bar and then a 15×15 white spacer to mLevelInfosView. Existing
        // children are not removed first, so every call appends to what is already there.
        if (null != data) {
            // Becomes true once a red bar is drawn, which makes sure at most one implicit red bar
            // is added for a rejected apply code.
            boolean isReject = false;
            for (int i=0;i<data.size();i++) { // 已经审批的数据
                // Uses the Integer key i, which matches the keys formatInfos wrote. The + "" turns
                // a missing key into the text "null", and its parse then fails and goes to the
                // catch.
                String strInfo = data.get(i) + "";
                // 去掉首位的审批级别，得到审批状态
                try {
                    // Drops only the first character. For example "2100" gives 100 and "1300"
                    // gives 300, so the split is correct only when the level is one character
                    // long.
                    int StatusNum = Integer.parseInt(strInfo.substring(1, strInfo.length())) ;
                    TextView planRond = new TextView(context);
                    TextView split_line = new TextView(context);
                    split_line.setWidth(15);
                    split_line.setHeight(15);
                    split_line.setBackgroundColor(Color.WHITE);
                    // 100-表示正在审批中; 200-表示正在审批中; 10-表示被驳回; 300-通过; 默认为未审批
                    if (APPLY_STATUS_REVIEWING == StatusNum || APPLY_STATUS_REVIEWING2 == StatusNum) {
                        // Bar sizes encode state: in-review bars are 10 px high, rejected and
                        // passed bars 7 px, and unknown-status bars 5 px. All are 35 px wide.
                        planRond.setLayoutParams(new LinearLayout.LayoutParams(35,10));
                        planRond.setBackgroundResource(com.ralrano.phone.R.color.orange_default);
                    }else if (APPLY_STATUS_REJECTED == StatusNum){
                        planRond.setLayoutParams(new LinearLayout.LayoutParams(35,7));
                        planRond.setBackgroundResource(com.ralrano.phone.R.color.red);
                        isReject = true;
                    }else if (APPLY_STATUS_SUCCESS == StatusNum){
                        planRond.setLayoutParams(new LinearLayout.LayoutParams(35,7));
                        planRond.setBackgroundResource(com.ralrano.phone.R.color.green_guy);
                    }else {
                        // When the whole apply was rejected (baseApply 10) and no level shows a
                        // rejection, the last recorded level is drawn red so the rejection still
                        // shows up.
                        if (i == data.size() - 1 && baseApply == APPLY_STATUS_REJECTED && !isReject){
                            planRond.setLayoutParams(new LinearLayout.LayoutParams(35,7));
                            planRond.setBackgroundResource(com.ralrano.phone.R.color.red);
                            isReject = true;
                        }else {
                            planRond.setLayoutParams(new LinearLayout.LayoutParams(35,5));
                            planRond.setBackgroundResource(com.ralrano.phone.R.color.gray);
                        }
                    }
                    mLevelInfosView.addView(planRond);
                    mLevelInfosView.addView(split_line);
                } catch (Exception e) {
                    // A failed parse skips that entry's bar and spacer, while the loop goes on to
                    // the next key.
                    e.printStackTrace();
                }
            }
            // Pads the row out to auditLevel bars. For example auditLevel 3 with 2 recorded
            // entries adds 1 bar. When more entries are recorded than auditLevel, the result is
            // negative and nothing is added.
            int model = auditLevel - data.size();
            for (int i=0;i<model;i++) {
                TextView planRond = new TextView(context);
                TextView split_line = new TextView(context);
                split_line.setWidth(15);
                split_line.setHeight(15);
                split_line.setBackgroundColor(Color.WHITE);
                planRond.setLayoutParams(new LinearLayout.LayoutParams(35,7));
                // Only the first padding bar can be red, and only if the apply was rejected and no
                // earlier bar was red; all the others are gray.
                if (i == 0 && baseApply == APPLY_STATUS_REJECTED && !isReject) {
                    planRond.setBackgroundResource(com.ralrano.phone.R.color.red);
                }else {
                    planRond.setBackgroundResource(com.ralrano.phone.R.color.gray);
                }
                mLevelInfosView.addView(planRond);
                mLevelInfosView.addView(split_line);
            }
        }
    }

    /**
     * Expects the intent to carry extras. Without them getExtras returns null and the getString
     * calls below throw before any view is bound.
     */
    private void initUI() {
        this.context = this;
        // Must run before initData and the button handlers, since they send requests through this
        // helper.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // One wait dialog is shared by all three requests, and each callback dismisses it.
        mDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false, null);

        mLevelInfos = new HashMap<Object, Object>();
        Bundle bundleTemp = getIntent().getExtras();
        task_id = bundleTemp.getString("task_id");
        mTaskRootId = bundleTemp.getString("task_root_id");
        apply_id = bundleTemp.getString("apply_system_id");
        mIsFireTask = bundleTemp.getBoolean("task_is_fire");

        courseTitle = (TextView) findViewById(com.ralrano.phone.R.id.course_title);
        attendBtn = (Button) findViewById(com.ralrano.phone.R.id.attend_btn);
        attendNum = (TextView) findViewById(com.ralrano.phone.R.id.attend_num);
        taskStartTime = (TextView) findViewById(com.ralrano.phone.R.id.task_start_time);
        taskEndTime = (TextView) findViewById(com.ralrano.phone.R.id.task_end_time);
        attendDescription = (TextView) findViewById(com.ralrano.phone.R.id.attent_description);
        mLevelInfosView = (LinearLayout) findViewById(com.ralrano.phone.R.id.level_infos_ll);

        // Sign-up needs a confirm dialog; attendTask is called only from its positive button,
        // after the dialog is dismissed.
        attendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when GKUtils.isFastDoubleClick reports true, so a quick second tap
                // cannot open a second dialog.
                if (GKUtils.isFastDoubleClick()){
                    return;
                }
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
                builder.setTitle(R.string.alert_title1);
                builder.setMessage(R.string.task_attend_joined_worn);
                builder.setOnPositiveClickListener(R.string.alert_forward, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        attendTask();
                    }
                });
                builder.setOnNegativeClickListener(R.string.alert_no1, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        back = (ImageView) findViewById(com.ralrano.phone.R.id.btn_back);
        // The back button just finishes the activity, with the same double-click guard as the
        // other buttons.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GKUtils.isFastDoubleClick()){
                    return;
                }
                finish();
            }
        });
        attendStatus = (TextView) findViewById(com.ralrano.phone.R.id.attend_status);
        withDraw = (Button) findViewById(com.ralrano.phone.R.id.cancel_task);
        // Withdrawal follows the same confirm flow as sign-up and calls withDrawAttend only on the
        // positive button.
        withDraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GKUtils.isFastDoubleClick()){
                    return;
                }
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
                builder.setTitle(R.string.alert_title1);
                builder.setMessage(R.string.task_attend_withdraw_worn);
                builder.setOnPositiveClickListener(R.string.alert_forward, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        withDrawAttend();
                    }
                });
                builder.setOnNegativeClickListener(R.string.alert_no1, new MPSAlertInterface.NegativeClickListener() {
                    @Override
                    public void onNegativeClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // Runs last so that every view and listener is already bound when the handler later
        // updates them.
        initData();

    }

    /**
     * @description ：  撤回任务申请
     */
    protected void withDrawAttend() {
        // Dismissing before show makes sure the shared dialog is shown once, even if a previous
        // request is still in flight.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        // Integer.parseInt throws NumberFormatException if either id is null or not numeric, and
        // that happens before any request is sent.
        map.put("apply_system", Integer.parseInt(apply_id));
        map.put("usertask", Integer.parseInt(task_id));
        // apply_type 20 marks this POST as a withdrawal; attendTask sends 50 to the same URL.
        map.put("apply_type", 20);

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // A null body is treated as a failure and only shows a toast; a non-zero code goes
                // to ErroCode.
                if (null != response) {
                    int ret_flag = response.optInt("code");
                    if (0 == ret_flag) {
                        // Other screens are told to refresh before the local buttons are switched
                        // to the withdrawn look.
                        refreshTaskList();
                        attendBtn.setText(R.string.task_attend_has_withdrawed);
                        withDraw.setVisibility(View.GONE);
                        attendBtn.setClickable(false);
                        attendBtn.setPadding(0, 0, 0, 0);
                        attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                        attendStatus.setText(R.string.task_attend_has_withdrawed);
                        Toast.makeText(TaskAttendPager.this, R.string.task_attend_withdraw_success, Toast.LENGTH_SHORT).show();
                    }else {
                        ErroCode(ret_flag);
                    }
                }else {
                    Toast.makeText(TaskAttendPager.this, R.string.task_attend_withdraw_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Errors without a network response, and all status codes other than 401 or 403,
                // only close the wait dialog without telling the user.
                if (error != null && (null != error.networkResponse)) {
                    int statusCode = error.networkResponse.statusCode;
                    if(statusCode == 401 || statusCode == 403)
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskAttendPager.this);
                }
            }
        };

        // Same endpoint as attendTask; only the apply_type in the JSON body is different.
        String url = AppConfig.getHost() + "survey/applysystem/learner/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url,map,AppConfig.HTTP_TIMEOUT, true, success, error);
    }

    /**
     * Pushes the change to other screens through static listener holders. The search page is
     * always asked to refresh, and the six single-task listeners are called only when a root id is
     * known.
     */
    protected void refreshTaskList() {
        // 更新相关界面数据
        OnTaskRefreshListener tmOnTaskRefreshListener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
        if (null != tmOnTaskRefreshListener) {
            tmOnTaskRefreshListener.onTaskRefresh();
        }

        // For each registered listener, a fire task gets onSingleTaskConfigChanged with the root
        // id, and any other task gets onSingleTaskChanged.
        if (!GeneralTools.isEmpty(mTaskRootId)) {
            OnSingleTaskChangedListener tmOnSTCListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    tmOnSTCListener.onSingleTaskConfigChanged(false, false,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }

            tmOnSTCListener = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    tmOnSTCListener.onSingleTaskConfigChanged(false, false,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }

            tmOnSTCListener = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    tmOnSTCListener.onSingleTaskConfigChanged(false, false,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }

            tmOnSTCListener = (OnSingleTaskChangedListener) MPSMineFragment.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    tmOnSTCListener.onSingleTaskConfigChanged(false, false,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }

            tmOnSTCListener = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    // The class-course and search-page listeners get true as the second argument,
                    // while the three task fragments and the mine fragment get false.
                    tmOnSTCListener.onSingleTaskConfigChanged(false, true,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }

            tmOnSTCListener = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
            if (null != tmOnSTCListener) {
                if (mIsFireTask) {
                    tmOnSTCListener.onSingleTaskConfigChanged(false, true,
                            100, mTaskRootId);
                } else {
                    tmOnSTCListener.onSingleTaskChanged(mTaskRootId);
                }
            }
        }
    }

    /**
     * @descripton ：参加任务
     */
    protected void attendTask() {
        // Mirrors withDrawAttend: the dialog is reset, numeric ids are parsed, and a POST goes to
        // the shared endpoint, this time with apply_type 50.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("apply_system", Integer.parseInt(apply_id));
        map.put("usertask", Integer.parseInt(task_id));
        map.put("apply_type", 50);

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (null != response) {
                    int ret_flag = response.optInt("code");
                    if (0 == ret_flag) {
                        refreshTaskList();
                        // If allData was never loaded, the request is treated as not audited and
                        // the button goes straight to the signed look.
                        boolean is_audit = false;
                        if (null != allData) {
                            is_audit = allData.optBoolean("is_audit");
                        }
                        // An audited task goes into review after sign-up, so the button shows the
                        // review text rather than the signed one.
                        if (is_audit) {
                            attendBtn.setText(R.string.task_attend_review);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
                            attendStatus.setText(R.string.task_attend_review);
                        }else {
                            attendBtn.setText(R.string.task_attend_wana_signed);
                            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.signed_bg);
                            attendStatus.setText("");
                        }
                        // Both outcomes hide withdraw and disable the sign-up button, so the page
                        // cannot send a second sign-up.
                        withDraw.setVisibility(View.GONE);
                        attendBtn.setClickable(false);
                        attendBtn.setPadding(0, 0, 0, 0);
                        Toast.makeText(TaskAttendPager.this, R.string.task_attend_joined_success, Toast.LENGTH_SHORT).show();
                    }else {
                        ErroCode(ret_flag);
                    }
                }else {
                    Toast.makeText(TaskAttendPager.this, R.string.tast_attend_joined_failed, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && (null != error.networkResponse)) {
                    int statusCode = error.networkResponse.statusCode;
                    if(statusCode == 401 || statusCode == 403)
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskAttendPager.this);
                }
            }
        };

        String url = AppConfig.getHost() + "survey/applysystem/learner/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url,map,AppConfig.HTTP_TIMEOUT, true, success, error);
    }

    /**
     * Called for any non-zero code from either POST. It always refreshes the other screens first,
     * then reacts to three codes and ignores all others.
     */
    protected void ErroCode(int ret_flag) {
        refreshTaskList();
        // 40800 only shows a toast and leaves the buttons as they were.
        if (40800 == ret_flag) {
            Toast.makeText(TaskAttendPager.this, R.string.task_attend_not_found, Toast.LENGTH_SHORT).show();
        }else if (40801 == ret_flag) {
            attendBtn.setText(R.string.task_attend_rejected);
            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
            attendBtn.setClickable(false);
            attendBtn.setPadding(0, 0, 0, 0);
            attendStatus.setText(R.string.task_attend_over_num);
            Toast.makeText(TaskAttendPager.this, R.string.task_attend_over_num, Toast.LENGTH_SHORT).show();
            // Withdraw is disabled here, not hidden, so it stays on screen if it was visible
            // before.
            withDraw.setEnabled(false);
        }else if (40802 == ret_flag) {
            attendBtn.setText(R.string.task_attend_rejected);
            attendBtn.setBackgroundResource(com.ralrano.phone.R.drawable.sign_finish);
            attendBtn.setClickable(false);
            attendBtn.setPadding(0, 0, 0, 0);
            // 40802 disables sign-up like 40801 but shows the has_record text, and leaves withdraw
            // unchanged.
            attendStatus.setText(R.string.task_attend_has_record);
            Toast.makeText(TaskAttendPager.this, R.string.task_attend_has_record, Toast.LENGTH_SHORT).show();
        }
    }

    // 请求数据
    private void initData() {
        // Shows the shared wait dialog for the initial load; both callbacks dismiss it.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();

        Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();

                if (null != response) {
                    // Stores the record before posting INIT_DATA, because the handler reads only
                    // allData and does not take the response from the message.
                    allData = response;
                    if (allData != null) {
                        // 给主界面发送消息
                        handler.sendEmptyMessage(INIT_DATA);
                    } else {
                        // 没有获取到相关数据
                        GeneralTools.showToast(context, R.string.get_data_fail);
                    }
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();

                // A failed load leaves allData null and the views as the layout set them, except
                // for the token-expired alert on 401 or 403.
                if (error != null && (null != error.networkResponse)) {
                    int statusCode = error.networkResponse.statusCode;
                    if(statusCode == 401 || statusCode == 403)
                        LogicUtils.getInstance().showAlertAfterTokenExpired(TaskAttendPager.this);
                }
            }
        };
        // apply_id is placed straight into the path, so a null id makes the URL end in "null/".
        String url = AppConfig.getHost() + "survey/learner/applysystem/" + apply_id + "/";
        mRequestHelper.getJSONObject4Get(url,AppConfig.HTTP_TIMEOUT,true, success, error);
    }

}
