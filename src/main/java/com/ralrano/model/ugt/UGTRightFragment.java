/*
 * Runs the right-hand editing pane of a media editor: it either shows an empty guide screen or an
 * image editor with a crop overlay, a movable text box and flipping tool bars. Every button click
 * and text-size choice is handed to the UGTEventStrategy singleton together with this fragment,
 * which then drives the protected views. The root layout is inflated once in onCreate and reused
 * for each view creation, while initComponents binds every view in onViewCreated. exportImage
 * renders the edited image layout, text included, into a bitmap.
 */
package com.ralrano.model.ugt;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.ralrano.phone.R;

import ralrano.core.cropper.CropImageView;

public class UGTRightFragment extends Fragment implements OnClickListener, OnCheckedChangeListener {
	
	/**
	 * Only UNSTART is passed in this fragment, as the starting state for the audio action button.
	 */
	protected enum AudioStatus {
		UNSTART, RECORDING, PAUSE, PLAY
	}

	// 容器根布局
	private RelativeLayout mRootLayout;

	// 数据引用
	private UGTActionBridgeInterface mBridgeIf;
	/**
	 * Read from the "ugt_media_info" argument; null selects the empty guide screen in
	 * onViewCreated.
	 */
	private UGTMediaInfo mMediaInfo;
	private UGTEditGestureListener mGestureListener;
	private GestureDetector mGestureDetector;

	// 空编辑界面
	private LinearLayout mEmptyLayout;

	// 空界面按钮
	protected ImageView mEmptyCameraBtn;
	protected ImageView mEmptyTextBtn;
	protected ImageView mEmptyAudioBtn;

	// 主编辑界面
	private RelativeLayout mEditImageLayout;
	protected CropImageView mEditImage;
	private EditText mEditText;

	// 初始界面按钮
	protected ImageView mInitCameraBtn;
	protected ImageView mInitTextBtn;
	protected ImageView mInitAudioBtn;

	// 焦点界面按钮
	protected ImageView mFocusRecycleBtn;
	protected ImageView mFocusCropBtn;
	protected ImageView mFocusCompleteBtn;

	// 剪切界面按钮
	protected ImageView mCropCancelBtn;
	protected ImageView mCropCompleteBtn;

	// 文本编辑界面按钮
	protected ImageView mTextCancelBtn;
	protected RadioGroup mTextSizeGroup;

	// 视频编辑界面按钮
	protected ImageView mVideoRecycleBtn;
	protected ImageView mVideoPlayBtn;

	// 音频编辑界面按钮
	protected ImageView mAudioRecycleBtn;
	protected ImageView mAudioActionBtn;

	// 多切换布局
	protected ViewFlipper mViewFlipper;
	// 音频界面布局
	private RelativeLayout mAudioPanelLayout;
	// 录音面板
	private UGTAudioRecordPanel mAudioPanel;

	/**
	 * The bridge is kept only when the host activity implements UGTActionBridgeInterface;
	 * otherwise it stays null.
	 */
	@Override
	public void onAttach(Activity activity) {

		if (activity != null && activity instanceof UGTActionBridgeInterface) {
			mBridgeIf = (UGTActionBridgeInterface) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflated with no parent so the same tree survives view destruction and is handed back on
		// each onCreateView.
		mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.ugt_right_fragment, null);

		Bundle args = getArguments();

		if (args != null) {
			mMediaInfo = (UGTMediaInfo) args.getSerializable("ugt_media_info");
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the reused root is detached from any previous
		// container before being returned.
		ViewGroup parent = (ViewGroup) mRootLayout.getParent();
		if (parent != null) {
			parent.removeView(mRootLayout);
		}

		return mRootLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 获取界面组件
		initComponents();

		if (mMediaInfo == null) {
			// 引导页
			mEmptyLayout.setVisibility(View.VISIBLE);
			mViewFlipper.setVisibility(View.GONE);
			mAudioPanelLayout.setVisibility(View.GONE);
			mEditImageLayout.setVisibility(View.GONE);

		} else {
			mEmptyLayout.setVisibility(View.GONE);
			mViewFlipper.setVisibility(View.VISIBLE);
			mAudioPanelLayout.setVisibility(View.VISIBLE);
			mEditImageLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Before the root has been laid out both values are 0.
	 */
	public int[] getViewWidthAndHeight() {
		return new int[] { mRootLayout.getWidth(), mRootLayout.getHeight() };
	}

	/**
	 * Switches from the guide screen to image editing and hides the audio panel; it touches fields
	 * bound in initComponents, so it only works after onViewCreated.
	 */
	public void setBitmap(Bitmap bitmap) {
		mEmptyLayout.setVisibility(View.GONE);
		mViewFlipper.setVisibility(View.VISIBLE);
		mAudioPanelLayout.setVisibility(View.GONE);
		mEditImageLayout.setVisibility(View.VISIBLE);
		mEditImage.setImageBitmap(bitmap);
	}

	/**
	 * 获取界面组件
	 */
	private void initComponents() {
		// 多切换布局
		mViewFlipper = (ViewFlipper) getView().findViewById(R.id.ugt_edit_tools_flipper);
		// 显示第一个childview
		mViewFlipper.setDisplayedChild(0);

		// 音频编辑界面
		mAudioPanelLayout = (RelativeLayout) getView().findViewById(R.id.ugt_edit_audio_layout);
		mAudioPanel = (UGTAudioRecordPanel) getView().findViewById(R.id.ugt_audio_record_panel);

		// 图片编辑界面
		mEditImageLayout = (RelativeLayout) getView().findViewById(R.id.ugt_edit_image_layout);
		mEditImage = (CropImageView) getView().findViewById(R.id.ugt_edit_image);

		/*
		 * 设置裁剪的默认宽高比为1:1
		 */
		mEditImage.setAspectRatio(10, 10);
		// The crop overlay is visible from the start; exportImage hides it before rendering.
		mEditImage.setGuidelines(1);
		mEditImage.setCropViewVisibility(View.VISIBLE);
		mEditImage.setCropCornerPaintColor(Color.parseColor("#ffc600"));
		mEditImage.setCropBorderPaintColor(Color.parseColor("#aaffc600"));
		mEditImage.setCropGuidelinePaintColor(Color.parseColor("#aaffc600"));

		// Clicks on the image are used to close or lock the text box, see onClick.
		mEditImage.setOnClickListener(this);

		mEditText = (EditText) getView().findViewById(R.id.ugt_edit_text_input);

		// 手势识别
		mGestureListener = new UGTEditGestureListener(getActivity(), mEditText, mEditImage);
		mGestureDetector = new GestureDetector(getActivity(), mGestureListener);

		// All touches on the text box go to the gesture detector first; a true result consumes the
		// event so the EditText itself does not handle it.
		mEditText.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});

		// Each time the text box gains focus it is moved to the position the gesture listener last
		// recorded.
		mEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (mGestureListener != null && mEditText != null) {
					if (hasFocus) {
						// 获取焦点时，矫正EditText的位置
						setEditTextLocation();
					}
				}

			}
		});

		// 空界面
		mEmptyLayout = (LinearLayout) getView().findViewById(R.id.ugt_edit_empty_layout);

		// 空界面按钮
		mEmptyCameraBtn = (ImageView) getView().findViewById(R.id.ugt_emptylayer_camera_btn);
		mEmptyTextBtn = (ImageView) getView().findViewById(R.id.ugt_emptylayer_text_btn);
		mEmptyAudioBtn = (ImageView) getView().findViewById(R.id.ugt_emptylayer_audio_btn);

		mEmptyCameraBtn.setOnClickListener(this);
		mEmptyTextBtn.setOnClickListener(this);
		mEmptyAudioBtn.setOnClickListener(this);

		// 初始界面按钮
		mInitCameraBtn = (ImageView) getView().findViewById(R.id.ugt_initlayer_camera_btn);
		mInitTextBtn = (ImageView) getView().findViewById(R.id.ugt_initlayer_text_btn);
		mInitAudioBtn = (ImageView) getView().findViewById(R.id.ugt_initlayer_audio_btn);

		mInitCameraBtn.setOnClickListener(this);
		mInitTextBtn.setOnClickListener(this);
		mInitAudioBtn.setOnClickListener(this);

		// 焦点界面按钮
		mFocusRecycleBtn = (ImageView) getView().findViewById(R.id.ugt_focuslayer_recycle_btn);
		mFocusCropBtn = (ImageView) getView().findViewById(R.id.ugt_focuslayer_crop_btn);
		mFocusCompleteBtn = (ImageView) getView().findViewById(R.id.ugt_focuslayer_complete_btn);

		mFocusRecycleBtn.setOnClickListener(this);
		mFocusCropBtn.setOnClickListener(this);
		mFocusCompleteBtn.setOnClickListener(this);

		// 剪切界面按钮
		mCropCancelBtn = (ImageView) getView().findViewById(R.id.ugt_croplayer_cancel_btn);
		mCropCompleteBtn = (ImageView) getView().findViewById(R.id.ugt_croplayer_complete_btn);

		mCropCancelBtn.setOnClickListener(this);
		mCropCompleteBtn.setOnClickListener(this);

		// 文本编辑界面按钮
		mTextCancelBtn = (ImageView) getView().findViewById(R.id.ugt_textlayer_cancel_btn);
		mTextSizeGroup = (RadioGroup) getView().findViewById(R.id.ugt_textlayer_size_group);

		mTextCancelBtn.setOnClickListener(this);
		mTextSizeGroup.setOnCheckedChangeListener(this);

		// 设置第一个字号默认选中
		RadioButton radioButton = (RadioButton) mTextSizeGroup.getChildAt(0);
		radioButton.setChecked(true);

		// 音频编辑界面按钮
		mAudioRecycleBtn = (ImageView) getView().findViewById(R.id.ugt_audiolayer_recycle_btn);
		mAudioActionBtn = (ImageView) getView().findViewById(R.id.ugt_audiolayer_actions_btn);

		mAudioRecycleBtn.setOnClickListener(this);
		mAudioActionBtn.setOnClickListener(this);

		/**
		 * 视频编辑界面按钮
		 */
		mVideoRecycleBtn = (ImageView) getView().findViewById(R.id.ugt_videolayer_recycle_btn);
		mVideoPlayBtn = (ImageView) getView().findViewById(R.id.ugt_videolayer_play_btn);

		mVideoRecycleBtn.setOnClickListener(this);
		mVideoPlayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Tapping the image while the text box is shown hides an empty box; a box with text stays
		// visible but can no longer take focus.
		if (v == mEditImage) {
			if (mEditText.getVisibility() == View.VISIBLE) {
				if (mEditText.length() == 0) {
					mEditText.setVisibility(View.GONE);
				} else {
					mEditText.setFocusable(false);
					mEditText.setFocusableInTouchMode(false);
				}
			}

		} else if (v == mEmptyCameraBtn) {
			UGTEventStrategy.getInstance().onEmptyCameraClick(UGTRightFragment.this);
		} else if (v == mEmptyTextBtn) {
			UGTEventStrategy.getInstance().onEmptyTextClick(UGTRightFragment.this);

		} else if (v == mEmptyAudioBtn) {
			UGTEventStrategy.getInstance().onEmptyAudioClick(UGTRightFragment.this);

		} else if (v == mInitCameraBtn) {
			UGTEventStrategy.getInstance().onInitCameraClick(UGTRightFragment.this);
		} else if (v == mInitTextBtn) {
			UGTEventStrategy.getInstance().onInitTextClick(UGTRightFragment.this);
		} else if (v == mInitAudioBtn) {
			UGTEventStrategy.getInstance().onInitAudioClick(UGTRightFragment.this);
		} else if (v == mFocusRecycleBtn) {
			UGTEventStrategy.getInstance().onFocusRecycleClick(UGTRightFragment.this);

		} else if (v == mFocusCropBtn) {
			UGTEventStrategy.getInstance().onFocusCropClick(UGTRightFragment.this);

		} else if (v == mFocusCompleteBtn) {
			UGTEventStrategy.getInstance().onFocusCompleteClick(UGTRightFragment.this);
		} else if (v == mCropCancelBtn) {
			// 取消裁切
			UGTEventStrategy.getInstance().onCropCancelClick(UGTRightFragment.this);
		} else if (v == mCropCompleteBtn) {
			// 完成裁切
			UGTEventStrategy.getInstance().onCropCompleteClick(UGTRightFragment.this);
		} else if (v == mTextCancelBtn) {
			UGTEventStrategy.getInstance().onTextCancelClick(UGTRightFragment.this);
		} else if (v == mAudioRecycleBtn) {
			UGTEventStrategy.getInstance().onAudioRecycleClick(UGTRightFragment.this);
		} else if (v == mAudioActionBtn) {
			// The fragment always reports UNSTART here and keeps no audio state of its own.
			UGTEventStrategy.getInstance().onAudioActionClick(UGTRightFragment.this, AudioStatus.UNSTART);
		} else if (v == mVideoRecycleBtn) {
			UGTEventStrategy.getInstance().onVideoRecycleClick(UGTRightFragment.this);
		} else if (v == mVideoPlayBtn) {
			UGTEventStrategy.getInstance().onVideoPlayClick(UGTRightFragment.this);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Ids other than the three size buttons are ignored.
		if (checkedId == R.id.ugt_textlayer_small_btn) {
			UGTEventStrategy.getInstance().onTextSmallSizeChecked(UGTRightFragment.this);
		} else if (checkedId == R.id.ugt_textlayer_middle_btn) {
			UGTEventStrategy.getInstance().onTextMiddleSizeChecked(UGTRightFragment.this);
		} else if (checkedId == R.id.ugt_textlayer_large_btn) {
			UGTEventStrategy.getInstance().onTextLargeSizeChecked(UGTRightFragment.this);
		}
	}

	/**
	 * 编辑文本框的位置
	 */
	private void setEditTextLocation() {

		// -1 marks "no position known"; the margins are only applied when the listener supplied
		// both values.
		int[] margins = new int[] { -1, -1 };

		if (mGestureListener != null) {
			margins[0] = mGestureListener.getMargins()[0];
			margins[1] = mGestureListener.getMargins()[1];
		}

		// Example: margins {40, 120} place the text box 40 px from the left and 120 px from the
		// top of its RelativeLayout parent.
		if (margins[0] != -1 && margins[1] != -1) {

			// Copying the current params keeps the width and height; the new RelativeLayout params
			// then carry only that size and the two margins.
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(mEditText.getLayoutParams());
			margin.setMargins(margins[0], margins[1], 0, 0);
			RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(margin);
			mEditText.setLayoutParams(linearLayoutParams);

		}
	}

	/**
	 * 输出图片
	 */
	public Bitmap exportImage() {
		// Stays null and is returned as null if any step below throws.
		Bitmap bitmap = null;
		try {
				
			// 将焦点时文本的位置赋给textview
			setEditTextLocation();
			
			// 设置不可编辑状态
			mEditText.setFocusable(false);
			mEditText.setFocusableInTouchMode(false);

			// 隐藏裁剪区域
			mEditImage.setCropViewVisibility(View.GONE);

			mEditImageLayout.setDrawingCacheEnabled(true);

			// UNSPECIFIED specs let the layout take its natural size, and layout at the origin
			// fixes its bounds before the drawing cache is built.
			mEditImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));

			mEditImageLayout.layout(0, 0, mEditImageLayout.getMeasuredWidth(), mEditImageLayout.getMeasuredHeight());

			mEditImageLayout.buildDrawingCache(true);

			// The bitmap is built from the drawing cache, which stays enabled after this call.
			bitmap = Bitmap.createBitmap(mEditImageLayout.getDrawingCache());

		} catch (Exception e) {

			e.printStackTrace();

		}

		return bitmap;
	}
}
