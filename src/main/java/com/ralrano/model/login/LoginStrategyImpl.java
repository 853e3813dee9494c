/*
 * Adapts a login screen to the app's current package and runs two alternative remote login flows.
 * The UI side is one long if/else chain on AppConfig.getPackage(): only the first matching branch
 * runs, and a package that no branch names leaves the pager's views as inflated. The ITValue flow
 * makes two requests in sequence: a partner login whose "data" object is forwarded to a second
 * login on the custom host. The Kooko flow makes a single request with an encrypted password.
 * After a successful final login, both flows store the session through LoginTools and Preferences,
 * send a device-info report, open MPSMainPager and finish the login pager.
 */
package com.ralrano.model.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.vhall.uilibs.util.VhallUtil;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strategy for BaseLoginPager, kept as a single shared object; the class has no fields besides
 * that object, so no state carries over from one call to the next.
 */
public class LoginStrategyImpl implements LoginStrategyIf<BaseLoginPager> {

    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns the same
     * object on every call; the private constructor below blocks any second instance.
     */
    private static LoginStrategyImpl instance = new LoginStrategyImpl();

    private LoginStrategyImpl() {
    }

    public static LoginStrategyImpl getInstance() {
        return instance;
    }

    /**
     * Returns a layout resource id for packages that supply their own login layout, or 0
     * otherwise. The base package and SUNWAH each match an early branch with an empty body, so
     * they, like any unlisted package, reach the final return 0. Only the DAYU check
     * (custom_login_pager) and the LMDX check (lmdx_login_pager) produce a layout. The LMDX branch
     * of onUIChangeStrategy relies on that layout containing login_get_code_btn.
     */
    @Override
    public int getCustomLayout() {
        if (AppConfig.PKG_BASE.equals(AppConfig.getPackage())) {
        } else if (AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
        } else if (AppConfig.DAYU_PACKAGE.endsWith(AppConfig.getPackage())) {
            return R.layout.custom_login_pager;
        } else if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            return R.layout.lmdx_login_pager;
        }
        // 0 is never a generated resource id, so callers can read it as a signal to keep the
        // default layout.
        return 0;
    }

    /**
     * Posts this device's details to the notification/client/ path of AppConfig.getHost(). When
     * the reply carries code 0, it stores the returned detail id as the "device_id" preference.
     * Both login flows call it right after saving a successful login, so the "token" preference it
     * reads holds whatever has been stored by then, or the fallback given to getString. The
     * request runs asynchronously, and neither listener touches any view, so a reply that arrives
     * after the login pager has finished does no harm.
     */
    public void doReportDeviceInfoRequest(final Context context, VolleyRequestHelper volleyRequestHelper) {
        // Every value is put as a String, including numeric-looking fields such as
        // notification_type, os and os_version.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("notification_type", "2");
        params.put("device_token", Preferences.getString("token", ""));
        // getMacAddress never returns null; when no Wi-Fi address can be read, it hands back its
        // fixed twelve-character default.
        params.put("mac_addr", getMacAddress(context));
        params.put("device_name", Build.MODEL);
        params.put("client_version", GeneralTools.getVersion(context));
        // Appending "" turns the int SDK level into text, e.g. API level 29 becomes "29"; both
        // login requests send os_version the same way.
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // The same os value "1" is sent by both login flows below.
        params.put("os", "1");

        // Runs on Volley's delivery thread for a successful response. A null reply, or one with
        // any code other than 0, changes nothing.
        Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    // optInt returns 0 when "code" is missing, so a reply without that key takes
                    // the same path as an explicit 0.
                    if (0 == jsonObject.optInt("code")) {
                        JSONObject jsonObject1 = jsonObject.optJSONObject("detail");
                        // optString turns a numeric id into its text form, e.g. 42 is stored as
                        // "42".
                        Preferences.putString("device_id", jsonObject1.optString("id"));

                    }
                }
            }
        };
        Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        };

        // The URL is formed by appending a relative path to AppConfig.getHost(), so the host must
        // end with a separator for the two to join, e.g. a host ending in "/api/" gives
        // ".../api/notification/client/". The fourth argument is true here and false in both login
        // requests.
        volleyRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "notification/client/", params, AppConfig.HTTP_TIMEOUT, true, loginListener, loginErrorListener);
    }

    /**
     * Reads the MAC address of the current Wi-Fi connection. It keeps the default when the Wi-Fi
     * service or its connection info is unavailable, or when the reported address is null or
     * empty. Any exception, such as a SecurityException thrown when the Wi-Fi state permission is
     * missing, is printed and swallowed, so the caller still receives the default.
     */
    private String getMacAddress(Context context) {
        String defaultMac = "000000000000";
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getSystemService can return null when the service is absent; the ternary turns that
            // into a null info rather than a NullPointerException.
            WifiInfo info = (wifi == null ? null : wifi.getConnectionInfo());
            // TextUtils.isEmpty covers both null and a zero-length string, so only a real address
            // replaces the default.
            if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
                defaultMac = info.getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultMac;
    }

    /**
     * Restyles an already-inflated login pager for the current package. Branches toggle the
     * visibility of optional controls, recolour typed text, hints and underline views, and change
     * layout margins. Margins are given in dp and converted with TypedValue.applyDimension against
     * the pager's display density, e.g. 40 dp is 80 px at density 2.0 and 120 px at 3.0. The int
     * cast then truncates the float result. Most view fields are dereferenced without null checks,
     * so the pager must have bound them before this call.
     */
    @Override
    public void onUIChangeStrategy(BaseLoginPager pager) {
        // The base package is the only branch that makes the domain input visible, and it hides
        // the register button; logo and username-row margins are 40 dp and 30 dp.
        if (AppConfig.PKG_BASE.equals(AppConfig.getPackage())) {
            pager.mDomainInputLayout.setVisibility(View.VISIBLE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            // This cast requires mLoginLogo's parent to be a LinearLayout; under any other parent,
            // getLayoutParams returns another class and the cast throws ClassCastException. The
            // same holds for every LinearLayout.LayoutParams cast in this method.
            LinearLayout.LayoutParams loglogoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            // The params object is edited in place rather than passed back through
            // setLayoutParams; the new margin is read when the view is next laid out.
            loglogoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40, pager.getResources().getDisplayMetrics());

            // The gap between the logo and the inputs is set on the username row's own top margin,
            // not on the logo's bottom margin.
            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())) {
            // GIKOO hides the domain, register and preview controls and lowers the logo by 30 dp;
            // colours and the username row stay as inflated.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.AURORA_PACKAGE.equals(AppConfig.getPackage())) {
            // AURORA also hides the powered-by button and recolours the inputs. Underlines and
            // typed text share one hex value, hints use a second value, and the login button text
            // becomes opaque white.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException
            // for any other form, so a mistyped literal in any branch makes this whole method
            // throw.
            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#e50113"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#e50113"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#e50113"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#e50113"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#f6a3a9"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#f6a3a9"));

            // The logo is lowered 80 dp and the username row is 20 dp below it; at density 2.0
            // these become 160 px and 40 px.
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 20, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
            // HOMEINNS greys every text, hint and underline view with the framework Color.GRAY
            // constant. It also hides the find-password button and the custom layout.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.GRAY);
            pager.mPasswordLine.setBackgroundColor(Color.GRAY);
            pager.mUserNameEdit.setHintTextColor(Color.GRAY);
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setHintTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            pager.mFindPasswordText.setTextColor(Color.GRAY);
            pager.mFindPasswordLine.setBackgroundColor(Color.GRAY);

            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            // mHomeinnsLoginTip is the only view in this branch treated as optional; when it
            // exists it is tinted and shown, and when it is null the step is skipped.
            if (null != pager.mHomeinnsLoginTip) {
                pager.mHomeinnsLoginTip.setTextColor(Color.GRAY);
                pager.mHomeinnsLoginTip.setVisibility(View.VISIBLE);
            }

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage())) {

            // TUANWEI paints the root with the white colour resource and shows the password row.
            // It greys the inputs as HOMEINNS does and hides the homeinns tip if that view exists.
            pager.mRootLayout.setBackgroundResource(R.color.white);
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            // Null-checked, like mHomeinnsLoginTip below, whereas mForgotTuanwei a few lines down
            // is dereferenced directly and so must exist whenever this package runs.
            if (null != pager.mTuanweiRegister) {
                pager.mTuanweiRegister.setVisibility(View.VISIBLE);
            }
            pager.mPasswordInputLayout.setVisibility(View.VISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.GRAY);
            pager.mPasswordLine.setBackgroundColor(Color.GRAY);
            pager.mUserNameEdit.setHintTextColor(Color.GRAY);
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setHintTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            pager.mFindPasswordText.setTextColor(Color.GRAY);
            pager.mFindPasswordLine.setBackgroundColor(Color.GRAY);

            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);
            pager.mForgotTuanwei.setVisibility(View.GONE);

            if (null != pager.mHomeinnsLoginTip) {
                pager.mHomeinnsLoginTip.setVisibility(View.GONE);
            }

            // This is the only branch that resizes the logo, to 160 by 105 dp through
            // VhallUtil.dp2px, e.g. 320 by 210 px at density 2.0.
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.width = VhallUtil.dp2px(pager, 160);
            logologoparams.height = VhallUtil.dp2px(pager, 105);
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());
            // This is the only branch that hands the edited params back with setLayoutParams,
            // which also requests a new layout pass.
            pager.mLoginLogo.setLayoutParams(logologoparams);
        } else if (AppConfig.ITVALUE_PACKAGE.equals(AppConfig.getPackage())) {
            // ITVALUE hides seven controls, including the find-password label and the custom
            // layout. It frames the username/password block with a drawable background and side
            // and top margins. It then stacks the two input rows flush inside that frame.
            pager.mFindPasswordText.setVisibility(View.GONE);
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mUserAndPsdLayout.setBackgroundResource(R.drawable.user_and_psd_bg);
            // setPadding takes raw pixels, so these 2-pixel paddings do not scale with density as
            // the dp margins around them do.
            pager.mUserAndPsdLayout.setPadding(0, 2, 0, 2);
            LinearLayout.LayoutParams userpsdParams = (LinearLayout.LayoutParams) pager.mUserAndPsdLayout.getLayoutParams();
            // The block is pushed 50 dp down and inset 10 dp on each side, e.g. 150 px and 30 px
            // at density 3.0.
            userpsdParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, pager.getResources().getDisplayMetrics());
            userpsdParams.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, pager.getResources().getDisplayMetrics());
            userpsdParams.rightMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams usernameInputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            // Clearing both rows' top margins lets them touch inside the framed block; each row's
            // height is fixed at 50 dp, i.e. 150 px at density 3.0.
            usernameInputLayoutParams.topMargin = 0;
            usernameInputLayoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams passwordInputLayoutParams = (LinearLayout.LayoutParams) pager.mPasswordInputLayout.getLayoutParams();
            passwordInputLayoutParams.topMargin = 0;
            passwordInputLayoutParams.height = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 50, pager.getResources().getDisplayMetrics());


            // Only the username underline is recoloured in this branch; the password underline
            // keeps its inflated colour.
            pager.mUserNameLine.setBackgroundColor(Color.GRAY);
            pager.mUserNameEdit.setHintTextColor(Color.GRAY);
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setHintTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            // The logo margin is set last and is independent of the block margins above, so these
            // edits can run in any order.
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.ZIZHU_PACKAGE.equals(AppConfig.getPackage())) {
            // ZIZHU turns the inputs, underlines, the find-password label and line, and the custom
            // label and line all white. It moves only the username row, to a 10 dp top margin, and
            // leaves the logo margin as inflated.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mFindPasswordText.setTextColor(Color.WHITE);
            pager.mFindPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mCostomTv.setTextColor(Color.WHITE);
            pager.mCostomLine.setBackgroundColor(Color.WHITE);

            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.SIMO_PACKAGE.equals(AppConfig.getPackage())) {
            // SIMO hides four controls and uses three hex tones: one for the underlines, one for
            // hints and one for typed text. The logo is lowered 30 dp and the username row sits 80
            // dp below it.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#939596"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#939596"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#101010"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#101010"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.XMZ_PACKAGE.equals(AppConfig.getPackage())) {
            // XMZ hides the logo with INVISIBLE rather than GONE, so the logo still occupies its
            // measured space and its 90 dp top margin still pushes the inputs down. The username
            // row then adds 60 dp more, e.g. 180 px plus the logo height plus 120 px at density
            // 2.0.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.SHYOUYOU_PACKAGE.equals(AppConfig.getPackage())) {
            // SHYOUYOU uses the same white text, hint and underline styling as XMZ, but the logo
            // stays visible; margins are 50 dp above the logo and 30 dp above the username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.WXY_PACKAGE.equals(AppConfig.getPackage())) {
            // WXY matches XMZ apart from its margins: the logo is invisible but keeps its space,
            // with 50 dp above the logo and 50 dp above the username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.SJTU_PACKAGE.equals(AppConfig.getPackage())) {
            // SJTU hides four controls; underlines use Color.GRAY while hints and typed text use
            // hex tones.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.GRAY);
            pager.mPasswordLine.setBackgroundColor(Color.GRAY);
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#101010"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#8e8e8e"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#101010"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
            // Despite its name, powerLogoparams holds the username row's params, so this 50 dp
            // margin moves that row.
            LinearLayout.LayoutParams powerLogoparams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            powerLogoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.PORTQHD_PACKAGE.equals(AppConfig.getPackage())) {
            // PORTQHD hides six controls, including the custom layout and the powered-by button.
            // It draws typed text and underlines in Color.BLACK with a hex hint tone, and uses the
            // same 50/50 dp margins as SJTU.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.BLACK);
            pager.mPasswordLine.setBackgroundColor(Color.BLACK);
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#6d6d6d"));
            pager.mUserNameEdit.setTextColor(Color.BLACK);
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#6d6d6d"));
            pager.mPasswordEdit.setTextColor(Color.BLACK);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams powerLogoparams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            powerLogoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.GIKOOSPACE_PACKAGE.equals(AppConfig.getPackage())) {
            // GIKOOSPACE explicitly makes the register, find-password, powered-by and custom
            // controls VISIBLE. It gives each input row a drawable background in place of its
            // underline and hides both underline views.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.VISIBLE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.VISIBLE);
            pager.mPowerByBtn.setVisibility(View.VISIBLE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);

            pager.mUserNameInputLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
            pager.mPasswordInputLayout.setBackgroundResource(R.drawable.ic_v4_login_edit_bg);
            pager.mUserNameLine.setVisibility(View.GONE);
            pager.mPasswordLine.setVisibility(View.GONE);


            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.EAGLE_PACKAGE.equals(AppConfig.getPackage())) {
            // EAGLE uses white inputs and underlines, with the logo 40 dp down and the username
            // row 10 dp below it.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());
            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.VW_PACKAGE.equals(AppConfig.getPackage())) {
            // VW keeps the register button but relabels it from a string in the core library's R
            // class; setText(int) resolves the id, so it must name a string resource. Only the
            // logo margin is changed, to 40 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setText(ralrano.core.R.string.register_btn_vw_text);

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

        } else if (AppConfig.HIALL_PACKAGE.equals(AppConfig.getPackage())) {
            // HIALL colours the login button text, underlines, hints and typed text from hex
            // values and lowers the logo 80 dp; the username row keeps its inflated margin.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#c49d43"));


            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ed9e2e"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ed9e2e"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#ba8919"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ed9e2e"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#ba8919"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ed9e2e"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.BOLONI_PACKAGE.equals(AppConfig.getPackage())) {
            // In BOLONI the hint colour #60000000 is in ARGB form: its leading byte 0x60 (96 of
            // 255) is the alpha, so hints render as partly transparent black. The username row
            // sits 100 dp below the logo.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));


            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#00b7ee"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#00b7ee"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#60000000"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#000000"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#60000000"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#000000"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.GJN_PACKAGE.equals(AppConfig.getPackage())) {
            // GJN colours the underlines and inputs from hex values and sets the logo 80 dp and
            // the username row 48 dp down.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#43C8F2"));
            // The underline views are cast to RelativeLayout params, so their parent must be a
            // RelativeLayout. The height is fixed at 1 dp through GeneralTools.dip2px, e.g. 3 px
            // at density 3.0.
            RelativeLayout.LayoutParams userLineParams = (RelativeLayout.LayoutParams) pager.mUserNameLine.getLayoutParams();
            userLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#43C8F2"));
            RelativeLayout.LayoutParams psLineParams = (RelativeLayout.LayoutParams) pager.mPasswordLine.getLayoutParams();
            psLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#A3AFB2"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#A3AFB2"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#A3AFB2"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#A3AFB2"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    pager.getResources().getDisplayMetrics());
            pager.mCostomLayout.setVisibility(View.GONE);
        } else if (AppConfig.LGXZ_PACKAGE.equals(AppConfig.getPackage())) {
            // LGXZ matches GJN's margins and 1 dp underlines but uses white for the underlines,
            // hints and typed text, and leaves the custom layout visible.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams userLineParams = (RelativeLayout.LayoutParams) pager.mUserNameLine.getLayoutParams();
            userLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mPasswordLine.setBackgroundColor(Color.WHITE);
            RelativeLayout.LayoutParams psLineParams = (RelativeLayout.LayoutParams) pager.mPasswordLine.getLayoutParams();
            psLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mUserNameEdit.setHintTextColor(Color.WHITE);
            pager.mUserNameEdit.setTextColor(Color.WHITE);
            pager.mPasswordEdit.setHintTextColor(Color.WHITE);
            pager.mPasswordEdit.setTextColor(Color.WHITE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.QINGFENG_PACKAGE.equals(AppConfig.getPackage())) {
            // QINGFENG sets the hint colour to #80ffffff: alpha byte 0x80 (128 of 255) over white,
            // against opaque white typed text. It also hides the powered-by button and uses GJN's
            // 80/48 dp margins.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams userLineParams = (RelativeLayout.LayoutParams) pager.mUserNameLine.getLayoutParams();
            userLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams psLineParams = (RelativeLayout.LayoutParams) pager.mPasswordLine.getLayoutParams();
            psLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.XTE_PACKAGE.equals(AppConfig.getPackage())) {
            // XTE removes the logo with GONE, so the logo takes no space and the username row's
            // 160 dp top margin alone sets how far down the inputs start. This branch applies no
            // logo margin.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams userLineParams = (RelativeLayout.LayoutParams) pager.mUserNameLine.getLayoutParams();
            userLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            RelativeLayout.LayoutParams psLineParams = (RelativeLayout.LayoutParams) pager.mPasswordLine.getLayoutParams();
            psLineParams.height = GeneralTools.dip2px(pager, 1);
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80ffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
            // CRTC explicitly shows the powered-by button and the custom layout, and is the only
            // branch that touches mLoginBottomLogo. Its margins are converted with
            // GeneralTools.dip2px instead of applyDimension.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.VISIBLE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);
            pager.mLoginBottomLogo.setVisibility(View.VISIBLE);
            pager.mLoginBtn.setTextColor(Color.parseColor("#ffffff"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#434242"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#434242"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#849492"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#434242"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#849492"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#434242"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            // The logo is 66 dp down and the username row 26 dp below it, e.g. 132 px and 52 px at
            // density 2.0.
            logologoparams.topMargin = GeneralTools.dip2px(pager, 66);

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = GeneralTools.dip2px(pager, 26);

            // Both underline heights are fixed at 1 dp after the colours are set; the order does
            // not matter because colour and size are independent properties.
            RelativeLayout.LayoutParams userLineParams = (RelativeLayout.LayoutParams) pager.mUserNameLine.getLayoutParams();
            userLineParams.height = GeneralTools.dip2px(pager, 1);

            RelativeLayout.LayoutParams passwordLineParams = (RelativeLayout.LayoutParams) pager.mPasswordLine.getLayoutParams();
            passwordLineParams.height = GeneralTools.dip2px(pager, 1);

        } else if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
            // EDUQX colours the underlines, hints and typed text from hex values and hides the
            // custom layout.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#b92d33"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#b92d33"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#e59a9d"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#b92d33"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#e59a9d"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#b92d33"));


            // The 37 dp logo margin shows the truncation: at density 1.5, applyDimension gives
            // 55.5 px and the cast stores 55.
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 37,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.YYZC_PACKAGE.equals(AppConfig.getPackage())) {

            // YYZC changes only visibility and margins: six controls are hidden, and margins are
            // 60 dp above the logo and 30 dp above the username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mCostomLayout.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.HISAP_PACKAGE.equals(AppConfig.getPackage())) {
            // HISAP hides the logo with INVISIBLE, so its 50 dp margin still counts. The username
            // row sits 120 dp further down and the login button adds its own 60 dp top margin, so
            // the button's parent must also be a LinearLayout.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#cd444f"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#fdf6f4"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#fdf6f4"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#fdf6f4"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#fdf6f4"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) pager.mLoginBtn.getLayoutParams();
            loginBtnLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.SZDS_PACKAGE.equals(AppConfig.getPackage())) {
            // SZDS hides six controls, colours the login button text, and sets top margins of 40,
            // 50 and 30 dp on the logo, the username row and the login button.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#536edb"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) pager.mLoginBtn.getLayoutParams();
            loginBtnLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
            // KOOKO uses white typed text and underlines, and #ccffffff hints (alpha byte 0xcc,
            // 204 of 255). Margins are 35 dp above the logo and 40 dp above the username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.LENOVO_LOS_PACKAGE.equals(AppConfig.getPackage())) {
            // LENOVO_LOS is the only branch that touches mLenovoEmailLayout, making it visible. It
            // hides the logo with INVISIBLE without changing its margin, and moves only the
            // username row, by 100 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);
            pager.mLenovoEmailLayout.setVisibility(View.VISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.WUYUTAI_PACKAGE.equals(AppConfig.getPackage())) {
            // WUYUTAI hides the logo with INVISIBLE, but its 70 dp margin still applies because
            // invisible views keep their space; the username row adds 30 dp below.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.KASIKORN_PACKAGE.equals(AppConfig.getPackage())) {
            // KASIKORN recolours only the underlines, to #80000000, i.e. black at alpha 0x80.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);


            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#80000000"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#80000000"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());

            // The username/password block gets a negative top margin, which pulls it up over
            // whatever precedes it in the LinearLayout, e.g. -100 px at density 2.0; only this
            // branch uses a negative value.
            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserAndPsdLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.LOOKAHEAD_PACKAGE.equals(AppConfig.getPackage())) {
            // LOOKAHEAD explicitly sets the logo VISIBLE. The custom label, its line and the hints
            // use the eight-digit ARGB value #64646356 (alpha 0x64, 100 of 255); typed text uses
            // the same RGB in opaque six-digit form.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mFindPasswordBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.VISIBLE);

            pager.mCostomTv.setTextColor(Color.parseColor("#64646356"));
            pager.mCostomLine.setBackgroundColor(Color.parseColor("#64646356"));
            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#676558"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#676558"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#64646356"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#646356"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#64646356"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#646356"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 30, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.FS_PACKAGE.equals(AppConfig.getPackage())) {
            // FS hides the logo with INVISIBLE while keeping an 80 dp margin, uses white inputs
            // and #ccffffff hints, and places the username row another 80 dp down.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.INVISIBLE);


            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#ffffff"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#ffffff"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#ccffffff"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#ffffff"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());
        } else if (AppConfig.ZHIDING_PACKAGE.equals(AppConfig.getPackage())) {
            // ZHIDING does not hide the domain row. It gives mDomainEdit a hint from a core string
            // resource and styles the domain underline, hint and text together with the username
            // and password rows.
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mDomainEdit.setHint(ralrano.core.R.string.youyue_login_domain_hint);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mDomainEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);
            pager.mDomainEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

        } else if (AppConfig.YOUYUE_PACKAGE.equals(AppConfig.getPackage())) {
            // YOUYUE shares ZHIDING's colour values and margins but hides the domain row instead
            // of re-hinting it.
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mDomainInputLayout.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

        } else if (AppConfig.HILLSTONE_PACKAGE.equals(AppConfig.getPackage())) {
            // HILLSTONE matches YOUYUE except that it hides the powered-by button and leaves the
            // find-password button as inflated.
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mDomainInputLayout.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mDomainLine.setBackgroundColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#aaaaaa"));
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams inputLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            inputLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.LEVOKE_PACKAGE.equals(AppConfig.getPackage())) {
            // LEVOKE removes the logo with GONE and hides the custom layout, so the username row's
            // 190 dp top margin alone sets the inputs' position; inputs and underlines are grey.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.GRAY);
            pager.mPasswordLine.setBackgroundColor(Color.GRAY);
            pager.mUserNameEdit.setHintTextColor(Color.GRAY);
            pager.mUserNameEdit.setTextColor(Color.GRAY);
            pager.mPasswordEdit.setHintTextColor(Color.GRAY);
            pager.mPasswordEdit.setTextColor(Color.GRAY);

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.LZ_PACKAGE.equals(AppConfig.getPackage())) {
            // LZ colours the underlines and typed text from one hex value; the hints use the same
            // RGB with alpha byte 0x80. The logo sits 130 dp down and the username row 50 dp below
            // it.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#d20d1b"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#d20d1b"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.ZJ_PACKAGE.equals(AppConfig.getPackage())) {
            // ZJ uses LZ's colours and margins and also hides the custom layout and the powered-by
            // button.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mCostomLayout.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#d20d1b"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#d20d1b"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80d20d1b"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#d20d1b"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.FSPM_PACKAGE.equals(AppConfig.getPackage())) {
            // FSPM changes no colours; the logo is invisible with a 90 dp margin and the username
            // row sits 50 dp below it.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.RYBBABY_PACKAGE.equals(AppConfig.getPackage())) {
            // RYBBABY hides the logo with INVISIBLE, hides the custom layout and colours the login
            // button text. The invisible logo's 190 dp margin plus the row's 80 dp keep the inputs
            // low on the screen.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);
            pager.mCostomLayout.setVisibility(View.GONE);
            pager.mLoginBtn.setTextColor(Color.parseColor("#F56F0E"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 190,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.DFJZT_PACKAGE.equals(AppConfig.getPackage())) {
            // DFJZT changes only visibility and margins: 50 dp above the logo and 20 dp above the
            // username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams glogoLayoutParams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            glogoLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.RUNXIN_PACKAGE.equals(AppConfig.getPackage())) {
            // RUNXIN changes only visibility and margins: 60 dp above the logo and 50 dp above the
            // username row.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.FORNET_PACKAGE.equals(AppConfig.getPackage())) {
            // FORNET hides the logo with INVISIBLE and the powered-by button. It tints the
            // underlines with #50000000 (alpha 0x50, 80 of 255) and the custom label and line with
            // #40000000 (alpha 0x40, 64 of 255).
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#50000000"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#50000000"));
            pager.mCostomLine.setBackgroundColor(Color.parseColor("#40000000"));
            pager.mCostomTv.setTextColor(Color.parseColor("#40000000"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.DFXY_PACKAGE.equals(AppConfig.getPackage())) {
            // DFXY uses opaque white typed text and underlines, and alpha 0x80 white for the hints
            // and the find-password label and line; margins are 80 and 60 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mFindPasswordText.setTextColor(Color.parseColor("#80FFFFFF"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#80FFFFFF"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.MANULA_PACKAGE.equals(AppConfig.getPackage())) {
            // MANULA hides the logo with INVISIBLE and the powered-by button, and colours its
            // inputs and underlines as NDYY does below; margins are 80 and 60 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mLoginLogo.setVisibility(View.INVISIBLE);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#333333"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#333333"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80333333"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#333333"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80333333"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#333333"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.NDYY_PACKAGE.equals(AppConfig.getPackage())) {
            // NDYY gives the find-password label the same ARGB value as the custom label and line,
            // with #333333 inputs and underlines; margins are 40 and 20 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mFindPasswordText.setTextColor(Color.parseColor("#64646356"));
            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#333333"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#333333"));
            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80333333"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#333333"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80333333"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#333333"));

            pager.mCostomTv.setTextColor(Color.parseColor("#64646356"));
            pager.mCostomLine.setBackgroundColor(Color.parseColor("#64646356"));


            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.NJWIWJ_PACKAGE.equals(AppConfig.getPackage())) {
            // NJWIWJ uses white inputs, underlines and custom label, colours the login button
            // text, and sets margins of 60 and 30 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mFindPasswordText.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            pager.mLoginBtn.setTextColor(Color.parseColor("#4470ff"));

            pager.mCostomTv.setTextColor(Color.WHITE);
            pager.mCostomLine.setBackgroundColor(Color.WHITE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.HULI_PACKAGE.equals(AppConfig.getPackage())) {
            // HULI recolours only the username underline, hides three more controls further down,
            // and gives the login button its own 50 dp top margin.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));

            pager.mFindPasswordBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) pager.mLoginBtn.getLayoutParams();
            loginBtnLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.DANGJIAN_PACKAGE.equals(AppConfig.getPackage())) {
            // DANGJIAN uses grey hex tones and hides the logo with INVISIBLE while keeping its 60
            // dp margin; the username row and the login button each add their own margin.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#bebebe"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#9d9d9d"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#bebebe"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#9d9d9d"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#9d9d9d"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#9d9d9d"));
            pager.mFindPasswordText.setTextColor(Color.parseColor("#9d9d9d"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#9d9d9d"));

            pager.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            pager.mLoginLogo.setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams loginBtnLayoutParams = (LinearLayout.LayoutParams) pager.mLoginBtn.getLayoutParams();
            loginBtnLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.RAINIER_PACKAGE.equals(AppConfig.getPackage())) {
            // RAINIER hides five controls and draws its inputs, underlines and find-password label
            // and line in one grey hex tone; the hints use the same RGB at alpha 0x80.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);

            pager.mPreviewBtn.setVisibility(View.GONE);
            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80858585"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#858585"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80858585"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#858585"));

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#858585"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#858585"));
            pager.mFindPasswordText.setTextColor(Color.parseColor("#858585"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#858585"));

            pager.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.CFSAT_PACKAGE.equals(AppConfig.getPackage())) {
            // CFSAT recolours the find-password label and line. It centres the find-password
            // button by setting layout_gravity on its LinearLayout params, which positions a child
            // across the parent's orientation, i.e. horizontally in a vertical LinearLayout.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mFindPasswordText.setTextColor(Color.parseColor("#052BAB"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#052BAB"));
            ((LinearLayout.LayoutParams)pager.mFindPasswordBtn.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;

            pager.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) {
            // getCustomLayout returns 0 for SUNWAH; this branch hides five controls, whitens the
            // login button text and sets margins of 40 and 30 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.GONE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.FINSCHOOL_PACKAGE.equals(AppConfig.getPackage())) {
            // FINSCHOOL explicitly shows the custom layout, hides the powered-by button and
            // whitens the login button text; margins are 40 and 30 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);

            pager.mLoginBtn.setTextColor(Color.parseColor("#FFFFFF"));

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.JSYX_PACKAGE.equals(AppConfig.getPackage())) {
            // JSYX matches FINSCHOOL except that it leaves the login button text colour as
            // inflated.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.ROMPY_PACKAGE.equals(AppConfig.getPackage())) {
            // ROMPY explicitly shows both the powered-by button and the custom layout; margins are
            // 40 and 30 dp.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.VISIBLE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                    pager.getResources().getDisplayMetrics());
        } else if (AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
            // getCustomLayout returns custom_login_pager for DAYU. This branch changes only
            // visibility and the root background and sets no margins.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mPowerByBtn.setVisibility(View.GONE);
            pager.mCostomLayout.setVisibility(View.VISIBLE);

            pager.mRootLayout.setBackgroundColor(Color.WHITE); // 白色背景
        } else if (AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            // getCustomLayout returns lmdx_login_pager for LMDX. This branch styles the inputs in
            // white and swaps the password hint for a string from the core R class.
            pager.mDomainInputLayout.setVisibility(View.GONE);
            pager.mRegisterBtn.setVisibility(View.GONE);
            pager.mPreviewBtn.setVisibility(View.GONE);

            pager.mUserNameEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mUserNameEdit.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordEdit.setHintTextColor(Color.parseColor("#80FFFFFF"));
            pager.mPasswordEdit.setTextColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordEdit.setHint(ralrano.core.R.string.passwd_hint_mask);

            pager.mUserNameLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mPasswordLine.setBackgroundColor(Color.parseColor("#FFFFFF"));
            pager.mFindPasswordText.setTextColor(Color.parseColor("#80FFFFFF"));
            pager.mFindPasswordLine.setBackgroundColor(Color.parseColor("#80FFFFFF"));

            // This looks up login_get_code_btn in the pager's current content view; if that view
            // is absent, findViewById returns null and the next line throws NullPointerException.
            // Passing the pager as the listener requires BaseLoginPager to implement
            // View.OnClickListener, which the compiler enforces.
            pager.mGetCodeBtn = (TextView) pager.findViewById(R.id.login_get_code_btn);
            pager.mGetCodeBtn.setOnClickListener(pager);
            pager.mFindPasswordBtn.setVisibility(View.GONE);

            LinearLayout.LayoutParams logologoparams = (LinearLayout.LayoutParams) pager.mLoginLogo.getLayoutParams();
            logologoparams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                    pager.getResources().getDisplayMetrics());

            LinearLayout.LayoutParams userNameLayoutParams = (LinearLayout.LayoutParams) pager.mUserNameInputLayout.getLayoutParams();
            userNameLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    pager.getResources().getDisplayMetrics());
        }
    }

    /**
     * First step of the ITValue login. It shows the optional wait dialog and sends the raw
     * credentials to a fixed partner endpoint, then branches on the reply's "status" field. "ok"
     * forwards the reply's "data" to onITValuePreloginResponse for the second request. "error1"
     * passes the credentials to the caller's extension hook. "error2" shows the server's message.
     * Anything else, a null reply or a network error shows the generic failure toast.
     */
    @Override
    public void onITValueLoginStrategy(final BaseLoginPager pager, final String username, final String password,
                                       final String domain, final MPSWaitDialog dialog, final VolleyRequestHelper volleyRequestHelper,
                                       final OnLoginStrategyExtendIf onLoginStrategyExtendIf) {
        // The dialog may be null; every show and dismiss in this flow is guarded, so a null dialog
        // only skips the progress indicator.
        if (null != dialog) {
            dialog.show();
        }
        Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Dismissing first means every exit path, including the early return on a null
                // reply, hides the dialog.
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonObject == null) {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                    return;
                }
                // A missing or unrecognised status falls through to the final else and shows the
                // generic toast.
                String status = jsonObject.optString("status");
                if ("ok".equals(status)) {
                    JSONObject jsonData = jsonObject.optJSONObject("data");
                    // optJSONObject returns null when "data" is absent or not an object, and that
                    // null is forwarded unchanged to the second step.
                    LoginStrategyImpl.this.onITValuePreloginResponse(pager, username, password, domain, dialog, volleyRequestHelper, jsonData);
                } else if ("error1".equals(status)) {
                    // With a null hook, the error1 case ends silently: the dialog is already
                    // hidden and no message is shown.
                    if (null != onLoginStrategyExtendIf) {
                        onLoginStrategyExtendIf.onLoginStrategyExtend(username, password, domain);
                    }
                } else if ("error2".equals(status)) {
                    // error2 shows the server's own "msg" text in place of the generic message.
                    String msg = jsonObject.optString("msg");
                    GeneralTools.showToast(pager, msg);
                } else {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }
            }
        };
        // Any Volley failure, including a timeout or a non-2xx status, ends the flow with the
        // generic toast; unlike the Kooko flow, no error body is inspected.
        Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GeneralTools.showToast(pager, "登录失败，请重试！");
            }
        };
        // Unlike every other request in this class, this one uses an absolute URL instead of an
        // AppConfig host, and goes through the helper's dedicated doLoginForITValue call.
        volleyRequestHelper.doLoginForITValue("https://www.partner.example/tapi/partner_login",
                username, password, AppConfig.HTTP_TIMEOUT, loginListener, loginErrorListener);
    }

    /**
     * Second step of the ITValue login. It posts the partner data, password, domain and device
     * description to the custom host. Any non-null reply is passed straight to
     * LoginTools.saveUserInfoOnLoginSuccessed without checking a status field here, so only an
     * exception during the success steps, a null reply or a network error is reported as failure.
     */
    private void onITValuePreloginResponse(final BaseLoginPager pager, final String username, final String password, final String domain,
                                           final MPSWaitDialog dialog, final VolleyRequestHelper volleyRequestHelper, JSONObject jsonObjectdata) {
        Map<String, Object> params = new HashMap<String, Object>();
        // The JSONObject goes into the map as is, so a null "data" from the first step is sent as
        // a null value.
        params.put("data", jsonObjectdata);
        params.put("pw", password);
        params.put("domain", domain);
        // auth "token" and platform "mlp", with the same device fields, are also sent by the Kooko
        // login.
        params.put("auth", "token");
        params.put("platform", "mlp");
        params.put("client_version", GeneralTools.getVersion(pager));
        params.put("device_name", Build.MODEL);
        params.put("os", "1");
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // Shown again because the first step's listener dismissed the dialog before calling this
        // method.
        if (null != dialog) {
            dialog.show();
        }
        Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonObject == null) {
                    GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
                    return;
                }
                // The success steps run in this order: store user info, clear the token-expired
                // flag, report the device, clear the first-login flag, then open MPSMainPager and
                // finish the login pager. An exception at any step skips the rest but keeps
                // whatever was already stored.
                try {
                    LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, domain, false);
                    Preferences.putBoolean("do_token_expired", false);
                    // Goes through getInstance rather than LoginStrategyImpl.this, which here is
                    // the same singleton; the report runs asynchronously and does not block the
                    // navigation below.
                    LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(pager, volleyRequestHelper);
                    Preferences.putBoolean("is_first_login", false);
                    Intent intent = new Intent(pager, MPSMainPager.class);
                    pager.startActivity(intent);
                    // finish removes the login pager from the back stack, so returning from
                    // MPSMainPager does not land on the login screen.
                    pager.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
                }
            }
        };
        Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                GeneralTools.showToast(pager, ralrano.core.R.string.login_failed);
            }
        };
        // The final login uses AppConfig.getCustomHost(), while the device report uses
        // AppConfig.getHost(); the two hosts are configured separately.
        volleyRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getCustomHost() + "user/itvalue/login_user_manage/", params,
                AppConfig.HTTP_TIMEOUT, false, loginListener, loginErrorListener);
    }

    /**
     * Single-request login for the Kooko package. It encrypts the password, posts it with the
     * domain and device description to the custom host's multi-login path, and finishes the login
     * exactly as the ITValue second step does. On success it also stores an access token from
     * "extra_info". On an HTTP 400 error it shows the server's "detail" text.
     */
    @Override
    public void onKookoLoginStrategy(final BaseLoginPager pager, final String username, final String password, final String domain,
                                     final MPSWaitDialog dialog, final VolleyRequestHelper volleyRequestHelper,
                                     final OnLoginStrategyExtendIf onLoginStrategyExtendIf) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username", username);
        // buildECBString takes a key built from the username with a fixed suffix appended, e.g.
        // username "u1" gives "u1ENCRYPTION_KEY_SUFFIX"; a null username becomes the text "null"
        // in that key.
        params.put("password", EncryptUtil.buildECBString(username + "ENCRYPTION_KEY_SUFFIX", password));
        params.put("domain", domain);
        params.put("auth", "token");
        params.put("platform", "mlp");
        params.put("client_version", GeneralTools.getVersion(pager));
        params.put("device_name", Build.MODEL);
        params.put("os", "1");
        params.put("os_version", Build.VERSION.SDK_INT + "");
        // The dialog is shown only after the parameters are built, so an exception from encryption
        // or version lookup leaves it hidden.
        if (null != dialog) {
            dialog.show();
        }
        Response.Listener<JSONObject> loginListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (jsonObject == null) {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                    return;
                }
                try {
                    // "extra_info" is optional. When present, its access_token is stored under
                    // kooko_access_token before the general user info; when absent, any previously
                    // stored value is left as it was.
                    JSONObject jsonExtra_info = jsonObject.optJSONObject("extra_info");
                    if (jsonExtra_info != null) {
                        Preferences.putString("kooko_access_token", jsonExtra_info.optString("access_token"));
                    }
                    // From here on, the steps and their order match the ITValue second step: store
                    // user info, clear flags, report the device and open MPSMainPager.
                    LoginTools.saveUserInfoOnLoginSuccessed(jsonObject, username, password, domain, false);
                    Preferences.putBoolean("do_token_expired", false);
                    LoginStrategyImpl.getInstance().doReportDeviceInfoRequest(pager, volleyRequestHelper);
                    Preferences.putBoolean("is_first_login", false);
                    Intent intent = new Intent(pager, MPSMainPager.class);
                    pager.startActivity(intent);
                    pager.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }
            }
        };

        Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (null != dialog && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // Only an HTTP 400 reply whose body parses as JSON yields a specific message,
                // taken from its "detail" field. Other status codes, failures without a
                // networkResponse such as timeouts, and bodies that fail to parse all fall back to
                // the generic toast.
                JSONObject responseJsonObject = null;
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 400) {
                        // new String(byte[]) decodes with the platform default charset, which is
                        // UTF-8 on Android.
                        String postSendData = new String(volleyError.networkResponse.data);
                        try {
                            // A JSONException is printed and leaves responseJsonObject null, which
                            // sends the flow to the generic toast below.
                            responseJsonObject = new JSONObject(postSendData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (null != responseJsonObject) {
                    String detail = responseJsonObject.optString("detail");
                    GeneralTools.showToast(pager, detail);
                } else {
                    GeneralTools.showToast(pager, "登录失败，请重试！");
                }
            }
        };
        // Uses the same timeout and the same false flag as the ITValue second step, so both final
        // logins go through the helper in the same way.
        volleyRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getCustomHost() + "user/multi-login/sync-info/", params,
                AppConfig.HTTP_TIMEOUT, false, loginListener, loginErrorListener);
    }

}
