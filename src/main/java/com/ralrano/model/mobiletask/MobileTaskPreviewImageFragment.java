/*
 * Shows one captured task item as a pager page: a large image, its description and, when the item
 * has an audio note, a play/pause control with an animated indicator and a running mm:ss counter.
 * onCreate inflates the layout once, and initDatas fills it from the SDCardChildBean in the
 * arguments, loading the picture from the network or from a downsized, rotation-corrected local
 * file. Audio follows a three-state machine held in mAudioStatus (NONSTART, PLAYING, PAUSED).
 * onClick drives it, onPause and setUserVisibleHint force PLAYING into PAUSED, and playback
 * completion returns it to NONSTART. The MediaPlayer field is released in onDestroy.
 */
package com.ralrano.model.mobiletask;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;
import java.io.IOException;

public class MobileTaskPreviewImageFragment extends Fragment implements View.OnClickListener{
	private RelativeLayout mRootLayout;
	private SDCardChildBean mBean;
	private ImageView mImageBig;
	private RelativeLayout mRecordStartLayout;
	private TextView mTextEdit;
	private static final int NONSTART = 0;
	private static final int PLAYING = 1;	
	private static final int PAUSED = 2;
	/**
	 * Only onClick, the completion listener and the pause paths move this between states.
	 * playAudio sets PLAYING itself when resuming from PAUSED, but from NONSTART it leaves that to
	 * onClick, which checks mPlayFailed first.
	 */
	private int mAudioStatus = NONSTART;
	private AnimationDrawable mPlayAnimator;
	private ImageView mPlayAnim, mRecordPlayPauseBtn;
	private TextView mRecordText;
	/**
	 * One player is reused across plays: playAudio resets it before each fresh start, and
	 * stopAudio releases it and sets the field to null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private Handler mTimeHandler = new Handler();
	/**
	 * Seconds shown by mTimeTask; onClick seeds it to 1 on a fresh start and the completion
	 * listener zeroes it.
	 */
	private int mSecond;
	/**
	 * Gates mTimeTask: while false the task neither updates the label nor reposts itself, so
	 * clearing it stops the counter after at most one pending tick.
	 */
	private boolean mTiming;
	private Bitmap mBitmap;
	private ImageView mClickIcon;
	private boolean mIsFromNet;
	private boolean mPlayFailed;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated here rather than in onCreateView, so the same view tree, loaded
		// image and playback state survive the pager tearing down and recreating this fragment's
		// view.
		mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.plan_task_pre_image_pager, null);
		Bundle args = getArguments();
		if(args != null){
			mBean = args.getParcelable("data_bean");
			mIsFromNet = args.getBoolean("isFromNet");
		}
		// Needs the "data_bean" argument; without arguments mBean stays null and initDatas fails
		// on its first use.
		initDatas();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so the cached root is detached from any previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if(parent != null){
			parent.removeView(mRootLayout);
		}
		return mRootLayout;
	}
	private void initDatas(){
		mRecordText = (TextView) mRootLayout.findViewById(R.id.plan_record_text);
		mTextEdit = (TextView) mRootLayout.findViewById(R.id.tv_description);
		if (!TextUtils.isEmpty(mBean.getDescription())) {
			mTextEdit.setText(mBean.getDescription());
		}
		mImageBig = (ImageView) mRootLayout.findViewById(R.id.plan_edit_item_image);
		mRecordStartLayout = (RelativeLayout) mRootLayout.findViewById(R.id.plan_record_btn);
		mClickIcon = (ImageView)mRootLayout.findViewById(R.id.mobile_image_click);
		mPlayAnim = (ImageView) mRootLayout.findViewById(R.id.plan_play_animator);
		mRecordPlayPauseBtn = (ImageView) mRootLayout.findViewById(R.id.plan_play_pause_btn);
		mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
		mImageBig.setOnClickListener(this);
		mRecordStartLayout.setOnClickListener(this);
		mRecordPlayPauseBtn.setOnClickListener(this);
		mClickIcon.setOnClickListener(this);
		
		if(mIsFromNet){
			MPSImageLoader.showHttpImage(mBean.getRealPath(), mImageBig);
		}else{
			int maxWidth = 1200;
			int maxHeight = 756;
			// Local files are decoded scaled down within 1200x756 (fit to width) and then turned
			// upright by the rotation reported for the file; rotation is skipped when decoding
			// returned null.
			Bitmap bm = ImageResizer.resize(new File(mBean.getRealPath()), maxWidth, maxHeight, ResizeMode.FIT_TO_WIDTH);
			int degree = GKImageUtils.getImageRoateDegree(mBean.getRealPath());
			if(bm != null && degree != 0){
				bm = GKImageUtils.rotateImage(degree, bm);
			}
			mImageBig.setImageBitmap(bm);
		}

		if (!TextUtils.isEmpty(mBean.getAudioPath())) {
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mRecordStartLayout.setVisibility(View.VISIBLE);
			// A stored length of zero means unknown, so the duration is probed from the file
			// itself; a nonzero stored length is used directly.
			if(mBean.getAudoLenth() == 0){
				mRecordText.setText("录音文件 " + getAudoLenth(mBean.getAudioPath()));
			}else {
				int audoLenth = mBean.getAudoLenth();
				mRecordText.setText("录音文件 " + GeneralTools.formatMediaTime(audoLenth));
			}
			mPlayAnim.setVisibility(View.GONE);
		} else {
			mRecordStartLayout.setVisibility(View.GONE);
		}
	}
	private void startAudioPlayAnim(){
		mPlayAnim.setVisibility(View.VISIBLE);
		if(mPlayAnimator !=null ){
			mPlayAnimator.start();
		}
	}
	private void stopAudioPlayAnim(){
		mPlayAnim.setVisibility(View.GONE);
		if(mPlayAnimator !=null && mPlayAnimator.isRunning()) {
			mPlayAnimator.selectDrawable(0);
			mPlayAnimator.stop();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(!isVisibleToUser){
			// When the pager moves this page out of view, a playing note is paused with the same
			// state changes as tapping pause.
			if (mAudioStatus == PLAYING) {
				pauseAudio();
				stopAudioPlayAnim();
				mTiming = false;
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_play);
				mAudioStatus = PAUSED;
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pauses in the same way when the fragment stops being resumed, so audio does not carry on
		// behind another screen.
		if (mAudioStatus == PLAYING) {
			pauseAudio();
			stopAudioPlayAnim();
			mTiming = false;
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mAudioStatus = PAUSED;
		}
	}
	
	/**
	 * Measures an audio file by preparing a throwaway MediaPlayer synchronously and reading its
	 * duration in milliseconds, releasing the player on every path; any failure yields an empty
	 * string. Example: a 65400 ms clip gives 65400 / 1000 = 65 seconds before formatting.
	 */
	private String getAudoLenth(String audioUrl) {
		MediaPlayer mMediaPlay = new MediaPlayer();
		try {
			mMediaPlay.setDataSource(audioUrl);
			mMediaPlay.prepare();
		} catch (IOException e) {
			e.printStackTrace();
			mMediaPlay.release();
			return "";
		} catch (Exception e) {
			e.printStackTrace();
			mMediaPlay.release();
			return "";
		}
		double audioLenth = mMediaPlay.getDuration();
		GeneralTools.dazhi("视频频时长------" + audioLenth);
		mMediaPlay.release();
		int time = (int) audioLenth;
		return GeneralTools.formatMediaTime(time / 1000);
	}
	
	/**
	 * Ticks once a second while mTiming is set, reposting itself before updating, and renders
	 * mSecond as zero-padded minutes and seconds: 65 gives "01:05", 600 gives "10:00".
	 */
	private Runnable mTimeTask = new Runnable() {
		@Override
		public void run() {
			if (mTiming) {			
				mTimeHandler.postDelayed(this, 1000);
				mSecond++;
				if (mSecond % 60 < 10) {
					mRecordText.setText((mSecond / 60 < 10 ? "0" : "") + mSecond / 60 + ":0" + mSecond % 60);
				} else {
					mRecordText.setText((mSecond / 60 < 10 ? "0" : "") + mSecond / 60 + ":" + mSecond % 60);
				}
			}
		}
	};
	
	private void playAudio() {
		mPlayFailed = false;
		try {
			// A fresh start rebuilds the player from the bean's audio path with a blocking
			// prepare; a paused player is only resumed.
			if (mAudioStatus == NONSTART) {
				mPlayer.reset();
				String audioPath = mBean.getAudioPath();
				mPlayer.setDataSource(audioPath);
				mPlayer.prepare();
				mPlayer.start();
				mPlayer.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
						stopAudioPlayAnim();
						// On completion the last counter value stays on screen behind the label
						// prefix.
						mRecordText.setText("录音文件 " + mRecordText.getText().toString());
						mTiming = false;
						mSecond = 0;
						mAudioStatus = NONSTART;
					}
				});
			} else if (mAudioStatus == PAUSED) {
				mPlayer.start();
				mAudioStatus = PLAYING;
				mTiming = true;
			}
			// Removing any queued tick first keeps a single mTimeTask chain running, so repeated
			// play/pause clicks do not speed up the counter.
			mTimeHandler.removeCallbacks(mTimeTask);
			mTimeHandler.postDelayed(mTimeTask, 1000);
		} catch (Exception e) {
			e.printStackTrace();
			// onClick reads this right after the call and leaves the state at NONSTART when
			// starting failed.
			mPlayFailed = true;
		}
	}
	/**
	 * 暂停音频
	 */
	private void pauseAudio() {
		// The player is paused only while it is actually playing; otherwise the status is left
		// unchanged.
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				mAudioStatus = PAUSED;
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 停止音频
	 */
	private void stopAudio() {
		try {
			if (mPlayer != null) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onDestroy() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
		stopAudio();
		super.onDestroy();
	}
	@Override
	public void onClick(View view) {
		if (view == mRecordStartLayout || view == mRecordPlayPauseBtn) {
			if (mAudioStatus == NONSTART) {
				playAudio();
				if (mPlayFailed) {
					return;
				}
				// The label shows 00:01 at once, and the first tick, one second later, shows
				// 00:02.
				mSecond = 1;
				mTiming = true;
				mAudioStatus = PLAYING;
				mRecordText.setText("00:01");
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_pause);
				startAudioPlayAnim();
			} else if (mAudioStatus == PAUSED) {
				// mTiming is set before playAudio so the tick it schedules finds the counter
				// enabled.
				mTiming = true;
				playAudio();
				startAudioPlayAnim();
				mAudioStatus = PLAYING;
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_pause);
			} else if (mAudioStatus == PLAYING) {
				pauseAudio();
				stopAudioPlayAnim();
				mTiming = false;
				mRecordPlayPauseBtn
						.setImageResource(R.drawable.ic_v5_record_play);
				mAudioStatus = PAUSED;
			}
		}else if(view == mClickIcon || view == mImageBig){
			// Tapping the image or mClickIcon opens the full-screen viewer, passing the path under
			// "net_url" or "local_url" depending on where the image came from.
			Intent intent = new Intent(getActivity(),PhotoImagePager.class);
			if (mIsFromNet) {
				intent.putExtra("net_url", mBean.getRealPath());
			}else {
				intent.putExtra("local_url", mBean.getRealPath());
			}
			startActivity(intent);
		}
	}
}
