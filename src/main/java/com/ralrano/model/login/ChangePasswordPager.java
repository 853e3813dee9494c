/*
 * Lets the user change their login password: the screen reads the old password and a new one typed
 * twice, checks them locally, then posts both encrypted to the user/new-password/ endpoint through
 * a Volley request helper. A wait dialog covers the request, and cancelling the dialog cancels the
 * request. The reply or an HTTP error leads to a one-button alert. Only on success does confirming
 * that alert save the new password and the first-login flag to preferences and open the main pager
 * in place of this screen.
 */
package com.ralrano.model.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ChangePasswordPager extends BaseActivity {

    private static final String TAG = "EditUserInfoActivity";

    private Context mContext;
    private VolleyRequestHelper mRequestHelper;
    private TextView mWornText;
    private EditText mOldPwd, mNewPwd, mReNewPwd;
    private Button mSubmit;
    private MPSWaitDialog mDialog;
    /**
     * Intent extra read in initUI to choose the warning text. If the extra is absent it defaults
     * to 10, the default-password case.
     */
    public static final String CHANGE_TYPE = "change_type";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        mContext = this;
        initUI();
    }

    private void initUI() {
        int type = getIntent().getIntExtra(CHANGE_TYPE, 10);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The dialog is built once and reused for every submit. Its cancel callback uses
        // mRequestHelper, which is why the helper is assigned on the line above.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mWornText = (TextView) findViewById(R.id.worn_txt);
        // 10: first login with the default password
        if(10 == type) {
            mWornText.setText(ralrano.core.R.string.change_default_pwd_worn);
        }else{
            mWornText.setText(ralrano.core.R.string.change_current_pwd_worn);
        }

        mOldPwd = (EditText) findViewById(R.id.old_pwd);
        mNewPwd = (EditText) findViewById(R.id.new_pwd);
        mReNewPwd = (EditText) findViewById(R.id.renew_pwd);
        mSubmit = (Button) findViewById(R.id.submit_new_pwd);

        // Must run after the views are looked up, since the listener reads mSubmit and all three
        // fields.
        SubmitClick();
    }

    private void SubmitClick() {
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that GKUtils.isFastDoubleClick reports as a quick repeat are dropped before
                // any validation.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                // Inputs are trimmed, so a field holding only spaces counts as empty and is
                // rejected below. Leading and trailing spaces never reach the server.
                String oldPwd = mOldPwd.getText().toString().trim();
                String newPwd = mNewPwd.getText().toString().trim();
                String renewPwd = mReNewPwd.getText().toString().trim();

                if(GeneralTools.isAnyEmpty(oldPwd, newPwd, renewPwd)) {
                    GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_empty);
                    return;
                }
                // Only the new and repeated values are compared; the old password is not checked
                // locally. For example, new "abc1" with repeat "abc2" stops here with a toast and
                // sends no request.
                if(!newPwd.equals(renewPwd)){
                    GeneralTools.showToast(mContext, ralrano.core.R.string.change_password_not_equal);
                    return;
                }

                changePassword(oldPwd, newPwd);
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePassword(String oldPwd, String newPwd) {

        mDialog.show();
        // The stored account name, or empty if none is stored, has a fixed suffix appended. The
        // result is the key buildECBString uses for both passwords, so old and new are encrypted
        // the same way.
        String accountName = Preferences.getString("account_name", "") + "CIPHER_SALT_PLACEHOLDER";
        Map params = new HashMap();
        params.put("old", EncryptUtil.buildECBString(accountName, oldPwd));
        params.put("new", EncryptUtil.buildECBString(accountName, newPwd));


        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if(response != null){
                    // A code of 0 means success. optInt also returns 0 when the field is missing,
                    // and any other value means failure. A null response only dismisses the wait
                    // dialog.
                    if(0 == response.optInt("code")) {
                        showAlertDialog(ralrano.core.R.string.change_password_success, true);
                    }else {
                        showAlertDialog(ralrano.core.R.string.change_password_failed, false);
                    }
                }
            }
        };
        Response.ErrorListener errRes = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // Without a network response, for example on a timeout, there is no status code to
                // inspect, so the generic failure alert is shown.
                if ((null == error) || (null == error.networkResponse)) {
                    showAlertDialog(ralrano.core.R.string.change_password_failed, false);
                    return;
                }
                int code = error.networkResponse.statusCode;
                // 401 and 403 are handed to LogicUtils as an expired session instead of showing
                // the failure alert.
                if (401 == code || 403 == code) {
                    LogicUtils.getInstance().showAlertAfterTokenExpired(ChangePasswordPager.this);
                } else {
                    showAlertDialog(ralrano.core.R.string.change_password_failed, false);
                }
            }
        };

        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/new-password/", params,
                AppConfig.HTTP_TIMEOUT, true, responseListener, errRes);
    }


    /**
     * ifSuccess decides whether confirming the alert only closes it or also commits the change.
     */
    private void showAlertDialog(int resId, final boolean ifSuccess) {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(resId);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        if (ifSuccess) {
                            // The new password is read from the field again when the user
                            // confirms, trimmed as on submit.
                            Preferences.putString("password", mNewPwd.getText().toString().trim());
                            Preferences.putBoolean("is_first_login", false);
                            startActivity(new Intent(mContext, MPSMainPager.class));
                            // Finishing removes this screen from the back stack, so back from the
                            // main pager does not return here.
                            finish();
                        }
                    }
                });
        builder.create().show();
    }

}
