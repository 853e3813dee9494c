package app.http;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

/** URL and error text helpers of the access client. */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** Trims the URL and gives it http:// when it names no scheme. */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (!u.toLowerCase().startsWith("http://") && !u.toLowerCase().startsWith("https://")) {
            u = "http://" + u;
        }
        return u;
    }

    /** The host of the URL, "" when it has none. */
    public static String extractHost(String url) {
        try {
            return new URL(normalize(url)).getHost();
        } catch (MalformedURLException e) {
            return "";
        }
    }

    public static String getStackTrace(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
