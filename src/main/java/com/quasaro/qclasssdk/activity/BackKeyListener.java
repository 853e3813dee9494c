/*
 * A dialog key listener that consumes only the first back-key press (repeat count 0), returning
 * false for repeats and for every other key so they pass on.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
    final ClassroomActivity classroomActivity;

    BackKeyListener(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
    }
}
