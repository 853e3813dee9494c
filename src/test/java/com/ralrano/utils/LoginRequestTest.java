/*
 * Sends real sign-in and token requests to the local backend through the request helpers from
 * AppConfig. Before each test the backend is reseeded and Preferences are cleared. login builds
 * the sign-in form, encrypting the password with a key derived from the username, then posts it
 * and runs the main looper until either listener fires. Each test then stores the answer through
 * LoginTools and checks what it writes, or reads the error body that a bad password returns.
 */
package com.ralrano.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.testing.TestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import ralrano.core.utils.EncryptUtil;

/** Sign-in as the login screen sends it, through VolleyRequestHelper to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginRequestTest {

    /**
     * The listeners fill these, and listener() or errorListener() sets them back to null when it
     * builds a new listener, so each wait only sees the reply to the request just sent.
     */
    private final AtomicReference<JSONObject> answer = new AtomicReference<JSONObject>();
    private final AtomicReference<VolleyError> failure = new AtomicReference<VolleyError>();

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        Preferences.getEditor().clear().commit();
    }

    private void login(String username, String password) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        params.put("password", EncryptUtil.buildECBString(username + "ENCRYPTION_SALT_PLACEHOLDER", password));
        params.put("domain", "test");
        params.put("auth", "token");
        params.put("platform", "mlp");
        AppConfig.getRequestHelper("login").getJSONObject4PostWithJsonParam(AppConfig.getHost() + "user/login/",
                params, 180000, false, listener(), errorListener());
        TestSupport.idleUntil(() -> answer.get() != null || failure.get() != null);
    }

    private Response.Listener<JSONObject> listener() {
        answer.set(null);
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                answer.set(response);
            }
        };
    }

    private Response.ErrorListener errorListener() {
        failure.set(null);
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                failure.set(error);
            }
        };
    }

    @Test
    public void loginStoresTheUserAndTheTokenHeaderReachesTheServer() throws Exception {
        login("admin", "admin-pass");
        // The login reply is saved as the app would save it, which must put the token into
        // AppConfig and the real name and admin flag into Preferences.
        LoginTools.saveUserInfoOnLoginSuccessed(answer.get(), "admin", "admin-pass", "test", false);
        assertEquals("admin-token", AppConfig.getToken());
        assertEquals("张管理", Preferences.getString("real_name", ""));
        assertTrue(Preferences.getBoolean("admin_permisson", false));

        // The server returns the admin's detail (id 2, username admin) for this request, which
        // shows that the token saved above was sent with it.
        AppConfig.getRequestHelper("token").getJSONObject4Get(AppConfig.getHost() + "user/login/token/",
                180000, true, listener(), errorListener());
        TestSupport.idleUntil(() -> answer.get() != null || failure.get() != null);
        assertEquals(2, answer.get().optJSONObject("detail").optInt("id"));
        assertEquals("admin", answer.get().optJSONObject("detail").optString("username"));
    }

    @Test
    public void logoutTakesTheLightAppPermissionAway() throws Exception {
        login("admin", "admin-pass");
        LoginTools.saveUserInfoOnLoginSuccessed(answer.get(), "admin", "admin-pass", "test", false);
        assertTrue(Preferences.getBoolean("creat_lightapp_permisson", false));
        // Logout must clear the light-app creation flag that the admin login set.
        LoginTools.clearUserInfoOnLogoutSuccessed();
        assertFalse(Preferences.getBoolean("creat_lightapp_permisson", false));
    }

    @Test
    public void wrongPasswordGetsTheServersDetail() throws Exception {
        // A bad password reaches the error listener as HTTP 400, and its UTF-8 JSON body carries
        // the message under detail.
        login("learner", "not-the-password");
        assertEquals(400, failure.get().networkResponse.statusCode);
        assertEquals("用户名或密码错误",
                new JSONObject(new String(failure.get().networkResponse.data, "UTF-8")).optString("detail"));
    }
}
