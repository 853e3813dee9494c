/*
 * Resolves the whiteboard server URLs. The API base comes from setBaseUrl, or else from the IM
 * host; the document server comes from setDocServer, or else from the API base plus doc/. Image,
 * HTML and music URLs all build on the document server, so setting it moves all three.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.talklive.imsdk.config.ImConfig;

/**
 * 白板 SDK 的服务器地址：课件图片、网页课件、音频与接口都在文档服务器下；deviceId 为应用标识
 */
public class ServerConfig {
    public static String deviceId = "";
    private static String sBaseUrl;
    private static String sDocServer;
    /** 没有课件时的空白页 */
    public static String defaultUrl = getApiUrl() + "doc/blank/1.jpg";

    public static void setBaseUrl(String url) {
        sBaseUrl = url;
        // defaultUrl is a stored string computed when the class loads, so it has to be rebuilt
        // here or it would keep the old base.
        defaultUrl = getApiUrl() + "doc/blank/1.jpg";
    }

    public static String getApiUrl() {
        return sBaseUrl != null ? sBaseUrl + "/" : "http://" + ImConfig.getServerHost() + "/";
    }

    public static void setDocServer(String url) {
        sDocServer = url;
    }

    public static String getDocServer() {
        // A set doc server is returned exactly as given, while HTML and music append html/ or
        // music/ to it.
        return sDocServer != null ? sDocServer : getApiUrl() + "doc/";
    }

    public static String imageBaseUrl() {
        return getDocServer();
    }

    public static String htmlBaseUrl() {
        return getDocServer() + "html/";
    }

    public static String musicBaseUrl() {
        return getDocServer() + "music/";
    }

    public static String remarksUrl() {
        return getApiUrl() + "live/GetRemarks";
    }
}
