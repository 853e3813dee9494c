/*
 * Holds per-package flow decisions in a single eagerly created instance. ifShowBootImage compares
 * AppConfig.getPackage() against a fixed set of package constants, and doTokenValidJudgeRequest
 * sends a token check whose successful answer refreshes the stored user information.
 */
package com.ralrano.model.flow;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import org.json.JSONObject;

/**
 * 集中控制不同OEM定制包的流程策略（单例）。
 */
public class FlowStrategyImpl implements FlowStrategyIf {
    private FlowStrategyImpl() {
    }

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static FlowStrategyImpl instance = new FlowStrategyImpl();

    public static FlowStrategyImpl getInstance() {
        return instance;
    }

    @Override
    public boolean ifShowBootImage() {
        // Returns false when the current package equals any listed constant and true otherwise;
        // for example SJTU_PACKAGE gives false, while a package not in the list gives true.
        return !(AppConfig.getPackage().equals(AppConfig.SHYOUYOU_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.SJTU_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.EAGLE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LGXZ_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.SJTU_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.EAGLE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.XTE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.CRTC_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LOOKAHEAD_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.FS_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.ZHIDING_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.YOUYUE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LEVOKE_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.LZ_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.FSPM_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.DFJZT_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.RUNXIN_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.MANULA_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.WUYUTAI_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.KASIKORN_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.CFSAT_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.SUNWAH_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.FINSCHOOL_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.JSYX_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.ROMPY_PACKAGE)
                || AppConfig.getPackage().equals(AppConfig.DAYU_PACKAGE));
    }

    /*
     * token验证接口：验证成功后刷新本地保存的用户信息
     */
    public void doTokenValidJudgeRequest(VolleyRequestHelper requestHelper) {
        // Without a helper no request is sent and nothing is stored.
        if (requestHelper == null) {
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Only a response with code 0 counts as a valid token; its "detail" object is
                // saved together with the username, password and domain already held in
                // Preferences.
                if (response != null && response.optInt("code") == 0) {
                    LoginTools.saveUserInfoOnLoginSuccessed(response.optJSONObject("detail"),
                            Preferences.getString("username", null),
                            Preferences.getString("password", null),
                            Preferences.getString("domain", null), true);
                }
            }
        };

        // Errors are ignored, so the stored user information stays as it was.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };

        String url = AppConfig.getHost() + "user/login/token/";
        // The caller gets no result back; the save happens whenever the response arrives.
        requestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }
}
