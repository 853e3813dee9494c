/*
 * Shows a full-screen choice menu and reports which of its four buttons was pressed back to the
 * activity that started it. Each choice is returned as an integer "index" extra with RESULT_OK,
 * and the activity finishes at once.
 */
package com.ralrano.model.ugt;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

public class UGTPopMenuPager extends BaseActivity implements OnClickListener {

	private Button mVideoCaptureBtn;
	private Button mFromAlbumBtn;
	private Button mTakePhotoBtn;
	private Button mCancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugt_pop_menu_pager);
		// The window must match the parent in both directions so that the whole screen belongs to
		// this activity and touches outside the buttons reach onTouchEvent.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); // 全屏
		mVideoCaptureBtn = (Button) findViewById(R.id.ugt_menu_video_capture_btn);
		mFromAlbumBtn = (Button) findViewById(R.id.ugt_menu_from_album_btn);
		mTakePhotoBtn = (Button) findViewById(R.id.ugt_menu_take_photo_btn);
		mCancelBtn = (Button) findViewById(R.id.ugt_menu_cancel_btn);
		mVideoCaptureBtn.setOnClickListener(this);
		mFromAlbumBtn.setOnClickListener(this);
		mTakePhotoBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}
	
	/**
	 * A touch no child view consumes closes the menu without calling setResult, so the caller
	 * receives RESULT_CANCELED with no data rather than an index.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Maps the pressed button to an index: take photo 0, album 1, video capture 2, cancel 3. A
	 * view matching none of them still finishes, with no result set.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v == mTakePhotoBtn) {
			// 拍照
			intent.putExtra("index", 0);
			setResult(RESULT_OK, intent);
		} else if (v == mFromAlbumBtn) {
			// 从相册选择
			intent.putExtra("index", 1);
			setResult(RESULT_OK, intent);
		} else if (v == mVideoCaptureBtn) {
			// 视频摄制
			intent.putExtra("index", 2);
			setResult(RESULT_OK, intent);
		} else if (v == mCancelBtn) {
			// 取消
			intent.putExtra("index", 3);
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	/**
	 * Back reports index 3, the same as the cancel button, so callers can treat both alike.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("index", 3);
		setResult(RESULT_OK, intent);
		finish();
	}
}
