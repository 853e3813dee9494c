/*
 * Shows a registration form with name and phone fields, plus a company field in one package only,
 * checks the inputs on submit and posts them as a JSON registration request. initViews attaches
 * one EditWatcher to each field, so each clear icon shows only while its field has text and the
 * submit button turns opaque once name and phone are both non-empty. onClick handles the clear,
 * back and submit taps. Submit copies the trimmed inputs into mUsername, mPhone and mCompany,
 * which doRegister and its response listener read later. A wait dialog covers the request, and
 * cancelling it cancels the request through the request helper.
 */
package com.ralrano.model.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSRegisterPager extends BaseActivity implements View.OnClickListener {

	public static final String TAG = MPSRegisterPager.class.getSimpleName();
	
	private RelativeLayout mBack;
	/**
	 * Shown from doRegister until either listener dismisses it; its cancel callback cancels
	 * through the helper created with TAG.
	 */
	private MPSWaitDialog mDialog;
	private View mTitleBar;
	private View mRootView;

	private Button mSubmitBtn;
	private EditText mPhoneEt;
	private EditText mCompanyEt;
	private EditText mUserEt;
	private ImageView mPhoneReset;
	private ImageView mCompanyReset;
	private ImageView mUserReset;
	private View mPhoneLayout;
	private View mCompanyLayout;
	private View mUserLayout;
	
	private View mUserUnderLine;
	private View mPhoneUnderLine;
	private View mCompanyUnderLine;
	
	private EditWatcher mPhoneWatcher;
	private EditWatcher mComanyWatcher;
	private EditWatcher mUserWatcher;
	
	/**
	 * Trimmed snapshots taken at submit time; the response listener formats mPhone into its toasts
	 * after the request returns.
	 */
	private String mUsername;
	private String mPhone;
	private String mCompany;

	private VolleyRequestHelper mRequestHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initViews();
	}

	private void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mRootView = findViewById(R.id.register_bg);
		mUserLayout = findViewById(R.id.register_username);
		mPhoneLayout = findViewById(R.id.register_phone_layout);
		mCompanyLayout = findViewById(R.id.register_company_layout);
		
		mUserUnderLine = findViewById(R.id.register_user_underline);
		mPhoneUnderLine = findViewById(R.id.register_phone_underline);
		mCompanyUnderLine = findViewById(R.id.register_company_underline);
		
		mUserEt = (EditText) findViewById(R.id.et_register_user);
		mPhoneEt = (EditText) findViewById(R.id.et_register_phone);
		mCompanyEt = (EditText) findViewById(R.id.et_register_company);
		
		mUserReset = (ImageView) findViewById(R.id.ic_register_reset);
		mPhoneReset = (ImageView) findViewById(R.id.ic_phone_reset);
		mCompanyReset = (ImageView) findViewById(R.id.ic_company_reset);
		
		mSubmitBtn = (Button) findViewById(R.id.register_submit);
		// The button starts greyed out: the colour is the enabled orange with a b0 alpha prefix in
		// ARGB form, and EditWatcher switches it to the opaque version.
		mSubmitBtn.setClickable(false);
		mSubmitBtn.setBackgroundColor(Color.parseColor("#b0F56F0E"));
		mTitleBar = findViewById(R.id.title_bar);
		mBack = (RelativeLayout) findViewById(R.id.back_rl);
		// All three watchers are assigned before any listener is attached, because
		// afterTextChanged reads mUserWatcher and mPhoneWatcher and would throw if either were
		// still null.
		mUserWatcher = new EditWatcher(mUserReset);
		mPhoneWatcher = new EditWatcher(mPhoneReset);
		mComanyWatcher = new EditWatcher(mCompanyReset);
		
		mUserEt.addTextChangedListener(mUserWatcher);
		mPhoneEt.addTextChangedListener(mPhoneWatcher);
		mCompanyEt.addTextChangedListener(mComanyWatcher);
		
		mUserReset.setOnClickListener(this);
		mPhoneReset.setOnClickListener(this);
		mCompanyReset.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
		mBack.setOnClickListener(this);
		// The company field is shown only for this package, and onClick decides whether company is
		// required by this visibility rather than by the package name.
		if(AppConfig.GIKOOSPACE_PACKAGE.equals(this.getPackageName())) {
			mTitleBar.setBackgroundColor(Color.parseColor("#DE273B"));
			mCompanyLayout.setVisibility(View.VISIBLE);
			mUserUnderLine.setVisibility(View.GONE);
			mPhoneUnderLine.setVisibility(View.GONE);
			mCompanyUnderLine.setVisibility(View.GONE);
			mUserLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
			mPhoneLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
			mCompanyLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
		} else {
			mRootView.setBackgroundResource(R.drawable.ic_v4_login_bg);
			mTitleBar.setBackgroundColor(Color.parseColor("#004E73"));
			mCompanyLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean isUseGestureView() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are dropped, so a double tap cannot send
		// two registrations.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}
		
		if (v == mUserReset) {
			mUserEt.setText("");
		} else if (v == mPhoneReset) {
			mPhoneEt.setText("");
		} else if (v == mCompanyReset) {
			mCompanyEt.setText("");
		} else if (v == mSubmitBtn) {
			// Connectivity is checked before any field, so offline users see only the network
			// toast.
			if(!GeneralTools.isNetworkConnected()) {
				GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
				return;
			}
			// Checks run in order (name, phone, company if visible, phone format), and the first
			// failure shows a toast and returns without a request.
			mUsername = mUserEt.getText().toString().trim();
			mPhone	= mPhoneEt.getText().toString().trim();
			mCompany = mCompanyEt.getText().toString().trim();
			if(TextUtils.isEmpty(mUsername)) {
				GeneralTools.showToast(this, ralrano.core.R.string.register_name_cannt_null);
				return;
			}
			if(TextUtils.isEmpty(mPhone)) {
				GeneralTools.showToast(this, ralrano.core.R.string.register_phone_cannt_null);
				return;
			}
			if(mCompanyLayout.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mCompany)) {
				GeneralTools.showToast(this, ralrano.core.R.string.register_company_cannt_null);
				return;
			}
			// For example "13812345678" passes, while "12812345678" (bad prefix) and "1381234567"
			// (ten digits) fail.
			if(!isMobileNO(mPhone)) {
				GeneralTools.showToast(this, ralrano.core.R.string.register_phone_wrong);
				return;
			}
			doRegister();
		} else if (v == mBack) {
			this.finish();
		}
	}
	
	private void doRegister() {
		mDialog.show();
		
		// The phone number is sent as "username" and the typed name as "FullName".
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("platform", "mlp");
		params.put("domain", AppConfig.getDomain());
		params.put("FullName", mUsername);
		params.put("username", mPhone);
		// The attributes array holds one object carrying the company text; it is sent even when
		// the company field is hidden, with whatever trimmed text that field holds.
		JSONArray arr = new JSONArray();
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", 624);
			obj.put("text", mCompany);
			arr.put(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("attributes", arr);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// optInt returns 0 when "code" is absent, so a response without a code counts as
				// success; a null response only dismisses the dialog.
				if(response != null) {
					int code = response.optInt("code");
					if(code == 0) {
						GeneralTools.showToast(MPSRegisterPager.this, String.format(getResources().getString(ralrano.core.R.string.register_success), mPhone));
						finish();
					} else {
						// Code 40206 gets the phone-exists message with mPhone filled in; any
						// other non-zero code gets the generic failure toast, and the screen stays
						// open.
						if(40206 == code) {
							Toast.makeText(MPSRegisterPager.this, String.format(getResources().getString(ralrano.core.R.string.register_phone_has_exist), mPhone), Toast.LENGTH_SHORT).show();
						} else {
							GeneralTools.showToast(MPSRegisterPager.this, ralrano.core.R.string.register_failed);
						}
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Only HTTP 401 or 403 leads to a visible alert; timeouts and errors without a
				// network response just close the dialog.
				if(error!=null) {
					if(error.networkResponse!=null) {
						int code = error.networkResponse.statusCode;
						if(code == 401 || code == 403) {

							LogicUtils.getInstance().showAlertAfterTokenExpired(MPSRegisterPager.this);
						}
					}
				}
			}
		};
		
		// String.replace swaps every "v1" in the URL, so a path like ".../v1/register" becomes
		// ".../custom/register".
		String registerURL = AppHttpUrls.URL_REGISTER_SUBMIT.replace("v1", "custom");
		mRequestHelper.getJSONObject4PostWithJsonParam(registerURL,
				params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		
	}
	
	/**
	  * 正则表达式验证手机号码 
	  * @param mobile
	  * @return
	  */
	private boolean isMobileNO(String mobile) {
		// Requires exactly eleven digits: a two-digit prefix of 13, 14, 15, 17 or 18 followed by
		// eight digits.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		return Pattern.compile(telRegex).matcher(mobile).matches();
	}
	
	/**
	 * One instance per field keeps track of whether that field is empty and, after each edit,
	 * recomputes the submit button's look from the user and phone watchers.
	 */
	class EditWatcher implements TextWatcher {

		/**
		 * True while the watched field holds at least one character.
		 */
		private boolean mEditIfNull = false;
		private ImageView mResetIcon;
		
		public EditWatcher(ImageView mResetIcon) {
			this.mResetIcon = mResetIcon;
		}
		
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
			if(s == null) {
				return;
			}
			if(s.length()>0) {
				mEditIfNull = true;
				mResetIcon.setVisibility(View.VISIBLE);
			} else {
				mEditIfNull = false;
				mResetIcon.setVisibility(View.GONE);
			}
			
			// The company watcher is never consulted, so the company field does not affect the
			// button's look.
			if (mUserWatcher.EditIfNull() && mPhoneWatcher.EditIfNull()) {
				mSubmitBtn.setBackgroundColor(Color.parseColor("#F56F0E"));
				mSubmitBtn.setClickable(true);
			} else {
				// Only the colour goes back to translucent; clickability is not changed here, and
				// onClick's empty checks still block submission.
				if (mSubmitBtn.isClickable()) {
					
					mSubmitBtn.setBackgroundColor(Color.parseColor("#b0F56F0E"));
				}
			}	
		}
		
		public boolean EditIfNull() {
			return mEditIfNull;
		}
	}
}
