// Stand-in for com.blankj.utilcode.util.Utils (utilcode 1.30.7): the served init registers activity
// lifecycle callbacks through androidx.lifecycle, which is not served, so it fails to load. Keeps the
// application for the library's other helpers (KeyboardUtils reads it through getApp).
package com.blankj.utilcode.util;

import android.annotation.SuppressLint;
import android.app.Application;

public final class Utils {
    @SuppressLint("StaticFieldLeak")
    private static Application sApp;

    private Utils() {
    }

    public static void init(Application app) {
        if (app != null) {
            sApp = app;
        }
    }

    /** The application given to init, else the running one (as the served class finds it). */
    public static Application getApp() {
        if (sApp == null) {
            try {
                Class<?> at = Class.forName("android.app.ActivityThread");
                sApp = (Application) at.getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Utils.init was not called", e);
            }
        }
        return sApp;
    }
}
