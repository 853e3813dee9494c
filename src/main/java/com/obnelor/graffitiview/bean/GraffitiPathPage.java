/*
 * Keeps the drawing paths of one page under its file id and page number, so they can be restored
 * later.
 */
package com.obnelor.graffitiview.bean;

import com.obnelor.graffitiview.graffitiViewDraw.DrawPath;

import java.util.Map;

/**
 * 某文件某页的笔迹路径（翻页时暂存）
 */
public class GraffitiPathPage {
    private String fileid;
    private int currentPage;
    /**
     * Stores the reference the caller passes in, so later changes to that map show here; it is
     * null until set.
     */
    private Map<String, DrawPath> mPathMap;

    public String getFileid() {
        return fileid;
    }

    public void setFileid(String fileid) {
        this.fileid = fileid;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public Map<String, DrawPath> getmPathMap() {
        return mPathMap;
    }

    public void setmPathMap(Map<String, DrawPath> pathMap) {
        this.mPathMap = pathMap;
    }
}
