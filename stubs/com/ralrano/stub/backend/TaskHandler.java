// Stand-in backend (the app's server is not to be had): the learner's task plans. Plan lists (ongoing-plan with
// status, category, keyword, is_message and paging; the custom-host copy), one plan, categories of plans,
// collected plans and the collect toggle, the outline of a course in a plan (v2 course/<id>/), the user-task
// progress PUT (which also moves the plan's status),
// history delete, enrolment (applysystem), live-course info and the live-course key.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TaskHandler implements Handler {

    static final String PLANS = "learner_plans";
    private static final String PLAN_LIST = "notification/(homeinns/)?learner/usertask/ongoing-plan/?";
    private static final String PLAN_ONE = "notification/(homeinns/)?learner/usertask/ongoing-plan/(\\d+)/?";

    @Override
    public Response handle(Request req, Store store) throws Exception {
        boolean categoryOfPlans = req.path.matches("course/category(/new)?/?") && "plan".equals(req.q("content_type"));
        JSONObject outline = "v2".equals(req.version) && req.is("GET", "course/(\\d+)/?") ? courseOf(store, req.group(1)) : null;
        if (outline != null) {
            return store.user(req) == null ? unauthorized() : Response.ok(outline);
        }
        if (!categoryOfPlans && !req.path.startsWith("notification/") && !req.path.startsWith("survey/learner/applysystem/")
                && !req.path.startsWith("survey/applysystem/") && !req.path.startsWith("course/livecourse/")
                && !req.path.startsWith("livecourse/key")) {
            return null;
        }
        JSONObject me = store.user(req);

        if (req.is("GET", PLAN_LIST)) {
            if (me == null) return unauthorized();
            return Response.page(req, plans(req, store, me, false));
        }
        if (req.is("GET", PLAN_ONE)) {
            if (me == null) return unauthorized();
            JSONObject plan = planOf(store, me, req.group(2));
            return plan == null ? Response.error(404, "no such plan") : Response.ok(plan);
        }
        if (req.is("GET", "notification/learner/usertask/collection/plan/?")) {
            if (me == null) return unauthorized();
            return Response.page(req, plans(req, store, me, true));
        }
        if (req.is("POST", "notification/learner/usertask/collection/plan/?")) {
            if (me == null) return unauthorized();
            JSONObject body = req.json();
            JSONObject plan = planOf(store, me, body.optString("task_id"));
            if (plan == null) return Response.error(404, "no such plan");
            // type 1 collects, 0 cancels.
            plan.put("collect", body.optInt("type") == 1 ? 1 : 0);
            return Response.ok(new JSONObject().put("code", 0).put("collect", plan.optInt("collect")));
        }
        if (req.is("GET", "course/category(/new)?/?")) {
            if (me == null) return unauthorized();
            return Response.page(req, categories(req, store, me));
        }
        if (req.is("PUT", "notification/user-task/(\\d+)/?")) {
            if (me == null) return unauthorized();
            JSONObject body = req.json();
            if (!body.has("ratio")) return Response.error(400, "ratio is required");
            JSONObject done = setRatio(store, me, req.group(1), body.optInt("ratio"));
            return done == null ? Response.error(404, "no such user task") : Response.ok(done);
        }
        if (req.is("POST", "notification/delete/?")) {
            if (me == null) return unauthorized();
            JSONObject plan = planOf(store, me, req.json().optString("usertask_id"));
            if (plan == null) return Response.ok(new JSONObject().put("code", 40400).put("detail", "no such plan"));
            plan.put("deleted", true);
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "survey/learner/applysystem/(\\d+)/?")) {
            if (me == null) return unauthorized();
            JSONObject sys = store.byId("learner_applysystems", req.group(1));
            if (sys == null) return Response.error(404, "no such apply system");
            return Response.ok(applySystem(store, sys, me));
        }
        if (req.is("POST", "survey/applysystem/learner/?")) {
            if (me == null) return unauthorized();
            return apply(store, me, req.json());
        }
        if (req.is("GET", "course/livecourse/(\\d+)/?")) {
            if (me == null) return unauthorized();
            JSONObject live = store.byId("learner_livecourses", req.group(1));
            return live == null ? Response.error(404, "no such live course") : Response.ok(live);
        }
        if (req.is("GET", "livecourse/key/?")) {
            if (me == null) return unauthorized();
            return Response.ok(new JSONObject().put("detail", new JSONObject().put("key", UUID.randomUUID().toString())));
        }
        return null;
    }

    /** The outline of a course that is part of a plan (name, description, its chapters), or null. */
    private static JSONObject courseOf(Store store, String id) throws Exception {
        JSONArray plans = store.table(PLANS);
        for (int i = 0; i < plans.length(); i++) {
            JSONArray items = plans.getJSONObject(i).optJSONArray("content");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject c = items.getJSONObject(j).optJSONObject("content");
                if (!"course".equals(items.getJSONObject(j).optString("type")) || c == null || !id.equals(c.optString("id"))) {
                    continue;
                }
                JSONArray sections = new JSONArray();
                JSONArray chapters = c.optJSONArray("content");
                for (int k = 0; chapters != null && k < chapters.length(); k++) {
                    JSONObject ch = chapters.getJSONObject(k);
                    sections.put(new JSONObject().put("id", ch.opt("id")).put("order", ch.optInt("order"))
                            .put("title", ch.optString("title")).put("description", ch.optString("description")));
                }
                return new JSONObject().put("id", c.opt("id")).put("name", c.optString("name"))
                        .put("description", c.optString("description")).put("big_cover", c.optString("big_cover"))
                        .put("sections", sections);
            }
        }
        return null;
    }

    static Response unauthorized() {
        return Response.error(401, "Authentication credentials were not provided.");
    }

    /** The user's plan with this id (not deleted), or null. */
    static JSONObject planOf(Store store, JSONObject me, String id) {
        JSONObject plan = store.byId(PLANS, id);
        if (plan == null || !String.valueOf(plan.opt("user")).equals(String.valueOf(me.opt("id")))
                || plan.optBoolean("deleted")) {
            return null;
        }
        return plan;
    }

    private static JSONArray plans(Request req, Store store, JSONObject me, boolean collected) throws Exception {
        String isMessage = req.q("is_message");
        String statusType = req.q("status_type");
        String status = req.q("status");
        String keyword = req.q("keyword");
        String catId = req.q("cat_id");
        List<JSONObject> out = new ArrayList<>();
        JSONArray rows = store.where(PLANS, "user", me.opt("id"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            if (p.optBoolean("deleted")) continue;
            if (collected && p.optInt("collect") != 1) continue;
            if (isMessage != null && !isMessage.isEmpty() && !isMessage.equals(p.optString("is_message"))) continue;
            if (catId != null && !catId.isEmpty() && !catId.equals(p.optString("category_id"))) continue;
            if (!statusMatches(p.optInt("status"), statusType)) continue;
            // status=2 asks for the history: plans that are over (completed or expired).
            if ("2".equals(status) && p.optInt("status") != 3 && p.optInt("status") != 4) continue;
            if (keyword != null && !keyword.isEmpty() && !matches(p, keyword)) continue;
            out.add(p);
        }
        final String order = req.q("order", "");
        Collections.sort(out, (a, b) -> {
            if (order.startsWith("-")) {
                String f = order.substring(1);
                return b.optString(f).compareTo(a.optString(f));
            }
            // Pinned plans first, then the newest release.
            int top = Integer.compare(b.optInt("plan_settop"), a.optInt("plan_settop"));
            return top != 0 ? top : b.optString("release_time").compareTo(a.optString("release_time"));
        });
        JSONArray arr = new JSONArray();
        for (JSONObject p : out) arr.put(p);
        return arr;
    }

    /** status_type: 1 ongoing (not started or started), 3 completed, 4 expired, 0 or none all. */
    private static boolean statusMatches(int status, String statusType) {
        if (statusType == null || statusType.isEmpty() || "0".equals(statusType)) return true;
        if ("1".equals(statusType)) return status == 1 || status == 2;
        return String.valueOf(status).equals(statusType);
    }

    private static boolean matches(JSONObject plan, String keyword) {
        if (plan.optString("title").contains(keyword)) return true;
        JSONArray items = plan.optJSONArray("content");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject c = items.optJSONObject(i).optJSONObject("content");
            if (c != null && c.optString("name").contains(keyword)) return true;
        }
        return false;
    }

    /** Plan categories that hold at least one of the user's plans of this kind (status_type 0 = collected). */
    private static JSONArray categories(Request req, Store store, JSONObject me) throws Exception {
        JSONArray all = store.table("learner_plan_categories");
        if (req.q("status_type") == null) return all;
        String isMessage = req.q("is_message");
        String statusType = req.q("status_type");
        JSONArray out = new JSONArray();
        JSONArray rows = store.where(PLANS, "user", me.opt("id"));
        for (int c = 0; c < all.length(); c++) {
            JSONObject cat = all.getJSONObject(c);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject p = rows.getJSONObject(i);
                if (p.optBoolean("deleted") || !cat.optString("id").equals(p.optString("category_id"))) continue;
                if (isMessage != null && !isMessage.equals(p.optString("is_message"))) continue;
                boolean kind = "0".equals(statusType) ? p.optInt("collect") == 1 : statusMatches(p.optInt("status"), statusType);
                if (kind) {
                    out.put(cat);
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Sets the progress of one user task (a plan item, or a course chapter by its usertask_id), then the
     * item's and the plan's progress and status. Progress never goes back. Returns null when the user has
     * no such user task.
     */
    static JSONObject setRatio(Store store, JSONObject me, String userTaskId, int ratio) throws Exception {
        ratio = Math.max(0, Math.min(100, ratio));
        JSONArray rows = store.where(PLANS, "user", me.opt("id"));
        for (int i = 0; i < rows.length(); i++) {
            JSONObject plan = rows.getJSONObject(i);
            JSONArray items = plan.optJSONArray("content");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject item = items.getJSONObject(j);
                JSONObject content = item.optJSONObject("content");
                JSONArray chapters = content == null ? null : content.optJSONArray("content");
                if (String.valueOf(item.opt("id")).equals(userTaskId)) {
                    raise(item, ratio);
                    if (chapters != null && item.optInt("ratio") == 100) {
                        for (int k = 0; k < chapters.length(); k++) raise(chapters.getJSONObject(k), 100);
                    }
                } else if (chapters != null && hasChapter(chapters, userTaskId)) {
                    int sum = 0;
                    for (int k = 0; k < chapters.length(); k++) {
                        JSONObject ch = chapters.getJSONObject(k);
                        if (ch.optString("usertask_id").equals(userTaskId)) raise(ch, ratio);
                        sum += ch.optInt("ratio");
                    }
                    item.put("ratio", sum / chapters.length());
                    item.put("status", statusOf(item.optInt("ratio")));
                } else {
                    continue;
                }
                updatePlan(plan);
                return new JSONObject().put("id", Long.parseLong(userTaskId)).put("ratio", ratio)
                        .put("plan", plan.opt("id")).put("plan_ratio", plan.optInt("ratio"))
                        .put("status", plan.optInt("status"));
            }
        }
        return null;
    }

    private static boolean hasChapter(JSONArray chapters, String userTaskId) {
        for (int k = 0; k < chapters.length(); k++) {
            if (chapters.optJSONObject(k).optString("usertask_id").equals(userTaskId)) return true;
        }
        return false;
    }

    private static void raise(JSONObject o, int ratio) throws Exception {
        int r = Math.max(o.optInt("ratio"), ratio);
        o.put("ratio", r);
        if (o.optInt("status") != 4) o.put("status", statusOf(r));
    }

    /** 1 not started, 2 started, 3 completed. */
    private static int statusOf(int ratio) {
        return ratio >= 100 ? 3 : ratio > 0 ? 2 : 1;
    }

    /** The plan's progress is the mean of its items'; an expired plan stays expired. */
    static void updatePlan(JSONObject plan) throws Exception {
        JSONArray items = plan.optJSONArray("content");
        if (items == null || items.length() == 0) return;
        int sum = 0;
        for (int j = 0; j < items.length(); j++) sum += items.getJSONObject(j).optInt("ratio");
        int ratio = sum / items.length();
        plan.put("ratio", ratio);
        plan.put("last_update_time", now());
        if (plan.optInt("status") != 4) {
            plan.put("status", statusOf(ratio));
            if (ratio == 100) plan.put("finish_time", now());
        }
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString();
    }

    /** The enrolment with the user's own state (apply) and the number enrolled. */
    private static JSONObject applySystem(Store store, JSONObject sys, JSONObject me) throws Exception {
        JSONObject out = new JSONObject(sys.toString());
        JSONArray records = store.where("learner_apply_records", "apply_system", sys.opt("id"));
        int joined = 0;
        int mine = 0;
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.getJSONObject(i);
            if (isJoined(r.optInt("apply"))) joined++;
            if (String.valueOf(r.opt("user")).equals(String.valueOf(me.opt("id")))) mine = r.optInt("apply");
        }
        out.put("current_apply_user", joined);
        out.put("apply", mine);
        return out;
    }

    /** 100/200 under review, 300 enrolled. */
    private static boolean isJoined(int apply) {
        return apply == 100 || apply == 200 || apply == 300;
    }

    /**
     * apply_type 50 joins (40801 full, 40802 already enrolled), 20 withdraws (40800 nothing to withdraw).
     * Joining an enrolment without review finishes the user task.
     */
    private static Response apply(Store store, JSONObject me, JSONObject body) throws Exception {
        JSONObject sys = store.byId("learner_applysystems", body.opt("apply_system"));
        if (sys == null) return Response.ok(new JSONObject().put("code", 40800));
        JSONObject state = applySystem(store, sys, me);
        JSONObject record = null;
        JSONArray records = store.where("learner_apply_records", "apply_system", sys.opt("id"));
        for (int i = 0; i < records.length(); i++) {
            if (String.valueOf(records.getJSONObject(i).opt("user")).equals(String.valueOf(me.opt("id")))) {
                record = records.getJSONObject(i);
            }
        }
        int type = body.optInt("apply_type");
        if (type == 50) {
            if (record != null && isJoined(record.optInt("apply"))) return Response.ok(new JSONObject().put("code", 40802));
            if (state.optInt("current_apply_user") >= sys.optInt("max_user")) {
                return Response.ok(new JSONObject().put("code", 40801));
            }
            if (record == null) {
                record = store.insert("learner_apply_records", new JSONObject().put("apply_system", sys.opt("id"))
                        .put("user", me.opt("id")));
            }
            record.put("usertask", body.opt("usertask"));
            record.put("apply", sys.optBoolean("is_audit") ? 100 : 300);
            if (!sys.optBoolean("is_audit")) setRatio(store, me, body.optString("usertask"), 100);
            return Response.ok(new JSONObject().put("code", 0).put("apply", record.optInt("apply")));
        }
        if (type == 20) {
            if (record == null || !isJoined(record.optInt("apply"))) return Response.ok(new JSONObject().put("code", 40800));
            record.put("apply", 20);
            return Response.ok(new JSONObject().put("code", 0).put("apply", 20));
        }
        return Response.error(400, "unknown apply_type");
    }
}
