/*
 * Saves a bitmap as a JPEG in the app's cache directory on a new thread. It then uploads that file
 * through TextBookApi.post as a textbook, with room 0 and JPG output.
 */
package com.obnelor.graffitiview.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 把拍下的照片存成 JPG 后作为课件上传
 */
public class PhotoUploader {
    private final Handler mHandler;

    public PhotoUploader(Handler handler) {
        mHandler = handler;
    }

    public void upload(final Context context, final Bitmap bitmap, final String fileIdentifiedCode, final int userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The file name is the identifying code plus ".jpg", so a second upload with
                    // the same code overwrites the earlier cache file.
                    File file = new File(context.getCacheDir(), fileIdentifiedCode + ".jpg");
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        // Quality is 90 of 100. Closing in finally releases the file even if
                        // compression throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    } finally {
                        out.close();
                    }
                    // The MD5 comes from the file just written, and the server's reply is not
                    // looked at.
                    TextBookApi.post("live/UploadTextBook?FileName=" + file.getName() + "&FileHash=" + TextBookApi.md5(file)
                            + "&Code=" + fileIdentifiedCode + "&UserID=" + userId + "&RoomID=0&Output=JPG", null, file);
                } catch (Exception e) {
                    // Failures only print a stack trace, and the caller gets no callback of any
                    // kind.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
