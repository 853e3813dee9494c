/*
 * Holds an upload's outcome: a success flag plus the file's name, id, extra id, directory and a
 * code, all as strings apart from the flag. The no-arg constructor leaves everything null or false
 * for filling through setters, and the six-argument one sets every field at once.
 */
package com.quasaro.qclasssdk.bean;

public class UploadFileReultBean {

    private boolean Result;
    private String FileName;
    private String FileID;
    private String FileExID;
    private String FileDir;
    private String code;

    public UploadFileReultBean() {
    }

    public UploadFileReultBean(boolean result, String fileName, String fileID, String fileExID, String fileDir, String code) {
        Result = result;
        FileName = fileName;
        FileID = fileID;
        FileExID = fileExID;
        FileDir = fileDir;
        this.code = code;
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

    public String getFileID() {
        return FileID;
    }

    public void setFileID(String FileID) {
        this.FileID = FileID;
    }

    public String getFileExID() {
        return FileExID;
    }

    public void setFileExID(String FileExID) {
        this.FileExID = FileExID;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String FileDir) {
        this.FileDir = FileDir;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
