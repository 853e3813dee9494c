package com.obnelor.graffitiview.graffitiViewDraw;

import android.text.TextUtils;

import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.util.crypto.DesCipher;

class GraffitiInstance$5 implements GraffitiListener {
    final GraffitiInstance instance;

    GraffitiInstance$5(GraffitiInstance instance) {
        this.instance = instance;
    }

    @Override
    public void onReady() {
        this.instance.isReady = true;

        this.instance.mWhiteBoardBean.setFiledir(this.instance.mFileDir);
        this.instance.mWhiteBoardBean.setFileid(this.instance.mFileID);
        this.instance.mGraffitiView.setWhiteBoardBeanInfo(this.instance.mWhiteBoardBean);

        if (this.instance.mWhiteBoardBean != null && !TextUtils.isEmpty(this.instance.mWhiteBoardBean.getFileid()) && this.instance.mGraffitiPathPageMap.size() != 0) {
            String curPageString = this.instance.mWhiteBoardBean.getFileid();
            if (this.instance.mGraffitiPathPageMap.containsKey(curPageString + "-" + String.valueOf(this.instance.mCurrentPage))) {
                GraffitiPathPage curGraffitiPathPage = (GraffitiPathPage) this.instance.mGraffitiPathPageMap.get(curPageString + "-" + String.valueOf(this.instance.mCurrentPage));
                String jsonString = "";
                for (GraffitiPaintmsgBean paintmsgBean : this.instance.mGraffitiPaintData) {
                    if (paintmsgBean.getFileId().equals(curPageString + "-" + String.valueOf(this.instance.mCurrentPage))) {
                        jsonString = paintmsgBean.getPaintMsg();
                    }
                }
                this.instance.mGraffitiView.restoreDrawPath(curGraffitiPathPage.getmPathMap(), jsonString);
            }
        }

        if (this.instance.differentPage) {
            this.instance.differentPage = false;
            this.instance.mGraffitiView.storeGraffitiLineData(this.instance.whiteBoardBeanPaint);
            this.instance.doPaintGraffiti(this.instance.whiteBoardBeanPaint);
        }

        if (this.instance.differentPageText) {
            this.instance.differentPageText = false;
            this.instance.mGraffitiView.storeGraffitiTextData(this.instance.whiteBoardBeanTextPaint);
            this.instance.doPaintTextGraffiti(this.instance.whiteBoardBeanTextPaint);
        }
    }

    @Override
    public void onWhiteBoardOperation(int operationCode, String msg) {
    }

    @Override
    public void onWhiteBoardData(String data) {
        String desString = DesCipher.decryptSimple(data);
        instance.mOnGraffitiHandleListener.onWhiteBoardData(desString);
    }
}
