/*
 * Supplies the suffix for the check string, which is the app id held in AppConfig2.
 */
package com.obnelor.talklive.easylive.common;

import com.obnelor.talklive.easylive.config.AppConfig2;

/**
 * 校验串的后缀：应用标识
 */
public class ServerConfig {
    public static String getSuffix() {
        return AppConfig2.getAppId();
    }
}
