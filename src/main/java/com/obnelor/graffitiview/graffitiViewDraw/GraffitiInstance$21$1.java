package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$21$1 implements Runnable {
    final  GraffitiInstance$21 outer;

    GraffitiInstance$21$1( GraffitiInstance$21 graffitiInstance$21) {
        this.outer = graffitiInstance$21;
    }

    public void run() {
        outer.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()",
                new GraffitiInstance$21$1$1(this));
    }
}
