/*
 * Hosts two panes, LiveFragment and RequestFragment, in one container and switches between them
 * with two selectable labels. initViews finds or creates both panes by tag in the activity's
 * fragment manager and shows the live pane first. switchToFragment adds the target pane if needed,
 * shows it, hides the other and records mCurrentStepIndex, whose previous value sets the slide
 * direction. The public goto methods let other code select a pane and, for the request pane, open
 * one of its pages.
 */
package com.ralrano.model.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.model.live.LiveFragment;
import com.ralrano.model.live.RequestFragment;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

public class TabOpenFragmentForHominns extends Fragment implements View.OnClickListener{

    private TextView mTVLive;
    private TextView mTVRequest;

    /**
     * Index into mFragments of the visible pane: 0 is live, 1 is request. It is compared with the
     * target index to choose the animation direction.
     */
    private int mCurrentStepIndex;
    private LiveFragment mLiveFragment;
    private RequestFragment mRequestFragment;
    /**
     * Fixed order: index 0 is the live pane and index 1 the request pane; switchToFragment indexes
     * into it directly.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private static final String TAG_LIVE = "tab_live";
    private static final String TAG_REQUEST = "tab_request";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_live_fragment, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();

    }

    private void initViews() {
        mTVLive = (TextView) getView().findViewById(R.id.tv_live);
        mTVRequest = (TextView) getView().findViewById(R.id.tv_request);
        // 默认显示“直播”
        mTVLive.setSelected(true);
        mTVLive.setOnClickListener(this);
        mTVRequest.setOnClickListener(this);

        // 初始化两个按键对应的Fragment
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // Looking up by tag reuses panes the activity's manager kept, for example after
        // re-creation, instead of adding duplicates.
        mLiveFragment = (LiveFragment) fm.findFragmentByTag(TAG_LIVE);
        if (mLiveFragment == null) {
            mLiveFragment = new LiveFragment();
        }
        mRequestFragment = (RequestFragment) fm.findFragmentByTag(TAG_REQUEST);
        if (mRequestFragment == null) {
            mRequestFragment = new RequestFragment();
        }
        mCurrentStepIndex = 0;
        mFragments.clear();
        mFragments.add(mLiveFragment);
        mFragments.add(mRequestFragment);
        // 初始话进来时显示“直播”
        FragmentTransaction transaction = fm.beginTransaction();
        if (mLiveFragment.isAdded()) {
            transaction.show(mLiveFragment);
        } else {
            // Only the live pane is added here; the request pane is added on the first switch to
            // index 1.
            transaction.add(R.id.tab_live_container, mLiveFragment, TAG_LIVE);
        }
        if (mRequestFragment.isAdded()) {
            transaction.hide(mRequestFragment);
        }
        transaction.commitAllowingStateLoss();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live:
                // Tapping the label that is already selected does nothing, so no extra transaction
                // runs.
                if (!v.isSelected()) {
                    mTVLive.setSelected(true);
                    mTVRequest.setSelected(false);
                    switchToFragment(0);
                }
                break;
            case R.id.tv_request:
                if (!v.isSelected()) {
                    mTVLive.setSelected(false);
                    mTVRequest.setSelected(true);
                    switchToFragment(1);
                }
                break;
        }

    }

    public void gotoLivePage() {
        mTVLive.setSelected(true);
        mTVRequest.setSelected(false);
        switchToFragment(0);
    }

    public void gotoMoreCourse() {
        mTVLive.setSelected(false);
        mTVRequest.setSelected(true);
        switchToFragment(1);
        // Called after the switch, so the request pane is already added and shown when it is told
        // to change page.
        mRequestFragment.gotoPopularPage();
    }

    public void gotoSuggestCourse(String keyword) {
        mTVLive.setSelected(false);
        mTVRequest.setSelected(true);
        switchToFragment(1);
        mRequestFragment.gotoSuggestPage(keyword);
    }

    /**
     * stepIndex must be 0 or 1. The add transaction is built while mCurrentStepIndex still holds
     * the old pane, before showFragment updates it, so its direction matches the move.
     */
    public void switchToFragment(int stepIndex) {
        Fragment nextFragment = mFragments.get(stepIndex);
        FragmentTransaction mTransaction = getFragmentTransaction(stepIndex);
        Fragment currentFragment = mFragments.get(this.mCurrentStepIndex);
        currentFragment.onPause();
        if (nextFragment.isAdded()) {
            nextFragment.onResume();
        } else {
            mTransaction.add(R.id.tab_live_container, nextFragment, stepIndex == 0 ? TAG_LIVE : TAG_REQUEST);
        }
        this.showFragment(stepIndex);
        mTransaction.commit();
    }


    private void showFragment(int stepIndex) {
        Fragment fragment;
        FragmentTransaction fragmentTransaction;
        // Each pane gets its own transaction, and every one takes its direction from the same
        // stepIndex compared with the not-yet-updated mCurrentStepIndex.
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
     * 获取TransactionFragment
     */
    private FragmentTransaction getFragmentTransaction(int nextIndex) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Moving to a higher index (0 to 1) slides in from the right; any other move, including to
        // the same index, slides in from the left.
        if (nextIndex > mCurrentStepIndex) {// 执行显示动画
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {// 执行隐藏动画
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }
        return fragmentTransaction;
    }


}
