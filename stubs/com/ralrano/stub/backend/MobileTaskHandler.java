// Stand-in backend (the app's server is not to be had): mobile tasks ("snapshot" tasks). The learner's task
// detail with its works (mine and the most liked), a new work (mobile/mobiletaskwork/) and the manager's list of
// mobile-task plans (v3 notification/task/?child_content_type=mobiletask).
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MobileTaskHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("GET", "mobile/learner/mobiletask/(\\d+)/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            JSONObject task = store.byId("mobiletasks", req.group(1));
            if (task == null) return Response.error(404, "no such mobile task");
            JSONArray works = store.where("mobiletaskworks", "mtask", task.opt("id"));
            JSONArray mine = new JSONArray();
            List<JSONObject> liked = new ArrayList<>();
            for (int i = 0; i < works.length(); i++) {
                JSONObject w = withUser(store, works.getJSONObject(i));
                if (String.valueOf(me.opt("id")).equals(String.valueOf(w.opt("user")))) mine.put(w);
                liked.add(w);
            }
            liked.sort((a, b) -> b.optInt("like_count") - a.optInt("like_count"));
            JSONObject out = new JSONObject(task.toString());
            out.put("my_work", mine);
            out.put("its_works", new JSONArray(liked));
            return Response.ok(out);
        }
        if (req.is("POST", "mobile/mobiletaskwork/?")) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            JSONObject body = req.json();
            if (store.byId("mobiletasks", body.opt("mtask")) == null) return Response.error(400, "mtask: no such task");
            JSONObject material = store.byId("materials", body.opt("work_resources"));
            if (material == null) return Response.error(400, "work_resources: no such material");
            JSONObject work = new JSONObject();
            work.put("mtask", Integer.parseInt(body.optString("mtask")));
            work.put("task", body.opt("task"));
            work.put("usertask", body.opt("usertask"));
            work.put("user", me.opt("id"));
            work.put("work_resources", material.opt("id"));
            work.put("conf_url", material.opt("url"));
            work.put("big_cover", body.optString("big_cover"));
            work.put("create_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date()));
            work.put("scored", 0);
            work.put("comment", JSONObject.NULL);
            work.put("like_count", 0);
            store.insert("mobiletaskworks", work);
            return Response.json(201, work);
        }
        if (req.is("GET", "notification/task/?") && "mobiletask".equals(req.q("child_content_type"))) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            List<JSONObject> rows = new ArrayList<>();
            JSONArray plans = store.table("mobiletask_plans");
            for (int i = 0; i < plans.length(); i++) rows.add(plans.getJSONObject(i));
            String order = req.q("order", "");
            if (order.endsWith("start_time")) {
                boolean desc = order.startsWith("-");
                rows.sort((a, b) -> (desc ? -1 : 1) * a.optString("start_time").compareTo(b.optString("start_time")));
            }
            return Response.page(req, new JSONArray(rows));
        }
        return null;
    }

    /** The work with the author's public names as the lists show them (user_info). */
    private static JSONObject withUser(Store store, JSONObject work) throws Exception {
        JSONObject w = new JSONObject(work.toString());
        JSONObject u = store.byId("users", work.opt("user"));
        JSONObject info = new JSONObject();
        if (u != null) {
            info.put("real_name", u.optString("real_name"));
            info.put("account_name", u.optString("account_name", u.optString("username")));
        }
        w.put("user_info", info);
        return w;
    }
}
