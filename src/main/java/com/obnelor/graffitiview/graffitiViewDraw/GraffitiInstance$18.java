package com.obnelor.graffitiview.graffitiViewDraw;

import android.content.DialogInterface;

class GraffitiInstance$18 implements DialogInterface.OnClickListener {
    final  GraffitiInstance instance;

    GraffitiInstance$18( GraffitiInstance graffitiInstance) {
        this.instance = graffitiInstance;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
