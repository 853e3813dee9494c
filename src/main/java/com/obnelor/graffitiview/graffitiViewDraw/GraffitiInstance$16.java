package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;

class GraffitiInstance$16 extends com.d.a.c.a.d<String> {
    final  GraffitiInstance instance;
    final  OnGetRemarksListener listener;

    GraffitiInstance$16( GraffitiInstance graffitiInstance,  OnGetRemarksListener onGetRemarksListener) {
        this.instance = graffitiInstance;
        this.listener = onGetRemarksListener;
    }

    @Override
    public void onFailure(com.d.a.b.b exception, String msg) {
        listener.onFailure(exception.getMessage());
    }

    @Override
    public void onSuccess( com.d.a.c.e<String> responseInfo) {
        listener.onSuccess(responseInfo.a);
    }
}
