/*
 * Shows one survey question attached to a notice and submits the user's answer to the server with
 * an HTTP PUT. onCreate calls initUI first to find the views and attach listeners, then parses the
 * notice JSON from the intent. initData then shows either a radio group of candidate choices
 * (question type 1) or a length-limited text box (type 2). The submit handler sends the chosen
 * order or the typed text. On a non-null response it records the task and notice ids in a shared
 * set on MPSMainPager, sets RESULT_OK and closes.
 */
package com.ralrano.model.notice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.Trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *  通知评价问答界面
 * 
 */
public class NoticeSurveyActivity extends BaseActivity {

    public static final String TAG = "NoticeSurveyActivity";

    private VolleyRequestHelper mRequestHelper;  // volley请求工具类

    private MPSWaitDialog     mDialog;       // 提交时显示的对话框

    private final int MAX_COUNT  = 140;      // 评论字数最大数

    private ImageView mBackBtn;              // 返回按钮

    private TextView surveySubmit;

    private TextView surveyQuestion;

    private EditText surveyAnswer;

    /**
     * Parsed from the "notice_entity" extra in onCreate; null when the extra is absent, and then
     * no question input is shown.
     */
    private NoticeEntityNew noticeEntity = null;

    /**
     * Candidate answers for a type 1 question; initData builds one radio button per entry and the
     * check listener maps the checked id back into this list.
     */
    private List<NoticeEntityNew.FeedBack> list = null;

    /**
     * 1 means single choice and 2 means free text; for any other value initData changes nothing
     * and the submit button does nothing after its network check.
     */
    private int type = 0;

    private String question = "";

    private String mJsonString;

    /**
     * Optional extra; when non-empty it is appended as an extra path segment of the PUT URL.
     */
    private String noticeReuslt;

    /**
     * Concatenated after mTaskId to form the key added to MPSMainPager.mHasSubmitCommentNoticeIds
     * after a successful submit.
     */
    private String mNoticeId;

    private String mTaskId;

    private RadioGroup radioGroup;

    /**
     * Order of the checked candidate, sent as the "choice" parameter; it stays 0 until the check
     * listener assigns it.
     */
    private int selectOrder;

    /**
     * Shows how many units remain out of MAX_COUNT, as counted by calculateLength.
     */
    private TextView mInputCountTip;


    /**
     * initUI runs before the intent is read because the null-entity branch hides views that initUI
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_survey);
        initUI();
        mJsonString = getIntent().getStringExtra("notice_entity");
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing extra reaches the else branch below.
        noticeEntity = gson.fromJson(mJsonString,NoticeEntityNew.class);
        noticeReuslt = getIntent().getStringExtra("notice_result");
        mNoticeId = getIntent().getStringExtra("notice_id");
        mTaskId = getIntent().getStringExtra("notice_task_id");
        if (null != noticeEntity){
            type = noticeEntity.getQuestion_type();
            question = noticeEntity.getFeedback_question();
            list = noticeEntity.getFeedback_candidates();
            Trace.e("dev","the type == " +type);
            initData();
        }else{
            radioGroup.setVisibility(View.GONE);
            surveyAnswer.setVisibility(View.GONE);
            mInputCountTip.setVisibility(View.GONE);
        }
    }

    protected void initUI(){
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the request through the helper obtained with this
        // activity's TAG, so no listener fires for it.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (ImageView) this.findViewById(R.id.title_back_btn);
        surveyQuestion = (TextView) findViewById(R.id.survey_question_tv);
        surveySubmit = (TextView) findViewById(R.id.survey_submit_tv);
        radioGroup = (RadioGroup) findViewById(R.id.survey_radiogroup_rg);
        surveyAnswer = (EditText) findViewById(R.id.survey_answer_et);
        mInputCountTip = (TextView) findViewById(R.id.survey_answer_count_tip);

        surveyAnswer.addTextChangedListener(mTextWatcher);

        // With the box still empty this places the cursor at 0, and calculateLeftCount shows 140.
        surveyAnswer.setSelection(surveyAnswer.length());
        calculateLeftCount();
        // 返回按钮
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(GKUtils.isFastDoubleClick()){
                    return;
                }
                finish();
            }
        });



        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Treats the checked id as a one-based position in the list: with id 2 the loop
                // stops at i = 2 and reads the order of list.get(1). Radio ids come from each
                // candidate's order in initData, so this matches when orders run 1, 2, 3 in list
                // order.
                for (int i = 0; i <= list.size(); i++){
                    if (checkedId == i){
                        selectOrder = list.get(i-1).getOrder();
                        break;
                    }
                }

            }
        });


        // 提交按钮
        surveySubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(GKUtils.isFastDoubleClick()){
                    return;
                }

                // Without a network the request is never built and only a toast is shown.
                if(!NetStateService.getState()){
                    Toast.makeText(NoticeSurveyActivity.this,ralrano.core.R.string.common_network_disable,Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    if (type == 1){
                        mDialog.show();
                        Map<String, Object> params = new HashMap<String, Object>();
                        // Sends whatever selectOrder holds at click time, so it depends on the
                        // check listener having run.
                        params.put("choice", String.valueOf(selectOrder));
                        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject jsonObj) {
                                mDialog.dismiss();
                                if (jsonObj != null) {
                                    GeneralTools.showToast(NoticeSurveyActivity.this,
                                            ralrano.core.R.string.act_notice_comment_success);

                                    // Marks this task and notice as answered so that other screens
                                    // reading the shared set can tell it has been submitted.
                                    MPSMainPager.mHasSubmitCommentNoticeIds.add(mTaskId + mNoticeId);

                                    Intent intent = new Intent();
                                    // The caller receives RESULT_OK with an empty intent only on
                                    // success; a failure keeps the activity open for another try.
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    GeneralTools.showToast(NoticeSurveyActivity.this,
                                            ralrano.core.R.string.act_notice_comment_failed);
                                }
                            }
                        };
                        Response.ErrorListener errorListener = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mDialog.dismiss();

                                // A 401 or 403 status is treated as an expired login and shows
                                // that alert instead of the failure toast; any other error, or one
                                // without a network response, gets the failure toast.
                                if (error != null && error.networkResponse != null) {
                                    int errCode = error.networkResponse.statusCode;
                                    if (errCode == 401
                                            || errCode == 403) {
                                        LogicUtils.getInstance().showAlertAfterTokenExpired(NoticeSurveyActivity.this);
                                        return;
                                    }
                                }
                                GeneralTools.showToast(NoticeSurveyActivity.this,
                                        ralrano.core.R.string.act_notice_comment_failed);
                            }
                        };

                        String requestUrl = "";
                        // Example: a noticeReuslt of "57" gives host +
                        // "survey/notice/noticeresult/57/", while an empty or null one gives the
                        // bare ".../noticeresult/" path.
                        if (TextUtils.isEmpty(noticeReuslt)){
                            requestUrl = AppConfig.getHost() + "survey/notice/noticeresult/";
                        }else{
                            requestUrl = AppConfig.getHost() + "survey/notice/noticeresult/" + noticeReuslt + "/";
                        }

                        mRequestHelper.getJSONObject4Put(requestUrl, params,
                                AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
                    }else if(type == 2){
                        // A blank answer stops here with a prompt; no dialog is shown and no
                        // request is sent.
                        if (TextUtils.isEmpty(surveyAnswer.getText())){
                            Toast.makeText(NoticeSurveyActivity.this, ralrano.core.R.string.submit_input_tips, Toast.LENGTH_SHORT).show();
                        }else{
                            mDialog.show();
                            Map<String, Object> params = new HashMap<String, Object>();
                            // Sends the raw text; its length was already limited by mTextWatcher
                            // while typing.
                            params.put("answer", String.valueOf(surveyAnswer.getText()));
                            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject jsonObj) {
                                    mDialog.dismiss();
                                    if (jsonObj != null) {
                                        GeneralTools.showToast(NoticeSurveyActivity.this,
                                                ralrano.core.R.string.act_notice_comment_success);
                                        MPSMainPager.mHasSubmitCommentNoticeIds.add(mTaskId + mNoticeId);

                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        GeneralTools.showToast(NoticeSurveyActivity.this,
                                                ralrano.core.R.string.act_notice_comment_failed);
                                    }
                                }
                            };
                            Response.ErrorListener errorListener = new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    mDialog.dismiss();

                                    if (error != null && error.networkResponse != null) {
                                        int errCode = error.networkResponse.statusCode;
                                        if (errCode == 401
                                                || errCode == 403) {
                                            LogicUtils.getInstance().showAlertAfterTokenExpired(NoticeSurveyActivity.this);
                                            return;
                                        }
                                    }
                                    GeneralTools.showToast(NoticeSurveyActivity.this,
                                            ralrano.core.R.string.act_notice_comment_failed);
                                }
                            };

                            String requestUrl = "";
                            if (TextUtils.isEmpty(noticeReuslt)){
                                requestUrl = AppConfig.getHost() + "survey/notice/noticeresult/";
                            }else{
                                requestUrl = AppConfig.getHost() + "survey/notice/noticeresult/" + noticeReuslt + "/";
                            }

                            // Same PUT as the choice branch, differing only in the "answer"
                            // parameter.
                            mRequestHelper.getJSONObject4Put(requestUrl, params,
                                    AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run after type, question and list are set in onCreate; it only switches visibility,
     * sets the question text and adds radio buttons.
     */
    protected void initData(){
        if (type == 1){
            radioGroup.setVisibility(View.VISIBLE);
            surveyAnswer.setVisibility(View.GONE);
            mInputCountTip.setVisibility(View.GONE);
            surveyQuestion.setText(question);
            if(null != list && list.size() > 0){
                for (int i = 0; i < list.size(); i++) {
                    RadioButton radio = new RadioButton(this);
                    radio.setText(list.get(i).getContent());
                    radio.setTextColor(Color.BLACK);
                    // The candidate's order becomes the view id, which the check listener and the
                    // submitted choice rely on.
                    radio.setId(list.get(i).getOrder());
                    //默认选择第一项
                    if(i == 0){
                        // Checked before being added to the group so that the first candidate
                        // starts out selected.
                        radio.setChecked(true);
                    }
                    radioGroup.addView(radio);
                }
            }
        }else if(type == 2){
            radioGroup.setVisibility(View.GONE);
            surveyAnswer.setVisibility(View.VISIBLE);
            mInputCountTip.setVisibility(View.VISIBLE);
            surveyQuestion.setText(question);

        }
    }

    @Override
    public void onBackPressed() {
        // Closes without setting a result, so the caller sees the default canceled result.
        finish();
    }

    /**
     * 计算评论字数文本变化监听事件
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cursor positions are read before trimming so that characters are removed just behind
            // the cursor, where the new input was.
            editStart = surveyAnswer.getSelectionStart();
            editEnd = surveyAnswer.getSelectionEnd();
            // The watcher is detached because s.delete changes the text and would call
            // afterTextChanged again from inside this loop.
            surveyAnswer.removeTextChangedListener(mTextWatcher);
            // Removes one character before the cursor per pass until the weighted length fits.
            // Example: at 140 units, typing one CJK character gives 141, so one pass deletes it
            // and moves the cursor back by one.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }

            // Puts the cursor where trimming stopped; the watcher is reattached afterwards so
            // later edits are checked again.
            surveyAnswer.setSelection(editStart);
            surveyAnswer.addTextChangedListener(mTextWatcher);
            calculateLeftCount();
        }
    };


    /**
     * 计算输入字符（全角字符算1.0，半角算0.5）
     *
     * @param c 输入的文本
     * @return 计算后的数值
     */
    private long calculateLength(CharSequence c) {
        // Codes 1 to 126 count half a unit and every other char counts one, rounded down at the
        // end. Example: "ab中" gives 0.5 + 0.5 + 1 = 2 and "abc" gives 1.5, floored to 1, so
        // MAX_COUNT allows about 280 ASCII characters or 140 wide ones.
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

    /**
     * 计算剩余可输入的字数
     */
    private void calculateLeftCount() {
        // Example: "hello" weighs 2.5, floored to 2, so the tip shows 138.
        mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
    }

    /**
     * 计算已输入的字数
     */
    private long calculateInputCount() {
        // Recomputes from the live EditText text on every call instead of keeping a running count.
        return calculateLength(surveyAnswer.getText().toString());
    }
}
