/*
 * Second step of creating a mobile task: it collects a title, recipients, category, deadline and
 * reward score, then publishes the task. Recipients come in one of two modes, set by the public
 * setters: members/groups (or select-all), or auto conditions plus a period in days. Each input
 * change re-runs isSubmitButtonEnable to enable or disable the confirm button. On confirm,
 * BuildMobileTaskParamsTask builds the request map off the UI thread, and publishMobileTask posts
 * it with Volley to one of two endpoints. Failures offer a retry with the same map; success
 * notifies the history refresh listener and finishes the host activity, which must be a
 * SuperCreateMobileTaskPager for the casts below.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.ThumbnailTools;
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

public class SuperCreateMobileTaskFragment2 extends Fragment implements
		View.OnClickListener {

	public static final String TAG = "SuperCreateMobileTaskFragment2";
	
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mTitleCountTip;
	private EditText mTitleEdit;
	private EditText mPeriodEdit;
	private RelativeLayout mSendToBtn;
	private RelativeLayout mTypeBtn;
	private RelativeLayout mDeadlineBtn;
	private TextView mSendToText;
	private TextView mTypeText;
	private TextView mDeadlineText;
	private Button mConfirmPushBtn;

	private JSONObject mTypeJsonObj;
	private String mDefaultMemberTxt;
	private String mDefaultTypeTxt;
	
	/**
	 * Filled only from the fragment arguments; used in place of the host's current content when
	 * mIsReSend is true.
	 */
	private String mContentString = null;
	private String mCoverUrlString = null;
	private String mRes_url = null;

	/**
	 * Limit in weighted units from calculateLength, not in characters.
	 */
	private final int MAX_TITLE_COUNT = 32;

	/**
	 * Counts characters with codes 1..126 as half a unit and all others as one, then floors the
	 * sum. For "ab中": 0.5+0.5+1 = 2. For "abc": 1.5 floors to 1. So a title of 65 ASCII characters
	 * (32.5 → 32) still fits the 32-unit limit, but 66 (33) does not.
	 */
	private long calculateLength(CharSequence c) {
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
	 * Shows the units still free, e.g. 10 CJK characters give 32 − 10 = 22.
	 */
	private void calculateLeftCount() {
		long count = MAX_TITLE_COUNT - calculateInputCount();
		mTitleCountTip.setText(String.valueOf(count));
	}

	private long calculateInputCount() {
		return calculateLength(mTitleEdit.getText().toString());
	}

	private MPSWaitDialog mWaitDialog;
	private VolleyRequestHelper mRequestHelper;

	/**
	 * True when recipients are auto conditions (setSendToConditions), false for members or
	 * select-all (setSendToMembers); it picks the endpoint and request shape.
	 */
	private boolean mIsMeberConditions;
	private View mPeriodLayout;
	private CalendarPickerView mDatePickView;
	private MPSCustom2BDialog mDatePickDialog;
	private boolean mIsSelectAllMode;
	/**
	 * Filter JSON from the member picker; when empty in select-all mode, the task goes to
	 * everyone.
	 */
	private String mSelectAllFilterParams;
	private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();
	private String mAutoTaskJson;
	private String mDescription;
	private boolean mIsReSend = false;

	private RelativeLayout mScoreLayout;
	private TextView mGeiScore;
	private SuperCreateChoseScoreDialog mScoreDialog;
	/**
	 * −1 means no score picked yet, which keeps the confirm button disabled; the score dialog sets
	 * 0..3.
	 */
	private int mScore = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Arguments are optional; without them the fragment builds a fresh task and takes content
		// from the host activity.
		if (arguments != null) {
			mContentString = arguments.getString("content_string");
			mCoverUrlString = arguments.getString("cover_string");
			mRes_url = arguments.getString("res_url");
			mIsReSend = arguments.getBoolean("is_resend", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_mobiletask_frg2,
				null);
	}

	@Override
	public void onViewCreated(View v, Bundle savedState) {
		super.onViewCreated(v, savedState);
		initViews();
	}

	private void initViews() {
		mDefaultMemberTxt = getString(ralrano.core.R.string.super_all_members);
		mDefaultTypeTxt = getString(ralrano.core.R.string.super_other);
		mWaitDialog = new MPSWaitDialog(getActivity(),
				ralrano.core.R.string.aq_wait_msg, false, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mTitleLeftBtn = (TextView) getView().findViewById(
				R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(
				R.id.titlebar_right_btn);
		mTitleCountTip = (TextView) getView().findViewById(
				R.id.create_title_tip);
		mTitleEdit = (EditText) getView().findViewById(
				R.id.create_title_edit);
		mPeriodLayout = getView().findViewById(
				R.id.layout_auto_task_period);
		mPeriodEdit = (EditText) getView().findViewById(
				R.id.create_period_edit);
		// The period only matters in conditions mode, but any edit re-checks whether the button
		// can be enabled.
		mPeriodEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
			}
		});
		mSendToBtn = (RelativeLayout) getView().findViewById(
				R.id.create_sendto_btn);
		mTypeBtn = (RelativeLayout) getView().findViewById(R.id.create_type_btn);
		mDeadlineBtn = (RelativeLayout) getView().findViewById(
				R.id.create_deadline_btn);
		mSendToText = (TextView) getView().findViewById(R.id.create_sendto);
		mTypeText = (TextView) getView().findViewById(R.id.create_type);
		mDeadlineText = (TextView) getView().findViewById(
				R.id.create_deadline);
		mConfirmPushBtn = (Button) getView().findViewById(
				R.id.create_push_btn);
		// On a resend, the back-to-step-one button is hidden and only the give-up button stays.
		if(mIsReSend){
			mTitleLeftBtn.setVisibility(View.INVISIBLE);
			mTitleRightBtn.setVisibility(View.VISIBLE);
		}
		
		mGeiScore = (TextView) getView().findViewById(R.id.create_gei_setting_tv);
		mScoreLayout = (RelativeLayout) getView().findViewById(R.id.create_gei_pick);
		mScoreLayout.setOnClickListener(this);

		mTitleRightBtn.setOnClickListener(this);
		mTitleLeftBtn.setOnClickListener(this);
		mSendToBtn.setOnClickListener(this);
		mTypeBtn.setOnClickListener(this);
		mDeadlineBtn.setOnClickListener(this);
		mConfirmPushBtn.setOnClickListener(this);
		
		mTitleEdit
				.addTextChangedListener(TitleTextWatcher);
		// Puts the cursor at the end and shows the remaining count before the user types anything.
		mTitleEdit.setSelection(mTitleEdit.length());
		calculateLeftCount();
		
		// The default deadline is seven days ahead: 7*24*60*60*1000 = 604,800,000 ms, which still
		// fits in an int.
		String defaultDeadline = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINA).format(System.currentTimeMillis()
				+ 7 * 24 * 60 * 60 * 1000);
		mDeadlineText.setText(defaultDeadline);
		
		mTypeText.setText(mDefaultTypeTxt);
	}

	/**
	 * Enforces MAX_TITLE_COUNT by trimming text after each edit instead of blocking input.
	 */
	private TextWatcher TitleTextWatcher = new TextWatcher() {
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
			editStart = mTitleEdit
					.getSelectionStart();
			editEnd = mTitleEdit.getSelectionEnd();
			// Detached while deleting so its own deletions don't re-enter this callback; it is
			// re-attached below.
			mTitleEdit.removeTextChangedListener(TitleTextWatcher);
			// Deletes the character just before the cursor until the weighted length fits. Typing
			// a 33rd CJK character at the end of a 32-unit title removes that one character.
			while (calculateLength(s.toString()) > MAX_TITLE_COUNT) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			mTitleEdit.setSelection(editStart);
			mTitleEdit
					.addTextChangedListener(TitleTextWatcher);
			calculateLeftCount();
			mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
		}
	};

	/**
	 * Requires a non-empty title and a chosen score. In member mode it also requires select-all or
	 * at least one member or group. In conditions mode it also requires a period. The check uses
	 * the raw title length, so a title of only spaces passes here; onClick checks the trimmed
	 * title.
	 */
	private boolean isSubmitButtonEnable() {
		if (mTitleEdit.length() == 0)
			return false;
		if (mScore == -1)
			return false;
		if (!mIsMeberConditions) {
			return !(!mIsSelectAllMode && (mMembers == null || mMembers.size() == 0));
		}

		if (TextUtils.isEmpty(mPeriodEdit.getText().toString()))
			return false;

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		
		// Taps that GKUtils.isFastDoubleClick rejects are dropped, as is any tap once the host is
		// gone or finishing.
		if (GKUtils.isFastDoubleClick())
			return;
		
		if (getActivity()==null || getActivity().isFinishing())
			return;
		
		// Returns to the host's first page without discarding anything entered here.
		if (v == mTitleLeftBtn) {
			((SuperCreateMobileTaskPager) getActivity()).switchToFragment(0);
		} else if (v == mTitleRightBtn) {
			MPSAlert2BDialog.Builder b = new MPSAlert2BDialog.Builder(getActivity());
			b.setTitle(ralrano.core.R.string.dialog_general_title2);
			b.setMessage(ralrano.core.R.string.push_giveup_tip);
			b.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									mTitleEdit.getWindowToken(), 0);
							getActivity().finish();
							getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
						}
					});
			b.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			b.create().show();
		} else if (v == mSendToBtn) {
			Intent intent = new Intent(getActivity(),
					SuperCreateSelectWindow3.class);
			// Started on the activity, so the result comes back to the activity's
			// onActivityResult, not to this fragment.
			getActivity().startActivityForResult(intent, SuperCreateMobileTaskPager.ADD_DIALOG_CODE);
		} else if (v == mScoreLayout) {
			mScoreDialog = new SuperCreateChoseScoreDialog(getActivity(), new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {
				
				@Override
				public void callBack(int score) {
					// Only 0..3 have labels; the score is stored even for another value, but the
					// label then keeps its previous text.
					mScore = score;
					mGeiScore.setTextColor(Color.parseColor("#313131"));
					if(mScore == 0){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe0);
					}else if(mScore == 1){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe1);
					}else if(mScore == 2){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe2);
					}else if(mScore == 3){
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe3);
					}
					mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					mScoreDialog.dismiss();
				}
			});
			mScoreDialog.show();
		} else if (v == mTypeBtn) {
			Intent intent = new Intent(getActivity(),
					SuperCreateAddTypePager.class);
			// Passes the current category id so the picker can mark it as selected.
			if (mTypeJsonObj != null)
				intent.putExtra("selected_id", mTypeJsonObj.optString("id"));
			getActivity().startActivityForResult(intent, SuperCreateMobileTaskPager.ADD_TYPE_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mDeadlineBtn) {
			new ShowDatePickerDialogThread().execute();
		} else if (v == mConfirmPushBtn) {
			// Rejects a title that is empty after trimming, which the button check does not catch.
			String title = mTitleEdit.getText().toString().trim();
			if (GeneralTools.isEmpty(title)) {
				GeneralTools.showToast(getActivity(),
						getString(ralrano.core.R.string.mobiletask)
								+ getString(ralrano.core.R.string.super_title_empty));
				return;
			}
			new BuildMobileTaskParamsTask().execute();
		}
	}

	/**
	 * Builds the calendar view off the main thread while the wait dialog shows, then presents it
	 * in a two-button dialog.
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar nextYear = Calendar.getInstance();
			// Selectable range runs from today to one year ahead, with today pre-selected.
			nextYear.add(Calendar.YEAR, 1);
			mDatePickView = (CalendarPickerView) getActivity()
					.getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null,
							false);
			mDatePickView
					.init(new Date(), nextYear.getTime())
					.withSelectedDate(new Date());
			if (mDatePickView == null) {
				return false;
			} else {
				return true;
			}
 
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {

				MPSCustom2BDialog.Builder b = new MPSCustom2BDialog.Builder(
						getActivity());
				b.setTitle(ralrano.core.R.string.plantask_set_deadline);
				b.setCustomView(mDatePickView);
				b.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish,
						new MPSAlertInterface.PositiveClickListener() {

							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								// Stored in the same yyyy-MM-dd form as the default, because
								// BuildMobileTaskParamsTask appends a time to this text.
								SimpleDateFormat sdf = new SimpleDateFormat(
										"yyyy-MM-dd", Locale.CHINA);
								String s = sdf.format(mDatePickView
										.getSelectedDate().getTime());
								mDeadlineText.setText(s);
								mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
							}
						});
				b.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				mDatePickDialog = b.create();
				mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface dialog) {
						mDatePickView.fixDialogDimens();
					}
				});
				mDatePickDialog.show();
				// The height is applied after show(), once the dialog exists on screen.
				int height = getResources().getDimensionPixelSize(
						ralrano.core.R.dimen.calendar_max_height);
				mDatePickDialog.setCustomViewHeight(height);
			}
			// Runs on both outcomes, so the wait dialog closes even if no picker was built.
			mWaitDialog.dismiss();
		}
	};

	/**
	 * Reads the form fields into the map that publishMobileTask posts as JSON; a null result makes
	 * onPostExecute show a failure toast.
	 */
	class BuildMobileTaskParamsTask extends
			AsyncTask<Void, Map<String, Object>, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWaitDialog.show();
		}

		/**
		 * Any exception below is printed, and null is returned so that nothing is published.
		 */
		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> json = new HashMap<String, Object>();
			try {
				json.put("name", mTitleEdit.getText().toString().trim());
				// Appending 23:59:59 makes the chosen day itself part of the deadline.
				json.put("expired_time", mDeadlineText.getText().toString()
						.trim() + " 23:59:59");
				// The category is sent only when one has been picked; the default "other" label
				// sends none.
				if (mTypeJsonObj != null) {
					json.put("category", mTypeJsonObj.optInt("id"));
				}
				json.put("reward_points_level", mScore);
				if (!mIsMeberConditions) {
					// Plain select-all sends just send_to_all. Otherwise the request carries
					// user_search (the filter, or an empty object) plus explicit group ids (member
					// type 1, field "id") and user ids (member type 0, field "user"). Each array
					// is left out when it is empty.
					if (mIsSelectAllMode
							&& GeneralTools.isEmpty(mSelectAllFilterParams)) {
						json.put("send_to_all", true);
					} else {
						if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
							json.put("user_search", new JSONObject());
						} else {
							json.put("user_search", new JSONObject(
									mSelectAllFilterParams));
						}
						if (mMembers != null && mMembers.size() > 0) {
							JSONArray groups = new JSONArray();
							JSONArray users = new JSONArray();
							for (SuperMemberEntity smb : mMembers) {
								if (smb.getMemberType() == 1) {
									groups.put(new JSONObject(smb
											.getMemberJson()).optInt("id"));
								}
							}
							for (SuperMemberEntity smb : mMembers) {
								if (smb.getMemberType() == 0) {
									users.put(new JSONObject(smb
											.getMemberJson()).optInt("user"));
								}
							}
							if (groups.length() > 0) {
								json.put("groups", groups);
							}
							if (users.length() > 0) {
								json.put("users", users);
							}
						}
					}
				} else {
					JSONObject auto = new JSONObject();
					auto.put("auto_search_conditions", new JSONObject(
							mAutoTaskJson));
					auto.put("description", mDescription);
					auto.put("is_change_conditions", false);
					// The period in days becomes seconds, e.g. 3 → 3*86400 = 259,200. Non-numeric
					// text throws here and ends in the null result.
					auto.put(
							"auto_task_period",
							Integer.parseInt(mPeriodEdit.getText().toString()
									.trim()) * 24 * 60 * 60);
					json.put("auto", auto);
				}

				JSONObject content = new JSONObject();
				content.put("type", "mobiletask");
				// A resend reuses the content passed in the arguments; otherwise the content and
				// attachment are read from the host activity. Each is added only when it is
				// present.
				if(mIsReSend){
					content.put("description", mContentString);
					content.put("res_url", mRes_url);
					content.put("big_cover", mCoverUrlString);
				}else{
					String description = null;
					String res_url = null;
					ThumbnailTools.ThumbnailType res_type = null;
					if (getActivity()!=null) {
						description = ((SuperCreateMobileTaskPager)getActivity()).getContent();
						res_url = ((SuperCreateMobileTaskPager)getActivity()).getAttachmentUrl();
						res_type = ((SuperCreateMobileTaskPager)getActivity()).getAttachmentType();
					}
					if (description!=null)
						content.put("description", description);
					if (res_url!=null)
						content.put("res_url", res_url);
					if (res_url!=null && res_type!=null) {
						// An image attachment is its own cover; any other type gets a suffix
						// appended to its URL to form the cover URL.
						if (res_type==ThumbnailTools.ThumbnailType.Image) {
							content.put("big_cover",res_url);
						} else {
							content.put("big_cover",
									res_url+"?vframe/jpg/offset/1/w/120/h/80");
						}
					}
				}
				json.put("content", content);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return json;
		}

		@Override
		protected void onPostExecute(final Map<String, Object> json) {
			super.onPostExecute(json);
			if (json == null) {
				mWaitDialog.dismiss();
				if (getActivity() != null)
					GeneralTools.showToast(getActivity(),
							getString(ralrano.core.R.string.super_create_failed));
				return;
			}
			publishMobileTask(json);
		}

	}

	/**
	 * Posts the map to the conditions endpoint when mIsMeberConditions is set, otherwise to the
	 * plain endpoint. The map is final so the retry dialog can resend exactly the same request.
	 */
	private void publishMobileTask(final Map<String, Object> json) {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mWaitDialog.dismiss();
				// Only a body with code 0 counts as success; a null body or any other code opens
				// the retry dialog.
				if (response != null && response.optInt("code") == 0) {
					showDialogWhenPublishSuccessed();
				} else {
					showDialogWhenPublishFailed(json);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				
				// 401 or 403 shows the token-expired alert, and 400 shows a one-button failure
				// with no retry. Any other error, or one without a network response, offers a
				// retry.
				if (error!=null && error.networkResponse != null) {
					int statusCode = error.networkResponse.statusCode;
					if (statusCode == 401 || statusCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(
								getActivity());
						return;
					} else if (error.networkResponse.statusCode == 400) {
						MPSAlert1BDialog.Builder b = new MPSAlert1BDialog.Builder(
								getActivity());
						b.setTitle(ralrano.core.R.string.dialog_general_title);
						b.setMessage(getString(ralrano.core.R.string.super_create_failed));
						b.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
						b.create().show();
						return;
					}
				}
				
					showDialogWhenPublishFailed(json);
				
			}
		};

		String url = AppConfig.getHostV3() + "notification/task/quick-publish/";
		if (mIsMeberConditions) {
			url = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
		}
		mRequestHelper.getJSONObject4PostWithJsonParam(url, json, AppConfig.HTTP_TIMEOUT,
				true, listener, errorListener);
	}

	/**
	 * Retry sends the same map again without rebuilding it, so edits made since then are not
	 * included.
	 */
	private void showDialogWhenPublishFailed(
			final Map<String, Object> json) {
		MPSAlert2BDialog.Builder b = new MPSAlert2BDialog.Builder(getActivity());
		b.setTitle(ralrano.core.R.string.dialog_general_title);
		b.setMessage(ralrano.core.R.string.plantask_publish_failed);
		b.setOnPositiveClickListener(ralrano.core.R.string.plantask_publish_again,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						publishMobileTask(json);
					}
				});
		b.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		b.create().show();
	}

	/**
	 * On confirm it asks the listener held by SuperHistoryTaskFragment (if one is registered) to
	 * refresh, then returns RESULT_OK and closes the activity.
	 */
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder b = new MPSAlert1BDialog.Builder(getActivity());
		b.setTitle(ralrano.core.R.string.dialog_general_title);
		b.setMessage(ralrano.core.R.string.plantask_publish_success);
		b.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						OnTaskRefreshListener refreshListener = (OnTaskRefreshListener) SuperHistoryTaskFragment.listeners
								.getListener();
						if (refreshListener != null)
							refreshListener.onTaskRefresh();
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
					}
				});
		b.create().show();
	}

	/**
	 * Type 0 opens the member picker with the current selection and select-all state. Type 1 opens
	 * the conditions filter. Any other value does nothing. Results go to the host activity under
	 * the matching request codes.
	 */
	public void setSendToType(int type) {
		if (type == 0) {
			boolean is_student = false;
			if (getActivity()!=null)
				is_student = ((SuperCreateMobileTaskPager)getActivity()).isStudentEnd();
			Intent intent = new Intent(getActivity(),
					SuperCreateAddMemberPager.class);
			intent.putExtra("is_pushtask_feature", true);
			intent.putExtra("is_student", is_student);
			if (mIsSelectAllMode
					&& GeneralTools.isEmpty(mSelectAllFilterParams)) {
				intent.putExtra("is_select_all_mode", true);
			} else {
				intent.putExtra("is_select_all_mode", false);
			}
			// The cast holds because mMembers is always created as an ArrayList.
			intent.putParcelableArrayListExtra("selected_members",
					(ArrayList<? extends Parcelable>) mMembers);
			getActivity().startActivityForResult(intent, SuperCreateMobileTaskPager.ADD_MEMBER_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (type == 1) {
			Intent intent = new Intent(getActivity(),
					SuperUserConditionsFilterPager.class);
			getActivity().startActivityForResult(intent, SuperCreateMobileTaskPager.ADD_CONTITION_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	/**
	 * Switches to conditions mode: it keeps the conditions JSON and description for the request
	 * and shows the period input, which then becomes required.
	 */
	public void setSendToConditions(String json, String description) {
		mAutoTaskJson = json;
		mDescription = description;
		mIsMeberConditions = true;
		mPeriodLayout.setVisibility(View.VISIBLE);
		mSendToText.setTextColor(Color.parseColor("#313131"));
		mSendToText
				.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * Switches to member mode and hides the period input. The given list is copied into mMembers
	 * rather than kept, and a null or empty list leaves no members.
	 */
	public void setSendToMembers(boolean isSelectAll, int count,
			String selectAllFilterParams, List<SuperMemberEntity> ems) {
		mIsMeberConditions = false;
		mPeriodLayout.setVisibility(View.GONE);
		mIsSelectAllMode = isSelectAll;
		mSelectAllFilterParams = selectAllFilterParams;
		mMembers.clear();
		if (ems != null && ems.size() > 0) {
			mMembers.addAll(ems);
		}

		if (mIsSelectAllMode
				&& GeneralTools.isEmpty(mSelectAllFilterParams)) {
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(ralrano.core.R.string.super_all_members);
		} else {
			int memberCount = 0;
			int groupCount = 0;
			for (SuperMemberEntity smb : mMembers) {
				if (smb.getMemberType() == 0) {
					memberCount++;
				}
				if (smb.getMemberType() == 1) {
					groupCount++;
				}
			}
			// With a filter in select-all mode, the user count is taken from count instead of the
			// list. The label then joins the counts, e.g. 3 users and 2 groups give "3" + member
			// text + "," + "2" + group text.
			if (mIsSelectAllMode
					&& !GeneralTools.isEmpty(mSelectAllFilterParams)) {
				memberCount = count;
			}

			if (memberCount == 0 && groupCount == 0) {
				mDefaultMemberTxt = getString(ralrano.core.R.string.survey_sendto_hint);
			} else if (memberCount == 0) {
				mDefaultMemberTxt = groupCount
						+ getString(ralrano.core.R.string.super_course_one_group);
			} else if (groupCount == 0) {
				mDefaultMemberTxt = memberCount
						+ getString(ralrano.core.R.string.super_course_one_member);
			} else {
				mDefaultMemberTxt = memberCount
						+ getString(ralrano.core.R.string.super_course_one_member)
						+ ","
						+ groupCount
						+ getString(ralrano.core.R.string.super_course_one_group);
			}

			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		}
		
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	public void setTypeValue(JSONObject jobj) {
		// A null argument keeps the previous pick and only refreshes the label and button.
		if (jobj != null) {
			mTypeJsonObj = jobj;
		}
		if (mTypeJsonObj != null)
			mTypeText.setText(mTypeJsonObj.optString("name"));
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}
}
