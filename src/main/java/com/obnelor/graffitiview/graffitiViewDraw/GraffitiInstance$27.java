/*
 * Runnable that loads the script URL calling Presentation.Prev() in the owning instance's web view
 * and holds no state beyond that instance.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$27 implements Runnable {
    final GraffitiInstance instance;

    GraffitiInstance$27(GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    @Override
    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.Prev()");
    }
}
