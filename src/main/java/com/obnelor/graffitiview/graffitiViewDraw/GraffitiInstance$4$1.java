/*
 * Runnable that the message handler posts after an upload result reports success; when it runs, it
 * passes the result's file ID, name and directory to the owning instance's
 * openTeachResourcesImage.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.bean.UpLoadPhotoResult;

class GraffitiInstance$4$1 implements Runnable {
    final GraffitiInstance$4 outer;
    final UpLoadPhotoResult result;

    GraffitiInstance$4$1(GraffitiInstance$4 outer, UpLoadPhotoResult upLoadPhotoResult) {
        this.outer = outer;
        this.result = upLoadPhotoResult;
    }

    @Override
    public void run() {
        this.outer.instance.openTeachResourcesImage(this.result.getFileID(), this.result.getFileName(), this.result.getFileDir());
    }
}
