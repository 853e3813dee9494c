package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.impl.client.DefaultHttpClient;

/** The current network as the access client sees it (through the context given to ConfigManager.init). */
public final class NetworkUtils {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    /** Send X-Online-Host with each attempt (for gateways that route by it). */
    public static boolean onlineHostEnabled;

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        Context context = ConfigManager.getContext();
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static int getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
    }

    /** The APN (or Wi-Fi) name, "unknown" when the network does not say. */
    public static String getApnName() {
        NetworkInfo info = activeNetwork();
        String name = info == null ? null : info.getExtraInfo();
        return TextUtils.isEmpty(name) ? "unknown" : name.replace("\"", "");
    }

    public static String getNetworkDetail() {
        NetworkInfo info = activeNetwork();
        return info == null ? "none" : info.getTypeName() + "/" + info.getSubtypeName();
    }

    /** Sends the client's traffic through the network's proxy when one is set. */
    public static void configureClient(DefaultHttpClient client) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        if (!TextUtils.isEmpty(host)) {
            int p = TextUtils.isEmpty(port) ? 80 : Integer.parseInt(port);
            ConnRouteParams.setDefaultProxy(client.getParams(), new HttpHost(host, p));
        }
    }
}
