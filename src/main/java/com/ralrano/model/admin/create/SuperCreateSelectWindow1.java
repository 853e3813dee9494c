/*
 * Shows a full-screen choice of four sources plus cancel and reports the pick to the caller as an
 * "index" extra with RESULT_OK. The buttons map to 0 through 3 in order, and both the cancel
 * button and Back return 4, so the caller tells a dismissal apart by value rather than by result
 * code.
 */
package com.ralrano.model.admin.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class SuperCreateSelectWindow1 extends BaseActivity implements OnClickListener {

	private Button mVideoBtn;

	private Button mMatrialBtn;

	private Button mMobileTaskBtn;
	
	private Button mHtmlBtn;

	private Button mCancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_select_window1);

		Window window = getWindow();
		// Stretches the window to fill the screen whatever size the theme gives it.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mVideoBtn = (Button) findViewById(R.id.from_video_btn);
		mMatrialBtn = (Button) findViewById(R.id.from_matrial_btn);
		mMobileTaskBtn = (Button) findViewById(R.id.from_mobiletask_btn);
		mHtmlBtn = (Button) findViewById(R.id.from_html_btn);
		mCancelBtn = (Button) findViewById(R.id.cancel_btn);

		mVideoBtn.setOnClickListener(this);
		mMatrialBtn.setOnClickListener(this);
		mMobileTaskBtn.setOnClickListener(this);
		mHtmlBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A click caught by the double-click guard is dropped without finishing, so the window
		// stays open.
		if (GKUtils.isFastDoubleClick()) {
	           return;
	        }
		Intent intent = new Intent();
		if (v == mVideoBtn) {//最新视频
			intent.putExtra("index", 0);
			setResult(RESULT_OK, intent);
		} else if (v == mMatrialBtn) {//素材库
			intent.putExtra("index", 1);
			setResult(RESULT_OK, intent);
		} else if (v == mMobileTaskBtn) {//微端任务
			intent.putExtra("index", 2);
			setResult(RESULT_OK, intent);
		} else if(v == mHtmlBtn){//HTML
			intent.putExtra("index", 3);
			setResult(RESULT_OK, intent);
		} else if (v == mCancelBtn) {
			intent.putExtra("index", 4);
			setResult(RESULT_OK, intent);
		}
		// Any click past the guard finishes; a view matching no button finishes without a result,
		// which the caller sees as RESULT_CANCELED with no data.
		finish();
	}

	/**
	 * Back returns the same index 4 as the cancel button instead of a cancelled result.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("index", 4);
		setResult(RESULT_OK, intent);
		finish();
	}

}
