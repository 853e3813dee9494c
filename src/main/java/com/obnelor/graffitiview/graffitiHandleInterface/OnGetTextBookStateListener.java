/*
 * Callback for the courseware conversion state, together with the file hash, extension and any
 * error code.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 课件转换状态回调：state 0 转换中，1 成功，2 失败
 */
public interface OnGetTextBookStateListener {
    void onTextBookState(int state, String fileHash, String fileExt, String errorCode);
}
