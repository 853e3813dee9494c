package com.quasaro.qclasssdk.activity;

import android.widget.Toast;

import com.obnelor.talklive.easylive.base.EasyLiveHelper;
import com.quasaro.qclasssdk.R;
import com.quasaro.qclasssdk.utils.sort.SortUtils;

import java.util.Collections;

/**
 * 有用户离开房间
 */
class ClassroomActivity$44 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ int val$luuid;
    final /* synthetic */ int val$leaveType;
    final /* synthetic */ String val$name;
    final /* synthetic */ int val$type;

    ClassroomActivity$44(final ClassroomActivity this$0, final int val$luuid, final int val$leaveType, final String val$name, final int val$type) {
        this.this$0 = this$0;
        this.val$luuid = val$luuid;
        this.val$leaveType = val$leaveType;
        this.val$name = val$name;
        this.val$type = val$type;
    }

    @Override
    public void run() {
        if (this.this$0.mRoomType == 3) {
            // Pre-decrement, so the shown count already excludes the leaving user.
            this.this$0.mTvMemberNumber.setText(this.this$0.getString(R.string.course_detail_member) + "(" + --this.this$0.mMemberNumber + ")");
            // The leave toast shows only for leaveType 1 and never for the local user. Room type 3
            // limits it to the host.
            if (this.val$luuid == this.this$0.mHostID && this.this$0.mUserID != this.val$luuid && this.val$leaveType == 1) {
                Toast.makeText(this.this$0.getApplicationContext(), this.val$name + this.this$0.getResources().getString(R.string.course_detail_user_leave_room), Toast.LENGTH_SHORT).show();
            }
        }
        else if (this.val$type != 4 && this.val$type != 3) {
            if (this.this$0.mUserID != this.val$luuid && this.val$leaveType == 1) {
                Toast.makeText(this.this$0.getApplicationContext(), this.val$name + this.this$0.getResources().getString(R.string.course_detail_user_leave_room), Toast.LENGTH_SHORT).show();
            }
        }
        // In video mode the second container is rebound, since the leaving user may be the one
        // shown. A negative index is clamped to 0 and entries must be numeric uids.
        if (this.this$0.isVideoMode) {
            if (this.this$0.mUserType == 2 && this.this$0.mCurrentMultiVideoNum == 0) {
                EasyLiveHelper.setupLocalVideo(this.this$0.mFlLocalVideoViewContainer, false);
            }
            else if (this.this$0.mUserIdLists.size() > 0) {
                this.this$0.mCurrentMultiVideoNum = ((this.this$0.mCurrentMultiVideoNum < 0) ? 0 : this.this$0.mCurrentMultiVideoNum);
                EasyLiveHelper.setupRemoteVideo(Integer.parseInt(this.this$0.mUserIdLists.get(this.this$0.mCurrentMultiVideoNum)), this.this$0.mFlLocalVideoViewContainer, false);
            }
            else {
                this.this$0.mFlLocalVideoViewContainer.removeAllViews();
                this.this$0.mFlLocalVideoViewContainer.setBackgroundResource(R.drawable.defautteacherimage);
            }
            // Redrawn after the rebind so the dots match the current list size.
            this.this$0.drawIndicator(this.this$0.mCurrentMultiVideoNum, this.this$0.mUserIdLists.size());
        }
        // Removes menu entries whose user id string equals the leaving uid.
        for (int i = 0; i < this.this$0.mOperationMenuBeanList.size(); ++i) {
            if (this.this$0.mOperationMenuBeanList.get(i).getUseId().equals(this.val$luuid + "")) {
                this.this$0.mOperationMenuBeanList.remove(i);
            }
        }
        // The member list is rebuilt only while open. The adapter also gets the activity's current
        // mAnchorID.
        if (this.this$0.member_pressed) {
            this.this$0.mSourceDateList = SortUtils.filledData(this.this$0.mCharacterParser, this.this$0.mUserInfoList);
            Collections.sort(this.this$0.mSourceDateList, this.this$0.mPinyinComparator);
            this.this$0.mSortMemberAdapter.updateListView(this.this$0.mSourceDateList);
            this.this$0.mSortMemberAdapter.mAnchorID = this.this$0.mAnchorID;
        }
    }
}
