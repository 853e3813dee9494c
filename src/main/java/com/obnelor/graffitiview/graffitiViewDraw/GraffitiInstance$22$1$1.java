package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.crypto.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$22$1$1 implements ValueCallback {
    final GraffitiInstance$22$1 owner;

    GraffitiInstance$22$1$1(GraffitiInstance$22$1 owner) {
        this.owner = owner;
    }

    public void handleContentDetails(String contentDetails) {
        Logger.errorTagged("js2", "contentDetails:" + contentDetails);
        if (contentDetails == null) {
            // page not ready yet, ask again
            this.owner.run();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(contentDetails);
            this.owner.owner.instance.mPageNums = jsonObject.getInt("TotalSlides");
            int width = jsonObject.getInt("Width");
            int height = jsonObject.getInt("Height");
            if (width == 0 && height == 0) {
                this.owner.run();
                return;
            }
            this.owner.owner.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.owner.owner.instance.mFileID), this.owner.owner.instance.mCurrentPage, this.owner.owner.instance.mPageNums);
            this.owner.owner.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(this.owner.owner.instance.mFileID, this.owner.owner.url, this.owner.owner.instance.mFileDir, this.owner.owner.instance.mCurrentPage, this.owner.owner.instance.mPageNums);
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            whiteboardBean.setFileid(Integer.parseInt(this.owner.owner.instance.mFileID));
            whiteboardBean.setFiledir(this.owner.owner.instance.mFileDir);
            whiteboardBean.setFilename(this.owner.owner.url);
            whiteboardBean.setPagenum(this.owner.owner.instance.mPageNums);
            whiteboardBean.setDocserver(ServerConfig.getDocServer());
            whiteboardBean.setCurrentaction(this.owner.owner.instance.mCurrentaction);
            whiteboardBean.setCurrentpage(this.owner.owner.instance.mCurrentPage);
            whiteboardBean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
            messageBean.setType("whiteboard");
            messageBean.setWhiteboard(whiteboardBean);
            if (this.owner.owner.instance.isTeacher() || this.owner.owner.instance.mAnchor) {
                OpenWebCommandBean openwebBean = new OpenWebCommandBean();
                openwebBean.setMessage(messageBean);
                String desString = DesCipher.decryptSimple(new com.c.a.j().a(openwebBean));
                this.owner.owner.instance.mOnGraffitiHandleListener.onWhiteBoardData(desString);
            }
            for (CatalogBean catalogBean : this.owner.owner.instance.mH5CatlogLists) {
                if (this.owner.owner.instance.mFileID.equals(catalogBean.getFileId() + "")) {
                    catalogBean.setPageNums(this.owner.owner.instance.mPageNums + "");
                }
            }
            Logger.errorTagged("openandshare", this.owner.owner.instance.mFileID);
            this.owner.owner.instance.mWebView.initData(Integer.parseInt(this.owner.owner.instance.mFileID), this.owner.owner.instance.mCurrentPage, width, height);
            this.owner.owner.instance.mWebView.post(new GraffitiInstance$22$1$1$1(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        handleContentDetails((String) value);
    }
}
