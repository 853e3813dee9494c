/*
 * Holds process-wide IM connection settings in static fields and builds HTTP URLs from them. The
 * IM connection uses address, port and serverName. getServerInfoUrl is built on serverHost, which
 * starts from the system property qclass.server.host, while the other URL getters prefix httpHost
 * through getHttpBaseUrl. URLs are assembled on every call, so a setter affects all later URLs.
 */
package com.obnelor.talklive.imsdk.config;

public class ImConfig {

    public static final int TIMEOUT_MS = 10000;
    public static final String SDK_VERSION = "2.2";
    public static final String DEFAULT_NAME = "";
    public static final String DEFAULT_PASSWORD = "";

    public static final String DEFAULT_KEY = "";
    public static final String DEFAULT_TOKEN = "";

    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;

    // IMServer连接三元素
    public static String serverName = "null";
    public static String address = "";
    public static int port = 5080;

    // 服务器配置
    public static String serverHost = System.getProperty("qclass.server.host", "");
    public static String httpHost = "";

    public static String getAddress() {
        return address;
    }

    public static void setPort(int port) {
        ImConfig.port = port;
    }

    public static void setAddress(String address) {
        ImConfig.address = address;
    }

    public static int getPort() {
        return port;
    }


    public static void setServerName(String name) {
        serverName = name;
    }

    public static String getServerName() {
        return serverName;
    }


    public static void setHttpHost(String host) {
        httpHost = host;
    }

    public static String getHttpHost() {
        return httpHost;
    }


    public static void setServerHost(String host) {
        serverHost = host;
    }

    public static String getServerHost() {
        return serverHost;
    }


    public static String getServerInfoUrl() {
        return "http://" + ImConfig.getServerHost() + "/live/GetServerInfo" ;
    }

    public static String getHttpBaseUrl() {
        return "http://" + ImConfig.getHttpHost();
    }

    public static String getLogUploadUrl() {
        return getHttpBaseUrl()  + "/live/LogUpload";
    }

    public static String getTimestampUrl() {
        return getHttpBaseUrl() + "/live/get_timestamp";
    }

    public static String getOfflineMessageUrl() {
        return getHttpBaseUrl() + "/live/get_im_offlinemessage";
    }

    public static String getEnterRoomCommandUrl() {
        return getHttpBaseUrl() + "/live/agent_get_enterroom_command";
    }
}
