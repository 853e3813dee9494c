// Stand-in backend: one HTTP request as the handlers see it.
package com.ralrano.stub.backend;

import com.sun.net.httpserver.Headers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Request {
    public final String method;
    public final String host;
    /** Path after the API prefix (/api/v1/, /api/v2/, /api/v3/, /api/custom/), else the whole path. */
    public final String path;
    /** v1, v2, v3, custom, or "" when the URL has no /api/ prefix. */
    public final String version;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Headers headers;
    public final String body;
    /** The body as sent, for binary uploads. */
    public final byte[] raw;
    private Matcher mMatch;

    Request(String method, URI uri, Headers headers, byte[] body) {
        this.method = method;
        this.host = uri.getHost() != null ? uri.getHost() : String.valueOf(headers.getFirst("Host"));
        String p = uri.getRawPath();
        // one slash after the version, as the server routes them: "/api/v2//x/" reaches no endpoint
        Matcher m = Pattern.compile("^/+api/(v\\d|custom)/(.*)$").matcher(p);
        if (m.matches()) {
            version = m.group(1);
            p = m.group(2);
        } else {
            version = "";
            p = p.replaceFirst("^/+", "");
        }
        this.path = decode(p);
        this.headers = headers;
        this.body = new String(body, StandardCharsets.UTF_8);
        this.raw = body;
        parseForm(uri.getRawQuery(), query);
    }

    /** True when the method is the given one and the path matches the regex; groups via group(i). */
    public boolean is(String method, String pathRegex) {
        if (!this.method.equalsIgnoreCase(method)) return false;
        Matcher m = Pattern.compile(pathRegex).matcher(path);
        if (!m.matches()) return false;
        mMatch = m;
        return true;
    }

    public String group(int i) {
        return mMatch.group(i);
    }

    public String q(String name) {
        return query.get(name);
    }

    public String q(String name, String dflt) {
        String v = query.get(name);
        return v == null || v.isEmpty() ? dflt : v;
    }

    /** The JSON body, or the form body as a JSON object. */
    public JSONObject json() {
        String b = body.trim();
        try {
            if (b.startsWith("{")) return new JSONObject(b);
            JSONObject o = new JSONObject();
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(b, form);
            for (Map.Entry<String, String> e : form.entrySet()) o.put(e.getKey(), e.getValue());
            return o;
        } catch (Exception e) {
            throw new IllegalArgumentException("bad body: " + b, e);
        }
    }

    public JSONArray jsonArray() {
        try {
            return new JSONArray(body.trim());
        } catch (Exception e) {
            throw new IllegalArgumentException("bad body: " + body, e);
        }
    }

    /** The token of "Authorization: Token <t>", or null. */
    public String token() {
        String a = headers.getFirst("Authorization");
        if (a == null || !a.startsWith("Token ")) return query.get("token");
        return a.substring(6).trim();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i < 0) into.put(decode(kv), "");
            else into.merge(decode(kv.substring(0, i)), decode(kv.substring(i + 1)), (a, b) -> a + "," + b); // a repeated key: all its values
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
