/*
 * Plain mutable record of one request attempt, with no checks on its fields.
 * HttpRequest.recordStat keeps the latest one, and many of its fields match ReportData's. toString
 * gives a short summary for logs: id, URL, address, result and timings.
 */
package app.http;

/** What one attempt did, for the access statistics. */
public class StatRecord {
    public String url;
    public String host;
    public String accessHost;
    public HostAddress accessAddress;
    public HostAddress lastAddress;
    public String resolvedIp;
    public boolean resolved;
    public boolean secure;
    public boolean slow;
    public boolean jumped;
    public boolean lastTry;
    public boolean report;
    public int maxRetry;
    public int retryIndex;
    public String requestId;
    public String jumpUrl;
    public int resultCode;
    public int errorFlag;
    public String errorType;
    public String errorMsg;
    public String contentType;
    public int connectTime;
    public int readTime;
    public int totalTime;
    public int elapsed;
    public long requestLength;
    public long responseLength;
    /**
     * Sampling rate in percent, as a byte like the values of ConfigEntry.sampleRates, while
     * ReportData carries it as a String.
     */
    public byte sampleRate;

    @Override
    public String toString() {
        return "StatRecord{requestId=" + requestId + ", url=" + url + ", address=" + accessAddress
                + ", resultCode=" + resultCode + ", connectTime=" + connectTime + ", readTime=" + readTime
                + ", totalTime=" + totalTime + ", errorMsg=" + errorMsg + "}";
    }
}
