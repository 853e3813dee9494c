package app.http;

/** An address to try: an IP (or host name) and a port, -1 for the scheme's default. */
public class HostAddress {
    public final String ip;
    public final int port;

    public HostAddress(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    /** The address as "ip:port" (just the ip for the default port). */
    public String getAddress() {
        return port == -1 ? ip : ip + ":" + port;
    }

    public boolean isSameAs(HostAddress other) {
        return other != null && ip.equals(other.ip) && port == other.port;
    }

    @Override
    public String toString() {
        return getAddress();
    }
}
