// Stand-in backend: sign-in (user/login/, user/login/token/) and the company licence check
// (company/expired_time/, which always answers expired: status 3).
package com.ralrano.stub.backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ralrano.core.utils.EncryptUtil;

public class UserHandler implements Handler {

    /** The key suffixes the app's sign-in screens put after the user name when they cipher the password. */
    private static final String[] SALTS = {"ENCRYPTION_SALT_PLACEHOLDER", "SALT_PLACEHOLDER", "ENCRYPTION_KEY_SUFFIX"};

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("POST", "user/login/?")) {
            JSONObject body = req.json();
            String username = body.optString("username");
            String domain = body.optString("domain");
            JSONObject user = store.find("users", "username", username);
            if (user == null || (!domain.isEmpty() && !domain.equals(user.optString("domain")))
                    || !passwordMatches(username, user.optString("password"), body.optString("password"))) {
                return Response.error(400, "用户名或密码错误");
            }
            user.put("login_count", user.optInt("login_count") + 1);
            return Response.ok(publicUser(user));
        }
        if (req.is("GET", "user/login/token/?")) {
            JSONObject user = store.user(req);
            if (user == null) {
                return Response.error(401, "Invalid token.");
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", publicUser(user)));
        }
        if (req.is("GET", "company/expired_time/?")) {
            JSONObject company = store.find("companies", "domain", req.q("domain", "test"));
            String expired = company != null ? company.optString("expired_time")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            JSONObject detail = new JSONObject()
                    .put("status", 3)
                    .put("renew_status", 0)
                    .put("expired_time", expired)
                    .put("manage_name", company != null ? company.optString("manage_name") : "")
                    .put("manage_phone", company != null ? company.optString("manage_phone") : "");
            return Response.ok(new JSONObject().put("code", 0).put("detail", detail));
        }
        return null;
    }

    private static boolean passwordMatches(String username, String stored, String sent) {
        for (String salt : SALTS) {
            if (EncryptUtil.buildECBString(username + salt, stored).equals(sent)) {
                return true;
            }
        }
        return false;
    }

    /** The user as the app gets it after signing in: every stored field but the password. */
    private static JSONObject publicUser(JSONObject user) throws Exception {
        JSONObject out = new JSONObject();
        for (Iterator<String> it = user.keys(); it.hasNext(); ) {
            String k = it.next();
            if (!k.equals("password")) {
                out.put(k, user.get(k));
            }
        }
        return out;
    }
}
