/*
 * Describes one file by numeric id, page count, name and directory. The only constructor needs all
 * four values, and the package-private fields can also be read directly by classes in the same
 * package.
 */
package com.quasaro.qclasssdk.bean;

public class FileInfo {
    int FileID;

    public FileInfo(int fileID, String pageNums, String fileName, String fileDir) {
        FileID = fileID;
        PageNums = pageNums;
        FileName = fileName;
        FileDir = fileDir;
    }

    /**
     * Page count kept as text, unlike the int PageNums in CheckFileStateResultBean.
     */
    String PageNums;
    String FileName;
    String FileDir;

    public int getFileID() {
        return FileID;
    }

    public void setFileID(int fileID) {
        FileID = fileID;
    }

    public String getPageNums() {
        return PageNums;
    }

    public void setPageNums(String pageNums) {
        PageNums = pageNums;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getFileDir() {
        return FileDir;
    }

    public void setFileDir(String fileDir) {
        FileDir = fileDir;
    }

}
