/*
 * Builds a flat media command with type media. The switch value is sent as the string given, and a
 * JSON error returns an empty string.
 */
package com.obnelor.talklive.easylive.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音视频指令：subcommand 为 switchToAudio/switchToVideo/mic/camera，switch 为开关值，userid 为对象用户
 */
public class LiveMediaCommand {
    public static String build(String subcommand, String switchValue, int userid) {
        try {
            return new JSONObject().put("type", "media").put("subcommand", subcommand)
                    .put("switch", switchValue).put("userid", userid).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
