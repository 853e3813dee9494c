package com.ralrano.modules;

/**
 * One page of a mobile-task work in the image drag grid: the picked file it shows.
 */
public class MobileTaskEditEntity {
    private SDCardChildBean sdcardChildBean;

    public SDCardChildBean getSdcardChildBean() {
        return sdcardChildBean;
    }

    public void setSdcardChildBean(SDCardChildBean sdcardChildBean) {
        this.sdcardChildBean = sdcardChildBean;
    }
}
