/*
 * Returns the current Unix time in whole seconds as a decimal string.
 */
package com.obnelor.talklive.imsdk.utils;

/**
 * 校验串所附加的盐值：当前的 Unix 时间（秒）
 */
public class SaltProvider {
    public static String getSalt() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
}
