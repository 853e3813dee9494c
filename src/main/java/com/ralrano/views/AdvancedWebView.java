/*
 * Installs its own WebChromeClient once, in the constructors, and keeps it there:
 * setWebChromeClient only stores the caller's client, and the progress, title and icon callbacks
 * are passed on to it. A file request from a page parks the page's ValueCallback in
 * mFileUploadCallback and opens a system chooser. The hosting Activity must then forward its
 * onActivityResult here, which answers that callback and clears it.
 */
package com.ralrano.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A WebView whose pages can pick local files (<input type="file">): the chooser is started from
 * the hosting Activity with REQUEST_CODE_FILE_PICKER, and the Activity hands the result back
 * through onActivityResult. A WebChromeClient set by the caller still gets its callbacks.
 */
public class AdvancedWebView extends WebView {

	public static final int REQUEST_CODE_FILE_PICKER = 51426;

	private WebChromeClient mCustomWebChromeClient;
	private ValueCallback<Uri[]> mFileUploadCallback;

	public AdvancedWebView(Context context) {
		super(context);
		init();
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calls WebView's own setter, because the override below would only store the client.
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (mCustomWebChromeClient != null) {
					mCustomWebChromeClient.onProgressChanged(view, newProgress);
				} else {
					super.onProgressChanged(view, newProgress);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (mCustomWebChromeClient != null) {
					mCustomWebChromeClient.onReceivedTitle(view, title);
				} else {
					super.onReceivedTitle(view, title);
				}
			}

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				if (mCustomWebChromeClient != null) {
					mCustomWebChromeClient.onReceivedIcon(view, icon);
				} else {
					super.onReceivedIcon(view, icon);
				}
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				Context context = getContext();
				// Without an Activity there is nothing to start the chooser from, and returning
				// false tells the WebView that no chooser was shown.
				if (!(context instanceof Activity)) {
					return false;
				}
				// A chooser still waiting is answered with null first, so the earlier page request
				// gets a reply before the new callback replaces it.
				if (mFileUploadCallback != null) {
					mFileUploadCallback.onReceiveValue(null);
				}
				mFileUploadCallback = filePathCallback;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				((Activity) context).startActivityForResult(Intent.createChooser(i, null), REQUEST_CODE_FILE_PICKER);
				return true;
			}
		});
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		mCustomWebChromeClient = client;
	}

	/** Delivers the file chooser's result (REQUEST_CODE_FILE_PICKER) to the waiting page. */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode != REQUEST_CODE_FILE_PICKER || mFileUploadCallback == null) {
			return;
		}
		Uri[] result = null;
		if (resultCode == Activity.RESULT_OK && intent != null) {
			// A single pick arrives as getData; several picks arrive as ClipData, with one Uri per
			// item. A cancelled or empty result stays null, which the page reads as no file
			// chosen.
			if (intent.getData() != null) {
				result = new Uri[] { intent.getData() };
			} else if (intent.getClipData() != null) {
				int n = intent.getClipData().getItemCount();
				result = new Uri[n];
				for (int k = 0; k < n; k++) {
					result[k] = intent.getClipData().getItemAt(k).getUri();
				}
			}
		}
		mFileUploadCallback.onReceiveValue(result);
		// Cleared so that a repeated result for the same request code is ignored.
		mFileUploadCallback = null;
	}
}
