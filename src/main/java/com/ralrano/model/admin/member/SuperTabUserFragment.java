/*
 * Hosts two child fragments in the activity's R.id.super_tab_user_frame: a user-and-group list at
 * index 0 and a member filter at index 1. It switches between them with show and hide transactions
 * whose animations depend on direction. Its own argument flags are copied into the list fragment's
 * arguments, and the filter fragment gets none here. After recreation both children are found by
 * tag in the activity's fragment manager and reused. The public filter and org methods pass calls
 * on to the child that handles them, so mFragments must already be filled by onViewCreated.
 */
package com.ralrano.model.admin.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SuperTabUserFragment extends Fragment {
    /**
     * Index 0 holds the list fragment and index 1 the filter fragment; the forwarding casts depend
     * on this order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Index of the child on screen. getFragmentTransaction compares it with the target to choose
     * the animation direction.
     */
    private int mCurrentStepIndex;
    private boolean mIsMemberSelect = false;            //选人模式
    private boolean mIsGroupEdit = false;               // 修改部门
    private boolean mIsSelectAllMode = false;           //全选模式

    private int mFilterGroupId;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argData = getArguments();
        if (argData != null) {
            mIsMemberSelect = argData.getBoolean("user_select_flag", false);
            mIsGroupEdit = argData.getBoolean("edit_group_flag", false);
            mIsSelectAllMode = argData.getBoolean("is_select_all_mode", false);
            // Becomes 0 when the argument is absent.
            mFilterGroupId = argData.getInt("filter_group_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_user_and_group_pager, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looks up existing children only after recreation, using the same tags that are used when
        // adding them.
        Fragment restoredUser = savedInstanceState != null
                ? getActivity().getSupportFragmentManager().findFragmentByTag(getPageTag(0)) : null;
        Fragment restoredFilter = savedInstanceState != null
                ? getActivity().getSupportFragmentManager().findFragmentByTag(getPageTag(1)) : null;
        Fragment userFragment = restoredUser != null ? restoredUser : new SuperUserAndGroupFragment();
        Fragment filterFragment = restoredFilter != null ? restoredFilter : new SuperUserMemberFilterFragment();

        Bundle arg = new Bundle();
        arg.putBoolean("user_select_flag", mIsMemberSelect);
        arg.putBoolean("edit_group_flag", mIsGroupEdit);
        arg.putBoolean("is_select_all_mode", mIsSelectAllMode);
        arg.putInt("filter_group_id", mFilterGroupId);

        // Only a newly created list fragment gets the arguments; a restored one keeps the
        // arguments it already had.
        if (restoredUser == null) {
            userFragment.setArguments(arg);
        }

        mFragments.clear();
        mFragments.add(userFragment);
        mFragments.add(filterFragment);

        // After recreation, index 1 counts as current only if the filter fragment is attached and
        // visible.
        mCurrentStepIndex = filterFragment.isAdded() && !filterFragment.isHidden() ? 1 : 0;

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Only the list fragment is added here; the filter fragment is added when switchToFragment
        // first targets index 1.
        if (!mFragments.get(0).isAdded()) {
            fragmentTransaction.add(R.id.super_tab_user_frame, mFragments.get(0), getPageTag(0));
        }
        fragmentTransaction.commit();
    }

    private String getPageTag(int index) {
        return "super_tab_user_page_" + index;
    }

    public void filterRefreshList(String filterConditions) {
        SuperUserAndGroupFragment userAndGroupFragment = (SuperUserAndGroupFragment) mFragments.get(0);
        if (userAndGroupFragment != null) {
            userAndGroupFragment.filterRefreshList(filterConditions);
        }
    }

    public SuperUserMemerFilterFragment2 getOrgParentFragment() {
        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            return superUserMemberFilterFragment.getOrgParentFragment();
        }
        return null;
    }

    public void resetOrgSelectPager() {
        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            superUserMemberFilterFragment.resetOrgSelectPager();
        }
    }

    public void goToOrgSelectPager() {
        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            superUserMemberFilterFragment.goToOrgSelectPager();
        }
    }

    public void backToFilterPager(String selectOrg) {
        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            superUserMemberFilterFragment.backToFilterPager(selectOrg);
        }
    }

    public JSONArray getFilterConditions(){

        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            return superUserMemberFilterFragment.getFilterConditions();
        }
        return null;
    }

    public JSONArray getOrgFilterConditions(){

        SuperUserMemberFilterFragment superUserMemberFilterFragment = (SuperUserMemberFilterFragment) mFragments.get(1);
        if (superUserMemberFilterFragment != null) {
            return superUserMemberFilterFragment.getOrgFilterConditions();
        }
        return null;
    }

    /**
     * Calls onPause on the current child and, if the target is already attached, onResume on it
     * directly. A target that is not yet attached is added in this transaction, which commits
     * after showFragment has committed its own show and hide transactions.
     */
    public void switchToFragment(int index) {
        Fragment targetFragment = mFragments.get(index);
        FragmentTransaction fragmentTransaction = getFragmentTransaction(index);
        mFragments.get(mCurrentStepIndex).onPause();

        if (targetFragment.isAdded()) {
            targetFragment.onResume();
        } else {
            fragmentTransaction.add(R.id.super_tab_user_frame, targetFragment, getPageTag(index));
        }

        showFragment(index);
        fragmentTransaction.commit();

    }

    /**
     * Uses a separate transaction for each child. Each one takes its animation from the old
     * mCurrentStepIndex, so all of them animate in the same direction before the index is updated.
     */
    private void showFragment(int index) {

        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction fragmentTransaction = getFragmentTransaction(index);

            if (index == i) {
                fragmentTransaction.show(fragment);
            } else {
                fragmentTransaction.hide(fragment);
            }
            fragmentTransaction.commit();
        }
        mCurrentStepIndex = index;
    }

    /**
     * Example: moving from 0 to 1 slides the target in from the bottom and shrinks the old one;
     * moving from 1 to 0, or to the same index, zooms in and slides out downward.
     */
    private FragmentTransaction getFragmentTransaction(int index) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (index > mCurrentStepIndex) {
            fragmentTransaction.setCustomAnimations(
                    R.anim.v4_anim_bottom_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        } else {
            fragmentTransaction.setCustomAnimations(
                    R.anim.v4_anim_zoomin_100p_3s,
                    R.anim.v4_anim_bottom_out_3s);
        }
        return fragmentTransaction;
    }
}
