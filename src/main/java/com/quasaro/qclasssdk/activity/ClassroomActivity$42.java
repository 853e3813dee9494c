package com.quasaro.qclasssdk.activity;

import com.obnelor.graffitiview.bean.ClockBean;

class ClassroomActivity$42 implements Runnable {
    final /* synthetic */ ClassroomActivity this$0;
    final /* synthetic */ ClockBean val$clockBean;

    ClassroomActivity$42(final ClassroomActivity this$0, final ClockBean val$clockBean) {
        this.this$0 = this$0;
        this.val$clockBean = val$clockBean;
    }

    @Override
    public void run() {
        // "start" resets the elapsed seconds to 0 and "sync" adopts the sender's count. "stop"
        // removes pending message 1; other subcommands do nothing.
        if (this.val$clockBean.getSubcommand().equals("start")) {
            this.this$0.timeusedinsec = 0L;
            this.this$0.updateView();
        }
        else if (this.val$clockBean.getSubcommand().equals("sync")) {
            this.this$0.timeusedinsec = this.val$clockBean.getSecondcounts();
            this.this$0.updateView();
        }
        else if (this.val$clockBean.getSubcommand().equals("stop")) {
            this.this$0.timerHandler.removeMessages(1);
        }
    }
}
