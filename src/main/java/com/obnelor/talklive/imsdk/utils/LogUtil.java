/*
 * Unconditional logging at error, debug and info level. String.valueOf makes a null message print
 * as the text null.
 */
package com.obnelor.talklive.imsdk.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void print(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
