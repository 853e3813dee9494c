/*
 * Sets the activity's mIvGif view to GONE, which hides it and also removes it from the layout.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

class HideGifRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    HideGifRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        classroomActivity.mIvGif.setVisibility(View.GONE);
    }
}
