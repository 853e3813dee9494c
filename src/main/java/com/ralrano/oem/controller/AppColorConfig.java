/*
 * Keeps ARGB colors as mutable statics; init() replaces all three with teal values when
 * AppConfig's package equals FORNET_PACKAGE, otherwise the defaults remain.
 */
package com.ralrano.oem.controller;

public class AppColorConfig {
    public static int TEXT_COLOR = 0xfff56f0e;
    public static int PROGRESS_COLOR_BG = 0x30f56f0e;
    public static int MOBILE_TEXT_BG = 0xfffa5e2b;


    public static void init() {
        if (AppConfig.getPackage().equals(AppConfig.FORNET_PACKAGE)) {
            TEXT_COLOR = 0xff009098;
            PROGRESS_COLOR_BG = 0x30009098;
            MOBILE_TEXT_BG = 0xff009098;
        }
        //如有新增在这里继续添加
    }
}
