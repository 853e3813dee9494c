/*
 * Builds the audio command with file id, action and playback position; a JSON error returns an
 * empty string, as in the other builders.
 */
package com.obnelor.graffitiview.command;

import org.json.JSONException;

/**
 * 音频指令：action 为 play/pause/stop，time 为播放位置（秒）
 */
public class MusicCommand {
    public static String create(int time, int fileid, String action) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("audio").put("fileid", fileid).put("action", action).put("time", time));
        } catch (JSONException e) {
            return "";
        }
    }
}
