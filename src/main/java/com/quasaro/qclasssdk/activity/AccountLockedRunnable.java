/*
 * Shows a blocking, non-cancelable dialog that tells the user the account is locked, and finishes
 * the classroom activity when its only button is pressed. The activity's isAccountLocked flag
 * guards the dialog, so while that flag stays true, later runs only log. The dialog can be left
 * only through its confirm button.
 */
package com.quasaro.qclasssdk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.quasaro.qclasssdk.R;
import com.obnelor.talklive.imsdk.utils.LogUtil;

class AccountLockedRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    AccountLockedRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        LogUtil.e("LockAccount", "lockaccount");
        // The flag goes from false to true before the dialog is built, so a second run that
        // arrives while the dialog is up skips straight past this block.
        if (!classroomActivity.isAccountLocked) {
            classroomActivity.isAccountLocked = !classroomActivity.isAccountLocked;
            AlertDialog alertDialog = new AlertDialog.Builder(classroomActivity)
                    .setTitle(classroomActivity.getResources().getString(R.string.course_detail_account_be_locked))
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton(classroomActivity.getResources().getString(R.string.course_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            classroomActivity.finish();
                        }
                    }).show();
            // Outside touches and cancel are both disabled, so a choice must be made through the
            // positive button.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Consuming the first back-key event keeps the dialog from applying its
                    // default back handling; repeated events and other keys return false and pass
                    // on.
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
