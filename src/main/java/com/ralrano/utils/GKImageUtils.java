package com.ralrano.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Static image helpers. Rotation and thumbnails are ThumbnailTools' (one implementation); this
 * class adds saving a bitmap under a chosen folder and name.
 */
public class GKImageUtils {

    /** EXIF rotation of the picture at path (0, 90, 180, 270) */
    public static int getImageRoateDegree(String path) {
        return ThumbnailTools.getInstance().getImageRoateDegree(path);
    }

    public static Bitmap rotateImage(int degree, Bitmap bitmap) {
        return ThumbnailTools.getInstance().rotateImage(degree, bitmap);
    }

    public static Bitmap getVideoThumbnail(String path, int width, int height) {
        return ThumbnailTools.getInstance().getVideoThumbnail(path, width, height);
    }

    /**
     * Saves bitmap as dir/name (JPEG; PNG when name ends in "png") and returns the path, or ""
     * when it could not be written. A null dir or name gives a time-named file in the app's
     * image folder.
     */
    public static String saveBitmap(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return "";
        }
        if (dir == null) {
            dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/gikoo/.private/images/";
        }
        if (name == null) {
            name = System.currentTimeMillis() + ".jpg";
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, name);
        Bitmap.CompressFormat format = name.toLowerCase().endsWith("png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
