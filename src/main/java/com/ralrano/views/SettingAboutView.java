/*
 * Builds the About settings screen: it inflates its layout into itself, shows the localized title
 * and the app version, and handles taps itself. Taps on the back button are passed to an optional
 * listener. The contact entry opens the dialer with a fixed number. The website entry opens a
 * fixed URL in a viewer app. The context captured during inflation is reused later to launch those
 * activities.
 */
package com.ralrano.views;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

public class SettingAboutView extends RelativeLayout implements View.OnClickListener {
	/**
	 * Set in initView and used by onClick to start the dial and view activities.
	 */
	private Context mContext;
	/**
	 * Optional; while null, back taps are ignored.
	 */
	private OnAboutComponentClickListener mListener;

	private ImageView mTitleLeftBtn;
	private TextView mTitleCenterText;
	private TextView mAppVersion;
	private TextView mContactUs;
	private TextView mWebSite;

	public void setOnAboutComponentClickListener(OnAboutComponentClickListener listener) {
		this.mListener = listener;
	}

	public SettingAboutView(Context context) {
		this(context, null);
	}

	public SettingAboutView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * The other constructors delegate here, so initView runs exactly once for every instance.
	 */
	public SettingAboutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this RelativeLayout makes the inflated children its own, which is why the
		// findViewById calls below can find them.
		inflater.inflate(R.layout.v4_setting_about, this, true);
		mContext = context;

		mTitleLeftBtn = (ImageView) findViewById(R.id.setting_about_title_leftbtn);
		mTitleCenterText = (TextView) findViewById(R.id.setting_about_title_centertext);
		mAppVersion = (TextView) findViewById(R.id.setting_version);
		mContactUs = (TextView) findViewById(R.id.setting_contact_us);
		mWebSite = (TextView) findViewById(R.id.setting_website);

		mTitleCenterText.setText(ralrano.core.R.string.about);

		String versionName = GeneralTools.getVersion(context);
		// If the version comes back empty, the version text keeps its layout default; for example,
		// "1.2" is shown as "V1.2".
		if (!GeneralTools.isEmpty(versionName)) {
			mAppVersion.setText("V" + versionName);
		}

		mTitleLeftBtn.setOnClickListener(this);
		mContactUs.setOnClickListener(this);
		mWebSite.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Applies to all three targets, including back, before any branch runs.
		if (GKUtils.isFastDoubleClick()) {// 快速点击
			return;
		}

		// Views are compared by identity because one click listener serves all three.
		if (v == mTitleLeftBtn) {
			if (mListener != null) {
				mListener.onBackClick();
			}
		} else if (v == mContactUs) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// ACTION_DIAL only pre-fills the dialer; it does not place the call.
			intent.setData(Uri.parse("tel:" + "4000000000"));
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No app can handle the dial intent on this device.
			}
		} else if (v == mWebSite) {
			Intent intent = new Intent();
			// This string is the value of Intent.ACTION_VIEW, so the system chooses an app able to
			// open the web URI.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.company.example");
			intent.setData(content_url);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Only the back action is handed to the host; dialing and the website are handled inside this
	 * view.
	 */
	public interface OnAboutComponentClickListener {
		public void onBackClick();
	}
}
