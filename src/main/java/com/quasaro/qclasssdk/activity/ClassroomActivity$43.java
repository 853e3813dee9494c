package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

/**
 * 有用户网络重连
 */
class ClassroomActivity$43 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ int val$luuid;
    final /* synthetic */ String val$name;
    final /* synthetic */ int val$type;

    ClassroomActivity$43(final ClassroomActivity this$0, final int val$luuid, final String val$name, final int val$type) {
        this.this$0 = this$0;
        this.val$luuid = val$luuid;
        this.val$name = val$name;
        this.val$type = val$type;
    }

    @Override
    public void run() {
        // Room type 3 announces only the host's reconnect, never on the host's own device.
        if (this.this$0.mRoomType == 3) {
            if (this.val$luuid == this.this$0.mHostID && this.this$0.mUserID != this.val$luuid) {
                Toast.makeText(this.this$0.getApplicationContext(), this.val$name + this.this$0.getResources().getString(R.string.course_detail_net_reconnnect), Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.val$type != 4 && this.val$type != 3) {
            if (this.this$0.mUserID != this.val$luuid) {
                Toast.makeText(this.this$0.getApplicationContext(), this.val$name + this.this$0.getResources().getString(R.string.course_detail_net_reconnnect), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
