/*
 * Stops the live channel through EasyLiveHelper, then, on the UI thread, empties the local video
 * container and shows the default teacher image in its place.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;

class StopLiveRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    StopLiveRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        //直播结束，停止推流
        EasyLiveHelper.stopLiveChannel();
        // The view changes are posted through runOnUiThread so they run on the UI thread,
        // whichever thread calls run.
        classroomActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                classroomActivity.mFlLocalVideoViewContainer.removeAllViews();
                classroomActivity.mLlLocalVideoContainer.setBackgroundResource(R.drawable.defautteacherimage);
            }
        });
    }
}
