/*
 * Results of background downloads: a decoded page image with its page number, or a failure; and
 * success or failure of an audio download.
 */
package com.obnelor.graffitiview.image;

import android.graphics.Bitmap;

/**
 * 课件图片与音频下载结果
 */
public interface WhiteBoardCallback {
    void downLoadImageSuc(Bitmap bitmap, int page);

    void downLoadImageFal();

    void downLoadMusicSuc();

    void downLoadMusicFal();
}
