/*
 * Builds a flat timer command. Unlike the other builders, the type is passed in rather than fixed;
 * currenttime is the number of seconds of class so far.
 */
package com.obnelor.talklive.easylive.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计时指令：type 为 timer，subcommand 为 start/stop，currenttime 为已上课秒数
 */
public class TimerCommand {
    public static String build(String type, String subcommand, int currentTime) {
        try {
            return new JSONObject().put("type", type).put("subcommand", subcommand)
                    .put("currenttime", currentTime).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
