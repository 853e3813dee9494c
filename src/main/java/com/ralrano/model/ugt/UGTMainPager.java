/*
 * Host activity with back and preview buttons, a left pane and a right pane. It adds or shows
 * UGTLeftFragment in the left container and, as the bridge the left pane calls, adds or shows a
 * UGTRightFragment in the right container. Back, from the button or the system key, finishes,
 * returning RESULT_OK with an empty refUrl when the activity was started with super_create.
 */
package com.ralrano.model.ugt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

public class UGTMainPager extends BaseActivity implements View.OnClickListener, UGTActionBridgeInterface {
	
	private ImageView mPreviewBtn;
	private ImageView mBackBtn;
	private UGTLeftFragment mLeftFragment;
	/**
	 * Read from the super_create extra of the starting intent; decides whether finishing returns a
	 * result.
	 */
	private boolean mIsSuperCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.ugt_main_pager);
		
		initComponents();
	}
	
	private void initComponents() {
		mIsSuperCreate = getIntent().getBooleanExtra("super_create", false);
		
		mBackBtn = (ImageView) findViewById(R.id.ugt_back_btn);
		mPreviewBtn = (ImageView) findViewById(R.id.ugt_preview_btn);
		
		mBackBtn.setOnClickListener(this);
		mPreviewBtn.setOnClickListener(this);
		
		
		// After recreation the fragment manager may already hold the left fragment, so it is
		// reused rather than created twice.
		mLeftFragment = (UGTLeftFragment) getSupportFragmentManager().findFragmentById(R.id.ugt_left_container);
		if (mLeftFragment == null) {
			mLeftFragment = (UGTLeftFragment) Fragment.instantiate(this, UGTLeftFragment.class.getCanonicalName());
		}
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		// A fragment restored by the fragment manager is already added and is only shown.
		if (mLeftFragment.isAdded()) {
			trans.show(mLeftFragment);
		} else {
			trans.add(R.id.ugt_left_container, mLeftFragment);
		}
		// commitAllowingStateLoss commits even after state has been saved, at the cost of this
		// change being lost on restore.
		trans.commitAllowingStateLoss();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBackBtn) {
			finishActivity();
		}
	}
	
	private void finishActivity() {
		if (mIsSuperCreate) {
			Intent intent = new Intent();
			// The caller receives RESULT_OK with an empty refUrl extra.
			intent.putExtra("refUrl", "");
			setResult(RESULT_OK, intent);
			finish();
		} else {
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		finishActivity();
	}

	@Override
	public void bridgeImageShow(Bitmap bm) {
		
	}

	@Override
	public void bridgeFragmentShow(UGTRightFragment fragment) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// A fragment already added is shown again; a new one is added to the right container.
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			transaction.add(R.id.ugt_right_container, fragment);
		}
		transaction.commitAllowingStateLoss();
	}
}
