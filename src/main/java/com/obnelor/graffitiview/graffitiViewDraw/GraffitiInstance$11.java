package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$11 implements Runnable {
    final  GraffitiInstance instance;
    GraffitiInstance$11( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    public void run() {
        OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
        OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
        whiteboardBean.setFilename(instance.mH5CatlogLists.get(0).getFileName());
        whiteboardBean.setFiledir(instance.mH5CatlogLists.get(0).getFileDir());
        whiteboardBean.setDocserver(ServerConfig.getDocServer());
        whiteboardBean.setSubcommand("openweb");
        whiteboardBean.setCurrentpage(1);
        whiteboardBean.setCurrentaction(0);
        whiteboardBean.setPagenum(0);
        whiteboardBean.setFileid(instance.mH5CatlogLists.get(0).getFileId());
        messageBean.setType("whiteboard");
        messageBean.setWhiteboard(whiteboardBean);
        instance.openWeb(messageBean);
    }
}
