/*
 * Shows a dialog for a tapped push notification. The JSON payload arrives in the jpush_info extra,
 * and the simple name of the top screen arrives in running_name. Payloads of type newexamresult
 * get an exam-result dialog whose second button loads the exam answers through Volley and opens
 * the exam pager. Every other type gets a confirm/cancel dialog that hands the payload to
 * LogicUtils. onCreate and onNewIntent both parse the payload and swap in a new dialog, and
 * onDestroy dismisses whichever dialog is current.
 */
package com.ralrano.receivers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.exam.MPSExamAndSurveyPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class GikooJPushAlert extends Activity {
	
	/**
	 * Wait dialog shown during the answer request. Cancelling it cancels the pending request
	 * through mRequestHelper.
	 */
	private MPSWaitDialog mDialog;
	/**
	 * The alert currently shown, kept so that a new intent or onDestroy can dismiss it before it
	 * is replaced or the activity goes away.
	 */
	private MPSAlert2BDialog mJPushAlertWindow;
	private VolleyRequestHelper mRequestHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		// Created before the wait dialog because that dialog's cancel callback uses it.
		mRequestHelper = AppConfig.getRequestHelper("jpush_alert");
		mDialog = new MPSWaitDialog(GikooJPushAlert.this, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		Intent intent = getIntent();
		String runningName = intent.getStringExtra("running_name");
		String extra = intent.getStringExtra("jpush_info");
		// A missing, malformed or typeless payload closes the activity without showing anything.
		if (GeneralTools.isEmpty(extra)) {
			finish();
			return;
		}
	
		JSONObject jpushInfo = null;
		try {
			jpushInfo = new JSONObject(extra.trim());
		} catch (JSONException e) {
			finish();
			return;
		}
		
		String type = jpushInfo.optString("type");
		if (GeneralTools.isEmpty(type)) {
			finish();
			return;
		}
		
		if (type.equals("newexamresult")) {
			mJPushAlertWindow = buildJPushExamAlertWindow(jpushInfo, runningName);
		} else {
			mJPushAlertWindow = buildJPushAlertWindow(jpushInfo, runningName);
		}
		mJPushAlertWindow.show();
	}

	@Override
	protected void onDestroy() {
		if (mJPushAlertWindow != null) {
			mJPushAlertWindow.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Replaces the stored intent so that getIntent returns the new payload. Unlike onCreate, a
		// bad payload here returns early and leaves the current dialog and activity in place.
		setIntent(intent);
		String runningName = getIntent().getStringExtra("running_name");
		String extra = getIntent().getStringExtra("jpush_info");
		if (GeneralTools.isEmpty(extra)) {
			return ;
		}
		
		JSONObject jpushInfo = null;
		try {
			jpushInfo = new JSONObject(extra.trim());
		} catch (JSONException e) {
			return ;
		}
		
		String type = jpushInfo.optString("type");
		if (GeneralTools.isEmpty(type)) {
			return ;
		}
		
		// Dismissed before it is replaced so the old dialog does not stay behind the new one.
		if (mJPushAlertWindow != null) {
			mJPushAlertWindow.dismiss();
		}
		
		if (type.equals("newexamresult")) {
			mJPushAlertWindow = buildJPushExamAlertWindow(jpushInfo, runningName);
		} else {
			mJPushAlertWindow = buildJPushAlertWindow(jpushInfo, runningName);
		}
		mJPushAlertWindow.show();
	}

	private MPSAlert2BDialog buildJPushAlertWindow(final JSONObject jpushInfo, final String runningName) {
		
		final String type = jpushInfo.optString("type");
		// A missing is_msg reads as false.
		boolean isMsg = jpushInfo.optBoolean("is_msg");
		String message = LogicUtils.getInstance().buildJPushAlertMessage(GikooJPushAlert.this, type, isMsg);
		
		MPSAlert2BDialog.Builder builder  = new MPSAlert2BDialog.Builder(GikooJPushAlert.this);
		builder.setTitle(R.string.dialog_general_title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// The payload is handed to LogicUtils before the activity finishes, together with
				// the running screen name.
				LogicUtils.getInstance().doJPushAlert(GikooJPushAlert.this, jpushInfo, runningName);
				GikooJPushAlert.this.finish();
			}
		});
		builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				// Cancelling an alert of type user marks the token as expired and clears the
				// stored user info through LoginTools.
				if ("user".equals(type)) {
					Preferences.putBoolean("do_token_expired", true);
					LoginTools.clearUserInfoOnLogoutSuccessed();
				}
				GikooJPushAlert.this.finish();
			}
		});
		return builder.create();
	}

	private MPSAlert2BDialog buildJPushExamAlertWindow(final JSONObject jpushInfo, final String runningName) {
		
		// The title falls back to a fixed default when exam_name is absent. The three flags below
		// read as false when missing.
		String title = jpushInfo.optString("exam_name", "考试阅卷已完成");
		
		boolean isPassed = jpushInfo.optBoolean("is_passed");
		boolean is_show_score = jpushInfo.optBoolean("show_score");
		boolean is_show_pass = jpushInfo.optBoolean("show_pass");
		
		String passedStr = getString(R.string.test_task_passed);
		if (!isPassed) {
			passedStr = getString(R.string.test_task_un_passed);
		}
		
		String score = jpushInfo.optString("score");
		// An empty score hides the score even when show_score is true.
		if (TextUtils.isEmpty(score)) {
			is_show_score = false;
		}
		
		if (!is_show_pass) {
			passedStr = "";
		}
		
		String message = "";
		// Example: with show_score and show_pass true, a pass and score "85", the message is the
		// passed string, a newline, the your-score string and "85". With both flags off, a fixed
		// literal is used.
		if (is_show_score) {
			if (is_show_pass) {
				message = passedStr + "\n" + getString(R.string.test_task_your_score) + score; 
			} else {
				message = getString(R.string.test_task_your_score) + score; 
			}
		} else if (is_show_pass) {
			message = passedStr;
		} else {
			message = "阅卷结束";
		}
		
		// Passed to the exam pager under exam_filter_is_show_answer.
		final boolean isAnswerEnable = jpushInfo.optBoolean("show_answer");
        
		MPSAlert2BDialog.Builder builder  = new MPSAlert2BDialog.Builder(GikooJPushAlert.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				GikooJPushAlert.this.finish();
			}
		});
		
		builder.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				
				// If the exam pager is already on top, only a toast is shown and no request is
				// made.
				if ("MPSExamAndSurveyPager".equals(runningName)) {
					Toast.makeText(GikooJPushAlert.this, "考试页面已启动，请稍后在任务中查看！", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Missing ids read as empty strings and still go into the request URL.
				final String examId = jpushInfo.optString("exam_id");
				final String examResult = jpushInfo.optString("id");
				
				checkExamAnswerData(examId, examResult, isAnswerEnable);
			}
		});
		
		return builder.create();
	}
	
	/**
	 * Shows the wait dialog and requests the exam answers. If the response carries none of the
	 * listed error codes, it opens the exam pager with the exam and result ids and finishes. Each
	 * failure instead shows an alert whose confirm button finishes the activity.
	 */
	protected void checkExamAnswerData(final String examId, final String examResult, final boolean isShowAnswer) {
		
		mDialog.show();
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				
				// A response without a code reads as 0 and goes on to open the exam.
				if (response != null) {
					int errorCode = response.optInt("code");
					if (errorCode == 40606) { //试卷不存在
						showAlertDialog(R.string.test_failed_answer);
						return;
					} else if (errorCode == 40607) { //考试成绩不存在
						showAlertDialog(R.string.test_failed_answer_has_left);
						return;
					} else if (errorCode == 40610) { //题ID异常
						showAlertDialog(R.string.test_failed_select_error);
						return;
					} else if (errorCode == 40616) { //考试记录保存失败
						showAlertDialog(R.string.test_failed_save_error);
						return;
					} else if (errorCode == 40618) { //考试未提交
						showAlertDialog(R.string.test_failed_unsubmit_error);
						return;
					}
					
					Intent intent = new Intent(GikooJPushAlert.this, MPSExamAndSurveyPager.class);
					Bundle bundle = new Bundle();  
					bundle.putString("data_id", examId);
					bundle.putString("result", examResult);
					bundle.putInt("exam_filter_type", 2);
					bundle.putBoolean("exam_filter_is_show_answer", isShowAnswer);
					intent.putExtras(bundle);
					startActivity(intent);
					
					// Closed after launching so this alert activity does not sit under the exam
					// pager.
					finish();
				} else {
					showAlertDialog(R.string.test_failed_getanswer_error);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				
				// A 401 or 403 hands off to the token-expired alert. Every other failure,
				// including one with no network response, gets the generic error alert.
				if (error != null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 ||
							statusCode == 403) { //更新token
						LogicUtils.getInstance().showAlertAfterTokenExpired(GikooJPushAlert.this);
						return;
					}
				}

				showAlertDialog(R.string.test_failed_getanswer_error);
			}
		};
		
		// Both ids are joined as they are into the path and the query.
		String answerUrl = AppConfig.getHost() + "quiz/learner/exam/answer/" + examId + "/?exam_result=" + examResult
				+ "&my_answer=1&omit=1";
		mRequestHelper.getJSONObject4Get(answerUrl, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
	
	}
	
	
	/**
	 * Single-button alert for an error string resource. Confirming it closes the activity too.
	 */
	private void showAlertDialog(final int msgId) {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(GikooJPushAlert.this);
        builder.setTitle(R.string.dialog_general_title);
        builder.setMessage(msgId);
        builder.setOnPositiveClickListener(R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                GikooJPushAlert.this.finish();
            }
        });
        builder.create().show();
	}

}
