package app.http;

import android.content.Context;

/** Set-up of the access client: the context it reads the device and network from, and where reports go. */
public final class ConfigManager {
    public static boolean debug;
    private static final ConfigStore sStore = new ConfigStore();
    private static Context sContext;
    private static String sReportUrl;

    private ConfigManager() {
    }

    /** Must run before requests: without it the network counts as unavailable. reportUrl may be null. */
    public static synchronized void init(Context context, String reportUrl) {
        sContext = context.getApplicationContext();
        sReportUrl = reportUrl;
    }

    public static synchronized Context getContext() {
        return sContext;
    }

    public static synchronized String getReportUrl() {
        return sReportUrl;
    }

    public static ConfigStore getConfigStore() {
        return sStore;
    }
}
