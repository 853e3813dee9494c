/*
 * Umeng WXCallbackActivity subclass that adds nothing; all of its behaviour comes from the base
 * class.
 */
package com.ralrano.phone.homeinns.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
