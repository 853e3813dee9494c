/*
 * Adapts an xUtils string request callback to an OnGetRemarksListener, passing failures on as a
 * message and successes on as the raw response text.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;

class GraffitiInstance$16 extends com.lidroid.xutils.http.callback.RequestCallBack<String> {
    final  GraffitiInstance instance;
    final  OnGetRemarksListener listener;

    GraffitiInstance$16( GraffitiInstance graffitiInstance,  OnGetRemarksListener onGetRemarksListener) {
        this.instance = graffitiInstance;
        this.listener = onGetRemarksListener;
    }

    @Override
    public void onFailure(com.lidroid.xutils.exception.HttpException exception, String msg) {
        // Only the exception's message reaches the listener; the msg argument is not used.
        listener.onFailure(exception.getMessage());
    }

    @Override
    public void onSuccess( com.lidroid.xutils.http.ResponseInfo<String> responseInfo) {
        // The response body is handed over as a string, unparsed.
        listener.onSuccess(responseInfo.result);
    }
}
