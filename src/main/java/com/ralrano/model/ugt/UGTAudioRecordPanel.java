/*
 * Progress bar that shows an audio panel's recording and playback states through background
 * drawables and a one-second countdown that moves progress from 10 to 90. recording() and
 * playing() start a countdown only when none is running, and unStart() and finish() cancel it and
 * reset progress to zero. All four methods share mCountDownTimer: it is non-null while a run is in
 * progress. Only a recording counts elapsed seconds into mDuration, which getDuration returns.
 */
package com.ralrano.model.ugt;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ralrano.phone.R;

public class UGTAudioRecordPanel extends ProgressBar {

	/**
	 * Progress runs between these bounds, not 0 to 100, so a started bar shows 10 and a completed
	 * run shows 90 before the reset.
	 */
	private final int MIN_PROGRESS = 10;
	private final int MAX_PROGRESS = 90;
	/**
	 * Value is in seconds: startCountDownTimer multiplies it by 1000, giving a 180000 ms recording
	 * limit.
	 */
	private int mMaxMS = 180;
	
	private Context mContext;
	/**
	 * Non-null only while a countdown runs; recording() and playing() refuse to start while it is
	 * set.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Seconds counted for the last recording; playing() neither resets nor changes it.
	 */
	private int mDuration;
	
	public UGTAudioRecordPanel(Context context) {
		this(context, null);
	}
	
	public UGTAudioRecordPanel(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UGTAudioRecordPanel(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		setBackgroundResource(R.drawable.ugt_audio_panel_red);
	}
	
	public void unStart() {
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		
		setBackgroundResource(R.drawable.ugt_audio_panel_red);
		setProgress(0);
	}
	
	public void finish() {
		if (null != mCountDownTimer) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		
		setBackgroundResource(R.drawable.ugt_audio_panel_green_light);
		setProgress(0);
	}
	
	public void recording() {
		// A running countdown, from either recording or playback, blocks a new recording; only a
		// toast is shown.
		if (null != mCountDownTimer) {
			Toast.makeText(mContext, "正在录音中", Toast.LENGTH_SHORT).show();
			return;
		}

		setBackgroundResource(R.drawable.ugt_audio_panel_yellow_dark);
		setProgressDrawable(mContext.getResources().getDrawable(R.drawable.ugt_audio_panel_recording_bg));
		setProgress(MIN_PROGRESS);
		startCountDownTimer(mMaxMS, true);
	}
	
	public void playing(int duration) {
		if (null != mCountDownTimer) {
			Toast.makeText(mContext, "录音正在播放", Toast.LENGTH_SHORT).show();
			return;
		}
		
		setBackgroundResource(R.drawable.ugt_audio_panel_green_light);
		setProgressDrawable(mContext.getResources().getDrawable(R.drawable.ugt_audio_panel_playing_bg));
		setProgress(MIN_PROGRESS);
		// duration is in seconds and is not added to mDuration, because calcTime is false.
		startCountDownTimer(duration, false);
	}
	
	public int getDuration() {
		return mDuration;
	}
	
	private void startCountDownTimer(int maxMS, final boolean calcTime) {
		if (calcTime) {
			mDuration = 0;
		}
		
		// Progress added per tick: 80 units spread over maxMS ticks, e.g. 80 / 180 ≈ 0.444 per
		// second for a full recording.
		final float factor = (MAX_PROGRESS - MIN_PROGRESS) * 1.0f / (maxMS * 1.0f);
		mCountDownTimer = new CountDownTimer(maxMS * 1000, 1000) {
			
			// Kept as a float so fractional steps add up; setProgress receives the truncated int.
			float progress = (float) MIN_PROGRESS;
			@Override
			public void onTick(long millisUntilFinished) {
				progress += factor;
				
				if (progress >= MAX_PROGRESS) {
					progress = MAX_PROGRESS;
				}
				Log.v("tbp", "factor:" + factor + ", progress:" + progress);
				setProgress((int) progress);
				
				if (calcTime) {
					mDuration++;
				}
			}
			
			@Override
			public void onFinish() {
				if (calcTime) {
					// Counts the final interval, which ends in onFinish rather than in a tick.
					mDuration++;
				}
				
				setProgress(MAX_PROGRESS);
				
				// After 200 ms the panel takes the finished look, but only if no new countdown has
				// started meanwhile; the field is cleared just below, before this can run.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (null == mCountDownTimer) {
							finish();
						}
					}
				}, 200);
				
				// Clearing it lets recording() or playing() start again.
				mCountDownTimer = null;
			}
		};
		
		mCountDownTimer.start();
	}
}
