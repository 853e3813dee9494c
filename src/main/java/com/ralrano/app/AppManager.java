/*
 * Keeps a process-wide list of live activities behind a lazily created singleton, so any code can
 * reach the top screen or close screens in bulk. Activities are appended on add and taken out on
 * remove. The stack is created on the first add, and every method tolerates it being null before
 * that.
 */
package com.ralrano.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The stack of open screens: BaseActivity pushes each screen on create and removes it on destroy.
 */
public class AppManager {

    /** the main (tab) screen, named rather than imported so that the base screens build on their own */
    private static final String MAIN_PAGER = "com.ralrano.model.main.mps5.MPSMainPager";

    /**
     * Static, so it is shared whichever instance is used; null until the first addActivity.
     */
    private static Stack<Activity> activityStack;
    private static AppManager instance;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        if (activityStack != null) {
            activityStack.remove(activity);
        }
    }

    /**
     * 当前Activity（栈顶），没有时为null
     */
    public Activity getCurrentActivity() {
        if (activityStack == null || activityStack.isEmpty()) {
            return null;
        }
        // The most recently added activity that is still in the stack.
        return activityStack.lastElement();
    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        if (activityStack == null) {
            return;
        }
        // Walks a copy so removals from the stack, here or through removeActivity, cannot disturb
        // the loop.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * 结束除主界面外的所有Activity
     */
    public void finishAllActivityButMain() {
        if (activityStack == null) {
            return;
        }
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Matches by class name against MAIN_PAGER, so every instance of the main screen stays
            // open and in the stack while all other activities are removed and finished.
            if (activity != null && !MAIN_PAGER.equals(activity.getClass().getName())) {
                activityStack.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            }
        }
    }
}
