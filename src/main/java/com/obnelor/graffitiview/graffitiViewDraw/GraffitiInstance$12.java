package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$12 extends WebChromeClient {
    final  GraffitiInstance instance;
    final  OpenWebCommandBean.MessageBean bean;

    GraffitiInstance$12( GraffitiInstance graffitiInstance,  OpenWebCommandBean.MessageBean messageBean) {
        this.instance = graffitiInstance;
        this.bean = messageBean;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (newProgress == 100 && instance.isWebViewShow) {
           instance.mWebView.postDelayed(new GraffitiInstance$12$1(this),200);

        }
    }

}
