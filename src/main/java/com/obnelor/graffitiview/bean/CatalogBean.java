/*
 * Holds one catalog entry with its name, directory, pageNums, current page, file id and current
 * action, set through the constructor or the setters.
 */
package com.obnelor.graffitiview.bean;

/**
 * 课件目录中的一项
 */
public class CatalogBean {
    private String fileName;
    private String fileDir;
    /**
     * Kept as a String rather than a number, so callers must parse it; null or non-numeric text is
     * not checked here.
     */
    private String pageNums;
    private int currentpage;
    private int fileId;
    private int currentaction;

    /**
     * Leaves the strings null and the ints 0.
     */
    public CatalogBean() {
    }

    /**
     * Sets every field except currentaction, which stays 0 until setCurrentaction is called.
     */
    public CatalogBean(String fileName, String fileDir, String pageNums, int currentpage, int fileId) {
        this.fileName = fileName;
        this.fileDir = fileDir;
        this.pageNums = pageNums;
        this.currentpage = currentpage;
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getPageNums() {
        return pageNums;
    }

    public void setPageNums(String pageNums) {
        this.pageNums = pageNums;
    }

    public int getCurrentpage() {
        return currentpage;
    }

    public void setCurrentpage(int currentpage) {
        this.currentpage = currentpage;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getCurrentaction() {
        return currentaction;
    }

    public void setCurrentaction(int currentaction) {
        this.currentaction = currentaction;
    }

}
