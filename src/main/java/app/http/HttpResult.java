package app.http;

import org.apache.http.HttpResponse;

/** The outcome of a request: resultCode 0 on success, an HTTP status, or a negative error code. */
public class HttpResult {
    public int resultCode;
    public int connectTime;
    public int readTime;
    public int totalTime;
    public HttpResponse response;
    public byte[] data;
}
