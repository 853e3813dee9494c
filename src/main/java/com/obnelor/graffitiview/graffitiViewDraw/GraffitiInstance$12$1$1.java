package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

 class GraffitiInstance$12$1$1 implements ValueCallback {
    final  GraffitiInstance$12$1 outer;

    GraffitiInstance$12$1$1( GraffitiInstance$12$1 graffitiInstance$12$1) {
        this.outer = graffitiInstance$12$1;
    }

    @Override
    public void onReceiveValue(Object value) {
        handleContentDetails((String) value);
    }

    public void handleContentDetails(String contentDetails) {
        Logger.errorTagged("openweb", "contentDetails:" + contentDetails);
        if (contentDetails == null) {
            outer.run();
            return;
        }
        try {
            OpenWebCommandBean.MessageBean messageBean = outer.outer.bean;
            JSONObject jsonObject = null;
            jsonObject = new JSONObject(contentDetails);
            outer.outer.instance.mPageNums = jsonObject.getInt("TotalSlides");
            int width = jsonObject.getInt("Width");
            int height = jsonObject.getInt("Height");
            if (width == 0 && height == 0) {
                outer.run();
                return;
            }
            messageBean.getWhiteboard().setPagenum(outer.outer.instance.mPageNums);
            outer.outer.instance.mFileID = String.valueOf(messageBean.getWhiteboard().getFileid());
            outer.outer.instance.mCurrentPage = messageBean.getWhiteboard().getCurrentpage();
            outer.outer.instance.mTeacherCurrentPage = outer.outer.instance.mCurrentPage;
            outer.outer.instance.mFileDir = messageBean.getWhiteboard().getFiledir();
            int currentAction = messageBean.getWhiteboard().getCurrentaction();
            Logger.errorTagged("openjs","currentaction:"+currentAction+"currentPage"+outer.outer.instance.mCurrentPage);
            outer.outer.instance.mWebView.postDelayed(new GraffitiInstance$12$1$1$1(this, currentAction), 200);


            CatalogBean libraryStoreBean ;
            outer.outer.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(outer.outer.instance.mFileID), outer.outer.instance.mCurrentPage, outer.outer.instance.mPageNums);
            outer.outer.instance.mOnGraffitiHandleListener.onWhiteBoardUpLoad(outer.outer.instance.mFileID, messageBean.getWhiteboard().getFilename(), outer.outer.instance.mFileDir, outer.outer.instance.mCurrentPage, outer.outer.instance.mPageNums);
            boolean isExtist = false;
            for (CatalogBean name : outer.outer.instance.mH5CatlogLists) {
                if (outer.outer.instance.mFileID.equals("" + name.getFileId())) {
                    isExtist = true;
                }
            }
            if (!isExtist) {
                libraryStoreBean = new CatalogBean();
                libraryStoreBean.setCurrentaction(0);
                libraryStoreBean.setFileId(Integer.parseInt(outer.outer.instance.mFileID));
                libraryStoreBean.setPageNums(String.valueOf(outer.outer.instance.mPageNums));
                libraryStoreBean.setCurrentpage(outer.outer.instance.mCurrentPage);
                outer.outer.instance.mH5CatlogLists.add(libraryStoreBean);
            }
            outer.outer.instance.mWebView.initData(Integer.parseInt(outer.outer.instance.mFileID), outer.outer.instance.mCurrentPage, width, height);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
