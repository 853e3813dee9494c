/*
 * Builds the JSON strings for three removal commands: clear a whole page, remove one stroke
 * object, and remove a graffiti item. Each one starts a sub-object with WhiteboardCommand.sub,
 * adds its fields, and wraps it in the message envelope. A JSONException returns an empty string,
 * so callers should treat "" as nothing to send.
 */
package com.obnelor.graffitiview.command;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 清屏、撤销笔迹、撤销网页涂鸦的指令
 */
public class ClearCommand {
    public static String create(int currentPage, int fileId, int pageNums) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("removeall").put("fileid", fileId)
                    .put("currentpage", currentPage).put("pagenum", pageNums));
        } catch (JSONException e) {
            return "";
        }
    }

    public static String createUndo(int currentPage, int fileId, int pageNums, int objId) {
        try {
            // objid is sent as a one-element array, so objId 7 becomes [7]; createRevoke sends it
            // as a plain number instead.
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("removeobject").put("fileid", fileId)
                    .put("currentpage", currentPage).put("pagenum", pageNums).put("objid", new JSONArray().put(objId)));
        } catch (JSONException e) {
            return "";
        }
    }

    public static String createRevoke(int currentPage, int fileId, int graffitiId) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("removegraffiti").put("fileid", fileId)
                    .put("currentpage", currentPage).put("objid", graffitiId));
        } catch (JSONException e) {
            return "";
        }
    }
}
