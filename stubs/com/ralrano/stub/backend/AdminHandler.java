// Stand-in backend (the app's server is not to be had): the admin console's endpoints. Course categories,
// task publishing (quick-publish, quick-publish-auto) and the task records built from it (list with filters
// and search, detail, recipients by status, e-mail export, delete), exam paper review, survey charts and
// answers, mobile-task work review, tools (publish, history, edit, delete), the material library lists
// (the media helper's table "materials"), company accounts (search, quickstart add, detail, delete), groups
// (list, add, members add and remove, delete, bulk update of a member's groups), attributes, the
// organisation tree, the dashboard, and the in-app web page's share report (content_type lightapp).
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class AdminHandler implements Handler {

    /** Task status as the record list reads it: 2 published, 3 finished (expired). */
    private static final int TASK_PUBLISHED = 2;
    private static final int TASK_FINISHED = 3;

    /** Recipient status: 1 not started, 2 going on, 3 finished, 4 expired. */
    private static final int P_UNSTARTED = 1;
    private static final int P_FINISHED = 3;
    private static final int P_EXPIRED = 4;

    @Override
    public Response handle(Request req, Store store) throws Exception {
        // ---- share report of the in-app web page (SuperCreateHtmlSeePager; any signed-in user)
        if (req.is("POST", "social/sharenotice/?") && "lightapp".equals(req.json().optString("content_type"))) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            JSONObject body = req.json();
            store.insert("shares", new JSONObject().put("user", me.opt("id")).put("content_type", "lightapp")
                    .put("object_id", body.opt("object_id")).put("platform", body.opt("platform")));
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (!isAdminPath(req)) return null;
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");

        // ---- course categories: the plan categories the learner side lists (TaskHandler answers their GET)
        if (req.is("GET", "course/category/?")) {
            return Response.page(req, filter(store.table("learner_plan_categories"), "content_type", req.q("content_type")));
        }
        if (req.is("POST", "course/category/?")) {
            JSONObject body = req.json();
            String name = body.optString("name").trim();
            if (name.isEmpty()) return Response.ok(new JSONObject().put("code", 4001));
            JSONArray same = filter(store.table("learner_plan_categories"), "content_type", body.optString("content_type", "plan"));
            for (int i = 0; i < same.length(); i++) {
                if (name.equals(same.getJSONObject(i).optString("name"))) return Response.ok(new JSONObject().put("code", 4003));
            }
            JSONObject row = new JSONObject().put("name", name).put("content_type", body.optString("content_type", "plan"));
            store.insert("learner_plan_categories", row);
            return Response.ok(new JSONObject(row.toString()).put("code", 0));
        }
        if (req.is("DELETE", "course/category/(\\d+)/?")) {
            return store.delete("learner_plan_categories", req.group(1)) ? Response.ok(new JSONObject().put("code", 0))
                    : Response.error(404, "not found");
        }

        // ---- material library lists (the media helper stores new materials in the same table)
        if (req.is("GET", "material/?")) {
            return Response.page(req, materials(req, store));
        }

        // ---- publishing
        if (req.is("POST", "notification/task/quick-publish/?")) {
            return Response.ok(publish(req.json(), me, store, false));
        }
        if (req.is("POST", "notification/task/quick-publish-auto/?")) {
            return Response.ok(publish(req.json(), me, store, true));
        }

        // ---- task records
        if (req.is("GET", "notification/task/new/?")) {
            return Response.page(req, taskList(req, me, store));
        }
        if (req.is("GET", "notification/task/new/(\\d+)/?")) {
            JSONObject task = store.byId("admin_tasks", req.group(1));
            if (task == null) return Response.error(404, "not found");
            return Response.ok(taskView(task, store));
        }
        if (req.is("POST", "notification/task/delete/?")) {
            JSONArray ids = req.json().optJSONArray("tasks");
            int n = 0;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (store.delete("admin_tasks", ids.get(i))) n++;
            }
            return Response.ok(new JSONObject().put("code", n > 0 ? 0 : 4004));
        }
        if (req.is("GET", "notification/task/process/detail/new/?")) {
            return Response.page(req, processRows(req, store));
        }
        if (req.is("GET", "notification/task/process/export/?")) {
            JSONObject task = store.byId("admin_tasks", req.q("task_id", ""));
            String emails = req.q("email_list", "");
            if (task == null || !emails.contains("@")) return Response.ok(new JSONObject().put("code", 4001));
            store.insert("report_exports", new JSONObject().put("task_id", task.opt("id")).put("email_list", emails)
                    .put("requested_by", me.opt("id")));
            return Response.ok(new JSONObject().put("code", 0));
        }

        // ---- exam paper review and survey records
        if (req.is("GET", "quiz/exam/paper/review/(\\d+)/?")) {
            JSONObject exam = store.byId("admin_exams", req.group(1));
            if (exam == null) return Response.error(404, "not found");
            return Response.ok(new JSONObject().put("detail", examReview(exam)));
        }
        if (req.is("GET", "statistic/report/content/detail/survey/chart/?")) {
            JSONObject survey = store.byId("admin_surveys", req.q("id", ""));
            if (survey == null) return Response.error(404, "not found");
            return Response.ok(surveyChart(survey, req.q("task_id", ""), store));
        }
        if (req.is("GET", "survey/survey_result/detail/?")) {
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("admin_survey_answers");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (same(a.opt("survey_id"), req.q("survey_id")) && same(a.opt("task_id"), req.q("task_id"))
                        && same(a.opt("question_id"), req.q("question_id"))) {
                    rows.put(new JSONObject().put("real_name", a.optString("real_name")).put("answer", a.optString("answer"))
                            .put("medias", a.optJSONArray("medias") == null ? new JSONArray() : a.optJSONArray("medias")));
                }
            }
            return Response.page(req, rows);
        }

        // ---- mobile-task work review
        if (req.is("POST", "mobile/mobiletaskworkreview/?")) {
            JSONObject body = req.json();
            if (body.opt("work") == null) return Response.error(400, "work: required");
            JSONObject row = review(new JSONObject(), body, me);
            store.insert("admin_work_reviews", row);
            markReviewed(store, body.opt("work"), row);
            return Response.json(201, row);
        }
        if (req.is("PUT", "mobile/mobiletaskworkreview/(\\d+)/?")) {
            JSONObject row = store.byId("admin_work_reviews", req.group(1));
            if (row == null) return Response.error(404, "not found");
            review(row, req.json(), me);
            markReviewed(store, row.opt("work"), row);
            return Response.ok(row);
        }

        // ---- tools
        if (req.is("POST", "toolkit/tool/quick-publish/?")) {
            JSONObject body = req.json();
            JSONObject tool = new JSONObject().put("creater", me.opt("id")).put("creater_name", displayName(me));
            fillTool(tool, body, store);
            store.insert("admin_tools", tool);
            return Response.ok(new JSONObject().put("code", 0).put("detail", new JSONObject().put("id", tool.opt("id"))));
        }
        if (req.is("GET", "toolkit/tool/history/?")) {
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("admin_tools");
            for (int i = all.length() - 1; i >= 0; i--) rows.put(all.getJSONObject(i));
            return Response.page(req, rows);
        }
        if (req.is("PUT", "toolkit/tool/management/(\\d+)/?")) {
            JSONObject tool = store.byId("admin_tools", req.group(1));
            if (tool == null) return Response.error(404, "not found");
            fillTool(tool, req.json(), store);
            return Response.ok(new JSONObject().put("code", 0).put("detail", tool));
        }
        if (req.is("DELETE", "toolkit/tool/management/(\\d+)/?")) {
            return store.delete("admin_tools", req.group(1)) ? Response.ok(new JSONObject().put("code", 0))
                    : Response.error(404, "not found");
        }

        // ---- accounts
        if (req.is("GET", "user/account/search/?")) {
            return Response.page(req, searchAccounts(req, store));
        }
        if (req.is("GET", "user/account/quickstart/?")) {
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("admin_accounts");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (req.q("group_id") == null || inGroup(a, req.q("group_id"))) rows.put(a);
            }
            return Response.page(req, rows);
        }
        if (req.is("POST", "user/account/quickstart/?")) {
            return Response.ok(quickstart(req.json(), store));
        }
        if (req.is("GET", "user/(\\d+)/?")) {
            JSONObject a = store.byId("admin_accounts", req.group(1));
            if (a == null) return Response.error(404, "not found");
            return Response.ok(accountDetail(a, store));
        }
        if (req.is("DELETE", "user/bulkdeleteusers/?")) {
            String id = req.q("userex", "");
            return store.delete("admin_accounts", id) ? Response.ok(new JSONObject().put("code", 0))
                    : Response.ok(new JSONObject().put("code", 4004));
        }
        if (req.is("GET", "statistic/points/?") && req.q("user_id") != null) {
            return Response.ok(points(req.q("user_id"), store));
        }

        // ---- groups
        if (req.is("GET", "user/group/?") || req.is("GET", "user/groupex/?")) {
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("admin_groups");
            String q = req.q("q", "");
            for (int i = 0; i < all.length(); i++) {
                JSONObject g = all.getJSONObject(i);
                if (q.isEmpty() || g.optString("name").contains(q)) rows.put(groupView(g, store));
            }
            return Response.page(req, rows);
        }
        if (req.is("POST", "user/group/?")) {
            JSONObject body = req.json();
            String name = body.optString("name").trim();
            if (name.isEmpty()) return Response.ok(new JSONObject().put("code", 4001));
            JSONArray groups = store.table("admin_groups");
            for (int i = 0; i < groups.length(); i++) {
                if (name.equals(groups.getJSONObject(i).optString("name"))) return Response.ok(new JSONObject().put("code", 4003));
            }
            JSONObject g = new JSONObject().put("name", name).put("creator", displayName(me));
            store.insert("admin_groups", g);
            addToGroup(store, g.opt("id"), body.optJSONObject("s"), body.optJSONArray("users"));
            return Response.ok(new JSONObject().put("code", 0).put("detail", groupView(g, store)));
        }
        if (req.is("POST", "user/group/addusers/?")) {
            JSONObject body = req.json();
            if (store.byId("admin_groups", body.opt("group")) == null) return Response.ok(new JSONObject().put("code", 4004));
            addToGroup(store, body.opt("group"), body.optJSONObject("s"), body.optJSONArray("users"));
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("POST", "user/group/removeusers/?")) {
            JSONObject body = req.json();
            JSONArray users = body.optJSONArray("users");
            for (int i = 0; users != null && i < users.length(); i++) {
                JSONObject a = store.byId("admin_accounts", users.get(i));
                if (a != null) removeFromArray(a.optJSONArray("group_ids"), body.opt("group"));
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("POST", "user/group/bulkupdate/?")) {
            // {"group_id": G, "add": [member ids], "delete": [member ids]}
            JSONObject body = req.json();
            Object group = body.opt("group_id");
            if (store.byId("admin_groups", group) == null) return Response.ok(new JSONObject().put("code", 4004));
            addToGroup(store, group, null, body.optJSONArray("add"));
            JSONArray del = body.optJSONArray("delete");
            for (int i = 0; del != null && i < del.length(); i++) {
                JSONObject a = store.byId("admin_accounts", del.get(i));
                if (a != null) removeFromArray(a.optJSONArray("group_ids"), group);
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("POST", "user/bulkdeletegroups/?")) {
            JSONArray ids = req.json().optJSONArray("groups");
            int n = 0;
            for (int i = 0; ids != null && i < ids.length(); i++) {
                if (store.delete("admin_groups", ids.get(i))) {
                    n++;
                    JSONArray accounts = store.table("admin_accounts");
                    for (int j = 0; j < accounts.length(); j++) removeFromArray(accounts.getJSONObject(j).optJSONArray("group_ids"), ids.get(i));
                }
            }
            return Response.ok(new JSONObject().put("code", n > 0 ? 0 : 4004));
        }

        // ---- attributes and organisation
        if (req.is("GET", "user/attribute/?")) {
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("user_attributes");
            String exclude = req.q("exclude_type");
            for (int i = 0; i < all.length(); i++) {
                JSONObject a = all.getJSONObject(i);
                if (exclude != null && same(a.opt("type"), exclude)) continue;
                rows.put(a);
            }
            return Response.page(req, rows);
        }
        if (req.is("GET", "company/organization/simple/?")) {
            String parent = req.q("parent");
            JSONArray rows = new JSONArray();
            JSONArray all = store.table("admin_organizations");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                boolean top = o.isNull("parent") || !o.has("parent");
                if (parent == null ? top : same(o.opt("parent"), parent)) {
                    rows.put(new JSONObject(o.toString()).put("children", children(store, o.opt("id"))));
                }
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", rows));
        }

        // ---- dashboard
        if (req.is("GET", "statistic/dashboard/?")) {
            return Response.ok(dashboard(store));
        }
        return null;
    }

    /** Paths only the admin console calls (v1/v3); anything else is left to the other areas. */
    private static boolean isAdminPath(Request req) {
        String p = req.path;
        if (p.startsWith("material/")) {
            return req.method.equals("GET") && !p.startsWith("material/transcode") && isLibraryQuery(req);
        }
        if (p.startsWith("statistic/points/")) return req.q("user_id") != null && p.equals("statistic/points/");
        if (p.startsWith("user/")) {
            return p.matches("user/(account/search|account/quickstart|group(/addusers|/removeusers|/bulkupdate)?|groupex"
                    + "|bulkdeleteusers|bulkdeletegroups|attribute|\\d+)/?") && !(p.startsWith("user/attribute/user_modifible"));
        }
        return p.startsWith("course/category/") || p.startsWith("notification/task/") || p.startsWith("quiz/exam/paper/review/")
                || p.startsWith("statistic/report/content/detail/survey/chart/") || p.startsWith("survey/survey_result/detail/")
                || p.startsWith("mobile/mobiletaskworkreview/") || p.startsWith("toolkit/tool/")
                || p.startsWith("company/organization/simple/") || p.startsWith("statistic/dashboard/");
    }

    /** The library lists and searches: material/?status=0 with a category, product line or query. */
    private static boolean isLibraryQuery(Request req) {
        return req.path.equals("material/") && (req.q("category") != null || req.q("product_line") != null || req.q("q") != null);
    }

    // ------------------------------------------------------------------ materials

    private static JSONArray materials(Request req, Store store) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray all = store.table("materials");
        String category = req.q("category");
        String line = req.q("product_line");
        String q = req.q("q", "");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (req.q("status") != null && !same(m.opt("status") == null ? 0 : m.opt("status"), req.q("status"))) continue;
            if (category != null && !same(m.opt("category"), category)) continue;
            if (line != null && !same(m.has("product_line") ? m.opt("product_line") : 0, line)) continue;
            if (!q.isEmpty() && !m.optString("title").contains(q)) continue;
            rows.add(m);
        }
        // order=-create_time: newest first (later ids are newer when a row has no time)
        rows.sort((a, b) -> {
            int c = b.optString("create_time").compareTo(a.optString("create_time"));
            return c != 0 ? c : Long.compare(b.optLong("id"), a.optLong("id"));
        });
        return new JSONArray(rows);
    }

    // ------------------------------------------------------------------ publishing

    private static JSONObject publish(JSONObject body, JSONObject me, Store store, boolean auto) throws Exception {
        String name = body.optString("name").trim();
        JSONObject content = body.optJSONObject("content");
        if (name.isEmpty() || content == null) return new JSONObject().put("code", 4001).put("detail", "name and content required");
        if (auto && body.optJSONObject("auto") == null) return new JSONObject().put("code", 4001).put("detail", "auto required");

        List<JSONObject> recipients = recipients(body, store, auto);
        if (recipients.isEmpty()) return new JSONObject().put("code", 4002).put("detail", "no recipients");

        String type = content.optString("type");
        JSONObject task = new JSONObject();
        task.put("name", name);
        task.put("content_type", "plan");
        task.put("status", TASK_PUBLISHED);
        task.put("start_time", now());
        task.put("expired_time", body.optString("expired_time", ""));
        task.put("creater", displayName(me));
        task.put("creater_id", me.opt("id"));
        task.put("category", body.opt("category"));
        task.put("reward_points_level", body.opt("reward_points_level"));
        if (auto) task.put("auto", body.getJSONObject("auto"));
        task.put("content", new JSONObject(content.toString()));
        store.insert("admin_tasks", task);

        JSONObject childInfo = new JSONObject().put("child_type", "exam".equals(type) ? "newexam" : type)
                .put("child_task_id", task.opt("id"));
        if ("exam".equals(type)) {
            JSONObject exam = new JSONObject(content.toString()).put("name", name).put("task_id", task.opt("id"));
            store.insert("admin_exams", exam);
            childInfo.put("child_content_id", exam.opt("id"));
        } else if ("survey".equals(type)) {
            JSONObject survey = new JSONObject(content.toString()).put("name", name).put("task_id", task.opt("id"));
            JSONArray questions = survey.optJSONArray("questions");
            for (int i = 0; questions != null && i < questions.length(); i++) questions.getJSONObject(i).put("id", i + 1);
            store.insert("admin_surveys", survey);
            childInfo.put("child_content_id", survey.opt("id"));
        } else if ("lightapp".equals(type)) {
            JSONObject m = store.byId("materials", content.opt("material_id"));
            if (m != null) task.getJSONObject("content").put("url", m.optString("url"));
        }
        task.put("child_info", childInfo);

        for (JSONObject a : recipients) {
            store.insert("admin_task_process", new JSONObject().put("task_id", task.opt("id")).put("account", a.opt("id"))
                    .put("user", a.opt("user")).put("account_name", a.optString("account_name"))
                    .put("real_name", a.optString("real_name")).put("org_name", a.optString("organization"))
                    .put("fetched", true).put("status", P_UNSTARTED).put("extra", new JSONObject()));
        }
        return new JSONObject().put("code", 0).put("detail", new JSONObject().put("id", task.opt("id")));
    }

    /** Accounts the task goes to: users and groups, everybody (send_to_all, user_search), or auto conditions. */
    private static List<JSONObject> recipients(JSONObject body, Store store, boolean auto) throws Exception {
        JSONArray accounts = store.table("admin_accounts");
        List<JSONObject> out = new ArrayList<>();
        if (auto) {
            JSONObject cond = body.getJSONObject("auto").optJSONObject("auto_search_conditions");
            for (int i = 0; i < accounts.length(); i++) {
                if (matchesFilter(accounts.getJSONObject(i), cond, store)) out.add(accounts.getJSONObject(i));
            }
            return out;
        }
        if (body.optBoolean("send_to_all")) {
            JSONObject search = body.optJSONObject("user_search");
            for (int i = 0; i < accounts.length(); i++) {
                if (matchesFilter(accounts.getJSONObject(i), search, store)) out.add(accounts.getJSONObject(i));
            }
            return out;
        }
        JSONArray users = body.optJSONArray("users");
        JSONArray groups = body.optJSONArray("groups");
        JSONObject search = body.optJSONObject("user_search");
        boolean bySearch = search != null && search.length() > 0;
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            boolean pick = (users != null && contains(users, a.opt("user"))) || (bySearch && matchesFilter(a, search, store));
            for (int j = 0; !pick && groups != null && j < groups.length(); j++) pick = inGroup(a, String.valueOf(groups.get(j)));
            if (pick) out.add(a);
        }
        return out;
    }

    // ------------------------------------------------------------------ task records

    private static JSONArray taskList(Request req, JSONObject me, Store store) throws Exception {
        JSONArray all = store.table("admin_tasks");
        List<JSONObject> rows = new ArrayList<>();
        String q = req.q("q", "");
        int lastDays = Integer.parseInt(req.q("last_days", "0"));
        String since = lastDays > 0 ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - lastDays * 86400000L)) : null;
        for (int i = 0; i < all.length(); i++) {
            JSONObject t = all.getJSONObject(i);
            if (req.q("content_type") != null && !req.q("content_type").equals(t.optString("content_type", "plan"))) continue;
            if (!q.isEmpty() && !t.optString("name").contains(q)) continue;
            if (since != null && t.optString("start_time").compareTo(since) < 0) continue;
            if (req.q("expired") != null && (t.optInt("status") == TASK_FINISHED) != "1".equals(req.q("expired"))) continue;
            if ("1".equals(req.q("only_mine")) && !same(t.opt("creater_id"), me.opt("id"))) continue;
            String childType = req.q("child_content_type");
            if (childType != null) {
                JSONObject ci = t.optJSONObject("child_info");
                String ct = ci == null ? "" : ci.optString("child_type");
                List<String> types = java.util.Arrays.asList(childType.split(","));
                if (!types.contains(ct) && !(types.contains("exam") && "newexam".equals(ct))) continue;
            }
            rows.add(taskView(t, store));
        }
        rows.sort((a, b) -> b.optString("start_time").compareTo(a.optString("start_time")));
        return new JSONArray(rows);
    }

    /** A task row with its counts (extra) computed from the recipients. */
    private static JSONObject taskView(JSONObject task, Store store) throws Exception {
        JSONObject t = new JSONObject(task.toString());
        int total = 0;
        int finish = 0;
        int passed = 0;
        int examTotal = 0;
        double scoreSum = 0;
        int scored = 0;
        JSONArray rows = store.table("admin_task_process");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            if (!same(p.opt("task_id"), task.opt("id"))) continue;
            total++;
            if (p.optInt("status") == P_FINISHED) finish++;
            if (p.has("passed")) {
                examTotal++;
                if (p.optBoolean("passed")) passed++;
            }
            JSONObject extra = p.optJSONObject("extra");
            if (extra != null && extra.has("score")) {
                scoreSum += extra.optDouble("score");
                scored++;
            }
        }
        t.put("extra", new JSONObject().put("total", total).put("finish", finish).put("exam_passed", passed)
                .put("exam_total", examTotal).put("aver_score", scored == 0 ? "0" : String.valueOf(Math.round(scoreSum / scored))));
        JSONObject content = t.optJSONObject("content");
        if (content != null) {
            content.put("finish", finish);
            content.put("total_user_count", total);
            // course sections are published with a name; the record's detail and resend read it as title
            JSONArray sections = content.optJSONArray("sections");
            for (int i = 0; sections != null && i < sections.length(); i++) {
                if (!sections.getJSONObject(i).has("title")) sections.getJSONObject(i).put("title", sections.getJSONObject(i).optString("name"));
            }
        }
        return t;
    }

    /**
     * Recipients of a task by list: type 0 by status (3 finished, 4 expired, 1 not started, 2 going on), type 1
     * those who have not fetched it, type 2 exam results (status 1 passed, 0 not passed).
     */
    private static JSONArray processRows(Request req, Store store) throws Exception {
        String taskId = req.q("task_id", "");
        String type = req.q("type", "0");
        String status = req.q("status", "");
        JSONArray out = new JSONArray();
        JSONArray rows = store.table("admin_task_process");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            if (!same(p.opt("task_id"), taskId)) continue;
            boolean keep;
            if ("1".equals(type)) {
                keep = !p.optBoolean("fetched", true);
            } else if ("2".equals(type)) {
                keep = p.has("passed") && p.optBoolean("passed") == "1".equals(status);
            } else {
                keep = p.optBoolean("fetched", true) && java.util.Arrays.asList(status.split(",")).contains(String.valueOf(p.opt("status")));
            }
            if (keep) out.put(p);
        }
        return out;
    }

    // ------------------------------------------------------------------ exams and surveys

    /** The paper as the review page reads it: questions with type, title and candidate options. */
    private static JSONObject examReview(JSONObject exam) throws Exception {
        JSONObject d = new JSONObject();
        d.put("id", exam.opt("id"));
        d.put("name", exam.optString("name"));
        for (String k : new String[] {"fullmark", "passmark", "time_limit", "max_times", "show_answer"}) d.put(k, exam.opt(k));
        JSONArray questions = new JSONArray();
        JSONArray src = exam.optJSONArray("questions");
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject q = src.getJSONObject(i);
            JSONArray candidate = new JSONArray();
            JSONArray options = q.optJSONArray("optiontext");
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject o = options.getJSONObject(j);
                candidate.put(new JSONObject().put("text", o.optString("text")).put("is_correct", o.optBoolean("is_correct")));
            }
            questions.put(new JSONObject().put("type", q.optInt("question_type")).put("title", q.optString("text"))
                    .put("score", q.optInt("score")).put("candidate", candidate));
        }
        d.put("questions", questions);
        return d;
    }

    /** Per question: option counts (single/multiple choice) or the latest answers (open), from the stored answers. */
    private static JSONObject surveyChart(JSONObject survey, String taskId, Store store) throws Exception {
        JSONArray questions = new JSONArray();
        JSONArray src = survey.optJSONArray("questions");
        JSONArray answers = store.table("admin_survey_answers");
        Set<Object> answered = new HashSet<>();
        for (int i = 0; i < answers.length(); i++) {
            JSONObject a = answers.getJSONObject(i);
            if (same(a.opt("survey_id"), survey.opt("id"))) answered.add(String.valueOf(a.opt("user")));
        }
        for (int i = 0; src != null && i < src.length(); i++) {
            JSONObject q = src.getJSONObject(i);
            int type = q.optInt("type");
            JSONObject row = new JSONObject().put("question_id", q.opt("id")).put("question_type", type)
                    .put("text", q.optString("text")).put("material", new JSONArray());
            if (type == 1 || type == 2) {
                JSONArray candidates = new JSONArray();
                JSONArray candidatesV2 = new JSONArray();
                JSONArray cs = q.optJSONArray("candidates");
                for (int j = 0; cs != null && j < cs.length(); j++) {
                    candidates.put(cs.getJSONObject(j).optString("candidate"));
                    candidatesV2.put(new JSONObject().put("candidate", cs.getJSONObject(j).optString("candidate")).put("material", new JSONArray()));
                }
                JSONObject counts = new JSONObject();
                int finish = 0;
                for (int k = 0; k < answers.length(); k++) {
                    JSONObject a = answers.getJSONObject(k);
                    if (!same(a.opt("survey_id"), survey.opt("id")) || !same(a.opt("question_id"), q.opt("id"))) continue;
                    finish++;
                    for (String opt : a.optString("answer").split(",")) {
                        if (!opt.trim().isEmpty()) counts.put(opt.trim(), counts.optInt(opt.trim()) + 1);
                    }
                }
                row.put("candidates", candidates).put("candidates_v2", candidatesV2).put("answers", counts).put("finish_num", finish);
            } else {
                JSONArray open = new JSONArray();
                int total = 0;
                for (int k = answers.length() - 1; k >= 0; k--) {
                    JSONObject a = answers.getJSONObject(k);
                    if (!same(a.opt("survey_id"), survey.opt("id")) || !same(a.opt("question_id"), q.opt("id"))) continue;
                    total++;
                    if (open.length() < 3) {
                        open.put(new JSONObject().put("real_name", a.optString("real_name")).put("answer", a.optString("answer"))
                                .put("medias", new JSONArray()));
                    }
                }
                row.put("answers", open).put("total", total);
            }
            questions.put(row);
        }
        return new JSONObject().put("count", questions.length()).put("next", JSONObject.NULL)
                .put("results", new JSONObject().put("questions", questions).put("answered", answered.size()));
    }

    // ------------------------------------------------------------------ work review

    private static JSONObject review(JSONObject row, JSONObject body, JSONObject me) throws Exception {
        if (body.has("work")) row.put("work", body.opt("work"));
        row.put("reviewer", body.has("reviewer") ? body.opt("reviewer") : me.opt("id"));
        if (body.has("score")) row.put("score", body.optInt("score"));
        if (body.has("comments")) row.put("comments", body.optString("comments"));
        if (body.has("is_standout")) row.put("is_standout", body.optInt("is_standout"));
        row.put("update_time", now());
        return row;
    }

    /** The recipient row of the reviewed work shows its score and review id. */
    private static void markReviewed(Store store, Object work, JSONObject review) throws Exception {
        JSONArray rows = store.table("admin_task_process");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            JSONObject extra = p.optJSONObject("extra");
            if (extra != null && same(extra.opt("id"), work)) {
                extra.put("score", review.optInt("score")).put("scored", review.optInt("score")).put("review_id", review.opt("id"))
                        .put("comment", review.optString("comments")).put("is_standout", review.optInt("is_standout"));
            }
        }
    }

    // ------------------------------------------------------------------ tools

    private static void fillTool(JSONObject tool, JSONObject body, Store store) throws Exception {
        JSONObject content = body.optJSONObject("content");
        if (body.has("name")) tool.put("name", body.optString("name"));
        JSONObject inner = new JSONObject().put("name", tool.optString("name"));
        if (content != null) {
            JSONObject m = store.byId("materials", content.opt("material_id"));
            inner.put("url", m != null ? m.optString("url") : content.optString("url"));
            inner.put("description", m != null ? m.optString("description") : content.optString("description"));
            inner.put("icon", content.optString("icon"));
            inner.put("material_id", content.opt("material_id"));
            inner.put("share_able", content.optInt("share_able"));
            tool.put("icon", content.optString("icon"));
            tool.put("description", inner.optString("description"));
        }
        tool.put("content", new JSONArray().put(new JSONObject().put("content", inner)));
        tool.put("last_update_time", now());
    }

    // ------------------------------------------------------------------ accounts and groups

    private static JSONArray searchAccounts(Request req, Store store) throws Exception {
        JSONObject s = null;
        String raw = req.q("s", "");
        if (!raw.isEmpty()) s = new JSONObject(raw);
        String exclude = req.q("exclude_group");
        JSONArray out = new JSONArray();
        JSONArray all = store.table("admin_accounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (exclude != null && !exclude.isEmpty() && inGroup(a, exclude)) continue;
            if (matchesFilter(a, s, store)) out.put(a);
        }
        return out;
    }

    /** The member filter: {"keyword", "group", "orgs":[ids], "conditions":[{"id":attr, "options" or "selected":[ids]}]}. */
    private static boolean matchesFilter(JSONObject a, JSONObject s, Store store) throws Exception {
        if (s == null) return true;
        String keyword = s.optString("keyword", "");
        if (!keyword.isEmpty() && !a.optString("real_name").contains(keyword) && !a.optString("account_name").contains(keyword)
                && !a.optString("phone").contains(keyword)) return false;
        if (s.has("group") && !inGroup(a, s.optString("group"))) return false;
        JSONArray orgs = s.optJSONArray("orgs");
        if (orgs != null && orgs.length() > 0) {
            // an organisation holds the members of the organisations below it too
            Object org = a.opt("org_id");
            while (org != null && org != JSONObject.NULL && !contains(orgs, org)) {
                JSONObject node = store.byId("admin_organizations", org);
                org = node == null ? null : node.opt("parent");
            }
            if (org == null || org == JSONObject.NULL) return false;
        }
        JSONArray conditions = s.optJSONArray("conditions");
        for (int i = 0; conditions != null && i < conditions.length(); i++) {
            JSONObject c = conditions.getJSONObject(i);
            // the member filter names the chosen options "options", the auto-task conditions "selected"
            JSONArray options = c.has("options") ? c.optJSONArray("options") : c.optJSONArray("selected");
            if (options == null || options.length() == 0) continue;
            JSONObject attr = store.byId("user_attributes", c.opt("id"));
            Set<String> wanted = new HashSet<>();
            JSONArray attrOptions = attr == null ? null : attr.optJSONArray("options");
            for (int j = 0; attrOptions != null && j < attrOptions.length(); j++) {
                if (contains(options, attrOptions.getJSONObject(j).opt("id"))) wanted.add(attrOptions.getJSONObject(j).optString("text"));
            }
            boolean hit = false;
            JSONArray values = store.table("user_attribute_values");
            for (int j = 0; j < values.length(); j++) {
                JSONObject v = values.getJSONObject(j);
                if (same(v.opt("user"), a.opt("user")) && same(v.opt("attribute_id"), c.opt("id")) && !java.util.Collections.disjoint(wanted, java.util.Arrays.asList(v.optString("content").split("\\+")))) hit = true;
            }
            if (!hit) return false;
        }
        return true;
    }

    private static JSONObject quickstart(JSONObject body, Store store) throws Exception {
        String account = body.optString("account").trim();
        String realName = body.optString("real_name").trim();
        if (account.isEmpty() || realName.isEmpty() || body.opt("org") == null) return new JSONObject().put("code", 4001);
        JSONObject org = store.byId("admin_organizations", body.opt("org"));
        if (org == null) return new JSONObject().put("code", 4001);
        JSONArray all = store.table("admin_accounts");
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (account.equals(a.optString("account_name")) || (!body.optString("phone").isEmpty() && body.optString("phone").equals(a.optString("phone")))) {
                return new JSONObject().put("code", 40206);
            }
        }
        long nextUser = 0;
        for (int i = 0; i < all.length(); i++) nextUser = Math.max(nextUser, all.getJSONObject(i).optLong("user"));
        JSONArray users = store.table("users");
        for (int i = 0; i < users.length(); i++) nextUser = Math.max(nextUser, users.getJSONObject(i).optLong("id"));
        JSONObject a = new JSONObject().put("user", nextUser + 1).put("account_name", account).put("real_name", realName)
                .put("phone", body.optString("phone")).put("org_id", org.opt("id")).put("organization", org.optString("name"))
                .put("role_name", "学员").put("role_id", "3").put("group_ids", new JSONArray());
        store.insert("admin_accounts", a);
        // The attributes go where the filters read them: a value row each, chosen options by their text ("+" between).
        JSONArray attrs = body.optJSONArray("attributes");
        for (int i = 0; attrs != null && i < attrs.length(); i++) {
            JSONObject in = attrs.getJSONObject(i);
            JSONObject attr = store.byId("user_attributes", in.opt("id"));
            JSONArray picked = in.optJSONArray("selected");
            JSONArray options = attr == null ? null : attr.optJSONArray("options");
            StringBuilder text = new StringBuilder();
            for (int j = 0; picked != null && j < picked.length(); j++) {
                for (int k = 0; options != null && k < options.length(); k++) {
                    JSONObject o = options.getJSONObject(k);
                    if (same(o.opt("id"), picked.opt(j))) text.append(text.length() > 0 ? "+" : "").append(o.optString("text"));
                }
            }
            store.insert("user_attribute_values", new JSONObject().put("user", a.opt("user")).put("attribute_id", in.opt("id"))
                    .put("content", picked != null ? text.toString() : in.optString("text", in.optString("time"))));
        }
        // The first password is random; the SMS invite carries it with the app link.
        String password = Long.toString(Math.abs(new java.security.SecureRandom().nextLong()) % 1000000L);
        while (password.length() < 6) password = "0" + password;
        return new JSONObject().put("code", 0).put("detail", new JSONObject().put("id", a.opt("id"))
                .put("password", password).put("applink", "http://invite.example/r/" + a.opt("id") + "/"));
    }

    private static JSONObject accountDetail(JSONObject a, Store store) throws Exception {
        JSONObject d = new JSONObject(a.toString());
        JSONArray groups = new JSONArray();
        JSONArray gids = groupIds(a);
        for (int i = 0; i < gids.length(); i++) {
            JSONObject g = store.byId("admin_groups", gids.get(i));
            if (g != null) groups.put(new JSONObject().put("id", g.opt("id")).put("name", g.optString("name")));
        }
        d.put("group_info", groups);
        int finish = 0;
        int unfinish = 0;
        int expired = 0;
        JSONArray rows = store.table("admin_task_process");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            if (!same(p.opt("account"), a.opt("id"))) continue;
            if (p.optInt("status") == P_FINISHED) finish++;
            else if (p.optInt("status") == P_EXPIRED) expired++;
            else unfinish++;
        }
        d.put("extra_info", new JSONObject().put("statistic", new JSONObject().put("finish", finish).put("unfinish", unfinish).put("expired", expired)));
        return d;
    }

    /** Points of one member and the member's rank among the company's accounts. */
    private static JSONObject points(String userId, Store store) throws Exception {
        JSONArray accounts = store.table("admin_accounts");
        JSONArray points = store.table("points");
        List<double[]> totals = new ArrayList<>();
        double mine = 0;
        for (int i = 0; i < accounts.length(); i++) {
            Object user = accounts.getJSONObject(i).opt("user");
            double sum = 0;
            for (int j = 0; j < points.length(); j++) {
                JSONObject p = points.getJSONObject(j);
                if (same(p.opt("user"), user)) sum += p.optDouble("point", 0);
            }
            totals.add(new double[] {sum});
            if (same(user, userId)) mine = sum;
        }
        int rank = 1;
        for (double[] t : totals) if (t[0] > mine) rank++;
        return new JSONObject().put("score", mine).put("rank", rank).put("total_count", totals.size());
    }

    private static JSONObject groupView(JSONObject g, Store store) throws Exception {
        int count = 0;
        JSONArray accounts = store.table("admin_accounts");
        for (int i = 0; i < accounts.length(); i++) if (inGroup(accounts.getJSONObject(i), g.optString("id"))) count++;
        return new JSONObject(g.toString()).put("user_count", count);
    }

    /** Adds the listed accounts, or all accounts matching the filter s, to the group. */
    private static void addToGroup(Store store, Object groupId, JSONObject s, JSONArray users) throws Exception {
        JSONArray accounts = store.table("admin_accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            boolean pick = users != null && users.length() > 0 ? contains(users, a.opt("id"))
                    : s != null && s.length() > 0 && matchesFilter(a, s, store);
            if (pick && !inGroup(a, String.valueOf(groupId))) groupIds(a).put(groupId);
        }
    }

    private static int children(Store store, Object id) throws Exception {
        int n = 0;
        JSONArray all = store.table("admin_organizations");
        for (int i = 0; i < all.length(); i++) if (same(all.getJSONObject(i).opt("parent"), id)) n++;
        return n;
    }

    private static JSONObject dashboard(Store store) throws Exception {
        int finish = 0;
        int total = 0;
        JSONArray rows = store.table("admin_task_process");
        for (int i = 0; i < rows.length(); i++) {
            total++;
            if (rows.getJSONObject(i).optInt("status") == P_FINISHED) finish++;
        }
        return new JSONObject().put("member_count", store.table("admin_accounts").length())
                .put("group_count", store.table("admin_groups").length()).put("task_count", store.table("admin_tasks").length())
                .put("finish_count", finish).put("total_count", total)
                .put("finish_rate", total == 0 ? 0 : Math.round(finish * 100.0 / total));
    }

    // ------------------------------------------------------------------ helpers

    private static JSONArray groupIds(JSONObject a) throws Exception {
        JSONArray g = a.optJSONArray("group_ids");
        if (g == null) {
            g = new JSONArray();
            a.put("group_ids", g);
        }
        return g;
    }

    private static boolean inGroup(JSONObject a, String groupId) {
        JSONArray g = a.optJSONArray("group_ids");
        return g != null && contains(g, groupId);
    }

    private static JSONArray filter(JSONArray rows, String field, String value) {
        if (value == null) return rows;
        JSONArray out = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && same(r.opt(field), value)) out.put(r);
        }
        return out;
    }

    private static boolean contains(JSONArray arr, Object v) {
        for (int i = 0; arr != null && i < arr.length(); i++) if (same(arr.opt(i), v)) return true;
        return false;
    }

    private static void removeFromArray(JSONArray arr, Object v) {
        for (int i = arr == null ? -1 : arr.length() - 1; i >= 0; i--) if (same(arr.opt(i), v)) arr.remove(i);
    }

    private static boolean same(Object a, Object b) {
        return a != null && b != null && String.valueOf(a).equals(String.valueOf(b));
    }

    private static String displayName(JSONObject user) {
        String n = user.optString("real_name");
        return n.isEmpty() ? user.optString("username", user.optString("name")) : n;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
