package ralrano.core.utils;

import android.util.Log;

/** Debug log of the core library. */
public class Trace {

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
