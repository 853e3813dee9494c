/*
 * Wraps the learner exam and survey HTTP calls of one screen: fetching papers, surveys and saved
 * answers, submitting answers, and giving up an exam, with a wait dialog and alerts around each
 * request. Each fetch method builds a URL from AppConfig.getHost() plus a path, sends a GET
 * through VolleyRequestHelper, and either hands the JSON to the caller's OnDataResponse or shows
 * an alert. Submission runs in steps: submitExamOrSurvey stores answers and flags in fields,
 * preSubmitExamOrSurvey asks for confirmation, doSubmitExamOrSurvey posts, and the handle methods
 * turn the reply into a closing alert. Alerts that end the flow call finishContext, which finishes
 * the pager activity and clears the shared instance; failed submissions can be kept in ACache.
 */
package com.ralrano.model.exam;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.cache.ACache;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds one shared instance bound to the context, wait dialog and request helper it was first
 * built with; the per-submission fields below outlive the call that set them, because retries and
 * response callbacks read them later.
 */
public class ExamOrSurveyHttp {

    private static final String URL_GET_EXAM_DETAIL_V2 = "quiz/v2/learner/exam/" ;//获取试卷详情_v2

    private static final String URL_GET_SURVEY_DETAIL = "survey/learner/survey/questions/" ;//获取问卷详情

    private static final String URL_GET_EXAM_ANSWER_DETAIL_V1 = "quiz/learner/exam/answer/" ;//获取考试答案详情
    private static final String URL_GET_SURVEY_ANSWER_DETAIL = "survey/result/my/" ;//获取问卷答案详情

    private static final String URL_GET_SURVEY_ANSWER_DETAIL_PREVIEW = "survey/learner/survey/questions/";//获取问卷答案详情_预览

    private static final String URL_SUBMIT_EXAM_RESULT = "quiz/v2/learner/exam/answer/";//提交考试结果url
    private static final String URL_SUBMIT_SURVEY_RESULT = "survey/learner/survey/answers/";//提交问卷结果url

    private static final String URL_GIVE_UP_EXAM = "quiz/giveup/";//放弃考试

    /**
     * Query fragments appended after a path that already ends in "/", so the final URL has a slash
     * before the "?".
     */
    private static final String PARAM_EXAM_RESULT = "?exam_result=";//考试resultID
    private static final String PARAM_MY_ANSWER = "&my_answer=1&omit=1";//获取我的答案

    /**
     * Submission type value for exams; the survey branches test the literal 1, and any other value
     * matches neither branch.
     */
    private static final int TYPE_EXAM = 0 ;//考试类型

    /**
     * Reset to null by finishContext, which lets the next getInstance call build a new object with
     * new arguments.
     */
    private static ExamOrSurveyHttp mInstance ;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * Expected to be an Activity: the guards before alerts and submission cast it to Activity to
     * check isFinishing, so another Context type would throw ClassCastException there.
     */
    private Context mContext;

    /**
     * Set together by submitExamOrSurvey and read later by doSubmitExamOrSurvey, the response
     * handlers, the retry dialogs and the cache methods; a new submission overwrites them for any
     * callback still pending.
     */
    private JSONArray mJsonArr ;
    private String mResult ;
    private int mType ;
    private boolean mIsAutoSubmit ;
    private boolean mIsAllDone ;
    private boolean mContainOpenQues ;

    //单例获取该类
    public static ExamOrSurveyHttp getInstance(Context context, MPSWaitDialog dialog, VolleyRequestHelper helper){
        // Double-checked creation under the class lock; once an instance exists, later calls
        // return it and ignore their arguments until finishContext resets mInstance.
        if (mInstance == null) {
            synchronized (ExamOrSurveyHttp.class) {
                if (mInstance == null) {
                    mInstance = new ExamOrSurveyHttp(context, dialog, helper);
                }
            }
        }

        return mInstance ;
    }

    /**
     * Private so instances come only from getInstance; the context is kept until finishContext
     * nulls it.
     */
    private ExamOrSurveyHttp(Context context,MPSWaitDialog dialog,VolleyRequestHelper helper){
        this.mContext = context ;
        this.mDialog = dialog ;
        this.mRequestHelper = helper ;
    }

    //获取试卷数据
    public void obtainExamDatas(final OnDataResponse callback, boolean isShowWaitDialog, String taskID, String resultId){
        // Closes any wait dialog still showing before optionally showing it again, so each request
        // starts from the same single dialog rather than an unknown state.
        dismissWaitDialog();
        if (isShowWaitDialog) {
            showWaitDialog();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissWaitDialog();
                    if (response != null) {
                        // optInt returns 0 when "code" is absent, so a body with no code reaches
                        // the callback; the two codes tested here each show their own alert
                        // instead and never reach the callback.
                        int code = response.optInt("code");
                        if (40612 == code) {
                            showAlertDialog(R.string.task_exam_reviewing, false);
                        } else if (40610 == code) {
                            showAlertDialog(R.string.test_failed_select_error, false);
                        } else {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    } else {
                        // A null body closes the flow with a failure alert; databaseCanClear is
                        // false, so no cached answers are removed when the user confirms.
                        showAlertDialog(R.string.test_content_fail, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dismissWaitDialog();
                    // Only HTTP 401 or 403 counts as an expired token and skips the generic alert;
                    // errors without a network response, such as a timeout or no connection, fall
                    // through to the failure alert below.
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (status == 401 || status == 403) {
                            if (mContext != null) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            }
                            return;
                        }
                    }

                    showAlertDialog(R.string.test_content_fail, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With taskID "12" and resultId "34" this gives host +
        // "quiz/v2/learner/exam/12/?exam_result=34".
        String url = AppConfig.getHost()
                + URL_GET_EXAM_DETAIL_V2
                + taskID + "/"
                + PARAM_EXAM_RESULT + resultId ;
        Log.e("哈哈" , "获取考试数据url " + url) ;
        // The request is asynchronous: this method returns at once and the result arrives later
        // through listener or errorListener.
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //获取问卷数据
    public void obtainSurveyDatas(final OnDataResponse callback, boolean isShowWaitDialog, String surveyId){
        dismissWaitDialog();
        if (isShowWaitDialog) {
            showWaitDialog();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissWaitDialog();
                    // Unlike the exam fetch, no server code is inspected here: any non-null body
                    // goes straight to the callback, and an error payload is the caller's to
                    // interpret.
                    if (response != null) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    } else {
                        showAlertDialog(R.string.test_content_fail, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dismissWaitDialog();
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (status == 401 || status == 403) {
                            if (mContext != null) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            }
                            return;
                        }
                    }

                    showAlertDialog(R.string.test_content_fail, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With surveyId "7" this gives host + "survey/learner/survey/questions/7/", with no query
        // part.
        String url = AppConfig.getHost()
                + URL_GET_SURVEY_DETAIL
                + surveyId + "/" ;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //获取考试答案数据
    public void obtainExamAnswerDatas(final OnDataResponse callback, boolean isShowWaitDialog, String taskID, String resultId){
        dismissWaitDialog();
        if (isShowWaitDialog) {
            showWaitDialog();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissWaitDialog();
                    if (response != null) {
                        // Five codes each end the flow with their own alert; a null body reuses
                        // the first of those alerts, and every other code, including a missing one
                        // read as 0, goes to the callback.
                        int code = response.optInt("code");
                        if (40606 == code) {
                            showAlertDialog(R.string.test_failed_answer, false);
                        } else if (40607 == code) {
                            showAlertDialog(R.string.test_failed_answer_has_left, false);
                        } else if (40610 == code) {
                            showAlertDialog(R.string.test_failed_select_error, false);
                        } else if (40616 == code) {
                            showAlertDialog(R.string.test_failed_save_error, false);
                        } else if (40618 == code) {
                            showAlertDialog(R.string.test_failed_unsubmit_error, false);
                        } else {
                            if (callback != null) {
                                callback.onResponse(response);
                            }
                        }
                    } else {
                        showAlertDialog(R.string.test_failed_answer, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dismissWaitDialog();
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (status == 401 || status == 403) {
                            if (mContext != null) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            }
                            return;
                        }
                    }

                    showAlertDialog(R.string.test_content_fail, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // With taskID "12" and resultId "34" this gives host +
        // "quiz/learner/exam/answer/12/?exam_result=34&my_answer=1&omit=1".
        String url = AppConfig.getHost()
                + URL_GET_EXAM_ANSWER_DETAIL_V1
                + taskID + "/"
                + PARAM_EXAM_RESULT + resultId
                + PARAM_MY_ANSWER ;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //获取问卷答案数据
    public void obtainSurveyAnswerDatas(final OnDataResponse callback, boolean isShowWaitDialog, String surveyId, String resultId, boolean isPreview){
        dismissWaitDialog();
        if (isShowWaitDialog) {
            showWaitDialog();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    dismissWaitDialog();
                    if (response != null) {
                        if (callback != null) {
                            callback.onResponse(response);
                        }
                    } else {
                        showAlertDialog(R.string.test_content_fail, false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    dismissWaitDialog();
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (status == 401 || status == 403) {
                            if (mContext != null) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            }
                            return;
                        }
                    }

                    showAlertDialog(R.string.test_content_fail, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        String url = null ;
        // When isPreview is true only resultId is used, e.g. resultId "34" gives host +
        // "survey/result/my/34/"; otherwise surveyId "7" gives host +
        // "survey/learner/survey/questions/7/?exam_result=34", the same path obtainSurveyDatas
        // uses plus the result query.
        if (isPreview) {
            url = AppConfig.getHost()
                    + URL_GET_SURVEY_ANSWER_DETAIL
                    + resultId + "/" ;
        } else {
            url = AppConfig.getHost()
                    + URL_GET_SURVEY_ANSWER_DETAIL_PREVIEW
                    + surveyId + "/"
                    + PARAM_EXAM_RESULT + resultId ;
        }

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //提交考试或者问卷
    public void submitExamOrSurvey(JSONArray jsonArr, String resultId, int type, boolean isAutoSubmit, boolean isAllDone, boolean containOpenQues){
        // Stored in fields because the confirmation dialogs, the retry path and the cache handlers
        // all run later and have no other access to these values.
        this.mJsonArr = jsonArr ;
        this.mResult = resultId ;
        this.mType = type ;
        this.mIsAutoSubmit = isAutoSubmit ;
        this.mIsAllDone = isAllDone ;
        this.mContainOpenQues = containOpenQues ;

        preSubmitExamOrSurvey();
    }

    //提交考试或者问卷之前判断
    private void preSubmitExamOrSurvey(){
        // Stops when there is no context or the activity is closing, since every path below needs
        // a live Activity window for its alerts.
        if ((mContext == null) || ((Activity)mContext).isFinishing()) {
            return ;
        }

        // Auto submission skips every confirmation; manual submission asks first when all
        // questions are done, and otherwise depends on the type.
        if (mIsAutoSubmit) {
            doSubmitExamOrSurvey();
        } else {

            try {
                if (mIsAllDone) {
                    AlertHelper.show2BAlert(mContext, R.string.test_all_finished, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            doSubmitExamOrSurvey();
                        }
                    });
                } else {
                    if (mType == TYPE_EXAM) {
                        // With this AppConfig flag an unfinished exam only gets a single-button
                        // alert with no submit action, so nothing is posted until all questions
                        // are done.
                        if (AppConfig.isMIHasWaterMark()) {
                            AlertHelper.show1BAlert(mContext, R.string.test_notall_finished_mi);
                        } else {
                            // Without the flag the user may still submit an unfinished exam after
                            // confirming, using custom ok and cancel labels.
                            AlertHelper.show2BAlert(mContext, R.string.test_notall_finished, new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    doSubmitExamOrSurvey();
                                }
                            }, R.string.test_notall_finished_ok, R.string.test_notall_finished_cancel);
                        }
                    } else if (mType == 1) {
                        // An unfinished survey is not posted on manual submission; only a
                        // one-button alert is shown.
                        AlertHelper.show1BAlert(mContext, R.string.survey_notall_finished);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //提交数据到服务器
    private void doSubmitExamOrSurvey() {

        // Re-entered from every retry button, so the request is rebuilt from the stored fields
        // each time and sends the same answers again.
        dismissWaitDialog();
        showWaitDialog();

        String url = null ;
        // The body carries the result id under "exam_result" or "survey_result" and the answers
        // array under "answers"; for a type other than 0 or 1 the URL stays null and the map
        // empty.
        Map<String, Object> map = new HashMap<String, Object>();
        if (mType == TYPE_EXAM) {
            url = AppConfig.getHost() + URL_SUBMIT_EXAM_RESULT;
            map.put("exam_result", mResult);
            map.put("answers", mJsonArr);
        } else if (mType == 1) {
            url = AppConfig.getHost() + URL_SUBMIT_SURVEY_RESULT;
            map.put("survey_result", mResult);
            map.put("answers", mJsonArr);
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The wait dialog is closed before the liveness check, so it does not stay on
                // screen when the activity is already finishing.
                mDialog.dismiss();
                if ((mContext == null) || ((Activity)mContext).isFinishing()) {
                    return ;
                }

                try {

                    // A null body counts as a failed submission: the dialog offers retry, which
                    // posts the stored answers again, or cancel, which saves them with addToCache
                    // and closes the screen.
                    if (response == null) {
                        AlertHelper.show2BAlert(mContext, R.string.exam_submit_fail_message, new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                        doSubmitExamOrSurvey();
                                    }
                                }, R.string.exam_submit_fail_ok,
                                new MPSAlertInterface.NegativeClickListener() {
                                    @Override
                                    public void onNegativeClick(Dialog dialog) {
                                        dialog.dismiss();
                                        addToCache(mJsonArr, mResult, mType);
                                        finishContext();
                                    }
                                }, R.string.exam_submit_fail_cancel, R.string.exam_submit_fail_title);
                        return;
                    }

                    // The stored type chooses the reply parser, matching the URL chosen when the
                    // request was built.
                    if (mType == TYPE_EXAM) {
                        handleExamHttpResponse(response);
                    } else if (mType == 1) {
                        handleSurveyHttpResponse(response);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if ((mContext == null) || ((Activity)mContext).isFinishing()) {
                    return ;
                }

                try {
                    // Same token-expiry rule as the fetch methods: 401 or 403 shows the
                    // expired-token alert and skips the retry dialog.
                    if (error != null && error.networkResponse != null) {
                        int status = error.networkResponse.statusCode;
                        if (status == 401 || status == 403) {
                            if (mContext != null) {
                                LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                            }
                            return;
                        }
                    }

                    // The retry-or-cache dialog here is built only for exam submissions.
                    if (mType == TYPE_EXAM) {
                        AlertHelper.show2BAlert(mContext, R.string.exam_submit_fail_message, new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                        doSubmitExamOrSurvey();
                                    }
                                }, R.string.exam_submit_fail_ok,
                                new MPSAlertInterface.NegativeClickListener() {
                                    @Override
                                    public void onNegativeClick(Dialog dialog) {
                                        dialog.dismiss();
                                        addToCache(mJsonArr, mResult, mType);
                                        finishContext();
                                    }
                                }, R.string.exam_submit_fail_cancel, R.string.exam_submit_fail_title);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The map is sent as a JSON body; the reply is handled by the two listeners above.
        mRequestHelper.getJSONObject4PostWithJsonParam(url, map, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //放弃考试
    public void doGiveUpExam(String taskID, String examID) {
        dismissWaitDialog();
        showWaitDialog();

        final String url = AppConfig.getHost() + URL_GIVE_UP_EXAM;
        Map<String, Object> map = new HashMap<String, Object>();
        // The server receives the task and exam ids under "task_id" and "exam_id".
        map.put("task_id", taskID);
        map.put("exam_id", examID);

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply body is not read: success and failure both close the wait dialog and
                // then the screen through finishContext.
                mDialog.dismiss();
                GeneralTools.dazhi("放弃成功----") ;

                if ((mContext == null) || ((Activity)mContext).isFinishing()) {
                    return ;
                }

                try {
                    finishContext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GeneralTools.dazhi("放弃失败----") ;

                if ((mContext == null) || ((Activity)mContext).isFinishing()) {
                    return ;
                }

                finishContext();
            }
        };

        mRequestHelper.getJSONObject4PostWithJsonParam(url, map, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    //处理考试结果
    private void handleExamHttpResponse(JSONObject response) {
        // Called from the submit listener, which already checked the activity; the check is
        // repeated so the method is also guarded on its own.
        if ((mContext == null) || ((Activity)mContext).isFinishing()) {
            return ;
        }

        try {
            // The result fields are read from the "detail" object only when "code" is 0; a missing
            // code also reads as 0.
            JSONObject dataObj = response.optJSONObject("detail");
            int code = response.optInt("code");

            if (code == 0) {//提交成功
                String score = dataObj.optString("score");
                int leftSpentTime = dataObj.optInt("left_spent_time");//如果是255，表示后台没有设置时间限制
                int status = dataObj.optInt("status");//1=批阅中，2=完毕

                // Auto submission ends with the time-out text whatever the status: an exam with
                // open questions adds the marking text, otherwise the score.
                if (mIsAutoSubmit) {
                    if (mContainOpenQues) {
                        showAlertDialog(mContext.getString(R.string.exam_time_out) + mContext.getString(R.string.test_result_submit_success_marking), true) ;
                    } else {
                        showAlertDialog(mContext.getString(R.string.exam_time_out) + String.format(mContext.getString(R.string.test_result_submit_success_score), score), true) ;
                    }
                } else if (1 == status) {
                    showAlertDialog(mContext.getString(R.string.test_result_submit_success_wait) + mContext.getString(R.string.test_result_submit_success_marking), true) ;
                } else if (2 == status) {
                    // Only a finished exam reports pass or fail; a status other than 1 or 2 shows
                    // no alert.
                    boolean isPass = dataObj.optBoolean("current_is_passed");

                    if (isPass) {
                        showAlertDialog(mContext.getString(R.string.test_result_submit_success)
                                + String.format(mContext.getString(R.string.test_result_submit_success_score), score), true)  ;
                    } else {
                        // 255 is tested before the other two branches because it is also a
                        // positive value and would otherwise be shown as remaining time.
                        if (255 == leftSpentTime) {//没有时间限制
                            showAlertDialog(mContext.getString(R.string.test_result_submit_success_fail)
                                    + String.format(mContext.getString(R.string.test_result_submit_success_score), score) + mContext.getString(R.string.test_left_spend_time_no_limited), true)  ;
                        } else if (leftSpentTime <= 0) {//考试过期
                            showAlertDialog(mContext.getString(R.string.test_result_submit_success_fail)
                                    + String.format(mContext.getString(R.string.test_result_submit_success_score), score) + mContext.getString(R.string.task_exam_worn), true)  ;
                        } else {
                            // E.g. score "60" and left_spent_time 3 give the fail text, then the
                            // score text formatted with "60", then the remaining-time text
                            // formatted with 3.
                            showAlertDialog(mContext.getString(R.string.test_result_submit_success_fail)
                                    + String.format(mContext.getString(R.string.test_result_submit_success_score), score)
                                    + String.format(mContext.getString(R.string.test_result_left_spend_time), leftSpentTime), true)  ;
                        }
                    }

                }

            } else if (40615 == code) {
                // These known error codes close the flow with their own alert and pass
                // databaseCanClear false, so any cached copy of the answers is kept.
                showAlertDialog(R.string.test_submit_repeat_error, false) ;
            } else if (40610 == code) {
                showAlertDialog(R.string.test_failed_select_error, false) ;
            } else if (40611 == code) {
                showAlertDialog(R.string.test_failed_has_passed, false) ;
            } else if (40605 == code) {
                showAlertDialog(R.string.task_exam_worn, false) ;
            } else if (40617 == code) {
                showAlertDialog(R.string.test_failed_answer_limit, false) ;
            } else {
                // Any unlisted code is treated like a failed post: retry resubmits the stored
                // answers, cancel caches them and closes the screen.
                AlertHelper.show2BAlert(mContext, R.string.exam_submit_fail_message, new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                doSubmitExamOrSurvey();
                            }
                        }, R.string.exam_submit_fail_ok,
                        new MPSAlertInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                                addToCache(mJsonArr, mResult, mType);
                                finishContext();
                            }
                        }, R.string.exam_submit_fail_cancel, R.string.exam_submit_fail_title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //处理问卷结果
    private void handleSurveyHttpResponse(JSONObject response) {
        // optString returns an empty string when "detail" is missing; only the exact,
        // case-sensitive "Success" counts as success and clears the cached answers.
        String detail = response.optString("detail") ;
        if ("Success".equals(detail)) {
            showAlertDialog(R.string.survey_result_submit_success, true) ;
        } else {
            showAlertDialog(R.string.survey_result_submit_faild, false) ;
        }
    }

    //显示dialog
    private void showWaitDialog() {
        // Without a context the dialog is left untouched; exceptions from showing it, such as a
        // window that is no longer valid, are only printed.
        if ( mContext == null) {
            return ;
        }

        try {
            if ((mDialog != null)) {
                mDialog.show();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //取消dialog
    private void dismissWaitDialog() {
        // Called before every request and in the fetch callbacks; dismissing a dialog that is not
        // showing is harmless, so callers need not track its state.
        if ( mContext == null) {
            return ;
        }

        try {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //finish掉某些context
    public void finishContext() {
        try {
            // Only the exam and survey pager is stopped and finished; for another context type
            // mContext is kept, though the finally block still drops the shared instance.
            if ((mContext != null) && (mContext instanceof MPSExamAndSurveyPager)) {
                ((MPSExamAndSurveyPager)mContext).stopCountDown();
                ((MPSExamAndSurveyPager)mContext).finish();
                mContext = null ;
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even if stopping or finishing throws, so after finishContext the next
            // getInstance call creates a fresh instance.
            mInstance = null ;
        }
    }

    /**
     * Receives the raw JSON of a fetch after the wait dialog is closed and after the fetch
     * method's filtered server codes have been handled.
     */
    public interface OnDataResponse
    {
        /**
         * 数据回调
         * @param response 返回的数据
         */
        void onResponse(JSONObject response) ;

    }

    //显示弹框
    private void showAlertDialog(Object message, final boolean databaseCanClear){
        // message goes straight to AlertHelper.show1BAlert, so callers pass either a string
        // resource id or a built String; databaseCanClear true marks a successful submission,
        // whose cached copy matched by mResult is removed before the screen closes.
        if ((mContext == null) || ((Activity)mContext).isFinishing()) {
            return ;
        }
        try {
            AlertHelper.show1BAlert(mContext, message, new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                            if (databaseCanClear) {
                                deleteCacheByResultId(mResult);
                            }
                            finishContext();
                        }
                    });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加缓存
     */
    public void addToCache(JSONArray jsonArr, String resultId, int type) {
        if (mContext == null) {
            return ;
        }

        try {
            // Read-modify-write of one cache entry: the whole ExamOrSurveyCacheEntity under
            // EXAM_SURVEY_CACHE_KEY is loaded, created when absent, extended, and stored back.
            ACache mCache = ACache.get(mContext);
            ExamOrSurveyCacheEntity entity = (ExamOrSurveyCacheEntity) mCache.getAsObject(Constants.EXAM_SURVEY_CACHE_KEY);
            if (entity == null) {
                entity = new ExamOrSurveyCacheEntity();
            }

            // Each cached submission is one JSON string holding the answers, result id, save time
            // in epoch milliseconds and type, e.g.
            // {"json_data":[...],"result_id":"34","save_time":...,"type":0}.
            JSONObject obj = new JSONObject() ;
            obj.put("json_data", jsonArr) ;
            obj.put("result_id", resultId) ;
            obj.put("save_time", System.currentTimeMillis()) ;
            obj.put("type", type) ;

            // Adding the same result id twice is left to ExamOrSurveyCacheEntity; this method
            // appends without checking for an earlier entry.
            entity.addCacheObject(obj.toString());
            if (entity != null) {
                mCache.put(Constants.EXAM_SURVEY_CACHE_KEY, entity);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //根据resultId从缓存删除
    public void deleteCacheByResultId(String resultId) {
        if (mContext == null) {
            return ;
        }

        try {
            ACache mCache = ACache.get(mContext);
            ExamOrSurveyCacheEntity entity = (ExamOrSurveyCacheEntity) mCache.getAsObject(Constants.EXAM_SURVEY_CACHE_KEY);
            // Nothing to delete when no entity has been stored yet; otherwise the entry for
            // resultId is removed and the updated entity is written back under the same key.
            if (entity == null) {
                return ;
            }

            entity.deleteObjectFromResultId(resultId);
            if (entity != null) {
                mCache.put(Constants.EXAM_SURVEY_CACHE_KEY, entity);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
