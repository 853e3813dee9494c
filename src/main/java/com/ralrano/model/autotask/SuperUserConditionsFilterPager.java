/*
 * Activity that hosts the two-step filter in one container. Page 0 is the attribute list and page
 * 1 is the organisation picker. The two are switched by show and hide, with slide animations
 * chosen by direction. Each fragment is tagged TAG plus its index, so after recreation the
 * FragmentManager's instances are reused rather than duplicated. mCurrentStepIndex records the
 * visible page. The public methods let the fragments reach each other, for example to open page 1,
 * return with an organisation label, or read page 1's selections.
 */
package com.ralrano.model.autotask;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.member.SuperUserMemerFilterFragment2;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SuperUserConditionsFilterPager extends BaseActivity {
    public static final String TAG = "SuperUserConditionsFilterPager";

    /**
     * The index equals the step number. Later methods cast by index, so position 0 must hold the
     * attribute fragment and position 1 the organisation fragment.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    private int mCurrentStepIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_user_filter_pager);
        mFragments.add(new SuperUserConditionsFilterFragment1());
        mFragments.add(new SuperUserMemerFilterFragment2());
        mCurrentStepIndex = 0;
        // After recreation the manager already holds the tagged fragments. They replace the fresh
        // ones, nothing is added again, and step 1 is restored when the second page is visible.
        if (savedInstanceState != null) {
            Fragment restoredFirst = getSupportFragmentManager().findFragmentByTag(TAG + 0);
            Fragment restoredSecond = getSupportFragmentManager().findFragmentByTag(TAG + 1);
            if (restoredFirst != null) {
                mFragments.set(0, restoredFirst);
                if (restoredSecond != null) {
                    mFragments.set(1, restoredSecond);
                    if (!restoredSecond.isHidden()) {
                        mCurrentStepIndex = 1;
                    }
                }
                return;
            }
        }
        // On a first launch only page 0 is added. Page 1 is added on the first switch to it.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.create_content_frame, mFragments.get(0), TAG + 0);
        fragmentTransaction.commit();
    }
    
    /**
     * Pauses the current page by hand, then either resumes the target or adds it under its tag.
     * mCurrentStepIndex changes only at the end of showFragment, so every transaction here still
     * sees the old index and picks the right slide direction.
     */
    public void switchToFragment(int stepIndex) {
        Fragment to = mFragments.get(stepIndex);
        FragmentTransaction fragmentTransaction = getFragmentTransaction(stepIndex);
        Fragment currentStep = mFragments.get(mCurrentStepIndex);
        currentStep.onPause();
        if (to.isAdded()) {
            to.onResume();
        } else {
            fragmentTransaction.add(R.id.create_content_frame, to, TAG + stepIndex);
        }
        showFragment(stepIndex);
        fragmentTransaction.commit();
    }

    /**
     * Commits one transaction per fragment, showing the target and hiding the others, then records
     * the new step.
     */
    private void showFragment(int stepIndex) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction fragmentTransaction = getFragmentTransaction(stepIndex);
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
     * Going forward, for example from 0 to 1, slides in from the right and out to the left. Going
     * back, from 1 to 0, uses the mirrored animations.
     */
    private FragmentTransaction getFragmentTransaction(int stepIndex) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (stepIndex > mCurrentStepIndex) {
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {
            fragmentTransaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }
        return fragmentTransaction;
    }
    
    // 第一页，重置需要将第二页的组织结构选中的去掉
    public void resetOrgSelectPager() {
        // Page 1 is recycled and removed from the manager, but mFragments keeps the instance. A
        // later switchToFragment(1) then finds it not added and adds it again with its tag.
        SuperUserMemerFilterFragment2 fragment2 = (SuperUserMemerFilterFragment2) mFragments.get(1);
        fragment2.recycleAllFragments();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(mFragments.get(1));
        fragmentTransaction.commit();
    }
    
    // 第一页，点击组织结构，跳转到第二页
    public void goToOrgSelectPager() {
        // Opens page 1 only from page 0, so repeated calls while already there do nothing.
        if (mCurrentStepIndex == 0) {
            switchToFragment(1);
        }
    }
    
    // 第二页，点击返回按钮，返回到第一页，并刷新组织结构label标签
    public void backToFilterPager(String orgLabel) {
        SuperUserConditionsFilterFragment1 first = (SuperUserConditionsFilterFragment1) mFragments.get(0);
        // The label is updated even when page 0 is already showing. The switch happens only when
        // page 1 is current.
        first.changeOrgNameLabel(orgLabel);
        if (mCurrentStepIndex == 1) {
            switchToFragment(0);
        }
    }
    
    // 用于自定义提交按钮时，获取第一页面被选中的内容
    public JSONArray getFilterConditions() {
        SuperUserConditionsFilterFragment1 first = (SuperUserConditionsFilterFragment1) mFragments.get(0);
        return first.getFilterConditions();
    }
    
    // 用于自定义提交按钮时，获取第二页组织结构被选中的内容。
    public JSONArray getOrgFilterConditions() {
        SuperUserMemerFilterFragment2 second = (SuperUserMemerFilterFragment2) mFragments.get(1);
        return second.getOrgFilterConditions();
    }
    
    public String getOrgNames() {
        SuperUserMemerFilterFragment2 second = (SuperUserMemerFilterFragment2) mFragments.get(1);
        // The returned names become the organisation part of the description built by the first
        // page's done button.
        return second.getChoseOrgNames();
    }
    
    public SuperUserMemerFilterFragment2 getOrgParentFragment() {
        return (SuperUserMemerFilterFragment2) mFragments.get(1);
    }
}
