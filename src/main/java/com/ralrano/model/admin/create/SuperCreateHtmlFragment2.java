/*
 * Collects the settings for a light-app task whose page and icon come from the host activity, and
 * then creates or edits it on the server. The settings are the title, recipients, category,
 * deadline, reward score and two switches. Picker screens are started on the host activity, which
 * must be a SuperCreateHtmlPager; their results come back through setSendToType, setSendToMembers,
 * setSendToConditions and setTypeValue, which update shared fields and re-check the submit button.
 * On confirm, a new task first posts its material to "material/" and passes the returned id to
 * BuildLightAppParamsTask. That task turns the shared fields into a request map, then either PUTs
 * it to the tool's management URL (edit mode) or POSTs it to one of three publish URLs. The
 * setters touch views, so they need initViews to have run in onViewCreated first.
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
import android.widget.CompoundButton;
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
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom2BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.UISwitchButton;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every tappable row and button; it tells them apart by comparing the clicked
 * view's identity with each field.
 */
public class SuperCreateHtmlFragment2 extends Fragment implements View.OnClickListener {

	public static final String TAG = "SuperCreateHtmlFragment2";

	private TextView mTitleLeftBtn, mTypeText, mDeadlineText;
	private TextView mGeiScore;
	private TextView mTitleText;
	private TextView mToolText;

	private RelativeLayout mSendToBtn, mTypeBtn, mToolSwitchLayout;
	private RelativeLayout mDeadlineBtn;
	private RelativeLayout mScoreLayout;
	private RelativeLayout mShareLayout;
	private UISwitchButton mShareSwitchBtn, mToolSwitchBtn;
	private EditText mTitleEdit;
	private TextView mShareText;
	private TextView mSendToText;
	private Button mConfirmPushBtn;
	private View mPeriodLayout;
	private EditText mPeriodEdit;
	private TextView mTitleCountTip;
	/**
	 * Limit in width units, not characters: codes 1 to 126 count half and all others count one, so
	 * up to 64 such ASCII characters or 32 other characters fit.
	 */
	private final int MAX_TITLE_COUNT = 32;
	/**
	 * Selected category: its "id" is sent as "category" and handed back to the picker as
	 * "selected_id", and its "name" is shown; it stays null until setTypeValue gets an object.
	 */
	private JSONObject mTypeJsonObj;

	/**
	 * Parsed from the "html_tool_json" argument; if parsing fails it stays null and mToolEditId
	 * stays 0 while edit mode stays on.
	 */
	private JSONObject mToolEditObj;
	private String mDefaultTypeTxt;

	/**
	 * Starts as the all-members label and is replaced by setSendToMembers with the summary it
	 * builds.
	 */
	private String mDefaultMemberTxt;
	private CalendarPickerView mDatePickView;
	private MPSCustom2BDialog mDatePickDialog;
	private VolleyRequestHelper mRequestHelper;

	private boolean mIsToolEdit;
	private boolean mIsResend;
	private int mToolEditId;
	private MPSWaitDialog mWaitDialog;

	/**
	 * Chosen members (type 0) and groups (type 1); setSendToMembers clears and refills it, and the
	 * request builder reads each entry's member JSON.
	 */
	private List<SuperMemberEntity> mMembers = new ArrayList<>();
	/**
	 * JSON text of a member filter; together with select-all mode, an empty value means send to
	 * everyone, while a non-empty one is parsed into "user_search".
	 */
	private String mSelectAllFilterParams;
	/**
	 * JSON text from the conditions picker, parsed into "auto_search_conditions"; text that fails
	 * to parse makes the request builder return null.
	 */
	private String mAutoTaskJson;
	private String mDescription;
	private boolean mIsSelectAllMode;
	/**
	 * True after setSendToConditions and false after setSendToMembers; it picks condition-based
	 * rules for the submit button, the request body and the publish URL.
	 */
	private boolean mIsMeberConditions;
	/**
	 * Set by the share switch outside AppConfig.KOOKO_PACKAGE and by the tool switch inside it,
	 * then sent as share_able 1 or 0.
	 */
	private boolean mShareEnable = false;
	/**
	 * -1 means no score chosen and keeps the submit button disabled; the dialog sets 0 to 3 and
	 * the tool switch forces 0.
	 */
	private int mScore = -1;

    private SuperCreateChoseScoreDialog mScoreDialog;
	/**
	 * Reads the launch arguments; with "html_tool_edit" true, the tool JSON provides the id used
	 * later in the PUT URL.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mIsToolEdit = args.getBoolean("html_tool_edit", false);
			if (mIsToolEdit) {
				String html_json_string = args.getString("html_tool_json");
				try {
					mToolEditObj = new JSONObject(html_json_string);
					mToolEditId = mToolEditObj.optInt("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			mIsResend = args.getBoolean("html_resend", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_html_frg2, null);
	}

	/**
	 * initViews runs here rather than in onCreateView because every lookup goes through getView(),
	 * which is only set once the view is returned.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	private void initViews() {
		mDefaultMemberTxt = getString(ralrano.core.R.string.super_all_members);
		mDefaultTypeTxt = getString(ralrano.core.R.string.super_other);
		mWaitDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, false, null);
		// The helper is obtained with this fragment's TAG, and onDestroy calls cancelRequest on
		// the same helper.
		mRequestHelper = AppConfig.getRequestHelper(TAG);

		mTitleText = (TextView) getView().findViewById(R.id.create_title_text);
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleCountTip = (TextView) getView().findViewById(R.id.create_title_tip);
		mTitleEdit = (EditText) getView().findViewById(R.id.create_title_edit);
		mTitleEdit.setLongClickable(false);

		mPeriodLayout = getView().findViewById(R.id.layout_auto_task_period);
		mPeriodEdit = (EditText) getView().findViewById(R.id.create_period_edit);
		// Only the period text matters here: in condition mode an empty period keeps submit
		// disabled, so every edit re-checks it.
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

		mShareText = (TextView) getView().findViewById(R.id.create_shareable_text);
		mToolText = (TextView) getView().findViewById(R.id.create_tools_text);

		mShareLayout = (RelativeLayout) getView().findViewById(R.id.create_shareable_btn);
		// Under AppConfig.KOOKO_PACKAGE the two row labels swap, matching the swapped roles in the
		// two switch listeners below: the share switch then acts as the tool toggle and the tool
		// switch sets mShareEnable.
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			mShareText.setText(R.string.super_lightapp_tools_setting);
			mToolText.setText(ralrano.core.R.string.super_lightapp_share_setting);
			if (mIsToolEdit) {
				mShareLayout.setVisibility(View.GONE);
			}
		}

		mSendToBtn = (RelativeLayout) getView().findViewById(R.id.create_sendto_btn);
		mTypeBtn = (RelativeLayout) getView().findViewById(R.id.create_type_btn);
		mDeadlineBtn = (RelativeLayout) getView().findViewById(R.id.create_deadline_btn);

		mSendToText = (TextView) getView().findViewById(R.id.create_sendto);
		mTypeText = (TextView) getView().findViewById(R.id.create_type);
		mDeadlineText = (TextView) getView().findViewById(R.id.create_deadline);

		mConfirmPushBtn = (Button) getView().findViewById(R.id.create_push_btn);


		mShareSwitchBtn = (UISwitchButton) getView().findViewById(R.id.create_shareable_switch_btn);
		// Set unchecked before the listener is attached, so this call fires no callback.
		mShareSwitchBtn.setChecked(false);
		mShareSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
                    if (isChecked) {
                        mTitleText.setText(ralrano.core.R.string.super_lightapp_tool_title);
                        mDeadlineBtn.setVisibility(View.GONE);
						// mToolSwitchLayout is looked up later in initViews; the first call that
						// can fire this callback is the setChecked on this switch in edit mode,
						// which comes after that lookup.
						mToolSwitchLayout.setVisibility(View.GONE);
						mTypeBtn.setVisibility(View.GONE);
                    } else {
                        mTitleText.setText(ralrano.core.R.string.super_lightapp_title);
                        mDeadlineBtn.setVisibility(View.VISIBLE);
                        mToolSwitchLayout.setVisibility(View.VISIBLE);
                        mTypeBtn.setVisibility(View.VISIBLE);
                    }
				} else {
					mShareEnable = isChecked;
				}

			}
		});

		mToolSwitchLayout = (RelativeLayout) getView().findViewById(R.id.create_tools_btn);
		mToolSwitchBtn = (UISwitchButton) getView().findViewById(R.id.create_tools_switch_btn);
		mToolSwitchBtn.setChecked(false);
		// Outside AppConfig.KOOKO_PACKAGE this switch marks the task as a tool: deadline, category
		// and score rows are hidden. The switch also decides the reward level and the publish URL
		// in the request code.
		mToolSwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
					mShareEnable = isChecked;
				} else {
					if (isChecked) {
						mDeadlineBtn.setVisibility(View.GONE);
						mTypeBtn.setVisibility(View.GONE);
						mTitleText.setText(ralrano.core.R.string.super_lightapp_tool_title);
						mScoreLayout.setVisibility(View.GONE);
						// Score 0 passes the mScore != -1 test in isSubmitButtonEnable, so a tool
						// needs no score choice; turning the switch off restores -1 and the hint
						// text.
						mScore = 0;
						mGeiScore.setText(ralrano.core.R.string.super_create_task_scroe0);
						mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					} else {
						mDeadlineBtn.setVisibility(View.VISIBLE);
						mTypeBtn.setVisibility(View.VISIBLE);
						mTitleText.setText(ralrano.core.R.string.super_lightapp_title);
						mScoreLayout.setVisibility(View.VISIBLE);
						mScore = -1;
						mGeiScore.setTextColor(Color.parseColor("#b5b5b5"));
						mGeiScore.setText(ralrano.core.R.string.super_add_member_hint_3);
						mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
					}
				}
			}
		});

		// These lookups must come before anything toggles the tool switch, since its listener
		// writes to mGeiScore and mScoreLayout.
		mGeiScore = (TextView) getView().findViewById(R.id.create_gei_setting_tv);
		mScoreLayout = (RelativeLayout) getView().findViewById(R.id.create_gei_pick);
		mScoreLayout.setOnClickListener(this);
		mTitleLeftBtn.setOnClickListener(this);

		mSendToBtn.setOnClickListener(this);
		mTypeBtn.setOnClickListener(this);
		mDeadlineBtn.setOnClickListener(this);
		mConfirmPushBtn.setOnClickListener(this);


		// TitleTextWatcher is a field initialised when the fragment is constructed, so it already
		// exists here.
		mTitleEdit.addTextChangedListener(TitleTextWatcher);
		mTitleEdit.setSelection(mTitleEdit.length());

		// With an empty title the count reads 32.
		calculateLeftCount();

		// default deadline: one week from now
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// 7 * 24 * 60 * 60 * 1000 is 604,800,000, which still fits in int before being added to
		// the long time; the same yyyy-MM-dd text is later sent with " 23:59:59" appended.
		String nextWeekDay = df.format(System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000);
		mDeadlineText.setText(nextWeekDay);
		mTypeText.setText(mDefaultTypeTxt);

		if (mIsToolEdit) {
			mConfirmPushBtn.setText(ralrano.core.R.string.super_create_edit_confirm);
			// isSubmitButtonEnable also returns true at once in edit mode, so later re-checks keep
			// it enabled.
			mConfirmPushBtn.setEnabled(true);

			// 编辑状态下，需要隐藏“是否分享”和“分类”功能
			mToolSwitchBtn.setChecked(true);
			// The setChecked(true) just above already ran the tool-switch listener, which outside
			// AppConfig.KOOKO_PACKAGE hid deadline, category and score and set the score to 0.
			mToolSwitchLayout.setVisibility(View.GONE);
			mTypeBtn.setVisibility(View.GONE);

            // 设置默认的标题信息和分享权限
            if (mToolEditObj != null) {

                // The existing name and share flag come from content[0].content; setting the title
                // text runs the title watcher, so a longer name is cut to the limit.
                JSONArray contentArr = mToolEditObj.optJSONArray("content");
                if (contentArr != null && contentArr.length() > 0) {
                    JSONObject editContentObj = contentArr.optJSONObject(0);
                    JSONObject contentObj = editContentObj.optJSONObject("content");
                    mTitleEdit.setText(contentObj.optString("name"));

                    // Checking the share switch runs its listener: under AppConfig.KOOKO_PACKAGE a
                    // true value hides the deadline, tool and category rows; otherwise it only
                    // sets mShareEnable.
                    mShareSwitchBtn.setChecked(contentObj.optBoolean("share_able", false));
                }
            }
		}  else if (mIsResend) {
            // In resend mode the left button reads cancel, and onClick shows the host's give-up
            // dialog instead of going back to page 0.
            mTitleLeftBtn.setText(ralrano.core.R.string.dialog_btn_cancel);
        }

		// For the three package suffixes tested here the tool row is hidden, but the tool switch
		// keeps the state set above and is still read by the request code.
		if (AppConfig.getPackage().endsWith(AppConfig.LENOVO_LOS_PACKAGE)
				|| AppConfig.getPackage().endsWith(AppConfig.LZ_PACKAGE)
				|| AppConfig.getPackage().endsWith(AppConfig.ZJ_PACKAGE)) {
			mToolSwitchLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 获取任务名称
	 *
	 * @return
	 */
	public String getName() {
		// Returns the title with leading and trailing whitespace removed, so an all-space title
		// gives an empty string.
		String name = mTitleEdit.getText().toString();
		if (name == null) return null;
		return name.trim();
	}

	/**
	 * Rules: edit mode is always allowed. Otherwise a title and a score (not -1) are both needed.
	 * In member mode the select-all flag or at least one member is needed, and in condition mode a
	 * non-empty period is needed. Because the title check uses raw length, a title of spaces alone
	 * passes here and is rejected later in onClick.
	 */
	private boolean isSubmitButtonEnable() {
		if (this.mIsToolEdit) return true;
		if (mTitleEdit.length() == 0 || mScore == -1) return false;
		if (!mIsMeberConditions) {
			if (!mIsSelectAllMode && (mMembers == null || mMembers.size() == 0)) return false;
		} else {
			if (TextUtils.isEmpty(mPeriodEdit.getText().toString())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 统计输入字数
	 */
	private void calculateLeftCount() {
		// Shows the remaining width: for "abc" the width is floor(1.5) = 1, so the tip shows 31.
		mTitleCountTip.setText(String.valueOf((MAX_TITLE_COUNT - calculateInputCount())));
	}

	private long calculateInputCount() {
		return calculateLength(mTitleEdit.getText().toString());
	}

	// ASCII characters count as half, all others as one
	private long calculateLength(CharSequence c) {
		// Code 0 and codes from 127 up count as one unit; for "ab" followed by one non-ASCII
		// character the total is 0.5 + 0.5 + 1 = 2.
		double len = 0;
		for (int i = 0; i < c.length(); i++) {
			int tmp = (int) c.charAt(i);
			if (tmp > 0 && tmp < 127) {
				len += 0.5;
			} else {
				len++;
			}
		}
		// Flooring drops a half unit, so 65 ASCII characters measure 32.5 -> 32 and are not over
		// the limit.
		return (long) Math.floor(len);
	}

	private TextWatcher TitleTextWatcher = new TextWatcher() {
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
			// The cursor position is saved before any deletion so the trimming can work backwards
			// from where text was typed.
			editStart = mTitleEdit.getSelectionStart();
			editEnd = mTitleEdit.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			mTitleEdit.removeTextChangedListener(TitleTextWatcher);

			// Each pass removes the character before the cursor (the one just typed) and moves the
			// cursor back. With the cursor at 0 it removes from the end instead. For example,
			// typing a 33rd non-ASCII character at the end removes range 32..33 and leaves the
			// cursor at 32.
			while (calculateLength(s.toString()) > MAX_TITLE_COUNT) { // 当输入字符个数超过限制的大小时，进行截断操作
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				} else {
					s.delete(s.length() - 1, s.length());
				}
			}
			// The cursor lands where trimming stopped, not at the end of the text.
			mTitleEdit.setSelection(editStart);

			// 恢复监听器
			mTitleEdit.addTextChangedListener(TitleTextWatcher);
			// The count and the button are refreshed after the listener is re-added, so they
			// reflect the trimmed text.
			calculateLeftCount();
			mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		// The keyboard is hidden on both resume and pause using the title field's window token.
		hideSoftInputBoarder();
	}

	private void hideSoftInputBoarder() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mTitleEdit.getWindowToken(), 0);
	}

	@Override
	public void onPause() {
		super.onPause();

		hideSoftInputBoarder();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mRequestHelper != null) {
			mRequestHelper.cancelRequest();
		}
	}

	@Override
	public void onClick(View v) {
        // Taps that GKUtils treats as a fast double click are dropped, so one tap cannot start two
        // screens or two uploads.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
		// Clicks are ignored once the activity is gone or finishing, since every branch uses it to
		// start screens or show dialogs.
		if (getActivity() == null || getActivity().isFinishing()) return;
		if (v == mTitleLeftBtn) {
			hideSoftInputBoarder();
			// Both branches cast the activity to SuperCreateHtmlPager; another host would throw a
			// ClassCastException.
			if (mIsResend) {
				((SuperCreateHtmlPager) getActivity()).showGiveupCreateDialog();
			} else {
				((SuperCreateHtmlPager) getActivity()).switchToFragment(0);
			}
		} else if (v == mSendToBtn) {
			// In edit mode the member picker opens directly; for a new task a selection window
			// opens first and its result goes to the activity under ADD_DIALOG_CODE.
			if (mIsToolEdit) {
				Intent intent = new Intent(getActivity(), SuperCreateAddMemberPager.class);
				// 如果是全部用户选择，且 filterPararms 为空，则表示是全部
				if (mIsSelectAllMode
						&& GeneralTools.isEmpty(mSelectAllFilterParams)) {
					// Select-all is passed on only when no filter is set; a filtered selection
					// reopens with select-all off and the saved members.
					intent.putExtra("is_select_all_mode", true);
				} else {
					intent.putExtra("is_select_all_mode", false);
				}
				intent.putExtra("is_pushtask_feature", true);

				intent.putParcelableArrayListExtra("selected_members",
						(ArrayList<? extends Parcelable>) mMembers);

				// Started through the activity, so the result arrives in the activity's
				// onActivityResult rather than this fragment's.
				getActivity().startActivityForResult(intent, SuperCreateHtmlPager.ADD_MEMBER_CODE);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			} else {
				Intent intent = new Intent(getActivity(), SuperCreateSelectWindow3.class);
				getActivity().startActivityForResult(intent, SuperCreateHtmlPager.ADD_DIALOG_CODE);
			}
        } else if (v == mScoreLayout) {
            // The callback stores any score it gets but only maps 0 to 3 to labels; another value
            // would leave the previous label showing.
            mScoreDialog = new SuperCreateChoseScoreDialog(getActivity(), new SuperCreateChoseScoreDialog.OnChoseScoreDialog() {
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
                    mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
                    mScoreDialog.dismiss();
                }
            });


            mScoreDialog.show();
        } else if (v == mTypeBtn) {
			Intent intent = new Intent(getActivity(), SuperCreateAddTypePager.class);
			if (mTypeJsonObj != null)
				intent.putExtra("selected_id", mTypeJsonObj.optString("id"));
			getActivity().startActivityForResult(intent, SuperCreateHtmlPager.ADD_TYPE_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (v == mDeadlineBtn) {
			// The calendar view is built in ShowDatePickerDialogThread with the wait dialog shown
			// around it.
			new ShowDatePickerDialogThread().execute();
		} else if (v == mConfirmPushBtn) {
			// Rejects a title that is only whitespace, which the length-based button check lets
			// through.
			if (GeneralTools.isEmpty(mTitleEdit.getText().toString().trim())) {
				GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_title_empty));
			} else {
				// Resend reuses the host's material id without uploading. Edit uploads only when
				// the host says the material changed, otherwise building params with no material
				// id. A new task always uploads first.
				if (mIsResend) {
					if (getActivity() != null && getActivity() instanceof SuperCreateHtmlPager) {
						String materialId = ((SuperCreateHtmlPager) getActivity()).getMatrialId();
						new BuildLightAppParamsTask(materialId).execute();
					}
				} else if (mIsToolEdit) {
					// 编辑
					if (getActivity() != null && getActivity() instanceof SuperCreateHtmlPager) {
						if (((SuperCreateHtmlPager) getActivity()).shouldUploadMatrial()) {
							// The wait dialog shown here is dismissed by the upload-failure alert
							// or by the publish or edit callbacks.
							mWaitDialog.show();
							submitToMaterailLib();
						} else {
							new BuildLightAppParamsTask(null).execute();
						}

					}
				} else {
					mWaitDialog.show();
					submitToMaterailLib();
				}
			}
		}
	}

	/**
	 * 设置发送类型
	 *
	 * @param sendToType
	 */
	public void setSendToType(int sendToType) {
		// 0 opens the member picker with the current selection and 1 opens the conditions filter;
		// any other value does nothing.
		if (sendToType == 0) {
			/* 批量用户选择 */
			Intent intent = new Intent(getActivity(), SuperCreateAddMemberPager.class);
			intent.putExtra("is_pushtask_feature", true);
			if (mIsSelectAllMode && GeneralTools.isEmpty(mSelectAllFilterParams)) {
				intent.putExtra("is_select_all_mode", true);
			} else {
				intent.putExtra("is_select_all_mode", false);
			}

			intent.putParcelableArrayListExtra("selected_members",
					(ArrayList<? extends Parcelable>) mMembers);

			getActivity().startActivityForResult(intent, SuperCreateHtmlPager.ADD_MEMBER_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		} else if (sendToType == 1) {
			Intent intent = new Intent(getActivity(), SuperUserConditionsFilterPager.class);
			getActivity().startActivityForResult(intent, SuperCreateHtmlPager.ADD_CONTITION_CODE);
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
		}
	}

	/**
	 * 选择人员条件是设置
	 *
	 * @param autoTaskJson
	 * @param description
	 */
	public void setSendToConditions(String autoTaskJson, String description) {
		// Switches to condition mode: the period row appears and the submit button now requires a
		// period instead of members.
		mAutoTaskJson = autoTaskJson;
		mDescription = description;

		mIsMeberConditions = true;

		mPeriodLayout.setVisibility(View.VISIBLE);
		mSendToText.setTextColor(Color.parseColor("#313131"));
		mSendToText.setText(getString(ralrano.core.R.string.super_auto_task_is_condition));

		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * Builds the material body from fixed type, product_line, category and size values plus the
	 * trimmed title and the host's page URL. On success it chains into BuildLightAppParamsTask
	 * with the returned id.
	 */
	private void submitToMaterailLib() {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("type", 17);
		param.put("product_line", 0);
		param.put("category", 5);
		param.put("title", mTitleEdit.getText().toString().trim());
		if (getActivity() != null && getActivity() instanceof SuperCreateHtmlPager) {
			param.put("url", ((SuperCreateHtmlPager) getActivity()).getHtmlAddress());

			// The description falls back to the trimmed title when the host gives an empty one or
			// the host is not a SuperCreateHtmlPager.
			String descrip = ((SuperCreateHtmlPager) getActivity()).getUrlDescrip();
			if (!TextUtils.isEmpty(descrip)) {
				param.put("description", descrip);
			} else {
				param.put("description", mTitleEdit.getText().toString().trim());
			}
		} else {
			param.put("description", mTitleEdit.getText().toString().trim());
		}

		param.put("size", 1000);

		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					String url = response.optString("url");
					// An empty url or the text "null" counts as a failed upload, as does a null
					// response.
					if (!GeneralTools.isEmpty(url) && !"null".equals(url)) {
						// This id becomes content.material_id in the request map.
						String materialId = response.optString("id");
                        new BuildLightAppParamsTask(materialId).execute();

					} else {
						showMatrialUploadFailedAlert();
					}
				} else {
					showMatrialUploadFailedAlert();
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showMatrialUploadFailedAlert();
			}
		};

		String url = AppConfig.getHost() + "material/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, param, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
	}

	/**
	 * The wait dialog is dismissed before the alert; the retry button shows it again and re-runs
	 * the whole upload, re-reading the current title.
	 */
	private void showMatrialUploadFailedAlert() {
		mWaitDialog.dismiss();
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_upload_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				mWaitDialog.show();
				submitToMaterailLib();
			}
		});

		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	/**
	 * Replaces the member selection and shows a summary. For example, 3 type-0 and 2 type-1
	 * entries outside select-all read as "3" plus the member label, a comma, then "2" plus the
	 * group label. In select-all mode totalMemberCount is the starting member count before entries
	 * are added. With an empty filter the all-members label wins regardless of counts.
	 */
	public void setSendToMembers(boolean isSelectAllMode, int totalMemberCount, String selectAllFilterParams, List<SuperMemberEntity> result) {
		mIsSelectAllMode = isSelectAllMode;
		mSelectAllFilterParams = selectAllFilterParams;
		int memberCount = 0;
		int groupCount = 0;

		mIsMeberConditions = false;

		mPeriodLayout.setVisibility(View.GONE);

		// Entries are copied into this fragment's own list, which the picker intents later pass as
		// a parcelable ArrayList.
		mMembers.clear();
		if (result != null && result.size() > 0) {
			mMembers.addAll(result);
		}
		if (mIsSelectAllMode) {
			memberCount = totalMemberCount;
		}
		for (SuperMemberEntity entity : mMembers) {
			if (entity.getMemberType() == 0) {
				memberCount++;
			}
			if (entity.getMemberType() == 1) {
				groupCount++;
			}
		}

		if (this.mIsSelectAllMode
				&& GeneralTools.isEmpty(this.mSelectAllFilterParams)) {
			// 全部发送
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(ralrano.core.R.string.super_all_members);
		} else if (memberCount != 0 && groupCount != 0) {
			mDefaultMemberTxt = memberCount
					+ getString(ralrano.core.R.string.super_course_one_member) + ","
					+ groupCount + getString(ralrano.core.R.string.super_course_one_group);

			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		} else if (memberCount != 0) {
			mDefaultMemberTxt = memberCount + getString(ralrano.core.R.string.super_course_one_member);
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		} else if (groupCount != 0) {
			mDefaultMemberTxt = groupCount + getString(ralrano.core.R.string.super_course_one_group);
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		} else {
			mDefaultMemberTxt = getString(ralrano.core.R.string.survey_sendto_hint);
			mSendToText.setTextColor(Color.parseColor("#313131"));
			mSendToText.setText(mDefaultMemberTxt);
		}

		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * A null argument keeps the previous category, and the label is only set once a category
	 * exists.
	 */
	public void setTypeValue(JSONObject object) {
		if (object != null) {
			mTypeJsonObj = object;
		}
		if (mTypeJsonObj != null)
			mTypeText.setText(mTypeJsonObj.optString("name"));
		mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
	}

	/**
	 * Builds a calendar that runs from now to one year ahead with today preselected; onPostExecute
	 * shows it only when the view was created.
	 */
	class ShowDatePickerDialogThread extends AsyncTask<Void, Boolean, Boolean> {
		@Override
		protected void onPreExecute() {

			mWaitDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			final Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, 1);
			mDatePickView = (CalendarPickerView) getActivity().getLayoutInflater().inflate(R.layout.calendar_picker_dialog, null,
					false);
			mDatePickView.init(new Date(), calendar.getTime()).withSelectedDate(new Date());

			if (mDatePickView != null) {
				return true;
			} else {
				return false;
			}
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

								SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
								// The chosen date is formatted in the same yyyy-MM-dd form as the
								// default deadline.
								String selectDate = df.format(mDatePickView.getSelectedDate().getTime());
								mDeadlineText.setText(selectDate);
								mConfirmPushBtn.setEnabled(isSubmitButtonEnable());
							}
						});

				builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
				mDatePickDialog = builder.create();
				mDatePickDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						// The calendar's dimensions are fixed once the dialog is on screen.
						mDatePickView.fixDialogDimens();
					}
				});
				mDatePickDialog.show();
				// The custom height is applied after show(), using the calendar_max_height
				// dimension.
				int height = getResources().getDimensionPixelSize(ralrano.core.R.dimen.calendar_max_height);
				mDatePickDialog.setCustomViewHeight(height);

			}
			// Dismissed whether or not the picker was shown, balancing onPreExecute.
			mWaitDialog.dismiss();
		}
	}

	/**
	 * 编辑LightApp
	 */
	private void editLightApp(int toolId, Map<String, Object> params) {
		// Sends a PUT with the built map to the tool's management URL. A non-null response shows a
		// success alert whose confirm sets RESULT_OK and finishes the activity; a null response
		// only dismisses the wait dialog.
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mWaitDialog.dismiss();
				if (response != null) {
					AlertHelper.show1BAlert(getActivity(), ralrano.core.R.string.modify_success, new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									if (getActivity() != null
											&& !getActivity().isFinishing()) {
										Intent intent = new Intent();
										getActivity().setResult(
												Activity.RESULT_OK, intent);
										getActivity().finish();
									}

								}
							}, ralrano.core.R.string.dialog_btn_confirm,
							ralrano.core.R.string.dialog_general_title);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mWaitDialog.dismiss();
				// 401 and 403 show the token-expired alert with no retry; any other error offers a
				// retry with the same id and params.
				if (error != null && error.networkResponse != null) {
					int errorCode = error.networkResponse.statusCode;
					switch (errorCode) {
						case 401:
						case 403:
							LogicUtils.getInstance().showAlertAfterTokenExpired(
									getActivity());
							return;
					}
				}
				AlertHelper.show2BAlert(getActivity(), ralrano.core.R.string.modify_failed, new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								editLightApp(toolId, params);
							}
						}, ralrano.core.R.string.action_retry, null,
						ralrano.core.R.string.dialog_btn_cancel, ralrano.core.R.string.dialog_general_title);
			}
		};

		String url = AppConfig.getHost() + "toolkit/tool/management/"
				+ toolId + "/";
		mRequestHelper.getJSONObject4Put(url, params,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);
	}

	/**
	 * 提交task到后台，发布任务
	 */
	private void publishLightApp(final Map<String, Object> requestParams) {
		// POSTs the built map. A non-null response with code 0 shows success, any other code
		// offers a retry, and a null response only dismisses the wait dialog.
		Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
                mWaitDialog.dismiss();
				if (response != null) {
					int code = response.optInt("code");
					if (code == 0) {
						showDialogWhenPublishSuccessed();
					} else {
						showDialogWhenPublishFailed(requestParams);
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                mWaitDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int errorCode = error.networkResponse.statusCode;
                    switch (errorCode) {
                        case 401:
                        case 403:
                            LogicUtils
                                    .getInstance()
                                    .showAlertAfterTokenExpired(
                                            getActivity());
                            return;
                        // A 400 shows a single-button failure alert without a retry, unlike other
                        // errors.
                        case 400:
                            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(getActivity());
                            builder.setTitle(ralrano.core.R.string.dialog_general_title);
                            builder.setMessage(getString(ralrano.core.R.string.super_create_failed));
                            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                            builder.create().show();
                            return;
                    }
                }

				showDialogWhenPublishFailed(requestParams);
			}
		};

		// The switch read here is the same one that marks a tool: the share switch under
		// AppConfig.KOOKO_PACKAGE, the tool switch otherwise. A tool goes to the toolkit
		// quick-publish URL. Otherwise the V3 host gets the auto URL in condition mode and the
		// plain quick-publish URL in member mode.
		String url;
        boolean isShare;
        if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            isShare = mShareSwitchBtn.isChecked();
        } else {
            isShare = mToolSwitchBtn.isChecked();
        }
        if (isShare) {
            url = AppConfig.getHost() + "toolkit/tool/quick-publish/";
        } else {
            if (mIsMeberConditions) {
                url = AppConfig.getHostV3() + "notification/task/quick-publish-auto/";
            } else {
                url = AppConfig.getHostV3() + "notification/task/quick-publish/";
            }
        }

		mRequestHelper.getJSONObject4PostWithJsonParam(url, requestParams,
				AppConfig.HTTP_TIMEOUT, true, successListener,
				errorListener);

	}

	/**
	 * The retry posts the same map again, without rebuilding it from the current fields.
	 */
	private void showDialogWhenPublishFailed(final Map<String, Object> requestParams) {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.plantask_publish_again, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						publishLightApp(requestParams);
					}
				});

		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	/**
	 * On confirm it asks the listener held by SuperHistoryTaskFragment.listeners to refresh, if
	 * one is set, then closes the activity with a slide-out animation.
	 */
	private void showDialogWhenPublishSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder( getActivity());
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.plantask_publish_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						OnTaskRefreshListener listener = (OnTaskRefreshListener) SuperHistoryTaskFragment.listeners.getListener();
						if (listener != null) {
							listener.onTaskRefresh();
						}
						if (getActivity() != null) {
							getActivity().finish();
							getActivity().overridePendingTransition(
									R.anim.v4_anim_zoomin_100p_3s,
									R.anim.v4_anim_right_out_3s);
						}

					}
				});
		builder.create().show();
	}

	/**
	 * Turns the shared fields into the request map for publish or edit. Any exception while
	 * building, such as bad JSON text or a non-numeric period, yields null, and onPostExecute then
	 * shows a failure toast.
	 */
	class BuildLightAppParamsTask extends AsyncTask<Void, Map<String, Object>, Map<String, Object>> {

		private String mMatrialId;

		public BuildLightAppParamsTask(String materialId) {
			super();
			this.mMatrialId = materialId;
		}

		@Override
		protected Map<String, Object> doInBackground(Void... arg0) {
			Map<String, Object> requestParams = new HashMap<String, Object>();
			try {
				requestParams.put("name", mTitleEdit.getText().toString().trim());
				requestParams.put("expired_time", mDeadlineText.getText().toString().trim() + " 23:59:59");
                // Tools always get reward level 0; other tasks send mScore.
                boolean isTool = AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())
                        ? mShareSwitchBtn.isChecked() : mToolSwitchBtn.isChecked();
                if (isTool) {
                    requestParams.put("reward_points_level", 0);
                } else {
                    requestParams.put("reward_points_level", mScore);
                }
				if (mTypeJsonObj != null)
					requestParams.put("category", mTypeJsonObj.optInt("id"));

				// Member mode sends send_to_all, or a user_search object (empty when there is no
				// filter) plus ids. Condition mode sends an "auto" object instead.
				if (!mIsMeberConditions) {
					if (mIsSelectAllMode
							&& GeneralTools.isEmpty(mSelectAllFilterParams)) {
						requestParams.put("send_to_all", true);
					} else {
						if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
							requestParams.put("user_search", new JSONObject());
						} else {
							requestParams.put("user_search", new JSONObject(mSelectAllFilterParams));
						}

						// need params : users,groups
						if (mMembers != null && mMembers.size() > 0) {
							// Groups contribute their "id" and members their "user" from each
							// entry's member JSON; optInt gives 0 when a key is missing, and an
							// empty array is left out of the map.
							JSONArray groupArray = new JSONArray();
							JSONArray userArray = new JSONArray();
							for (SuperMemberEntity entity : mMembers) {
								if (entity.getMemberType() == 1) {
									// 群
									JSONObject object = new JSONObject(entity.getMemberJson());
									groupArray.put(object.optInt("id"));
								}
							}
							for (SuperMemberEntity entity : mMembers) {
								if (entity.getMemberType() == 0) {
									// 成员
									JSONObject object = new JSONObject(entity.getMemberJson());
									userArray.put(object.optInt("user"));
								}
							}

							if (groupArray.length() > 0) {
								requestParams.put("groups", groupArray);
							}

							if (userArray.length() > 0) {
								requestParams.put("users", userArray);
							}
						}
					}
				} else {
					// 人员选择条件

					JSONObject autoJson = new JSONObject();

					autoJson.put("auto_search_conditions", new JSONObject(mAutoTaskJson));
					autoJson.put("description", mDescription);
					autoJson.put("is_change_conditions", false);
					// The period is typed in days and sent in seconds, e.g. 7 becomes 604,800. In
					// int, 24,855 days is the largest count whose seconds fit. A parse failure is
					// caught below, and no map is returned.
					int second = Integer.parseInt(mPeriodEdit.getText().toString().trim()) * 24 * 60 * 60;
					autoJson.put("auto_task_period", second);

					requestParams.put("auto", autoJson);
				}


				JSONObject contentObj = new JSONObject();
				contentObj.put("type", "lightapp");
				// No material id is sent when the edit path skipped the upload.
				if (!GeneralTools.isEmpty(mMatrialId)) {
					contentObj.put("material_id", mMatrialId);
				}

				contentObj.put("share_able", mShareEnable ? 1 : 0);

				if (getActivity() != null && getActivity() instanceof SuperCreateHtmlPager) {
					// The icon URL is added only when the host is a SuperCreateHtmlPager.
					contentObj.put("icon", ((SuperCreateHtmlPager) getActivity()).getIconUrl());
				}

				requestParams.put("content", contentObj);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return requestParams;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Null means building failed, so the wait dialog is closed here because no request
			// will follow.
			if (result == null) {
				mWaitDialog.dismiss();
				GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_create_failed));
				return;
			}
			// Edit mode PUTs to the tool id read in onCreate; otherwise the map is published.
			if (mIsToolEdit) {
				editLightApp(mToolEditId, result);
			} else {
				publishLightApp(result);
			}

		}
	}
}
