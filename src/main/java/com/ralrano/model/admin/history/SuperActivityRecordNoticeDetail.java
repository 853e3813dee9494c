/*
 * Reads notice HTML from the "notice_detail_json" extra and shows it in a WebView, and links
 * tapped in the page are handed to other apps instead of opening in the WebView. onCreate must run
 * initViews, init and bindView in that order, because bindView loads noticeHtml into the WebView
 * that initViews configured. The send-again button opens the notice creation screen with the same
 * HTML and closes this one.
 */
package com.ralrano.model.admin.history;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateNoticePager;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

/**
 * Renders a notice's HTML body in a WebView and lets the user send it again. The field noticeHtml
 * holds the HTML passed to loadDataWithBaseURL.
 */
public class SuperActivityRecordNoticeDetail extends BaseActivity implements
		View.OnClickListener {
	public static final String TAG = "SuperActivityRecordNoticeDetail";

	private ImageView backImv;
	private WebView webview;
	private String noticeHtml;
	private TextView send_again;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_activity_record_notice_detail);
		initViews();
		init();
		// Loads the page only after init has read noticeHtml.
		bindView();
	}

	private void initViews() {
		backImv = (ImageView) findViewById(R.id.titlebar_left_btn);
		send_again = (TextView) findViewById(R.id.titlebar_again_send);
		send_again.setOnClickListener(this);

		webview = (WebView) findViewById(ralrano.core.R.id.webview);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				webview.invalidate();
			}
		});
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAppCacheEnabled(false);
		webview.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);
		webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setHorizontalScrollBarEnabled(false);
		// Each link navigation is sent to the system as an ACTION_VIEW intent. Returning true
		// keeps the WebView on the notice page whether or not any app took the link.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link; stay on the page.
				}
				return true;
			}
		});

		// Consuming every long click stops the WebView's default long-press handling, such as text
		// selection.
		webview.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

	}

	private void loadDataToWebView() {
		webview.setVisibility(View.GONE);
		// With a null base URL, relative links and resources in the HTML have no page address to
		// resolve against.
		webview.loadDataWithBaseURL(null, noticeHtml, "text/html", "utf-8", null);
		webview.setVisibility(View.VISIBLE);
	}

	private void init() {
		if (getIntent() != null) {
			noticeHtml = getIntent().getStringExtra("notice_detail_json");
		}
	}

	private void bindView() {
		backImv.setOnClickListener(this);
		loadDataToWebView();
	}

	@Override
	public void onClick(View view) {
		if (GKUtils.isFastDoubleClick())
			return;
		if (view == backImv) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		} else if (view == send_again) {
			Intent intent = new Intent(SuperActivityRecordNoticeDetail.this,
					SuperCreateNoticePager.class);
			intent.putExtra("isReSend", true);
			// The HTML is passed on exactly as received, under reContent, together with the
			// isReSend flag.
			intent.putExtra("reContent", noticeHtml);
			startActivity(intent);
			overridePendingTransition(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_zoomout_95p_3s);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}
}
