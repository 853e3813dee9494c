// Stand-in for the VHall HTTP client (not served): its settings.
package com.vhall.httpclient.core;

public class VHGlobalConfig {
    boolean enableLog;
    String logTag;
    IVHNetLogCallback logCallback;

    public static class Builder {
        private final VHGlobalConfig mConfig = new VHGlobalConfig();

        public Builder setEnableLog(boolean enable) {
            mConfig.enableLog = enable;
            return this;
        }

        public Builder setLogTag(String tag) {
            mConfig.logTag = tag;
            return this;
        }

        public Builder setVHNetLogCallback(IVHNetLogCallback callback) {
            mConfig.logCallback = callback;
            return this;
        }

        public VHGlobalConfig build() {
            return mConfig;
        }
    }
}
