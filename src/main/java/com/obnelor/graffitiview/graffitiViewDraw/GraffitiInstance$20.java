/*
 * Calls the page's Presentation.LoadPres script through the instance's WebView, with "pres" and a
 * page number fixed when the runnable is built.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$20 implements Runnable {
    final  GraffitiInstance instance;
    final  int page;

    GraffitiInstance$20( GraffitiInstance graffitiInstance,  int page) {
        this.instance = graffitiInstance;
        this.page = page;
    }

    public void run() {
        // For page 3 the loaded URL is javascript:Presentation.LoadPres("pres",3).
        instance.mWebView.loadUrl("javascript:Presentation.LoadPres(\"pres\"," + page + ")");
    }
}
