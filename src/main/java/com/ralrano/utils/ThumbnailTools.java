/*
 * Produces scaled thumbnails of image and video files, caching them in memory and decoding off the
 * calling thread. loadImageThumbnail checks an LruCache keyed by media path. On a miss it returns
 * null and queues work on a single-thread pool. That work decodes a downsampled image rotated by
 * its EXIF orientation, or a video frame. It then posts the bitmap back through a Handler to the
 * callback and caches it. The shared instance owns the cache and pool, so all callers share one
 * worker queue and a memory budget of a quarter of the maximum heap. It can also save a bitmap to
 * a fixed external-storage folder and delete files by path.
 */
package com.ralrano.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;

import com.ralrano.oem.controller.AppConfig;

import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailTools {

	/**
	 * A single thread, so queued thumbnails are produced one at a time in submission order.
	 */
	private ExecutorService mImageThreadPool = Executors.newFixedThreadPool(1);

	private static ThumbnailTools mInstance = null;

    private LruCache<String,Bitmap> mMemoryCache;

    private ThumbnailTools(){
        // Get the Max available memory.
        int maxMemory =  (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/4th of the available memory for this memory cache.
        int cacheSize = maxMemory / 4;

        // Both the limit and sizeOf are in KB: a 256 MB heap gives 262144 KB and a 65536 KB cache.
        // Integer division counts a bitmap under 1 KB as 0.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather
                // than number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

	public static ThumbnailTools getInstance(){
		if (mInstance == null) {
			synchronized (ThumbnailTools.class) {
				if (mInstance == null) {
					mInstance = new ThumbnailTools();
				}
			}
		}
		return mInstance;
	}

	public static enum ThumbnailType {
		Image, Video
	}

	public static interface LoadThumbnailCallBack {
		public void onLoad(Bitmap bp,String mediaPath);
	}

	/**
	 * 加载缩略图
	 * 
	 * @param type
	 *            缩略图类型
	 * @param mediaPath
	 *            图片或视频的路径
	 * @param width
	 *            要求的宽
	 * @param height
	 *            要求的高
	 */
	public Bitmap loadImageThumbnail(final ThumbnailType type,
			final String mediaPath,final int width,final int height,
			final LoadThumbnailCallBack callback) {
        // A cache hit is returned directly and the callback is never called; a miss returns null
        // and delivers the bitmap later through the callback, which must then be non-null.
        Bitmap bitmap = getBitmapFromMemCache(mediaPath);
        // The Handler binds to the calling thread's Looper, so the caller must be on a Looper
        // thread such as the main thread, and onLoad runs there.
        final Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                callback.onLoad((Bitmap) msg.obj,mediaPath);
            }
        };
        if(bitmap == null){
            mImageThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap bp = null;
                    if(type == ThumbnailType.Image){
                        bp = getImageThumbnail(mediaPath,width,height);
                        int degree = getImageRoateDegree(mediaPath);
                        if(degree != 0){
                            bp = rotateImage(degree,bp);
                        }
                    }else if(type == ThumbnailType.Video){
                        bp = getVideoThumbnail(mediaPath,width,height);
                    }
                    // The message goes out before caching. A null bitmap still reaches the
                    // callback but is not cached, so a later call retries the decode.
                    Message message = handler.obtainMessage();
                    message.obj = bp;
                    handler.sendMessage(message);
                    // Two loads of the same path queued before either finishes both decode;
                    // addBitmapToMemoryCache keeps whichever result arrives first.
                    addBitmapToMemoryCache(mediaPath,bp);
                }
            });
        }
        return bitmap;
	}

    private Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Stores only when the key is absent and the bitmap is non-null, so an earlier entry is never
     * replaced.
     */
    private void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            if(bitmap != null)
            mMemoryCache.put(key, bitmap);
        }
    }

	/**
	 * 获取图片缩略图
	 */
	public Bitmap getImageThumbnail(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass fills only outWidth and outHeight and returns no pixels.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		options.inJustDecodeBounds = false;
		int h = options.outHeight;
		int w = options.outWidth;
		// The smaller ratio keeps the decoded image at least as large as requested on both sides.
		// For 4000x3000 to 200x200, beWidth is 20, beHeight is 15, and be is 15, which the decoder
		// may round down to a power of two. width and height must be positive or these divisions
		// throw.
		int beWidth = w / width;
		int beHeight = h / height;
		int be = 1;
		if (beWidth < beHeight) {
			be = beWidth;
		} else {
			be = beHeight;
		}
		// A ratio of 0 (image smaller than the request) or a negative one (bounds of -1 from an
		// undecodable file) falls back to 1, meaning full size.
		if (be <= 0) {
			be = 1;
		}
		options.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(path, options);
		// Crops the centre to exactly width by height and recycles the intermediate bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 获取视频缩略图
	 */
	public Bitmap getVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = null;
		// Takes a MINI_KIND frame and then crops it like an image; an unreadable video yields
		// null.
		bitmap = ThumbnailUtils.createVideoThumbnail(path,
				MediaStore.Video.Thumbnails.MINI_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	/**
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * @return degree旋转的角度
	 */
	public int getImageRoateDegree(String path) {
		int degree = 0;
		ExifInterface exifInterface = null;
		try {
			exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to a degree. Mirrored orientations, a missing tag
			// and an IOException all give 0.
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 */
	public Bitmap rotateImage(int angle, Bitmap bitmap) {
		// 图片旋转矩阵
		Matrix matrix = new Matrix();
		// For 90 and 270 the result has width and height swapped.
		matrix.postRotate((float) angle);
		// 得到旋转后的图片
		Bitmap rotaBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The input is recycled, so callers must not use the bitmap they passed in after this
		// call.
		bitmap.recycle();
		return rotaBitmap;
	}

	/**
	 * 将bitmap保存到本地
	 * 
     * @param path
     *            文件名（包含扩展名）
     *
     */
    public String saveBitmap(Bitmap bitmap, String path) {

        // path gives the format: a name ending in "jpg" gives JPEG, anything else (including
        // "jpeg") gives PNG. The file name is the hash of the token and that name, so each source
        // gets its own file.
        File dirPath = new File(Environment.getExternalStorageDirectory()
                + "/00gikoo/bitmap/");
        // The result of mkdirs is not checked; if the folder is missing, opening the stream fails,
        // the exception is caught, and the path is still returned.
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        String fileName = "tmp-" + EncryptUtil.getMD5String(AppConfig.getToken() + path);

        if (path.toLowerCase().endsWith("jpg")) {
            // jpg
            format = Bitmap.CompressFormat.JPEG;
            fileName = fileName + ".jpg";
        } else {
            // png
            format = Bitmap.CompressFormat.PNG;
            fileName = fileName + ".png";
        }

        File file = new File(Environment.getExternalStorageDirectory()
                + "/00gikoo/bitmap/", fileName);
        // Saving the same path again under the same token replaces the earlier file.
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 affects JPEG only; PNG output is lossless and ignores it.
            bitmap.compress(format, 90, out);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returned even when writing failed, so callers cannot take this path as proof the file
        // exists.
        return file.getAbsolutePath();
    }

	/**
	 * 删除文件
	 * 
	 * @param fileName
	 */
	public void deleteFile(String fileName) {
		// Null or empty names are ignored, and whether the delete succeeded is not reported.
		if (GeneralTools.isEmpty(fileName)) {
			return;
		}
		try {
			File file = new File(fileName);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
