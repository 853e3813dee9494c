package com.quasaro.qclasssdk.activity;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;

class ClassroomActivity$34$1 implements Runnable {
    final /* synthetic */ ClassroomActivity$34 this$1;
    final /* synthetic */ CourseRoomInfo val$courseRoomInfo;

    ClassroomActivity$34$1(final ClassroomActivity$34 this$1, final CourseRoomInfo courseRoomInfo) {
        this.this$1 = this$1;
        this.val$courseRoomInfo = courseRoomInfo;
    }

    @Override
    public void run() {
        // A null room info leaves the title as it was.
        if (this.val$courseRoomInfo != null) {
            final String roomName = this.val$courseRoomInfo.getRoomName();
            final String startTime = this.val$courseRoomInfo.getStartTime();
            final String stopTime = this.val$courseRoomInfo.getStopTime();
            this.val$courseRoomInfo.getRoomExId();
            // Times split on '/', space or ':'. Fields 3 and 4 must exist and be numeric, or the
            // exception is thrown before the title is set.
            final String[] split = startTime.split("/| |:");
            final String[] split2 = stopTime.split("/| |:");
            String.format("%02d", Integer.parseInt(split[3]));
            String.format("%02d", Integer.parseInt(split[4]));
            String.format("%02d", Integer.parseInt(split2[3]));
            String.format("%02d", Integer.parseInt(split2[4]));
            this.this$1.this$0.isTabDevice();
            this.this$1.this$0.mTimerView.setTitleText(roomName);
        }
    }
}
