package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.crypto.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$23$1 implements ValueCallback {
    final GraffitiInstance$23 outer;

    GraffitiInstance$23$1(GraffitiInstance$23 outer) {
        this.outer = outer;
    }

    public void handleCurrentStatus(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            this.outer.instance.mCurrentPage = jsonObject.getInt("slide");
            int step = jsonObject.getInt("step");
            this.outer.instance.mFileID = String.valueOf(this.outer.fileId);
            this.outer.instance.mFileDir = this.outer.fileDir;
            for (CatalogBean catalogBean : this.outer.instance.mH5CatlogLists) {
                if (this.outer.instance.mFileID.equals(catalogBean.getFileId() + ""))
                    if (catalogBean.getPageNums() != null)
                        this.outer.instance.mPageNums = Integer.parseInt(catalogBean.getPageNums());
            }

            this.outer.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.outer.instance.mFileID), this.outer.instance.mCurrentPage, this.outer.instance.mPageNums);
            OpenWebCommandBean.MessageBean.WhiteboardBean bean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            bean.setFileid(Integer.parseInt(this.outer.instance.mFileID));
            bean.setFiledir(this.outer.instance.mFileDir);
            bean.setFilename(this.outer.fileName);
            bean.setPagenum(this.outer.instance.mPageNums);
            bean.setDocserver(ServerConfig.getDocServer());
            bean.setCurrentaction(step);
            bean.setCurrentpage(this.outer.instance.mCurrentPage);
            bean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean msg = new OpenWebCommandBean.MessageBean();
            msg.setType("whiteboard");
            msg.setWhiteboard(bean);
            if (this.outer.instance.isTeacher() || this.outer.instance.mAnchor) {
                OpenWebCommandBean openwbBean = new OpenWebCommandBean();
                openwbBean.setMessage(msg);
                String desString = DesCipher.decryptSimple(new com.c.a.j().a(openwbBean));
                this.outer.instance.mOnGraffitiHandleListener.onWhiteBoardData(desString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        handleCurrentStatus((String) value);
    }
}
