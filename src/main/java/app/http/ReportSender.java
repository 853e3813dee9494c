/*
 * Posts one ReportData as UTF-8 JSON to the report URL set in ConfigManager. getSender gives a new
 * sender on each call, or null when no URL is set, so callers can skip reporting. send runs on the
 * calling thread and can block it for up to both 10 s timeouts.
 */
package app.http;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts access statistics (JSON) to the report URL given to ConfigManager.init. */
public final class ReportSender {
    private final String mUrl;

    private ReportSender(String url) {
        mUrl = url;
    }

    /** The sender, or null when no report URL is set. */
    public static ReportSender getSender() {
        String url = ConfigManager.getReportUrl();
        return url == null ? null : new ReportSender(url);
    }

    public void send(ReportData data) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(data.toJson().toString().getBytes("UTF-8"));
            os.close();
            // Reading the response code sends the request and waits for the answer. The code is
            // only logged, and every exception is logged as a warning and not passed on.
            int code = conn.getResponseCode();
            Logger.debug("ReportSender", "report answered " + code);
        } catch (Exception e) {
            Logger.warn("ReportSender", "report failed: " + e);
        } finally {
            // disconnect runs whether the post succeeded or failed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
