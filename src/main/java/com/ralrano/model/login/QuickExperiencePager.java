/*
 * Lets a user request a trial verification code for a phone number and then log in with that phone
 * and code, sending each as a JSON POST through the shared request helper. The
 * VerifyCodeTimerHelper singleton holds the countdown and the last typed phone and code across
 * instances. onCreate restores them, and finishActivity writes them back. The activity registers
 * in the static listeners proxy so that the timer's start, tick and finish callbacks restyle the
 * get-code button. A successful code request starts the timer, and a successful login saves user
 * info and opens MPSMainPager.
 */
package com.ralrano.model.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:  快速体验页面
 */
public class QuickExperiencePager extends BaseActivity
        implements View.OnClickListener, VerifyCodeTimerCallback {
    public static final String TAG = "QuickExperiencePager";

    /**
     * Static proxy shared by every instance, through which VerifyCodeTimerCallback events reach
     * registered listeners; onDestroy removes this instance so the static list stops referencing a
     * finished activity.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(VerifyCodeTimerCallback.class);

    private ImageView mBackBtn;
    private EditText mPhoneEdit;
    private EditText mMaskEdit;
    private TextView mStartBtn;
    private Button mGetMaskBtn;

    /**
     * Obtained per TAG in initViews; the wait dialog's cancel listener calls cancelRequest on it,
     * so dismissing the dialog by cancel abandons the pending request.
     */
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_quick_experience_pager);

        // Must run before the restore steps below, because the view fields stay null until
        // initViews assigns them.
        initViews();

        String lastPhoneNum = VerifyCodeTimerHelper.getInstance().getQuickPhoneNum();
        String lastMaskCode = VerifyCodeTimerHelper.getInstance().getQuickMaskCode();
        // Setting text here fires afterTextChanged, which restyles the button only when no
        // countdown is running.
        mPhoneEdit.setText(lastPhoneNum);
        // Moves the cursor to the end of the restored text so typing continues after it.
        mPhoneEdit.setSelection(mPhoneEdit.length());
        mMaskEdit.setText(lastMaskCode);
        mMaskEdit.setSelection(mMaskEdit.length());

        // If a countdown is still running from an earlier visit, its remaining seconds are shown
        // at once; for example, timer.seconds of 42 shows "42S". Otherwise onTimerFinish makes the
        // button clickable and styles it by phone validity.
        if (VerifyCodeTimerHelper.getInstance().isQuickExperienceTimerStart()) {
            VerifyCodeTimerHelper.QuickExperienceVerifyCodeTimer timer =
                    VerifyCodeTimerHelper.getInstance().getQuickExperienceVerifyCodeTimer();
            if (timer != null) {
                onTimerTick(timer.seconds);
            }
        } else {
            onTimerFinish();
        }
    }

    private void initViews() {
        // 注册验证码倒计时通知
        listeners.addListener(this);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The cancel callback ties the dialog to mRequestHelper, so both request methods share one
        // cancel path.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });

        mBackBtn = (ImageView) findViewById(R.id.experience_back_btn);
        mPhoneEdit = (EditText) findViewById(R.id.experience_phone_edit);
        mMaskEdit = (EditText) findViewById(R.id.experience_mask_edt);
        mStartBtn = (TextView) findViewById(R.id.experience_start_btn);
        mGetMaskBtn = (Button) findViewById(R.id.experience_mask_btn);

        mGetMaskBtn.setOnClickListener(this);
        mStartBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);

        mPhoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // 如果正在倒计时就不再提醒
                if (VerifyCodeTimerHelper.getInstance().isQuickExperienceTimerStart()) {
                    return;
                }

                String phoneNumber = editable.toString();
                // This is the same two-way styling as onTimerFinish, so the two blocks must be
                // changed together to keep the button consistent.
                if (GeneralTools.checkPhoneNumber(phoneNumber)) {
                    mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
                    mGetMaskBtn.setBackgroundColor(Color.parseColor("#ffffff"));
                    mGetMaskBtn.setTextColor(Color.parseColor("#f42a43"));
                } else {
                    mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
                    mGetMaskBtn.setBackgroundColor(Color.parseColor("#85a0b3"));
                    mGetMaskBtn.setTextColor(Color.parseColor("#e8e6e7"));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // 删除倒计时的通知
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Ignores a click when GKUtils.isFastDoubleClick reports true, which keeps one tap from
        // sending two requests.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mBackBtn) {
            finishActivity();
        } else if (v == mStartBtn) {
            String phoneNumber = mPhoneEdit.getText().toString().trim();
            String maskCode = mMaskEdit.getText().toString().trim();
            // Both fields are checked after trimming, so input made only of spaces counts as empty
            // and produces the toast.
            if (GeneralTools.isAnyEmpty(phoneNumber, maskCode)) {
                GeneralTools.showToast(this, ralrano.core.R.string.quick_ex_input_phone_mask);
                return;
            }
            // An invalid phone returns here without a toast, unlike the get-code path below.
            if (!GeneralTools.checkPhoneNumber(phoneNumber)) {
                return;
            }

            // 请求快速体验
            startQuickExperience();
        } else if (v == mGetMaskBtn) {

            // This branch is only reachable while the button is clickable, because the timer
            // callbacks turn clickability off during a countdown.
            if (GeneralTools.checkPhoneNumber(mPhoneEdit.getText().toString().trim())) {
                sendGetMaskRequest();
            } else {
                GeneralTools.showToast(this, ralrano.core.R.string.quick_ex_input_phone);
            }
        }
    }

    /**
     * 获取快速体验验证码
     */
    private void sendGetMaskRequest() {
        // The network check comes before the dialog, so no dialog is shown when there is no
        // connection.
        if (!GeneralTools.isNetworkConnected()) {
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
            return;
        }

        // 显示等待框
        if (mDialog != null) {
            // Dismissing before showing resets a dialog that may still be open from an earlier
            // request.
            mDialog.dismiss();
            mDialog.show();
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // org.json's optInt returns 0 for a missing key, so a body without "code" is also
                // treated as success and starts the countdown.
                if (jsonObject != null && jsonObject.optInt("code") == 0) {
                    VerifyCodeTimerHelper.getInstance().startQuickExperienceTimer();
                    GeneralTools.showToast(QuickExperiencePager.this,
                            ralrano.core.R.string.quick_ex_get_mask_ok_phone);
                } else {
                    GeneralTools.showToast(QuickExperiencePager.this,
                            ralrano.core.R.string.get_maskcode_fail);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // 401 and 403 show the token-expired alert, and 400 shows its own toast. Any other
                // status, or an error with no networkResponse such as a timeout, falls through to
                // the generic failure toast.
                if (volleyError != null && volleyError.networkResponse != null) {
                    int status = volleyError.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(QuickExperiencePager.this);
                        return;
                    } else if (status == 400) {
                        GeneralTools.showToast(QuickExperiencePager.this, ralrano.core.R.string.passwd_unset_info);
                        return;
                    }
                }

                GeneralTools.showToast(QuickExperiencePager.this, ralrano.core.R.string.get_maskcode_fail);
            }
        };

        String TRIAL_URL = "http://trial.example/api/v2/user/register/trial/";

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("phone", mPhoneEdit.getText().toString().trim());
        // The same "ykt" domain is sent by the login request and passed to
        // saveUserInfoOnLoginSuccessed.
        parameters.put("domain", "ykt");

        mRequestHelper.getJSONObject4PostWithJsonParam(TRIAL_URL, parameters, AppConfig.HTTP_TIMEOUT, true,
                responseListener, errorListener);
    }

    /**
     * 快速体验登录
     */
    private void startQuickExperience() {
        if (!GeneralTools.isNetworkConnected()) {
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
            return;
        }

        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }

        final String username = mPhoneEdit.getText().toString().trim();
        // The verification code typed by the user serves as the login password.
        final String password = mMaskEdit.getText().toString().trim();
        String url = AppConfig.getHost() + "user/login/";

        Map<String, Object> parameters = new HashMap<String, Object>();
        parameters.put("username", username);
        // Only the encrypted form is sent, built from the username joined with a fixed suffix and
        // the code; the plain code is what the success listener passes to LoginTools.
        parameters.put("password", EncryptUtil.buildECBString(username + "SALT_PLACEHOLDER", password));
        parameters.put("domain", "ykt");
        parameters.put("auth", "token");
        parameters.put("platform", "mlp");
        parameters.put("client_version", AppConfig.getPackage());
        parameters.put("device_name", Build.MODEL);
        parameters.put("os", "1");
        // Concatenating with "" turns the API level into a string, so 28 becomes "28".
        parameters.put("os_version", Build.VERSION.SDK_INT + "");

        Response.Listener<JSONObject> loginSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }

                // Any non-null body counts as login success; unlike the code request, no "code"
                // field is checked.
                if (jsonObject != null) {
                    // 存储信息并跳转页面
                    LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, "ykt", false);
                    // Clears the token-expired flag so the new session starts from a clean state.
                    Preferences.putBoolean("do_token_expired", false);
                    Intent gikoo = new Intent(QuickExperiencePager.this, MPSMainPager.class);
                    startActivity(gikoo);
                    // RESULT_OK with an empty intent tells the calling activity the login
                    // succeeded before this screen closes.
                    QuickExperiencePager.this.setResult(Activity.RESULT_OK, new Intent());
                    finishActivity();
                } else {
                    GeneralTools.showToast(QuickExperiencePager.this, ralrano.core.R.string.login_quick_input_error);
                }
            }
        };

        Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                // Only 401 and 403 get the token-expired alert here; every other failure shows the
                // same input-error toast.
                if (volleyError != null && volleyError.networkResponse != null) {
                    int status = volleyError.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(QuickExperiencePager.this);
                        return;
                    }
                }
                GeneralTools.showToast(QuickExperiencePager.this, ralrano.core.R.string.login_quick_input_error);
            }
        };

        mRequestHelper.getJSONObject4PostWithJsonParam(url, parameters,
                AppConfig.HTTP_TIMEOUT, false, loginSuccessListener, loginErrorListener);

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; finishActivity still runs so the
        // inputs are saved and the exit animation is applied.
        super.onBackPressed();
        finishActivity();
    }

    /**
     * Saves the trimmed phone and code into the singleton so the next opening of this screen
     * restores them. overridePendingTransition is called right after finish so that the exit uses
     * these animations.
     */
    private void finishActivity() {
        // 保存上次输入的手机号和验证码
        VerifyCodeTimerHelper.getInstance().setQuickPhoneNum(mPhoneEdit.getText().toString().trim());
        VerifyCodeTimerHelper.getInstance().setQuickMaskCode(mMaskEdit.getText().toString().trim());
        this.finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onTimerStart() {
        // Disables the button and shows a fixed "60S" label at the start of the countdown; later
        // values come from onTimerTick.
        mGetMaskBtn.setClickable(false);
        mGetMaskBtn.setBackgroundColor(Color.parseColor("#9ab0be"));
        mGetMaskBtn.setTextColor(Color.parseColor("#e8e6e7"));
        mGetMaskBtn.setText("60S");
    }

    @Override
    public void onTimerTick(long time) {
        mGetMaskBtn.setClickable(false);
        mGetMaskBtn.setBackgroundColor(Color.parseColor("#9ab0be"));
        mGetMaskBtn.setTextColor(Color.parseColor("#e8e6e7"));
        // Shows the remaining seconds with an S suffix, so a tick of 5 displays "5S". Clickability
        // is cleared again on each tick, which also covers the restore path in onCreate.
        mGetMaskBtn.setText(time + "S");
    }

    @Override
    public void onTimerFinish() {
        // Makes the button clickable again and restores the get-code label, choosing its colors by
        // whether the current phone number passes checkPhoneNumber.
        mGetMaskBtn.setClickable(true);
        if (GeneralTools.checkPhoneNumber(mPhoneEdit.getText().toString().trim())) {
            mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
            mGetMaskBtn.setBackgroundColor(Color.parseColor("#ffffff"));
            mGetMaskBtn.setTextColor(Color.parseColor("#f42a43"));
        } else {
            mGetMaskBtn.setText(ralrano.core.R.string.quick_ex_get_mask);
            mGetMaskBtn.setBackgroundColor(Color.parseColor("#85a0b3"));
            mGetMaskBtn.setTextColor(Color.parseColor("#e8e6e7"));
        }
    }
}
