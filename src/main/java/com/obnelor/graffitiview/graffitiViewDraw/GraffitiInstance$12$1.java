package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.OpenWebCommandBean;

class GraffitiInstance$12$1 implements Runnable {
    final  GraffitiInstance$12 outer;

    GraffitiInstance$12$1( GraffitiInstance$12 graffitiInstance$12) {
        this.outer = graffitiInstance$12;
    }

    public void run() {
        OpenWebCommandBean.MessageBean bean = outer.bean;
        outer.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()",
                new GraffitiInstance$12$1$1(this));
    }
}
