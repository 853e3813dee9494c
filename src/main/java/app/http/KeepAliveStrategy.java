/*
 * Tells the connection pool how long an idle connection may be reused, taken from the response's
 * Keep-Alive header.
 */
package app.http;

import org.apache.http.HeaderElement;
import org.apache.http.HeaderElementIterator;
import org.apache.http.HttpResponse;
import org.apache.http.conn.ConnectionKeepAliveStrategy;
import org.apache.http.message.BasicHeaderElementIterator;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

/** Keeps a connection as long as the server's Keep-Alive timeout says, else 30 s. */
public class KeepAliveStrategy implements ConnectionKeepAliveStrategy {

    @Override
    public long getKeepAliveDuration(HttpResponse response, HttpContext context) {
        // Walks each element of every Keep-Alive header. For "timeout=5, max=100" the "timeout"
        // element gives 5, returned as 5000 ms.
        HeaderElementIterator it = new BasicHeaderElementIterator(response.headerIterator(HTTP.CONN_KEEP_ALIVE));
        while (it.hasNext()) {
            HeaderElement he = it.nextElement();
            if ("timeout".equalsIgnoreCase(he.getName()) && he.getValue() != null) {
                try {
                    // A value that is not a number moves on to the next element. If no element
                    // gives a timeout, the result is 30000 ms.
                    return Long.parseLong(he.getValue()) * 1000;
                } catch (NumberFormatException ignored) {
                    // fall back to the default
                }
            }
        }
        return 30 * 1000;
    }
}
