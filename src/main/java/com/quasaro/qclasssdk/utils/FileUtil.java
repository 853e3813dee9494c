/*
 * Turns a Uri from a file or image picker into a file path. A file Uri gives its path directly.
 * Document Uris from the external storage, downloads and media providers are mapped to a path, or
 * to a content Uri plus a row id. Anything else queries the _data column, with the Uri's own path
 * as the final fallback.
 */
package com.quasaro.qclasssdk.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选择文件/图片返回的 Uri 转成文件路径
 */
public class FileUtil {
    /** 文档选择器（ACTION_GET_CONTENT）返回的 Uri */
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // A document id such as primary:Download/a.pdf gives the external storage root
                // plus /Download/a.pdf. The part before the colon is not used, and an id with no
                // colon gives the root followed by a slash.
                return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
            }
            if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return getDataColumn(context, uri, null, null);
                }
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The prefix picks the media table. image:42 queries the images table for _id 42,
                // video picks the video table, and any other prefix picks the audio table.
                Uri contentUri = "image".equals(split[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
            }
        }
        // Reached for Uris that are not document Uris, and for document Uris from other providers.
        return getDataColumn(context, uri, null, null);
    }

    /** 图库（ACTION_PICK）返回的 Uri */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] args) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Returns the first row's _data value, which may itself be null.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Used when there is no row or when the query fails.
        return uri.getPath();
    }
}
