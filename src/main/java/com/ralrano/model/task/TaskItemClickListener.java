/*
 * Handles a tap on one item inside a task group and turns that item's JSON into the next screen or
 * dialog. onClick first applies a double-tap guard and the group's ordering rule. It then branches
 * on the item's "type". Exams go through result dialogs, a fresh fetch of the ongoing plan and a
 * start prompt. Surveys, apply-system and live-course items open their pagers directly, while
 * notices and new live courses fetch data over Volley first. Every request uses one shared helper
 * and one cancelable wait dialog, which is shown before each request and dismissed on each
 * callback path.
 */
package com.ralrano.model.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONDataConverter;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;
import com.quasaro.qclasssdk.activity.ClassroomActivity;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to a single item. The group JSON and the child index fix which entry every
 * click reads, and the same context, request helper and wait dialog serve every request and dialog
 * the item opens.
 */
public final class TaskItemClickListener implements View.OnClickListener{

	/**
	 * Builds every dialog and intent and reads the string resources. Callbacks use it after the
	 * request returns, so it must still be usable while a request is in flight.
	 */
	private Context mContext;
	/**
	 * Passed unchanged to each screen this class opens, under the key "fire_task" or
	 * "task_is_fire" depending on the target.
	 */
	private boolean mIsFireTask;
	/**
	 * Sent as "single_task_id", "task_id" or "task_root_id" and placed in the ongoing-plan URL. It
	 * is also compared with the fragment's refreshing id to block exam taps during a refresh.
	 */
	private String mTaskRootId;
	/**
	 * Group entry whose "content" array holds the items. It also supplies "order_control",
	 * "status", "task" and "expired_time".
	 */
	private JSONObject mGroupJsonObj;
	/**
	 * Zero-based index of this item in the group's "content" array. Index 0 is never blocked by
	 * the ordering rule because it has no item before it.
	 */
	private int mChildPos;
	/**
	 * Shared Volley wrapper. The wait dialog's cancel calls cancelRequest on it, so dismissing the
	 * spinner by cancel abandons the pending request.
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Created cancelable. Each network branch shows it before sending and dismisses it on its
	 * success and error paths.
	 */
	private MPSWaitDialog mDialog;

	public TaskItemClickListener(final Context context, String taskRootId, boolean isFireTask, JSONObject jsonObj,int childPos,VolleyRequestHelper requestHelper) {
		this.mContext = context;
		this.mTaskRootId = taskRootId;
		this.mIsFireTask = isFireTask;
		this.mGroupJsonObj = jsonObj;
		this.mChildPos = childPos;
		this.mRequestHelper = requestHelper;
		// The cancel callback reads mRequestHelper through the field, so it cancels on the same
		// helper every request in this class is sent through.
		mDialog = new MPSWaitDialog(context, R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Drops a tap that GKUtils reports as too close to the previous one, so a double tap
		// cannot open two screens or send two requests.
		if(GKUtils.isFastDoubleClick()){
			
			return;
		}
		
		// Any exception thrown while reading JSON or building dialogs directly in this method
		// reaches the catch at the end and is only printed. A malformed item, such as a group with
		// no "content" array, makes the tap do nothing.
		try {
			final JSONObject groupJsonObj = mGroupJsonObj;
			// optBoolean and optInt return false and 0 for missing keys, so a group without
			// "order_control" never gets the ordering check.
			boolean orderControl = groupJsonObj.optBoolean("order_control");
			int groupState = groupJsonObj.optInt("status");

			// 顺序控制
			if (orderControl && mChildPos > 0 && groupState != 3 && groupState != 4) {// 3 已完成
				// This block runs only when ordering is on, the item is not the first, and the
				// group status is neither 3 nor 4. The item just before this one must then have
				// status 3. Example: with mChildPos 2, group status 1 and item 1 at status 2, a
				// warning naming item 1 appears and the tap stops.
				JSONObject prevObj = groupJsonObj.optJSONArray("content").optJSONObject(mChildPos - 1);
				int prevStatus = prevObj.optInt("status");
				String warmging = mContext.getString(R.string.task_control_ture_worn);
				String taskname = "";
				// Course items keep their title one level deeper, at content.content.title. All
				// other types use content.name. A previous item named "Safety" makes the warning
				// end with ",《Safety》.".
				if ("course".equals(prevObj.optString("type"))) {
					JSONObject contentOjb = prevObj.optJSONObject("content").optJSONObject("content");
					taskname = contentOjb.optString("title");
				} else {
					JSONObject contentOjb = prevObj.optJSONObject("content");
					taskname = contentOjb.optString("name");
				}
				if (!GeneralTools.isEmpty(taskname)) {
					warmging += ",《" + taskname + "》.";
				}
				// Any status other than 3 on the previous item blocks the tap. The one-button
				// warning has a confirm button with no listener.
				if (3 != prevStatus) {
					MPSAlert1BDialog.Builder dialog1B = new MPSAlert1BDialog.Builder(mContext);
					dialog1B.setTitle(R.string.dialog_general_title);
					dialog1B.setMessage(warmging);
					dialog1B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
					dialog1B.create().show();
					return;
				}
			}
			final JSONObject jsonObj = groupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
			String type = jsonObj.optString("type");
			if ("exam".equals(type)) {
				GeneralTools.dazhi("考试json11——————》" + jsonObj);
				// 数据刷新时，不能查看答案和重新考试
				if (mTaskRootId.equals(MPSTaskFragment.mRefreshingTaskId)) {
					// While MPSTaskFragment.mRefreshingTaskId equals this task's id, an exam tap
					// only shows a toast. No result, answer or start dialog can open until that
					// shared id changes.
					GeneralTools.showToast(mContext, R.string.exam_data_refresh);
					return;
				}
				
				// is_passed decides between the result dialogs and the not-passed path. A missing
				// content object throws here and is swallowed by the outer catch.
				if(jsonObj.optJSONObject("content").optBoolean("is_passed")){
					// 通过
					JSONObject current_json = jsonObj.optJSONObject("content");

					int showex_score = current_json.optInt("score");
					// Taken when AppConfig.getPackage() matches either of the two package
					// constants. The score dialog appears only if show_score is true and show_mark
					// is 0; otherwise one of two fixed alerts is shown. Example: passmark 60 and
					// score 85 give two lines, the passed-score label followed by 60 and the
					// your-score label followed by 85.
					if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)) {
						int show_mark = current_json.optInt("passmark");
						boolean show_score = current_json.optBoolean("show_score");
						if (show_score) {
								if (current_json.optInt("show_mark") == 0) {
									String show_text = mContext.getString(R.string.test_task_passed_score) + show_mark + "\n"
											+ mContext.getString(R.string.test_task_your_score) + showex_score;
									String alert_title = mContext.getString(R.string.alert_title1);
									// The view-answers button appears only when show_answer is
									// true. Pressing it re-reads id, exam_result and show_answer
									// from the item and hands them to checkExamAnswerData.
									if (jsonObj.optJSONObject("content").optBoolean("show_answer")) {
										AlertHelper.show2BAlert(mContext, show_text, null, R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
											@Override
											public void onNegativeClick(Dialog dialog) {
												dialog.dismiss();
												String examId = jsonObj.optJSONObject("content").optString("id");
												String examResult = jsonObj.optJSONObject("content").optString("exam_result");
												boolean show_answer = jsonObj.optJSONObject("content").optBoolean("show_answer");
												checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
											}
										}, R.string.test_result_answer,alert_title);
									} else {
										AlertHelper.show1BAlert(mContext, show_text, new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(Dialog dialog) {
												dialog.dismiss();
											}
										}, R.string.dialog_btn_confirm, alert_title);
									}
								} else {
									showAlertDialog(R.string.history_exam_reviewing);
								}

						} else {
							// 不显示考试成绩
							
							showAlertDialog(R.string.history_exam_no_answer);
						}

						// Stops here so that builds matching these packages never reach the
						// generic result dialog below.
						return;
					}
					
					// Flags and scores are read once. The answer button's listener captures
					// show_answer and forwards it as the pager's show-answer flag.
					boolean show_answer = jsonObj.optJSONObject("content").optBoolean("show_answer");//是否显示答案
					boolean show_pass = jsonObj.optJSONObject("content").optBoolean("show_pass");//是否显示通过
					boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
					int pass_score = jsonObj.optJSONObject("content").optInt("passmark");//及格分数
					int final_score = jsonObj.optJSONObject("content").optInt("score");//最终分数
					// Both lines are formatted string resources. Example: passmark 60, score 72
					// and show_score true give the pass-mark line with 60 and the score line with
					// 72. With show_score false, only the pass-mark line remains.
					String alert_msg = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
						+ mContext.getString(R.string.task_exam_socre_new, final_score);
					if (!show_score) {
						alert_msg = mContext.getString(R.string.task_exam_tip_pass_score, pass_score);
					}
					// Title is the passed title when show_pass is true, otherwise the literal
					// completed-exam text. Confirm closes the dialog, and the second button always
					// offers answer review.
					MPSAlert2BDialog.Builder alert2B = new MPSAlert2BDialog.Builder(mContext);
					if (show_pass) {
						alert2B.setTitle(R.string.exam_passed_alert_title);
					}else{
						alert2B.setTitle("已完成该考试");
					}
					alert2B.setMessage(alert_msg);
					alert2B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
					alert2B.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
							String examId = jsonObj.optJSONObject("content").optString("id");
							String examResult = jsonObj.optJSONObject("content").optString("exam_result");
							checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
						}
					});
					alert2B.create().show();
					return;
				}else {
					/**
					 * 没有通过
					 */
					if (jsonObj.optJSONObject("content").optInt("status") == 1) {// 待批阅
						// Content status 1 is marked in the code as awaiting review. It shows a
						// fixed alert and ends the tap.
						showAlertDialog(R.string.task_exam_reviewing);
					} else {
						
							// This reads the item's own status, not the content status checked
							// just above. Status 3 or 4 hands the item to showExamFilterDialog.
							int status = jsonObj.optInt("status");
							if (status == 3 || status == 4) {
								showExamFilterDialog(jsonObj);
								return;
							}
							
							// A left_spent_time of 0, which is also what a missing key reads as,
							// shows the score and pass mark in one alert and offers no new
							// attempt.
							int left_time = jsonObj.optJSONObject("content").optInt("left_spent_time");//剩余次数
							if (left_time == 0) {// 无可用次数
								int score = jsonObj.optJSONObject("content").optInt("score");
								int passmark = jsonObj.optJSONObject("content").optInt("passmark");
								
								showAlertDialog(mContext.getString(R.string.task_exam_no_left_time, score, passmark));
							} else {
								// With attempts left, the ongoing plan is fetched again before a
								// start is offered. The pass, review, status and attempt checks
								// are then repeated against the returned data.
								mDialog.show();
								Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject arg0) {
										mDialog.dismiss();
										if (arg0 != null) {
											try {
												// Wraps the single plan in a one-page list shape,
												// with count 1, null-string links and a results
												// array holding it.
												// JSONDataConverter.convertTaskAndHistoryJson then
												// processes it, and this item is read back as
												// results[0].content[mChildPos].
												JSONObject mJsonObject = new JSONObject();
												mJsonObject.put("count", 1);
												mJsonObject.put("next", "null");
												mJsonObject.put("previous", "null");
												JSONArray mArray = new JSONArray();
												mArray.put(arg0);
												mJsonObject.put("results", mArray);
												
												JSONObject convertTaskAndHistoryJson = JSONDataConverter.convertTaskAndHistoryJson(mJsonObject);
												JSONObject	exact_jsonObj = convertTaskAndHistoryJson.
														optJSONArray("results").optJSONObject(0).optJSONArray("content").optJSONObject(mChildPos);
												// These checks follow the same order as the checks
												// on the cached item above but read exact_jsonObj.
												// Each outcome that shows a dialog returns before
												// the start prompt.
												if (exact_jsonObj.optJSONObject("content").optBoolean("is_passed")) {
														// 通过
														JSONObject current_json = exact_jsonObj.optJSONObject("content");
														int showex_score = current_json.optInt("score");
														if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)) {
															boolean show_score = current_json.optBoolean("show_score");
															int show_mark = current_json.optInt("passmark");
															if (show_score) {
																	if (current_json.optInt("show_mark") == 0) {
																		String show_text = mContext.getString(R.string.test_task_passed_score) + show_mark + "\n"
																				+ mContext.getString(R.string.test_task_your_score) + showex_score;
																		String alert_title = mContext.getString(R.string.alert_title1);
																		if (exact_jsonObj.optJSONObject("content").optBoolean("show_answer")) {
																			AlertHelper.show2BAlert(mContext, show_text, null, R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
																				@Override
																				public void onNegativeClick(Dialog dialog) {
																					dialog.dismiss();
																					String examId = exact_jsonObj.optJSONObject("content").optString("id");
																					String examResult = exact_jsonObj.optJSONObject("content").optString("exam_result");
																					boolean show_answer = exact_jsonObj.optJSONObject("content").optBoolean("show_answer");
																					checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
																				}
																			}, R.string.test_result_answer,alert_title);
																		} else {
																			AlertHelper.show1BAlert(mContext, show_text, new MPSAlertInterface.PositiveClickListener() {
																				@Override
																				public void onPositiveClick(Dialog dialog) {
																					dialog.dismiss();
																				}
																			}, R.string.dialog_btn_confirm, alert_title);
																		}
																	} else {
																		showAlertDialog(R.string.history_exam_reviewing);
																	}

															} else {
																// 不显示考试成绩
																showAlertDialog(R.string.history_exam_no_answer);
															}
															return;
														}
														boolean show_pass = exact_jsonObj.optJSONObject("content").optBoolean("show_pass");//是否显示通过
														boolean show_answer = exact_jsonObj.optJSONObject("content").optBoolean("show_answer");//是否显示答案
														boolean show_score = exact_jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
														int pass_score = exact_jsonObj.optJSONObject("content").optInt("passmark");//及格分数
														int final_score = exact_jsonObj.optJSONObject("content").optInt("score");//最终分数
														String alert_msg = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
															+ mContext.getString(R.string.task_exam_socre_new, final_score);
														
														if (!show_score) {
															alert_msg = mContext.getString(R.string.task_exam_tip_pass_score, pass_score);
														}
														
														MPSAlert2BDialog.Builder alert2B = new MPSAlert2BDialog.Builder(mContext);
														
														if (show_pass) {
															alert2B.setTitle(R.string.exam_passed_alert_title);
														}else{
															alert2B.setTitle("已完成该考试");
														}
														
														alert2B.setMessage(alert_msg);
														alert2B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
														alert2B.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
															@Override
															public void onNegativeClick(Dialog dialog) {
																dialog.dismiss();
																String examId = exact_jsonObj.optJSONObject("content").optString("id");
																String examResult = exact_jsonObj.optJSONObject("content").optString("exam_result");
																// 检查考试答案状态
																checkExamAnswerData(examId, examResult, show_answer);
															}
														});
														alert2B.create().show();
														return;
												}else {
													   /**
													     * 没有通过
													     */
													    if (exact_jsonObj.optJSONObject("content").optInt("status") == 1) {// 待批阅
															// An awaiting-review result ends the tap without
															// offering a start.
															showAlertDialog(R.string.task_exam_reviewing);
															return;
														} else {
															int status = exact_jsonObj.optInt("status");
															if (status == 3 || status == 4 ) {
																showExamFilterDialog(exact_jsonObj);
																return;
															}
															int left_time = exact_jsonObj.optJSONObject("content").optInt("left_spent_time");//剩余次数
															if (left_time == 0) {// 无可用次数
																int score = exact_jsonObj.optJSONObject("content").optInt("score");
																int passmark = exact_jsonObj.optJSONObject("content").optInt("passmark");
																showAlertDialog(mContext.getString(R.string.task_exam_no_left_time, score, passmark));
																return;
															}
														}  
												}
											} catch (Exception e) {
												// A conversion or lookup failure is only printed,
												// and control falls through to the start prompt.
												e.printStackTrace();
											}
										}

										// Reached when the response is null, parsing failed, or no
										// check returned: not passed, not awaiting review, status
										// not 3 or 4, and attempts left. showExamStartDialog reads
										// mGroupJsonObj, not this response.
										showExamStartDialog();//寻问开始考试
									}
								};
								Response.ErrorListener error = new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										mDialog.dismiss();
										// Only 401 and 403 stop with the expired-login alert. Any
										// other failure, including one with no network response,
										// still shows the start prompt built from the held data.
										if (error != null && error.networkResponse != null) {          
								            switch (error.networkResponse.statusCode) {                  
								            case 401:                  
								            case 403:
								            	LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
								            	return;
								            }          
								        } 
										showExamStartDialog();
									}
								};
								// The plan URL uses the v2 host, unlike the notice, live-course
								// key and answer requests, which use getHost.
								String url = AppConfig.getHostV2() +"notification/learner/usertask/ongoing-plan/"+mTaskRootId +"/";
								
								mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, success, error);
								
							}
					}

				}
			} else if ("survey".equals(type)) {

				
				// Ratio 100 opens the survey pager with exam_filter_type 3, marked in the code as
				// showing results. Any other ratio opens it with type 1, the editing state. Both
				// pass the same data id and survey_result.
				if (jsonObj.optInt("ratio") == 100) {//显示结果
					
					Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("fire_task", mIsFireTask);
					bundle.putString("single_task_id", mTaskRootId);
					bundle.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
					bundle.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
					bundle.putInt("exam_filter_type", 3);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}else {//编辑状态
					
					Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("fire_task", mIsFireTask);
					bundle.putString("single_task_id", mTaskRootId);
					bundle.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
					bundle.putString("result", jsonObj.optJSONObject("content").optString("survey_result"));
					bundle.putInt("exam_filter_type", 1);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
				
				
			} else if ("notice".equals(type)) {
				// The values the callbacks need are captured as finals before the request, because
				// the callbacks run after this method has returned.
				mDialog.show();
				final String notice_submit_ratio_id = jsonObj.optString("id");
				final String notice_task = groupJsonObj.optString("task");
				final String notice_id = jsonObj.optJSONObject("content").optString("id");
				final int ratio = jsonObj.optInt("ratio");
				final String notice_result = jsonObj.optJSONObject("content").optString("notice_result");
				// The notice detail path uses the content id, and the group's "task" value goes in
				// as the query parameter.
				String action_notice_detail_url = AppConfig.getHost() + "survey/notice/" + notice_id + "/" + "?task=" + notice_task;
				Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						mDialog.dismiss();
						if (arg0 != null) {
							Log.v("tbp", "notice res:" + arg0);
							// The Gson parse only decides between opening the pager and showing
							// the no-data alert; the pager gets the raw response string. A null
							// response just dismisses the wait dialog.
							NoticeEntityNew mNoticeEntity = new Gson().fromJson(arg0.toString(), NoticeEntityNew.class);
							if (mNoticeEntity != null) {
								Intent intent = new Intent(mContext, ActionNoticePager.class);
								Bundle bundle = new Bundle();
								
								int status = arg0.optInt("status");
								
								// Editable needs the item ratio to differ from 100 and the
								// response's status, not the item's, to be neither 3 nor 4.
								// Example: ratio 50 with status 1 is editable, while ratio 100 or
								// status 4 opens read-only.
								if (ratio != 100 && status != 3 && status !=4) {
									bundle.putBoolean("notice_editable", true);
								}else {
									bundle.putBoolean("notice_editable", false);
								}
								
								bundle.putString("notice_entity", arg0.toString());
								bundle.putString("notice_result", notice_result);
								bundle.putString("notice_id", notice_id);
								bundle.putString("notice_task", notice_task);
								bundle.putString("notice_submit_ratio_id", notice_submit_ratio_id);
								bundle.putString("task_id", mTaskRootId);
								bundle.putInt("ratio", ratio);
								bundle.putString("task_root_id", mTaskRootId);
								bundle.putBoolean("task_is_fire", mIsFireTask);
								intent.putExtras(bundle);
								mContext.startActivity(intent);
							} else {
								showAlertDialog(R.string.learn_record_nodata_tip);
							}
						}
					}
				};
				
				Response.ErrorListener error = new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mDialog.dismiss();
						// 401 and 403 show the expired-login alert and 404 shows the
						// deleted-notice alert. Every other failure, including one with no network
						// response, shows the generic get-data failure.
						if (error != null && error.networkResponse != null) {          
				            switch (error.networkResponse.statusCode) {                  
				            case 401:                  
				            case 403:
				            	LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
				            	return;
				            case 404:                  
				            	showAlertDialog(R.string.act_notice_has_deleted);
				            	return;
				            }          
				        } 
						showAlertDialog(R.string.common_get_data_failed);
					}
				};
				mRequestHelper.getJSONObject4Get(action_notice_detail_url, AppConfig.HTTP_TIMEOUT, true, success, error);
			} else if ("applysystem".equals(type)) {
				// No request is made. The item id becomes task_id and the content id becomes
				// apply_system_id.
				String task_id = jsonObj.optString("id");
				String apply_system_id = jsonObj.optJSONObject("content").optString("id");
				Intent intent = new Intent(mContext, TaskAttendPager.class);
				Bundle bundle = new Bundle();
				bundle.putString("task_id", task_id);
				bundle.putString("task_root_id", mTaskRootId);
				bundle.putString("apply_system_id", apply_system_id);
				bundle.putString("task_root_id", mTaskRootId);
				bundle.putBoolean("task_is_fire", mIsFireTask);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else if ("livecourse".equals(type)) {
				// Opens the video pager directly, passing the item id and the content id as
				// live_course_id.
				String task_id = jsonObj.optString("id");
				String live_course_id = jsonObj.optJSONObject("content").optString("id");
				Intent intent = new Intent(mContext, CoursVideoPager.class);
				Bundle bundle = new Bundle();
				bundle.putString("task_id", task_id);
				bundle.putString("live_course_id", live_course_id);
				bundle.putString("task_root_id", mTaskRootId);
				bundle.putBoolean("task_is_fire", mIsFireTask);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}else if ("newlivecourse".equalsIgnoreCase(type)) {
				// Two requests run in sequence: a key from the host, then a form post carrying the
				// room and user details. The wait dialog stays open across both, and each exit
				// path dismisses it.
				String url = AppConfig.getHost() + "livecourse/key/";
				mDialog.show();
				mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response){
						try {
							String roomTitle = jsonObj.optJSONObject("content").optString("name");
							String roomId = jsonObj.optJSONObject("content").optString("newlivecourse_id");
							// Falls back to account_name when real_name is empty. Both are read
							// from Preferences with empty defaults, so the user name can still be
							// empty.
							String userId = Preferences.getString("u_id", "");
							String userName = Preferences.getString("real_name", "");
							if (TextUtils.isEmpty(userName)) {
								userName = Preferences.getString("account_name", "");
							}
							// getJSONObject and getString throw JSONException when "detail" or
							// "key" is missing. That lands in the catch below, which shows the
							// retry toast.
							String key = response.getJSONObject("detail").getString("key");
							
							// RoomType and UserType are sent as fixed values. RoomID comes from
							// content.newlivecourse_id and RoomTitle from content.name.
							Map<String, String> params = new HashMap<String,String>();
							params.put("CertificateID", "YOUR_CERTIFICATE_ID");
							params.put("Key", key);
							params.put("RoomType", "3");
							params.put("RoomID", roomId);
							params.put("RoomTitle", roomTitle);
							params.put("UserType", "2");
							params.put("UserID", userId);
							params.put("UserName", userName);
							
							// The room-entry reply is read as a JSON string, and its "url" field
							// is handed to ClassroomActivity.jumpToClassroomActivity.
							mRequestHelper.getString4PostWithForm("https://liveapi1.live.bell.ai/room/enterroom", params, AppConfig.HTTP_TIMEOUT, false, new Response.Listener<String>() {
								
								@Override
								public void onResponse(String response1) {
									try {
										mDialog.dismiss();
										// A reply that is not JSON, or that has no "url",
										// dismisses the dialog and shows the same retry toast as
										// the error paths.
										JSONObject jsonObject = new JSONObject(response1);
										String loginUrl = jsonObject.getString("url");
										ClassroomActivity.jumpToClassroomActivity(mContext, loginUrl);
									} catch (JSONException e) {
										mDialog.dismiss();
										e.printStackTrace();
										Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
									}
								}
							}, new Response.ErrorListener() {
								
								@Override
								public void onErrorResponse(VolleyError error) {
									mDialog.dismiss();
									Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
							mDialog.dismiss();
							Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					// A failure on the key request only dismisses and toasts. This branch has no
					// expired-login handling.
					@Override
					public void onErrorResponse(VolleyError arg0) {
						mDialog.dismiss();
						Toast.makeText(mContext, "直播打开失败，请重新尝试", Toast.LENGTH_SHORT).show();
					}

				});
			}
		} catch (Exception e) {
			// Swallows any exception raised synchronously in onClick. Exceptions thrown later
			// inside Volley callbacks do not pass through here.
			e.printStackTrace();
		} 
	
	}

	/**
	 * 弹出一个一按钮的框框
	 */
	private void showAlertDialog(int messageId) {
		// Uses the general title and a confirm button with a null listener. This overload takes a
		// string resource id.
		MPSAlert1BDialog.Builder dialog1B = new MPSAlert1BDialog.Builder(
				mContext);
		dialog1B.setTitle(R.string.dialog_general_title);
		dialog1B.setMessage(messageId);
		dialog1B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
		dialog1B.create().show();
	}

	/**
	 * 弹出一个一按钮的框框
	 */
	private void showAlertDialog(String messageId) {
		// Same dialog as the overload above, for messages already formatted with arguments, such
		// as the no-attempts text.
		MPSAlert1BDialog.Builder dialog1B = new MPSAlert1BDialog.Builder(
				mContext);
		dialog1B.setTitle(R.string.dialog_general_title);
		dialog1B.setMessage(messageId);
		dialog1B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
		dialog1B.create().show();
	}

	/**
	 * 考試過濾dialog
	 */
	private void showExamFilterDialog(final JSONObject jsonObj) {
		// Branches on the item's status. Status 3 shows the result, status 4 shows the result or
		// an expired notice, and any other status shows nothing.
		GeneralTools.dazhi("考试json22——————》" + jsonObj);
		int etatus = jsonObj.optInt("status");
		if (etatus == 3) {
			JSONObject jsonObject = jsonObj.optJSONObject("content");
			final int view_score = jsonObject.optInt("score");
			// Same two-package check as in onClick. Those builds show the score dialog only when
			// show_score is true and show_mark is 0.
			if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)) {
				boolean show_score = jsonObject.optBoolean("show_score");
				if (show_score) {
					int show_mark = jsonObject.optInt("show_mark");
					int passmark = jsonObject.optInt("passmark");
					if (show_mark == 0) {
						String show_text = mContext.getString(R.string.test_task_passed_score) + passmark + "\n"
								+ mContext.getString(R.string.test_task_your_score) + view_score;
						String alert_title = mContext.getString(R.string.alert_title1);
						if (jsonObj.optJSONObject("content").optBoolean("show_answer")) {
							AlertHelper.show2BAlert(mContext, show_text, null, R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
								@Override
								public void onNegativeClick(Dialog dialog) {
									dialog.dismiss();
									String examId = jsonObj.optJSONObject("content").optString("id");
									String examResult = jsonObj.optJSONObject("content").optString("exam_result");
									boolean show_answer = jsonObj.optJSONObject("content").optBoolean("show_answer");
									checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
								}
							}, R.string.test_result_answer,alert_title);
						} else {
							AlertHelper.show1BAlert(mContext, show_text, new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
								}
							}, R.string.dialog_btn_confirm, alert_title);
						}
					} else {
						showAlertDialog(R.string.history_exam_reviewing);
					}

				} else {
					// 不显示考试成绩
					
					showAlertDialog(R.string.history_exam_no_answer);
				}
			} else {
				// For other builds the title follows is_passed, but is replaced by the literal
				// completed-exam text when show_pass is false. Example: is_passed false, show_pass
				// true, passmark 60, score 40 and show_score true give the not-passed title and
				// two lines with 60 and 40.
				int pass_score = jsonObject.optInt("passmark");
				boolean is_passed = jsonObject.optBoolean("is_passed");
				String title = mContext.getString(R.string.test_task_passed);
				// Captured final for the answer button. The button is always shown here whatever
				// the flag's value, and the flag is forwarded as exam_filter_is_show_answer.
				final boolean show_answer = jsonObject.optBoolean("show_answer");
				if (!is_passed) {
					title = mContext.getString(R.string.test_task_un_passed);
				}
				boolean show_pass = jsonObj.optJSONObject("content").optBoolean("show_pass");//是否显示通过
				boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
				int score = jsonObj.optJSONObject("content").optInt("score");//最终分数
				
				String message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
					+ mContext.getString(R.string.task_exam_socre_new, score);

				if (!show_score) {
					message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score);
				}
				if (!show_pass) {
					title = "已完成该考试";
				}
				MPSAlert2BDialog.Builder dialog2B = new MPSAlert2BDialog.Builder(mContext);
				dialog2B.setTitle(title);
				dialog2B.setMessage(message);
				dialog2B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
				dialog2B.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						String examId = jsonObj.optJSONObject("content").optString("id");
						String examResult = jsonObj.optJSONObject("content").optString("exam_result");
						checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
					}
				});
				dialog2B.create().show();
			}
		} else if (etatus == 4) {
			// For status 4, results appear only when ratio is 100 and the group holds more than
			// one item; otherwise the expired notice is shown. Example: ratio 100 in a single-item
			// group still gives the expired notice.
			int ratio = jsonObj.optInt("ratio");
			JSONArray jsonArray = mGroupJsonObj.optJSONArray("content");
			if (ratio == 100 && jsonArray.length() > 1) {
				JSONObject jsonObject = jsonObj.optJSONObject("content");
				final int view_score = jsonObject.optInt("score");
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE) || AppConfig.getPackage().equals(AppConfig.LMDX_PACKAGE)) {
					boolean show_score = jsonObject.optBoolean("show_score");
					if (show_score) {
						int show_mark = jsonObject.optInt("show_mark");
						int passmark = jsonObject.optInt("passmark");
						if (show_mark == 0) {
							String show_text = mContext.getString(R.string.test_task_passed_score) + passmark + "\n"
									+ mContext.getString(R.string.test_task_your_score) + view_score;
							String alert_title = mContext.getString(R.string.alert_title1);
							if (jsonObj.optJSONObject("content").optBoolean("show_answer")) {
								AlertHelper.show2BAlert(mContext, show_text, null, R.string.dialog_btn_confirm, new MPSAlertInterface.NegativeClickListener() {
									@Override
									public void onNegativeClick(Dialog dialog) {
										dialog.dismiss();
										String examId = jsonObj.optJSONObject("content").optString("id");
										String examResult = jsonObj.optJSONObject("content").optString("exam_result");
										boolean show_answer = jsonObj.optJSONObject("content").optBoolean("show_answer");
										checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
									}
								}, R.string.test_result_answer,alert_title);
							} else {
								AlertHelper.show1BAlert(mContext, show_text, new MPSAlertInterface.PositiveClickListener() {
									@Override
									public void onPositiveClick(Dialog dialog) {
										dialog.dismiss();
									}
								}, R.string.dialog_btn_confirm, alert_title);
							}
						} else {
							showAlertDialog(R.string.history_exam_reviewing);
						}

					} else {
						// 不显示考试成绩
						
						showAlertDialog(R.string.history_exam_no_answer);
					}
				} else {
					// This branch does not check show_pass or show_score. The message always holds
					// both the pass mark and the score.
					int pass_score = jsonObject.optInt("passmark");
					boolean is_passed = jsonObject.optBoolean("is_passed");
					String title = mContext.getString(R.string.test_task_passed);
					String message = mContext.getString(R.string.test_task_passed_score) + pass_score + "\n"
							+ mContext.getString(R.string.test_task_your_score) + view_score;
					final boolean show_answer = jsonObject.optBoolean("show_answer");
					if (!is_passed) {
						title = mContext.getString(R.string.test_task_un_passed);
					}
					MPSAlert2BDialog.Builder dialog2B = new MPSAlert2BDialog.Builder(mContext);
					dialog2B.setTitle(title);
					dialog2B.setMessage(message);
					dialog2B.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
					dialog2B.setOnNegativeClickListener(R.string.test_result_answer, new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
							String examId = jsonObj.optJSONObject("content").optString("id");
							String examResult = jsonObj.optJSONObject("content").optString("exam_result");
							checkExamAnswerData(examId, examResult, show_answer);//检查考试答案状态
						}
					});
					dialog2B.create().show();}
			} else {// 过期了
				// One-button dialog with the expired title and its reason. It offers no way to
				// reach the exam.
				String last_message_title = mContext.getString(R.string.test_task_expired);
				String last_message_Sub_title = mContext.getString(R.string.test_task_expired_reason);
				MPSAlert1BDialog.Builder dialog1B = new MPSAlert1BDialog.Builder(mContext);
				dialog1B.setTitle(last_message_title);
				dialog1B.setMessage(last_message_Sub_title);
				dialog1B.setOnPositiveClickListener(R.string.dialog_btn_confirm,null);
				dialog1B.create().show();
			}
		}
	}


	/**
	 * 检查考试答案状态
	 */
	protected void checkExamAnswerData(final String examId, final String examResult, final boolean is_show_answer) {
		// Shows the wait dialog, then GETs the learner's answers. The response's "code" field
		// picks the outcome.
		mDialog.show();
		Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject arg0) {
				mDialog.dismiss();
				if (arg0 != null) {
					Log.e("检查考试答案状态", "检查考试答案状态 " + arg0.toString());
					int status = arg0.optInt("code");
					// Each of the five listed codes shows its own failure alert and stops. Any
					// other code, including a missing one read as 0, opens the review pager.
					if (status == 40606) {
						showAlertDialog(R.string.test_failed_answer);
					} else if (status == 40607) {
						showAlertDialog(R.string.test_failed_answer_has_left);
					} else if (status == 40610) {
						
						showAlertDialog(R.string.test_failed_select_error);
					} else if (status == 40616) {
						showAlertDialog(R.string.test_failed_save_error);
					} else if (status == 40618) {
						showAlertDialog(R.string.test_failed_unsubmit_error);
					} else {
						// Opens the pager with exam_filter_type 2, passing the exam id, the result
						// id and whether answers may be shown.
						Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("fire_task", mIsFireTask);
						bundle.putString("single_task_id", mTaskRootId);
						bundle.putString("data_id", examId);
						bundle.putString("result", examResult);
						bundle.putInt("exam_filter_type", 2);
						bundle.putBoolean("exam_filter_is_show_answer", is_show_answer);//是否显示答案
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				} else {
					// A null response body gets the same alert as a failed request.
					showAlertDialog(R.string.test_failed_getanswer_error);
				}
			}
		};
		Response.ErrorListener error = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mDialog.dismiss();
			if (error != null && error.networkResponse != null) {          
	            switch (error.networkResponse.statusCode) {                  
	            case 401:                  
	            case 403:
	            	// The expired-login alert needs a non-null context. Otherwise the switch
	            	// breaks and the generic answer-fetch failure is shown.
	            	if (mContext != null) {
	            		LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
	            		return;
					}
	            	break;
	            }          
	        } 
			showAlertDialog(R.string.test_failed_getanswer_error);
		}
	};
		
		// Asks for the given exam_result with my_answer=1 and omit=1 as fixed query values.
		String url = AppConfig.getHost() + "quiz/learner/exam/answer/" + examId + "/?exam_result=" + examResult+ "&my_answer=1&omit=1";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, success, error);
	}

	/**
	 * 弹出考试是否开始的对话框
	 */
	protected void showExamStartDialog() {
		// Re-reads the item from mGroupJsonObj at mChildPos, so the prompt reflects the data held
		// since construction.
		final JSONObject jsonObj = mGroupJsonObj.optJSONArray("content").optJSONObject(mChildPos);
		// Both counts go to the exam pager, the second under the key left_abandon_time.
		final int left_time = jsonObj.optJSONObject("content").optInt("left_spent_time");//剩余次数
		final int left_abandon_time = jsonObj.optJSONObject("content").optInt("left_allow_error");//弃权次数
		String final_score = jsonObj.optJSONObject("content").optString("score");//最终分数
		int pass_score = jsonObj.optJSONObject("content").optInt("passmark");//及格分数
		int max_times = jsonObj.optJSONObject("content").optInt("max_times");//最大考试次数
		
		// Read from the group, not the item, and passed to the pager as expired_date.
		final String expired_date = mGroupJsonObj.optString("expired_time");//过期时间
		String message = "";
		// The outer split compares left_time with max_times, which are equal while all attempts
		// remain. Inside each half, a left_time of 255 selects the unlimited-attempts text.
		if(max_times == left_time){
			if(255 == left_time){
				
				// score arrives as a string and is parsed to int. A value of 0 or less leaves the
				// score line out.
				if (Integer.parseInt(final_score) <= 0) {
					if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
						message = mContext.getString(R.string.task_exam_unlimited);
					} else {
						message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
					}
				} else {
					
					if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
						message = mContext.getString(R.string.task_exam_unlimited);
					} else {
						message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_socre_new, Integer.parseInt(final_score)) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
						
						boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
						if (show_score) {
							message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
						}
					}
					
				}
			}else{
				
				// Example: max 3, left 3, pass mark 60, in a build not matching the single package
				// checked here: the pass-mark line with 60, then the chance-time text formatted
				// with 3. A build matching that package shows only the chance-time text.
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
					message = mContext.getString(R.string.task_exam_chance_time, left_time);
					
				} else {
					
					message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
							+ mContext.getString(R.string.task_exam_chance_time, left_time);
					
				}
				
			}
		}else{
			// Same branching as the first half, but the final case uses the chance-time-left
			// string.
			if(255 == left_time){
				if (Integer.parseInt(final_score) <= 0) {
					if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
						message = mContext.getString(R.string.task_exam_unlimited);
					} else {
						message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
					}
				} else {
					if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
						message = mContext.getString(R.string.task_exam_unlimited);
					} else {
						message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_socre_new, Integer.parseInt(final_score)) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
						
						boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
						if (show_score) {
							message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
								+ mContext.getString(R.string.task_exam_unlimited);
						}
					}
				}
			}else{
				if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
					message = mContext.getString(R.string.task_exam_chance_time_left, left_time);
					
				} else {
					// Example: max 3, left 1, pass mark 60, score 40 and show_score false give
					// three lines with 60, 40 and 1. When show_score is true, the message is
					// replaced by the pass-mark line plus the unlimited-attempts text.
					message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
					+ mContext.getString(R.string.task_exam_socre_new, Integer.parseInt(final_score)) + "\n"
					+ mContext.getString(R.string.task_exam_chance_time_left, left_time);
					
					boolean show_score = jsonObj.optJSONObject("content").optBoolean("show_score");//是否显示分数
					if (show_score) {
						message = mContext.getString(R.string.task_exam_tip_pass_score, pass_score) + "\n"
							+ mContext.getString(R.string.task_exam_unlimited);
					}
				}
				
			}
		}

		// Start opens the exam; cancel only closes the prompt.
		MPSAlert2BDialog.Builder alert2B = new MPSAlert2BDialog.Builder(mContext);
		alert2B.setTitle(R.string.task_exam_tip);
		alert2B.setMessage(message);
		alert2B.setOnPositiveClickListener(R.string.dialog_btn_start_exam, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, MPSExamAndSurveyPager.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("fire_task", mIsFireTask);
				bundle.putString("single_task_id", mTaskRootId);
				bundle.putString("data_id", jsonObj.optJSONObject("content").optString("id"));
				bundle.putString("result", jsonObj.optJSONObject("content").optString("exam_result"));
				bundle.putInt("left_spent_time", left_time);//剩余考试次数
				bundle.putInt("left_abandon_time", left_abandon_time);//弃权次数
				bundle.putString("expired_date", expired_date);
				// Across this class the pager gets exam_filter_type 0 here for taking the exam, 1
				// for survey editing, 2 for answer review and 3 for survey results.
				bundle.putInt("exam_filter_type", 0);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		alert2B.setOnNegativeClickListener(R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
		alert2B.create().show();
	}

}
