/*
 * Keeps, for each network name and host, the "ip[:port]" text of the address that last answered,
 * in an in-memory map that lasts across runs through SharedPreferences. The single instance is
 * made on the first getInstance call and loads every stored pair then. Db's setter and getter
 * change only the map, so nothing reaches storage until commit is called.
 */
package app.http;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/** Per network (APN) and host: the address that last answered, kept across runs. */
public final class ApnStorage {
    private static final String PREFS = "app_http_apn";
    private static ApnStorage sInstance;

    public final Db db = new Db();

    private ApnStorage() {
        Context context = ConfigManager.getContext();
        if (context != null) {
            // Each stored value becomes text through String.valueOf. Without a context at
            // creation, the table starts empty and this instance never loads it later.
            for (Map.Entry<String, ?> e : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
                db.addresses.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
    }

    public static synchronized ApnStorage getInstance() {
        if (sInstance == null) {
            sInstance = new ApnStorage();
        }
        return sInstance;
    }

    /** Writes the table out; async uses apply(), else commit(). */
    public void commit(boolean async) {
        Context context = ConfigManager.getContext();
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Locking db, the same monitor Db's synchronized methods use, stops saveUseTime from
        // changing the map while it is copied into the editor.
        synchronized (db) {
            for (Map.Entry<String, String> e : db.addresses.entrySet()) {
                editor.putString(e.getKey(), e.getValue());
            }
        }
        // apply() returns at once and writes in the background, while commit() blocks until the
        // write is done.
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public static final class Db {
        /**
         * Keys join the network name and host with "|"; network "cmnet" and host "h" give the key
         * "cmnet|h".
         */
        final Map<String, String> addresses = new HashMap<String, String>();

        public synchronized void saveUseTime(String apnName, String host, String address) {
            addresses.put(apnName + "|" + host, address);
        }

        /** "ip[:port]" last used for the host on this network, or null. */
        public synchronized String getLastAddress(String apnName, String host) {
            return addresses.get(apnName + "|" + host);
        }
    }
}
