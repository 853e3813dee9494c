package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.quasaro.qclasssdk.R;

/**
 * 纯语音直播
 */
class ClassroomActivity$33 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$33(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        Toast.makeText(this.this$0, this.this$0.getResources().getString(R.string.course_detail_live_audio), Toast.LENGTH_SHORT).show();
        // Each container drops its video views before the audio background is set, so no video
        // view stays over it.
        this.this$0.mFlRemoteVideoViewContainer.removeAllViews();
        this.this$0.mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
        this.this$0.mFlLocalVideoViewContainer.removeAllViews();
        this.this$0.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.max_audio_background);
    }
}
