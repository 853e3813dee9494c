/*
 * Callbacks for the stages of a courseware upload: start with name, type and hash; progress as a
 * percentage; and finish with a success flag and the server response.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 课件上传回调
 */
public interface OnUpLoadTextBookListener {
    void onStartUpload(String filename, String fileType, String fileHash);

    /** current 为百分比，total 为 100 */
    void onUploadProgress(String filename, int current, int total);

    void onUpladFinish(String filename, boolean isSuccess, String response);
}
