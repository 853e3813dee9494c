package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.crypto.DesCipher;

class GraffitiInstance$19 implements OnDrawTouchListener {
    final  GraffitiInstance instance;

    GraffitiInstance$19( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    @Override
    public void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
        AddGraffitiBean addGraffitiBean = new AddGraffitiBean();
        AddGraffitiBean.MessageBean messageBean = new AddGraffitiBean.MessageBean();
        AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean
                .MessageBean.WhiteboardBean();
        whiteboardBean.setCurrentpage(instance.mCurrentPage);
        whiteboardBean.setSubcommand("addgraffiti");
        whiteboardBean.setFileid(Integer.parseInt(instance.mFileID));
        whiteboardBean.setObjid(graffitiDataBean.getGraffitiId());
        whiteboardBean.setObjtype("pen");
        whiteboardBean.setColour("0XFF9000");
        whiteboardBean.setObjdata(graffitiDataBean.getCoordinates());
        messageBean.setType("whiteboard");
        messageBean.setWhiteboard(whiteboardBean);
        addGraffitiBean.setMessage(messageBean);
        com.c.a.j serializer = new com.c.a.j();
        String beanData = serializer.a(addGraffitiBean);
        Logger.errorTagged("touchdata", beanData);
        String originalData = DesCipher.decryptSimple(beanData);
        if (GraffitiInstance.mUserID != instance.mHostID && !instance.mAnchor && instance.mTeacherCurrentPage != instance.mCurrentPage) return;
        instance.mOnGraffitiHandleListener.onWhiteBoardData(originalData);
    }
}
