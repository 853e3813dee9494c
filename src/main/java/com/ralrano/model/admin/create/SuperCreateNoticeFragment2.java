/*
 * Collects the second page of a notice-publishing form and posts it to the server. The form takes
 * a title capped at 32 width units, the recipients, a category, a deadline date and a score level.
 * Recipients are either picked members and groups (or select-all), or search conditions with a
 * repeat period in days. Pickers are started through the hosting activity with request codes from
 * SuperCreateNoticePager, and public setters take their results. Each setter and each input
 * watcher re-runs isSubmitButtonEnable to keep the push button in step. On push, a background task
 * builds a parameter map that publishNotice posts; success refreshes the history listener and
 * closes the activity, and failure offers a retry with the same map.
 */
package com.ralrano.model.admin.create;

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

public class SuperCreateNoticeFragment2 extends Fragment implements View.OnClickListener {

	/**
	 * Also used as the key for obtaining the request helper in initViews.
	 */
	public static final String TAG = SuperCreateNoticeFragment2.class.getSimpleName();
	/**
	 * Limit in width units, where characters with codes 1 to 126 count half a unit and all others
	 * count one (see calculateLength).
	 */
	private final int MAX_TITLE_COUNT = 32;

	private VolleyRequestHelper mRequestHelper;
	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mTitleCountTip;
	private EditText mTitleEdit;

	private View mPeriodLayout;
	private EditText mPeriodEdit;

	private TextView mSendToText;
	private TextView mTypeText;
	private TextView mDeadlineText;

	private RelativeLayout mSendToBtn;
	private RelativeLayout mTypeBtn;
	private RelativeLayout mDeadlineBtn;
	private RelativeLayout mScoreLayout;

	private Button mConfirmPushBtn;
	private TextView mGeiScore;

	private MPSCustom2BDialog mDatePickDialog;
	private CalendarPickerView mDatePickView;

	private MPSWaitDialog mWaitDialog;
	private String mDefaultTypeTxt;
	private String mDefaultMemberTxt;

	private JSONObject mTypeJsonObj;
	private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();

	/**
	 * True when recipients are given by search conditions rather than members; this selects the
	 * validity rule, the request body shape and the endpoint.
	 */
	private boolean mIsMeberConditions;
	/**
	 * Select-all counts as "send to everyone" only while mSelectAllFilterParams is empty; with
	 * filter params it becomes a filtered search.
	 */
	private boolean mIsSelectAllMode;
	private String mSelectAllFilterParams;
	/**
	 * Condition JSON and its description from setSendToConditions, sent inside the "auto" object.
	 */
	private String mAutoTaskJson;
	private String mDescription;

	/**
	 * Read from the "is_resend" argument; in resend mode the title bar shows the abandon button
	 * instead of the back button.
	 */
	private boolean mIsReSend = false;

	/**
	 * -1 means no score level picked yet, which keeps the push button disabled; the picker sets 0
	 * to 3.
	 */
	private int mScore = -1;
	private SuperCreateChoseScoreDialog mScoreDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Arguments must be supplied, since the bundle is read without a null check.
		mIsReSend = bundle.getBoolean("is_resend");
	}
	
	/**
	 * 采用double计算字符长度（中英文长度）
	 */
	private long calculateLength(CharSequence c) {
		// Each character with code 1 to 126 adds 0.5 and any other character adds 1, and the total
		// is floored. For example, "ab" plus one CJK character gives 0.5 + 0.5 + 1 = 2, while
		// "abc" gives 1.5, which floors to 1. So 64 ASCII characters or 32 CJK characters fill the
		// limit.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// 向下取整
		len = Math.floor(len);
		return (long) len;
	}
	
    /**
     * 计算还能够输入多少个字数
     */
    private void calculateLeftCount() {
        // Shows the remaining allowance; for example, a title of width 10 shows 22.
        long count = calculateInputCount();
    	mTitleCountTip.setText(String.valueOf(MAX_TITLE_COUNT - count));
	}
    
    /**
     * 获取通知标题的长度（中英文对应字符长度）
     */
    private long calculateInputCount() {
        return calculateLength(mTitleEdit.getText().toString());
    }

	/**
	 * Trims newly entered text from just before the cursor until the title fits MAX_TITLE_COUNT,
	 * then refreshes the counter and the push button.
	 */
	private TextWatcher TitleTextWatcher = new TextWatcher() {
	    private int editStart;
	    private int editEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		    // Selection is read after the edit, so the characters just typed or pasted sit
		    // directly before the cursor and are the ones removed.
		    editStart = mTitleEdit.getSelectionStart();
		    editEnd = mTitleEdit.getSelectionEnd();
		    // Detached so the deletions in the loop below do not re-enter this watcher; it is
		    // attached again after trimming.
		    mTitleEdit.removeTextChangedListener(TitleTextWatcher);

		    // Each pass deletes the character before the cursor (or the selected range) and moves
		    // both selection ends back by one, repeating until the width is within the limit.
		    while (calculateLength(s.toString()) > MAX_TITLE_COUNT) {
		        s.delete(editStart - 1, editEnd);
		        editStart--;
		        editEnd--;
		    }
			
            // Puts the cursor where trimming left it before the watcher is attached again.
            mTitleEdit.setSelection(editStart);
            mTitleEdit.addTextChangedListener(TitleTextWatcher);

			calculateLeftCount();

			mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_notice_frg2, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	private void initViews() {
		// Default labels; mDefaultMemberTxt is later overwritten with a count summary by
		// setSendToMembers.
		mDefaultMemberTxt = getString(ralrano.core.R.string.super_all_members);
		mDefaultTypeTxt = getString(ralrano.core.R.string.super_other);

		// One wait dialog is shared by the date-picker task, the parameter-building task and the
		// publish request.
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, false, null);
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		// 初始化控件对象
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mTitleCountTip = (TextView) getView().findViewById(R.id.create_title_tip);

		mTitleEdit = (EditText) getView().findViewById(R.id.create_title_edit);
		// Long press is disabled on the title, so the text-selection menu does not open from it.
		mTitleEdit.setLongClickable(false);

		// Shown only in conditions mode (setSendToConditions) and hidden in members mode.
		mPeriodLayout = getView().findViewById(R.id.layout_auto_task_period);

		mPeriodEdit = (EditText) getView().findViewById(R.id.create_period_edit);
		// Period text matters to the push button only in conditions mode, but every edit re-checks
		// it.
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

		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mSendToBtn.setOnClickListener(this);
		mTypeBtn.setOnClickListener(this);
		mDeadlineBtn.setOnClickListener(this);
		mConfirmPushBtn.setOnClickListener(this);

		// 重新发送时隐藏左侧按钮，显示右侧放弃按钮
		if (mIsReSend) {
			mTitleLeftBtn.setVisibility(View.INVISIBLE);
			mTitleRightBtn.setVisibility(View.VISIBLE);
		}

		// 添加内容编辑监听
		mTitleEdit.addTextChangedListener(TitleTextWatcher);

		// 把光标放在标题末尾
		mTitleEdit.setSelection(mTitleEdit.length());
		// Initial tip; an empty title shows 32.
		calculateLeftCount();

		// 设置默认截止日期
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
		// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which is seven days and still fits in an int.
		// The date is later sent with " 23:59:59" appended.
		String defaultDate = dateFormat.format(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
		mDeadlineText.setText(defaultDate);
		mTypeText.setText(mDefaultTypeTxt);
	}

	/**
	 * Requires a non-empty title and a picked score. In members mode it also needs select-all or
	 * at least one member; in conditions mode it needs non-empty period text. Deadline and
	 * category are not checked because both have defaults or are optional.
	 */
	private boolean isSubmitButtonEnable() {
		if (mTitleEdit.length() != 0 && mScore != -1) {
			if (!mIsMeberConditions) {
				if (mIsSelectAllMode || (mMembers != null && mMembers.size() != 0)) {
					return true;
				}
				return false;
			} else {
				if (!TextUtils.isEmpty(mPeriodEdit.getText().toString())) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			// The soft keyboard is hidden on both resume and pause.
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (getActivity() != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		// Ignores rapid repeat taps on any control.
		if (GKUtils.isFastDoubleClick())
			return;

		// Every branch below uses the activity, so clicks are dropped while it is missing or
		// finishing.
		if (getActivity() == null || getActivity().isFinishing())
			return;
		
		if (v == mTitleLeftBtn) {
			((SuperCreateNoticePager) getActivity()).switchToFragment(0);
		} else if (v == mTitleRightBtn) {
			// Abandon button asks for confirmation, then hides the keyboard and finishes the
			// activity with an exit animation.
			MPSAlert2BDialog.Builder build = new MPSAlert2BDialog.Builder(getActivity());
			build.setTitle(ralrano.core.R.string.dialog_general_title2);
			build.setMessage(ralrano.core.R.string.push_giveup_tip);
			build.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
							R.anim.v4_anim_right_out_3s);
				}
			});
			build.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			build.create().show();
		} else if (v == mSendToBtn) {
			Intent intent = new Intent(getActivity(), SuperCreateSelectWindow3.class);
			getActivity().startActivityForResult(intent, SuperCreateNoticePager.ADD_DIALOG_CODE);
		} else if (v == mScoreLayout) {
			// The callback stores the level, shows the label for 0 to 3, re-checks the push button
			// and closes the dialog.
			mScoreDialog = new SuperCreateChoseScoreDialog(getActivity(), new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {

				@Override
				public void callBack(int selectScore) {
					mScore = selectScore;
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
					mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					mScoreDialog.dismiss();
				}
			});
			mScoreDialog.show();
		} else if (v == mTypeBtn) {
			Intent intent = new Intent(getActivity(), SuperCreateAddTypePager.class);
			if (mTypeJsonObj != null) {
				// Passes the current category id so the picker can mark it.
				intent.putExtra("selected_id", mTypeJsonObj.optString("id"));
			}
			getActivity().startActivityForResult(intent, SuperCreateNoticePager.ADD_TYPE_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mDeadlineBtn) {
			// The calendar view is built in ShowDatePickerDialogThread while the wait dialog
			// shows.
			new ShowDatePickerDialogThread().execute();
		} else if (v == mConfirmPushBtn) {
			// The enable rule checks only the raw length, so a title made only of spaces gets this
			// toast instead of being sent.
			if (GeneralTools.isEmpty(mTitleEdit.getText().toString().trim())) {
				GeneralTools.showToast(getActivity(),
						getString(ralrano.core.R.string.task_title_bar_notices) + getString(ralrano.core.R.string.super_title_empty));
				return;
			}
			new BuildNoticeParamsTask().execute();
		}
	}

	/**
	 * Type 0 opens the member picker seeded with the current selection and mode, and type 1 opens
	 * the condition filter; any other value does nothing.
	 */
	public void setSendToType(int type) {
		if (type == 0) {
			Intent intent = new Intent(getActivity(), SuperCreateAddMemberPager.class);
			intent.putExtra("is_pushtask_feature", true);
			// Select-all is passed on only when it means everyone, which is when there are no
			// filter params.
			if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
				intent.putExtra("is_select_all_mode", true);
			} else {
				intent.putExtra("is_select_all_mode", false);
			}
			// The cast holds because mMembers is created as an ArrayList and never reassigned.
			intent.putParcelableArrayListExtra("selected_members", (ArrayList<? extends Parcelable>) mMembers);
			getActivity().startActivityForResult(intent, SuperCreateNoticePager.ADD_MEMBER_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (type == 1) {
			Intent intent = new Intent(getActivity(), SuperUserConditionsFilterPager.class);
			getActivity().startActivityForResult(intent, SuperCreateNoticePager.ADD_CONTITION_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	/**
	 * Switching to conditions leaves mMembers as it is, but it is ignored while mIsMeberConditions
	 * is true.
	 */
	public void setSendToConditions(String json, String description) {
		mAutoTaskJson = json;
		mDescription = description;
		mIsMeberConditions = true;
		mPeriodLayout.setVisibility(View.VISIBLE);
		mSendToText.setTextColor(Color.parseColor("#313131"));
		mSendToText.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	public void setSendToMembers(boolean isSelectAll, int customCount, String filterParams, List<SuperMemberEntity> selectedInfos) {
		mIsMeberConditions = false;
		mPeriodLayout.setVisibility(View.GONE);
		mIsSelectAllMode = isSelectAll;
		mSelectAllFilterParams = filterParams;
		// With select-all, customCount seeds the user count. For example, select-all with 50 users
		// plus two picked groups yields the label "50 members, 2 groups".
		int userCount = isSelectAll ? customCount : 0;
		int groupCount = 0;

		// Copies into the fragment's own list, so later changes to selectedInfos do not affect it.
		mMembers.clear();
		if (selectedInfos != null && selectedInfos.size() > 0) {
			mMembers.addAll(selectedInfos);
		}

		for (SuperMemberEntity temp : mMembers) {
			if (temp.getMemberType() == 0) {
				userCount++;
			}
			if (temp.getMemberType() == 1) {
				groupCount++;
			}
		}

		// Select-all without filter params shows the all-members label instead of counts.
		if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(ralrano.core.R.string.super_all_members);
		} else {
			// Shows the hint when nothing is picked, a single count when only users or only groups
			// are picked, or both counts joined by a comma.
			if (userCount == 0 || groupCount == 0) {
				if (userCount == 0 && groupCount == 0) {
					mDefaultMemberTxt = getString(ralrano.core.R.string.survey_sendto_hint);
				} else if (userCount == 0) {
					mDefaultMemberTxt = groupCount + getString(ralrano.core.R.string.super_course_one_group);
				} else {
					mDefaultMemberTxt = userCount + getString(ralrano.core.R.string.super_course_one_member);
				}
			} else {
				mDefaultMemberTxt = userCount + getString(ralrano.core.R.string.super_course_one_member) 
						+ "," + groupCount + getString(ralrano.core.R.string.super_course_one_group);
			}
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		}
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	public void setTypeValue(JSONObject typeJsonObj) {
		// A null argument keeps the previously chosen category.
		if (typeJsonObj != null) {
			mTypeJsonObj = typeJsonObj;
		}
		
		if (mTypeJsonObj != null) {
			mTypeText.setText(mTypeJsonObj.optString("name"));
		}
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * Builds a calendar from today to one year ahead with today selected. Once built, the task
	 * shows it in a two-button dialog whose finish button writes the chosen date into the deadline
	 * label.
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {
			mWaitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Calendar nextYearCalendar = Calendar.getInstance();
			nextYearCalendar.add(Calendar.YEAR, 1);
			mDatePickView = (CalendarPickerView) getActivity().getLayoutInflater().inflate(
					R.layout.calendar_picker_dialog, null, false);
			mDatePickView.init(new Date(), nextYearCalendar.getTime()).withSelectedDate(new Date());
			if (mDatePickView != null) {
				return true;
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				MPSCustom2BDialog.Builder mBuilder = new MPSCustom2BDialog.Builder(getActivity());
				mBuilder.setTitle(ralrano.core.R.string.plantask_set_deadline);
				mBuilder.setCustomView(mDatePickView);
				mBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_finish, new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
						// Formatted as yyyy-MM-dd, matching the default date set in initViews.
						String selectDate = dateFormat.format(mDatePickView.getSelectedDate().getTime());
						mDeadlineText.setText(selectDate);
						mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					}
				});
				mBuilder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				mDatePickDialog = mBuilder.create();
				mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// Dimensions are fixed once the dialog is actually shown.
						mDatePickView.fixDialogDimens();
					}
				});
				mDatePickDialog.show();

				// The custom view height is set from a dimension resource after the dialog is
				// shown.
				int datePickViewHeight = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
				mDatePickDialog.setCustomViewHeight(datePickViewHeight);
			}
			// The wait dialog is dismissed whether or not the picker was shown.
			mWaitDialog.dismiss();
		}
	}

	/**
	 * Builds the publish parameters off the main thread and returns null on any failure, which
	 * onPostExecute reports with a toast.
	 */
	class BuildNoticeParamsTask extends AsyncTask<Void, Map<String, Object>, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mWaitDialog.show();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			Map<String, Object> params4Push = new HashMap<String, Object>();

			try {
				params4Push.put("name", mTitleEdit.getText().toString().trim());
				// Appending " 23:59:59" makes the deadline the end of the chosen day.
				params4Push.put("expired_time", mDeadlineText.getText().toString().trim() + " 23:59:59");

				if (mTypeJsonObj != null) {
					// The category is sent only when one was picked through setTypeValue.
					params4Push.put("category", mTypeJsonObj.optInt("id"));
				}
				params4Push.put("reward_points_level", mScore);

				if (!mIsMeberConditions) {
					// Everyone mode sends only a flag, with no user_search, groups or users.
					if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
						params4Push.put("send_to_all", true);
					} else {
						if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
							// An empty search object is sent when there are no filter params;
							// otherwise the stored filter string is parsed as JSON.
							params4Push.put("user_search", new JSONObject());
						} else {
							params4Push.put("user_search", new JSONObject(mSelectAllFilterParams));
						}

						if (mMembers != null && mMembers.size() > 0) {
							JSONArray groupArray = new JSONArray();
							JSONArray userArray = new JSONArray();
							for (SuperMemberEntity temp : mMembers) {
								if (temp.getMemberType() == 1) {
									// Groups contribute their "id" and users their "user" field
									// from the member JSON; other member types are skipped.
									groupArray.put(new JSONObject(temp.getMemberJson()).optInt("id"));
								}
							}

							for (SuperMemberEntity temp : mMembers) {
								if (temp.getMemberType() == 0) {
									userArray.put(new JSONObject(temp.getMemberJson()).optInt("user"));
								}
							}

							// Each array is added only when it is non-empty.
							if (groupArray.length() > 0) {
								params4Push.put("groups", groupArray);
							}

							if (userArray.length() > 0) {
								params4Push.put("users", userArray);
							}
						}
					}
				} else {
					JSONObject autoTaskJson = new JSONObject();
					autoTaskJson.put("auto_search_conditions", new JSONObject(mAutoTaskJson));
					autoTaskJson.put("description", mDescription);
					autoTaskJson.put("is_change_conditions", false);
					// Converts days to seconds; for example, "3" becomes 3 * 86400 = 259,200. Text
					// that is not a number throws, and the catch below turns that into a null
					// result.
					autoTaskJson.put("auto_task_period", Integer.parseInt(mPeriodEdit.getText().toString().trim())
							* 24 * 60 * 60);
					params4Push.put("auto", autoTaskJson);
				}
				String inputContent = null;
				if (getActivity() != null) {
					// The notice body comes from the host activity; without it, only the type is
					// sent.
					inputContent = ((SuperCreateNoticePager) getActivity()).getContent();
				}
				JSONObject contentJsonObj = new JSONObject();
				contentJsonObj.put("type", "notice");
				if (inputContent != null) {
					contentJsonObj.put("content_txt", inputContent);
				}
				params4Push.put("content", contentJsonObj);
			} catch (Exception e) {
				// Any failure here, such as bad filter JSON or a non-numeric period, yields null.
				e.printStackTrace();
				return null;
			}
			return params4Push;
		}

		@Override
		protected void onPostExecute(Map<String, Object> params4Push) {
			super.onPostExecute(params4Push);
			if (params4Push == null) {
				mWaitDialog.dismiss();
				GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_create_failed));
				return;
			}
			// The wait dialog stays up here and is dismissed by the response listeners in
			// publishNotice.
			publishNotice(params4Push);
		}

	}

	/**
	 * Posts the map to the auto or quick-publish endpoint. A reply with code 0 shows success, any
	 * other code offers a retry, and a null reply only closes the wait dialog.
	 */
	private void publishNotice(final Map<String, Object> params4Push) {
		Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mWaitDialog.dismiss();
				if (response != null) {
					int respState = response.optInt("code");
					if (respState == 0) {
						showDialogWhenPublishSuccessed();
					} else {
						showDialogWhenPublishFailed(params4Push);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				// 401 and 403 go to the token-expired alert and 400 shows a single-button failure;
				// every other error, including one without a network response, offers a retry.
				if (error != null && error.networkResponse != null) {
					int statueCode = error.networkResponse.statusCode;
					if (statueCode == 401 || statueCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
						return;
					} else if (error.networkResponse.statusCode == 400) {
						MPSAlert1BDialog.Builder activeBuilder = new MPSAlert1BDialog.Builder(getActivity());
						activeBuilder.setTitle(ralrano.core.R.string.dialog_general_title);
						activeBuilder.setMessage(getString(ralrano.core.R.string.super_create_failed));
						activeBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
						activeBuilder.create().show();
						return;
					}
				}
				showDialogWhenPublishFailed(params4Push);
			}
		};

		String URL = "";
		// Conditions mode posts to the auto-publish endpoint, and members mode to the plain
		// quick-publish endpoint.
		if (mIsMeberConditions) {
			URL = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
		} else {
			URL = AppConfig.getHostV3() + "notification/task/quick-publish/";
		}
		mRequestHelper.getJSONObject4PostWithJsonParam(URL, params4Push, AppConfig.HTTP_TIMEOUT, true, jsonListener, errorListener);
	}

	/**
	 * Retry reposts the same map without rebuilding it, so the payload is exactly the one first
	 * built.
	 */
	private void showDialogWhenPublishFailed(final Map<String, Object> params4Push) {
		MPSAlert2BDialog.Builder allStudents = new MPSAlert2BDialog.Builder(getActivity());
		allStudents.setTitle(ralrano.core.R.string.dialog_general_title);
		allStudents.setMessage(ralrano.core.R.string.plantask_publish_failed);
		allStudents.setOnPositiveClickListener(ralrano.core.R.string.plantask_publish_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				publishNotice(params4Push);
			}
		});
		allStudents.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		allStudents.create().show();
	}

	/**
	 * After confirmation, notifies the history list's refresh listener if one is registered, then
	 * closes the activity with the exit animation.
	 */
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder activeBuilder = new MPSAlert1BDialog.Builder(getActivity());
		activeBuilder.setTitle(ralrano.core.R.string.dialog_general_title);
		activeBuilder.setMessage(ralrano.core.R.string.plantask_publish_success);
		activeBuilder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				OnTaskRefreshListener listener = (OnTaskRefreshListener) SuperHistoryTaskFragment.listeners
						.getListener();
				if (listener != null) {
					listener.onTaskRefresh();
				}
				
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		});
		activeBuilder.create().show();
	}
}
