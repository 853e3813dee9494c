package app.http;

/** A request that cannot be built, such as a malformed URL. */
public class RequestException extends Exception {

    public RequestException(String message) {
        super(message);
    }
}
