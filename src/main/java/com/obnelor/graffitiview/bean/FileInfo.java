/*
 * Holds one room courseware file, with all four values kept as strings, FileID and PageNums
 * included.
 */
package com.obnelor.graffitiview.bean;

/**
 * 房间的课件文件（与凭证中 FileInfo 的键同名）
 */
public class FileInfo {
    /**
     * Capitalised names are kept in the getters and setters too. FileID is a String here, while
     * CatalogBean keeps fileId as an int, so moving an id between them needs parsing.
     */
    private String FileID;
    private String FileName;
    private String FileDir;
    private String PageNums;

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String FileID) {
        this.FileID = FileID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String FileDir) {
        this.FileDir = FileDir;
    }

    public String getPageNums() {
        return PageNums;
    }

    public void setPageNums(String PageNums) {
        this.PageNums = PageNums;
    }

}
