/*
 * Thin wrappers over android.util.Log for the update downloader. Unlike the access client's
 * Logger, debug lines are always written, with no switch.
 */
package com.lenovo.lps.sus.util;

import android.util.Log;

/** Logging of the update downloader. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
