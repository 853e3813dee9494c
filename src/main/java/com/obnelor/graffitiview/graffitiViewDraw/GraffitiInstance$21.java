package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class GraffitiInstance$21 extends WebViewClient {
    final  GraffitiInstance instance;
    final  String fileId;

    final  String fileDir;

    final  int pageNums;

    final  String fileName;

    GraffitiInstance$21( GraffitiInstance graffitiInstance,  String fileId,  String fileDir,  int pageNums,  String fileName) {
        this.instance = graffitiInstance;
        this.fileId = fileId;
        this.fileDir = fileDir;
        this.pageNums = pageNums;
        this.fileName = fileName;
    }

    public void onPageFinished(WebView webView, String url) {
        instance.mWebView.postDelayed(new GraffitiInstance$21$1(this), 200);

    }

    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
    }

    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
    }
}
