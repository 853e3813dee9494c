package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;

class ClassroomActivity$35$1 implements DialogInterface.OnClickListener {
    final /* synthetic */ ClassroomActivity$35 this$1;

    ClassroomActivity$35$1(final ClassroomActivity$35 this$1) {
        this.this$1 = this$1;
    }

    /**
     * Confirming is the only way out of this dialog, and it finishes the activity.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        this.this$1.this$0.finish();
    }
}
