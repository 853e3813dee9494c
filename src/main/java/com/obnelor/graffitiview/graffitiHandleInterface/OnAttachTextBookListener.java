/*
 * Callback for attaching external courseware, with a success flag and the raw response.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 外部课件接入回调
 */
public interface OnAttachTextBookListener {
    void onAttach(boolean isSuccess, String response);
}
