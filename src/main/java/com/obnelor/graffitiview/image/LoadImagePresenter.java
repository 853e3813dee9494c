/*
 * Downloads one page image per call on a new thread, decodes it to a Bitmap, and posts the result
 * to the main looper, so the callback runs on the UI thread. Success passes the bitmap with the
 * page it was requested for. A non-200 status, an exception or undecodable data leads to the
 * failure callback.
 */
package com.obnelor.graffitiview.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在后台线程下载课件页图片，结果在主线程交给回调
 */
public class LoadImagePresenter implements ImagePresenter {
    private final WhiteBoardCallback mCallback;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public LoadImagePresenter(Context context, WhiteBoardCallback callback) {
        mCallback = callback;
    }

    @Override
    public void loadImage(final String url, final int page) {
        // Each request gets its own thread, so loads can finish out of order; the page number
        // returned with the bitmap lets the receiver match results to requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() == 200) {
                        InputStream in = c.getInputStream();
                        // decodeStream returns null for data that is not an image, and that null
                        // is reported as a failure.
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final Bitmap result = bitmap;
                // The result is handed back through the main-thread Handler because the callback
                // may touch views.
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            mCallback.downLoadImageSuc(result, page);
                        } else {
                            mCallback.downLoadImageFal();
                        }
                    }
                });
            }
        }).start();
    }
}
