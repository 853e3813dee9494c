package com.ralrano.modules;

import java.util.List;

/**
 * One folder of the SD-card file chooser: its name, how many files it holds and the files.
 */
public class SDCardGroupBean {
    private String folder;
    private int size;
    private List<SDCardChildBean> childs;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<SDCardChildBean> getChilds() {
        return childs;
    }

    public void setChilds(List<SDCardChildBean> childs) {
        this.childs = childs;
    }
}
