package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.LogUtil;

/**
 * 直播
 */
class ClassroomActivity$32 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$32(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Toasts on every switch back to video, then rebinds both containers and redraws the
        // indicator.
        Toast.makeText(this.this$0, this.this$0.getResources().getString(R.string.course_detail_live_video), Toast.LENGTH_SHORT).show();
        // The host sees its own camera in the main container. Others see the remote stream, or a
        // placeholder while the remote uid is still 0.
        if (this.this$0.mUserID == this.this$0.mHostID) {
            EasyLiveHelper.setupLocalVideo(this.this$0.mFlRemoteVideoViewContainer, false);
        }
        else if (this.this$0.mRemoteStreamUid != 0) {
            EasyLiveHelper.setupRemoteVideo(this.this$0.mRemoteStreamUid, this.this$0.mFlRemoteVideoViewContainer, false);
        }
        else {
            this.this$0.mFlRemoteVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
        }
        // Second container shows the local camera when mUserType is 2 and index 0 is selected.
        // Otherwise it shows the selected entry of mUserIdLists.
        if (this.this$0.mUserType == 2 && this.this$0.mCurrentMultiVideoNum == 0) {
            EasyLiveHelper.setupLocalVideo(this.this$0.mFlLocalVideoViewContainer, false);
        }
        else {
            LogUtil.e("mUserIdLists", "mUserIdLists:" + this.this$0.mUserIdLists.size());
            if (this.this$0.mUserIdLists.size() > 0) {
                // A negative index is clamped to 0. Each entry is parsed as an int uid, so it must
                // be numeric.
                this.this$0.mCurrentMultiVideoNum = ((this.this$0.mCurrentMultiVideoNum < 0) ? 0 : this.this$0.mCurrentMultiVideoNum);
                EasyLiveHelper.setupRemoteVideo(Integer.parseInt(this.this$0.mUserIdLists.get(this.this$0.mCurrentMultiVideoNum)), this.this$0.mFlLocalVideoViewContainer, false);
            }
            else {
                this.this$0.mFlLocalVideoViewContainer.removeAllViews();
                this.this$0.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
            }
        }
        // Runs on every path, including an empty list.
        this.this$0.drawIndicator(this.this$0.mCurrentMultiVideoNum, this.this$0.mUserIdLists.size());
    }
}
