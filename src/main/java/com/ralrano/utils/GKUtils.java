/*
 * Small UI helpers that keep no state except the one shared tap timestamp used by
 * isFastDoubleClick. Server time goes through GeneralTools.parseServerTime before it is formatted.
 * Besides those, there is dp-to-pixel scaling, a web address check and a ready-made attention
 * animation that the caller must start itself.
 */
package com.ralrano.utils;

import android.content.Context;
import android.util.Patterns;
import android.view.View;

import com.nineoldandroids.animation.Keyframe;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GKUtils {

    /** Taps closer together than this count as one. */
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    /**
     * Timestamp of the last tap that was let through, shared by every caller in the process; it
     * starts at 0, so the first tap is always accepted.
     */
    private static long lastClickTime;

    /** true when this tap follows the previous one within 500 ms (the caller then ignores it) */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long delta = time - lastClickTime;
        // Rejected taps do not move lastClickTime, so the 500 ms window counts from the last
        // accepted tap: taps at 0, 300 and 600 ms give false, true, false. A negative delta (clock
        // set back) is treated as a new tap.
        if (delta >= 0 && delta < DOUBLE_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** Server time -> "yyyy-MM-dd HH:mm"; "" when there is none. */
    public static String getFormatDate(Context context, String time) {
        Date date = GeneralTools.parseServerTime(time);
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public static float convertDpToPixel(Context context, float dp) {
        // Unlike GeneralTools.dip2px, the result is not rounded: 1.5 dp at density 2.0 gives 3.0.
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** true when text is a usable web address (http/https) */
    public static boolean isValidURL(String text) {
        if (GeneralTools.isEmpty(text)) {
            return false;
        }
        String url = text.trim();
        // Patterns.WEB_URL also matches bare host names, so the explicit prefix test is what
        // rejects an address without an http or https scheme.
        return (url.startsWith("http://") || url.startsWith("https://"))
                && Patterns.WEB_URL.matcher(url).matches();
    }

    /** A shake that draws the eye to view: it grows by a little and wobbles shakeFactor times 3 degrees. */
    public static ObjectAnimator tada(View view, float shakeFactor) {
        // Keyframe fractions are parts of the 1000 ms run: the view shrinks to 0.9 until 200 ms,
        // is at 1.1 from 300 to 900 ms and is back at 1 at the end.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX",
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY",
                Keyframe.ofFloat(0f, 1f), Keyframe.ofFloat(.1f, .9f), Keyframe.ofFloat(.2f, .9f),
                Keyframe.ofFloat(.3f, 1.1f), Keyframe.ofFloat(.5f, 1.1f), Keyframe.ofFloat(.7f, 1.1f),
                Keyframe.ofFloat(.9f, 1.1f), Keyframe.ofFloat(1f, 1f));
        // From 100 ms on, the angle switches between -3 and +3 times shakeFactor every 100 ms,
        // ending at 0; a shakeFactor of 0 leaves only the scaling.
        PropertyValuesHolder rotate = PropertyValuesHolder.ofKeyframe("rotation",
                Keyframe.ofFloat(0f, 0f), Keyframe.ofFloat(.1f, -3f * shakeFactor),
                Keyframe.ofFloat(.2f, -3f * shakeFactor), Keyframe.ofFloat(.3f, 3f * shakeFactor),
                Keyframe.ofFloat(.4f, -3f * shakeFactor), Keyframe.ofFloat(.5f, 3f * shakeFactor),
                Keyframe.ofFloat(.6f, -3f * shakeFactor), Keyframe.ofFloat(.7f, 3f * shakeFactor),
                Keyframe.ofFloat(.8f, -3f * shakeFactor), Keyframe.ofFloat(.9f, 3f * shakeFactor),
                Keyframe.ofFloat(1f, 0f));
        // The animator is returned unstarted; the caller must call start() on it.
        return ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY, rotate).setDuration(1000);
    }
}
