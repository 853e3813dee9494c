/*
 * Builds the page-turn command. fileid is turned into a string before it is put, which matches
 * OpenFileCommand, while ClearCommand sends it as a number.
 */
package com.obnelor.graffitiview.command;

import org.json.JSONException;

/**
 * 翻页指令
 */
public class TextBookPageCommand {
    public static String create(String fileDir, int fileId, int currentPage, int pageNums) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("pageturn").put("fileid", String.valueOf(fileId))
                    .put("filedir", fileDir).put("currentpage", currentPage).put("pagenum", pageNums));
        } catch (JSONException e) {
            return "";
        }
    }
}
