package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$25 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$25(GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    @Override
    public void run() {
        this.instance.mWebView.loadUrl("javascript:" + "Presentation.JumpToAnim(" + this.instance.mCurrentaction + "," + this.instance.mCurrentPage + ",1)");
    }
}
