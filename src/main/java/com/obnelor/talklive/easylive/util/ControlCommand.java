/*
 * Builds a flat control command with type control, the subcommand, the target user id (-1 for
 * everyone) and the sender id; a JSON error returns an empty string.
 */
package com.obnelor.talklive.easylive.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课堂控制指令（禁言、请出、换主讲、锁定账号等）：userid 为被控制的用户（-1 为全体），hostid 为发出者
 */
public class ControlCommand {
    public static String build(String subcommand, int userid, int hostid) {
        try {
            return new JSONObject().put("type", "control").put("subcommand", subcommand)
                    .put("userid", userid).put("hostid", hostid).toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
