package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$24 implements Runnable {
    final GraffitiInstance instance;
    final int slide;

    GraffitiInstance$24(GraffitiInstance graffitiInstance, int i) {
        this.instance = graffitiInstance;
        this.slide = i;
    }

    @Override
    public void run() {
        this.instance.mWebView.loadUrl("javascript:" + "Presentation.JumpToAnim(" + this.slide + "," + this.instance.mCurrentPage + ",1)");
    }
}
