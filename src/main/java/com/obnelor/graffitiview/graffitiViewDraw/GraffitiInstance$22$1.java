package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$22$1 implements Runnable {
    final GraffitiInstance$22 owner;

    GraffitiInstance$22$1(GraffitiInstance$22 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.instance.mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new GraffitiInstance$22$1$1(this));
    }
}
