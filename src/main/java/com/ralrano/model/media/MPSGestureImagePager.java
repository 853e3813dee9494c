/*
 * Shows one image full screen with pinch zoom. The path and a type code come from the launching
 * intent: type 1 loads the image over the network through MPSImageLoader, type 0 decodes a local
 * file as a thumbnail bounded by 640 by 960, and any other value leaves the view empty. The title
 * back button and the back key both finish the activity.
 */
package com.ralrano.model.media;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.ThumbnailTools;

import uk.co.senab.photoview.PhotoView;

/**
 * 手势图片浏览器
 */
public class MPSGestureImagePager extends BaseActivity {

	private ImageView mBack;
	private PhotoView mGestureImage;
	private String mImagePath;
	private int mImageType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.gesture_image_pager);
		init();
	}


	protected void init() {
		mImagePath = getIntent().getStringExtra("image_path");
		mImageType = getIntent().getIntExtra("image_type", 0);
		mBack = (ImageView) findViewById(R.id.title_back_btn);
		mGestureImage = (PhotoView) findViewById(R.id.gesture_image);
		// Zoom runs from 0.75 to 10 times.
		mGestureImage.setMaximumScale(10f);
		mGestureImage.setMinimumScale(0.75f);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a second quick tap on the back button.
				if(GKUtils.isFastDoubleClick())
					return;

				finish();
			}
		});
		if(1==mImageType){
			MPSImageLoader.showHttpImageForPhotoView(mImagePath,mGestureImage);
			Log.e("加载图片","加载网络图片");
		}else if(0==mImageType){

			Bitmap bmp = ThumbnailTools.getInstance().getImageThumbnail(mImagePath, 640, 960);
			if(bmp!=null){
				Log.e("加载图片","加载本地图片 有图");
				mGestureImage.setImageBitmap(bmp);
			}else{
				// A local image that can't be decoded leaves the view blank.
				Log.e("加载图片","加载本地图片 无图");
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
