package com.ralrano.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. Keeps AppManager's activity stack: a screen is pushed when it is
 * created and taken off when it is destroyed. Starts no SDK, so it also serves screens shown
 * before the user has agreed to the privacy terms.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Whether the screen closes with a swipe-back gesture. Screens that want it override this.
     */
    public boolean isUseGestureView() {
        return false;
    }
}
