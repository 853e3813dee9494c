/*
 * Runs the page's Presentation.Next() script function through the instance's WebView.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$2 implements Runnable {
    final  GraffitiInstance instance;

    GraffitiInstance$2( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    public void run() {
         instance.mWebView.loadUrl("javascript:Presentation.Next()");
    }
}
