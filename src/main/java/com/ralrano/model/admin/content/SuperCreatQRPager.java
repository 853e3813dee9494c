package com.ralrano.model.admin.content;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * 扫描二维码/条码页面. The web page's JS bridge (openQrcode) starts it through IntentIntegrator;
 * the scan result goes back to SuperCreateHtmlSeePager.onActivityResult, which hands it to the page.
 */
public class SuperCreatQRPager extends CaptureActivity {
}
