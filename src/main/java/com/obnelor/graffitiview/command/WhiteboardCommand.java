/*
 * Builds the shared envelope for whiteboard commands: sub starts the inner object with its
 * subcommand, the caller chains more fields, and wrap nests the result under message.whiteboard
 * and serializes it.
 */
package com.obnelor.graffitiview.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板指令的外层：{"message":{"type":"whiteboard","whiteboard":{...}}}
 */
final class WhiteboardCommand {
    static String wrap(JSONObject whiteboard) {
        try {
            return new JSONObject().put("message", new JSONObject().put("type", "whiteboard").put("whiteboard", whiteboard)).toString();
        } catch (JSONException e) {
            return "";
        }
    }

    static JSONObject sub(String subcommand) {
        try {
            return new JSONObject().put("subcommand", subcommand);
        } catch (JSONException e) {
            // The exception is rethrown unchecked, so callers can chain put on the result without
            // a null check.
            throw new IllegalStateException(e);
        }
    }
}
