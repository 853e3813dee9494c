/*
 * Sends error messages, with an optional throwable, to Android's error log under one fixed tag.
 */
package com.ralrano.model.crop;

class Log {
    private final static String TAG = "android-crop";

    public static void e(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void e(String message, Throwable e) {
        android.util.Log.e(TAG, message, e);
    }
}
