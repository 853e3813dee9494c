// Stand-in backend: the in-memory store, seeded from the JSON files in stubs/data (one object: table -> rows).
package com.ralrano.stub.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Store {
    private final Map<String, JSONArray> mTables = new LinkedHashMap<>();

    static Store load() {
        Store s = new Store();
        s.reset();
        return s;
    }

    /** Drops every change and loads the seed data again. */
    public synchronized void reset() {
        mTables.clear();
        File dir = new File(System.getProperty("backend.seed.dir", "stubs/data"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        Arrays.sort(files);
        try {
            for (File f : files) {
                JSONObject seed = new JSONObject(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
                for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                    String name = it.next();
                    JSONArray rows = seed.getJSONArray(name);
                    for (int i = 0; i < rows.length(); i++) table(name).put(rows.get(i));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad seed data in " + dir, e);
        }
    }

    public synchronized JSONArray table(String name) {
        return mTables.computeIfAbsent(name, k -> new JSONArray());
    }

    /** The first row whose field equals the value (compared as text), or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && r.has(field) && String.valueOf(r.opt(field)).equals(String.valueOf(value))) return r;
        }
        return null;
    }

    public JSONObject byId(String table, Object id) {
        return find(table, "id", id);
    }

    /** Rows whose field equals the value (all rows when field is null). */
    public synchronized JSONArray where(String table, String field, Object value) {
        JSONArray out = new JSONArray();
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject r = rows.optJSONObject(i);
            if (r != null && (field == null || String.valueOf(r.opt(field)).equals(String.valueOf(value)))) out.put(r);
        }
        return out;
    }

    /** Adds the row, giving it the next numeric id when it has none. */
    public synchronized JSONObject insert(String table, JSONObject row) throws Exception {
        if (!row.has("id")) {
            long max = 0;
            JSONArray rows = table(table);
            for (int i = 0; i < rows.length(); i++) max = Math.max(max, rows.getJSONObject(i).optLong("id"));
            row.put("id", max + 1);
        }
        table(table).put(row);
        return row;
    }

    public synchronized boolean delete(String table, Object id) {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            if (String.valueOf(rows.optJSONObject(i).opt("id")).equals(String.valueOf(id))) {
                rows.remove(i);
                return true;
            }
        }
        return false;
    }

    /** The user whose "token" field is the request's token, or null. */
    public JSONObject user(Request req) {
        String t = req.token();
        return t == null ? null : find("users", "token", t);
    }
}
