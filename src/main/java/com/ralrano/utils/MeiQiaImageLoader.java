package com.ralrano.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.meiqia.meiqiasdk.imageloader.MQImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MeiQiaImageLoader implements MQImageLoader {

	/**
	 * 初始化ImageLoader
	 *
	 * @param context
	 */
	private void initImageLoader(Context context) {
		// Initialises only when nothing has done so yet; if the singleton was already set up, that
		// configuration stays and this three-thread pool is never used.
		if (!ImageLoader.getInstance().isInited()) {
			//创建默认的ImageLoader配置参数
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
					//线程池内加载的数量
					.threadPoolSize(3)
					.defaultDisplayImageOptions(new DisplayImageOptions.Builder()
							.cacheInMemory(true)
							.cacheOnDisk(true)
							.build()
					)
					.build();
			//初始化ImageLoader
			ImageLoader.getInstance().init(configuration);
		}
	}


	@Override
	public void displayImage(ImageView imageView, String path, int defaultImageResId, int errorImageResId, int width, int height, final MQDisplayImageListener displayImageListener) {
		initImageLoader(imageView.getContext());
		if (path == null) {
			path = "";
		}
		if (!path.startsWith("http") && !path.startsWith("file")) {
			path = "file://" + path;
		}
		//图片显示配置
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageResId)
				.showImageOnFail(errorImageResId)
				.cacheInMemory(true)
				.build();

		ImageSize targetSize = new ImageSize(width, height);

		// Only success is reported; on failure displayImageListener hears nothing and the view
		// shows errorImageResId. These options set memory caching only, not disk caching.
		ImageLoader.getInstance().displayImage(path, new ImageViewAware(imageView), options, targetSize, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (displayImageListener != null) {
					displayImageListener.onSuccess(view, imageUri);
				}
			}
		}, null);
	}

	@Override
	public void downloadImage(final Context context, String path, final MQDownloadImageListener downloadImageListener) {
		initImageLoader(context);
		if (!path.startsWith("http") && !path.startsWith("file")) {
			path = "file://" + path;
		}
		// Reports both outcomes: onSuccess with the decoded bitmap, onFailed with the URI.
		ImageLoader.getInstance().loadImage(path, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (downloadImageListener != null) {
					downloadImageListener.onSuccess(imageUri, loadedImage);
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (downloadImageListener != null) {
					downloadImageListener.onFailed(imageUri);
				}
			}
		});
	}
}
