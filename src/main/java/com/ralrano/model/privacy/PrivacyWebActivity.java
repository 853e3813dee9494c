/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript and zoom enabled.
 * onCreate binds the views, then configures the WebView, then loads, so settings and client are
 * set before the first request; the back button just finishes.
 */
package com.ralrano.model.privacy;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;

public class PrivacyWebActivity extends BaseActivity {

    private WebView mWebView;
    private ImageView backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_web);
        initView();
        initWebView();
        initData();
    }

    private void initData() {
        String url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);//加载JS,兼容更多的网页效果
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);//可以缩放内置
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);// 滚动条风格，不给滚动条留空间，滚动条覆盖在网页上
        mWebView.setHorizontalScrollBarEnabled(false);// 不显示水平滚动条
        // 当需要从一个网页跳转到另一个网页时，目标网页仍然在当前 WebView 中显示 防止跳转新的应用界面
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
    }

    private void initView() {
        mWebView = findViewById(R.id.privacy_webview);
        backBtn = findViewById(R.id.privacy_back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
