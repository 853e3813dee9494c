package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$3 implements Runnable {/*翻页*/
    final GraffitiInstance instance;

    GraffitiInstance$3(GraffitiInstance instance) {
        this.instance = instance;
    }

    @Override
    public void run() {
        instance.mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new GraffitiInstance$3$1(this));
    }
}
