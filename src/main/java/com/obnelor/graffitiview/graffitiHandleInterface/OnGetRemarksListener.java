/*
 * Callback for fetching remarks: success gives the remarks text and board id, failure gives a code
 * and message.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 备注接口回调
 */
public interface OnGetRemarksListener {
    void onSuccess(String remarks, int boardId);

    void onFailed(int code, String msg);
}
