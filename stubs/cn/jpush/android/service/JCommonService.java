// Stand-in for the JPush push SDK (cn.jpush.android, not served): the push service apps extend. It binds
// to nothing; pushes reach the app through JPushInterface.showNotification, as the real service shows them.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
