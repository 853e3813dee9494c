/*
 * Shows the course_detail_quit_by_reuse notice in a modal dialog and finishes the classroom
 * activity when its only button is pressed. Unlike the account-locked dialog, it has no show-once
 * flag, so each run on an activity that is not finishing adds another dialog.
 */
package com.quasaro.qclasssdk.activity;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;

import com.quasaro.qclasssdk.R;

class ReuseQuitDialogRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    ReuseQuitDialogRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        // An activity that is already finishing gets no dialog, so nothing is shown while it is
        // being torn down.
        if (!classroomActivity.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(classroomActivity)
                    .setTitle(classroomActivity.getResources().getString(R.string.course_detail_quit_by_reuse))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(classroomActivity.getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            classroomActivity.finish();
                        }
                    }).show();
            // Outside taps and cancel are disabled, and the key listener below swallows the first
            // back press, which leaves the confirm button as the only way out.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
