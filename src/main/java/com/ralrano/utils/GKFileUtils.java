package com.ralrano.utils;

public class GKFileUtils {

    /** Deletes the file at path if it is there (see ThumbnailTools.deleteFile). */
    public static void deleteFile(String path) {
        ThumbnailTools.getInstance().deleteFile(path);
    }
}
