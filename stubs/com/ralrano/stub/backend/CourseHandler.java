// Stand-in backend (the app's server is not to be had): open classes and the class page. Class categories and
// lists (new, most viewed, by category, search), the collection box, collect/uncollect and chapter progress
// (class/record/ under both names the app uses), the summary (v2 course/<id>/) and the catalogue with the
// asker's progress, the category icons and the hot classes.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

public class CourseHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        boolean custom = "custom".equals(req.version);
        boolean summary = "v2".equals(req.version) && req.path.matches("course/\\d+/?")
                && store.byId("sb_classes", req.path.replaceAll("\\D", "")) != null;
        if (!(custom && (req.path.startsWith("course/") )) && !summary) return null;
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");
        Object myId = me.opt("id");

        if (summary) {
            JSONObject c = store.byId("sb_classes", req.path.replaceAll("\\D", ""));
            JSONObject out = new JSONObject().put("id", c.opt("id")).put("name", c.optString("name"))
                    .put("description", c.optString("description"));
            JSONArray sections = new JSONArray();
            JSONArray chapters = c.optJSONArray("sections");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                JSONObject s = chapters.getJSONObject(i);
                sections.put(new JSONObject().put("id", s.opt("id")).put("order", s.optInt("order"))
                        .put("title", s.optString("title")).put("description", s.optString("description")));
            }
            return Response.ok(out.put("sections", sections));
        }
        if (req.is("GET", "course/(starbucks/class/category|class/category/icon)/?")) {
            return Response.page(req, store.table("sb_categories"));
        }
        if (req.is("GET", "course/hot-classes/?")) {
            return Response.page(req, store.table("hot_classes"));
        }
        if (req.is("GET", "course/starbucks/class/?")) {
            String order = req.q("order", "");
            String category = req.q("category");
            String q = req.q("q", "").trim().toLowerCase(Locale.ROOT);
            JSONArray rows = store.table("sb_classes");
            if (!order.isEmpty()) {
                String field = order.replace("-", "");
                rows = ContentHandler.sortedBy(rows, field, order.startsWith("-"));
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < rows.length(); i++) {
                JSONObject c = rows.getJSONObject(i);
                if (category != null && !category.isEmpty() && !category.equals(c.optString("category"))) continue;
                if (!q.isEmpty() && !c.optString("name").toLowerCase(Locale.ROOT).contains(q)) continue;
                out.put(classRow(store, c, myId));
            }
            return Response.page(req, out);
        }
        if (req.is("GET", "course/starbucks/class/box/?")) {
            JSONArray out = new JSONArray();
            JSONArray records = store.where("sb_records", "user", myId);
            for (int i = records.length() - 1; i >= 0; i--) {
                JSONObject r = records.getJSONObject(i);
                JSONObject c = store.byId("sb_classes", r.opt("course"));
                if (c != null && r.optBoolean("is_collect")) out.put(classRow(store, c, myId));
            }
            return Response.page(req, out);
        }
        if (req.is("POST", "course/(starbucks|examplebrand)/class/record/?")) {
            JSONObject body = req.json();
            if (body.has("ratio")) {
                // Chapter progress: the highest ratio reached is kept, with the last chapter opened.
                JSONObject c = store.byId("sb_classes", body.opt("course"));
                if (c == null) return Response.ok(new JSONObject().put("code", 40401).put("detail", "no such class"));
                JSONObject r = record(store, c.opt("id"), myId);
                JSONObject ratios = r.optJSONObject("ratios");
                if (ratios == null) r.put("ratios", ratios = new JSONObject());
                String section = String.valueOf(body.opt("section_id"));
                ratios.put(section, Math.max(ratios.optInt(section), body.optInt("ratio")));
                r.put("last_id", body.opt("section_id")).put("last_order", body.optInt("section_order"));
                return Response.ok(new JSONObject().put("code", 0));
            }
            boolean collect = body.optInt("is_collect") == 1;
            JSONArray ids = body.optJSONArray("course_ids");
            if (ids == null) ids = new JSONArray().put(body.opt("course"));
            for (int i = 0; i < ids.length(); i++) {
                JSONObject c = store.byId("sb_classes", ids.opt(i));
                if (c == null) return Response.ok(new JSONObject().put("code", 40401).put("detail", "no such class"));
                JSONObject r = record(store, c.opt("id"), myId);
                if (r.optBoolean("is_collect") != collect) {
                    c.put("collect_num", Math.max(0, c.optInt("collect_num") + (collect ? 1 : -1)));
                }
                r.put("is_collect", collect);
            }
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (req.is("GET", "course/examplebrand/class/detail/(\\d+)/?")) {
            JSONObject c = store.byId("sb_classes", req.group(1));
            if (c == null) return Response.error(404, "no such class");
            c.put("view_count", c.optInt("view_count") + 1);
            JSONObject r = record(store, c.opt("id"), myId);
            JSONObject ratios = r.optJSONObject("ratios");
            JSONArray sections = new JSONArray();
            JSONArray chapters = c.optJSONArray("sections");
            for (int i = 0; chapters != null && i < chapters.length(); i++) {
                JSONObject s = new JSONObject(chapters.getJSONObject(i).toString());
                s.put("ratio", ratios == null ? 0 : ratios.optInt(String.valueOf(s.opt("id"))));
                sections.put(s);
            }
            return Response.ok(new JSONObject().put("id", c.opt("id"))
                    .put("last_order", r.optInt("last_order")).put("big_cover", c.optString("big_cover"))
                    .put("is_collect", r.optBoolean("is_collect")).put("sections", sections));
        }
        return null;
    }

    /** The asker's record of a class (collected or not, chapter progress), made on first use. */
    private static JSONObject record(Store store, Object classId, Object userId) throws Exception {
        JSONArray rows = store.where("sb_records", "course", classId);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (ContentHandler.sameId(r.opt("user"), userId)) return r;
        }
        return store.insert("sb_records", new JSONObject().put("course", classId).put("user", userId).put("is_collect", false));
    }

    private static JSONObject classRow(Store store, JSONObject c, Object userId) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : new String[]{"id", "name", "big_cover", "category", "description", "create_time", "click_num",
                "collect_num", "view_count"}) {
            if (c.has(f)) out.put(f, c.get(f));
        }
        JSONObject r = null;
        JSONArray rows = store.where("sb_records", "course", c.opt("id"));
        for (int i = 0; i < rows.length(); i++) {
            if (ContentHandler.sameId(rows.getJSONObject(i).opt("user"), userId)) r = rows.getJSONObject(i);
        }
        int all = 0;
        JSONArray chapters = c.optJSONArray("sections");
        JSONObject ratios = r == null ? null : r.optJSONObject("ratios");
        for (int i = 0; chapters != null && ratios != null && i < chapters.length(); i++) {
            all += ratios.optInt(String.valueOf(chapters.getJSONObject(i).opt("id")));
        }
        int n = chapters == null || chapters.length() == 0 ? 1 : chapters.length();
        out.put("section_info", new JSONObject().put("all_ratio", all / n)
                .put("last_id", r == null ? 0 : r.optInt("last_id")).put("last_order", r == null ? 0 : r.optInt("last_order"))
                .put("last_ratio", r == null || ratios == null ? 0 : ratios.optInt(String.valueOf(r.opt("last_id")))));
        out.put("is_collect", r != null && r.optBoolean("is_collect"));
        return out;
    }
}
