// Stand-in for the MeiQia customer-service chat SDK (com.meiqia.meiqiasdk, not served by any registry):
// the image loader the app plugs into the chat screen.
package com.meiqia.meiqiasdk.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

public interface MQImageLoader {

    void displayImage(ImageView imageView, String path, int defaultImageResId, int errorImageResId, int width,
                      int height, MQDisplayImageListener displayImageListener);

    void downloadImage(Context context, String path, MQDownloadImageListener downloadImageListener);

    interface MQDisplayImageListener {
        void onSuccess(View view, String path);
    }

    interface MQDownloadImageListener {
        void onSuccess(String path, Bitmap bitmap);

        void onFailed(String path);
    }
}
