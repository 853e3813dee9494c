/*
 * Handles a tap on one child row of a history list group. It reads the row's JSON entry from the
 * group's "content" array at the stored position and, depending on its "type", shows an exam score
 * dialog, opens a pager screen, fetches a notice before opening it, or shows a toast. The group
 * JSON, child position, request helper and wait dialog are fixed at construction. The wait dialog
 * is shown before each network request and dismissed in both its success and error callbacks. Exam
 * answers are requested through checkExamAnswerData only from the answer button of a score dialog.
 */
package com.ralrano.model.history;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.model.notice.ActionNoticePager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONObject;

public final class HistoryItemClickListener implements View.OnClickListener {
    /**
     * Group-level JSON: its "content" array holds the child entries, and its own "status", "task"
     * and "id" fields are read as task-level values for whichever child was tapped.
     */
    private JSONObject mGroupJsonObj;
    private Context mContext;
    /**
     * Index into the group's "content" array that selects the entry this listener acts on.
     */
    private int mChildPos;
    /**
     * Both network requests go through this helper, and cancelling the wait dialog calls its
     * cancelRequest.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Built once in the constructor and reused by every click and request of this listener.
     */
    private MPSWaitDialog mDialog;

    public HistoryItemClickListener(Context context, JSONObject jsonObj, int childPos,
                                    VolleyRequestHelper requestHelper) {
        mContext = context;
        mGroupJsonObj = jsonObj;
        mChildPos = childPos;
        mRequestHelper = requestHelper;

        // The cancel listener ties the wait dialog to the request helper, so dismissing the dialog
        // by cancel also calls cancelRequest on the shared helper.
        mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Returns early when GKUtils reports a fast double click, so a quick second tap does not
        // open a second screen or send a second request.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // The same entry is looked up twice: historyItem is captured by the dialog and network
        // callbacks below, and itemType chooses the branch. A type matching none of the branches
        // does nothing.
        final JSONObject historyItem = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
        String itemType = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos).optString("type");
        if ("exam".equals(itemType)) {//考试
            // statusResult stays 0 if the item has no "content" object: the resulting exception is
            // caught and printed, and flow goes on to the null check of the same object further
            // down.
            int statusResult = 0;
            Log.v("tbp", "json:" + mGroupJsonObj);

            try {
                statusResult = historyItem.optJSONObject("content").optInt("status");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (statusResult == 1) {
                // 状态为1时显示“待阅卷”
                showAlertDialog(R.string.history_exam_reviewing);
                return;
            }

            // This status comes from the group, not from the exam item, and is only compared
            // against 4 below.
            int taskStatus = mGroupJsonObj.optInt("status"); //test task状态
            JSONObject examJsonObj = historyItem.optJSONObject("content");
            if (examJsonObj == null) {
                return;
            }
            boolean isPassed = examJsonObj.optBoolean("is_passed"); //是否通过考试
            int passScore = examJsonObj.optInt("passmark"); //通过分数
            int myScore = examJsonObj.optInt("score"); //我的分数
            boolean isUploadQuestion = examJsonObj.optBoolean("is_upload");

            // With group status 4 and no uploaded paper, the expired alert is shown and nothing
            // else. Status 4 with an uploaded paper falls through to the normal score display.
            if (taskStatus == 4 && !isUploadQuestion) { //任务状态为4且未交卷
                AlertHelper.show1BAlert(mContext, R.string.test_task_expired_reason, null, null,
                        R.string.test_task_expired);
                return;
            }

            // Only these two package builds honor the show_score and show_mark flags. Every other
            // build always shows the score with a passed or failed title.
            if ((AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE))
                    || (AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE))) {
                boolean show_score = examJsonObj.optBoolean("show_score");//是否显示成绩
                if (show_score) {
                    int show_mark = examJsonObj.optInt("show_mark");//是否不需要阅卷
                    if (show_mark == 0) {//不需要阅卷
                        // Example: passmark 60 and score 72 give the passed-score label followed
                        // by 60, a line break, then the your-score label followed by 72.
                        String msg = mContext.getString(R.string.test_task_passed_score) + passScore + "\n"
                                + mContext.getString(R.string.test_task_your_score) + myScore;
                        String title = mContext.getString(R.string.alert_title1);
                        boolean show_answer = historyItem.optJSONObject("content").optBoolean("show_answer");//是否允许查看答案
                        if (show_answer) {
                            // The alert has a confirm label with no listener and a
                            // test_result_answer label. The negative-click handler dismisses the
                            // dialog and requests the answer sheet.
                            AlertHelper.show2BAlert(mContext, msg, null,
                                    R.string.dialog_btn_confirm,
                                    new MPSAlertInterface.NegativeClickListener() {
                                        @Override
                                        public void onNegativeClick(Dialog dialog) {
                                            dialog.dismiss();
                                            // Ids are re-read from the captured historyItem at
                                            // click time: the task id comes from the item itself,
                                            // while the exam id and result id come from its
                                            // "content" object.
                                            String taskIdStr = historyItem.optString("id");
                                            String testIdStr = historyItem.optJSONObject("content").optString("id");
                                            String resultIdStr = historyItem.optJSONObject("content").optString("exam_result");
                                            boolean isShowAnswer = historyItem.optJSONObject("content").optBoolean("show_answer");
                                            checkExamAnswerData(taskIdStr, testIdStr, resultIdStr, isShowAnswer);
                                        }
                                    }, R.string.test_result_answer, title);
                        } else {
                            // Without show_answer there is no answer button; the single confirm
                            // button only dismisses the dialog.
                            AlertHelper.show1BAlert(mContext, msg,
                                    new MPSAlertInterface.PositiveClickListener() {
                                        @Override
                                        public void onPositiveClick(Dialog dialog) {
                                            dialog.dismiss();
                                        }
                                    }, R.string.dialog_btn_confirm, title);
                        }
                    } else {//需要阅卷显示“待阅卷”
                        showAlertDialog(R.string.history_exam_reviewing);
                    }
                } else {//显示“未提供答案”
                    showAlertDialog(R.string.history_exam_no_answer);
                }
            } else {//其他版本
                String msg = mContext.getString(R.string.test_task_passed_score) + passScore + "\n"
                        + mContext.getString(R.string.test_task_your_score) + myScore;
                // The title is picked by is_passed. This branch never checks show_answer before
                // offering the answer button; the flag is only passed on to the pager through
                // checkExamAnswerData.
                String title = mContext.getString(isPassed ? R.string.test_task_passed : R.string.test_task_un_passed);

                AlertHelper.show2BAlert(mContext, msg, null,
                        R.string.dialog_btn_confirm,
                        new MPSAlertInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();

                                String taskIdStr = historyItem.optString("id");
                                String testIdStr = historyItem.optJSONObject("content").optString("id");
                                String resultIdStr = historyItem.optJSONObject("content").optString("exam_result");
                                boolean isShowAnswer = historyItem.optJSONObject("content").optBoolean("show_answer");
                                checkExamAnswerData(taskIdStr, testIdStr, resultIdStr, isShowAnswer);
                            }
                        }, R.string.test_result_answer, title);
            }
        } else if ("survey".equals(itemType)) {//调查
            // Surveys open the shared exam and survey pager directly, with no request here. The
            // result id comes from "survey_result", and filter type 3 marks a survey, unlike 2 for
            // exam answers.
            Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
            Bundle extras = new Bundle();
            extras.putString("single_task_id", historyItem.optString("id"));
            extras.putString("data_id", historyItem.optJSONObject("content").optString("id"));
            extras.putString("result", historyItem.optJSONObject("content").optString("survey_result"));
            extras.putInt("exam_filter_type", 3); // 调查标识为3
            intent.putExtras(extras);
            mContext.startActivity(intent);
        } else if ("notice".equals(itemType)) {//通知
            // The wait dialog covers the notice request; both callbacks below dismiss it first.
            mDialog.show();
            // The notice URL takes the task id from the group's "task" field, whereas the
            // applysystem and livecourse branches use the group's "id".
            final String TASK_ID = mGroupJsonObj.optString("task");
            // notice的id值
            final String NOTICE_ID = historyItem.optJSONObject("content").optString("id");
            // Example: notice id 42 and task 7 give host + "survey/notice/42/?task=7".
            String url = AppConfig.getHost() + "survey/notice/" + NOTICE_ID + "/?task=" + TASK_ID;
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();

                    if (null != response) {
                        // The Gson parse serves only as a check that the response maps to
                        // NoticeEntityNew. The pager receives the raw response string, not the
                        // parsed object.
                        NoticeEntityNew noticeEntity = new Gson().fromJson(response.toString(), NoticeEntityNew.class);
                        if (null != noticeEntity) {
                            Intent intent = new Intent(mContext, ActionNoticePager.class);
                            Bundle extras = new Bundle();
                            extras.putString("notice_entity", response.toString());
                            extras.putString("notice_id", NOTICE_ID);
                            extras.putString("notice_task", TASK_ID);
                            // 历史任务的回执不可编辑
                            extras.putBoolean("notice_editable", false);
                            intent.putExtras(extras);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(mContext, R.string.learn_record_nodata_tip, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, R.string.learn_record_null_tip, Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // Only 401 and 403 are acted on, showing the token-expired alert. Any other failure
            // just dismisses the wait dialog, with no message.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();

                    if (null != error && null != error.networkResponse) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401
                                || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            return;
                        }
                    }
                }
            };
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        } else if ("applysystem".equals(itemType)) {// 申请
            // The pager is opened with apply_from_history set, so it knows it was reached from a
            // history entry.
            String taskId = mGroupJsonObj.optString("id");
            String applySystemId = historyItem.optJSONObject("content").optString("id");
            Intent intent = new Intent(mContext, TaskAttendPager.class);
            Bundle extras = new Bundle();
            extras.putString("task_id", taskId);
            extras.putString("apply_system_id", applySystemId);
            extras.putBoolean("apply_from_history", true); // 是否来源于历史任务
            intent.putExtras(extras);
            mContext.startActivity(intent);
        } else if ("livecourse".equals(itemType)) {//点播，直接启动播放界面
            // Recorded courses open the video pager straight away with the group's task id and the
            // course id from the item content.
            String taskId = mGroupJsonObj.optString("id");
            String liveCourseId = historyItem.optJSONObject("content").optString("id");
            Intent intent = new Intent(mContext, CoursVideoPager.class);
            Bundle extras = new Bundle();
            extras.putString("task_id", taskId);
            extras.putString("live_course_id", liveCourseId);
            extras.putBoolean("live_course_ratio_false",true);
            intent.putExtras(extras);
            mContext.startActivity(intent);
        } else if ("newlivecourse".equals(itemType)) { //直播
            // Live sessions cannot be opened from history; only a fixed toast is shown.
            Toast.makeText(mContext, "直播课程已结束", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the wait dialog and requests the learner's answer sheet for one exam result. Five
     * known response codes become specific alerts, and any other code opens the pager in answer
     * mode. A null response or a request error shows the generic get-answer failure, except 401
     * and 403, which show the token-expired alert.
     */
    protected void checkExamAnswerData(final String taskId, final String testId,
                                       final String resultId, final boolean isShowAnswer) {
        this.mDialog.show();
        // Example: testId "5" and resultId "9" give host +
        // "quiz/learner/exam/answer/5/?exam_result=9&my_answer=1&omit=1".
        final String url = AppConfig.getHost() + "quiz/learner/exam/answer/" + testId
                + "/?exam_result=" + resultId + "&my_answer=1&omit=1";

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (null != response) {
                    // A body without "code" reads as 0, matches none of the five codes, and so is
                    // treated as a normal answer sheet.
                    int responseCode = response.optInt("code");
                    if (responseCode == 40606) {
                        showAlertDialog(R.string.test_failed_answer);

                    } else if (responseCode == 40607) {
                        showAlertDialog(R.string.test_failed_answer_has_left);

                    } else if (responseCode == 40610) {
                        showAlertDialog(R.string.test_failed_select_error);

                    } else if (responseCode == 40616) {
                        showAlertDialog(R.string.test_failed_save_error);
                    } else if (responseCode == 40618) {
                        showAlertDialog(R.string.test_failed_unsubmit_error);
                    } else {
                        // 正常显示答案
                        Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
                        Bundle extras = new Bundle();
                        extras.putString("single_task_id", taskId);
                        extras.putString("data_id", testId);
                        extras.putString("result", resultId);
                        extras.putInt("exam_filter_type", 2);
                        extras.putBoolean("exam_filter_is_show_answer", isShowAnswer);
                        intent.putExtras(extras);
                        mContext.startActivity(intent);
                    }
                } else {
                    showAlertDialog(R.string.test_failed_getanswer_error);
                }
            }
        };

        // Unlike the notice error handler, every failure except 401 or 403 ends in the generic
        // get-answer alert. The token-expired alert is also skipped when mContext is null.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();

                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if ((statusCode == 401
                            || statusCode == 403) && mContext != null) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        return;
                    }
                }
                showAlertDialog(R.string.test_failed_getanswer_error);
            }
        };
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Builds a one-button alert with the general title and the given message. The confirm button
     * has no listener.
     */
    private void showAlertDialog(int msgId) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(mContext);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(msgId);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        builder.create().show();
    }
}
