package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.ValueCallback;

import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.crypto.DesCipher;

import org.json.JSONException;
import org.json.JSONObject;

class GraffitiInstance$3$1 implements ValueCallback {
    final GraffitiInstance$3 outer;

    GraffitiInstance$3$1(GraffitiInstance$3 outer) {
        this.outer = outer;
    }

    public void handleTurnPageStatus(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            this.outer.instance.mCurrentPage = jsonObject.getInt("slide");
            int step = jsonObject.getInt("step");
            this.outer.instance.mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(this.outer.instance.mFileID), this.outer.instance.mCurrentPage, this.outer.instance.mPageNums);
            for (CatalogBean catalogBean : this.outer.instance.mH5CatlogLists) {
                if (this.outer.instance.mFileID.equals(catalogBean.getFileId() + "")) {
                    catalogBean.setCurrentaction(step);
                    catalogBean.setCurrentpage(this.outer.instance.mCurrentPage);
                }
            }
            this.outer.instance.mWebView.changePage(Integer.parseInt(this.outer.instance.mFileID), this.outer.instance.mCurrentPage);

            if (this.outer.instance.isTeacher() || this.outer.instance.mAnchor) {
                String ss = this.outer.instance.sendWebTurnCommand(Integer.valueOf(this.outer.instance.mFileID), this.outer.instance.mCurrentPage, step);
                String desString = DesCipher.decryptSimple(ss);
                Logger.errorTagged("webmsg", ss);
                this.outer.instance.mOnGraffitiHandleListener.onWhiteBoardData(desString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveValue(Object value) {
        handleTurnPageStatus((String) value);
    }
}
