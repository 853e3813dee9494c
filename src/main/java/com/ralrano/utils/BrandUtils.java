/*
 * True when Build.BRAND matches either fixed name, or Build.MANUFACTURER matches the first,
 * ignoring case.
 */
package com.ralrano.utils;

import android.os.Build;

public class BrandUtils {

    public static boolean isHuaWei() {
        return "huawei".equalsIgnoreCase(Build.BRAND) || "huawei".equalsIgnoreCase(Build.MANUFACTURER)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}
