package com.quasaro.qclasssdk.activity;

class ClassroomActivity$77 implements Runnable {
    final ClassroomActivity this$0;

    ClassroomActivity$77(ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        this.this$0.setAnimatorSet();
        this.this$0.timerHandler.removeCallbacks(this);
    }
}
