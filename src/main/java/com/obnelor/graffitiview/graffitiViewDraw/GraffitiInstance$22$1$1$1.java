package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.util.Logger;

class GraffitiInstance$22$1$1$1 implements Runnable {
    final  GraffitiInstance$22$1$1 outer;

    GraffitiInstance$22$1$1$1( GraffitiInstance$22$1$1 graffitiInstance$22$1$1) {
        this.outer = graffitiInstance$22$1$1;
    }

    public void run() {
        Logger.errorTagged("swtich1",outer.outer.outer.instance.mCurrentPage + "" + " ," + outer.outer.outer.instance.mCurrentaction + " ," + outer.outer.outer.instance.mPageNums);
        outer.outer.outer.instance.mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + outer.outer.outer.instance.mCurrentaction + "," + outer.outer.outer.instance.mCurrentPage + ",1)");
    }
}
