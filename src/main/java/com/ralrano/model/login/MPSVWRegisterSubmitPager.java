/*
 * Final step of a multi-screen registration: it reads a serialized VWRegisterEntity from the
 * launching intent, shows its market, organisation and position, and asks for either a phone
 * number or an email depending on the market. initViews must run before dataInit, because it loads
 * mRegisterEntity and the views that dataInit fills. dataInit sets isChinese, orgID and
 * positionID, which onClick's checks and RegisterSubmit's payload and messages then read. Submit
 * validates the input, asks for confirmation in a two-button dialog and then posts. A successful
 * result or a cancel closes this screen and the two earlier ones through their static ths fields.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.oem.controller.AppHttpUrls;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSVWRegisterSubmitPager extends Activity implements View.OnClickListener {

	public static final String TAG = MPSVWRegisterSubmitPager.class.getSimpleName();

	private TextView mRegisterCacel, mRegisterSubmit;
	private TextView mMarketName, mOrgName, mPositionName,mSubmitTip;
	private EditText mRegisterInfos;
	/**
	 * Taken from the last entry with a usable name in each list, and left at 0 when no entry
	 * qualifies.
	 */
	private int orgID, positionID;
	/**
	 * Decides phone or email for the hint, input type, validation, success text and "already
	 * exists" text.
	 */
	private boolean isChinese;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	private VWRegisterEntity mRegisterEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vw_register_submit);
		initViews();
		dataInit();
	}

	private void dataInit() {
		List<VWRegisterEntity.MarketInfo> marketInfoList = mRegisterEntity.getMarketInfos();
		// Entries whose market name is empty or the literal string "null" are skipped; when
		// several qualify, the last one's name and tip win.
		for (int i = 0; i < marketInfoList.size(); i++) {
			VWRegisterEntity.MarketInfo marketInfo = marketInfoList.get(i);
			if (!TextUtils.isEmpty(marketInfo.getMarketName())
					&& !"null".equals(marketInfo.getMarketName())) {
				mMarketName.setText(marketInfo.getMarketName());

				// A market counts as Chinese when it equals the fixed name literal or contains
				// "China" anywhere.
				if ("中国市场".equals(marketInfo.getMarketName())
						|| marketInfo.getMarketName().contains("China")) {
					isChinese = true;
					mSubmitTip.setText(ralrano.core.R.string.register_text4);
				} else {
					mSubmitTip.setText(ralrano.core.R.string.register_text5);
				}
			}
		}

		List<VWRegisterEntity.OrgInfo> orgInfoList = mRegisterEntity.getOrgInfos();
		for (int i = 0; i < orgInfoList.size(); i++) {
			VWRegisterEntity.OrgInfo orgInfo = orgInfoList.get(i);
			String orgName = orgInfo.getOrgName();
			if (!TextUtils.isEmpty(orgName) && !"null".equals(orgName)) {
				mOrgName.setText(orgName);
				orgID = orgInfo.getOrgId();
			}
		}

		List<VWRegisterEntity.PositionInfo> positionInfoList = mRegisterEntity.getPositionInfos();
		// Same last-wins rule as the organisation loop, applied to position name and id.
		for (int i = 0; i < positionInfoList.size(); i++) {
			VWRegisterEntity.PositionInfo positionInfo = positionInfoList.get(i);
			String orgName = positionInfo.getPositionName();
			if (!TextUtils.isEmpty(orgName) && !"".equals(orgName)) {
				mPositionName.setText(orgName);
				positionID = positionInfo.getPositionId();
			}
		}

		if (isChinese) {
			mRegisterInfos.setHint(ralrano.core.R.string.register_phone_worn);
			// A number-only keyboard suits the phone check that onClick applies in this mode.
			mRegisterInfos.setInputType(InputType.TYPE_CLASS_NUMBER);
		} else {
			mRegisterInfos.setHint(ralrano.core.R.string.register_email_worn);
		}
	}

	private void initViews() {
		// The launching intent must carry extras holding the entity under the key
		// "register_string", or this line fails before any view is set up.
		mRegisterEntity = (VWRegisterEntity) getIntent().getExtras().getSerializable("register_string");
		mSubmitTip = (TextView) findViewById(R.id.submit_tip);
		mMarketName = (TextView) findViewById(R.id.market_name);
		mOrgName = (TextView) findViewById(R.id.org_name);
		mPositionName = (TextView) findViewById(R.id.position_name);
		mRegisterCacel = (TextView) findViewById(R.id.register_cancel);
		mRegisterCacel.setOnClickListener(this);
		mRegisterSubmit = (TextView) findViewById(R.id.register_submit);
		mRegisterSubmit.setOnClickListener(this);
		mRegisterInfos = (EditText) findViewById(R.id.register_detail);
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						// Cancelling the wait dialog cancels the pending request through the
						// helper created with TAG.
						mRequestHelper.cancelRequest();
					}
				});
	}

	@Override
	public void onClick(View v) {
		if (mRegisterCacel == v) {
			// Cancel closes both earlier registration screens through their static instances, then
			// this one, which ends the whole flow.
			MPS_VWRegisterPager.ths.finish();
			MPS_VWRegisterPositionPager.ths.finish();
			finish();
		} else if (mRegisterSubmit == v) {
			// Declared final so the confirmation callback can pass the same text to
			// RegisterSubmit.
			final String emailOrPhone = mRegisterInfos.getText().toString().trim();
			if (isChinese) {
				// Phone mode checks for emptiness and then isMobileNO; email mode checks for
				// emptiness and then isEmailFormat. Each failure shows a toast and returns.
				if (TextUtils.isEmpty(emailOrPhone)) {
					GeneralTools.showToast(MPSVWRegisterSubmitPager.this, ralrano.core.R.string.register_phone_cannt_null);
					return;
				}
				if (!isMobileNO(emailOrPhone)) {
					GeneralTools.showToast(MPSVWRegisterSubmitPager.this, ralrano.core.R.string.register_phone_wrong);
					return;
				}
			} else {
				if (TextUtils.isEmpty(emailOrPhone)) {
					GeneralTools.showToast(MPSVWRegisterSubmitPager.this, ralrano.core.R.string.register_email_cannt_null);
					return;
				}

				if (!isEmailFormat(emailOrPhone)) {
					GeneralTools.showToast(MPSVWRegisterSubmitPager.this, ralrano.core.R.string.edit_user_email_invalid);
					return;
				}
			}
			// Nothing is sent until the user picks the positive button; the negative button only
			// closes the dialog.
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.register_submit_worn);
			builder.setOnPositiveClickListener(ralrano.core.R.string.register_submit_btn_txt,new MPSAlertInterface.PositiveClickListener() {
						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
							RegisterSubmit(emailOrPhone);
						}
					});
			builder.setOnNegativeClickListener(ralrano.core.R.string.register_cancel_btn_txt,new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	}

	private boolean isMobileNO(String mobile) {
		String telRegex = "^((13[0-9])|(14[0-9])|(15[0-9])|(17[0-9])|(18[0-9]))\\d{8}$";
		return Pattern.compile(telRegex).matcher(mobile).matches();
	}

	private boolean isEmailFormat(String email) {
		String check = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern regex = Pattern.compile(check);
		return regex.matcher(email).matches();
	}

	private void RegisterSubmit(final String emailOrPhone) {
		mDialog.show();

		HashMap<String, Object> params = new HashMap<String, Object>();
		// The domain is fixed to "vw", and username carries the email or phone entered on this
		// screen.
		params.put("platform", "mlp");
		params.put("domain", "vw");
		params.put("username", emailOrPhone);
		params.put("org_id", orgID);

		// Builds one attribute object, {"id": parent position id, "selected": [positionID]},
		// wrapped in a single-element array.
		JSONArray jArray = new JSONArray();
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("id",mRegisterEntity.getPositionParentID());
			JSONArray jarr = new JSONArray();
			jarr.put(positionID);
			jObject.put("selected", jarr);
			jArray.put(jObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.put("attributes", jArray);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response != null) {
					// optInt gives 0 when "code" is missing, so such a response takes the success
					// branch.
					int code = response.optInt("code");
					if (code == 0) {
						String msg;
						if (isChinese) {
							msg = String
									.format(getResources()
											.getString(
													ralrano.core.R.string.register_success),
											emailOrPhone);

						} else {
							msg = String.format(
									getResources().getString(
											ralrano.core.R.string.register_mail_success),
									emailOrPhone);
						}
						// The success text shows the phone or email entered. Confirming it closes
						// both earlier screens through their static instances and then this one.
						AlertHelper
								.show1BAlert(
										MPSVWRegisterSubmitPager.this,
										msg,
										new MPSAlertInterface.PositiveClickListener() {
											@Override
											public void onPositiveClick(
													Dialog dialog) {
												dialog.dismiss();
												MPS_VWRegisterPager.ths
														.finish();
												MPS_VWRegisterPositionPager.ths
														.finish();
												MPSVWRegisterSubmitPager.this
														.finish();
											}

										},
										ralrano.core.R.string.dialog_btn_confirm,
										ralrano.core.R.string.dialog_general_title);
					} else {
						// Code 40206 shows the phone-exists or email-exists text depending on
						// isChinese; any other non-zero code shows a generic failure, and all
						// screens stay open.
						if (40206 == code) {
							String msg = "";
							if (isChinese) {
								msg = String
										.format(getResources()
												.getString(
														ralrano.core.R.string.register_phone_has_exist),
												emailOrPhone);
							} else {
								msg = String
										.format(getResources()
												.getString(
														ralrano.core.R.string.register_email_has_exist),
												emailOrPhone);
							}
							AlertHelper.show1BAlert(
									MPSVWRegisterSubmitPager.this, msg, null,
									ralrano.core.R.string.dialog_btn_confirm,
									ralrano.core.R.string.dialog_general_title);
						} else {
							AlertHelper.show1BAlert(
									MPSVWRegisterSubmitPager.this,
									ralrano.core.R.string.register_failed, null,
									ralrano.core.R.string.dialog_btn_confirm,
									ralrano.core.R.string.dialog_general_title);
						}
					}
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if (error != null) {
					// Only HTTP 401 or 403 leads to the token-expired alert; other failures just
					// close the wait dialog.
					if (error.networkResponse != null) {
						int code = error.networkResponse.statusCode;
						if (code == 401 || code == 403) {

							LogicUtils
									.getInstance()
									.showAlertAfterTokenExpired(
											MPSVWRegisterSubmitPager.this);
						}
					}
				}
			}
		};
		// Every "v1" in the configured URL is replaced with "custom", the same rewrite the simpler
		// registration screen uses.
		String registerURL = AppHttpUrls.URL_REGISTER_SUBMIT.replace("v1",
				"custom");
		mRequestHelper.getJSONObject4PostWithJsonParam(registerURL, params,
				AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

}
