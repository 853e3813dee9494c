/*
 * Shows an order page in a JavaScript-enabled WebView and signs in by passing the saved token and
 * ue_id as query parameters. Its WebViewClient keeps navigation to the order host inside the view
 * and hands every other link to the system. One custom protocol URL, and the back button, both
 * open the same exit confirmation.
 */
package com.ralrano.model.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

/**
 * 插件H5页面
 * 
 * @ClassName: FornetPluginPager
 * 
 */
public class FornetPluginPager extends BaseActivity {

	private WebView mPluginList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fornet_plugin_fragment);
		
		initUI();
	}

	private void initUI() {
		mPluginList = (WebView) findViewById(R.id.plugin_list);
		mPluginList.setWebViewClient(new MyWebViewClient());
		mPluginList.getSettings().setJavaScriptEnabled(true);
		
		// Missing preferences fall back to empty strings, so the page still loads, just with empty
		// parameters. Uri.encode escapes characters such as & or = so a value cannot break the
		// query string.
		String token = Preferences.getString("token", "");
		String ue_id = Preferences.getString("ue_id", "");
		mPluginList.loadUrl("http://plugin-order.example/?token=" + Uri.encode(token) + "&ue_id=" + Uri.encode(ue_id));
	}
	
	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The page asks to leave through this fixed string; returning true keeps the WebView
			// from trying to load it.
			if ("protocol:fornet:goBackToNavigation".equals(url)) {
				showDialog();
				return true;
			} else {
		        Uri uri = Uri.parse(url);
		        String host = uri.getHost();
		        // Returning false lets the WebView load same-host links itself.
		        if ("plugin-order.example".equals(host)) {
		            return false;
		        } else {
		        	// otherwise allow the OS to handle it
		        	Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        	// When no app can open the link, the exception is swallowed and true is still
		        	// returned, so the WebView stays on its current page.
		        	try {
		        		startActivity(intent);
		        	} catch (ActivityNotFoundException e) {
		        		// no installed app handles this link
		        	}
		        	return true;
		        }
			}
		}
	}
	
	private void showDialog() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage("是否退出订单系统?");
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						// overridePendingTransition is called right after finish so that the zoom
						// and slide-out animations apply to this exit.
						finish();
						overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
					}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		
		
		builder.create().show();
	}
	
	@Override
	public void onBackPressed() {
		// Back never closes the page directly; it always goes through the confirmation.
		showDialog();
	}
}
