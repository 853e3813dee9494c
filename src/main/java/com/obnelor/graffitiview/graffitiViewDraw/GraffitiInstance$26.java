/*
 * Runnable that makes the owning instance's web view run Presentation.GotoSlide with the slide
 * given at construction, e.g. slide 3 loads javascript:Presentation.GotoSlide(3).
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$26 implements Runnable {
    final GraffitiInstance instance;
    final int slide;

    GraffitiInstance$26(GraffitiInstance graffitiInstance, int i) {
        this.instance = graffitiInstance;
        this.slide = i;
    }

    @Override
    public void run() {
        this.instance.mWebView.loadUrl("javascript:Presentation.GotoSlide(" + this.slide + ")");
    }
}
