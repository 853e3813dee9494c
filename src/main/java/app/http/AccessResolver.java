package app.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses to try for a request: the address that last answered on this network first, then the
 * host name itself (always last, resolved by the client).
 */
public class AccessResolver {
    private final HttpRequest mRequest;
    private final HostAddress mLastAccess;

    public AccessResolver(HttpRequest request) {
        mRequest = request;
        String last = ApnStorage.getInstance().db.getLastAddress(NetworkUtils.getApnName(), request.host);
        HostAddress lastAccess = null;
        if (last != null) {
            int colon = last.lastIndexOf(':');
            lastAccess = colon < 0 ? new HostAddress(last, -1)
                    : new HostAddress(last.substring(0, colon), Integer.parseInt(last.substring(colon + 1)));
        }
        mLastAccess = lastAccess;
    }

    public List<HostAddress> getHostList() {
        List<HostAddress> list = new ArrayList<HostAddress>();
        if (mLastAccess != null) {
            list.add(mLastAccess);
        }
        int port = mRequest.ports != null && mRequest.ports.length > 0 ? mRequest.ports[0] : -1;
        list.add(new HostAddress(mRequest.host, port));
        return list;
    }

    public HostAddress getLastAccess() {
        return mLastAccess;
    }

    public String getAccessHost() {
        return mRequest.host;
    }
}
