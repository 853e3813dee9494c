/*
 * Shows an About screen with the app version, a contact number, a website and a logo, picking the
 * text and logo by the package the app runs as. onCreate inflates the layout, then initViews binds
 * and fills the views. onClick routes taps on the back, contact and website views. The back button
 * and system back both end in goBack, so one exit animation plays.
 */
package com.ralrano.model.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

public class MPSAboutPager extends BaseActivity implements View.OnClickListener {

	private ImageView mTitleBackBtn;
	private TextView mAppVersion;
	private View mContactUs;
	private TextView mContactNumber;
	private TextView mWebSite;
	private TextView mAboutContent;
	private View mLogoImg;
	private View mLogoTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v5_setting_about);
		initViews();
	}

	private void initViews() {
		mTitleBackBtn = (ImageView) findViewById(R.id.setting_back);
		mTitleBackBtn.setOnClickListener(this);
		mAppVersion = (TextView) findViewById(R.id.setting_version);
		mContactUs = findViewById(R.id.setting_contact_us);
		mContactNumber = (TextView) findViewById(R.id.setting_contact_number);
		mWebSite = (TextView) findViewById(R.id.setting_website);
		mAboutContent = (TextView) findViewById(R.id.about_content);
		mLogoImg = findViewById(R.id.setting_gikoo_logo_img);
		mLogoTitle = findViewById(R.id.setting_gikoo_logo_title);

		// When no version string comes back, the version label keeps whatever the layout gave it;
		// otherwise it shows "V" followed by the version.
		String version = GeneralTools.getVersion(this);
		if(!GeneralTools.isEmpty(version)) {
			mAppVersion.setText("V" + version);
		}
		mContactUs.setOnClickListener(this);
		mWebSite.setOnClickListener(this);

		// Each branch sets the about text, number and site, and makes exactly one of the two logo
		// views visible.
		if(AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())) {
			mAboutContent.setText(R.string.about_dayu);
			mContactNumber.setText("4000-555010");
			mWebSite.setText("http://www.assistant.example/");

			mLogoImg.setVisibility(View.GONE);
			mLogoTitle.setVisibility(View.VISIBLE);
		}
		else {

			mAboutContent.setText(ralrano.core.R.string.about_gikoo);
			mContactNumber.setText("4000-555010");
			mWebSite.setText("http://www.learning.example/");

			mLogoImg.setVisibility(View.VISIBLE);
			mLogoTitle.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A tap that isFastDoubleClick reports as a rapid repeat is ignored, so a double tap
		// cannot open the dialer twice or finish twice.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}

		if(v == mTitleBackBtn) {
			goBack();
		} else if(v == mContactUs) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Dashes are stripped from the shown number, so "4000-555010" becomes
			// "tel:4000555010". ACTION_DIAL only fills the number into a dialer and does not place
			// the call.
			intent.setData(Uri.parse("tel:" + mContactNumber.getText().toString().replace("-", "")));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can handle the dial intent on this device.
			}
		} else if(v == mWebSite) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.learning.example"));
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

	/**
	 * overridePendingTransition follows finish so the two given animations replace the default
	 * closing transition.
	 */
	public void goBack() {
		this.finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
}
