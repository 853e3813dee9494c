/*
 * Sends MPSFlowPager to the login screen and finishes it when run, unless the pager's mIsExit flag
 * shows the user already left through ExitClickListener.
 */
package com.ralrano.model.flow;

import android.content.Intent;

import com.ralrano.model.login.BaseLoginPager;

class LoginFallbackTask implements Runnable {

    final MPSFlowPager pager;

    LoginFallbackTask(MPSFlowPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        if (!pager.mIsExit) {
            pager.startActivity(new Intent(pager, BaseLoginPager.class));
            pager.finish();
        }
    }

}
