/*
 * A thread that sends one report by opening a GET to its URL. start() runs it in the background,
 * the response body is never read, and the outcome is only logged.
 */
package com.lenovo.lps.sus.control;

import com.lenovo.lps.sus.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends one report (a GET of the report URL) on its own thread. */
public class ReportSender extends Thread {
    private final String mUrl;

    public ReportSender(String url) {
        mUrl = url;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // getResponseCode is the call that sends the request and waits for the status line.
            Logger.debug("SUS", "report " + mUrl + " answered " + conn.getResponseCode());
        } catch (Exception e) {
            // Every failure is logged at info level and swallowed, so a lost report is not sent
            // again.
            Logger.info("SUS", "report failed " + mUrl + " : " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
