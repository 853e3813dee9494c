/*
 * Previews the back camera on a SurfaceView, records MPEG-4 video with microphone audio through
 * MediaRecorder, and hands the file path, a thumbnail path and the duration back to the calling
 * activity. The surface callback or onResume opens the camera, startPreview sets it up once per
 * resume from a 480p camcorder profile, and the record button switches between startVideoCapture
 * and stopVideoCapture. While recording, mTimeTask ticks once a second on mTimeHandler to update a
 * mm:ss label and count down the last ten seconds before mMaxDuration stops capture. A kept
 * recording becomes a VideoInfo in VideoEntityCreateThread off the UI thread, which sets RESULT_OK
 * and finishes. Leaving by the back button or back key stops recording and deletes the file;
 * onPause releases the recorder before the camera.
 */
package com.ralrano.model.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.utils.GKFileUtils;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 类说明: 视频拍摄页面
 * 
 */
public class MPSVideoCapturePager extends Activity implements View.OnClickListener {

	private ImageView mIndicator;
	private ImageView mBackBtn;
	private ImageView mFlashBtn;
	private TextView mTimeText;
	private Button mRecordBtn;
	private TextView mCountDownTv;
	/**
	 * Holds a new timestamped file for each recording, set in initRecorder. It is null when no
	 * storage directory could be made, and it still points at the last file after recording stops.
	 */
	private Uri mVideoUri;
	/** 录制时长，单位：秒 */
	private int mDuration;
	/** 调整后显示的秒数--分钟 */
	private int mSecond, mMinute;
	/** 显示录制时间 */
	private boolean mShowTime;

	/** 处理数据时显示的等待对话框 */
	private MPSWaitDialog mDealDialog = null;

	private Camera mCamera = null;
	private boolean mCameraConfigured = false;
	private SurfaceView mPreview = null;
	private SurfaceHolder mPreviewHolder = null;
	private MediaRecorder mRecorder = null;
	private CamcorderProfile mCamcorderProfile;
	/**
	 * When true, startPreview picks the largest preview size that fits the profile frame. When
	 * false, it drops the frame rate to 1 and takes the first listed size.
	 */
	private boolean HDMode = true;
	/**
	 * Rotation returned by setCameraDisplayOrientation, passed to setOrientationHint so the
	 * recorded file carries the same rotation as the preview.
	 */
	private int mDisplayOrientation;
	/**
	 * Cached camera parameters, filled by startPreview and reused by the flash toggle; null until
	 * the camera has been set up once.
	 */
	private Camera.Parameters parameters;
	private boolean mRecording = false;

	/* 视频的最大时长，单位：秒 */
	private int mMaxDuration = 10 * 60;

	/**
	 * Created while the activity is built on the main thread, so mTimeTask runs there and may
	 * touch views directly.
	 */
	private Handler mTimeHandler = new Handler();

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.ralrano.phone.R.layout.mps_video_capture_pager);

		// Shown by VideoEntityCreateThread while the thumbnail is made; false and null are passed
		// straight to MPSWaitDialog.
		mDealDialog = new MPSWaitDialog(this, R.string.aq_wait_msg, false , null);

		mIndicator = (ImageView) findViewById(com.ralrano.phone.R.id.capture_indicator_img);
		mTimeText = (TextView) findViewById(com.ralrano.phone.R.id.capture_time_tv);
		mCountDownTv = (TextView) findViewById(com.ralrano.phone.R.id.capture_countdown_tv);
		mRecordBtn = (Button) findViewById(com.ralrano.phone.R.id.capture_record_btn);
		mBackBtn = (ImageView) findViewById(com.ralrano.phone.R.id.capture_back_btn);
		mFlashBtn = (ImageView) findViewById(com.ralrano.phone.R.id.capture_flash_btn);
		mRecordBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		mFlashBtn.setOnClickListener(this);
		mPreview = (SurfaceView) findViewById(com.ralrano.phone.R.id.capture_video_surface);
		mPreviewHolder = mPreview.getHolder();
		// The camera is opened in surfaceCreated, because preview needs a live surface.
		mPreviewHolder.addCallback(mSurfaceCallback);
		// Push-buffer surfaces are what older Android versions require for camera preview; newer
		// versions ignore this setting.
		mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces startPreview to read the parameters and apply the profile again, since onPause
		// released the camera.
		mCameraConfigured = false;
		// On the first resume the surface is not yet valid, so surfaceCreated opens the camera
		// instead; this branch covers a surface that survived a pause.
		if (mCamera == null && mPreviewHolder.getSurface() != null && mPreviewHolder.getSurface().isValid()) {
			mCamera = Camera.open(0);
		}
		startPreview();
	}

	@Override
	public void onPause() {
		// MediaRecorder.stop throws RuntimeException when no valid data was written, which is why
		// the partial file is removed in that case.
		if (mRecording) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Stopped before anything was recorded: the file is unusable.
				GKFileUtils.deleteFile(mVideoUri.getPath());
			}
		}
		mRecording = false;
		mShowTime = false;
		// Cuts the once-a-second chain so no tick updates views or stops a released recorder after
		// the pause.
		mTimeHandler.removeCallbacks(mTimeTask);
		// The recorder goes first because it still holds the unlocked camera; releaseCamera then
		// reclaims the camera and frees it.
		releaseRecorder();
		releaseCamera();
		super.onPause();
	}
	
	@Override
	public void onBackPressed() {
		// Back always discards: even a recording that has already stopped is deleted, because
		// mVideoUri keeps its path after stopping.
		if (mRecording) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// Nothing was recorded; the file is deleted below.
			}
		}
		mRecording = false;
		if (mVideoUri != null) {
			GKFileUtils.deleteFile(mVideoUri.getPath());
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps, so one quick double tap cannot start and then stop a recording.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		// The on-screen back button follows the same discard path as onBackPressed.
		if (v == mBackBtn) {
			if (mRecording) {
				try {
					mRecorder.stop();
				} catch (RuntimeException e) {
					// Nothing was recorded; the file is deleted below.
				}
			}
			mRecording = false;
			if (mVideoUri != null) {
				GKFileUtils.deleteFile(mVideoUri.getPath());
			}
			finish();
		} else if (v == mRecordBtn) {
			if (mRecording) {
				stopVideoCapture();
				// If stop threw, the file was already deleted, but the path string is still set,
				// so the background task runs and gets no thumbnail.
				if (!GeneralTools.isEmpty(mVideoUri.getPath())) {
					// 生成视频数据实体
					new VideoEntityCreateThread().execute();
				}
			} else {
				startVideoCapture();
			}
		} else if (v == mFlashBtn) {
			// 判断是否支持闪光灯功能[部分型号的手机不支持]
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				return;
			}
			// Flash taps do nothing until startPreview has loaded the parameters.
			if (parameters != null) {
				// Any mode other than "off", torch included, switches the flash off. Torch keeps
				// the LED lit through both preview and recording.
				if ("off".equals(parameters.getFlashMode())) {
					mFlashBtn.setSelected(true);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					mFlashBtn.setSelected(false);
					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				mCamera.setParameters(parameters);
			}
		}

	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
		@SuppressWarnings("deprecation")
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Opens camera 0 each time the surface is created. onResume only opens one when
			// mCamera is null and the surface is already valid.
			mCamera = Camera.open(0);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Runs on every size or format change; mCameraConfigured keeps the profile setup from
			// repeating, but setPreviewDisplay and startPreview run each time.
			startPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mRecording && mRecorder != null) {
				// Stops an active recording when the surface goes away, since the recorder can no
				// longer draw frames.
				mRecorder.stop();
				mRecording = false;
			}
			if (mRecorder != null) {
				mRecorder.release();
			}
		}
	};

	// 开始录像
	private void startVideoCapture() {
		// Set before initRecorder and cleared again if initRecorder left mRecorder null. That
		// happens when prepare failed, releaseRecorder cleared it and the activity is finishing.
		mRecording = true;
		initRecorder();
		if (mRecorder == null) {
			mRecording = false;
			return;
		}
		mRecorder.start();
		mRecordBtn.setBackgroundResource(com.ralrano.phone.R.drawable.v4_stop_capture_selector);
		
		mShowTime = true;
		mIndicator.setImageResource(com.ralrano.phone.R.drawable.ic_v4_capture_on);
		mTimeText.setTextColor(Color.parseColor("#F56F0E"));
		// The counters restart at zero, and the first tick comes one second after start, so the
		// label reads 00:01 after one second.
		mDuration = 0;
		mSecond = 0;
		mMinute = 0;
		mTimeHandler.postDelayed(mTimeTask, 1000);
	}

	// 停止录像
	private void stopVideoCapture() {
		// mTimeTask only re-posts itself while mShowTime is true, so the chain ends at the next
		// tick.
		mShowTime = false;
		mIndicator.setImageResource(com.ralrano.phone.R.drawable.ic_v4_capture_off);
		mTimeText.setTextColor(Color.parseColor("#a7a7a7"));
		mTimeText.setText(String.format("%02d:%02d", 0, 0));
		mRecording = false;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Stopped before any data was written: the file is unusable.
			GKFileUtils.deleteFile(mVideoUri.getPath());
		}
		// The recorder is released before reconnect, because the camera was unlocked for
		// MediaRecorder in initRecorder and must be relocked by this process after recording.
		releaseRecorder();
		mRecordBtn.setBackgroundResource(com.ralrano.phone.R.drawable.v4_start_capture_selector);
		
		try {
			mCamera.reconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 预览
	private void startPreview() {
		// Called from onResume and surfaceChanged, either of which may run before the camera or
		// the surface exists.
		if (mCamera == null || null == mPreviewHolder.getSurface()) {
			return;
		}
		try {
			// A failure is only shown as a toast, and startPreview is still called afterwards.
			mCamera.setPreviewDisplay(mPreviewHolder);
		} catch (Throwable t) {
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Setup runs once per resume. If no preview size fits, the flag stays false and the next
		// call tries again.
		if (!mCameraConfigured) {
			// CAMERA_FACING_BACK is passed as the camera id; its value 0 matches the id used with
			// Camera.open(0).
			mDisplayOrientation = setCameraDisplayOrientation(this, Camera.CameraInfo.CAMERA_FACING_BACK, mCamera);
			parameters = mCamera.getParameters();
			// The profile for camera 0 at 480p is kept, but its codecs and container are set to
			// H.264 video, AAC audio and MPEG-4 files.
			mCamcorderProfile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_480P);
			mCamcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
			mCamcorderProfile.audioCodec = MediaRecorder.AudioEncoder.AAC;
			mCamcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
			Camera.Size size = null;
			if (HDMode) {
				size = getBestPreviewSize(mCamcorderProfile.videoFrameWidth, mCamcorderProfile.videoFrameHeight,
						parameters);
			} else {
				mCamcorderProfile.videoFrameRate = 1;
				size = getMinPreviewSize(parameters);
			}
			// The profile's frame size is set to the chosen preview size, so recording and preview
			// use the same dimensions.
			if (size != null) {
				mCamcorderProfile.videoFrameWidth = size.width;
				mCamcorderProfile.videoFrameHeight = size.height;
				parameters.setPreviewSize(size.width, size.height);
				// Tells the camera the preview is meant for video recording, which can shorten the
				// time for recording to start.
				parameters.setRecordingHint(true);
				mCamera.setParameters(parameters);
				mCameraConfigured = true;
			}
		}
		mCamera.startPreview();
	}

	// 初始化
	private void initRecorder() {
		// MediaRecorder needs this order: camera, sources, profile, output file, then prepare.
		// Moving setProfile before the sources makes it throw.
		mRecorder = new MediaRecorder();
		if (mCamera == null) {
			mCamera = Camera.open(0);
		}
		// The camera must be unlocked before MediaRecorder can use it; reconnect in
		// stopVideoCapture and releaseCamera locks it again.
		mCamera.unlock();

		mRecorder.setCamera(mCamera);
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mRecorder.setProfile(mCamcorderProfile);
		mVideoUri = createOutputMediaFile(this);
		if (mVideoUri != null) {
			mRecorder.setOutputFile(mVideoUri.getPath());
		}
		mRecorder.setOrientationHint(mDisplayOrientation);
		// The recorder's own limit is 600 s × 1000 = 600000 ms, matching the count mTimeTask uses
		// to stop capture.
		mRecorder.setMaxDuration(mMaxDuration * 1000);// Milliseconds
		try {
			mRecorder.prepare();
		} catch (Exception e) {
			releaseRecorder();
			finish();
		}
	}

	/**
	 * Re-posts itself before doing any work, so ticks continue at one-second spacing until
	 * mShowTime goes false.
	 */
	private Runnable mTimeTask = new Runnable() {
		public void run() {
			if (mShowTime) {
				mTimeHandler.postDelayed(this, 1000);
				mDuration++;
				mSecond++;
				// The 60th tick makes mSecond 60, so mMinute becomes 1 and mSecond 0, and the
				// label reads 01:00.
				if (mSecond >= 60) {
					mMinute++;
					mSecond = mSecond % 60;
				}
				mTimeText.setText(String.format("%02d:%02d", mMinute, mSecond));
				
				// With mMaxDuration at 600, the countdown shows from tick 590, reading 10, down to
				// 0 at tick 600.
				if(mDuration >= mMaxDuration - 10){
					mCountDownTv.setVisibility(View.VISIBLE);
					mCountDownTv.setText( (mMaxDuration - mDuration) + "");
				}
				
				// At the limit the timer stops capture itself. The dialog then lets the user keep
				// the video, which returns it, or cancel, which deletes the file and stays on the
				// page.
				if (mDuration == mMaxDuration) {
					stopVideoCapture();
					
					mCountDownTv.setText(null);
					mCountDownTv.setVisibility(View.GONE);
					
					MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MPSVideoCapturePager.this);
					builder.setTitle(R.string.dialog_general_title);
					builder.setMessage(R.string.video_max_duration_tip);
					builder.setOnPositiveClickListener(R.string.video_capture_finish,
							new MPSAlertInterface.PositiveClickListener() {
								@Override
								public void onPositiveClick(Dialog dialog) {
									dialog.dismiss();
									if (!GeneralTools.isEmpty(mVideoUri.getPath())) {
										// 生成视频数据实体
										new VideoEntityCreateThread().execute();
									}
								}
							});
					builder.setOnNegativeClickListener(R.string.video_capture_cancel, new MPSAlertInterface.NegativeClickListener() {
						@Override
						public void onNegativeClick(Dialog dialog) {
							dialog.dismiss();
							if (mVideoUri != null) {
								GKFileUtils.deleteFile(mVideoUri.getPath());
							}
						}
					});
					builder.create().show();
				}
			}
		}
	};

	/**
	 * Returns the first entry of the supported list with no size comparison, or null when the list
	 * is null or empty.
	 */
	private Camera.Size getMinPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null && sizes.size() > 0) {
			return sizes.get(0);
		}
		return null;
	}

	/**
	 * Picks the largest-area size no wider than width and no taller than height. For 720×480 with
	 * 1280×720, 720×480 and 640×480 offered, 1280×720 is skipped and 720×480 wins (345600 >
	 * 307200). It returns null when none fit.
	 */
	private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		Camera.Size bestSize = null;
		for (Camera.Size size : sizes) {
			if (size.width <= width && size.height <= height) {
				if (bestSize == null) {
					bestSize = size;
				} else {
					int bestArea = bestSize.width * bestSize.height;
					int newArea = size.width * size.height;
					if (newArea > bestArea) {
						bestSize = size;
					}
				}
			}
		}
		return bestSize;
	}

	/**
	 * 类说明: 相机预览方向
	 * 
	 * 返回录制时使用的方向
	 */
	public int setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
		int degrees = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		// An unrecognised rotation leaves degrees at 0.
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		int result;
		int displayOrientation;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// 前置摄像头预览需要镜像补偿
			displayOrientation = (360 - result) % 360;
		} else {
			result = (info.orientation - degrees + 360) % 360;
			displayOrientation = result;
		}
		camera.setDisplayOrientation(displayOrientation);

		return result;
	}

	// 设置视频存储路径
	@SuppressLint("SimpleDateFormat")
	@SuppressWarnings("deprecation")
	private Uri createOutputMediaFile(Context context) {
		// Names are gk_yyyyMMdd_HHmmss.mp4, so the name only changes once per second.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
		File mediaStorageDir = null;
		// Mounted external storage gives a myvideos folder at its root. Otherwise context.getDir
		// gives a private folder, which Android names with an app_ prefix inside the app's data
		// directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/myvideos");
			GeneralTools.dazhi("内部存储");
		} else {
			GeneralTools.dazhi("外部存储");
			try {
				mediaStorageDir = context.getDir(
						"GKVideos",
						Context.MODE_PRIVATE);// /data/data/
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null return leaves mVideoUri null, so initRecorder sets no output file.
		if (mediaStorageDir == null || !assurePathExists(mediaStorageDir)) {
			return null;
		}
		File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "gk_" + timeStamp
				+ ".mp4");
		return Uri.fromFile(mediaFile);
	}

	/**
	 * True if the directory already exists or mkdirs made it, parents included.
	 */
	public static boolean assurePathExists(File path) {
		return path.exists() || path.mkdirs();
	}

	/**
	 * reconnect comes first to take back the lock if the camera was unlocked for recording.
	 * Setting the field to null lets onResume and initRecorder open a new camera.
	 */
	public void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.reconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null; // release the camera immediately on pause event
		}
	}

	/**
	 * Resets and then releases the recorder, and sets the field to null as the sign that no
	 * recorder exists.
	 */
	public void releaseRecorder() {
		if (mRecorder != null) {
			mRecorder.reset(); // clear recorder configuration
			mRecorder.release(); // release the recorder object
			mRecorder = null;
		}
	}

	/**
	 * 
	 * 类说明: 创建视频信息实体类
	 * 
	 */
	class VideoEntityCreateThread extends AsyncTask<Void, VideoInfo, VideoInfo> {

		/**
		 * The wait dialog is shown on the UI thread before the thumbnail work starts on a
		 * background thread.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mDealDialog != null) {
				mDealDialog.show();
			}
		}

		@Override
		protected VideoInfo doInBackground(Void... params) {
			VideoInfo videoInfo = null;
			// A 360×360 thumbnail is taken from the recorded file. If none can be made, null is
			// returned and the activity finishes with no result set.
			Bitmap bitmap = GKImageUtils.getVideoThumbnail(mVideoUri.getPath(), 360, 360);
			if (null == bitmap) {
				return null;
			} else {
				videoInfo = new VideoInfo();
				videoInfo.setDuration(mDuration);
				videoInfo.setPath(mVideoUri.getPath());
				// The thumbnail name comes from EncryptUtil.getMD5String on AppConfig.getToken()
				// plus ".png", so it depends on the token and not on the recording.
				String md5Name = EncryptUtil.getMD5String(AppConfig.getToken()) + ".png";
				String thumb = GKImageUtils.saveBitmap(bitmap, Constants.GIKOO_PRIVATE_DIR + "video/", md5Name);
				videoInfo.setThumb(thumb);
			}
			return videoInfo;
		}

		@Override
		protected void onPostExecute(VideoInfo videoInfo) {
			super.onPostExecute(videoInfo);
			if (mDealDialog != null) {
				mDealDialog.dismiss();
			}
			if (videoInfo != null) {
				Intent intent = new Intent();
				intent.putExtra("video-path", videoInfo.getPath());
				intent.putExtra("video-thumb", videoInfo.getThumb());
				intent.putExtra("video-duration", videoInfo.getDuration());
				MPSVideoCapturePager.this.setResult(Activity.RESULT_OK, intent);
			}
			finish();
		}
	}

	/**
	 * 
	 * 类说明: 视频信息实体
	 * 
	 */
	class VideoInfo {
		/**
		 * Whole seconds counted by mTimeTask, not read from the file.
		 */
		private long duration;
		private String path;
		private String thumb;

		public long getDuration() {
			return duration;
		}

		public void setDuration(long duration) {
			this.duration = duration;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

	}
}
