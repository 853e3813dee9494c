package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

/**
 * 用户进入房间
 */
class ClassroomActivity$36 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$36(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Shows a toast only; no member count or video view changes here.
        Toast.makeText(this.this$0, this.this$0.getResources().getString(R.string.course_detail_user_enter), Toast.LENGTH_SHORT).show();
    }
}
