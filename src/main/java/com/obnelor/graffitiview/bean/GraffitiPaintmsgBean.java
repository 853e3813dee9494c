/*
 * Pairs a page key string with the saved command text for that page.
 */
package com.obnelor.graffitiview.bean;

/**
 * 某页（fileid-page）保存的笔迹指令
 */
public class GraffitiPaintmsgBean {
    /**
     * Holds a fileid-page key rather than a bare file id, e.g. file 3, page 2 gives 3-2. Nothing
     * here builds or checks the key.
     */
    private String fileId;
    private String paintMsg;

    public GraffitiPaintmsgBean() {
    }

    public GraffitiPaintmsgBean(String fileId, String paintMsg) {
        this.fileId = fileId;
        this.paintMsg = paintMsg;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getPaintMsg() {
        return paintMsg;
    }

    public void setPaintMsg(String paintMsg) {
        this.paintMsg = paintMsg;
    }

}
