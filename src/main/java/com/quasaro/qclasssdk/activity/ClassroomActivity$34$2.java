package com.quasaro.qclasssdk.activity;

class ClassroomActivity$34$2 implements Runnable {
    final /* synthetic */ ClassroomActivity$34 this$1;

    ClassroomActivity$34$2(final ClassroomActivity$34 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void run() {
        // On failure the title falls back to mRoomName.
        this.this$1.this$0.mTimerView.setTitleText(this.this$1.this$0.mRoomName);
    }
}
