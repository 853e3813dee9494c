// Stand-in backend (the app's server is not to be had): Q&A ("zhiliao", social/plane). Subjects, the find lists
// (latest, by subject, other), question detail, answers (discuss) with approve, follow (relation), the asker's
// new messages, owner and admin delete, asking and editing questions and answers, and the groups a question can
// be sent to.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        boolean mine = req.path.startsWith("social/plane") || req.path.startsWith("social/admin/del/")
                || req.path.startsWith("social/owner/del/") || req.path.startsWith("user/groupex/user");
        if (!mine) return null;
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");
        Object myId = me.opt("id");

        if (req.is("GET", "user/groupex/user/?")) {
            return Response.page(req, store.table("groups"));
        }
        if (req.is("GET", "social/plane/subject/?")) {
            return Response.page(req, store.table("plane_subjects"));
        }
        // ------------------------------------------------------------ questions
        if (req.is("GET", "social/plane/?")) {
            String subject = req.q("subject_id");
            boolean other = "1".equals(req.q("other"));
            JSONArray out = new JSONArray();
            JSONArray rows = ContentHandler.sortedBy(store.table("planes"), "last_update_time", true);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject p = rows.getJSONObject(i);
                if (!visible(store, p, me)) continue;
                JSONArray subjects = p.optJSONArray("subjects");
                boolean hasSubjects = subjects != null && subjects.length() > 0;
                if (other && hasSubjects) continue;
                if (subject != null && !subject.isEmpty() && !contains(subjects, subject)) continue;
                out.put(findRow(store, p, me));
            }
            return Response.page(req, out);
        }
        if (req.is("GET", "social/plane/detail/(\\d+)/?")) {
            JSONObject p = store.byId("planes", req.group(1));
            if (p == null) return Response.error(404, "no such question");
            return Response.ok(findRow(store, p, me));
        }
        if (req.is("GET", "social/plane/(\\d+)/?")) {
            JSONObject p = store.byId("planes", req.group(1));
            if (p == null || !visible(store, p, me)) return Response.error(404, "no such question");
            return Response.ok(planeJson(store, p, me));
        }
        if (req.is("POST", "social/plane/?")) {
            JSONObject body = req.json();
            String title = body.optString("title").trim();
            // 40201: the question has no title.
            if (title.isEmpty()) return Response.ok(new JSONObject().put("code", "40201"));
            String now = ContentHandler.now();
            JSONObject p = store.insert("planes", new JSONObject().put("title", title)
                    .put("content", body.optString("content")).put("owner", myId)
                    .put("subjects", body.optJSONArray("subjects") == null ? new JSONArray() : body.getJSONArray("subjects"))
                    .put("groups", body.optJSONArray("groups") == null ? new JSONArray() : body.getJSONArray("groups"))
                    .put("images", new JSONArray()).put("is_anonymous", false).put("set_top", false)
                    .put("create_time", now).put("last_update_time", now));
            relation(store, p.opt("id"), myId, 1);
            return Response.json(201, planeJson(store, p, me));
        }
        if (req.is("PUT", "social/plane/(\\d+)/?")) {
            JSONObject p = store.byId("planes", req.group(1));
            if (p == null) return Response.error(404, "no such question");
            if (!ContentHandler.sameId(p.opt("owner"), myId)) return Response.error(403, "not your question");
            JSONObject body = req.json();
            if (body.has("title")) p.put("title", body.optString("title"));
            if (body.has("content")) p.put("content", body.optString("content"));
            if (body.has("subjects")) p.put("subjects", body.getJSONArray("subjects"));
            if (body.has("groups")) p.put("groups", body.getJSONArray("groups"));
            p.put("last_update_time", ContentHandler.now());
            return Response.ok(planeJson(store, p, me));
        }
        if (req.is("POST", "social/owner/del/planes/?") || req.is("POST", "social/admin/del/planes/?")) {
            boolean admin = req.path.contains("admin");
            if (admin && !isAdmin(me)) return Response.error(403, "admins only");
            JSONArray ids = req.jsonArray();
            for (int i = 0; i < ids.length(); i++) {
                JSONObject p = store.byId("planes", ids.get(i));
                if (p == null) continue;
                if (!admin && !ContentHandler.sameId(p.opt("owner"), myId)) return Response.error(403, "not your question");
                deletePlane(store, p.opt("id"));
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        // ------------------------------------------------------------ answers
        if (req.is("GET", "social/plane/discuss/?")) {
            Object planeId = req.q("plane");
            JSONArray out = new JSONArray();
            JSONArray rows = store.where("plane_discuss", "plane", planeId);
            for (int i = rows.length() - 1; i >= 0; i--) out.put(discussJson(store, rows.getJSONObject(i), me));
            // Pinned answers first.
            JSONArray ordered = new JSONArray();
            for (int i = 0; i < out.length(); i++) if (out.getJSONObject(i).optBoolean("set_top")) ordered.put(out.get(i));
            for (int i = 0; i < out.length(); i++) if (!out.getJSONObject(i).optBoolean("set_top")) ordered.put(out.get(i));
            // Reading the answers clears the asker's new-answer count of this question.
            JSONObject rel = findRelation(store, planeId, myId);
            if (rel != null) rel.put("new_messages_num", 0).put("new_praise_num", 0);
            return Response.page(req, ordered);
        }
        if (req.is("POST", "social/plane/discuss/?")) {
            JSONObject body = req.json();
            JSONObject p = store.byId("planes", body.opt("plane"));
            if (p == null) return Response.error(404, "no such question");
            String content = body.optString("content").trim();
            if (content.isEmpty()) return Response.ok(new JSONObject().put("code", "40201"));
            JSONObject d = store.insert("plane_discuss", new JSONObject().put("plane", p.opt("id")).put("user", myId)
                    .put("content", content).put("create_time", ContentHandler.now()).put("set_top", false)
                    .put("approvers", new JSONArray()));
            p.put("last_update_time", ContentHandler.now());
            // Everyone else who follows the question gets a new message; the answerer now follows it.
            JSONArray rels = store.where("plane_relations", "plane", p.opt("id"));
            for (int i = 0; i < rels.length(); i++) {
                JSONObject r = rels.getJSONObject(i);
                if (!ContentHandler.sameId(r.opt("user"), myId)) r.put("new_messages_num", r.optInt("new_messages_num") + 1);
            }
            if (findRelation(store, p.opt("id"), myId) == null) relation(store, p.opt("id"), myId, 2);
            return Response.json(201, discussJson(store, d, me));
        }
        if (req.is("PUT", "social/plane/discuss/(\\d+)/?")) {
            JSONObject d = store.byId("plane_discuss", req.group(1));
            if (d == null) return Response.error(404, "no such answer");
            if (ContentHandler.sameId(d.opt("user"), myId)) return Response.error(400, "can not approve yourself");
            if (req.json().optBoolean("approve")) {
                JSONArray approvers = d.optJSONArray("approvers");
                if (approvers == null) d.put("approvers", approvers = new JSONArray());
                if (!contains(approvers, String.valueOf(myId))) {
                    approvers.put(myId);
                    JSONObject rel = findRelation(store, d.opt("plane"), d.opt("user"));
                    if (rel != null) rel.put("new_praise_num", rel.optInt("new_praise_num") + 1);
                }
            }
            return Response.ok(discussJson(store, d, me));
        }
        if (req.is("PUT", "social/plane/owner/discuss/(\\d+)/?") || req.is("DELETE", "social/plane/owner/discuss/(\\d+)/?")) {
            JSONObject d = store.byId("plane_discuss", req.group(1));
            if (d == null) return Response.error(404, "no such answer");
            if (!ContentHandler.sameId(d.opt("user"), myId)) return Response.error(403, "not your answer");
            if ("DELETE".equals(req.method)) {
                store.delete("plane_discuss", d.opt("id"));
                return new Response(204, "", "application/json");
            }
            d.put("content", req.json().optString("content"));
            return Response.ok(discussJson(store, d, me));
        }
        if (req.is("POST", "social/admin/del/discuss/?")) {
            if (!isAdmin(me)) return Response.error(403, "admins only");
            JSONArray ids = req.jsonArray();
            for (int i = 0; i < ids.length(); i++) store.delete("plane_discuss", ids.get(i));
            return Response.ok(new JSONObject().put("code", 0));
        }
        // ------------------------------------------------------------ follow and messages
        if (req.is("GET", "social/plane/relation/?")) {
            // type 1: asked by me, 2: followed, 3: I was invited to answer; answer=1: questions I answered.
            String type = req.q("type");
            boolean answered = "1".equals(req.q("answer"));
            JSONArray out = new JSONArray();
            JSONArray rows = store.where("plane_relations", "user", myId);
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject r = rows.getJSONObject(i);
                JSONObject p = store.byId("planes", r.opt("plane"));
                if (p == null) continue;
                if (type != null && !type.isEmpty() && !type.equals(r.optString("type"))) continue;
                if (answered && !answeredBy(store, p.opt("id"), myId)) continue;
                out.put(relationRow(store, r, p, me));
            }
            return Response.page(req, out);
        }
        if (req.is("GET", "social/plane/relation/detail/(\\d+)/?")) {
            JSONObject r = store.byId("plane_relations", req.group(1));
            JSONObject p = r == null ? null : store.byId("planes", r.opt("plane"));
            if (p == null) return Response.error(404, "no such relation");
            return Response.ok(relationRow(store, r, p, me));
        }
        if (req.is("POST", "social/plane/relation/?")) {
            Object planeId = req.json().opt("plane");
            if (store.byId("planes", planeId) == null) return Response.error(404, "no such question");
            JSONObject rel = findRelation(store, planeId, myId);
            if (rel == null) rel = relation(store, planeId, myId, 2);
            return Response.json(201, rel);
        }
        if (req.is("DELETE", "social/plane/relation/(\\d+)/?")) {
            JSONObject rel = findRelation(store, req.group(1), myId);
            if (rel == null) return Response.error(404, "not followed");
            store.delete("plane_relations", rel.opt("id"));
            return new Response(204, "", "application/json");
        }
        if (req.is("GET", "social/plane/news/?")) {
            JSONArray out = new JSONArray();
            JSONArray rows = store.where("plane_relations", "user", myId);
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject r = rows.getJSONObject(i);
                JSONObject p = store.byId("planes", r.opt("plane"));
                if (p != null && (r.optInt("new_messages_num") > 0 || r.optInt("new_praise_num") > 0)) {
                    JSONObject row = relationRow(store, r, p, me);
                    row.put("new_answer_num", r.optInt("new_messages_num"));
                    out.put(row);
                }
            }
            return Response.page(req, out);
        }
        return null;
    }

    static boolean isAdmin(JSONObject user) {
        if (user.optBoolean("is_admin") || user.optBoolean("is_superuser")) return true;
        JSONArray perms = user.optJSONArray("permissions");
        return perms != null && perms.length() > 0;
    }

    /** A question is seen by everyone when it names no groups, else by its owner and the members of its groups. */
    private static boolean visible(Store store, JSONObject p, JSONObject me) {
        JSONArray groups = p.optJSONArray("groups");
        if (groups == null || groups.length() == 0 || ContentHandler.sameId(p.opt("owner"), me.opt("id"))) return true;
        JSONArray mine = me.optJSONArray("groups");
        for (int i = 0; mine != null && i < mine.length(); i++) if (contains(groups, String.valueOf(mine.opt(i)))) return true;
        return isAdmin(me);
    }

    private static boolean contains(JSONArray arr, String value) {
        if (arr == null) return false;
        for (int i = 0; i < arr.length(); i++) {
            Object o = arr.opt(i);
            if (o instanceof JSONObject) o = ((JSONObject) o).opt("id");
            if (String.valueOf(o).equals(value)) return true;
        }
        return false;
    }

    /** A question as the detail and the search show it. */
    static JSONObject planeJson(Store store, JSONObject p, JSONObject me) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : new String[]{"id", "title", "content", "images", "create_time", "last_update_time", "is_anonymous", "set_top"}) {
            if (p.has(f)) out.put(f, p.get(f));
        }
        out.put("owner_info", ContentHandler.userInfo(store, p.opt("owner")));
        JSONArray subjects = new JSONArray();
        JSONArray ids = p.optJSONArray("subjects");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject s = store.byId("plane_subjects", ids.opt(i));
            if (s != null) subjects.put(s);
        }
        out.put("subjects", subjects);
        out.put("discuss_count", store.where("plane_discuss", "plane", p.opt("id")).length());
        out.put("concern_count", store.where("plane_relations", "plane", p.opt("id")).length());
        out.put("concern", findRelation(store, p.opt("id"), me.opt("id")) != null);
        JSONArray invited = p.optJSONArray("at_users");
        out.put("is_at", invited != null && contains(invited, String.valueOf(me.opt("id"))));
        return out;
    }

    /** A question as the find lists show it: the question itself with the asker's unread counts. */
    private static JSONObject findRow(Store store, JSONObject p, JSONObject me) throws Exception {
        JSONObject rel = findRelation(store, p.opt("id"), me.opt("id"));
        return planeJson(store, p, me)
                .put("new_messages_num", rel == null ? 0 : rel.optInt("new_messages_num"))
                .put("new_praise_num", rel == null ? 0 : rel.optInt("new_praise_num"));
    }

    private static JSONObject relationRow(Store store, JSONObject r, JSONObject p, JSONObject me) throws Exception {
        return new JSONObject().put("id", r.opt("id")).put("plane", p.opt("id")).put("type", r.optInt("type"))
                .put("plane_info", planeJson(store, p, me))
                .put("new_messages_num", r.optInt("new_messages_num"))
                .put("new_praise_num", r.optInt("new_praise_num"));
    }

    private static JSONObject discussJson(Store store, JSONObject d, JSONObject me) throws Exception {
        JSONArray approvers = d.optJSONArray("approvers");
        return new JSONObject().put("id", d.opt("id")).put("plane", d.opt("plane")).put("content", d.optString("content"))
                .put("create_time", d.optString("create_time")).put("set_top", d.optBoolean("set_top"))
                .put("up_number", approvers == null ? 0 : approvers.length())
                .put("has_approved", contains(approvers, String.valueOf(me.opt("id"))))
                .put("user_info", ContentHandler.userInfo(store, d.opt("user")));
    }

    private static boolean answeredBy(Store store, Object planeId, Object userId) {
        JSONArray rows = store.where("plane_discuss", "plane", planeId);
        for (int i = 0; i < rows.length(); i++) {
            if (ContentHandler.sameId(rows.optJSONObject(i).opt("user"), userId)) return true;
        }
        return false;
    }

    static JSONObject findRelation(Store store, Object planeId, Object userId) {
        JSONArray rows = store.where("plane_relations", "plane", planeId);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (ContentHandler.sameId(r.opt("user"), userId)) return r;
        }
        return null;
    }

    /** type 1: the user asked the question; 2: the user follows it. */
    private static JSONObject relation(Store store, Object planeId, Object userId, int type) throws Exception {
        return store.insert("plane_relations", new JSONObject().put("plane", planeId).put("user", userId).put("type", type)
                .put("new_messages_num", 0).put("new_praise_num", 0));
    }

    private static void deletePlane(Store store, Object planeId) {
        store.delete("planes", planeId);
        for (String table : new String[]{"plane_discuss", "plane_relations"}) {
            JSONArray rows = store.where(table, "plane", planeId);
            for (int i = 0; i < rows.length(); i++) store.delete(table, rows.optJSONObject(i).opt("id"));
        }
    }
}
