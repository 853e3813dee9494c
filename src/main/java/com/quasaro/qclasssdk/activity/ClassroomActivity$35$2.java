package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ClassroomActivity$35$2 implements DialogInterface.OnKeyListener {
    final /* synthetic */ ClassroomActivity$35 this$1;

    ClassroomActivity$35$2(final ClassroomActivity$35 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        // Returns true for the first Back press (key code 4), consuming it. Repeated events return
        // false.
        return n == 4 && keyEvent.getRepeatCount() == 0;
    }
}
