/*
 * Debug logging gated by the public static enabled flag. The one-argument form uses the tag
 * DebugLog, and a null message prints as the text null.
 */
package com.obnelor.talklive.imsdk.utils;

import android.util.Log;

/**
 * 调试日志，enabled 为 false 时不输出
 */
public class DebugLog {
    public static boolean enabled = true;

    public static void log(String msg) {
        log("DebugLog", msg);
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
