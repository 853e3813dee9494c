package app.http;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/** The device fields of a report. */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getSdkVersion() {
        return "1.0";
    }

    /** The Android id, "" before ConfigManager.init (no stats are kept then). */
    public static String getDeviceId() {
        Context context = ConfigManager.getContext();
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The app's package as its channel. */
    public static String getChannel() {
        Context context = ConfigManager.getContext();
        return context == null ? "" : context.getPackageName();
    }
}
