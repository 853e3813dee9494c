package app.http;

/** An HTTP client that tries a request over the resolved addresses of its host and reports each attempt. */
public interface HttpAccessClient {

    HttpRequest buildRequest(String url, byte[] data) throws RequestException;

    HttpResult doRequest(HttpRequest request);
}
