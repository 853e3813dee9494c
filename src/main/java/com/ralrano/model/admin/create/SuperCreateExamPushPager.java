/*
 * Collects the settings for publishing an exam: title, pass threshold, time limit, reward level,
 * category, deadline and recipients. It sends them to the server together with the exam's
 * questions. Questions come from the editor fragments of SuperCreateExamPager or, in review mode,
 * from the JSON handed over in the intent. Every input change re-runs isSubmitButtonEnable, so the
 * submit button reflects the whole form. Submitting asks for confirmation, then
 * BuildExamParamsTask builds the request map off the UI thread and publishExam posts it, with a
 * retry dialog on failure. Leaving with the back title button in editor mode returns the filled-in
 * form as JSON so that it can be restored through the PUSH_CACHE extra.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.history.SuperHistoryTaskFragment;
import com.ralrano.model.autotask.SuperCreateSelectWindow3;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.WheelView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.datepicker.CalendarPickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发布考试界面
 */
public class SuperCreateExamPushPager extends BaseActivity implements View.OnClickListener{
    /**
     * Used as the tag of the request helper, so onDestroy can cancel this page's requests as a
     * group.
     */
    public static final String TAG = "SuperCreateExamPushPager";

    /**
     * Intent extra key that onCreate reads to restore the form and that the back title button
     * writes when it returns the form to the caller.
     */
    public static final String PUSH_CACHE = "push_cache";
    /**
     * Result code set together with the PUSH_CACHE extra when the page is left in editor mode,
     * distinct from the RESULT_OK used after a successful publish.
     */
    public static final int RESULT_PUSH = 0x100;
    /**
     * Request code for SuperCreateAddMemberPager, which is opened only after the recipient chooser
     * answers with index 0.
     */
    public final static int ADD_MEMBER_CODE = 0x0;

    /**
     * Request code for the category picker; its result carries the chosen category as a JSON
     * string under "json_obj".
     */
    public final static int ADD_TYPE_CODE = 0x1;

    /**
     * Request code for the member-condition filter page; a successful result switches the form
     * into condition (auto task) mode.
     */
    public final static int ADD_CONTITION_CODE = 0x9;

    /**
     * Request code for the recipient-mode chooser opened by the send-to row; its "index" extra
     * decides which page opens next.
     */
    public final static int ADD_DIALOG_CODE = 0x10;
    //是否来自回顾界面
    private boolean mFromRecordReviewPager;
    private EditText mTitleEdit;
    //标题字数提示
    private TextView mTitleCountTip;
    //考试时长
    private EditText mDurationEdit;
    /**
     * Holds the period input and is visible only while recipients are chosen by member conditions;
     * the member result hides it and the condition result shows it.
     */
    private View mPeriodLayout;
    private EditText mPeriodEdit;

    private RelativeLayout mPassConditionBtn;
    private RelativeLayout mSendToBtn;
    private RelativeLayout mTypeBtn;
    private RelativeLayout mDeadlineBtn;

    private TextView mPassConditionTv;
    private TextView mSendToTv;
    private TextView mTypeTv;
    private TextView mDeadlineTv;

    private Button mSubmitBtn;

    //回顾界面传递过来的数据
    private JSONObject mReviewJsonObj;
    /**
     * Shows the label for the chosen reward level; the level itself is kept in mScore.
     */
    private TextView mGeiScore;
    private RelativeLayout mScoreLayout;

    private SuperCreateChoseScoreDialog mScoreDialog;
    private MPSWaitDialog mWaitDialog;
    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;

    /**
     * Obtained in initViews, so initViews must run before any publish or before onDestroy cancels
     * requests.
     */
    private VolleyRequestHelper mRequestHelper;

    /**
     * Recipients picked one by one; member type 0 is counted as a user and type 1 as a group, and
     * each entity carries its details as a JSON string.
     */
    private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();

    //及格题数
    private int mExamPassMinCount = 0;

    /**
     * Chosen category; its "name" is shown in the row, its "id" is sent as "category" and passed
     * back to the picker as "selected_id".
     */
    private JSONObject mTypeJsonObj;

    private CalendarPickerView mDatePickView;
    private MPSCustom2BDialog mDatePickDialog;

    /**
     * Title limit in the units of calculateLength, so up to 32 characters outside the 1–126 range
     * or 64 in that range.
     */
    private final int MAX_COUNT = 32;

    /**
     * Taken from the static SuperCreateExamPager.mContext in onCreate; when it is null,
     * editor-mode submit, pass-condition selection and onResume validation all return early.
     */
    private SuperCreateExamPager mRootPager;

    /**
     * Condition JSON returned by the filter page; it is parsed again as "auto_search_conditions"
     * when the request is built.
     */
    private String mAutoTaskJson;

    private String mDescrition;
    /**
     * 是否为全员推送
     */
    private boolean mIsSelectAllMode;

    /**
     * 全员推送过滤条件
     */
    private String mSelectAllFilterParams;

    /**
     * Reward level 0 to 3 from the score dialog; -1 means nothing chosen yet and keeps the submit
     * button disabled.
     */
    private int mScore = -1;

    /**
     * 是否为按人员条件推送
     */
    private boolean mIsMeberConditions;

    /**
     * Views are bound first because the restore code below writes into them; the intent then
     * decides between review mode, which reads questions from JSON, and editor mode, which may
     * restore a cached form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_exam_push_pager);
        initViews();

        // The root pager is only read here, so if SuperCreateExamPager has not set mContext the
        // page runs without access to the question fragments.
        if(SuperCreateExamPager.mContext != null) {
            mRootPager = ((SuperCreateExamPager)SuperCreateExamPager.mContext);
        }

        Intent intent = getIntent();
        mFromRecordReviewPager = intent.getBooleanExtra("from_review_pager", false);

        // Review mode offers cancel with a confirmation and hides the preview button; editor mode
        // offers back, which saves the form, and shows preview.
        if (mFromRecordReviewPager) {
            mTitleLeftBtn.setText(ralrano.core.R.string.dialog_btn_cancel);
            mTitleRightBtn.setVisibility(View.GONE);
        } else {
            mTitleLeftBtn.setText(ralrano.core.R.string.survey_back);
            mTitleRightBtn.setVisibility(View.VISIBLE);
        }

        if (mFromRecordReviewPager) {
            try {
                // A missing or malformed review string leaves mReviewJsonObj null; later
                // review-mode code then returns early instead of building questions.
                mReviewJsonObj = new JSONObject(getIntent().getStringExtra("review_root_data"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            //从缓存中恢复已填写的数据
            try {
                String cacheData = getIntent().getStringExtra(PUSH_CACHE);

                // The cache uses the keys written by saveExamPushInfo; any parse failure abandons
                // the rest of the restore but keeps the fields already set.
                if (!GeneralTools.isEmpty(cacheData)) {
                    JSONObject cacheJsonObj = new JSONObject(cacheData);
                    String title = cacheJsonObj.optString("title");
                    mTitleEdit.setText(title);

                    int passMinCount = cacheJsonObj.optInt("pass_min_count", 0);
                    // A pass count of 0 means unset, so the placeholder text and grey colour from
                    // the layout are kept.
                    if (passMinCount != 0) {
                        mExamPassMinCount = passMinCount;
                        mPassConditionTv.setTextColor(Color.parseColor("#313131"));
                        mPassConditionTv.setText(getString(ralrano.core.R.string.push_correct_condition, passMinCount));
                    }

                    int duration = cacheJsonObj.optInt("duration", 0);
                    if (duration != 0) {
                        mDurationEdit.setText(duration + "");
                    }

                    //发送对象列表
                    JSONArray receiverArray = cacheJsonObj.optJSONArray("send_to");
                    // Each entry is rebuilt into a SuperMemberEntity and handed to
                    // setSendToMembers, which also refreshes the summary text and the submit
                    // button.
                    if (receiverArray != null && receiverArray.length() > 0) {
                        List<SuperMemberEntity> receivers = new ArrayList<SuperMemberEntity>();

                        for (int i = 0; i < receiverArray.length(); i++) {
                            JSONObject receiverJsonObj = receiverArray.optJSONObject(i);

                            int receiverType = receiverJsonObj.optInt("type");
                            String receiverId = receiverJsonObj.optString("id");
                            JSONObject receiverInfoObj = receiverJsonObj.optJSONObject("info");

                            SuperMemberEntity receiverMember = new SuperMemberEntity();
                            receiverMember.setMemberType(receiverType);
                            receiverMember.setMemberId(receiverId);
                            receiverMember.setMemberJson(receiverInfoObj.toString());

                            receivers.add(receiverMember);
                        }

                        setSendToMembers(receivers);
                    }

                    //类型
                    setTypeValue(cacheJsonObj.optJSONObject("type"));

                    // saveExamPushInfo always writes expire_time, so a cache produced by this page
                    // replaces the one-week default with the deadline that was shown when it was
                    // saved.
                    String deadline = cacheJsonObj.optString("expire_time");
                    mDeadlineTv.setText(deadline);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending publish requests are dropped when the page is destroyed.
        mRequestHelper.cancelRequest();
    }

    @Override
    protected void onResume() {
        // The question count can drop while this page is in the background. A pass threshold above
        // the new count is reset to unset; for example, a threshold of 5 with 4 questions goes
        // back to 0. With no questions left the page closes.
        super.onResume();

        //如果合格题数大于题目数量，不合法，需要重置
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Without a root pager the check is skipped entirely, so review mode is never validated
        // here.
        if (mRootPager != null) {
            fragments = mRootPager.getFragments();
            if (fragments == null || fragments.size() == 0) {
                finish();
                return;
            }
        } else {
            return;
        }

        // Resetting to 0 also disables submit, since isSubmitButtonEnable requires a non-zero
        // threshold.
        if (mExamPassMinCount > fragments.size()) {
            mExamPassMinCount = 0;
            mPassConditionTv.setText(ralrano.core.R.string.survey_sendto_hint);
            mPassConditionTv.setTextColor(Color.parseColor("#b5b5b5"));
            mSubmitBtn.setEnabled(isSubmitButtonEnable());
        }

    }

    /**
     * 存储创建考试数据
     */
    private String saveExamPushInfo() {
        // Serialises the editable form into the JSON layout that onCreate restores from; fields
        // left empty are simply omitted, except pass_min_count, send_to and expire_time, which are
        // always written.
        JSONObject examObj  = new JSONObject();
        try {
            //标题
            String title = mTitleEdit.getText().toString().trim();
            if (title.length() > 0) {
                examObj.put("title", title);
            }

            //及格题数
            examObj.put("pass_min_count", mExamPassMinCount);

            //用时多少分钟
            String duration = mDurationEdit.getText().toString().trim();
            // Duration is stored as a string; onCreate reads it with optInt, which also accepts
            // numeric strings.
            if (duration.length() > 0) {
                examObj.put("duration", duration);
            }

            //任务发送的对象列表
            JSONArray sendtoArray = new JSONArray();

            // Each member's stored JSON string is parsed back into an object so the cache nests it
            // under "info", matching what onCreate expects.
            for (SuperMemberEntity member : mMembers) {
                int memberType = member.getMemberType();
                String memberId = member.getMemberId();
                String memberJsonStr = member.getMemberJson();

                JSONObject sendtoObj = new JSONObject();
                sendtoObj.put("type", memberType);
                sendtoObj.put("id", memberId);
                sendtoObj.put("info", new JSONObject(memberJsonStr));

                sendtoArray.put(sendtoObj);
            }

            examObj.put("send_to", sendtoArray);

            if (mTypeJsonObj != null) {
                examObj.put("type", mTypeJsonObj);
            }

            // The deadline is taken from the displayed text in yyyy-MM-dd form, not from a
            // separate date field.
            String deadline = mDeadlineTv.getText().toString().trim();
            examObj.put("expire_time", deadline);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On an exception the object built so far is still returned, so a partial cache is
        // possible.
        return examObj.toString();
    }

    private void initViews() {
        // The wait dialog and request helper are created before any click can use them; the rest
        // binds views, sets the default deadline and installs the text watchers that keep the
        // submit state current.
        mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, null);
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        mTitleEdit = (EditText) findViewById(R.id.exam_title_edit);
        mTitleCountTip = (TextView) findViewById(R.id.exam_title_tip);
        mDurationEdit = (EditText) findViewById(R.id.exam_duration_edit);

        //按人员条件推送时的自动任务周期
        mPeriodLayout = findViewById(R.id.layout_auto_task_period);
        mPeriodEdit = (EditText) findViewById(R.id.create_period_edit);
        // Only afterTextChanged does work: any edit of the period re-checks the submit state,
        // because condition mode requires a period.
        mPeriodEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mSubmitBtn.setEnabled(isSubmitButtonEnable());
            }
        });

        mPassConditionBtn = (RelativeLayout) findViewById(R.id.exam_pass_condition_btn);
        mSendToBtn = (RelativeLayout) findViewById(R.id.exam_sendto_btn);
        mTypeBtn = (RelativeLayout) findViewById(R.id.exam_type_btn);
        mDeadlineBtn = (RelativeLayout) findViewById(R.id.exam_deadline_btn);

        mPassConditionTv = (TextView) findViewById(R.id.exam_pass_condition);
        mSendToTv = (TextView) findViewById(R.id.exam_sendto);
        mTypeTv = (TextView) findViewById(R.id.exam_type);
        mDeadlineTv = (TextView) findViewById(R.id.exam_deadline);
        mSubmitBtn = (Button) findViewById(R.id.exam_submit_btn);

        // 默认截至日期为一周后
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // 7*24*60*60*1000 is 604,800,000 ms and still fits in an int, so the default deadline is
        // the date exactly seven days from now.
        String nextWeekDay = sf.format(System.currentTimeMillis() + 7*24*60*60*1000);

        mDeadlineTv.setText(nextWeekDay);

        mGeiScore = (TextView) findViewById(R.id.create_gei_setting_tv);
        mScoreLayout = (RelativeLayout) findViewById(R.id.create_gei_pick);
        mScoreLayout.setOnClickListener(this);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mPassConditionBtn.setOnClickListener(this);
        mSendToBtn.setOnClickListener(this);
        mTypeBtn.setOnClickListener(this);
        mDeadlineBtn.setOnClickListener(this);
        mSubmitBtn.setOnClickListener(this);

        // Keeps the time limit in 1–120 minutes: a value of 0 is cleared after an alert, and a
        // value above 120 is replaced with 120 after an alert.
        mDurationEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field needs no alert; the submit state is then refreshed by other
                // inputs, and the empty duration already fails isSubmitButtonEnable.
                if (GeneralTools.isEmpty(s.toString())) {
                } else {
                    // Entering "0" shows the minimum-time alert, and confirming it empties the
                    // field, which leaves submit disabled.
                    if ((Integer.parseInt(s.toString())) == 0) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateExamPushPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.push_time_min_limit);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                mDurationEdit.setText(null);
                                mSubmitBtn.setEnabled(isSubmitButtonEnable());
                            }
                        });
                        builder.create().show();
                    } else if (Integer.parseInt(s.toString()) > 120) {
                        // For example, typing 150 shows the maximum-time alert. Confirming writes
                        // "120", which runs this watcher again and reaches the in-range branch.
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateExamPushPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.push_time_max_limit);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                mDurationEdit.setText("120");
                                // The cursor is moved to the end because setText would otherwise
                                // leave it at the start of the new text.
                                mDurationEdit.setSelection(mDurationEdit.length());
                                mSubmitBtn.setEnabled(isSubmitButtonEnable());
                            }
                        });

                        builder.create().show();
                    } else {
                        mSubmitBtn.setEnabled(isSubmitButtonEnable());
                    }
                }
            }
        });

        // Enforces the MAX_COUNT title limit by deleting characters before the cursor until the
        // weighted length fits, then updates the remaining-count tip.
        mTitleEdit.addTextChangedListener(new TextWatcher() {
            private int editEnd;
            private int editStart;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The selection is captured before trimming so deletion removes the characters
                // just typed at the cursor, not the end of the title.
                editStart = mTitleEdit.getSelectionStart();
                editEnd = mTitleEdit.getSelectionEnd();
                // The watcher is detached during the deletes, because each delete would otherwise
                // call back into this method recursively.
                mTitleEdit.removeTextChangedListener(this);
                // Each pass removes one character before the cursor and moves the cursor left. For
                // example, pasting three wide characters into a title already at 31 units removes
                // them one by one until the length is 32 or less.
                while (calculateLength(s.toString()) > MAX_COUNT) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                mTitleEdit.setSelection(editStart);
                mTitleEdit.addTextChangedListener(this);
                long len = calculateLength(mTitleEdit.getText().toString());
                // The tip shows the remaining units; with a title of "ab中" the length is 2, so it
                // shows 30.
                mTitleCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - len));
                mSubmitBtn.setEnabled(isSubmitButtonEnable());
            }
        });

        // This runs once at setup to place the cursor at the end and show the initial remaining
        // count of 32 for an empty title.
        mTitleEdit.setSelection(mTitleEdit.length());
        long len = calculateLength(mTitleEdit.getText().toString());
        mTitleCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - len));
    }


    /**
     * 计算字符串的长度（中文长度算1，英文长度算0.5）
     */
    private long calculateLength(CharSequence c) {
        // Counts characters with codes 1–126 as half a unit and all others as one unit, then
        // rounds down. For example, "abc" gives 1.5 and returns 1, and "ab中" gives 2.
        double len = 0;

        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return (long) Math.floor(len);
    }

    private boolean isSubmitButtonEnable() {
        // Requires, in order: a title, a chosen reward level, a pass threshold and a duration.
        // Then it requires recipients: in condition mode a period and condition JSON, otherwise
        // either select-all mode or at least one member. Last, it requires a deadline.
        if (mTitleEdit.length() == 0) {
            return false;
        }
        if (mScore == -1) {
            return false;
        }

        if (mExamPassMinCount == 0) {
            return false;
        }
        if (mDurationEdit.length() == 0) {
            return false;
        }
        // Condition mode takes priority, so members or select-all left over from an earlier choice
        // do not count while it is active.
        if (mIsMeberConditions) {
            if (TextUtils.isEmpty(mPeriodEdit.getText().toString())) {
                return false;
            }
            if (TextUtils.isEmpty(mAutoTaskJson)) {
                return false;
            }
        } else if (!mIsSelectAllMode && (mMembers == null || mMembers.size() == 0)) {
            return false;
        }
        if (GeneralTools.isEmpty(mDeadlineTv.getText().toString().trim())) {
            return false;
        }
        return true;
    }

    public void setTypeValue(JSONObject typeJsonObject){
        // A null argument keeps the previous category but still refreshes the label and the submit
        // state; this lets onCreate call it with a possibly missing cache entry.
        if(typeJsonObject != null) {
            mTypeJsonObj = typeJsonObject;
        }

        if (mTypeJsonObj != null) {
            mTypeTv.setText(mTypeJsonObj.optString("name"));
        }

        mSubmitBtn.setEnabled(isSubmitButtonEnable());
    }

    private void setSendToMembers(List<SuperMemberEntity> members) {
        // The list is cleared and refilled rather than replaced, since mMembers is also passed to
        // the member picker as the current selection.
        mMembers.clear();

        if (members != null && members.size() > 0) {
            mMembers.addAll(members);
        }

        int userMemberCount = 0;
        int groupMemberCount = 0;

        // Members of any type other than 0 or 1 are kept in the list but appear in neither count.
        for (SuperMemberEntity entity : mMembers) {
            if (entity.getMemberType() == 0) {
                userMemberCount++;
            }
            if (entity.getMemberType() == 1) {
                groupMemberCount++;
            }
        }

        String tip;
        //都不为0
        if (userMemberCount != 0 && groupMemberCount != 0) {
            // For example, 2 users and 1 group give "2" + member suffix + "," + "1" + group
            // suffix; when both counts are 0 the hint text is shown in grey.
            tip = userMemberCount + getString(ralrano.core.R.string.super_course_one_member) + "," + groupMemberCount + getString(ralrano.core.R.string.super_course_one_group);
        }
        //全部是人员
        else if (userMemberCount != 0) {
            tip = userMemberCount + getString(ralrano.core.R.string.super_course_one_member);
        } else if (groupMemberCount != 0) {
            //全部是组别
            tip = groupMemberCount + getString(ralrano.core.R.string.super_course_one_group);
        } else {
            tip = getString(ralrano.core.R.string.survey_sendto_hint);
        }

        mSendToTv.setText(tip);
        if (userMemberCount == 0 && groupMemberCount == 0) {
            mSendToTv.setTextColor(Color.parseColor("#b5b5b5"));
        } else {
            mSendToTv.setTextColor(Color.parseColor("#313131"));
        }
        mSubmitBtn.setEnabled(isSubmitButtonEnable());
    }

    @Override
    public void onBackPressed() {
        // The system back key only closes the page; unlike the back title button, it returns no
        // PUSH_CACHE result.
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored for every control, so only the first tap of a burst
        // opens a dialog or page.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mTitleLeftBtn) {
            // In review mode leaving asks for confirmation and returns no result; in editor mode
            // the form is saved and returned without asking.
            if (mFromRecordReviewPager) {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title2);
                builder.setMessage(ralrano.core.R.string.push_giveup_tip);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        finish();
                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
            } else {
                // The form travels back in the result intent under PUSH_CACHE with result code
                // RESULT_PUSH, using the same JSON layout that onCreate restores from.
                String examInfo = saveExamPushInfo();

                Intent intent = new Intent();
                intent.putExtra(PUSH_CACHE, examInfo);
                this.setResult(RESULT_PUSH, intent);

                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            }
        } else if (v == mTitleRightBtn) {
            // The preview page is started with no extras, so whatever it shows does not come from
            // this intent.
            Intent intent2 = new Intent(this, SuperCreateExamPreviewPager.class);

            startActivity(intent2);

            this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mScoreLayout) {
            // A new dialog is created on each tap; its callback stores the level, sets one of four
            // labels for 0–3, refreshes the submit state and closes the dialog.
            mScoreDialog = new SuperCreateChoseScoreDialog(this, new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {

                @Override
                public void callBack(int score) {
                    mScore = score;
                    mGeiScore.setTextColor(Color.parseColor("#313131"));
                    if (mScore == 0) {
                        mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe0);
                    } else if (mScore == 1) {
                        mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe1);
                    } else if (mScore == 2) {
                        mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe2);
                    } else if (mScore == 3) {
                        mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe3);
                    }
                    mSubmitBtn.setEnabled(isSubmitButtonEnable());
                    mScoreDialog.dismiss();
                }
            });
            mScoreDialog.show();
        }else if (v == mPassConditionBtn) {
            // The wheel's range depends on the current question count, so it is rebuilt on every
            // tap.
            showPassConditionSelectView();
        } else if (v == mSendToBtn) {
            // The chooser is started for a result; onActivityResult then opens either the member
            // picker or the condition filter depending on its answer.
            Intent intent = new Intent(this, SuperCreateSelectWindow3.class);
            startActivityForResult(intent, ADD_DIALOG_CODE);
        } else if (v == mTypeBtn) {
            Intent addTypeIntent = new Intent(this, SuperCreateAddTypePager.class);

            // The current category id is sent so the picker can highlight it; without a category
            // no extra is sent.
            if (mTypeJsonObj != null) {
                //当前已经指定了类型，重新指定类型的话需要高亮已经绑定的类型
                String selectedId = mTypeJsonObj.optString("id");
                addTypeIntent.putExtra("selected_id", selectedId);
            }

            startActivityForResult(addTypeIntent, ADD_TYPE_CODE);
            this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if(v == mDeadlineBtn)
        {
            // The calendar is inflated and initialised in a background task, with the wait dialog
            // shown meanwhile, before the deadline dialog is displayed.
            new ShowDatePickerDialogThread().execute();
        } else if(v == mSubmitBtn){
            // The score per question and the pass mark are computed only for the confirmation
            // text; BuildExamParamsTask repeats the same calculation for the request.
            int score = 0;
            int passMark = 0;

            if (!mFromRecordReviewPager) {
                List<Fragment> fragments = new ArrayList<Fragment>();
                if (mRootPager != null) {
                    fragments = mRootPager.getFragments();
                } else {
                    return;
                }

                if (fragments == null) {
                    return;
                }

                // Integer division: with 3 questions each is worth 33. A threshold of 2 gives a
                // pass mark of 66, while a threshold of 3, equal to the question count, is shown
                // as 100 instead of 99.
                score = 100 / fragments.size();

                //如果不等于合格题数
                if (mExamPassMinCount != fragments.size()) {
                    passMark = score * mExamPassMinCount;
                } else {
                    passMark = 100;
                }

            } else {
                if (mReviewJsonObj == null) {
                    return;
                }
                JSONObject detailObj = mReviewJsonObj.optJSONObject("detail");

                if (detailObj == null) {
                    return;
                }

                JSONArray questionArray = detailObj.optJSONArray("questions");
                if (questionArray == null) {
                    return;
                }

                // Review mode uses the length of the "questions" array in the review data the same
                // way; for example, 4 questions give 25 each.
                score = 100 / questionArray.length();

                if (mExamPassMinCount != questionArray.length()) {
                    passMark = score * mExamPassMinCount;
                } else {
                    passMark = 100;
                }
            }

            // The message reports full mark 100, the pass mark, 3 attempts and the entered
            // duration, matching the fullmark, max_times and time_limit sent in the request.
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.exam_push_title);
            builder.setMessage(getString(ralrano.core.R.string.push_condition_preview, 100, passMark, 3, mDurationEdit.getText().toString().trim()));
            builder.setGravity(Gravity.CENTER_VERTICAL);
            // The positive button only closes the dialog; publishing is bound to the negative
            // button.
            builder.setOnPositiveClickListener(ralrano.core.R.string.survey_push_failed_drop, null);
            // Building the parameters starts only after the user confirms, and the wait dialog
            // stays up until the response or failure closes it.
            builder.setOnNegativeClickListener(ralrano.core.R.string.survey_submit, new MPSAlertInterface.NegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();

                    BuildExamParamsTask buildTask = new BuildExamParamsTask();
                    buildTask.execute();
                }
            });

            builder.create().show();
        }
    }

    private void showPassConditionSelectView()
    {
        // Offers pass thresholds from 1 to the number of questions; the dialog is not shown at all
        // when the question source is missing, and in editor mode also when there are no
        // questions.
        View dialogContent = getLayoutInflater().inflate(R.layout.v4_super_create_exam_pass_select, null);
        final WheelView minView = (WheelView)dialogContent.findViewById(R.id.pass_min_ques);

        if (!mFromRecordReviewPager) {
            List<Fragment> fragments = new ArrayList<Fragment>();
            if (mRootPager != null) {
                fragments = mRootPager.getFragments();
            } else {
                return;
            }

            if (fragments == null || fragments.size() == 0) {
                return;
            }

            minView.setCyclic(false);
            minView.setVisibleItems(3);
            // The adapter starts at 1, so wheel index i stands for i + 1 correct answers.
            minView.setAdapter(new NumericWheelAdapter(1, fragments.size(), "%01d"));
            minView.setLeftLabel(getString(ralrano.core.R.string.push_pass_select_left, fragments.size()));
            minView.setLabel(getString(ralrano.core.R.string.push_pass_select_right));

        } else {
            if (mReviewJsonObj == null) {
                return;
            }
            JSONObject detailObj = mReviewJsonObj.optJSONObject("detail");

            if (detailObj == null) {
                return;
            }

            JSONArray questionArray = detailObj.optJSONArray("questions");

            if (questionArray == null) {
                return;
            }

            minView.setCyclic(false);
            minView.setVisibleItems(3);
            minView.setAdapter(new NumericWheelAdapter(1, questionArray.length(), "%01d"));
            minView.setLeftLabel(getString(ralrano.core.R.string.push_pass_select_left, questionArray.length()));
            minView.setLabel(getString(ralrano.core.R.string.push_pass_select_right));
        }

        MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.exam_pass_condition_setting);
        builder.setCustomView(dialogContent);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();

                // For example, with 5 questions and the third item selected, the index is 2 and
                // the threshold becomes 3.
                int condition = minView.getCurrentItem() + 1;
                mExamPassMinCount = condition;

                mPassConditionTv.setTextColor(Color.parseColor("#313131"));
                mPassConditionTv.setText(getString(ralrano.core.R.string.push_correct_condition, condition));

                mSubmitBtn.setEnabled(isSubmitButtonEnable());
            }
        });
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
        builder.create().show();
    }
    /**
     * 发布考试
     */
    private void publishExam(final Map<String, Object> params){
        // Posts the prepared map and closes the wait dialog on every outcome. A "code" of 0 means
        // success. Other codes, and transport errors other than 400, 401 and 403, offer a retry
        // with the same map.
        Response.Listener<JSONObject> requestSuccListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mWaitDialog.dismiss();

                // A null response only closes the wait dialog; no result dialog is shown.
                if (response != null) {
                    int errorCode = response.optInt("code");

                    if (errorCode == 0) {
                        showDialogWhenPublishSuccessed();
                    } else {
                        showDialogWhenPublishFailed(params);
                    }
                }
            }
        };

        Response.ErrorListener requestErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mWaitDialog.dismiss();
                if (error != null) {
                    if (error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        // 401 and 403 are handed to the shared token-expiry handling, and no retry
                        // is offered.
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(SuperCreateExamPushPager.this);
                            return;
                        }

                        // A 400 shows a plain failure alert without retry, since resending the
                        // same parameters would not change the outcome.
                        if (error.networkResponse.statusCode == 400) {
                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateExamPushPager.this);
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(getString(ralrano.core.R.string.super_create_failed));
                            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);

                            builder.create().show();
                            return;
                        }
                    }
                }
                // This is also reached when the error carries no network response, for example on
                // a timeout.
                showDialogWhenPublishFailed(params);
            }
        };

        String requestUrl;
        // Condition mode publishes to the auto endpoint, whose request carries the "auto" object
        // instead of user or group recipients.
        if (mIsMeberConditions) {
            requestUrl = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
        } else {
            requestUrl = AppConfig.getHostV3() + "notification/task/quick-publish/";
        }

        // The map is sent as a JSON body under the shared timeout; the trailing flag's meaning is
        // defined by VolleyRequestHelper.
        mRequestHelper.getJSONObject4PostWithJsonParam(requestUrl, params, AppConfig.HTTP_TIMEOUT, true, requestSuccListener, requestErrorListener);
    }

    private void showDialogWhenPublishFailed(final Map<String, Object> params) {
        // Retry calls publishExam again with the very same map, so the parameters are not rebuilt
        // from the form; the other button only closes the dialog.
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.exam_push_title);
        builder.setMessage(ralrano.core.R.string.push_failed);
        builder.setOnPositiveClickListener(ralrano.core.R.string.survey_push_failed_again,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();

                        // No wait dialog is shown again for the retry, although the response
                        // listeners still call dismiss on it.
                        publishExam(params);
                    }
                });
        builder.setOnNegativeClickListener(ralrano.core.R.string.survey_push_failed_drop, null);

        builder.create().show();
    }

    private void showDialogWhenPublishSuccessed() {
        // After confirmation, clears the exam draft preferences, asks the history list to refresh,
        // returns RESULT_OK and closes the page.
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperCreateExamPushPager.this);
        builder.setTitle(ralrano.core.R.string.exam_push_title);
        builder.setMessage(ralrano.core.R.string.push_success);
        builder.setOnPositiveClickListener(ralrano.core.R.string.survey_push_success_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();

                // The "exam_cache_data" preferences are cleared in full once the exam is
                // published.
                SharedPreferences uploadSD = getSharedPreferences("exam_cache_data",
                        Context.MODE_PRIVATE);
                uploadSD.edit().clear().commit();

                // A refresh listener is used only if one is registered on
                // SuperHistoryTaskFragment.listeners; a null listener is skipped.
                OnTaskRefreshListener task_refresh = (OnTaskRefreshListener) SuperHistoryTaskFragment.listeners.getListener();
                if (task_refresh != null) {
                    task_refresh.onTaskRefresh();
                }
                Intent intent = new Intent();
                // RESULT_OK tells the caller that publishing succeeded, as opposed to RESULT_PUSH,
                // which only returns a saved form.
                SuperCreateExamPushPager.this.setResult(RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes results from the four pages this screen starts; the recipient pages and the
        // condition page each overwrite the recipient mode chosen before.
        switch(requestCode){
            case ADD_TYPE_CODE :
                if(resultCode == RESULT_OK){
                    try {
                        // Both try blocks end in the same way: a missing or malformed "json_obj"
                        // is only logged and the category stays unchanged.
                        String resStr = data.getStringExtra("json_obj");
                        try {
                            JSONObject typeJsObj = new JSONObject(resStr);
                            setTypeValue(typeJsObj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_MEMBER_CODE :
                if(resultCode == RESULT_OK){
                    try {
                        // Choosing members leaves condition mode and hides the period input; the
                        // condition JSON already stored is kept but ignored while the mode is off.
                        mIsMeberConditions = false;
                        mPeriodLayout.setVisibility(View.GONE);
                        mIsSelectAllMode = data.getBooleanExtra("is_select_all_mode", false);
                        mSelectAllFilterParams = data.getStringExtra("select_all_mode_filter");

                        // Select-all mode shows the all-members text without touching mMembers;
                        // any filter string is kept for the "user_search" request field.
                        if (mIsSelectAllMode) {
                            mSendToTv.setText(getString(ralrano.core.R.string.super_all_members));
                            mSendToTv.setTextColor(Color.parseColor("#313131"));

                            mSubmitBtn.setEnabled(isSubmitButtonEnable());
                        } else {
                            List<SuperMemberEntity> salectMembers = data.getParcelableArrayListExtra("selected_members");
                            setSendToMembers(salectMembers);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            case ADD_DIALOG_CODE:
                // This result is used even without RESULT_OK, as long as data is present; a
                // missing "index" counts as 0 and opens the member picker.
                if (data == null) {
                    break;
                }
                int index=data.getIntExtra("index", 0);
                //需要将已经选择的成员带入添加成员界面
                if(index==0) {
                    Intent mIntent=new Intent(this,SuperCreateAddMemberPager.class);
                    mIntent.putExtra("is_pushtask_feature", true);
                    mIntent.putExtra("is_select_all_mode", mIsSelectAllMode);
                    // The current selection and select-all flag are passed in so the picker opens
                    // with what is already chosen.
                    mIntent.putParcelableArrayListExtra("selected_members", (ArrayList)mMembers);
                    startActivityForResult(mIntent, ADD_MEMBER_CODE);
                    this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                } else if(index==1) {
                    Intent mIntent=new Intent(this,SuperUserConditionsFilterPager.class);
                    startActivityForResult(mIntent, ADD_CONTITION_CODE);
                    this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
                break;
            case ADD_CONTITION_CODE:
                if(resultCode == RESULT_OK){
                    try{
                        // The condition page supplies the condition JSON and a description, which
                        // are sent inside the "auto" object together with the period.
                        mAutoTaskJson = data.getStringExtra("auto_task");
                        mDescrition = data.getStringExtra("description");
                        mIsMeberConditions = true;
                        mPeriodLayout.setVisibility(View.VISIBLE);

                        mSendToTv.setTextColor(Color.parseColor("#313131"));
                        mSendToTv.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));
                        mSubmitBtn.setEnabled(isSubmitButtonEnable());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                break;
            default :
                break;
        }
    }

    /**
     * Builds the publish request off the UI thread. It returns null whenever the question source
     * is missing or any JSON step throws, and onPostExecute then only closes the wait dialog.
     */
    class BuildExamParamsTask extends AsyncTask<Void, Map<String, Object>, Map<String, Object>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mWaitDialog.show();
        }

        @Override
        protected Map<String, Object> doInBackground(Void... params) {
            // The request gets the name, a deadline, the reward level and optional category, then
            // one of three recipient forms, then "content" with the exam and its questions.
            Map<String, Object> paramsPush = new HashMap<String, Object>();
            try {
                paramsPush.put("name", mTitleEdit.getText().toString().trim());
                // The date-only deadline is extended to the end of that day; for example, 2
                // becomes "… 23:59:59" after the chosen yyyy-MM-dd date.
                paramsPush.put("expired_time", mDeadlineTv.getText().toString().trim() + " 23:59:59");
                paramsPush.put("reward_points_level", mScore);

                if (mTypeJsonObj != null) {
                    paramsPush.put("category", mTypeJsonObj.optInt("id"));
                }

                // Recipients are chosen three ways: send_to_all for select-all without a filter;
                // otherwise user_search with the filter or an empty object, plus any picked groups
                // and users; or the auto block in condition mode.
                if (!mIsMeberConditions) {
                    if (mIsSelectAllMode
                            && GeneralTools.isEmpty(mSelectAllFilterParams)) {
                        paramsPush.put("send_to_all", true);
                    } else {
                        // With select-all and a filter, the filter JSON is sent as user_search and
                        // send_to_all is not set.
                        if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
                            paramsPush.put("user_search", new JSONObject());
                        } else {
                            paramsPush.put("user_search", new JSONObject(mSelectAllFilterParams));
                        }

                        // Group ids and user ids are gathered in separate passes; an empty array
                        // is left out of the request, not sent empty.
                        if (mMembers != null && mMembers.size() > 0) {
                            // 得到所有部门的id
                            JSONArray group_ids = new JSONArray();

                            for (SuperMemberEntity entity : mMembers) {
                                if (entity.getMemberType() == 1) {
                                    // Group entities supply their "id", while user entities below
                                    // supply "user", so the two member types keep their ids under
                                    // different keys.
                                    JSONObject groupObj = new JSONObject(entity.getMemberJson());
                                    int groupId = groupObj.optInt("id");
                                    group_ids.put(groupId);
                                }
                            }

                            JSONArray users_idisArray = new JSONArray();
                            // 得到所有用户 用户ID(0为用户)
                            for (SuperMemberEntity entity : mMembers) {
                                if (entity.getMemberType() == 0) {
                                    JSONObject userObj = new JSONObject(entity.getMemberJson());
                                    int userId = userObj.optInt("user");
                                    users_idisArray.put(userId);
                                }
                            }

                            if (group_ids.length() > 0) {
                                paramsPush.put("groups", group_ids);
                            }

                            if (users_idisArray.length() > 0) {
                                paramsPush.put("users", users_idisArray);
                            }
                        }
                    }
                } else {
                    JSONObject auto = new JSONObject();
                    auto.put("auto_search_conditions", new JSONObject(mAutoTaskJson));
                    auto.put("description", mDescrition);
                    auto.put("is_change_conditions", false);
                    // The period is entered in days and sent in seconds; for example, 7 days gives
                    // 7 × 86,400 = 604,800.
                    auto.put("auto_task_period",  Integer.parseInt(mPeriodEdit.getText().toString().trim()) * 24 * 60 * 60);
                    paramsPush.put("auto", auto);
                }
                // Both branches build the same exam object: full mark 100, three attempts, answers
                // and scores shown, and the time limit in minutes. They differ only in where the
                // questions come from.
                if (mFromRecordReviewPager) {
                    if (mReviewJsonObj == null) {
                        return null;
                    }

                    JSONObject detailObj = mReviewJsonObj.optJSONObject("detail");

                    if (detailObj == null) {
                        return null;
                    }

                    JSONArray questionArray = detailObj.optJSONArray("questions");
                    if (detailObj == null || detailObj.length() == 0) {
                        return null;
                    }

                    // Each question gets 100 divided by the count, rounded down. The remainder
                    // goes to the last question so the scores add up to exactly 100.
                    int score = 100 / questionArray.length();

                    int passMark = 0;

                    //如果不等于合格题数
                    if (mExamPassMinCount != questionArray.length()) {
                        passMark = score * mExamPassMinCount;
                    } else {
                        passMark = 100;
                    }

                    //最后一题加上余数
                    int residue = 100 % questionArray.length();
                    // For example, 3 questions give 33, 33 and 34; 4 questions give 25 each,
                    // because the remainder is 0.
                    int residueTemp = score + residue;

                    // 最终提交
                    JSONObject eddit = new JSONObject();
                    // The duration is parsed again here; isSubmitButtonEnable has already required
                    // it to be non-empty.
                    eddit.put("type", "exam");
                    eddit.put("fullmark", 100);
                    eddit.put("passmark", passMark);
                    eddit.put("max_times", 3);
                    eddit.put("show_answer", true);
                    eddit.put("show_score", true);
                    eddit.put("time_limit", Integer.parseInt(mDurationEdit.getText().toString().trim()));
                    eddit.put("assess_type", 1);

                    JSONArray questions = new JSONArray();
                    for (int l = 0; l < questionArray.length(); l++) {
                        JSONObject itemObj = questionArray.optJSONObject(l);
                        JSONObject ques = new JSONObject();
                        ques.put("text", itemObj.optString("title"));
                        ques.put("options_random", true);

                        ques.put("question_type", itemObj.optInt("type"));
                        // Only the last question gets the score that includes the remainder.
                        if (l == questionArray.length() - 1) {
                            ques.put("score", residueTemp);
                        } else {
                            ques.put("score", score);
                        }

                        JSONArray candidateArray = itemObj.optJSONArray("candidate");
                        JSONArray optionTextArray = new JSONArray();

                        // Review candidates keep their own "is_correct" flags and order; options
                        // are still marked random for display.
                        for (int i = 0; i < candidateArray.length(); i++) {
                            JSONObject candidateJsonObj = candidateArray.optJSONObject(i);

                            JSONObject optionTextJsonObj = new JSONObject();
                            optionTextJsonObj.put("text", candidateJsonObj.optString("text"));
                            boolean isCorrect = candidateJsonObj.optBoolean("is_correct");
                            optionTextJsonObj.put("is_correct", isCorrect);

                            optionTextArray.put(optionTextJsonObj);
                        }

                        ques.put("optiontext", optionTextArray);
                        questions.put(ques);
                    }

                    eddit.put("questions", questions);

                    paramsPush.put("content", eddit);
                } else {
                    // Editor mode reads each question directly from the
                    // SuperCreateExamEditFragment views held by the root pager, so those fragments
                    // must still be alive when this runs.
                    List<Fragment> fragments = new ArrayList<Fragment>();

                    if (mRootPager != null) {
                        fragments = mRootPager.getFragments();
                    } else {
                        return null;
                    }

                    if (fragments == null || fragments.size() == 0) {
                        return null;
                    }
                    // Same scoring as the review branch, computed over the number of fragments;
                    // for example, 6 questions give 16 each and 20 for the last.
                    int score = 100 / fragments.size();

                    int passMark = 0;
                    //如果不等于合格题数
                    if (mExamPassMinCount != fragments.size()) {
                        passMark = score * mExamPassMinCount;
                    } else {
                        passMark = 100;
                    }

                    //最后一题加上余数
                    int residue = 100 % fragments.size();
                    int residueTemp = score + residue;
                    JSONObject eddit = new JSONObject();
                    eddit.put("type", "exam");
                    eddit.put("fullmark", 100);
                    eddit.put("passmark",passMark);
                    eddit.put("max_times", 3);
                    eddit.put("show_answer", true);
                    eddit.put("show_score", true);
                    eddit.put("time_limit", Integer.parseInt(mDurationEdit.getText().toString().trim()));
                    eddit.put("assess_type", 1);

                    JSONArray questions = new JSONArray();
                    for (int l = 0; l < fragments.size(); l++) {
                        // Every fragment of the root pager is cast to SuperCreateExamEditFragment,
                        // so that pager must hold only question editors.
                        SuperCreateExamEditFragment fragment
                                = (SuperCreateExamEditFragment) fragments.get(l);

                        LinearLayout correctOptions = fragment.getCorrentOptionContainer();
                        LinearLayout errorOptions = fragment.getOtherOptionContainer();
                        JSONObject ques = new JSONObject();
                        ques.put("text", fragment.getQuestionContent());

                        ques.put("options_random", true);

                        ques.put("question_type", fragment.getQuestionType());
                        if (l == fragments.size() - 1) {
                            ques.put("score", residueTemp);
                        } else {
                            ques.put("score", score);
                        }
                        JSONArray optionArray = new JSONArray();
                        //正确选项
                        for (int i = 0; i < correctOptions.getChildCount(); i++) {
                            // Each child of the correct-option container holds an option_edit
                            // field, and its text becomes an option flagged is_correct true.
                            View optionView = correctOptions.getChildAt(i);
                            EditText optionEdit = (EditText) optionView.findViewById(R.id.option_edit);

                            JSONObject option = new JSONObject();
                            option.put("text", optionEdit.getText().toString().trim());
                            option.put("is_correct", true);
                            optionArray.put(option);
                        }

                        //其他选项
                        for (int i = 0; i < errorOptions.getChildCount(); i++) {
                            View optionView = errorOptions.getChildAt(i);
                            EditText optionEdit = (EditText) optionView.findViewById(R.id.option_edit);

                            // Options from the other container carry no "is_correct" key at all,
                            // and are listed after all correct options.
                            JSONObject option = new JSONObject();
                            option.put("text", optionEdit.getText().toString().trim());
                            optionArray.put(option);
                        }

                        ques.put("optiontext", optionArray);
                        questions.put(ques);
                    }

                    eddit.put("questions", questions);

                    paramsPush.put("content", eddit);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any parse error, for example an invalid condition or filter JSON or a
                // non-numeric period, yields null, so nothing is sent.
                return null;
            }

            return paramsPush;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            // A null result means the params could not be built. The wait dialog is closed here
            // because publishExam, which would normally close it, is not called.
            if (result != null) {
                publishExam(result);
            } else {
                mWaitDialog.dismiss();
            }
        }
    }

    /**
     * Prepares the calendar view in the background with the wait dialog shown, then shows the
     * deadline dialog on the UI thread and closes the wait dialog whatever the outcome.
     */
    class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean>
    {
        @Override
        protected void onPreExecute() {
            mWaitDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Selectable deadlines run from today up to the same day one year ahead.
            Calendar nextYear = Calendar.getInstance();
            nextYear.add(Calendar.YEAR, 1);

            mDatePickView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null, false);
            // Today is preselected, so confirming without a tap sets the deadline to the current
            // date.
            mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(new Date());

            return mDatePickView != null;
        }


        @Override
        protected void onPostExecute(Boolean result) {
            if(result){
                MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(SuperCreateExamPushPager.this);
                builder.setTitle(ralrano.core.R.string.plantask_set_deadline);
                builder.setCustomView(mDatePickView);
                builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish,
                        new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {

                                dialog.dismiss();
                                // The same yyyy-MM-dd format as the default deadline is used,
                                // because the request appends a time of day to this text.
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                                String selectDate = sf.format(mDatePickView.getSelectedDate().getTime());

                                mDeadlineTv.setText(selectDate);
                                mSubmitBtn.setEnabled(isSubmitButtonEnable());
                            }
                        });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,null);
                mDatePickDialog = builder.create();
                // fixDialogDimens runs only once the dialog is shown, when the view is attached to
                // the dialog window.
                mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        mDatePickView.fixDialogDimens();
                    }
                });
                mDatePickDialog.show();

                // The height is applied after show(), capping the custom view at the
                // calendar_max_height dimension.
                int height = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
                mDatePickDialog.setCustomViewHeight(height);
            }

            // Runs on both outcomes, so the wait dialog from onPreExecute is closed even when no
            // calendar dialog appears.
            mWaitDialog.dismiss();
        }

    }
}
