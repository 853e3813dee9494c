/*
 * Callback from a file-hash check, giving the local path of a file that still needs uploading.
 */
package com.obnelor.graffitiview.graffitiHandleInterface;

/**
 * 文件检查回调：服务器上还没有这个文件时给出需要上传的文件路径
 */
public interface OnCheckFileHashListener {
    void onFileCheck(String filePath);
}
