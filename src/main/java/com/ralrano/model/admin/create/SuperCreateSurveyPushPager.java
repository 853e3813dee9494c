/*
 * Hosts the survey-creation screen where the sender sets a title, recipients or a dynamic member
 * condition, a category, a deadline and a reward level, then publishes the survey to the server.
 * State returns from picker activities through onActivityResult into the fields, and every setter
 * recomputes whether the submit button is enabled. Submitting runs BuildSurveyParamsTask, which
 * reads the questions either from review JSON passed in the intent or from the fragments of the
 * editor activity held in SuperCreateSurveyPager.mContext. It then hands the map to publishSurvey,
 * which posts it with Volley and shows a success or retry dialog. Leaving through the left title
 * button outside review mode returns the form serialized as JSON, which onCreate can restore
 * later.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
 * 创建调查--推送问卷页
 */
public class SuperCreateSurveyPushPager extends BaseActivity implements View.OnClickListener {
	/**
	 * Editor activity taken from the static SuperCreateSurveyPager.mContext; in non-review mode
	 * its fragments are the only source of questions, and it stays null if that static is unset.
	 */
	private SuperCreateSurveyPager mRootPager;
	/**
	 * Shown while parameters are built and while the request runs; dismissed on response, on
	 * error, on a null parameter map and in onPause.
	 */
	private MPSWaitDialog mWaitDialog;
	/**
	 * Created with TAG in initViews, so onPause can ask this same helper to cancel its requests.
	 */
	private VolleyRequestHelper mRequestHelper;
	public static final String TAG = SuperCreateSurveyPushPager.class.getSimpleName();

	private TextView mTitleLeftBtn, mTitleRightBtn;
	private EditText mTitleEdit;
	private TextView mTitleCountTip;
	private RelativeLayout mSendToBtn, mTypeBtn, mDeadlineBtn;
	private TextView mSendToTv, mTypeTv, mDeadlineTv;
	private Button mSubmitBtn;
	/**
	 * Type 0 is counted as a single user and type 1 as a group, both when labelling and when
	 * building the request; the list is also handed back to the member picker as the current
	 * selection.
	 */
	private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>(); // 选中的群或成员（包含ID 和type）
	/**
	 * Category chosen in SuperCreateAddTypePager; its "name" is displayed, its "id" is sent as
	 * "category" and preselected when the picker reopens.
	 */
	private JSONObject mTypeJsonObj;
	/**
	 * Request codes for the child activities. ADD_DIALOG_CODE opens the chooser, whose answer then
	 * leads to ADD_MEMBER_CODE or ADD_CONTITION_CODE.
	 */
	public static final int ADD_MEMBER_CODE = 0;
	public static final int ADD_TYPE_CODE = 1;
	public static final int ADD_CONTITION_CODE = 9;
	public static final int ADD_DIALOG_CODE = 16;

	/**
	 * Title limit measured in the weighted units of calculateLength, not in chars.
	 */
	private final int MAX_COUNT = 32;
	/**
	 * The review flag selects where questions come from and what the left button does; the
	 * conditions flag becomes true once a member condition is chosen and switches both the payload
	 * and the URL.
	 */
	private boolean mFromRecordReviewPager, mIsMeberConditions;
	private JSONObject mReviewJsonObj;
	/**
	 * Result code set with the cached form JSON under PUSH_CACHE when leaving by the left title
	 * button in non-review mode.
	 */
	public static final int RESULT_PUSH = 256;
	public static final String PUSH_CACHE = "push_cache";
	/**
	 * Condition JSON string from the filter page, parsed into "auto_search_conditions" at submit
	 * time.
	 */
	private String mAutoTaskJson;
	private View mPeriodLayout;
	private EditText mPeriodEdit;
	private String mDescrition;
	private CalendarPickerView mDatePickView;
	private TextView mGeiScore;
	private SuperCreateChoseScoreDialog mScoreDialog;
	private RelativeLayout mScoreLayout;
	/**
	 * -1 means no level picked yet, and the submit button stays disabled until the score dialog
	 * stores a value.
	 */
	private int mScore = -1;
	private boolean mIsSelectAllMode; // 是否全员推送模式
	/**
	 * Filter JSON from the member picker; when it is empty in select-all mode the request uses
	 * send_to_all instead of user_search.
	 */
	private String mSelectAllFilterParams;
	private MPSCustom2BDialog mDatePickDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because initViews looks up every view by id.
		setContentView(R.layout.v4_super_create_survey_push_pager);

		initViews();
		if (SuperCreateSurveyPager.mContext != null) {
			mRootPager = (SuperCreateSurveyPager) SuperCreateSurveyPager.mContext;
		}

		// Review mode also hides the preview button and makes the left button ask before
		// discarding.
		mFromRecordReviewPager = getIntent().getBooleanExtra("from_review_pager", false);
		if (mFromRecordReviewPager) {
			mTitleLeftBtn.setText(ralrano.core.R.string.dialog_btn_cancel);
			mTitleRightBtn.setVisibility(View.GONE);
		} else {
			mTitleLeftBtn.setText(ralrano.core.R.string.survey_back);
			mTitleRightBtn.setVisibility(View.VISIBLE);
		}

		// Review mode only parses the question JSON here; an unparsable extra leaves
		// mReviewJsonObj null, and BuildSurveyParamsTask then returns null.
		if (mFromRecordReviewPager) {
			try {
				String reviewJson = getIntent().getStringExtra("review_root_data");
				mReviewJsonObj = new JSONObject(reviewJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				// Restores what saveSurveyPushInfo produced: title, a send_to array of {type, id,
				// info}, type as a JSON string, and expire_time.
				String json = getIntent().getStringExtra(PUSH_CACHE);
				if (!GeneralTools.isEmpty(json)) {
					JSONObject jsonObj = new JSONObject(json);
					String title = jsonObj.optString("title");
					mTitleEdit.setText(title);
					JSONArray memberArray = jsonObj.optJSONArray("send_to");
					if (memberArray != null && memberArray.length() > 0) {
						List<SuperMemberEntity> members = new ArrayList<SuperMemberEntity>();
						for (int i = 0; i < memberArray.length(); i++) {
							JSONObject userJson = memberArray.optJSONObject(i);
							int type = userJson.optInt("type");
							String id = userJson.optString("id");
							JSONObject info = userJson.optJSONObject("info");
							SuperMemberEntity member = new SuperMemberEntity();
							member.setMemberType(type);
							member.setMemberId(id);
							member.setMemberJson(info.toString());
							members.add(member);
						}
						setSendToMembers(members);
					}
					String typeStr = jsonObj.optString("type");
					// The category is stored as a string, so it is parsed again; an empty value
					// gives null, which setTypeValue ignores.
					JSONObject typeObj = GeneralTools.isEmpty(typeStr) ? null : new JSONObject(typeStr);
					setTypeValue(typeObj);
					// Replaces the seven-day default deadline written by initViews.
					String date = jsonObj.optString("expire_time");
					mDeadlineTv.setText(date);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops pending network work and hides the wait dialog whenever the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mRequestHelper.cancelRequest();
		mWaitDialog.dismiss();
	}

	/**
	 * Fragments empty means there are no questions to send, so this screen is closed instead of
	 * being shown.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 从后台进来时，如果拷贝过来的要素为空 则转为之前页面
		if (mRootPager != null) {
			List<Fragment> fragments = mRootPager.getFragments();
			if (fragments == null || fragments.size() == 0) {
				finish();
			}
		}
	}

	/**
	 * Serializes the form into the JSON read by onCreate. The title is written only when
	 * non-empty, while send_to is always written, even as an empty array. Category is stored as a
	 * string and expire_time as the shown deadline text. An exception stops filling but still
	 * returns what was built.
	 */
	private String saveSurveyPushInfo() {
		JSONObject resultJson = new JSONObject();
		try {
			String title = mTitleEdit.getText().toString().trim();
			if (title.length() > 0) {
				resultJson.put("title", title);
			}

			JSONArray memberArray = new JSONArray();
			for (SuperMemberEntity member : mMembers) {
				int type = member.getMemberType();
				String id = member.getMemberId();
				String json = member.getMemberJson();
				JSONObject userJson = new JSONObject();
				userJson.put("type", type);
				userJson.put("id", id);
				userJson.put("info", new JSONObject(json));
				memberArray.put(userJson);
			}
			resultJson.put("send_to", memberArray);

			if (mTypeJsonObj != null) {
				resultJson.put("type", mTypeJsonObj.toString());
			}
			resultJson.put("expire_time", mDeadlineTv.getText());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultJson.toString();
	}

	/**
	 * Binds views and listeners, sets the default deadline and shows the initial remaining title
	 * count; it runs before any restore in onCreate.
	 */
	private void initViews() {
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
		mTitleEdit = (EditText) findViewById(R.id.survey_title_edit);
		mTitleCountTip = (TextView) findViewById(R.id.survey_title_tip);
		mPeriodLayout = findViewById(R.id.layout_auto_task_period);
		mPeriodEdit = (EditText) findViewById(R.id.create_period_edit);

		// The period field is required in condition mode, so each edit re-checks the submit
		// button.
		mPeriodEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSubmitBtn.setEnabled(isSubmitButtonEnable());
			}
		});

		mSendToBtn = (RelativeLayout) findViewById(R.id.survey_sendto_btn);
		mTypeBtn = (RelativeLayout) findViewById(R.id.survey_type_btn);
		mDeadlineBtn = (RelativeLayout) findViewById(R.id.survey_deadline_btn);
		mSendToTv = (TextView) findViewById(R.id.survey_sendto);
		mTypeTv = (TextView) findViewById(R.id.survey_type);
		mDeadlineTv = (TextView) findViewById(R.id.survey_deadline);
		mSubmitBtn = (Button) findViewById(R.id.survey_submit_btn);
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 7*24*60*60*1000 = 604,800,000 ms, which fits in an int, so the default deadline is
		// exactly seven days from now.
		java.util.Date afterDate = new java.util.Date(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
		String deadline = dateFormat.format(afterDate);
		mDeadlineTv.setText(deadline);
		mGeiScore = (TextView) findViewById(R.id.create_gei_setting_tv);
		mScoreLayout = (RelativeLayout) findViewById(R.id.create_gei_pick);
		mScoreLayout.setOnClickListener(this);

		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mSendToBtn.setOnClickListener(this);
		mTypeBtn.setOnClickListener(this);
		mDeadlineBtn.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);

		// Keeps the title within MAX_COUNT weighted units by deleting characters just before the
		// cursor after each edit.
		mTitleEdit.addTextChangedListener(new TextWatcher() {
			private int editStart;
			private int editEnd;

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
				// Detached while trimming so that the deletions and setSelection do not call this
				// watcher again.
				mTitleEdit.removeTextChangedListener(this);
				// Each pass removes one character before the cursor and moves the cursor back.
				// With 65 ASCII chars the length is floor(32.5) = 32 and nothing is removed; a
				// 66th char gives 33, and one char is deleted.
				while (calculateLength(s.toString()) > MAX_COUNT) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				}
				mTitleEdit.setSelection(editStart);
				mTitleEdit.addTextChangedListener(this);

				// Shows the remaining units, e.g. a title of weighted length 10 shows 22.
				long len = calculateLength(mTitleEdit.getText().toString());
				mTitleCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - len));
				mSubmitBtn.setEnabled(isSubmitButtonEnable());
			}
		});

		// 自动选中编辑框末端
		mTitleEdit.setSelection(mTitleEdit.length());

		// 初始化当前长度
		long len = calculateLength(mTitleEdit.getText().toString());
		mTitleCountTip.setText(String.format(getString(ralrano.core.R.string.mps_qa_send_input), MAX_COUNT - len));

	}

	/**
	 * ASCII codes 1 to 126 count 0.5 and every other char counts 1, and the sum is floored: "ab"
	 * plus one Chinese char gives 0.5+0.5+1 = 2, and "abc" gives floor(1.5) = 1.
	 */
	private long calculateLength(CharSequence s) {
		double len = 0.0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c > 0 && c < 127) {
				len += 0.5; // 半角（英文）字符算 0.5 字数
			} else {
				len++; // 全角（中文）字符算 1.0 字数
			}
		}
		return (long) Math.floor(len); // 向下取整
	}

	/**
	 * Requires a title and a picked score. Condition mode also needs a period and the condition
	 * JSON, while member mode needs at least one member unless select-all is on. Every mode needs
	 * a non-empty deadline.
	 */
	private boolean isSubmitButtonEnable() {
		if (mTitleEdit.length() == 0 || mScore == -1) {
			return false;
		}
		if (mIsMeberConditions) {
			if (TextUtils.isEmpty(mPeriodEdit.getText().toString())) return false;
			if (TextUtils.isEmpty(mAutoTaskJson)) return false;
		} else {
			if (!mIsSelectAllMode) {
				if (mMembers == null || mMembers.size() == 0) { // 有选人或者有选群
					return false;
				}
			}
		}
		String deadline = mDeadlineTv.getText().toString().trim();
		boolean enable = !GeneralTools.isEmpty(deadline);

		return enable;
	}

	/** -----------------------callback---------------------- **/

	public void setTypeValue(JSONObject resultJson) {
		// A null argument keeps the previous category, which lets onCreate pass null when nothing
		// was cached and still refresh the label and button.
		if (resultJson != null) {
			mTypeJsonObj = resultJson;
		}
		if (mTypeJsonObj != null) {
			String typeName = mTypeJsonObj.optString("name");
			mTypeTv.setText(typeName);
		}

		mSubmitBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * Replaces the selection with a copy of the given list (null or empty clears it). It then
	 * builds the recipient label from the counts of type 0 and type 1 entries; entries of any
	 * other type are counted in neither.
	 */
	private void setSendToMembers(List<SuperMemberEntity> members) {
		mMembers.clear();
		if (members != null && members.size() > 0) {
			mMembers.addAll(members);
		}

		int memberCount = 0;
		int groupCount = 0;
		for (SuperMemberEntity user : mMembers) {
			if (user.getMemberType() == 0) {
				memberCount++;
			}
			if (user.getMemberType() == 1) {
				groupCount++;
			}
		}

		String tipStr;
		if ((memberCount != 0) && (groupCount != 0)) {
			// For example, 3 users and 2 groups give "3" plus the member suffix, a comma, then "2"
			// plus the group suffix.
			tipStr = memberCount + getString(ralrano.core.R.string.super_course_one_member) + "," + groupCount + getString(ralrano.core.R.string.super_course_one_group);
		} else if (memberCount != 0) {
			tipStr = memberCount + getString(ralrano.core.R.string.super_course_one_member);
		} else if (groupCount != 0) {
			tipStr = groupCount + getString(ralrano.core.R.string.super_course_one_group);
		} else {
			tipStr = getString(ralrano.core.R.string.survey_sendto_hint); // 未选中时没有count
		}
		mSendToTv.setText(tipStr);
		// One color is used for the hint and another once something is selected.
		if ((memberCount == 0) && (groupCount == 0)) {
			mSendToTv.setTextColor(Color.parseColor("#b5b5b5"));
		} else {
			mSendToTv.setTextColor(Color.parseColor("#313131"));
		}

		mSubmitBtn.setEnabled(isSubmitButtonEnable());
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so the caller receives the default canceled result and no
		// form cache.
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void onClick(View v) {
		// Ignores taps that GKUtils reports as a rapid repeat, so a double tap cannot, for
		// example, start two submissions.
		if (GKUtils.isFastDoubleClick()) return;
		if (v == mTitleLeftBtn) {
			// In review mode nothing is cached, so leaving needs confirmation; the negative button
			// just closes the dialog.
			if (mFromRecordReviewPager) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title2);
				builder.setMessage("确定放弃此次推送吗？放弃后，本次操作结果将被清除且不可恢复。");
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
				// Returns the form under PUSH_CACHE with RESULT_PUSH, the same key onCreate reads
				// to restore it.
				String jsonStr = saveSurveyPushInfo();
				Intent intent = new Intent();
				intent.putExtra(PUSH_CACHE, jsonStr);
				setResult(RESULT_PUSH, intent);
				finish();
				overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		} else if (v == mTitleRightBtn) {
			Intent intent = new Intent(this, SuperCreateSurveyPreviewPager.class);
			startActivity(intent);
			overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mSendToBtn) {
			// Chooser between picking members and picking a condition; its answer arrives under
			// ADD_DIALOG_CODE.
			Intent intentDialog = new Intent(this, SuperCreateSelectWindow3.class);
			startActivityForResult(intentDialog, ADD_DIALOG_CODE);
		} else if (v == mScoreLayout) {
			// The callback maps levels 0 to 3 to their labels; any other value is still stored,
			// but the label text is not changed.
			mScoreDialog = new SuperCreateChoseScoreDialog(this, new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {

				@Override
				public void callBack(int score) {
					mScore = score;
					mGeiScore.setTextColor (Color.parseColor("#313131"));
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
		} else if (v == mTypeBtn) {
			Intent intent = new Intent(this, SuperCreateAddTypePager.class);
			// Passes the current category id so the picker can mark it.
			if (mTypeJsonObj != null) {
				intent.putExtra("selected_id", mTypeJsonObj.optString("id"));
			}
			startActivityForResult(intent, ADD_TYPE_CODE);
			overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mDeadlineBtn) {
			// The calendar dialog is prepared in an AsyncTask while the wait dialog is shown.
			new ShowDatePickerDialogThread().execute();
		} else if (v == mSubmitBtn) {
			// Builds parameters asynchronously; publishSurvey runs only if the task returns a
			// non-null map.
			new BuildSurveyParamsTask().execute();
		}
	}

	/**
	 * Posts the prepared map as a JSON body. A response with code 0 shows the success dialog, any
	 * other code offers a retry, and a null response only hides the wait dialog.
	 */
	private void publishSurvey(final Map<String, Object> params) {
		Response.Listener<JSONObject> sl = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mWaitDialog.dismiss();
				if (response != null) {
					int code = response.optInt("code");
					if (code == 0) {
						showDialogWhenPublishSuccessed();
					} else {
						showDialogWhenPublishFailed(params);
					}
				}
			}
		};

		Response.ErrorListener el = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				// 401 and 403 show the token-expired alert, and 400 shows a plain failure notice
				// with no retry. Any other status, or an error without a network response such as
				// a timeout, falls through to the retry dialog.
				if ((error != null) && (error.networkResponse != null)) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperCreateSurveyPushPager.this);
						return;
					} else if (statusCode == 400) {
						MPSAlert1BDialog.Builder builder1 = new MPSAlert1BDialog.Builder(SuperCreateSurveyPushPager.this);
						builder1.setTitle(ralrano.core.R.string.dialog_general_title);
						builder1.setMessage(getString(ralrano.core.R.string.super_create_failed));
						builder1.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
						builder1.create().show();
						return;
					}
				}

				showDialogWhenPublishFailed(params);
			}
		};

		String url = "";
		// Condition mode posts to the auto-publish endpoint; the others post to quick-publish.
		if (mIsMeberConditions) {
			url = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
		} else {
			url = AppConfig.getHostV3() + "notification/task/quick-publish/";
		}

		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, sl, el);
	}

	/**
	 * Retry sends the same params map again, so edits made after the failure are not included.
	 */
	private void showDialogWhenPublishFailed(final Map<String, Object> params) {
		MPSAlert2BDialog.Builder builder2 = new MPSAlert2BDialog.Builder(SuperCreateSurveyPushPager.this);
		builder2.setTitle(ralrano.core.R.string.survey_push_title);
		builder2.setMessage(ralrano.core.R.string.super_send_survey_faile);
		builder2.setOnPositiveClickListener(ralrano.core.R.string.survey_push_failed_again, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				publishSurvey(params);
			}
		});
		builder2.setOnNegativeClickListener(ralrano.core.R.string.survey_push_failed_drop, null);
		builder2.create().show();
	}

	/**
	 * On confirm it clears the "survey_cache_data" preferences, asks the registered history
	 * listener (if any) to refresh, and finishes with RESULT_OK.
	 */
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.survey_push_title);
		builder.setMessage(ralrano.core.R.string.super_send_survey_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.survey_push_success_confirm, new MPSAlertInterface.PositiveClickListener() {

			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// commit() writes synchronously, so the cleared cache is stored before the
				// listener refreshes and the activity finishes.
				getSharedPreferences("survey_cache_data", MODE_PRIVATE).edit().clear().commit();
				/**
				 * 清了本地 preference,更新界面
				 */
				OnTaskRefreshListener listener = (OnTaskRefreshListener) SuperHistoryTaskFragment.listeners.getListener();
				if (listener != null)
					listener.onTaskRefresh();
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		});
		builder.create().show();
	}

	/**
	 * Routes results from the chooser, member picker, category picker and condition filter;
	 * results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ADD_MEMBER_CODE: // 选择成员
			if (resultCode == RESULT_OK) {
				try {
					// Choosing members leaves condition mode and hides the period field, so the
					// period is no longer checked or sent.
					mIsMeberConditions = false;
					mPeriodLayout.setVisibility(View.GONE);
					mIsSelectAllMode = data.getBooleanExtra("is_select_all_mode", false);
					mSelectAllFilterParams = data.getStringExtra("select_all_mode_filter");
					// In select-all mode mMembers is left as it was and only the label changes.
					if (mIsSelectAllMode) {
						mSendToTv.setText(getString(ralrano.core.R.string.super_all_members));
						mSendToTv.setTextColor(Color.parseColor("#313131"));
						mSubmitBtn.setEnabled(isSubmitButtonEnable());
					} else {
						// A missing list arrives as null, which setSendToMembers treats as an
						// empty selection.
						ArrayList<SuperMemberEntity> userList = data.getParcelableArrayListExtra("selected_members");
						setSendToMembers(userList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ADD_TYPE_CODE: // 选择分类
			if (resultCode == RESULT_OK) {
				try {
					String json = data.getStringExtra("json_obj");
					try {
						JSONObject resultJson = new JSONObject(json);
						setTypeValue(resultJson);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case ADD_DIALOG_CODE: // 选择选人或者选择条件
			// "index" 0 opens the member picker and 1 opens the condition filter; a missing extra
			// defaults to 0.
			if (resultCode != RESULT_OK || data == null) break;
			int costumIndex = data.getIntExtra("index", 0);
			if (costumIndex == 0) {
				Intent intent = new Intent(this, SuperCreateAddMemberPager.class);
				intent.putExtra("is_pushtask_feature", true);
				intent.putExtra("is_select_all_mode", mIsSelectAllMode);
				// Hands over the current selection and select-all state so the picker starts from
				// them; mMembers is created as an ArrayList, so the cast holds.
				intent.putParcelableArrayListExtra("selected_members", (ArrayList<? extends Parcelable>) mMembers);
				startActivityForResult(intent, ADD_MEMBER_CODE);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else if (costumIndex == 1) {
				// 这里直接进  选择条件块操作
				Intent intent = new Intent(this, SuperUserConditionsFilterPager.class);
				startActivityForResult(intent, ADD_CONTITION_CODE);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
			break;
		case ADD_CONTITION_CODE:
			if (resultCode == RESULT_OK) {
				try {
					// Entering condition mode keeps mMembers, but the submit check and the payload
					// ignore it while mIsMeberConditions is true.
					mAutoTaskJson = data.getStringExtra("auto_task");
					mDescrition = data.getStringExtra("description");
					mIsMeberConditions = true;
					mPeriodLayout.setVisibility(View.VISIBLE);
					mSendToTv.setTextColor(Color.parseColor("#313131"));

					mSendToTv.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));
					mSubmitBtn.setEnabled(isSubmitButtonEnable());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request map off the main thread from the current fields and questions. It returns
	 * null when questions are missing or any step throws, and onPostExecute then only hides the
	 * wait dialog.
	 */
	class BuildSurveyParamsTask extends AsyncTask<Void, Map<String, Object>, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWaitDialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> postParams = new HashMap<String, Object>();
			try {
				postParams.put("name", mTitleEdit.getText().toString().trim());
				// The date is sent with 23:59:59 appended, so the deadline covers the whole chosen
				// day.
				postParams.put("expired_time", mDeadlineTv.getText().toString().trim() + " 23:59:59");
				postParams.put("reward_points_level", mScore); // 积分等级
				if (mTypeJsonObj != null) {
					postParams.put("category", mTypeJsonObj.optInt("id"));
				}
				if (!mIsMeberConditions) {
					// Only select-all without a filter sends send_to_all. Otherwise user_search is
					// sent (an empty object when there is no filter), plus group ids from each
					// type 1 member's "id" and user ids from each type 0 member's "user", each
					// array only when non-empty.
					if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) { // 真正全员模式
						postParams.put("send_to_all", true);
					} else {
						if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
							postParams.put("user_search", new JSONObject());
						} else {
							postParams.put("user_search", new JSONObject(mSelectAllFilterParams));
						}

						if (mMembers != null && mMembers.size() > 0) {
							JSONArray groups = new JSONArray();
							JSONArray users = new JSONArray();
							for (SuperMemberEntity member : mMembers) {// 群组
								if (member.getMemberType() == 1) {
									String json = member.getMemberJson();
									JSONObject groupObj = new JSONObject(json);
									groups.put(groupObj.optInt("id"));
								}
							}
							for (SuperMemberEntity member : mMembers) {// 用户
								if (member.getMemberType() == 0) {
									String json = member.getMemberJson();
									JSONObject userObj = new JSONObject(json);
									users.put(userObj.optInt("user"));
								}
							}
							if (groups.length() > 0) {
								postParams.put("groups", groups);
							}
							if (users.length() > 0) {
								postParams.put("users", users);
							}
						}
					}
				} else {
					// 在这里放入动态条件
					JSONObject auto = new JSONObject();
					auto.put("auto_search_conditions", new JSONObject(mAutoTaskJson));
					auto.put("description", mDescrition);
					auto.put("is_change_conditions", false);
					// Days are converted to seconds, e.g. 3 becomes 3*86400 = 259,200; text that
					// is not an integer throws here, and the task returns null.
					auto.put("auto_task_period", Integer.parseInt(mPeriodEdit.getText().toString().trim()) * 24 * 60 * 60);
					postParams.put("auto", auto);

				}
				// Review mode copies results.questions with 1-based order and score 0; only
				// question types 1 and 2 get candidates, read as plain strings from "candidates".
				if (mFromRecordReviewPager) {
					if (mReviewJsonObj == null) {
						return null;
					}
					JSONObject results = mReviewJsonObj.optJSONObject("results");
					if (results == null) { return null; }
					JSONArray questionArray = results.optJSONArray("questions");
					if (questionArray == null || questionArray.length() == 0) { return null; }
					JSONObject content = new JSONObject();
					content.put("type", "survey");
					JSONArray questions = new JSONArray();
					for (int i = 0; i < questionArray.length(); i++) {
						JSONObject questionObj = questionArray.optJSONObject(i);
						int questionType = questionObj.optInt("question_type");
						JSONObject question = new JSONObject();
						question.put("order", i + 1);
						question.put("score", 0);
						question.put("text", questionObj.optString("text"));
						question.put("type", questionType);

						JSONArray candidates = new JSONArray();
						if (questionType == 1 || questionType == 2) {
							JSONArray optionOrigins = questionObj.optJSONArray("candidates");
							for (int j = 0; j < optionOrigins.length(); j++) {
								String optionStr = optionOrigins.optString(j);
								JSONObject candidate = new JSONObject();
								candidate.put("order", j + 1);
								candidate.put("candidate", optionStr);
								candidates.put(candidate);
							}
						}

						question.put("candidates", candidates);
						questions.put(question);
					}
					content.put("questions", questions);
					postParams.put("content", content);
				} else {
					// Editor mode casts each fragment to SuperCreateSurveyEditFragment and reads
					// the option_edit text of every row in its option container, for every
					// question type.
					List<Fragment> fragments = null;
					if (mRootPager != null) {
						fragments = mRootPager.getFragments();
					}
					if (fragments == null || fragments.size() == 0) { return null; }
					JSONObject content = new JSONObject();
					content.put("type", "survey");
					JSONArray questions = new JSONArray();
					for (int i = 0; i < fragments.size(); i++) {
						SuperCreateSurveyEditFragment fragment = (SuperCreateSurveyEditFragment) fragments.get(i);
						LinearLayout optionContaner = fragment.getOptionContainer();
						JSONObject question = new JSONObject();
						question.put("order", i + 1);
						question.put("score", 0);
						question.put("text", fragment.getQuestionContent());
						question.put("type", fragment.getQuestionType());

						JSONArray candidates = new JSONArray();
						for (int j = 0; j < optionContaner.getChildCount(); j++) {
							View view = optionContaner.getChildAt(j);
							EditText optionEdit = (EditText) view.findViewById(R.id.option_edit);
							JSONObject candidate = new JSONObject();
							candidate.put("order", j + 1);
							candidate.put("candidate", optionEdit.getText().toString().trim());
							candidates.put(candidate);
						}
						question.put("candidates", candidates);
						questions.put(question);
					}
					content.put("questions", questions);
					postParams.put("content", content);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return postParams;
		}

		@Override
		protected void onPostExecute(Map<String, Object> params) {
			super.onPostExecute(params);
			if (params != null) {
				publishSurvey(params);
			} else {
				mWaitDialog.dismiss();
			}
		}
	}

	/**
	 * 截稿日期
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {

		/**
		 * Prepares a calendar picker covering today to one year ahead with today preselected,
		 * shows it in a dialog, and writes the chosen day to the deadline on confirm.
		 */
		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			mDatePickView = (CalendarPickerView) getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null, false);
			mDatePickView.init(new Date(), nextYear.getTime()).withSelectedDate(new Date());
			// True whenever inflation produced a view.
			return (mDatePickView != null);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				MPSCustom2BDialog.Builder builder = new MPSCustom2BDialog.Builder(SuperCreateSurveyPushPager.this);
				builder.setTitle(ralrano.core.R.string.plantask_set_deadline);
				builder.setCustomView(mDatePickView);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish, new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// Uses the same "yyyy-MM-dd" pattern as the default deadline, and
						// BuildSurveyParamsTask appends the time to that text.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
						String deadline = dateFormat.format(mDatePickView.getSelectedDate().getTime());
						mDeadlineTv.setText(deadline);
						mSubmitBtn.setEnabled(isSubmitButtonEnable());
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				mDatePickDialog = builder.create();
				mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Calls fixDialogDimens on the picker once the dialog is on screen.
						mDatePickView.fixDialogDimens();
					}
				});
				mDatePickDialog.show();
				// 设置日历视图高度
				int maxHeight = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
				mDatePickDialog.setCustomViewHeight(maxHeight);
			}
			// The wait dialog is dismissed whether or not the picker was shown.
			mWaitDialog.dismiss();
		}
	}
}
