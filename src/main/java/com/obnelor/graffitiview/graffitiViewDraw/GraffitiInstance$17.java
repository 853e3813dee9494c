package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.DialogInterface;

class GraffitiInstance$17 implements DialogInterface.OnClickListener {
    final  GraffitiInstance instance;
    final  String fileId;

    GraffitiInstance$17( GraffitiInstance graffitiInstance,  String fileId) {
        this.instance = graffitiInstance;
        this.fileId = fileId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        instance.mGraffitiView.clearService();
        instance.mLoadImagePresenter.loadImage(fileId,instance.mCurrentPage);
    }
}
