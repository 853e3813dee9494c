package com.ralrano.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Thumbnails with a file copy (for uploads): loads through ThumbnailTools and saves the bitmap
 * under the app's thumbnail folder.
 */
public class GKThumbUtils {

    public enum ThumbType {
        Image, Video
    }

    public interface OnThumbLoadListener {
        void onThumbLoad(ThumbEntity entity, String path);
    }

    /** a thumbnail bitmap and the file it was saved to */
    public static class ThumbEntity {
        private final Bitmap bitmap;
        private final String path;

        public ThumbEntity(Bitmap bitmap, String path) {
            this.bitmap = bitmap;
            this.path = path;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getPath() {
            return path;
        }
    }

    private static GKThumbUtils instance;

    public static synchronized GKThumbUtils getInstance() {
        if (instance == null) {
            instance = new GKThumbUtils();
        }
        return instance;
    }

    /**
     * Returns the thumbnail at once when it is in memory; otherwise null, and the listener gets
     * it (or null) once loaded.
     */
    public ThumbEntity getThumbnail(ThumbType type, final String path, int width, int height,
                                    final OnThumbLoadListener listener) {
        ThumbnailTools.ThumbnailType t = type == ThumbType.Video
                ? ThumbnailTools.ThumbnailType.Video : ThumbnailTools.ThumbnailType.Image;
        Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(t, path, width, height,
                new ThumbnailTools.LoadThumbnailCallBack() {
                    @Override
                    public void onLoad(Bitmap bp, String mediaPath) {
                        if (listener != null) {
                            listener.onThumbLoad(bp == null ? null : toEntity(bp, mediaPath), mediaPath);
                        }
                    }
                });
        return bitmap == null ? null : toEntity(bitmap, path);
    }

    private ThumbEntity toEntity(Bitmap bitmap, String mediaPath) {
        String name = "thumb-" + new File(mediaPath).getAbsolutePath().hashCode() + ".jpg";
        String saved = GKImageUtils.saveBitmap(bitmap,
                com.ralrano.persistence.Constants.GIKOO_PRIVATE_DIR + "thumb/", name);
        return new ThumbEntity(bitmap, saved);
    }
}
