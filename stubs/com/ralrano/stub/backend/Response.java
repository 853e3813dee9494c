// Stand-in backend: what a handler answers.
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Response {
    public final int status;
    public final String body;
    public final String contentType;
    /** Bytes sent as they are (a stored file), else null and the body goes out as UTF-8. */
    public final byte[] bytes;

    public Response(int status, String body, String contentType) {
        this.status = status;
        this.body = body;
        this.contentType = contentType;
        this.bytes = null;
    }

    public Response(int status, byte[] bytes, String contentType) {
        this.status = status;
        this.body = null;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public static Response json(int status, Object json) {
        return new Response(status, String.valueOf(json), "application/json; charset=utf-8");
    }

    public static Response ok(Object json) {
        return json(200, json);
    }

    public static Response text(String text) {
        return new Response(200, text, "text/html; charset=utf-8");
    }

    /** An error with the server's {"detail": ...} body. */
    public static Response error(int status, String detail) {
        try {
            return json(status, new JSONObject().put("detail", detail));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page of items as the API pages lists: {count, next, previous, results}; page and count from the query. */
    public static Response page(Request req, JSONArray items) throws Exception {
        int count = Integer.parseInt(req.q("count", "10"));
        int page = Integer.parseInt(req.q("page", "1"));
        JSONArray results = new JSONArray();
        int from = (page - 1) * count;
        for (int i = from; i < Math.min(items.length(), from + count); i++) results.put(items.get(i));
        String base = "http://" + req.host + "/api/" + req.version + "/" + req.path + "?";
        StringBuilder qs = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : req.query.entrySet()) {
            if (e.getKey().equals("page")) continue;
            qs.append(java.net.URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(java.net.URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        JSONObject o = new JSONObject();
        o.put("count", items.length());
        o.put("next", from + count < items.length() ? base + qs + "page=" + (page + 1) : JSONObject.NULL);
        o.put("previous", page > 1 ? base + qs + "page=" + (page - 1) : JSONObject.NULL);
        o.put("results", results);
        return ok(o);
    }
}
