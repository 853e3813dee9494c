/*
 * A dialog button listener that finishes the classroom activity on any click, whichever button
 * index is passed in.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final ClassroomActivity classroomActivity;

    FinishOnClickListener(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void onClick(DialogInterface dialog, int which) {
        classroomActivity.finish();
    }
}
