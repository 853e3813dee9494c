/*
 * Handles the exit button of MPSFlowPager: it marks the pager as exited, then opens the login
 * screen when no token is stored or the main screen otherwise, finishing the pager in both cases.
 */
package com.ralrano.model.flow;

import android.content.Intent;
import android.view.View;

import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

class ExitClickListener implements View.OnClickListener {

    final MPSFlowPager pager;

    ExitClickListener(MPSFlowPager pager) {
        this.pager = pager;
    }

    @Override
    public void onClick(View v) {
        // Setting mIsExit first stops LoginFallbackTask and the splash timer in MPSFlowPager from
        // opening a second screen later.
        pager.mIsExit = true;
        if (GeneralTools.isEmpty(Preferences.getString("token", null))) {
            pager.startActivity(new Intent(pager, BaseLoginPager.class));
            pager.finish();
        } else {
            pager.startActivity(new Intent(pager, MPSMainPager.class));
            pager.finish();
        }
    }

}
