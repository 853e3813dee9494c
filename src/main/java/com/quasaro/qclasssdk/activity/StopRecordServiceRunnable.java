/*
 * A runnable that, when run, asks EasyLiveHelper to stop the recording service; it reads and
 * changes no activity state.
 */
package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;

class StopRecordServiceRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    StopRecordServiceRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        EasyLiveHelper.stopRecordService();
    }
}
