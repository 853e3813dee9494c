package app.http;

/** Connect and read timeouts (seconds) for the network type. */
public class TimeoutConfig {
    public final int connectTimeoutSec;
    public final int readTimeoutSec;

    public TimeoutConfig(int networkType) {
        if (networkType == NetworkUtils.TYPE_WIFI) {
            connectTimeoutSec = 5;
            readTimeoutSec = 10;
        } else {
            connectTimeoutSec = 10;
            readTimeoutSec = 15;
        }
    }
}
