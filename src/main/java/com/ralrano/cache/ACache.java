/*
 * Stores values as files under one cache directory, naming each file after its key's hashCode,
 * with one shared instance per directory path. JSON objects and arrays are stored as UTF-8 text
 * and Serializable values through Java serialization. Every public put and get goes through the
 * private byte-level put and getAsBinary. Errors are printed and swallowed: a failed write gives
 * no signal, and a failed read returns null, just like a missing key.
 */
package com.ralrano.cache;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small file cache: each key is one file under the app's cache dir ("ACache"), holding a
 * JSON object/array or a serialized object. An entry stays until it is overwritten.
 */
public class ACache {

    /**
     * Keyed by the absolute cache path, so repeated get calls with any context of the app return
     * the same object; access is guarded by the synchronized get.
     */
    private static final Map<String, ACache> INSTANCES = new HashMap<String, ACache>();

    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        // The result of mkdirs is not checked here; file() retries it on every access.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static synchronized ACache get(Context ctx) {
        File cacheDir = new File(ctx.getCacheDir(), "ACache");
        ACache cache = INSTANCES.get(cacheDir.getAbsolutePath());
        if (cache == null) {
            cache = new ACache(cacheDir);
            INSTANCES.put(cacheDir.getAbsolutePath(), cache);
        }
        return cache;
    }

    private File file(String key) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // The file name is the key's decimal hashCode, e.g. key "a" maps to file "97", so keys
        // with equal hash codes share one file.
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private void put(String key, byte[] value) {
        FileOutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so a put replaces the earlier value
            // whole.
            out = new FileOutputStream(file(key));
            out.write(value);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    private byte[] getAsBinary(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(f);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1; a 10000-byte file takes reads of
            // 4096, 4096 and 1808.
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    private void put(String key, String value) {
        try {
            // UTF-8 is always available, so this catch exists only for the checked exception.
            put(key, value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String getAsString(String key) {
        byte[] data = getAsBinary(key);
        if (data == null) {
            return null;
        }
        try {
            return new String(data, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public void put(String key, JSONObject value) {
        // toString is called on the value, so a null value throws NullPointerException.
        put(key, value.toString());
    }

    public JSONObject getAsJSONObject(String key) {
        String json = getAsString(key);
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, JSONArray value) {
        put(key, value.toString());
    }

    public JSONArray getAsJSONArray(String key) {
        String json = getAsString(key);
        if (json == null) {
            return null;
        }
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void put(String key, Serializable value) {
        ObjectOutputStream out = null;
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            out = new ObjectOutputStream(buf);
            out.writeObject(value);
            out.flush();
            // Serialization finishes in memory first, so a NotSerializableException is thrown
            // before any file is touched and the old entry stays.
            put(key, buf.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public Object getAsObject(String key) {
        byte[] data = getAsBinary(key);
        if (data == null) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data));
            // Any failure, including a class that cannot be found, returns null rather than
            // throwing.
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Accepts null so finally blocks can call it even when opening the stream failed.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
