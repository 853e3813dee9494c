/*
 * An empty JPushMessageReceiver subclass, so every callback keeps the library's default behaviour.
 */
package com.ralrano.receivers;

import cn.jpush.android.service.JPushMessageReceiver;

public class JPushXReceiver extends JPushMessageReceiver {

}
