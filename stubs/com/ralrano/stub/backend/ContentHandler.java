// Stand-in backend (the app's server is not to be had): learner content that is not news, Q&A, open classes or
// live: GEI points (total and rank, rules, detail, types, list), search over news, questions and notices, the
// user profile (account/flat, userex, userex/check, modifiable attributes), the upload token and logout.
// Also the helpers the other learner-content handlers share (who is asking, their public info, the time).
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ContentHandler implements Handler {
    /** The stand-in's own upload key pair (made up here; no real account). */
    private static final String UPLOAD_ACCESS_KEY = "stand-in-access-key";
    private static final byte[] UPLOAD_SECRET = "stand-in-secret-key".getBytes(StandardCharsets.UTF_8);

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("GET", "util/uptoken/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            // A Qiniu upload token (access key : signature : policy, URL-safe Base64), as the upload SDK reads the
            // bucket and deadline out of it; the upload stand-in checks it against this table.
            String policy = Base64.getUrlEncoder().encodeToString(new JSONObject().put("scope", "app-" + me.opt("id"))
                    .put("deadline", System.currentTimeMillis() / 1000 + 3600).put("nonce", UUID.randomUUID().toString())
                    .toString().getBytes(StandardCharsets.UTF_8));
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(UPLOAD_SECRET, "HmacSHA1"));
            String token = UPLOAD_ACCESS_KEY + ":"
                    + Base64.getUrlEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy;
            store.insert("upload_tokens", new JSONObject().put("token", token).put("user", me.opt("id")));
            return Response.ok(new JSONObject().put("detail", new JSONObject().put("token", token)));
        }
        if (req.is("POST", "user/logout/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            String device = req.json().optString("device");
            JSONArray devices = store.table("devices");
            for (int i = devices.length() - 1; i >= 0; i--) {
                JSONObject d = devices.optJSONObject(i);
                if (d != null && String.valueOf(d.opt("id")).equals(device)) devices.remove(i);
            }
            store.insert("logouts", new JSONObject().put("user", me.opt("id")).put("device", device));
            return Response.ok(new JSONObject().put("detail", "ok"));
        }
        if (req.path.startsWith("statistic/points")) return points(req, store);
        if (req.is("GET", "search/zhiliao/?")) return search(req, store);
        if (req.path.startsWith("user/account/flat/") || req.path.startsWith("user/userex/")
                || req.path.startsWith("user/attribute/user_modifible") || req.path.startsWith("user/account/user/item/modify")) {
            return profile(req, store);
        }
        if (req.is("GET", "user/login_count/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            return Response.ok(new JSONObject().put("detail", me.optInt("login_count", 1)));
        }
        return null;
    }

    // ---------------------------------------------------------------- points

    private Response points(Request req, Store store) throws Exception {
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");
        if (req.is("GET", "statistic/points/?")) {
            List<JSONObject> ranked = ranking(store);
            int rank = 0;
            for (int i = 0; i < ranked.size(); i++) {
                if (sameId(ranked.get(i).opt("id"), me.opt("id"))) rank = i + 1;
            }
            return Response.ok(new JSONObject().put("score", total(store, me.opt("id"))).put("rank", rank)
                    .put("total_count", ranked.size()).put("icon", me.optString("icon")));
        }
        if (req.is("GET", "statistic/points/rules/?")) {
            JSONArray rows = store.table("point_rules");
            return Response.ok(rows.length() > 0 ? rows.getJSONObject(0) : new JSONObject());
        }
        if (req.is("GET", "statistic/points/type/?")) {
            JSONObject types = new JSONObject();
            JSONArray rows = store.table("point_types");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject t = rows.getJSONObject(i);
                types.put(t.getString("id"), t.getString("name"));
            }
            return Response.ok(types);
        }
        if (req.is("GET", "statistic/points/detail/?")) {
            String user = req.q("user", String.valueOf(uid(me)));
            String type = req.q("type");
            String start = req.q("create_time_start");
            String end = req.q("create_time_end");
            JSONArray out = new JSONArray();
            JSONArray rows = store.table("points");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject p = rows.getJSONObject(i);
                JSONObject owner = store.byId("users", p.opt("user"));
                if (owner == null || !String.valueOf(uid(owner)).equals(user)) continue;
                if (type != null && !type.isEmpty() && !type.equals(p.optString("type"))) continue;
                String day = p.optString("create_time");
                day = day.length() >= 10 ? day.substring(0, 10) : day;
                if (start != null && !start.isEmpty() && day.compareTo(start) < 0) continue;
                if (end != null && !end.isEmpty() && day.compareTo(end) > 0) continue;
                JSONObject row = new JSONObject(p.toString());
                row.put("type", typeName(store, p.optString("type")));
                out.put(row);
            }
            return Response.page(req, out);
        }
        if (req.is("GET", "statistic/points/list/?")) {
            List<JSONObject> ranked = ranking(store);
            JSONArray top = new JSONArray();
            JSONArray aroundMe = new JSONArray();
            for (int i = 0; i < ranked.size(); i++) {
                JSONObject u = ranked.get(i);
                JSONObject row = new JSONObject().put("rank", i + 1).put("user_name", name(u))
                        .put("score", total(store, u.opt("id")));
                if (i < 10) top.put(row);
                if (sameId(u.opt("id"), me.opt("id"))) aroundMe.put(row);
            }
            return Response.ok(new JSONObject().put("rank_detail", top).put("around_me", aroundMe));
        }
        return null;
    }

    private static String typeName(Store store, String type) {
        JSONObject t = store.byId("point_types", type);
        return t == null ? type : t.optString("name");
    }

    private static double total(Store store, Object userId) {
        double sum = 0;
        JSONArray rows = store.table("points");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.optJSONObject(i);
            if (p != null && sameId(p.opt("user"), userId)) sum += p.optDouble("point", 0);
        }
        return sum;
    }

    /** The users of the domain by their point total, highest first. */
    private static List<JSONObject> ranking(Store store) {
        List<JSONObject> users = new ArrayList<>();
        JSONArray rows = store.table("users");
        for (int i = 0; i < rows.length(); i++) users.add(rows.optJSONObject(i));
        users.sort((a, b) -> Double.compare(total(store, b.opt("id")), total(store, a.opt("id"))));
        return users;
    }

    // ---------------------------------------------------------------- search

    private Response search(Request req, Store store) throws Exception {
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");
        String q = req.q("q", "").trim().toLowerCase(Locale.ROOT);
        String only = req.q("type");
        JSONArray out = new JSONArray();
        if (only == null || only.isEmpty() || "news".equals(only)) {
            JSONArray news = store.table("news");
            for (int i = 0; i < news.length(); i++) {
                JSONObject n = news.getJSONObject(i);
                if (!q.isEmpty() && !contains(q, n.optString("name"), n.optString("abstract"))) continue;
                out.put(new JSONObject().put("type", "news").put("id", n.opt("id")).put("name", n.optString("name"))
                        .put("content", n.optString("abstract")).put("create_time", n.optString("create_time"))
                        .put("image", n.optString("big_cover")));
            }
        }
        if (only == null || only.isEmpty() || "plane".equals(only)) {
            JSONArray planes = store.table("planes");
            for (int i = planes.length() - 1; i >= 0; i--) {
                JSONObject p = planes.getJSONObject(i);
                if (!q.isEmpty() && !contains(q, p.optString("title"), p.optString("content"))) continue;
                JSONObject row = QAHandler.planeJson(store, p, me);
                row.put("type", "plane");
                out.put(row);
            }
        }
        if (only == null || only.isEmpty() || "notice".equals(only)) {
            JSONArray notices = store.table("learner_notices");
            for (int i = 0; i < notices.length(); i++) {
                JSONObject n = notices.getJSONObject(i);
                String title = n.optString("title", n.optString("name"));
                if (!q.isEmpty() && !contains(q, title, n.optString("description"))) continue;
                JSONObject row = new JSONObject().put("type", "notice").put("id", n.opt("id")).put("name", title)
                        .put("create_time", n.optString("create_time"));
                // A notice opens only for a learner it was sent to: the task row links them.
                JSONObject task = findUserTask(store, n.opt("id"), me.opt("id"));
                if (task != null) {
                    row.put("usertask_id", task.opt("id")).put("ratio", task.optInt("ratio"));
                    row.put("extra", new JSONObject().put("task", task.opt("task")).put("status", task.optInt("status"))
                            .put("notice_result_id", task.opt("notice_result_id") == null ? "" : task.opt("notice_result_id")));
                }
                out.put(row);
            }
        }
        return Response.page(req, out);
    }

    private static JSONObject findUserTask(Store store, Object noticeId, Object userId) {
        JSONArray rows = store.table("notice_usertasks");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && sameId(r.opt("notice"), noticeId) && sameId(r.opt("user"), userId)) return r;
        }
        return null;
    }

    private static boolean contains(String q, String... texts) {
        for (String t : texts) if (t != null && t.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }

    // ---------------------------------------------------------------- profile

    private Response profile(Request req, Store store) throws Exception {
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");
        if (req.is("GET", "user/account/flat/([^/]+)/?")) {
            JSONObject u = byUeId(store, req.group(1));
            if (u == null) return Response.error(404, "not found");
            return Response.ok(flat(store, u));
        }
        if (req.is("PUT", "user/account/flat/([^/]+)/?")) {
            JSONObject u = byUeId(store, req.group(1));
            if (u == null) return Response.error(404, "not found");
            if (!sameId(u.opt("id"), me.opt("id"))) return Response.error(403, "not yours");
            JSONObject body = req.json();
            for (String field : new String[]{"email", "phone"}) {
                if (!body.has(field)) continue;
                String value = body.optString(field).trim();
                if (taken(store, field, value, me)) return Response.error(400, field + " exists");
                u.put(field, value);
            }
            return Response.ok(flat(store, u));
        }
        if (req.is("GET", "user/userex/check/?")) {
            String field = req.q("email") != null ? "email" : "phone";
            int count = taken(store, field, req.q(field, "").trim(), me) ? 1 : 0;
            return Response.ok(new JSONObject().put("count", count));
        }
        if (req.is("PUT", "user/userex/([^/]+)/?")) {
            JSONObject u = byUeId(store, req.group(1));
            if (u == null) return Response.error(404, "not found");
            if (!sameId(u.opt("id"), me.opt("id"))) return Response.error(403, "not yours");
            String icon = req.json().optString("icon");
            if (icon.isEmpty()) return Response.error(400, "icon required");
            // The app sends the upload key; the server answers with where the picture is served.
            if (!icon.startsWith("http")) icon = "http://res.release.example/" + icon;
            u.put("icon", icon);
            return Response.ok(new JSONObject().put("icon", icon));
        }
        if (req.is("GET", "user/attribute/user_modifible/?")) {
            return Response.page(req, store.table("user_attributes"));
        }
        if (req.is("POST", "user/account/user/item/modify/?")) {
            JSONObject body = req.json();
            JSONObject item = null;
            JSONArray values = store.table("user_attribute_values");
            for (int i = 0; i < values.length(); i++) {
                JSONObject v = values.getJSONObject(i);
                if (sameId(v.opt("id"), body.opt("item_id")) && sameId(v.opt("user"), me.opt("id"))) item = v;
            }
            if (item == null) return Response.error(404, "no such item");
            JSONObject attr = store.byId("user_attributes", item.opt("attribute_id"));
            String text;
            if (body.has("select")) {
                JSONArray picked = body.getJSONArray("select");
                StringBuilder sb = new StringBuilder();
                JSONArray options = attr == null ? new JSONArray() : attr.optJSONArray("options");
                for (int i = 0; i < picked.length(); i++) {
                    for (int j = 0; options != null && j < options.length(); j++) {
                        JSONObject o = options.getJSONObject(j);
                        if (sameId(o.opt("id"), picked.opt(i))) sb.append(sb.length() > 0 ? "+" : "").append(o.optString("text"));
                    }
                }
                text = sb.toString();
            } else {
                text = body.optString("text", body.optString("timestamp"));
            }
            item.put("content", text);
            return Response.ok(new JSONObject().put("text", text));
        }
        return null;
    }

    private static boolean taken(Store store, String field, String value, JSONObject me) {
        if (value.isEmpty()) return false;
        JSONArray users = store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && value.equalsIgnoreCase(u.optString(field)) && !sameId(u.opt("id"), me.opt("id"))) return true;
        }
        return false;
    }

    private static JSONObject flat(Store store, JSONObject u) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : new String[]{"account_name", "real_name", "email", "phone", "icon", "org_name"}) {
            out.put(f, u.optString(f));
        }
        out.put("id", ueId(u)).put("organization", u.optString("org_name"));
        JSONArray attrs = new JSONArray();
        JSONArray values = store.table("user_attribute_values");
        for (int i = 0; i < values.length(); i++) {
            JSONObject v = values.getJSONObject(i);
            if (!sameId(v.opt("user"), u.opt("id"))) continue;
            JSONObject attr = store.byId("user_attributes", v.opt("attribute_id"));
            JSONObject row = new JSONObject(v.toString());
            if (attr != null) {
                row.put("attribute", attr.optString("name"));
                row.put("is_user_visible", attr.optBoolean("is_user_visible", true));
                row.put("is_user_modifible", attr.optBoolean("is_user_modifible", false));
            }
            attrs.put(row);
        }
        out.put("attributes", attrs);
        return out;
    }

    // ---------------------------------------------------------------- shared helpers

    static boolean sameId(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    /** The user id the app keeps as u_id. */
    static Object uid(JSONObject user) {
        return user.has("u_id") ? user.opt("u_id") : user.opt("id");
    }

    /** The account id the app keeps as ue_id. */
    static Object ueId(JSONObject user) {
        return user.has("ue_id") ? user.opt("ue_id") : user.opt("id");
    }

    static JSONObject byUeId(Store store, String ueId) {
        JSONArray users = store.table("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.optJSONObject(i);
            if (u != null && String.valueOf(ueId(u)).equals(ueId)) return u;
        }
        return null;
    }

    static String name(JSONObject u) {
        String n = u.optString("real_name");
        return n.isEmpty() ? u.optString("account_name", u.optString("username")) : n;
    }

    /** A user as the lists show an author. */
    static JSONObject userInfo(Store store, Object userId) throws Exception {
        JSONObject u = store.byId("users", userId);
        JSONObject out = new JSONObject().put("id", userId);
        if (u == null) return out;
        out.put("id", ueId(u));
        for (String f : new String[]{"account_name", "real_name", "icon", "org_name", "email", "phone"}) {
            out.put(f, u.optString(f));
        }
        out.put("role", u.optInt("role", 0)).put("approved_status", u.optInt("approved_status", 0));
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    static JSONArray sortedBy(JSONArray rows, String field, boolean descending) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) list.add(rows.optJSONObject(i));
        list.sort((a, b) -> {
            int c = compare(a.opt(field), b.opt(field));
            return descending ? -c : c;
        });
        return new JSONArray(list);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
