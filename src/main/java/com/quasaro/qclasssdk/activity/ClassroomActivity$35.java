package com.quasaro.qclasssdk.activity;

import android.app.AlertDialog;

import com.quasaro.qclasssdk.R;

/**
 * 收到同步时间
 */
class ClassroomActivity$35 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ boolean val$valid;
    final /* synthetic */ String val$dateTime;

    ClassroomActivity$35(final ClassroomActivity this$0, final String val$dateTime, final boolean val$valid) {
        this.this$0 = this$0;
        this.val$dateTime = val$dateTime;
        this.val$valid = val$valid;
    }

    @Override
    public void run() {
        // Only tablet layouts show the synced date.
        if (this.this$0.isTabDevice()) {
            this.this$0.mTimerView.setDate(this.val$dateTime);
        }
        // An invalid sync opens a dialog that neither an outside touch nor Back can cancel. Its
        // button finishes the activity.
        if (!this.val$valid) {
            final AlertDialog show = new AlertDialog.Builder(this.this$0).setTitle(this.this$0.getResources().getString(R.string.course_agreement_has_lapsed)).setIcon(android.R.drawable.ic_dialog_info).setPositiveButton(this.this$0.getResources().getString(R.string.course_sure), new ClassroomActivity$35$1(this)).show();
            show.setCanceledOnTouchOutside(false);
            show.setCancelable(false);
            show.setOnKeyListener(new ClassroomActivity$35$2(this));
        }
    }
}
