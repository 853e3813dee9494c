// Stand-in for the UMeng share SDK (not served): its log helper, handed on to android.util.Log.
package com.umeng.socialize.utils;

public class Log {
    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }
}
