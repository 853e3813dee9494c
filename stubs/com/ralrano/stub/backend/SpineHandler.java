// Stand-in backend (the app's server is not to be had): the app's spine. Device report
// (notification/client/), new password, reset password with a code, register (plain and VW), trial code,
// Tuanwei account, app_info update check, homepage info (task and message badges), the tool list with its
// status and click, and the download and report URLs of the two orphan client APIs
// (sus/download/, sus/report, access/report/; access/moved/ redirects to it). The alarm's task list is TaskHandler's ongoing-plan; logout
// is ContentHandler's (with the settings screen), the Q&A news list (the badge's count) QAHandler's.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class SpineHandler implements Handler {

    /** The key suffix the change-password screen puts after the account name when it ciphers passwords. */
    private static final String CHANGE_SALT = "CIPHER_SALT_PLACEHOLDER";
    private static final SecureRandom RANDOM = new SecureRandom();

    @Override
    public Response handle(Request req, Store store) throws Exception {
        // --- signed-out endpoints ---
        if (req.is("POST", "user/resetpasswd/?")) {
            JSONObject body = req.json();
            return body.has("code") ? resetWithCode(store, body.optString("code")) : sendResetCode(store, body, null);
        }
        if (req.is("POST", "user/resetpasswd/ex/?")) {
            JSONObject body = req.json();
            return sendResetCode(store, body, body.optString("phone"));
        }
        if (req.is("POST", "user/register/trial/?")) {
            return trialCode(store, req.json());
        }
        if (req.is("POST", "user/user-register/?")) {
            return register(store, req.json());
        }
        if (req.is("POST", "user/account/tuanwei/?")) {
            return tuanwei(store, req.json());
        }
        if (req.is("GET", "user/app_info/?")) {
            JSONObject app = store.find("app_info", "name", req.q("name", ""));
            if (app == null) {
                return Response.ok(new JSONObject().put("code", 40400).put("detail", JSONObject.NULL));
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", new JSONObject()
                    .put("version", app.optString("version")).put("info", app.optString("info"))
                    .put("url", app.optString("url"))));
        }
        if (req.is("GET", "sus/download/(.+)")) {
            return download(req, store, req.group(1));
        }
        if (req.is("GET", "sus/report/?")) {
            JSONObject row = new JSONObject();
            for (java.util.Map.Entry<String, String> e : req.query.entrySet()) row.put(e.getKey(), e.getValue());
            store.insert("sus_reports", row);
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("POST", "access/moved/?")) {
            return new Response(302, "http://" + req.host + "/access/report/", "text/plain");
        }
        if (req.is("POST", "access/report/?")) {
            JSONObject row = store.insert("access_reports", req.json());
            return Response.ok(new JSONObject().put("code", 0).put("id", row.opt("id"))
                    .put("host", req.headers.getFirst("Host"))); // the Host header it came with
        }

        // --- signed-in endpoints ---
        boolean mine = req.is("POST", "notification/client/?")
                || req.is("POST", "user/new-password/?") || req.is("GET", "notification/learner/homepage/info/new/?")
                || req.path.matches("toolkit/tool(/|/check-status/|/click/)?");
        if (!mine) {
            return null;
        }
        JSONObject me = store.user(req);
        if (me == null) {
            return Response.error(401, "Authentication credentials were not provided.");
        }
        if (req.is("POST", "notification/client/?")) {
            JSONObject body = req.json();
            body.put("user", me.opt("id"));
            JSONObject row = store.insert("devices", body);
            return Response.ok(new JSONObject().put("code", 0).put("detail", new JSONObject().put("id", row.opt("id"))));
        }
        if (req.is("POST", "user/new-password/?")) {
            JSONObject body = req.json();
            String key = me.optString("account_name") + CHANGE_SALT;
            String old = decrypt(key, body.optString("old"));
            String neu = decrypt(key, body.optString("new"));
            if (old == null || !old.equals(me.optString("password")) || neu == null || neu.isEmpty()) {
                return Response.ok(new JSONObject().put("code", 40301).put("detail", "原密码错误"));
            }
            me.put("password", neu);
            me.put("approved_status", 0);
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "notification/learner/homepage/info/new/?")) {
            int tasks = 0;
            int messages = 0;
            JSONArray plans = store.where("learner_plans", "user", me.opt("id"));
            for (int i = 0; i < plans.length(); i++) {
                JSONObject p = plans.getJSONObject(i);
                // new = not started yet; is_message 2 is a task, 1 a message
                if (p.optBoolean("deleted") || p.optBoolean("invalid") || p.optInt("status") != 1) continue;
                if (p.optInt("is_message") == 1) messages++;
                else tasks++;
            }
            return Response.ok(new JSONObject().put("task_count", tasks).put("message_count", messages));
        }
        if (req.is("GET", "toolkit/tool/check-status/?")) {
            JSONArray tools = store.table("tools");
            boolean updated = false;
            for (int i = 0; i < tools.length(); i++) {
                if (clickOf(store, me, tools.getJSONObject(i).opt("id")) == null) updated = true;
            }
            return Response.ok(new JSONObject().put("updated", updated));
        }
        if (req.is("POST", "toolkit/tool/click/?")) {
            Object id = req.json().opt("id");
            if (store.byId("tools", id) == null) return Response.error(404, "no such tool");
            JSONObject tool = store.byId("tools", id);
            tool.put("click_count", tool.optInt("click_count") + 1);
            if (clickOf(store, me, id) == null) {
                store.insert("tool_clicks", new JSONObject().put("user", me.opt("id")).put("tool", id));
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "toolkit/tool/?")) {
            return Response.page(req, store.table("tools"));
        }
        return null;
    }

    private static JSONObject clickOf(Store store, JSONObject me, Object toolId) {
        JSONArray clicks = store.where("tool_clicks", "user", me.opt("id"));
        for (int i = 0; i < clicks.length(); i++) {
            if (String.valueOf(clicks.optJSONObject(i).opt("tool")).equals(String.valueOf(toolId))) {
                return clicks.optJSONObject(i);
            }
        }
        return null;
    }

    /** Sends a reset code to the user's phone (or email): the code is kept in reset_codes. */
    private static Response sendResetCode(Store store, JSONObject body, String phone) throws Exception {
        JSONObject user = userIn(store, body.optString("account"), body.optString("domain"));
        if (user == null) {
            return Response.ok(new JSONObject().put("code", 40203).put("detail", "用户不存在"));
        }
        if (phone != null) {
            if (!phone.matches("1\\d{10}")) return Response.error(400, "手机号不正确");
            user.put("phone", phone);
        }
        int method;
        String address;
        if (!user.optString("phone").isEmpty()) {
            method = 1;
            address = user.optString("phone");
        } else if (!user.optString("email").isEmpty()) {
            method = 2;
            address = user.optString("email");
        } else {
            return Response.ok(new JSONObject().put("code", 40307).put("detail", "请联系管理员"));
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.insert("reset_codes", new JSONObject().put("user", user.opt("id")).put("code", code)
                .put("method", method).put("address", address).put("used", false));
        return Response.ok(new JSONObject().put("code", 0)
                .put("detail", new JSONObject().put("method", method).put("address", address)));
    }

    /** A valid code gives the user a new password, sent where the code went. */
    private static Response resetWithCode(Store store, String code) throws Exception {
        JSONObject row = store.find("reset_codes", "code", code);
        if (row == null || row.optBoolean("used")) {
            return Response.ok(new JSONObject().put("code", 40308).put("detail", "验证码无效"));
        }
        JSONObject user = store.byId("users", row.opt("user"));
        String password = String.format("%08d", RANDOM.nextInt(100000000));
        user.put("password", password);
        row.put("used", true).put("sent_password", password);
        return Response.ok(new JSONObject().put("code", 0));
    }

    /** A trial account on domain ykt: the phone is the user name, the code sent to it the password. */
    private static Response trialCode(Store store, JSONObject body) throws Exception {
        String phone = body.optString("phone");
        String domain = body.optString("domain", "ykt");
        if (!phone.matches("1\\d{10}")) {
            return Response.error(400, "手机号不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject user = userIn(store, phone, domain);
        if (user == null) {
            user = store.insert("users", new JSONObject().put("username", phone).put("account_name", phone)
                    .put("phone", phone).put("domain", domain).put("real_name", "体验用户")
                    .put("nick_name", "体验用户").put("approved_status", 0).put("open_course", false)
                    .put("learner_permissions", new JSONArray()).put("permissions", new JSONArray())
                    .put("admin", false).put("company_flag", 0));
            user.put("u_id", user.opt("id")).put("ue_id", user.opt("id"));
        }
        user.put("password", code).put("token", UUID.randomUUID().toString().replace("-", ""));
        store.insert("trial_codes", new JSONObject().put("phone", phone).put("code", code));
        return Response.ok(new JSONObject().put("code", 0));
    }

    /** A registration waits for the company's approval; a phone already known gives 40206. */
    private static Response register(Store store, JSONObject body) throws Exception {
        String username = body.optString("username");
        String domain = body.optString("domain");
        if (username.isEmpty()) {
            return Response.error(400, "username required");
        }
        if (userIn(store, username, domain) != null || registration(store, username, domain) != null) {
            return Response.ok(new JSONObject().put("code", 40206).put("detail", "账号已存在"));
        }
        body.put("status", "pending");
        store.insert("registrations", body);
        return Response.ok(new JSONObject().put("code", 0));
    }

    /** Tuanwei accounts sign in at once on domain tuanwei. */
    private static Response tuanwei(Store store, JSONObject body) throws Exception {
        String account = body.optString("account");
        String password = body.optString("password");
        if (!account.matches("[A-Za-z0-9_@.-]{4,64}")) {
            return Response.ok(new JSONObject().put("code", 40205).put("detail", "用户名不合法"));
        }
        if (password.isEmpty() || userIn(store, account, "tuanwei") != null) {
            return Response.error(400, "参数错误或账号已存在");
        }
        JSONObject user = store.insert("users", new JSONObject().put("username", account)
                .put("account_name", account).put("password", password).put("domain", "tuanwei")
                .put("reg_type", body.optInt("reg_type")).put("attributes", body.optJSONArray("attributes"))
                .put("approved_status", 0).put("token", UUID.randomUUID().toString().replace("-", "")));
        user.put("u_id", user.opt("id")).put("ue_id", user.opt("id"));
        return Response.ok(new JSONObject().put("code", 0));
    }

    /** A stored file; a Range header "bytes=N-" answers 206 with the rest. */
    private static Response download(Request req, Store store, String name) throws Exception {
        JSONObject file = store.find("sus_files", "name", name);
        if (file == null) {
            return Response.error(404, "no such file");
        }
        String content = file.optString("content");
        String range = req.headers.getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            int from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            byte[] all = content.getBytes(StandardCharsets.UTF_8);
            if (from >= all.length) return Response.error(416, "range not satisfiable");
            return new Response(206, new String(all, from, all.length - from, StandardCharsets.UTF_8),
                    "application/octet-stream");
        }
        return new Response(200, content, "application/octet-stream");
    }

    private static JSONObject userIn(Store store, String username, String domain) {
        JSONArray users = store.where("users", "username", username);
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (domain == null || domain.isEmpty() || domain.equals(u.optString("domain"))) return u;
        }
        return null;
    }

    private static JSONObject registration(Store store, String username, String domain) {
        JSONArray rows = store.where("registrations", "username", username);
        for (int i = 0; i < rows.length(); i++) {
            if (domain.equals(rows.optJSONObject(i).optString("domain"))) return rows.optJSONObject(i);
        }
        return null;
    }

    /** The password the app ciphered (DES/ECB, key the first 8 bytes of key, Base64), or null. */
    private static String decrypt(String key, String cipherText) {
        try {
            byte[] keyBytes = new byte[8];
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(k, 0, keyBytes, 0, Math.min(8, k.length));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
