/*
 * Acts as a launch screen that opens the login screen when no token is stored and the main screen
 * otherwise, finishing itself at once. Before routing it sets the is_first_login flag when the
 * installed versionCode is higher than the saved one, and with a token it has FlowStrategyImpl
 * check it in the background. It also holds a timed token check, where the reply or a 401/403
 * error is kept in fields and a CountDownTimer of SPLASH_TIME_OUT milliseconds picks the next
 * screen, plus an open-class check that chains into it. mIsExit is shared with ExitClickListener
 * and LoginFallbackTask.
 */
package com.ralrano.model.flow;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;

import cn.jpush.android.api.InstrumentedActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.umeng.socialize.utils.Log;

import org.json.JSONObject;

public class MPSFlowPager extends InstrumentedActivity {
    private static final String TAG = MPSFlowPager.class.getSimpleName();

    /**
     * Splash length in milliseconds for the timer in doTokenValidJudgeRequest: 3000 by default,
     * 5000 for the HOMEINNS package.
     */
    private int SPLASH_TIME_OUT = 3000;
    /**
     * Written by the token request callbacks and read only when the timer ends, so a reply
     * arriving later has no effect on routing.
     */
    private JSONObject mJudgeTokenResponse = null;
    private boolean mShouldReEntry = false;
    private VolleyRequestHelper mRequestHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            int currentVersion = info.versionCode;
            int lastVersionCode = Preferences.getInt("app_version_code", 0);
            // The saved code defaults to 0, so the first run and every upgrade to a higher
            // versionCode set is_first_login and store the new code; an equal or lower code
            // changes nothing.
            if (currentVersion > lastVersionCode) {
                Preferences.putBoolean("is_first_login", true);
                Preferences.putInt("app_version_code", currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            SPLASH_TIME_OUT = 5000;
        }

        FlowStrategyImpl.getInstance();
        if (GeneralTools.isEmpty(Preferences.getString("token", null))) {
            startActivity(new Intent(this, BaseLoginPager.class));
        } else {
            // The token is checked in the background while the main screen opens at once; only a
            // reply with code 0 updates the stored user data.
            FlowStrategyImpl.getInstance().doTokenValidJudgeRequest(mRequestHelper);
            startActivity(new Intent(this, MPSMainPager.class));
        }
        // The pager finishes right after choosing a screen, so it does not stay on the back stack.
        finish();

    }

    private void doTokenValidJudgeRequest() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.v("tbp", "token res:" + response);
                mJudgeTokenResponse = response;
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        mShouldReEntry = true;
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "user/login/token/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        // Interval and duration are equal, so the timer works as a single delay of SPLASH_TIME_OUT
        // milliseconds.
        new CountDownTimer(SPLASH_TIME_OUT, SPLASH_TIME_OUT) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // If the user already left through the exit button nothing happens; otherwise a
                // 401/403 leads to login, and any other outcome, including no reply yet, opens the
                // main screen, saving user info first only when the reply had code 0.
                if (!mIsExit) {
                    if (mShouldReEntry) {
                        startActivity(new Intent(MPSFlowPager.this, BaseLoginPager.class));
                    } else {
                        if (mJudgeTokenResponse != null && mJudgeTokenResponse.optInt("code") == 0) {
                            JSONObject detail = mJudgeTokenResponse.optJSONObject("detail");
                            GeneralTools.dazhi("验证token-----" + mJudgeTokenResponse.toString());
                            LoginTools.saveUserInfoOnLoginSuccessed(detail,
                                    Preferences.getString("username", null),
                                    Preferences.getString("password", null),
                                    Preferences.getString("domain", null), true);
                            startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
                        } else {
                            startActivity(new Intent(MPSFlowPager.this, MPSMainPager.class));
                        }
                    }
                    finish();
                }
            }
        }.start();
    }

    private void checkOpenClass() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The token check starts on both success and failure, so the open-class request
                // always runs before it.
                doTokenValidJudgeRequest();
                if (response != null) {
                    GeneralTools.dazhi("验证-----" + response.toString());
                    int count = response.optInt("count");
                    // has_open_class is true only for a positive count; a missing count reads as 0
                    // and stores false, and a null response leaves the old value.
                    if (count > 0) {
                        Preferences.putBoolean("has_open_class", true);
                    } else {
                        Preferences.putBoolean("has_open_class", false);
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSFlowPager.this);
                    }
                }
                doTokenValidJudgeRequest();
            }
        };

        String url = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=1&order=-create_time";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Package-private so ExitClickListener can set it and LoginFallbackTask and the splash timer
     * can read it.
     */
    boolean mIsExit;
}
