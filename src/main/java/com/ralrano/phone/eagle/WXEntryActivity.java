/*
 * Umeng WXCallbackActivity subclass that runs the base onCreate, then finishes at once so no
 * screen stays open.
 */
package com.ralrano.phone.eagle;

import android.os.Bundle;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
