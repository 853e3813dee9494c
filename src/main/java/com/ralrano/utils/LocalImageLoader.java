/*
 * Loads local image files off the UI thread into ImageViewCustom views and keeps decoded bitmaps
 * in a MemoryCache keyed by file path. displayImage records, per view hash code, the path that
 * view should show. It serves cache hits at once; otherwise it shows an optional placeholder and
 * queues a PhotosLoader on a five-thread pool. PhotosLoader decodes under a per-path lock, caches
 * the bitmap and posts a BitmapDisplayer through the main-thread Handler. Each stage re-checks the
 * recorded path, so a view rebound to another path is not given a stale bitmap.
 */
package com.ralrano.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.ralrano.views.ImageViewCustom;

import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 本地图片加载类，在线程池中加载本地图片，并缓存在内存中。
 */
public class LocalImageLoader {
	public static LocalImageLoader instance = null;
	private MemoryCache memoryCache = new MemoryCache();
	/**
	 * Latest load task per view, kept so that a new request for the same view can cancel the
	 * unfinished one; weak keys let views that are gone drop out.
	 */
	private final Map<ImageView, Future> futureMap;
	private Context ctx;
	int thumbnailsType = 3; // 缩略图类型

	/**
	 * Maps a view's hash code to the path that view should show now; every reuse check compares a
	 * task's path against this map.
	 */
	private Map<Integer, String> imageViews;
	Handler handler=new Handler();//handler to display images in UI thread
	private ExecutorService executorService4LocalPic ;
	/**
	 * One lock per path, so two tasks for the same file decode one after the other rather than at
	 * once; weak keys let unused locks be collected.
	 */
	private final Map<String, ReentrantLock> uriLocks;
	private ContentResolver contentResolver;

	/**
	 * Creates the loader, always with a thread pool, on the first call; later calls return it and
	 * ignore their context until shutDown sets instance back to null.
	 */
	public static LocalImageLoader getInstance(Context context) {

		if (instance == null) {
			instance = new LocalImageLoader(context, true);
		}
		return instance;
	}

	/**
	 * @param context
	 * @param createThreadPool
	 *            为true时创建加载图片的线程池
	 */
	private LocalImageLoader(Context context, boolean createThreadPool) {

		if(createThreadPool){
			executorService4LocalPic = Executors.newFixedThreadPool(5);
		}
		this.ctx = context;
		contentResolver = context.getContentResolver();
		memoryCache = new MemoryCache();
		imageViews = Collections
				.synchronizedMap(new HashMap<Integer, String>());
		futureMap = Collections
				.synchronizedMap(new WeakHashMap<ImageView, Future>());
		uriLocks = new WeakHashMap<String, ReentrantLock>();
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Both sides must exceed the limits: a 720x1280 screen selects MINI_KIND, while 480x800 or
		// 540x800 selects MICRO_KIND.
		if (width > 480 && height > 800) {
			thumbnailsType = MediaStore.Images.Thumbnails.MINI_KIND;
		} else {
			thumbnailsType = MediaStore.Images.Thumbnails.MICRO_KIND;

		}

	}



	/**
	 * The recycled-drawable callback re-runs this same request, so a view whose bitmap was
	 * recycled loads it again. A defaultResourceId of -1 means no placeholder. An empty url shows
	 * only the placeholder, and isLoadOnlyFromCache stops after the placeholder on a cache miss.
	 */
	public void displayImage(final ImageViewCustom imageView, final String url, final int defaultResourceId, final long id,final boolean isLoadOnlyFromCache) {
		imageView.setCallBackWhenDrawRecycled(new ImageViewCustom.CallBackWhenDrawRecycled() {
			
			@Override
			public void dosthWhenDrawRecycled() {				
				displayImage(imageView,url, defaultResourceId, id,isLoadOnlyFromCache);
			}
		});
		if(TextUtils.isEmpty(url)){
		   if(defaultResourceId!=-1){			  
			   imageView.setImageResource(defaultResourceId);
			}
		   return;
		} 
		// Recorded before the cache lookup so that any task still running for this view's previous
		// path sees a mismatch and drops its result.
		imageViews.put(imageView.hashCode(), url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);

		} else {	
			if(defaultResourceId!=-1){
				   imageView.setImageResource(defaultResourceId);
			}		   
			if(isLoadOnlyFromCache){
				return;
			}
			queuePhoto(url, imageView, 0, id);
			
		}

	}

	private void queuePhoto(String url, ImageViewCustom imageView, int thumbnailType, long id) {
		ImageInfo p = new ImageInfo(url, imageView, getLockForUri(url),
				thumbnailType,id);

		// 说明当前的imageView已经有一个任务在执行，但是还没有执行完毕，取消当前的把最新的图片展示出来
		Future future = futureMap.get(imageView);
		if (future != null && (!future.isCancelled() && !future.isDone())) {
			future.cancel(true);
		}

		// After shutDown this skips the submit, and the view keeps its placeholder.
		if (!executorService4LocalPic.isShutdown()) {
			future = executorService4LocalPic.submit(new PhotosLoader(p));
			futureMap.put(imageView, future);
		}
	}

	/**
	 * 执行的线程，加载图片
	 *
	 */
	class PhotosLoader implements Runnable {
		ImageInfo imageInfo;

		PhotosLoader(ImageInfo imageInfo) {
			this.imageInfo = imageInfo;
		}

		@Override
		public void run() {
			// Locked before the try so that the finally unlocks a lock that is held, including on
			// the early return.
			final ReentrantLock loadFromUriLock = imageInfo.loadFromUriLock;
			loadFromUriLock.lock();
			int imageWidth = imageInfo.imageView.getCustomWidth();
			Bitmap bmp = null;
			File imageFile=null;
			try {

				if (imageViewReused(imageInfo)) {
					removeMappingIfOwn(imageInfo);
					return;
				}
				// An id other than -1 scales the file into a 400 by 400 box in FIT_TO_WIDTH mode
				// and rotates it by the degree GKImageUtils reports. With -1 the file is decoded,
				// if it exists, sampled down toward the view's custom width.
				if(imageInfo.id != -1){
					bmp = ImageResizer.resize(new File(imageInfo.url), 400, 400, ResizeMode.FIT_TO_WIDTH);
					int degree = GKImageUtils.getImageRoateDegree(imageInfo.url);
					if(bmp != null && degree != 0){
						bmp = GKImageUtils.rotateImage(degree, bmp);
					}
				}else{
					imageFile = new File(imageInfo.url);
					if(imageFile != null && imageFile.exists()){
						bmp = compressWithWidth(imageInfo.url, imageWidth);
					}
				}
				// Any exception leaves bmp null, so nothing is cached and the displayer later
				// leaves the placeholder in place.
				if(bmp != null){
					memoryCache.put(imageInfo.url, bmp);
				}
			} catch (Exception e) {
			} finally {
				loadFromUriLock.unlock();
			}

			// Checked again because the view may have been rebound to another path while the
			// decode ran.
			if (imageViewReused(imageInfo)) {
				removeMappingIfOwn(imageInfo);
				return;
			}

			// 更新UI显示图片,在主线程里更新UI
			handler.post(new BitmapDisplayer(bmp, imageInfo));
		}

	}

	/**
	 * Decodes twice: first bounds only, to read outWidth, then pixels with inSampleSize set from
	 * the width ratio. Returns null for an empty path, a failed decode, an exception or
	 * OutOfMemoryError.
	 */
	public Bitmap compressWithWidth(String filePath, float width) {

		if (filePath == null || filePath.length() == 0) {
			return null;
		}

		Bitmap re = null;

		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BitmapFactory.decodeFile(filePath, options);

			try {
				options.inJustDecodeBounds = false;
				int scale = 1;
				if (width > 0) {
					// This is truncating division. A 1200-pixel-wide file with a width of 300
					// gives 4, and with 500 gives 2 (2.4 truncated). A width wider than the file
					// gives 0, which the next line turns into 1.
					scale = (int) (((float) options.outWidth) / width);
				}
				scale = scale > 0 ? scale : 1;
				options.inSampleSize = scale;

				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				if (bitmap != null) {
					re = bitmap;
				}
			} catch (OutOfMemoryError e) {
			}

		} catch (Exception e) {
		}

		return re;
	}

	/**
	 *  imageInfo相关信息赋值
	 *
	 */
	private class ImageInfo {
		/**
		 * 图片的url
		 */
		public String url;
		/**
		 * imageView
		 */
		public ImageViewCustom imageView;
		public ReentrantLock loadFromUriLock;
		public long id;

		public ImageInfo(String url, ImageViewCustom imageView,
				ReentrantLock loadFromUriLock, int thumbnailType, long id) {
			this.url = url;
			this.imageView = imageView;
			this.loadFromUriLock = loadFromUriLock;
			this.id = id;
		}
	}
	/**
	 * 判断该ImageView是否已被复用来显示其他图片，如果是，就不让其显示
	 * 
	 * @param imageInfo
	 * @return
	 */
	boolean imageViewReused(ImageInfo imageInfo) {
		// Compares this task's path with the latest path recorded for the view's hash code; a
		// missing entry also counts as reused.
		String tag = imageViews.get(imageInfo.imageView.hashCode());
		if (tag == null || !tag.equals(imageInfo.url))
			return true;
		return false;
	}

	/**
	 * Removes the entry only while it still holds this task's path, so a newer request's mapping
	 * survives. Locking the map makes the check and the removal one step.
	 */
	private void removeMappingIfOwn(ImageInfo imageInfo) {
		synchronized (imageViews) {
			if (imageInfo.url.equals(imageViews.get(imageInfo.imageView.hashCode()))) {
				imageViews.remove(imageInfo.imageView.hashCode());
			}
		}
	}

	private ReentrantLock getLockForUri(String uri) {
		ReentrantLock lock = uriLocks.get(uri);
		if (lock == null) {
			lock = new ReentrantLock();
			uriLocks.put(uri, lock);
		}
		return lock;
	}

	/**
	 * 
	 * UI 更新图片显示
	 *
	 */
	class BitmapDisplayer implements Runnable {
		// 图片
		Bitmap bitmap;
		ImageInfo imageInfo;

		public BitmapDisplayer(Bitmap bitmap, ImageInfo imageInfo) {
			this.bitmap = bitmap;
			this.imageInfo = imageInfo;
		}

		@Override
		public void run() {

			// Final check on the UI thread, right before the view is changed.
			if (imageViewReused(imageInfo))
				return;

			if (bitmap != null) {
				imageInfo.imageView.setImageBitmap(bitmap);

			}
		}
	}

	public Bitmap getBitmapFromCache(String url) {
		if (url != null) {
			return memoryCache.get(url);
		} else {
			return null;
		}
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	/**
	 * 清理缓存
	 */
	public void clearCache() {
		memoryCache.clearAll();
	}


	/**
	 * 退出加载图片时，关闭所有的线程
	 */
	public void shutDown() {

		shutdownAndAwaitTermination(executorService4LocalPic);
		instance = null;
	}

	/**
	 * Rejects new tasks and interrupts running ones, then returns without waiting for them to end.
	 */
	private void shutdownAndAwaitTermination(ExecutorService pool) {
		pool.shutdown(); // Disable new tasks from being submitted
		pool.shutdownNow(); // 尝试中断正在执行的任务

	}

}
