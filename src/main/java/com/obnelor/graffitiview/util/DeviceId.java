/*
 * Returns the app identifier stored in the whiteboard ServerConfig; it is empty until set.
 */
package com.obnelor.graffitiview.util;

import com.obnelor.graffitiview.graffitiViewDraw.ServerConfig;

/**
 * 应用标识（GraffitiInstance 创建时设定）
 */
public class DeviceId {
    public static String get() {
        return ServerConfig.deviceId;
    }
}
