package app.http;

import java.util.HashMap;
import java.util.Map;

/** One request: where it goes, what it sends, and how it is retried. */
public class HttpRequest {
    private static int sNextKey = 1;

    public final String host;
    public final int[] ports;
    /** The host sent in the Host headers when the request goes to a resolved address. */
    public final String onlineHost;
    public final String key;
    public final Map<String, String> headers = new HashMap<String, String>();
    public boolean secure;
    public String path;
    public byte[] body;
    public String url;
    public int maxRetry = 2;
    public long startTime;
    /** After this many ms the last address is tried once more and the request ends. */
    public int slowThreshold = 20000;
    public int connectTimeout = 10000;
    public int readTimeout = 15000;
    /** Read the body into HttpResult.data (else the caller reads HttpResult.response). */
    public boolean useBuffer = true;
    public int bufferSize = 64 * 1024;
    public boolean allowRedirect = true;
    public boolean reportEnabled = true;
    private StatRecord mLastStat;

    public HttpRequest(String host, int[] ports) {
        this.host = host;
        this.ports = ports;
        this.onlineHost = host;
        synchronized (HttpRequest.class) {
            this.key = String.valueOf(sNextKey++);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setConnectTimeout(int ms) {
        connectTimeout = ms;
    }

    public void setReadTimeout(int ms) {
        readTimeout = ms;
    }

    /** Keeps the record of the latest attempt. */
    public void recordStat(StatRecord record) {
        mLastStat = record;
    }

    public StatRecord getLastStat() {
        return mLastStat;
    }
}
