/*
 * Collects a course task's title, audience, category, score level, deadline and, for
 * condition-based audiences, a repeat period, then publishes it. On confirm, each chapter from the
 * host activity is registered one at a time by a POST to the material endpoint, storing the
 * returned id on the chapter. After that, BuildCourseParamsTask turns the fields into a request
 * map and publishCourse posts it to one of two endpoints. In resend mode the material step is
 * skipped and sections are rebuilt from the "recontent" argument. The public setters are how the
 * host activity hands back picker results, and they share fields with the task and the enable
 * check.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.history.SuperHistoryTaskFragment;
import com.ralrano.model.autotask.SuperCreateSelectWindow3;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.modules.SuperChapterEntity;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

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

public class SuperCreateCourseFragment2 extends Fragment implements View.OnClickListener {
	/**
	 * Also used as the request tag for mRequestHelper, so onDestroy cancels only this fragment's
	 * requests.
	 */
	public static final String TAG = SuperCreateCourseFragment2.class.getSimpleName();
	
	/**
	 * Limit in the weighted units of calculateLength, so it allows 32 wide characters or 64 ASCII
	 * ones.
	 */
	private final int MAX_TITLE_COUNT = 32;
	
	/**
	 * Turns the form fields into the publish request map. It runs after every chapter upload has
	 * succeeded, or straight from onClick in resend mode.
	 */
	class BuildCourseParamsTask extends AsyncTask<Void, Map<String, Object>, Map<String, Object>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// In the normal flow onClick already showed the wait dialog before the uploads, so it
			// is shown here only for resend, which skips that step.
			if (mIsReSend && !GeneralTools.isEmpty(mReSendString)) {
				mWaitDialog.show();
			}
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Keys match the publish API. Nested values are org.json objects, so the request
			// helper must serialise a mixed map.
			Map<String, Object> jsonParams = new HashMap<String, Object>();
			try {
				jsonParams.put("name", mTitleEdit.getText().toString().trim());
				// The picker only yields a date, so the deadline is pinned to the end of that day,
				// for example "2024-05-10" becomes "2024-05-10 23:59:59".
				jsonParams.put("expired_time", mDeadlineText.getText().toString().trim() + " 23:59:59");
				// Always set here, because isSubmitButtonEnable keeps the button disabled while
				// mScore is still -1.
				jsonParams.put("reward_points_level", mScore);
				if (mTypeJsonObj != null) {
					jsonParams.put("category", mTypeJsonObj.optInt("id"));
				}
				
				if (!mIsMeberConditions) {
					// Only select-all with no filter means everyone. Select-all with a filter
					// falls to the else branch and sends the filter as user_search.
					if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
						jsonParams.put("send_to_all", true);
					} else {
						// 收集选择的用户组和用户
						if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
							// user_search is always present in this branch, as an empty object
							// when there is no filter.
							jsonParams.put("user_search", new JSONObject());
						} else {
							jsonParams.put("user_search", new JSONObject(mSelectAllFilterParams));
						}
						if (mMembers != null && mMembers.size() > 0) {
							JSONArray groups = new JSONArray();
							JSONArray users = new JSONArray();
							// Groups (type 1) are keyed by "id" in their stored JSON, while single
							// users (type 0) are keyed by "user". A malformed member JSON throws,
							// and the whole build returns null.
							for (SuperMemberEntity member : mMembers) {
								if (member.getMemberType() == 1) {
									JSONObject json = new JSONObject(member.getMemberJson());
									groups.put(json.optInt("id"));
								}
							}
							for (SuperMemberEntity member : mMembers) {
								if (member.getMemberType() == 0) {
									JSONObject json = new JSONObject(member.getMemberJson());
									users.put(json.optInt("user"));
								}
							}
							// Empty arrays are left out rather than sent, so the key appears only
							// when there is at least one entry of that kind.
							if (groups.length() > 0) {
								jsonParams.put("groups", groups);
							}
							if (users.length() > 0) {
								jsonParams.put("users", users);
							}
						}
					}
				} else {
					// Condition-based audiences send no member lists; the server gets the saved
					// filter JSON and its description instead.
					JSONObject auto = new JSONObject();
					auto.put("auto_search_conditions", new JSONObject(mAutoTaskJson));
					auto.put("description", mDescription);
					auto.put("is_change_conditions", false);
					// 周期
					auto.put("auto_task_period", Integer.parseInt(mPeriodEdit.getText().toString().trim()) * 24 * 60 * 60);
					jsonParams.put("auto", auto);
				}
				
				JSONObject contentJson = new JSONObject();
				contentJson.put("type", "course");
				contentJson.put("description", mTitleEdit.getText().toString().trim());
				// Resend rebuilds sections from the stored JSON array and maps its "title" to both
				// name and desc. Every section gets init_material 1, since those materials already
				// exist.
				if (mIsReSend && !GeneralTools.isEmpty(mReSendString)) {
					JSONArray oldArray = new JSONArray(mReSendString);
					int count = oldArray.length();
					JSONArray newArray = new JSONArray();
					for (int i = 0; i < count; i++) {
						JSONObject oldObj = oldArray.getJSONObject(i);
						JSONObject newObj = new JSONObject();
						newObj.put("order", oldObj.optInt("order"));
						newObj.put("name", oldObj.optString("title"));
						newObj.put("url", oldObj.optString("url"));
						newObj.put("desc", oldObj.optString("title"));
						newObj.put("media_type", oldObj.optInt("media_type"));
						newObj.put("material", oldObj.optInt("material"));
						newObj.put("init_material", 1);
						newArray.put(newObj);
					}
					contentJson.put("sections", newArray);
				} else {
					// getActivity can be null once the fragment is detached, and then no sections
					// or cover are added.
					List<SuperChapterEntity> chapters = null;
					if (getActivity() != null) {
						chapters = ((SuperCreateCoursePager)getActivity()).getChapters();
					}
					// 课程封面
					if (chapters != null && chapters.size() > 0) {
						// The cover comes from the first type-0 chapter only; if there is none,
						// big_cover is left out.
						for (SuperChapterEntity chapter : chapters) {
							if (chapter.getChapterType() == 0) {
								contentJson.put("big_cover", chapter.getChapterUrl() + "?vframe/jpg/offset/1/w/120/h/80");
								break;
							}
						}
					}
					if (chapters != null && chapters.size() > 0) {
						JSONArray sections = new JSONArray();
						// order is the chapter's position in the host list, starting at 0.
						for (int i = 0; i < chapters.size(); i++) {
							JSONObject chapterJson = new JSONObject();
							SuperChapterEntity chapter = chapters.get(i);
							chapterJson.put("order", i);
							chapterJson.put("name", chapter.getChapterTitle());
							chapterJson.put("url", chapter.getChapterUrl());
							chapterJson.put("desc", chapter.getChapterTitle());
							// Chapter types 0 to 3 map to the server's media_type codes. Any other
							// type gets no media_type key.
							if (chapter.getChapterType() == 1) {
								chapterJson.put("media_type", 1);
							} else if (chapter.getChapterType() == 0) {
								chapterJson.put("media_type", 2);
							} else if (chapter.getChapterType() == 2) {
								chapterJson.put("media_type", 100);
							} else if (chapter.getChapterType() == 3) {
								chapterJson.put("media_type", 6);
							}
							// The material id was written onto the chapter by submitToMaterailLib.
							// Chapters skipped there (-1) have none unless set elsewhere.
							if (!GeneralTools.isEmpty(chapter.getMatrialId())) {
								chapterJson.put("material", Integer.parseInt(chapter.getMatrialId()));
							}
							// A shouldSubmit of -1 marks chapters that were not uploaded in this
							// flow, and those get init_material 0.
							if (chapter.getShouldSubmit() == -1) {
								chapterJson.put("init_material", 0);
							} else {
								chapterJson.put("init_material", 1);
							}
							sections.put(chapterJson);
						}
						contentJson.put("sections", sections);
					}
				}
				jsonParams.put("content", contentJson);
			} catch (Exception e) {
				// Any JSON or parse failure abandons the whole request instead of sending part of
				// it.
				e.printStackTrace();
				return null;
			}
			return jsonParams;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// doInBackground returns null when the params could not be built, and nothing is published then.
			if (result != null) {
				publishCourse(result);
			} else {
				// Dismissing here closes the wait dialog opened for this publish attempt, since
				// publishCourse is never called.
				mWaitDialog.dismiss();
			}
		}
	}
	
	/**
	 * Shown for the whole upload-then-publish sequence and dismissed on failure alerts or on the
	 * publish response.
	 */
	private MPSWaitDialog mWaitDialog;
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mTitleCountTip;
	private EditText mTitleEdit;
	private View mPeriodLayout;
	private EditText mPeriodEdit;
	private RelativeLayout mSendToBtn;
	private RelativeLayout mTypeBtn;
	private RelativeLayout mDeadlineBtn;
	private TextView mSendToText;
	private TextView mTypeText;
	private TextView mDeadlineText;
	private Button mConfirmPushBtn;
	private RelativeLayout mScoreLayout;
	private TextView mGeiScore;
	private SuperCreateChoseScoreDialog mScoreDialog;
	
	private MPSCustom2BDialog mDatePickDialog;
	private CalendarPickerView mDatePickView;
	
	/**
	 * Kept as the same ArrayList instance and only cleared or refilled, so the cast to ArrayList
	 * in setSendToType holds.
	 */
	private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();
	
	/**
	 * Condition JSON from the filter picker. It is parsed with new JSONObject in the build task,
	 * so it must be valid JSON when conditions mode is on.
	 */
	private String mAutoTaskJson;
	private String mSelectAllFilterParams;
	private String mDescription;
	/**
	 * true means a condition-based audience with a period; false means explicit members or all
	 * members. This also picks the publish endpoint.
	 */
	private boolean mIsMeberConditions;
	private boolean mIsSelectAllMode;
	private String mDefaultMemberTxt;
	private String mDefaultTypeTxt;
	/**
	 * Selected category; null until the type picker returns, and then no "category" key is sent.
	 */
	private JSONObject mTypeJsonObj;
	
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Set from the "is_resend" argument. It shows the give-up button in place of the back button
	 * and enables the section-reuse path.
	 */
	boolean mIsReSend = false;
	/**
	 * JSON array of earlier sections. Resend behaviour needs this to be non-empty as well as
	 * mIsReSend.
	 */
	private String mReSendString = null;
	/**
	 * Score level 0 to 3 from the score dialog. -1 means none chosen and keeps the confirm button
	 * disabled.
	 */
	private int mScore = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_course_frg2, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Arguments must be read before initViews, because initViews uses mIsReSend to choose
		// which title button to show.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mIsReSend = bundle.getBoolean("is_resend", false);
			mReSendString = bundle.getString("recontent");
		}
		initViews();
	}

	private void initViews() {
		mDefaultMemberTxt = getString(ralrano.core.R.string.super_all_members);
		mDefaultTypeTxt = getString(ralrano.core.R.string.super_other);
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, false, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// 获取控件并设置属性
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mTitleCountTip = (TextView) getView().findViewById(R.id.create_title_tip);
		mTitleEdit = (EditText) getView().findViewById(R.id.create_title_edit);
		mPeriodLayout = getView().findViewById(R.id.layout_auto_task_period);
		mPeriodEdit = (EditText) getView().findViewById(R.id.create_period_edit);
		// The button state is re-checked on each period edit, since an empty period blocks
		// submission in conditions mode.
		mPeriodEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
			}
		});
		mSendToBtn = (RelativeLayout) getView().findViewById(R.id.create_sendto_btn);
		mTypeBtn = (RelativeLayout) getView().findViewById(R.id.create_type_btn);
		mDeadlineBtn = (RelativeLayout) getView().findViewById(R.id.create_deadline_btn);
		mSendToText = (TextView) getView().findViewById(R.id.create_sendto);
		mTypeText = (TextView) getView().findViewById(R.id.create_type);
		mDeadlineText = (TextView) getView().findViewById(R.id.create_deadline);
		mConfirmPushBtn = (Button) getView().findViewById(R.id.create_push_btn);
		mGeiScore = (TextView) getView().findViewById(R.id.create_gei_setting_tv);
		mScoreLayout = (RelativeLayout) getView().findViewById(R.id.create_gei_pick);
		mScoreLayout.setOnClickListener(this);
		
		// 绑定事件
		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mSendToBtn.setOnClickListener(this);
		mTypeBtn.setOnClickListener(this);
		mDeadlineBtn.setOnClickListener(this);
		mConfirmPushBtn.setOnClickListener(this);
		if (mIsReSend) {
			mTitleLeftBtn.setVisibility(View.INVISIBLE);
			mTitleRightBtn.setVisibility(View.VISIBLE);
		}
		// Watcher is attached before the cursor move and count refresh so later edits are limited
		// right away.
		mTitleEdit.addTextChangedListener(TitleTextWatcher);
		mTitleEdit.setSelection(mTitleEdit.length());
		calculateLeftCount();
		
		// 设置默认截止时间为7天内
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 7 * 24 * 60 * 60 * 1000 = 604800000 ms, which still fits in int before being added to
		// the long timestamp.
		long time = System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
		String nextWeekDay = ft.format(time);
		mDeadlineText.setText(nextWeekDay);
		// 设置默认type
		mTypeText.setText(mDefaultTypeTxt);
	}

	// 限制标题输入长度
	private TextWatcher TitleTextWatcher = new TextWatcher() {
		private int editStart ;
		private int editEnd ;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mTitleEdit.getSelectionStart();
			editEnd = mTitleEdit.getSelectionEnd();
			// The watcher detaches itself while deleting, because each s.delete would otherwise
			// call afterTextChanged again.
			mTitleEdit.removeTextChangedListener(TitleTextWatcher);
			while (calculateLength(s.toString()) > MAX_TITLE_COUNT) {       // 当输入字符个数超过限制的大小时，进行截断操作
				// Removes the character just before the cursor and steps the cursor back,
				// repeating until the weighted length fits. With a full 32-unit title, typing one
				// wide character at the end removes that same character.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// editStart now marks where the trimmed text ends, so the cursor stays where the
			// typing stopped.
			mTitleEdit.setSelection(editStart);
			mTitleEdit.addTextChangedListener(TitleTextWatcher);
			calculateLeftCount();
			mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
		}
	};

	private long calculateInputCount() {
		return calculateLength(mTitleEdit.getText().toString());
	}

	// 计算字符长度，ASCII字符算半个
	private long calculateLength(CharSequence c) {
		// Codes 1 to 126 count 0.5 and everything else counts 1, with the total floored. For
		// example "ab" plus one wide character gives 0.5 + 0.5 + 1 = 2, and "abc" gives floor(1.5)
		// = 1.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		return (long)Math.floor(len);
	}

	// 更新剩余字数
	private void calculateLeftCount() {
		long count = calculateInputCount();
		// Can show 0 but not go negative, because the watcher trims anything over the limit first.
		long leftCount = MAX_TITLE_COUNT - count;
		mTitleCountTip.setText(String.valueOf(leftCount));
	}

	/**
	 * Enable rule: a non-empty title and a chosen score are always needed. Member mode also needs
	 * select-all or at least one member, and conditions mode needs a non-empty period. The
	 * deadline and type always have values, so they never block.
	 */
	private boolean isSubmitButtonEnable() {
		if (mTitleEdit.length() == 0) {
			return false;
		}
		if (mScore == -1) {
			return false;
		}
		if (!mIsMeberConditions) {
			if (!mIsSelectAllMode && (mMembers == null || mMembers.size() == 0)) {
				return false;
			}
		} else {
			if (TextUtils.isEmpty(mPeriodEdit.getText().toString())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hides the keyboard on each resume so it does not cover the form when the user returns
		// from a picker activity.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests under this fragment's tag. Their listeners then do not fire
		// after the fragment is destroyed.
		if (mRequestHelper != null) {
			mRequestHelper.cancelRequest();
		}
	}

	@Override
	public void onClick(View view) {
		// Rapid repeat taps are ignored, which also stops a second publish sequence from starting
		// during a double tap.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (view == mTitleLeftBtn) {
			if (getActivity() == null) {
				return;
			}
			((SuperCreateCoursePager)getActivity()).switchToFragment(0);
		} else if (view == mTitleRightBtn) {
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
			builder.setTitle(ralrano.core.R.string.dialog_general_title2);
			builder.setMessage(ralrano.core.R.string.push_giveup_tip);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				
				@Override
				public void onPositiveClick(Dialog dialog) {
					// The keyboard is hidden before finish so it does not stay open during the
					// exit animation.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			builder.create().show();
		} else if (view == mSendToBtn) {
			Intent intent = new Intent(getActivity(), SuperCreateSelectWindow3.class);
			// Started on the activity, not the fragment, so the result reaches the host activity's
			// onActivityResult under ADD_DIALOG_CODE.
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.ADD_DIALOG_CODE);
		} else if (view == mScoreLayout) {
			mScoreDialog = new SuperCreateChoseScoreDialog(getActivity(), new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {
				@Override
				public void callBack(int position) {
					// position is used directly as the score level, and only 0 to 3 have labels.
					// The dark text colour marks the field as filled.
					mScore = position;
					mGeiScore.setTextColor(Color.parseColor("#313131"));
					if(mScore==0){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe0);
					}
					else if(mScore==1){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe1);
		            }
		            else if(mScore==2){
		            	mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe2);
		            }
		            else if(mScore==3){
		            	mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe3);
		            }
					mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					mScoreDialog.dismiss();
				}
			});
			mScoreDialog.show();
		} else if (view == mTypeBtn) {
			Intent intent = new Intent(getActivity(), SuperCreateAddTypePager.class);
			if (mTypeJsonObj != null) {
				// Passes the current selection so the picker can mark it.
				intent.putExtra("selected_id", mTypeJsonObj.optString("id"));
			}
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.ADD_TYPE_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (view == mDeadlineBtn) {
			// Builds the calendar in an AsyncTask with the wait dialog showing, then opens it in
			// onPostExecute.
			new ShowDatePickerDialogThread().execute();
		} else if (view == mConfirmPushBtn) {
			// The title is checked trimmed here, while the enable rule only checks raw length, so
			// a title of spaces can enable the button but still stops here.
			if (GeneralTools.isEmpty(mTitleEdit.getText().toString().trim())) {
				GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.task_title_bar_course) + getString(ralrano.core.R.string.super_title_empty));
			} else {
				if (mIsReSend && !GeneralTools.isEmpty(mReSendString)) {
					new BuildCourseParamsTask().execute();
				} else {
					List<SuperChapterEntity> chapters = null;
					if (getActivity() != null) {
						chapters = ((SuperCreateCoursePager)getActivity()).getChapters();
					}
					if (chapters != null && chapters.size() > 0) {
						mWaitDialog.show();
						// Starts the upload chain at index 0; this needs at least one chapter,
						// which the size check above ensures.
						submitToMaterailLib(0, chapters); // 先将章节保存到素材库中，方便后面构造task json参数
					}
				}
			}
		}
	}
	
	/**
	 * 0 opens the member picker seeded with the current selection and select-all state, and 1
	 * opens the condition filter. Each returns to the host activity under its own request code.
	 */
	public void setSendToType(int type) {
		if (type == 0) {
			Intent intent = new Intent(getActivity(), SuperCreateAddMemberPager.class);
			intent.putExtra("is_pushtask_feature", true);
			if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
				intent.putExtra("is_select_all_mode", true);
			} else {
				intent.putExtra("is_select_all_mode", false);
			}
			intent.putParcelableArrayListExtra("selected_members", (ArrayList<SuperMemberEntity>) mMembers);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.ADD_MEMBER_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (type == 1) {
			Intent intent = new Intent(getActivity(), SuperUserConditionsFilterPager.class);
			getActivity().startActivityForResult(intent, SuperCreateCoursePager.ADD_CONTITION_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}
	
	/**
	 * Switches to conditions mode and shows the period field, which the enable rule then requires.
	 * Earlier member selections are kept but not sent.
	 */
	public void setSendToConditions(String conditions, String description) {
		mAutoTaskJson = conditions;
		mDescription = description;
		mIsMeberConditions = true;
		mPeriodLayout.setVisibility(View.VISIBLE);
		mSendToText.setTextColor(Color.parseColor("#313131"));
		mSendToText.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}
	
	/**
	 * Switches to member mode, replaces the selection with a copy of the given list, and rebuilds
	 * the "send to" label. A null or empty list just clears it.
	 */
	public void setSendToMembers(boolean isAllMembers, int userNumbers, String selectAllFilterString, List<SuperMemberEntity> members) {
		mIsMeberConditions = false;
		mPeriodLayout.setVisibility(View.GONE);
		mIsSelectAllMode = isAllMembers;
		mSelectAllFilterParams = selectAllFilterString;
		mMembers.clear();
		if (members != null && members.size() > 0) {
			mMembers.addAll(members);
		}
		
		int memCount = 0;
		int groCount = 0;
        // Counts single users (type 0) and groups (type 1) separately for the label.
        for (SuperMemberEntity member : mMembers) {
        	if (member.getMemberType() == 0) {
        		memCount++;
        	}
        	if (member.getMemberType() == 1) {
        		groCount++;
        	}
        }
        
        if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
        	mSendToText.setTextColor(Color.parseColor("#313131"));
        	mSendToText.setText(ralrano.core.R.string.super_all_members);
        } else {
        	// For example 3 users and 2 groups give "3" + member suffix + "," + "2" + group
        	// suffix. With neither, the hint text is shown.
        	if (memCount != 0 && groCount != 0) {
        		mDefaultMemberTxt = memCount + getString(ralrano.core.R.string.super_course_one_member) + "," + groCount + getString(ralrano.core.R.string.super_course_one_group);
        	} else if (memCount != 0) {
        		mDefaultMemberTxt = memCount + getString(ralrano.core.R.string.super_course_one_member);
        	} else if (groCount != 0) {
        		mDefaultMemberTxt = groCount + getString(ralrano.core.R.string.super_course_one_group);
        	} else {
        		mDefaultMemberTxt = getString(ralrano.core.R.string.survey_sendto_hint);
        	}
        	mSendToText.setTextColor(Color.parseColor("#313131"));
        	mSendToText.setText(mDefaultMemberTxt);
        }
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}
	
	/**
	 * A null argument keeps the earlier choice, so cancelling the type picker does not reset the
	 * category.
	 */
	public void setTypeValue(JSONObject jsonObject) {
		if (jsonObject != null) {
			mTypeJsonObj = jsonObject;
		}
		if (mTypeJsonObj != null) {
			mTypeText.setText(mTypeJsonObj.optString("name"));
		}
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}
	
	/**
	 * Registers chapters one at a time. Each success moves on to index + 1, and the last one
	 * starts the build task. Chapters with shouldSubmit -1 are skipped without a request. Ids
	 * saved on earlier chapters survive a retry, because the retry resumes at the failed index.
	 */
	private void submitToMaterailLib(final int index, final List<SuperChapterEntity> chapters) {
		int count = chapters.get(index).getShouldSubmit();
		if (count == -1) {
			if (index < chapters.size() - 1) {
				submitToMaterailLib(index + 1, chapters);
			} else {
				new BuildCourseParamsTask().execute();
			}
			return;
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		final SuperChapterEntity chapter =  chapters.get(index);
		int chapterType = chapter.getChapterType();
		// Each chapter type sends its own type, product_line and category codes. Other types send
		// none of these three keys.
		if (chapterType == 1) {
			params.put("type", 1);
			params.put("product_line", 0);
			params.put("category", 4);
		} else if (chapterType == 0) {
			params.put("type", 2);
			params.put("product_line", 0);
			params.put("category", 1);
		} else if (chapterType == 2) {
			params.put("type", 500);
			params.put("product_line", 2);
			params.put("category", 100);
		} else if (chapterType == 3) {
			params.put("type", 17);
			params.put("product_line", 0);
			params.put("category", 5);
		}
		params.put("title", chapter.getChapterTitle());
		params.put("description", chapter.getChapterTitle());
		params.put("size", 1000);
		params.put("url", chapter.getChapterUrl());
		params.put("status", 0);
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				if (jsonObject != null) {
					String url = jsonObject.optString("url");
					// A reply counts as success only when its url is non-empty and not the text
					// "null". Only then is the returned id kept as the chapter's material id.
					if (!GeneralTools.isEmpty(url) && !"null".equals(url)) {
						chapter.setMatrialId(jsonObject.optString("id"));
						if (index < chapters.size() - 1) {
							submitToMaterailLib(index + 1, chapters);
						} else {
							new BuildCourseParamsTask().execute();
						}
					} else {
						showMatrialUploadFailedAlert(index, chapters);
					}
				} else {
					showMatrialUploadFailedAlert(index, chapters);
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showMatrialUploadFailedAlert(index, chapters);
			}
		};
		
		// Requests share this fragment's tag, so onDestroy cancels any still pending in the chain.
		String url = AppConfig.getHost() + "material/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}
	
	/**
	 * Closes the wait dialog and offers a retry that reopens it and re-sends only the failed
	 * chapter. Cancel leaves the user on the form with earlier ids already saved.
	 */
	private void showMatrialUploadFailedAlert(final int index, final List<SuperChapterEntity> chapters) {
		mWaitDialog.dismiss();
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				mWaitDialog.show();
				submitToMaterailLib(index, chapters);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}
	
	/**
	 * Posts the built map and keeps it final, so a retry sends the same params without rebuilding
	 * them. A code of 0 in the reply means success; any other code offers a retry.
	 */
	private void publishCourse(final Map<String, Object> params) {
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				mWaitDialog.dismiss();
				if (jsonObject != null) {
					int resCode = jsonObject.optInt("code");
					if (0 == resCode) {
						showDialogWhenPublishSuccessed();
					} else {
						showDialogWhenPublishFailed(params);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				// 401 and 403 go to the token-expired alert, and 400 gets a one-button failure
				// alert with no retry. Other errors, including ones with no network response, get
				// the retry dialog.
				if (error != null && error.networkResponse != null) {
					// token 过期
					if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					} else if (error.networkResponse.statusCode == 400) {
						MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
						builder.setTitle(ralrano.core.R.string.dialog_general_title);
						builder.setMessage(getString(ralrano.core.R.string.super_create_failed));
						builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
						builder.create().show();
						return;
					}
				}
				showDialogWhenPublishFailed(params);
			}
		};
		String url;
		// Member and all-member tasks use quick-publish; condition-based tasks use
		// quick-publish-auto with the "auto" block.
		if (!mIsMeberConditions) {
			url = AppConfig.getHostV3() + "notification/task/quick-publish/";
		} else {
			url = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
		}
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}
	
	/**
	 * Retry calls publishCourse again with the same map. The wait dialog is not reopened for that
	 * retry.
	 */
	private void showDialogWhenPublishFailed(final Map<String, Object> params) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_publish_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				publishCourse(params);
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}
	
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// 通知列表刷新
				OnTaskRefreshListener listener = (OnTaskRefreshListener)SuperHistoryTaskFragment.listeners.getListener();
				if (listener != null) {
					listener.onTaskRefresh();
				}
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		});
		builder.create().show();
	}
	
	/**
	 * Prepares the deadline calendar while the wait dialog shows, then opens it in a custom
	 * two-button dialog.
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar cur = Calendar.getInstance();
			Calendar nextYear = Calendar.getInstance();
			// The selectable range runs from now to one year ahead, with today preselected, so
			// past deadlines cannot be picked.
			nextYear.add(Calendar.YEAR, 1);
    		mDatePickView = (CalendarPickerView) getActivity().getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null, false);
    		mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(cur.getTime());
    		if (mDatePickView != null) {
    			return true;
    		}
    		return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
        	if (result) {
        		MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(getActivity());
    	    	builder.setTitle(ralrano.core.R.string.plantask_set_deadline);
    			builder.setCustomView(mDatePickView);
    			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish, new MPSAlertInterface.PositiveClickListener() {
    				@Override
    				public void onPositiveClick(Dialog dialog) {
    					dialog.dismiss();
    					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    					// Re-formats the picked date as yyyy-MM-dd, the format the build task
    					// appends the time of day to.
    					String selectedDate = ft.format(mDatePickView.getSelectedDate().getTime());
    					mDeadlineText.setText(selectedDate);
    					mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
    				}
    			});
    			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
    			mDatePickDialog = builder.create();
    			// fixDialogDimens runs once the dialog is shown, when the view is attached to its
    			// window.
    			mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						mDatePickView.fixDialogDimens();
					}
				});
    			mDatePickDialog.show();
    			int height = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
    			// The height is set after show, once the dialog's window exists.
    			mDatePickDialog.setCustomViewHeight(height);
        	}
        	// Dismissed whether or not the picker could be built, so the wait dialog always
        	// closes.
        	mWaitDialog.dismiss();
		}
	}
	
}
