/*
 * Static helpers that show remote images in ImageViews through the application's shared
 * universal-image-loader instance. Each helper builds a fresh DisplayImageOptions with memory and
 * disk caching, EXIF-aware orientation and RGB_565 decoding, then takes one of two paths.
 * displayImage binds the request to the view, so the library itself puts the loading, empty-URL
 * and failure drawables into it. The width/height overloads instead call loadImage with a target
 * size and set the bitmap themselves when loading completes. The video-thumbnail helpers only
 * rewrite the URL and delegate to those sized overloads.
 */
package com.ralrano.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MPSImageLoader {
	
	
	/**
	 * The only helper that sets ImageScaleType.NONE, so the bitmap is decoded at full size instead
	 * of being reduced toward the view's size; the other helpers leave the library default.
	 */
	public static void showHttpImageForPhotoView(String url, final ImageView imageView){
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888 and drops transparency; a
		// 1000×1000 image takes about 2 MB instead of 4 MB.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.display_image_onloading_small)
										.showImageForEmptyUri(R.drawable.display_image_onerror)
										.showImageOnFail(R.drawable.display_image_onerror)
										.imageScaleType(ImageScaleType.NONE)
										.resetViewBeforeLoading(true)
										.cacheInMemory(true)
										.cacheOnDisk(true)
										.considerExifParams(true)
										.bitmapConfig(Bitmap.Config.RGB_565)
										.displayer(new FadeInBitmapDisplayer(300))
										.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
	}

	/**
	 * Small loading drawable, error drawable for an empty URL or a failure, and a 300 ms fade-in
	 * once the bitmap arrives.
	 */
	public static void showHttpImage(String url, final ImageView imageView){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.display_image_onloading_small)
		.showImageForEmptyUri(R.drawable.display_image_onerror)
		.showImageOnFail(R.drawable.display_image_onerror)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
	}
	
	/**
	 * isSmallImage picks only the loading placeholder; an empty URL or a failure always shows the
	 * large loading drawable, not the error one.
	 */
	public static void showHttpImage(String url, final ImageView imageView, boolean isSmallImage){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(isSmallImage ? R.drawable.display_image_onloading_small : R.drawable.display_image_onloading_large)
		.showImageForEmptyUri(R.drawable.display_image_onloading_large)
		.showImageOnFail(R.drawable.display_image_onloading_large)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
	}
	
	/**
	 * Same drawables as showHttpImage(url, imageView) but with no displayer set, so the bitmap
	 * appears without the fade.
	 */
	public static void showHttpImageNotAnim(String url, final ImageView imageView){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.display_image_onloading_small)
		.showImageForEmptyUri(R.drawable.display_image_onerror)
		.showImageOnFail(R.drawable.display_image_onerror)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
	}
	
	/**
	 * One drawable serves as the loading, empty-URL and failure image, with no fade-in.
	 */
	public static void showHttpImageNotAnim(String url, final ImageView imageView, int loadingImageRid){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingImageRid)
		.showImageForEmptyUri(loadingImageRid)
		.showImageOnFail(loadingImageRid)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
	}
	
	/**
	 * The caller picks all three drawables; the fade-in matches the other animated helpers.
	 */
	public static void showHttpImage(String url, final ImageView imageView, int loadingImageRid, int emptyImageRid, int errorImageRid){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingImageRid)
		.showImageForEmptyUri(emptyImageRid)
		.showImageOnFail(errorImageRid)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		MPSApplication.getImageLoader().displayImage(url, imageView, options);
		
	}
	
	/**
	 * width and height become the ImageSize the bitmap is decoded for, not the view's size.
	 * imageView is never handed to the loader, so it changes only in onLoadingComplete: it keeps
	 * its previous content while loading or after a failure, and the placeholder drawables in the
	 * options cannot reach it.
	 */
	public static void showHttpUserImage(String url, final ImageView imageView, int width, int height){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.display_image_onloading_small)
		.showImageForEmptyUri(R.drawable.display_image_onerror)
		.showImageOnFail(R.drawable.display_image_onerror)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	
		ImageSize targetSize = new ImageSize(width, height);
		 MPSApplication.getImageLoader().loadImage(url, targetSize, options, new SimpleImageLoadingListener() {
			 @Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedITmage) {
				 super.onLoadingComplete(imageUri, view, loadedITmage);
				 imageView.setImageBitmap(loadedITmage);
			 }
		 });
	}
	
	/**
	 * Same body as showHttpUserImage; the bitmap is decoded for width × height and set only on
	 * success.
	 */
	public static void showHttpImage(String url, final ImageView imageView, int width, int height){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.display_image_onloading_small)
		.showImageForEmptyUri(R.drawable.display_image_onerror)
		.showImageOnFail(R.drawable.display_image_onerror)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
	
		ImageSize targetSize = new ImageSize(width, height);
		 MPSApplication.getImageLoader().loadImage(url, targetSize, options, new SimpleImageLoadingListener() {
			 @Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedITmage) {
				 super.onLoadingComplete(imageUri, view, loadedITmage);
				 imageView.setImageBitmap(loadedITmage);
			 }
		 });
	}
	
	/**
	 * Sized load with caller-chosen drawables; as with the other loadImage helpers, those
	 * drawables never reach imageView, which is set only on success.
	 */
	public static void showHttpImage(String url, final ImageView imageView, int width, int height, int loadingImageRid, int emptyImageRid, int errorImageRid){
		
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(loadingImageRid)
		.showImageForEmptyUri(emptyImageRid)
		.showImageOnFail(errorImageRid)
		.resetViewBeforeLoading(true)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		
		ImageSize targetSize = new ImageSize(width, height);
		
		 MPSApplication.getImageLoader().loadImage(url, targetSize, options, new SimpleImageLoadingListener() {
			 @Override
			 public void onLoadingComplete(String imageUri, View view, Bitmap loadedITmage) {
				 super.onLoadingComplete(imageUri, view, loadedITmage);
				 imageView.setImageBitmap(loadedITmage);
			 }
		 });
	}
	
	
	/**
	 * Appends a fixed query to url after a '?', so a url that already has a query string ends up
	 * with a second '?'. width and height go only to the decode target size, not into the query.
	 */
	public static void showQiNiuVideoThumb(String url, final ImageView imageView, int width, int height){
		
		String imgUrl = url + "?vframe/jpg/offset/1/w/480/h/320";
		MPSImageLoader.showHttpImage(imgUrl, imageView, width, height);
	}
	
	/**
	 * Same URL rewrite, then the sized overload with caller-chosen drawables.
	 */
	public static void showQiNiuVideoThumb(String url, final ImageView imageView, int width, int height, int loadingImageRid, int emptyImageRid, int errorImageRid){
		
		String imgUrl = url + "?vframe/jpg/offset/1/w/480/h/320";
		MPSImageLoader.showHttpImage(imgUrl, imageView, width, height, loadingImageRid, emptyImageRid, errorImageRid);
	}
	
}
