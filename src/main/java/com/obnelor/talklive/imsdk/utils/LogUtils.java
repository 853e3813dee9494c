/*
 * Debug and info logging that stops once setDebug(false) is called. The flag is one static value
 * shared by all callers, and a null message prints as the text null.
 */
package com.obnelor.talklive.imsdk.utils;

import android.util.Log;

/**
 * IM 日志，setDebug(false) 后不输出
 */
public class LogUtils {
    private static boolean debug = true;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
