// Stand-in backend (the app's server is not to be had): news. Categories (course/category/?content_type=news),
// lists with headlines, detail with the asker's praise record, praise toggle, comments, and the share report
// for news.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("GET", "course/category/?") && "news".equals(req.q("content_type"))) {
            return Response.page(req, store.table("news_categories"));
        }
        if (req.is("POST", "social/sharenotice/?") && "news".equals(req.json().optString("content_type"))) {
            JSONObject me = store.user(req);
            if (me == null) return Response.error(401, "token invalid");
            JSONObject body = req.json();
            JSONObject news = store.byId("news", body.opt("object_id"));
            if (news == null) return Response.error(404, "no such news");
            news.put("share_num", news.optInt("share_num") + 1);
            store.insert("shares", new JSONObject().put("user", me.opt("id")).put("content_type", "news")
                    .put("object_id", news.opt("id")).put("platform", body.opt("platform")));
            return Response.ok(new JSONObject().put("code", 0));
        }
        if (!req.path.startsWith("news/")) return null;
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");

        if (req.is("GET", "news/mobile/?")) {
            String headliner = req.q("is_headliner");
            String category = req.q("category");
            String categoryName = req.q("category_name");
            JSONArray out = new JSONArray();
            JSONArray rows = ContentHandler.sortedBy(store.table("news"), "create_time", true);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject n = rows.getJSONObject(i);
                if ("1".equals(headliner) && !n.optBoolean("is_headliner")) continue;
                if (category != null && !category.isEmpty() && !category.equals(n.optString("category"))) continue;
                if (categoryName != null && !categoryName.isEmpty() && !categoryName.equals(categoryName(store, n))) continue;
                out.put(row(store, n));
            }
            return Response.page(req, out);
        }
        if (req.is("GET", "news/(\\d+)/?")) {
            JSONObject n = store.byId("news", req.group(1));
            if (n == null) return Response.error(404, "no such news");
            n.put("click_times", n.optInt("click_times") + 1);
            JSONObject out = row(store, n);
            out.put("content", n.optString("content"));
            JSONObject praise = praiseOf(store, n.opt("id"), me.opt("id"));
            out.put("praise", new JSONObject().put("id", praise.opt("id")).put("praise", praise.optBoolean("praise"))
                    .put("praise_number", praiseCount(store, n.opt("id"))));
            return Response.ok(out);
        }
        if (req.is("PUT", "news/praise/(-?\\d+)/?")) {
            JSONObject praise = store.byId("news_praise", req.group(1));
            if (praise == null || !ContentHandler.sameId(praise.opt("user"), me.opt("id"))) {
                return Response.ok(new JSONObject().put("code", 40401).put("detail", "no such praise"));
            }
            praise.put("praise", "1".equals(req.json().optString("praise")));
            return Response.ok(new JSONObject().put("code", 0)
                    .put("praise_number", praiseCount(store, praise.opt("news"))));
        }
        if (req.is("GET", "news/comment/?")) {
            JSONArray out = new JSONArray();
            JSONArray rows = store.where("news_comments", "news", req.q("news"));
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject c = new JSONObject(rows.getJSONObject(i).toString());
                c.put("user_info", ContentHandler.userInfo(store, c.opt("user")));
                out.put(c);
            }
            return Response.page(req, out);
        }
        if (req.is("POST", "news/comment/?")) {
            JSONObject n = store.byId("news", req.q("news"));
            if (n == null) return Response.error(404, "no such news");
            String text = req.json().optString("comment").trim();
            // 40201: the comment is empty (the app asks the user to write something).
            if (text.isEmpty()) return Response.ok(new JSONObject().put("code", "40201"));
            store.insert("news_comments", new JSONObject().put("news", n.opt("id")).put("user", me.opt("id"))
                    .put("comment", text).put("create_time", ContentHandler.now()));
            return Response.ok(new JSONObject().put("code", "0")
                    .put("comment_num", store.where("news_comments", "news", n.opt("id")).length()));
        }
        return null;
    }

    private static String categoryName(Store store, JSONObject n) {
        JSONObject c = store.byId("news_categories", n.opt("category"));
        return c == null ? "" : c.optString("name");
    }

    /** A news row as the lists show it; the counts are computed from the stored praise and comments. */
    private static JSONObject row(Store store, JSONObject n) throws Exception {
        JSONObject out = new JSONObject();
        for (String f : new String[]{"id", "name", "category", "abstract", "big_cover", "create_time", "release_time",
                "last_update_time", "is_comment", "share_able", "click_times", "share_num"}) {
            if (n.has(f)) out.put(f, n.get(f));
        }
        out.put("category_name", categoryName(store, n));
        out.put("praise_num", praiseCount(store, n.opt("id")));
        out.put("comment_num", store.where("news_comments", "news", n.opt("id")).length());
        return out;
    }

    private static int praiseCount(Store store, Object newsId) {
        int count = 0;
        JSONArray rows = store.where("news_praise", "news", newsId);
        for (int i = 0; i < rows.length(); i++) if (rows.optJSONObject(i).optBoolean("praise")) count++;
        return count;
    }

    /** The asker's praise record of the news, made (not praised) on first sight. */
    private static JSONObject praiseOf(Store store, Object newsId, Object userId) throws Exception {
        JSONArray rows = store.where("news_praise", "news", newsId);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject p = rows.getJSONObject(i);
            if (ContentHandler.sameId(p.opt("user"), userId)) return p;
        }
        return store.insert("news_praise", new JSONObject().put("news", newsId).put("user", userId).put("praise", false));
    }
}
