package app.http;

import java.util.HashSet;
import java.util.Set;

/** Hosts the access client must not reach; every host is allowed until one is blocked. */
public final class HostFilter {
    private static final Set<String> sBlocked = new HashSet<String>();

    private HostFilter() {
    }

    public static synchronized void block(String host) {
        sBlocked.add(host);
    }

    public static synchronized boolean isHostAllowed(String host) {
        return !sBlocked.contains(host);
    }
}
