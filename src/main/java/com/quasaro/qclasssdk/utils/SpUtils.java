/*
 * Stores booleans in one private preferences file named qclass_settings.
 */
package com.quasaro.qclasssdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 课堂的本地设置
 */
public class SpUtils {
    private static final String NAME = "qclass_settings";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background, and a read made right after still sees the new
        // value.
        sp(context).edit().putBoolean(key, value).apply();
    }

    /**
     * defValue is unboxed, so it must not be null.
     */
    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }
}
