package com.obnelor.graffitiview.graffitiViewDraw;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$22 extends WebChromeClient {
    final GraffitiInstance instance;
    final String url;

    GraffitiInstance$22(GraffitiInstance instance, String str) {
        this.instance = instance;
        this.url = str;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.errorTagged("js2", "newProgress:" + newProgress);
        if (newProgress == 100) {
            instance.mWebView.postDelayed(new GraffitiInstance$22$1(this), 200);
        }
    }
}
