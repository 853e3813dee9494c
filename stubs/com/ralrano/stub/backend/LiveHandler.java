// Stand-in backend (the app's live server and the VHall token service are not to be had): the live list of the
// domain (narrowed by keyword, start and end times and status when sent), the latest lives, the asker's role in a
// live (get_role_key) and the VHall access token for a lecturer.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class LiveHandler implements Handler {

    @Override
    public Response handle(Request req, Store store) throws Exception {
        if (req.is("GET", "api/vhallapi/v2/verify/access-token/?")) {
            // The signed request must carry the app key, the time it was signed and a 32-hex MD5 signature.
            String sign = req.q("sign", "");
            if (req.q("app_key") == null || req.q("signed_at") == null || !sign.matches("[0-9a-f]{32}")) {
                return Response.ok(new JSONObject().put("code", 10001).put("msg", "bad signature"));
            }
            String token = "vhall-" + UUID.randomUUID();
            store.insert("vhall_tokens", new JSONObject().put("token", token).put("signed_at", req.q("signed_at")));
            return Response.ok(new JSONObject().put("code", 200).put("msg", "success")
                    .put("data", new JSONObject().put("access_token", token)));
        }
        if (!req.path.startsWith("gk_live/live/")) return null;
        JSONObject me = store.user(req);
        if (me == null) return Response.error(401, "token invalid");

        if (req.is("GET", "gk_live/live/app/list/?")) {
            String domain = req.q("domain");
            String keyword = req.q("keyword"), from = req.q("start_time"), to = req.q("end_time"), status = req.q("status");
            JSONArray out = new JSONArray();
            JSONArray rows = ContentHandler.sortedBy(store.table("lives"), "start_time", true);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject l = rows.getJSONObject(i);
                if (domain != null && !domain.isEmpty() && !domain.equals(l.optString("domain", domain))) continue;
                if (keyword != null && !l.optString("subject").contains(keyword)) continue;
                // The app's times are milliseconds (the picker's date); a live's start_time is in seconds.
                if (from != null && l.optLong("start_time") * 1000 < Long.parseLong(from)) continue;
                if (to != null && l.optLong("start_time") * 1000 > Long.parseLong(to)) continue;
                if (status != null && !status.equals(l.optString("status"))) continue;
                out.put(l);
            }
            // The live host has no /api/vN/ prefix, so the page links drop the one Response.page adds.
            JSONObject page = new JSONObject(Response.page(req, out).body.replace("/api//", "/")
                    .replace("\\/api\\/\\/", "\\/"));
            return Response.ok(new JSONObject().put("code", 0).put("detail", page));
        }
        if (req.is("GET", "gk_live/live/app/latest/?")) {
            JSONArray rows = ContentHandler.sortedBy(store.table("lives"), "start_time", true);
            JSONArray out = new JSONArray();
            for (int i = 0; i < rows.length() && out.length() < 3; i++) out.put(rows.get(i));
            return Response.ok(new JSONObject().put("code", 0).put("detail", out));
        }
        if (req.is("POST", "gk_live/live/get_role_key/?")) {
            Object webinar = req.json().opt("webinar_id");
            JSONObject live = store.find("lives", "webinar_id", webinar);
            if (live == null) return Response.ok(new JSONObject().put("code", 40401).put("msg", "no such live"));
            // role 10: lecturer, 20: a viewer of its audience groups, 40: a guest of a public live, 0: shut out.
            int role = live.optInt("live_type") == 1 ? 0 : 40;
            JSONArray roles = store.where("live_roles", "webinar_id", webinar);
            for (int i = 0; i < roles.length(); i++) {
                JSONObject r = roles.getJSONObject(i);
                if (ContentHandler.sameId(r.opt("user"), me.opt("id"))) role = r.optInt("role");
            }
            return Response.ok(new JSONObject().put("code", 0).put("detail", new JSONObject().put("role", role)
                    .put("status", live.optInt("status")).put("webinar_id", webinar)));
        }
        return null;
    }
}
