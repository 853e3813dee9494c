package com.ralrano.utils;

import android.os.Environment;
import android.os.StatFs;

public class GKSDCardUtils {

    /** below this much free space a capture is refused */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 0 usable, 1 not enough free space, 2 not mounted or not writable */
    public static int checkSDCard() {
        if (!isSDCardAvailable() || !Environment.getExternalStorageDirectory().canWrite()) {
            return 2;
        }
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            if (stat.getAvailableBytes() < MIN_FREE_BYTES) {
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
