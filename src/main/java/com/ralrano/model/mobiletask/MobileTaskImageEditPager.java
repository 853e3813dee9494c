/*
 * An activity that edits one image page of a mobile task. It shows the page image, a description
 * capped at 500 characters and an optional voice note of up to 180 seconds. A single field,
 * mAudioStatus, drives one record/play button through NONSTART, RECORDING, COMPLETE_RECORDING,
 * PLAYING and PAUSED. onClick, the recorder's message handler, the per-second mTimeTask, the
 * player's completion listener and the lifecycle callbacks all read and change that field, and
 * they share mTiming and mSecond for both recording and playback. The SDCardChildBean received
 * through the launching intent comes back as "edit_data" on save, or an "is_delete" flag replaces
 * it when the page is removed.
 */
package com.ralrano.model.mobiletask;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKSDCardUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.RecMicToMp3;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;

/**
 * The activity is its own click listener, so every clickable view is dispatched in onClick by
 * comparing view identity.
 */
public class MobileTaskImageEditPager extends AppCompatActivity implements android.view.View.OnClickListener {
	private ImageView mBack, mImageBig, mRecordAnim, mPlayAnim, mClickIcon, mRecordPlayPauseBtn, mRecordDeleteBtn;
	private RelativeLayout mShowRecordBtn;
	private EditText mTextEdit;
	private TextView mDelete, mRecordText;
	private Button mSave;
	private RelativeLayout mRecordStartLayout;
	
	/**
	 * Audio states held in mAudioStatus; the values are only ever compared for equality.
	 */
	private static final int NONSTART = 0;
	private static final int PLAYING = 1;
	private static final int PAUSED = 2;
	private static final int RECORDING = 3;//正在录音
	private static final int COMPLETE_RECORDING = 4;//完成录音
	/**
	 * The field starts idle, and initDatas moves it to COMPLETE_RECORDING when the bean already
	 * carries an audio path.
	 */
	private int mAudioStatus = NONSTART;
	
	private RecMicToMp3 mRecMicToMp3;
	private File mRecAudioFile, mRecAudioPath;
	/**
	 * Recording cap in seconds. mTimeTask checks mSecond against it for equality, so the limit is
	 * hit on the tick that makes mSecond 180, shown as 03:00.
	 */
	private int mMaxDuration = 180;
	//录音计时
	private boolean mTiming;
	/**
	 * Seconds elapsed in the current recording or playback. A finished recording stores this value
	 * as the bean's audio length.
	 */
	private int mSecond;
	
	/**
	 * Created with the activity on the main thread, so mTimeTask runs there and may update views.
	 */
	private Handler mTimeHandler = new Handler();
	private AnimationDrawable mRecordAnimator, mPlayAnimator;
	/**
	 * Created eagerly and reused for each play through reset(). stopAudio and onDestroy release it
	 * and set it to null.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * playAudio sets this when the player throws, so onClick can skip switching to the PLAYING
	 * view.
	 */
	private boolean mPlayFailed;
	private SDCardChildBean mBean;
	
	private Bitmap mBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_img_edit_pager);
		initDatas();
	}

	private void initDatas() {
		// The launching intent must carry a bundle extra "image_data_bundle" with a parcelable
		// "image_data"; if either is absent this line throws a NullPointerException.
		mBean = (SDCardChildBean) getIntent().getBundleExtra("image_data_bundle").getParcelable("image_data");
		mSave = (Button) findViewById(R.id.btn_save);
		mRecordText = (TextView) findViewById(R.id.plan_record_text);
		mSave.setOnClickListener(this);
		mSave.setBackgroundColor(AppColorConfig.MOBILE_TEXT_BG);
		mTextEdit = (EditText) findViewById(R.id.question_input_edit);
		// The watcher is attached before setText, so the stored description also passes through
		// the 500-character limit.
		mTextEdit.addTextChangedListener(tw);
		mTextEdit.setText(mBean.getDescription());
		mTextEdit.setSelection(mTextEdit.length());
		mBack = (ImageView) findViewById(R.id.plan_back);
		mImageBig = (ImageView) findViewById(R.id.plan_edit_item_image);
		mDelete = (TextView) findViewById(R.id.delete_page);
		mRecordStartLayout = (RelativeLayout) findViewById(R.id.plan_record_btn);
		mShowRecordBtn = (RelativeLayout) findViewById(R.id.show_record_btn);
		mRecordAnim = (ImageView) findViewById(R.id.plan_record_animator);
		mPlayAnim = (ImageView) findViewById(R.id.plan_play_animator);
		mRecordPlayPauseBtn = (ImageView) findViewById(R.id.plan_play_pause_btn);
		mRecordDeleteBtn = (ImageView) findViewById(R.id.plan_record_delete_btn);
		// These casts require the layout to give both animation views an AnimationDrawable
		// background; any other background throws ClassCastException.
		mRecordAnimator = (AnimationDrawable) mRecordAnim.getBackground();
		mPlayAnimator = (AnimationDrawable) mPlayAnim.getBackground();
		mClickIcon = (ImageView) findViewById(R.id.mobile_image_click);
		mClickIcon.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mImageBig.setOnClickListener(this);
		mDelete.setOnClickListener(this);
		mRecordStartLayout.setOnClickListener(this);
		mShowRecordBtn.setOnClickListener(this);
		mRecordPlayPauseBtn.setOnClickListener(this);
		mRecordDeleteBtn.setOnClickListener(this);
		
		// The image is resized to fit the width within 1200 by 756, then rotated by the degree
		// read for the same path. Rotation is skipped when decoding returns null or the degree is
		// 0. onActivityResult repeats these steps.
		Bitmap bmp = ImageResizer.resize(new File(mBean.getRealPath()), 1200, 756, ResizeMode.FIT_TO_WIDTH);
		int degree = GKImageUtils.getImageRoateDegree(mBean.getRealPath());
		if(bmp != null && degree != 0)	bmp = GKImageUtils.rotateImage(degree, bmp);
		mImageBig.setImageBitmap(bmp);
		
		// An existing recording hides the button that reveals the recorder, shows the recorder
		// with the play icon and the delete button, and shows the stored length. It then enters
		// COMPLETE_RECORDING so the next tap plays the recording.
		if(!TextUtils.isEmpty(mBean.getAudioPath())){
			mShowRecordBtn.setVisibility(View.GONE);
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mRecordStartLayout.setVisibility(View.VISIBLE);
			mRecordDeleteBtn.setVisibility(View.VISIBLE);
			int second = mBean.getAudoLenth(), secondsPart;
			// secondsPart holds the seconds remainder. For example, 75 seconds shows as
			// "01:15" and 65 as "01:05". The leading "0" is fixed, which is enough for the
			// 180-second cap ("03:00").
			secondsPart = second%60;
			if(secondsPart < 10){
				mRecordText.setText("录音文件 0"+second/60 + ":0"+secondsPart);
			}else{
				mRecordText.setText("录音文件 0"+second/60 + ":"+secondsPart);
			}
			mAudioStatus = COMPLETE_RECORDING;
		}
	}
	
	private void startAudioRecordAnim(){
		mRecordAnim.setVisibility(View.VISIBLE);
		if(mRecordAnimator != null){
			mRecordAnimator.start();
		}
	}
	
	/**
	 * The animation is reset to frame 0 before it stops, so the next start begins at the first
	 * frame. The drawable is only touched while it runs.
	 */
	private void stopAudioRecordAnim(){
		mRecordAnim.setVisibility(View.GONE);
		if(mRecordAnimator!=null && mRecordAnimator.isRunning()){
			mRecordAnimator.selectDrawable(0);
			mRecordAnimator.stop();
		}
	}
	
	private void startAudioPlayAnim(){
		mPlayAnim.setVisibility(View.VISIBLE);
		// The delete button is hidden during playback, and stopAudioPlayAnim shows it again.
		mRecordDeleteBtn.setVisibility(View.GONE);
		if(mPlayAnimator != null){
			mPlayAnimator.start();
		}
	}
	
	private void stopAudioPlayAnim(){
		mPlayAnim.setVisibility(View.GONE);
		mRecordDeleteBtn.setVisibility(View.VISIBLE);
		if(mPlayAnimator!=null && mPlayAnimator.isRunning()){
			mPlayAnimator.selectDrawable(0);
			mPlayAnimator.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Leaving the screen mid-recording halts the timer and stops the recorder. The player is
		// released and set to null so later checks see no player.
		if(mAudioStatus == RECORDING){
			mTiming = false;
			stopRecord();
		}
		if(mPlayer != null){
			mPlayer.release();
			mPlayer = null;
		}
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}
	
	/**开始录音
	 */
	private void startRecord(){
		try {
			// Without usable storage the state falls back to idle. onClick checks mAudioStatus
			// after startRecord returns, so the record animation is then not started.
			if(!initRecordAudioPath()){
				GeneralTools.showToast(this, ralrano.core.R.string.sdcard_disable);
				mAudioStatus = NONSTART;
				setRecordView();
				return;
			}
			// Each recording gets a new uniquely named "audio*.mp3" file in the audio folder.
			// Earlier files are not removed here.
			mRecAudioFile = File.createTempFile("audio", ".mp3", mRecAudioPath);
			mRecMicToMp3 = new RecMicToMp3(mRecAudioFile.getAbsolutePath(), 8000);
			// The recorder reports through this handler, which is built on the main thread.
			// Message 1 saves the file path and the timer's current mSecond, so the stored length
			// is whatever the timer has reached when that message arrives.
			mRecMicToMp3.setHandle(new Handler(){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 0:
						//录音已开始
						mTiming = true;
						// The counter starts at 0 and is incremented before each display, so the
						// first label after one second reads "00:01".
						mSecond = 0;
						// Counting starts when the recorder reports that it has started, not when
						// the button is tapped. The first tick comes one second later.
						mTimeHandler.postDelayed(mTimeTask, 1000);
						break;
					case 1:
						//录音已完成
						if(mRecAudioFile != null){
							mBean.setAudioPath(mRecAudioFile.getAbsolutePath());
						}
						mTiming = false;
						mBean.setAudoLenth(mSecond);
						break;
					default:
						mTiming = false;
						Toast.makeText(MobileTaskImageEditPager.this, ralrano.core.R.string.plantask_audiorecord_error, Toast.LENGTH_SHORT).show();
						// An error resets the view only while still recording. A failure reported
						// after the user stopped leaves COMPLETE_RECORDING in place.
						if(mAudioStatus == RECORDING){
							mAudioStatus = NONSTART;
							stopAudioRecordAnim();
							setRecordView();
						}
						break;
					}
				}
			});
			mRecMicToMp3.start();
		} catch (Exception e) {
			e.printStackTrace();
			mAudioStatus = NONSTART;
			setRecordView();
			Toast.makeText(this, ralrano.core.R.string.plantask_audiorecord_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Exceptions are printed and swallowed. These include the NullPointerException raised when no
	 * recorder was ever created.
	 */
	private void stopRecord(){
		try {
			mRecMicToMp3.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The task reposts itself before doing its work, so it ticks once a second for as long as
	 * mTiming is true. Clearing mTiming ends the chain at the next tick. The label uses a fixed
	 * leading zero: 9 shows as "00:09" and 70 as "01:10".
	 */
	private Runnable mTimeTask = new Runnable() {
		@Override
		public void run() {
			if(mTiming){
				mTimeHandler.postDelayed(this, 1000);
				mSecond++;
				int secondsPart;
				secondsPart = mSecond%60;
				if(secondsPart <10){
					mRecordText.setText("0"+mSecond/60 + ":0"+ secondsPart);
				}else{
					mRecordText.setText("0"+mSecond/60 + ":"+ secondsPart);
				}
				// When recording reaches the cap, the task runs the same stop steps as a manual
				// stop in onClick.
				if(mAudioStatus == RECORDING){
					if(mSecond == mMaxDuration){
						mTiming = false;
						mAudioStatus = COMPLETE_RECORDING;
						stopRecord();
						stopAudioRecordAnim();
						mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
						mRecordAnim.setVisibility(View.GONE);
						mRecordDeleteBtn.setVisibility(View.VISIBLE);
						// The prefix turns the final mm:ss reading into the saved-recording label,
						// in the same format initDatas uses.
						mRecordText.setText("录音文件 "+ mRecordText.getText().toString());
					}
				}
			}
		}
	};
	
	/**
	 * In COMPLETE_RECORDING the player is reset and loads the bean's audio path, preparing
	 * synchronously before it starts. In PAUSED it just resumes. Both paths restart the timer, and
	 * any exception sets mPlayFailed instead of propagating.
	 */
	private void playAudio(){
		mPlayFailed = false;
		try {
			if(mAudioStatus == COMPLETE_RECORDING){
				mPlayer.reset();
				String preUrl = mBean.getAudioPath();
				mPlayer.setDataSource(preUrl);
				mPlayer.prepare();
				mPlayer.start();
				// When playback ends naturally, the state returns to COMPLETE_RECORDING and
				// mSecond to 0, so the next tap replays from the start.
				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mTiming = false;
						mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
						stopAudioPlayAnim();
						mRecordText.setText("录音文件 "+ mRecordText.getText().toString());
						mSecond = 0;
						mAudioStatus = COMPLETE_RECORDING;
					}
				});
		     }else if(mAudioStatus == PAUSED){
			     mPlayer.start();
			     mAudioStatus = PLAYING;
			     mTiming = true;
		    }
			// Removing queued ticks first keeps only one chain running; two chains would advance
			// mSecond twice each second.
			mTimeHandler.removeCallbacks(mTimeTask);
			mTimeHandler.postDelayed(mTimeTask, 1000);
        } catch (Exception e) {
            e.printStackTrace();
            mPlayFailed = true;
        }
	}
	
	/**
	 * The state changes only if the player is really playing. An IllegalStateException from the
	 * player is caught.
	 */
	private void pauseAudio(){
		try {
			if(mPlayer != null && mPlayer.isPlaying()){
			    mPlayer.pause();
			    mAudioStatus = PAUSED;
		    }
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The player is stopped, released and set to null. backToHome uses this when leaving during
	 * playback.
	 */
	private void stopAudio(){
		try {
			if(mPlayer != null){
				mPlayer.stop();
			    mPlayer.release();
			    mPlayer = null;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**初始化录音路径
	 * @return  是否可以录音
	 */
	private boolean initRecordAudioPath(){
		if(!GKSDCardUtils.isSDCardAvailable()){
			return false;
		}
		// The audio folder sits under the external storage root and is created when missing.
		String url = Environment.getExternalStorageDirectory()+"/00sample/Audio/";
		mRecAudioPath = new File(url);
		if(!mRecAudioPath.exists()){
			mRecAudioPath.mkdirs();
		}
		return mRecAudioPath != null;
	}
	
	@Override
	public void onClick(View v) {
		
		// Rapid repeated taps are dropped before any view is dispatched.
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		// One button cycles the states: start recording, stop, play, pause, resume.
		if(v == mRecordStartLayout || v == mRecordPlayPauseBtn){
			if(mAudioStatus == NONSTART){
				//开始录音
				mAudioStatus = RECORDING;
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_fang);
				mRecordText.setText("00:00");
				startRecord();
				// startRecord may already have reset the state to NONSTART on failure, so the
				// animation starts only if recording is still active.
				if(mAudioStatus == RECORDING){
					startAudioRecordAnim();
				}
			}else if(mAudioStatus == RECORDING){
				//停止录音
				mTiming = false;
				mAudioStatus = COMPLETE_RECORDING;
				stopRecord();
				stopAudioRecordAnim();
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
				mRecordAnim.setVisibility(View.GONE);
				mRecordDeleteBtn.setVisibility(View.VISIBLE);
				mRecordText.setText("录音文件 "+ mRecordText.getText().toString());
			}else if(mAudioStatus == COMPLETE_RECORDING){
				//已完成录制，点击播放
				playAudio();
				// On failure the state stays COMPLETE_RECORDING and the play icon remains.
				if(mPlayFailed){
					return;
				}
				// mSecond is reset so the playback label counts up from 00:00.
				mSecond = 0;
				mTiming = true;
				mAudioStatus = PLAYING;
				mRecordText.setText("00:00");
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_pause);
				startAudioPlayAnim();
			}else if(mAudioStatus == PLAYING){
				//暂停播放音频
				mTiming = false;
				pauseAudio();
				stopAudioPlayAnim();
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
				mAudioStatus = PAUSED;
			}else if(mAudioStatus == PAUSED){
				//继续播放
				playAudio();
				mTiming = true;
				startAudioPlayAnim();
				mAudioStatus = PLAYING;
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_pause);
			}
		}else if(v == mRecordDeleteBtn){
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage("确定要删除本录音内容吗?");
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					// A running record animation is taken as the sign that a recording is active.
					// Confirming clears only the bean's path and length, resets the counters and
					// shows the idle view.
					if(mRecordAnimator != null && mRecordAnimator.isRunning()){
						stopRecord();
					}
					pauseAudio();
					mAudioStatus = NONSTART;
					mSecond = 0;
					mTiming = false;
					mBean.setAudioPath("");
					mBean.setAudoLenth(0);
					setRecordView();
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			builder.create().show();
		}else if(v == mBack){
			backToHome();
		}else if(v == mShowRecordBtn){
			// Shows the recorder in its idle state.
			setRecordView();
			mShowRecordBtn.setVisibility(View.GONE);
			mRecordStartLayout.setVisibility(View.VISIBLE);
		}else if(v == mSave){
			// Saving mid-recording stops the recorder and stores the path and mSecond here, rather
			// than waiting for the recorder's completion message.
			if(mAudioStatus == RECORDING){
				//停止录音
				mTiming = false;
				mAudioStatus = COMPLETE_RECORDING;
				stopRecord();
				stopAudioRecordAnim();
				mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
				mRecordAnim.setVisibility(View.GONE);
				mRecordDeleteBtn.setVisibility(View.VISIBLE);
				mRecordText.setText("录音文件 "+ mRecordText.getText().toString());
				if(mRecAudioFile != null){
					mBean.setAudioPath(mRecAudioFile.getAbsolutePath());
				}
				mBean.setAudoLenth(mSecond);
			}
			mBean.setDescription(mTextEdit.getText().toString().trim());
			Intent intent = new Intent();
			// The edited bean goes back to the caller under "edit_data" with RESULT_OK.
			intent.putExtra("edit_data", mBean);
			setResult(RESULT_OK, intent);
			finish();
		}else if(v == mDelete){
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage("您要删除本页所有内容吗?");
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
				
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					Intent intent = new Intent();
					// Deleting returns only the "is_delete" flag, not the bean.
					intent.putExtra("is_delete", true);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
			builder.create().show();
		}else if(v == mClickIcon || v == mImageBig){
			// Request code 2 is the code onActivityResult checks for the replaced image path.
			Intent intent = new Intent(this, PhotoImagePager.class);
			intent.putExtra("local_url", mBean.getRealPath());
			intent.putExtra("is_edit", true);
			this.startActivityForResult(intent, 2);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only playback is paused when the activity leaves the foreground. A recording in progress
		// keeps running.
		if(mAudioStatus == PLAYING){
			pauseAudio();
			stopAudioPlayAnim();
			mTiming = false;
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mAudioStatus = PAUSED;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The bean's real path becomes the returned "img_path" and the image reloads with the same
		// resize and rotate steps. The description and audio are untouched.
		if(resultCode == RESULT_OK && requestCode == 2){
			String newPath = data.getStringExtra("img_path");
			mBean.setRealPath(newPath);
			Bitmap bmp = ImageResizer.resize(new File(mBean.getRealPath()), 1200, 756, ResizeMode.FIT_TO_WIDTH);
			int degree = GKImageUtils.getImageRoateDegree(mBean.getRealPath());
			if(bmp != null && degree != 0)	bmp = GKImageUtils.rotateImage(degree, bmp);
			mImageBig.setImageBitmap(bmp);
		}
	}
	
	TextWatcher tw = new TextWatcher() {
		private int startEdit;
	    private int endEdit;
	    private CharSequence temp;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Keeps the sequence passed before the change so afterTextChanged can check its
			// length.
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Truncating edits the Editable and triggers this callback again; that second pass
			// sees 500 characters and does not truncate. For example, pasting 520 characters into
			// an empty field keeps the first 500 and shows the toast.
			if (s.length() > 500) {
                s.delete(500, s.length());
                Toast limitToast = Toast.makeText(MobileTaskImageEditPager.this, getString(ralrano.core.R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
                limitToast.setGravity(Gravity.CENTER, 0, 0);
                limitToast.show();
            }
			 // This second guard removes the character just before the cursor, sets the text again
			 // and moves the cursor back to the old selection end. Exceptions such as an
			 // out-of-range selection are caught.
			 try {
		            startEdit = mTextEdit.getSelectionStart();
		            endEdit = mTextEdit.getSelectionEnd();
		            if (temp.length() > 500) {
		                Toast toast = Toast.makeText(MobileTaskImageEditPager.this, getString(ralrano.core.R.string.answer_subjective_tips_limit), Toast.LENGTH_SHORT);
		                toast.setGravity(Gravity.CENTER, 0, 0);
		                toast.show();
		                s.delete(startEdit - 1, endEdit);
		                int tempSelection = endEdit;
		                mTextEdit.setText(s);
		                mTextEdit.setSelection(tempSelection);
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		        }
			
		}
	};
	
	private void backToHome(){
		// Recording or playback is stopped first, and then the save prompt is shown in every case.
		// Stopped playback goes back to NONSTART here.
		if(mAudioStatus == RECORDING){
			mAudioStatus = COMPLETE_RECORDING;
			stopRecord();
			stopAudioRecordAnim();
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mRecordAnim.setVisibility(View.GONE);
			mRecordDeleteBtn.setVisibility(View.VISIBLE);
			mRecordText.setText("录音文件 "+ mRecordText.getText().toString());
		}else if(mAudioStatus == PLAYING){
			stopAudio();
			stopAudioPlayAnim();
			mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_play);
			mAudioStatus = NONSTART;
		}
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage("您还未保存本页内容，要保存后再返回吗?");
		builder.setOnPositiveClickListener("保存", new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// Saving from the prompt stores the trimmed description and returns the bean, just
				// as the save button does.
				mBean.setDescription(mTextEdit.getText().toString().trim());
				Intent intent = new Intent();
				intent.putExtra("edit_data", mBean);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
			
			@Override
			public void onNegativeClick(Dialog dialog) {
				// Cancelling finishes without calling setResult, so the caller receives the
				// default cancelled result.
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Resets the recorder views to idle but does not change mAudioStatus; each caller sets the
	 * state itself.
	 */
	private void setRecordView(){
		mRecordPlayPauseBtn.setImageResource(R.drawable.ic_v5_record_round);
		mRecordDeleteBtn.setVisibility(View.GONE);
		mRecordAnim.setVisibility(View.GONE);
		mPlayAnim.setVisibility(View.GONE);
		mRecordText.setText("点击开始录音，最长三分钟");
	}
	
	@Override
	public void onBackPressed() {
		// The system back key goes through the same save prompt as the back icon.
		backToHome();
	}
}
