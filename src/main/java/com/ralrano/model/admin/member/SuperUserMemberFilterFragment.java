/*
 * Runs a two-step member filter inside the activity's fragment manager: step 0 collects filter
 * conditions and step 1 picks an organization, both in create_content_frame and tagged TAG plus
 * their index. onViewCreated clears any fragments left under those tags and adds step 0, and
 * switchToFragment adds step 1 only when it is first needed. Moves between steps slide in a
 * direction chosen from the current index. Callers read the chosen conditions through the getters,
 * and the host's back key is turned off while this fragment is resumed.
 */
package com.ralrano.model.admin.member;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/*
 * 搜索条件筛选页面
 */
public class SuperUserMemberFilterFragment extends Fragment {
	
	public static final String TAG = "SuperUserMemberFilterFragment";

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	/**
	 * Also picks the slide direction in getFragmentTransaction, so showFragment updates it only
	 * after all of its transactions are built.
	 */
	private int mCurrentStepIndex; // 当前Fragment索引，0：userFilter  1:Org

	public SuperUserMemberFilterFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_user_filter_pager, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The bound 2 matches the two step tags; this removes fragments kept from an earlier view
		// so new instances don't stack on top of them.
		for (int i = 0; i < 2; i++) {
			Fragment stale = fm.findFragmentByTag(TAG + i);
			if (stale != null) {
				ft.remove(stale);
			}
		}
		mFragments.clear();

		// 新建子Fragment
		mFragments.add(new SuperUserMemerFilterFragment1());
		mFragments.add(new SuperUserMemerFilterFragment2());

		// 加载第一步UI
		mCurrentStepIndex = 0;
		// Only step 0 is added here; step 1 is added when switchToFragment first shows it.
		ft.add(R.id.create_content_frame, mFragments.get(0), TAG + 0);
		ft.commit();
	}

	/**
	 * Calls onPause and onResume on the child fragments directly, adds the target if it is not
	 * attached yet, and lets showFragment commit its show and hide transactions before this one is
	 * committed.
	 */
	public void switchToFragment(int targetIndex) {
		Fragment targetFragment = mFragments.get(targetIndex);
		FragmentTransaction ft = getFragmentTransaction(targetIndex);
		mFragments.get(mCurrentStepIndex).onPause();
		if (targetFragment.isAdded()) {
			targetFragment.onResume();
		} else {
			ft.add(R.id.create_content_frame, targetFragment, TAG + targetIndex);
		}
		showFragment(targetIndex);
		ft.commit();
	}

	private void showFragment(int targetIndex) {
		// Each fragment gets its own transaction and commit, all using the same direction because
		// mCurrentStepIndex has not changed yet.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			FragmentTransaction ft = getFragmentTransaction(targetIndex);
			if (targetIndex == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		mCurrentStepIndex = targetIndex;
	}

	private FragmentTransaction getFragmentTransaction(int targetIndex) {
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		// Example: going from 0 to 1 slides the new view in from the right; going from 1 to 0, or
		// to the same index, slides it in from the left.
		if (targetIndex > mCurrentStepIndex) {
			// 右侧进入
			ft.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
		} else {
			// 左侧进入
			ft.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}

	/**
	 * Recycles step 1's own child fragments and then removes step 1. The object stays in
	 * mFragments, so a later switchToFragment(1) finds it detached and adds it again.
	 */
	public void resetOrgSelectPager() {

		((SuperUserMemerFilterFragment2) mFragments.get(1)).recycleAllFragments();

		// 移除机构选择页面
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
		ft.remove(mFragments.get(1));
		ft.commit();
	}

	public void goToOrgSelectPager() {
		// Switches only from step 0.
		if (mCurrentStepIndex == 0) {
			switchToFragment(1);
		}
	}

	public void backToFilterPager(String orgName) {
		((SuperUserMemerFilterFragment1) mFragments.get(0)).changeOrgNameLabel(orgName);
		if (mCurrentStepIndex == 1) {
			switchToFragment(0);
		}
	}

	public JSONArray getFilterConditions() {
		return ((SuperUserMemerFilterFragment1) mFragments.get(0)).getFilterConditions();
	}
	
	public JSONArray getOrgFilterConditions() {
		return ((SuperUserMemerFilterFragment2) mFragments.get(1)).getOrgFilterConditions();
	}
	
	public SuperUserMemerFilterFragment2 getOrgParentFragment(){
		return (SuperUserMemerFilterFragment2) mFragments.get(1);
	}
	
	@Override
	public void onPause() {
		// Re-enables the host's back key when this fragment is paused; onResume turns it off
		// again.
		if (getActivity() != null && getActivity() instanceof MPSSuperPager) {
			((MPSSuperPager) getActivity()).setBackKeyEnable(true);
		}
		super.onPause();
	}
	
	@Override
	public void onResume() {
		if (getActivity() != null && getActivity() instanceof MPSSuperPager) {
			((MPSSuperPager) getActivity()).setBackKeyEnable(false);
		}
		super.onResume();
	}
}
