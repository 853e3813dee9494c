package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.crypto.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$21$1$1 implements ValueCallback {
    final  GraffitiInstance$21$1 outer;

    GraffitiInstance$21$1$1( GraffitiInstance$21$1 graffitiInstance$21$1) {
        this.outer = graffitiInstance$21$1;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleContentDetails((String) value);
    }

    public void handleContentDetails(String contentDetails) {
        Logger.errorTagged("js2", "contentDetails:" + contentDetails);
        if (contentDetails == null) {
            outer.run();
            return;
        }
        try {
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(contentDetails);
            // 获取需要设置的总页数
            outer.outer.instance.mPageNums = jsonObject.getInt("TotalSlides");
            int width = jsonObject.getInt("Width");
            int height = jsonObject.getInt("Height");
            if (width == 0 && height == 0) {
                outer.run();
                return;
            }
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
            outer.outer.instance.mFileID = outer.outer.fileId;
            outer.outer.instance.mFileDir = outer.outer.fileDir;
            outer.outer.instance.mCurrentPage = 1;
            outer.outer.instance.mTeacherCurrentPage = outer.outer.instance.mCurrentPage;
            outer.outer.instance.mPageNums = outer.outer.pageNums;
            whiteboardBean.setFileid(Integer.parseInt(outer.outer.instance.mFileID));
            whiteboardBean.setFiledir(outer.outer.instance.mFileDir);
            whiteboardBean.setFilename(outer.outer.fileName);
            whiteboardBean.setPagenum(outer.outer.instance.mPageNums);
            whiteboardBean.setDocserver(ServerConfig.getDocServer());
            whiteboardBean.setCurrentaction(0);
            whiteboardBean.setCurrentpage(outer.outer.instance.mCurrentPage);
            whiteboardBean.setSubcommand("openweb");
            OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
            messageBean.setType("whiteboard");
            messageBean.setWhiteboard(whiteboardBean);

            outer.outer.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(outer.outer.instance.mFileID, outer.outer.fileName, outer.outer.instance.mFileDir, outer.outer.instance.mCurrentPage, outer.outer.instance.mPageNums);
            if (outer.outer.instance.isTeacher() || outer.outer.instance.mAnchor) {
                OpenWebCommandBean openWebCommandBean = new OpenWebCommandBean();
                openWebCommandBean.setMessage(messageBean);
                String beanData = new com.c.a.j().a(openWebCommandBean);
                beanData = DesCipher.decryptSimple(beanData);
                outer.outer.instance.mOnGraffitiHandleListener.onWhiteBoardData(beanData);
            }
            CatalogBean libraryStoreBean = new CatalogBean();
            libraryStoreBean.setCurrentaction(0);
            libraryStoreBean.setFileId(Integer.parseInt(outer.outer.instance.mFileID));
            libraryStoreBean.setPageNums(String.valueOf(outer.outer.instance.mPageNums));
            libraryStoreBean.setCurrentpage(outer.outer.instance.mCurrentPage);
            outer.outer.instance.mH5CatlogLists.add(libraryStoreBean);
            outer.outer.instance.mWebView.initData(Integer.parseInt(outer.outer.instance.mFileID), outer.outer.instance.mCurrentPage, width, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
