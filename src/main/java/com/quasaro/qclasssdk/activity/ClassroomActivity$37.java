package com.quasaro.qclasssdk.activity;

import com.quasaro.qclasssdk.R;

/**
 * 更新成员人数
 */
class ClassroomActivity$37 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;

    ClassroomActivity$37(final ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        // Only for room type 3, the count is reset to the list size, replacing the running +1/-1
        // kept elsewhere.
        if (this.this$0.mRoomType == 3) {
            this.this$0.mMemberNumber = this.this$0.mUserInfoList.size();
            this.this$0.mTvMemberNumber.setText(this.this$0.getString(R.string.course_detail_member) + "(" + this.this$0.mMemberNumber + ")");
        }
    }
}
