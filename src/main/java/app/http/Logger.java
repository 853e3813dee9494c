package app.http;

import android.util.Log;

/** Logging of the access client; debug lines only when ConfigManager.debug is set. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        if (ConfigManager.debug) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable t) {
        if (ConfigManager.debug) {
            Log.d(tag, msg, t);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
