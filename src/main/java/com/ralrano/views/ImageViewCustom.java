package com.ralrano.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView for thumbnails out of a memory cache: it carries the width its bitmap should be
 * decoded at, and when it is asked to draw a bitmap the cache has already recycled, it tells the
 * CallBackWhenDrawRecycled (which loads the image again) instead of crashing.
 */
public class ImageViewCustom extends ImageView {

	public interface CallBackWhenDrawRecycled {
		void dosthWhenDrawRecycled();
	}

	private CallBackWhenDrawRecycled mCallBack;
	private int mCustomWidth;

	public ImageViewCustom(Context context) {
		super(context);
	}

	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setCallBackWhenDrawRecycled(CallBackWhenDrawRecycled callBack) {
		mCallBack = callBack;
	}

	public void setCustomBitmapWidth(int width) {
		mCustomWidth = width;
	}

	public int getCustomWidth() {
		return mCustomWidth;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (RuntimeException e) {
			// "Canvas: trying to use a recycled bitmap": reload instead.
			if (mCallBack != null) {
				mCallBack.dosthWhenDrawRecycled();
			}
		}
	}
}
