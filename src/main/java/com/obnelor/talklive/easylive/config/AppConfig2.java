/*
 * Static settings for the live SDK: an app id and an API base URL that starts at the IM host and
 * can be replaced by setServerUrl. The recording and enter-room URLs are built from the base each
 * time they are requested, so they follow any later change.
 */
package com.obnelor.talklive.easylive.config;

import com.obnelor.talklive.imsdk.config.ImConfig;

/**
 * 直播 SDK 的应用标识与服务器地址。服务器地址在取得国家码后设定，之前与 IM 的服务器相同。
 */
public class AppConfig2 {
    private static String appId = "";
    public static String apiBaseUrl = "http://" + ImConfig.getServerHost() + "/";

    public static void setAppId(String id) {
        appId = id;
    }

    public static String getAppId() {
        return appId;
    }

    /** 直播引擎使用同一个应用标识 */
    public static String getLiveAppId() {
        return appId;
    }

    public static void setServerUrl(String url) {
        apiBaseUrl = url;
    }

    public static String getDocServerUrl() {
        // Always built from the IM host, not apiBaseUrl, so setServerUrl has no effect on it.
        return "http://" + ImConfig.getServerHost() + "/live/GetServerInfo";
    }

    public static String getSecondProtocolUrl() {
        return apiBaseUrl + "live/agent_get_enterroom_command";
    }

    public static String getStartRecordingUrl() {
        return apiBaseUrl + "live/StartRecording";
    }

    public static String getStopRecordingUrl() {
        return apiBaseUrl + "live/StopRecording";
    }
}
