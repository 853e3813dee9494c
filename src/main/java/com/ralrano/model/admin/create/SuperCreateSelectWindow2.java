/*
 * Offers a full-screen choice to add a video, add a PDF or cancel, returning index 0, 1 or 2 in an
 * extra with RESULT_OK. Back is not overridden here, so it finishes with the default cancelled
 * result and no data.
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

public class SuperCreateSelectWindow2 extends BaseActivity implements OnClickListener {

	
	private Button mAddVideoBtn;
	
	private Button mAddPDFBtn;
	
	private Button mCancelBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_select_window2);
		
		Window window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		mAddVideoBtn = (Button) findViewById(R.id.create_add_video_btn);
		mAddPDFBtn = (Button) findViewById(R.id.create_add_pdf_btn);
		mCancelBtn = (Button) findViewById(R.id.create_cancel_btn);
		
		mAddVideoBtn.setOnClickListener(this);
		mAddPDFBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Fast repeat clicks are ignored and leave the window open.
		if (GKUtils.isFastDoubleClick()) {
	           return;
	        }
		Intent intent = new Intent();
		if (v == mAddVideoBtn) {//新建视频
			intent.putExtra("index", 0);
			setResult(RESULT_OK, intent);
		} else if (v == mAddPDFBtn){//新建PDF
			intent.putExtra("index", 1);
			setResult(RESULT_OK, intent);
		} else if (v == mCancelBtn) {//取消
			// Cancel is reported as an ordinary index 2 under RESULT_OK, not as a cancelled
			// result.
			intent.putExtra("index", 2);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

}
