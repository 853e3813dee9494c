// Stand-in for the VHall HTTP client (not served): keeps the settings it is given.
package com.vhall.httpclient.api;

import com.vhall.httpclient.core.VHGlobalConfig;

public class VHNetApi {
    private static final VHNetApi sApi = new VHNetApi();
    private VHGlobalConfig mConfig;

    public static VHNetApi getNetApi() {
        return sApi;
    }

    public void setGlobalConfig(VHGlobalConfig config) {
        mConfig = config;
    }
}
