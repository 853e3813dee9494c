// Stand-in backend (the app's server is not to be had): notices a learner reads. Notice detail with the reader's
// praise record, praise toggle, comments (list and add), the feedback answer (noticeresult) and the notice share
// report.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        boolean share = req.is("POST", "social/sharenotice/?") && "notice".equals(req.json().optString("content_type"));
        if (!share && !req.path.startsWith("survey/notice/")) return null;
        JSONObject me = store.user(req);
        if (me == null) return TaskHandler.unauthorized();

        if (share) {
            JSONObject body = req.json();
            JSONObject notice = store.byId("learner_notices", body.opt("object_id"));
            if (notice == null) return Response.error(404, "no such notice");
            store.insert("learner_notice_shares", new JSONObject().put("user", me.opt("id"))
                    .put("notice", notice.opt("id")).put("platform", body.opt("platform")));
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "survey/notice/(\\d+)/?")) {
            JSONObject notice = store.byId("learner_notices", req.group(1));
            if (notice == null) return Response.error(404, "no such notice");
            JSONObject out = new JSONObject(notice.toString());
            JSONObject praise = praiseOf(store, notice.opt("id"), me.opt("id"));
            out.put("praise", new JSONObject().put("id", praise.opt("id")).put("praise", praise.optBoolean("praise"))
                    .put("praise_number", praiseCount(store, notice.opt("id"))));
            out.put("task", req.q("task", ""));
            return Response.ok(out);
        }
        if (req.is("PUT", "survey/notice/praise/(\\d+)/?")) {
            JSONObject praise = store.byId("learner_notice_praises", req.group(1));
            if (praise == null || !String.valueOf(praise.opt("user")).equals(String.valueOf(me.opt("id")))) {
                return Response.ok(new JSONObject().put("code", 40401).put("detail", "no such praise"));
            }
            praise.put("praise", "1".equals(req.json().optString("praise")));
            return Response.ok(new JSONObject().put("code", 0).put("praise_number", praiseCount(store, praise.opt("notice"))));
        }
        if (req.is("GET", "survey/notice/comment/?")) {
            JSONArray out = new JSONArray();
            JSONArray rows = store.where("learner_notice_comments", "notice", req.q("notice"));
            // Newest first.
            for (int i = rows.length() - 1; i >= 0; i--) out.put(rows.getJSONObject(i));
            return Response.page(req, out);
        }
        if (req.is("POST", "survey/notice/comment/?")) {
            JSONObject body = req.json();
            String text = body.optString("comment").trim();
            if (text.isEmpty()) return Response.error(400, "comment is empty");
            if (store.byId("learner_notices", body.opt("notice")) == null) return Response.error(404, "no such notice");
            JSONObject user = new JSONObject().put("id", me.opt("id")).put("real_name", me.optString("real_name"))
                    .put("account_name", me.optString("account_name", me.optString("username")));
            JSONObject c = store.insert("learner_notice_comments", new JSONObject().put("notice", body.optInt("notice"))
                    .put("task", req.q("task", body.optString("task"))).put("user", me.opt("id")).put("comment", text)
                    .put("create_time", TaskHandler.now()).put("user_info", user));
            return Response.json(201, c);
        }
        if (req.is("PUT", "survey/notice/noticeresult/(?:(\\d+)/)?")) {
            JSONObject body = req.json();
            JSONObject result = req.group(1) == null ? null : store.byId("learner_notice_results", req.group(1));
            if (result == null) {
                result = store.insert("learner_notice_results", new JSONObject().put("user", me.opt("id")));
            } else if (!String.valueOf(result.opt("user")).equals(String.valueOf(me.opt("id")))) {
                return Response.error(403, "not your result");
            }
            if (body.has("choice")) result.put("choice", body.optInt("choice"));
            if (body.has("answer")) result.put("answer", body.optString("answer"));
            result.put("submit_time", TaskHandler.now());
            return Response.ok(result);
        }
        return null;
    }

    /** The reader's praise record of the notice, made (not praised) on first read. */
    private static JSONObject praiseOf(Store store, Object notice, Object user) throws Exception {
        JSONArray rows = store.where("learner_notice_praises", "notice", notice);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.getJSONObject(i).opt("user")).equals(String.valueOf(user))) return rows.getJSONObject(i);
        }
        return store.insert("learner_notice_praises", new JSONObject().put("notice", notice).put("user", user)
                .put("praise", false));
    }

    private static int praiseCount(Store store, Object notice) {
        JSONArray rows = store.where("learner_notice_praises", "notice", notice);
        int n = 0;
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optBoolean("praise")) n++;
        return n;
    }
}
