/*
 * Adds a String fileid to the shared fields of WhiteboardData; the int form of the id is in
 * WhiteBoardBody.
 */
package com.obnelor.graffitiview.bean;

/**
 * 白板指令中 whiteboard 部分（翻页、打开文件、笔迹、形状），文件 id 为字符串
 */
public class WhiteBoardBean extends WhiteboardData {
    private String fileid;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }
}
