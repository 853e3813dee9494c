/*
 * Holds a task pane and a history pane in one container, tagged in the activity's fragment manager
 * as the prefix plus index 0 or 1. onViewCreated finds or creates both panes but adds only the
 * task pane. switchToFragment later adds the history pane on first use, shows one pane and hides
 * the other. Transactions here carry no custom animations.
 */
package com.ralrano.model.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrano.model.history.MPSHistoryFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TabTaskFragment extends Fragment {

    /**
     * A tag is this prefix plus the pane index, so index 0 is the task pane and index 1 the
     * history pane.
     */
    private static final String PANE_TAG_PREFIX = "tab_task_pane_";

    /**
     * Starts at 0, matching the task pane shown first.
     */
    private int mCurrentStepIndex;
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_task_content_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化任务和历史对应的Fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment taskFragment = fm.findFragmentByTag(PANE_TAG_PREFIX + 0);
        if (taskFragment == null) {
            taskFragment = new MPSTaskFragment();
        }
        Fragment historyFragment = fm.findFragmentByTag(PANE_TAG_PREFIX + 1);
        if (historyFragment == null) {
            historyFragment = new MPSHistoryFragment();
        }
        mFragments.clear();
        mFragments.add(taskFragment);
        mFragments.add(historyFragment);


        FragmentTransaction transaction = fm.beginTransaction();
        // Only the task pane is added at start; the history pane waits for switchToFragment(1).
        if (!taskFragment.isAdded()) {
            transaction.add(R.id.tab_task_content_container, mFragments.get(0), PANE_TAG_PREFIX + 0);
        }
        transaction.commit();
    }

    /**
     * stepIndex must be 0 or 1. Switching to the current index still runs the hide and show steps
     * and leaves the same pane visible.
     */
    public void switchToFragment(int stepIndex) {
        Fragment nextFragment = mFragments.get(stepIndex);
        FragmentTransaction mTransaction = getFragmentTransaction(stepIndex);
        Fragment currentFragment = mFragments.get(this.mCurrentStepIndex);
        currentFragment.onPause();
        if (nextFragment.isAdded()) {
            nextFragment.onResume();
        } else {
            mTransaction.add(R.id.tab_task_content_container, nextFragment, PANE_TAG_PREFIX + stepIndex);
        }
        this.showFragment(stepIndex);
        mTransaction.commit();
    }

    private void showFragment(int stepIndex) {
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        for (int i = 0; i < mFragments.size(); i++) {
            fragment = mFragments.get(i);
            fragmentTransaction = getFragmentTransaction(stepIndex);
            if (stepIndex == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        mCurrentStepIndex = stepIndex;
    }

    /**
     * nextIndex is not read; each call returns a fresh transaction with no animation.
     */
    private FragmentTransaction getFragmentTransaction(int nextIndex) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        return fragmentManager.beginTransaction();
    }
}
