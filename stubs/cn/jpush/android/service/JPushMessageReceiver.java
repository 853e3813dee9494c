// Stand-in for the JPush push SDK (cn.jpush.android, not served): the SDK's own receiver that apps extend to
// hear about alias/tag operations. The stand-in has no such operations to report, so it does nothing.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class JPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
