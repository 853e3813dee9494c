/*
 * Extends the standard JZ player only to notify a VideoPlayListener each time a video starts, so
 * the hosting page can react, for example by hiding its duration label.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JZVideoPlayerStandard;

public class MoblieTaskJZVideoPlayerStandard extends JZVideoPlayerStandard{
	
	private VideoPlayListener mListener;
	
	public MoblieTaskJZVideoPlayerStandard(final Context context) {
		super(context);
	}
	
	public MoblieTaskJZVideoPlayerStandard(final Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setListener(VideoPlayListener listener) {
		this.mListener = listener;
	}
	
	@Override
	public void onStatePreparingChangingUrl(int screen, long position) {
		super.onStatePreparingChangingUrl(screen, position);
	}
	 
	@Override
	public void startVideo() {
		super.startVideo();
		// The listener is optional and is called only after the base class's startVideo returns.
		if (mListener != null) {
			mListener.startVideoPlay();
		}
	}
}
