package com.quasaro.qclasssdk.activity;

import android.animation.Animator;

class ClassroomActivity$75 implements Animator.AnimatorListener {
    final ClassroomActivity this$0;

    ClassroomActivity$75(ClassroomActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.this$0.isAnimatorPlay = true;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        ClassroomActivity activity = this.this$0;
        activity.isTimerShow = !activity.isTimerShow;
        this.this$0.isAnimatorPlay = false;
        if(this.this$0.isTimerShow) {
            this.this$0.timerHandler.postDelayed(this.this$0.runnable, 5000L);
        } else {
            this.this$0.timerHandler.removeCallbacks(this.this$0.runnable);
        }

    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }
}
