/*
 * Builds the openfile command, which always starts at page 1 and includes the current document
 * server from ServerConfig. The fileid here is a String, unlike the int ids of the other builders.
 */
package com.obnelor.graffitiview.command;

import android.content.Context;

import com.obnelor.graffitiview.graffitiViewDraw.ServerConfig;

import org.json.JSONException;

/**
 * 打开课件指令，从第 1 页开始
 */
public class OpenFileCommand {
    public static String create(Context context, String fileId, String fileName, String fileDir, int pageNums) {
        try {
            return WhiteboardCommand.wrap(WhiteboardCommand.sub("openfile").put("fileid", fileId).put("filename", fileName)
                    .put("filedir", fileDir).put("pagenum", pageNums).put("currentpage", 1).put("docserver", ServerConfig.getDocServer()));
        } catch (JSONException e) {
            return "";
        }
    }
}
