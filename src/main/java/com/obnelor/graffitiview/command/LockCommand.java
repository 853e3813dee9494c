/*
 * Builds the lock or unlock command, with userid 0 meaning everyone; status is the string "true"
 * or "false", not a JSON boolean.
 */
package com.obnelor.graffitiview.command;

import org.json.JSONException;

/**
 * 锁屏指令：userid 为 0 时针对全体
 */
public class LockCommand {
    public static String create(boolean isLock, int userid) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("lock").put("userid", userid).put("status", String.valueOf(isLock)));
        } catch (JSONException e) {
            return "";
        }
    }
}
