/*
 * Runs a password recovery screen: the user requests a verification code, then submits it to reset
 * the password. onCreate reads the method, address, account, domain and two flags from the
 * launching intent, builds the views, then syncs the get-code button with the
 * VerifyCodeTimerHelper singleton, whose countdown may already be running. A click on the get-code
 * button leads to sendGetMaskRequest, which starts the countdown on success; a click on the
 * confirm button leads to sendResetPasswordRequest. The activity registers with the static
 * listeners proxy and restyles the button in its three VerifyCodeTimerCallback methods.
 * finishActivity stores the typed code back into the singleton so a later launch can refill it.
 */
package com.ralrano.model.login;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FindPasswordPager extends BaseActivity implements View.OnClickListener, VerifyCodeTimerCallback {
	public final static String TAG = "FindPasswordPager";
	/**
	 * Static, so one proxy serves every instance; initViews adds each instance and onDestroy
	 * removes it.
	 */
	public static MPSMonitorProxy listeners = new MPSMonitorProxy(VerifyCodeTimerCallback.class);

    
    private RelativeLayout mRootLayout;
    private RelativeLayout mTitleLayout;
	private View mTitleBar;
    private ImageView mBackBtn;
    private LinearLayout mPasswordTitleLayer;
    private RelativeLayout mPhoneLayout;

	private EditText mMaskCodeEdit;
	private EditText mPhoneOrEmailEdit;
    private TextView mConfirmBtn;
    private TextView mNoticeLable;
    private TextView mPasswordReceiveLable;

	private Button mGetMaskBtn;

	/**
	 * Taken from "find_password_start_timer"; outside edit mode, true makes onCreate restart the
	 * countdown instead of mirroring it.
	 */
	private boolean mShouldStartTimer;
	private String mFindPasswordAddress;
	private String mFindPasswordAccount;
	private String mFindPasswordDomain;
	/**
	 * 1 means phone and 2 means email, defaulting to 1 when the intent lacks the extra; a
	 * successful get-code response replaces it with the server's "method".
	 */
	private int mFindPasswordMethod;
	/**
	 * Edit mode: the user types a phone number, the title layer and notice are hidden, and the
	 * get-code request goes to the "ex" endpoint with the phone added.
	 */
	private boolean mEditPhone;


	/**
	 * Created with TAG; cancelRequest is called on it when the wait dialog is cancelled.
	 */
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_find_password_pager);

		mShouldStartTimer = getIntent().getBooleanExtra("find_password_start_timer", false);
		mFindPasswordMethod = getIntent().getIntExtra("find_password_method", 1);
		mFindPasswordAddress = getIntent().getStringExtra("find_password_address");
		mFindPasswordAccount = getIntent().getStringExtra("find_password_account");
		mFindPasswordDomain = getIntent().getStringExtra("find_password_domain");
		mEditPhone = getIntent().getBooleanExtra("find_password_start_edit", false);

		initViews();
		// Edit mode stops any countdown and leaves the code field empty; otherwise the field is
		// refilled with the code finishActivity saved, with the cursor moved to the end.
		if (mEditPhone) {
			VerifyCodeTimerHelper.getInstance().stopFindPasswordTimer();
		} else {
			final String maskCode = VerifyCodeTimerHelper.getInstance().getFindPasswordMaskCode();
			mMaskCodeEdit.setText(maskCode);
			mMaskCodeEdit.setSelection(mMaskCodeEdit.length());
			// Stops before starting, so a countdown that is already running is not left alongside
			// the new one.
			if (mShouldStartTimer) {
				VerifyCodeTimerHelper.getInstance().stopFindPasswordTimer();
				VerifyCodeTimerHelper.getInstance().startFindPasswordTimer();
			} else {
				// With no restart requested, the button mirrors the shared countdown: its
				// remaining seconds if one runs, else the ready state; a null timer leaves the
				// styling from initViews.
				if (VerifyCodeTimerHelper.getInstance().isFindPasswordTimerStart()) {
					VerifyCodeTimerHelper.FindPasswordVerifyCodeTimer timer = VerifyCodeTimerHelper.getInstance().getFindPasswordVerifyCodeTimer();
					if (timer != null) {
						onTimerTick(timer.seconds);
					}
				} else {
					onTimerFinish();
				}
			}
		}
	}

	/**
	 * Must run before the timer sync in onCreate, since onTimerTick and onTimerFinish use
	 * mGetMaskBtn, which is found here.
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		listeners.addListener(this);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelable wait dialog; cancelling it aborts the request in flight on mRequestHelper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mTitleBar = findViewById(R.id.title_bar);
		mBackBtn = (ImageView) findViewById(R.id.back_btn);

		mMaskCodeEdit = (EditText) findViewById(R.id.password_mask_code_edit);
		mPhoneOrEmailEdit = (EditText) findViewById(R.id.password_mask_phone_edit);
		mConfirmBtn = (TextView) findViewById(R.id.password_confirm_btn);

		mNoticeLable = (TextView) findViewById(R.id.password_notice_lable);
		mGetMaskBtn = (Button) findViewById(R.id.get_mask_btn);
		mPasswordReceiveLable = (TextView) findViewById(R.id.password_receive_lable);
		mPasswordTitleLayer = (LinearLayout) findViewById(R.id.password_title_layer);

		mTitleLayout = (RelativeLayout) findViewById(R.id.title_bar);
        mRootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		mPhoneLayout = (RelativeLayout) findViewById(R.id.password_mask_phone_layout);

		mGetMaskBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);

		mPhoneOrEmailEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-enables the button once the field holds text and no countdown runs; this is
				// how the greyed button of edit mode becomes usable. Clearing the text does not
				// grey it again.
				boolean timerStart = VerifyCodeTimerHelper.getInstance().isFindPasswordTimerStart();
				if (s.length() > 0 && !timerStart) {
					mGetMaskBtn.setClickable(true);
					mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
					mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_red);
					mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
				}
			}
		});

		// Picks one of three contact numbers for the notice by package; the email branch below
		// overwrites this text with passwd_to_notice2.
		if(AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage()))
			mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice, "400-000-0001"));
		else if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
			mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice, "13800000000"));
		}
		else
			mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice, "400-000-0000"));


        // One package gets its own background and colours; every other package only sets the
        // button label.
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            mRootLayout.setBackgroundResource(R.drawable.ic_v4_login_bg);
            mTitleLayout.setBackgroundColor(Color.parseColor("#4d818080"));
            mMaskCodeEdit.setTextColor(Color.parseColor("#949296"));
            mMaskCodeEdit.setHintTextColor(Color.parseColor("#949296"));
            mPasswordReceiveLable.setTextColor(Color.parseColor("#949296"));
            mConfirmBtn.setBackgroundColor(Color.parseColor("#d6000f"));
            mConfirmBtn.setTextColor(Color.WHITE);
        } else {
            mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
        }
    
		// In edit mode the button starts grey and unclickable until the text watcher enables it.
		if (mEditPhone) {
			mPasswordTitleLayer.setVisibility(View.GONE);
			mNoticeLable.setVisibility(View.GONE);
			mGetMaskBtn.setClickable(false);
			mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_grey);
			mGetMaskBtn.setTextColor(Color.parseColor("#7c7c7c"));
		} else {
			mNoticeLable.setVisibility(View.VISIBLE);
			// Outside edit mode the phone field is hidden and the label shows the address after a
			// method-specific prefix; a method other than 1 or 2 leaves both untouched.
			if (mFindPasswordMethod == 1) {     // phone
				mPhoneLayout.setVisibility(View.GONE);
				mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title1) +
						mFindPasswordAddress);
			} else if (mFindPasswordMethod == 2) {  // email
				mPhoneLayout.setVisibility(View.GONE);
				mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title) +
						mFindPasswordAddress);
				mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice2, "400-000-0000"));
				if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
					mNoticeLable.setText(getString(ralrano.core.R.string.passwd_to_notice2, "13800000000"));
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// This removes only this instance from the static proxy, so any other instance stays
		// registered.
		listeners.removeListener(this);
		super.onDestroy();
}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so one double tap cannot send two requests.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (v == mBackBtn) {
			finishActivity();
		} else if (v == mConfirmBtn) {
			// An empty or whitespace-only code shows a toast instead of sending a request.
			if (GeneralTools.isEmpty(mMaskCodeEdit.getText().toString().trim())) {
				GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.quick_ex_input_mask);
			} else {
				sendResetPasswordRequest();
			}
		} else if (v == mGetMaskBtn) {
			// The phone check applies only in edit mode with a method other than 2; for example,
			// method 1 with an invalid number shows an alert and sends nothing.
			if (mEditPhone && mFindPasswordMethod != 2) {
				String phoneNumber = mPhoneOrEmailEdit.getText().toString().trim();
				if (GeneralTools.checkPhoneNumber(phoneNumber)) {
					sendGetMaskRequest();
				} else {
					AlertHelper.show1BAlert(FindPasswordPager.this, ralrano.core.R.string.find_psd_phone_check, null, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_general_title);
				}
			} else {
				sendGetMaskRequest();
			}
		}
	}

	private void sendGetMaskRequest() {
		if (!GeneralTools.isNetworkConnected()) {
			GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.common_network_disable);
			return;
		}
		// Dismissing first resets a dialog that may still be showing from an earlier request.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Any non-null response reveals the title layer before the code is read, even for
				// error codes; 40203, 40399 and 40307 each show an alert, and other nonzero codes
				// do nothing more.
				if (response != null) { 	//已经读取到新的密保方式
					mPasswordTitleLayer.setVisibility(View.VISIBLE);
					int code = response.optInt("code");
					if (code == 40203) {
						AlertHelper.show1BAlert(FindPasswordPager.this, ralrano.core.R.string.account_error);
					} else if (code == 40399) {
						AlertHelper.show1BAlert(FindPasswordPager.this, ralrano.core.R.string.find_psd_account_more_three, null, ralrano.core.R.string.dialog_btn_confirm, ralrano.core.R.string.dialog_general_title);
					} else if(code == 40307) {
						AlertHelper.show1BAlert(FindPasswordPager.this, ralrano.core.R.string.passwd_call_admin);
					} else if (code == 0) {
						// With code 0 the "detail" object replaces the method and address,
						// relabels the screen and starts the countdown; for example {"method":2}
						// switches to the email prefix and to the mail wording in the reset
						// dialog. If detail is missing, no countdown starts.
						JSONObject json = response.optJSONObject("detail");
						if (json != null) {     //获取最新的密保选项
							mFindPasswordMethod = json.optInt("method");
							mFindPasswordAddress = json.optString("address");
							if (mFindPasswordMethod == 1) { //phone
								mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title1) +mFindPasswordAddress);
							} else if (mFindPasswordMethod == 2) {	//email
								mPasswordReceiveLable.setText(getString(ralrano.core.R.string.passwd_input_mask_title)+mFindPasswordAddress);
							}
							mPasswordReceiveLable.setVisibility(View.VISIBLE);
							VerifyCodeTimerHelper.getInstance().startFindPasswordTimer();
						}
					}
				} else {
					GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
				}
			}
		};
		Response.ErrorListener errlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Status 401 or 403 shows the token-expired alert and 400 shows passwd_unset_info;
				// other statuses, and errors without a network response, share
				// passwd_getinfo_failed.
				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;
					if (status == 401
							|| status == 403) {		//try to relogin
						LogicUtils.getInstance().showAlertAfterTokenExpired(FindPasswordPager.this);
					} else if(status == 400) {
						GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_unset_info);
					} else {
						GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
					}
				} else {
					GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
				}
			}
		};

		// Normally posts account and domain to getHostV3() + "user/resetpasswd/"; edit mode adds
		// the trimmed "phone" and switches to "user/resetpasswd/ex/".
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", mFindPasswordAccount);
		params.put("domain", mFindPasswordDomain);
		String url = AppConfig.getHostV3() + "user/resetpasswd/";
		if (mEditPhone) {
			params.put("phone", mPhoneOrEmailEdit.getText().toString().trim());
			url = AppConfig.getHostV3() + "user/resetpasswd/ex/";
		}


		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errlistener);
	}

	/**
	 * Sends only the trimmed code, with no account or domain; the server response decides the
	 * outcome.
	 */
	private void sendResetPasswordRequest() {
		if (!GeneralTools.isNetworkConnected()) {
			GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.common_network_disable);
			return;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				// Code 40308 shows an invalid-code toast and code 0 shows the success dialog; any
				// other code only closes the wait dialog.
				if (response != null) {
					int code = response.optInt("code");
					if (code == 40308) {
						GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_mask_cod_invalid);
					} else if (code == 0) {
						MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(FindPasswordPager.this);
						View ll = LayoutInflater.from(FindPasswordPager.this).inflate(R.layout.v4_dialog_passwd_setok, null);
						TextView dialogLable2 = (TextView) ll.findViewById(R.id.passwd_lable2);
						// Any method other than 1 gets the mail wording.
						if (mFindPasswordMethod == 1) {     //phone
							dialogLable2.setText(getString(ralrano.core.R.string.passwd_to_phone) + mFindPasswordAddress);
						} else {        // email
							dialogLable2.setText(getString(ralrano.core.R.string.passwd_to_mail) + mFindPasswordAddress);
						}
						builder.setCustomView(ll);
						// Confirming the success dialog closes the screen through finishActivity,
						// which also saves the code.
						builder.setOnPositiveClickListener(getString(ralrano.core.R.string.passwd_back), new MPSAlertInterface.PositiveClickListener() {

							@Override
							public void onPositiveClick(Dialog dialog) {
								finishActivity();
							}
						});
						MPSCustom1BDialog confirmDialog = builder.create();
						confirmDialog.show();
					}
				} else {
					GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
				}
			}
		};
		Response.ErrorListener errlistener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				if (error != null && error.networkResponse != null) {
					int status = error.networkResponse.statusCode;
					if (status == 401
							|| status == 403) {		//try to relogin
						LogicUtils.getInstance().showAlertAfterTokenExpired(FindPasswordPager.this);
					} else {
						GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
					}
				} else {
					GeneralTools.showToast(FindPasswordPager.this, ralrano.core.R.string.passwd_getinfo_failed);
				}
			}
		};

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("code", mMaskCodeEdit.getText().toString().trim());
        // One package posts to getCustomHost() + "user/partner/resetpassword/"; all others use the
        // same v3 path as the normal get-code request.
        if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
            String url = AppConfig.getCustomHost() +"user/partner/resetpassword/";
            mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errlistener);
        }else{
            mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/resetpasswd/", params, AppConfig.HTTP_TIMEOUT, true, listener, errlistener);
        }

	}

	/**
	 * Calls finishActivity after super, so a back press also saves the typed code and plays the
	 * exit animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishActivity();
	}

	private void finishActivity() {
		// The code saved here is what onCreate puts back in the field outside edit mode.
		VerifyCodeTimerHelper.getInstance().setFindPasswordMaskCode(mMaskCodeEdit.getText().toString().trim());
		finish();
		// Called right after finish() so closing this activity uses these two animations.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	/**
	 * Shows a fixed "60S" on a red, unclickable button; later ticks replace it with grey styling.
	 */
	@Override
	public void onTimerStart() {
		mGetMaskBtn.setClickable(false);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_red);
		mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
		mGetMaskBtn.setText("60S");
	}

	/**
	 * Called by the countdown and directly from onCreate with timer.seconds; for example, second
	 * 42 shows "42S" on a grey, unclickable button.
	 */
	@Override
	public void onTimerTick(long second) {
		mGetMaskBtn.setClickable(false);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_grey);
		mGetMaskBtn.setTextColor(Color.parseColor("#7c7c7c"));
		mGetMaskBtn.setText(second + "S");
	}

	/**
	 * Restores the red, clickable "get code" state; onCreate also calls it when no countdown is
	 * running.
	 */
	@Override
	public void onTimerFinish() {
		mGetMaskBtn.setClickable(true);
		mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
		mGetMaskBtn.setBackgroundResource(R.drawable.task_lable_item_red);
		mGetMaskBtn.setTextColor(Color.parseColor("#ffffff"));
	}


}
