// Stand-in for the VHall UI library (not served): its dp-to-pixel helper.
package com.vhall.uilibs.util;

import android.content.Context;

public class VhallUtil {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
