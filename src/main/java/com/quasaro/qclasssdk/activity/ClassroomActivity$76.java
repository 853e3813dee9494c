/*
 * Handler that, on message 1, calls updateView and posts message 1 to the activity's timerHandler
 * 1000 ms later; when that is this handler, the refresh repeats each second.
 */
package com.quasaro.qclasssdk.activity;

import android.os.Handler;
import android.os.Message;

class ClassroomActivity$76 extends Handler {
    final ClassroomActivity this$0;

    ClassroomActivity$76(ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 1) {
            this.this$0.updateView();
            this.this$0.timerHandler.sendEmptyMessageDelayed(1, 1000L);
        }

    }
}
