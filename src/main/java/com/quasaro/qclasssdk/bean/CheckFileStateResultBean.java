/*
 * Holds the outcome of a file state check: the file's id, status text, directory, page count,
 * type, name, a success flag and a code, all read and written through plain getters and setters
 * with no logic. Unlike FileInfo, FileID is a String and PageNums an int here, so converting
 * between the two needs parsing.
 */
package com.quasaro.qclasssdk.bean;

public class CheckFileStateResultBean {

    private String FileID;
    private String FileStatus;
    private String FileDir;
    private int PageNums;
    private String FileType;
    /**
     * Defaults to false until set, so an unfilled bean reads as a failed result.
     */
    private boolean Result;
    private String FileName;
    private String code;

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String FileID) {
        this.FileID = FileID;
    }

    public String getFileStatus() {
        return FileStatus;
    }

    public void setFileStatus(String FileStatus) {
        this.FileStatus = FileStatus;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String FileDir) {
        this.FileDir = FileDir;
    }

    public int getPageNums() {
        return PageNums;
    }

    public void setPageNums(int PageNums) {
        this.PageNums = PageNums;
    }

    public String getFileType() {
        return FileType;
    }

    public void setFileType(String FileType) {
        this.FileType = FileType;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean Result) {
        this.Result = Result;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String FileName) {
        this.FileName = FileName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
