/*
 * When run, passes one raw whiteboard message string, unchanged, to the activity's graffiti
 * instance through whiteBoardProcessData.
 */
package com.quasaro.qclasssdk.activity;

class WhiteboardDataRunnable implements Runnable {
    final ClassroomActivity classroomActivity;
    final String data;

    WhiteboardDataRunnable(ClassroomActivity classroomActivity, String str) {
        this.classroomActivity = classroomActivity;
        this.data = str;
    }

    public void run() {
        classroomActivity.mGraffitiInstance.whiteBoardProcessData(data);
    }
}
