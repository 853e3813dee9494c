package com.obnelor.graffitiview.graffitiViewDraw;

class GraffitiInstance$12$1$1$1 implements Runnable {
    final  GraffitiInstance$12$1$1 outer;
    final  int pageIndex;

    GraffitiInstance$12$1$1$1(  GraffitiInstance$12$1$1 graffitiInstance$12$1$1,  int pageIndex) {
        this.outer = graffitiInstance$12$1$1;
        this.pageIndex = pageIndex;
    }

    public void run() {
        outer.outer.outer.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + pageIndex + "," + outer.outer.outer.instance.mCurrentPage + ",1)");
    }
}
