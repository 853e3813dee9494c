/*
 * Shows a service screen with rows for the terms and privacy pages, each opened in
 * PrivacyWebActivity with its address passed as an extra. The back button and system back both go
 * through goBack, which finishes with a custom animation.
 */
package com.ralrano.model.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.privacy.PrivacyWebActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

public class MPSServicePager extends BaseActivity implements View.OnClickListener {

	private ImageView mTitleBackBtn;
	private RelativeLayout mTermsRL;
	private RelativeLayout mPrivacyRL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_service);
		initViews();
	}

	private void initViews() {
		mTitleBackBtn = (ImageView) findViewById(R.id.setting_back);
		mTitleBackBtn.setOnClickListener(this);

		mTermsRL = (RelativeLayout)findViewById(R.id.setting_service_terms);
		mPrivacyRL = (RelativeLayout)findViewById(R.id.setting_service_privacy);
		mTermsRL.setOnClickListener(this);
		mPrivacyRL.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A tap reported as a fast repeat is dropped, so one double tap cannot open the page
		// twice.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}

		if(v == mTitleBackBtn) {
			goBack();
		} else if(v == mTermsRL) {
			// The address travels as a string extra under the key "url". Both rows build the same
			// intent and differ only in that value.
			Intent intent = new Intent(this, PrivacyWebActivity.class);
			intent.putExtra("url", "https://static.vendor.example/app/product/terms/");
			startActivity(intent);
		} else if(v == mPrivacyRL) {
			Intent intent = new Intent(this, PrivacyWebActivity.class);
			intent.putExtra("url", "https://static.vendor.example/app/product/privacy/");
			startActivity(intent);
		}
	}

	@Override
	public boolean isUseGestureView() {
		return true;
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	public void goBack() {
		this.finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
