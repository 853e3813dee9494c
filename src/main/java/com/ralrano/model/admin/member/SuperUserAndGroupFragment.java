package com.ralrano.model.admin.member;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.Preferences;

/**
 * 成员 / 部门 page of the members tab and of the member picker (SuperCreateAddMemberPager). It holds
 * SuperUserMemberFragment and SuperUserGroupFragment under two tab labels and passes its arguments
 * on to both. In the console a tab shows only with its permission (check_member_permisson,
 * check_group_permisson); a picker filtered by a group (adding members to that group) shows members
 * only. Switching tabs hands each page the other page's selected count.
 */
public class SuperUserAndGroupFragment extends Fragment implements View.OnClickListener {

	private TextView mMemberTab;
	private TextView mGroupTab;

	private SuperUserMemberFragment mMemberFragment;
	private SuperUserGroupFragment mGroupFragment;
	private Fragment mCurrentFragment;

	private boolean mShowMembers = true;
	private boolean mShowGroups = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		boolean isMemberSelect = args != null && args.getBoolean("user_select_flag", false);
		int filterGroupId = args != null ? args.getInt("filter_group_id") : 0;
		if (isMemberSelect) {
			mShowGroups = filterGroupId <= 0;
		} else {
			mShowMembers = Preferences.getBoolean("check_member_permisson", false);
			mShowGroups = Preferences.getBoolean("check_group_permisson", false);
		}
		mMemberFragment = new SuperUserMemberFragment();
		mGroupFragment = new SuperUserGroupFragment();
		mMemberFragment.setArguments(args == null ? null : new Bundle(args));
		mGroupFragment.setArguments(args == null ? null : new Bundle(args));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_user_member_group_frg, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mMemberTab = (TextView) view.findViewById(R.id.super_user_tab_member);
		mGroupTab = (TextView) view.findViewById(R.id.super_user_tab_group);
		mMemberTab.setOnClickListener(this);
		mGroupTab.setOnClickListener(this);
		mMemberTab.setVisibility(mShowMembers ? View.VISIBLE : View.GONE);
		mGroupTab.setVisibility(mShowGroups ? View.VISIBLE : View.GONE);
		if (mShowMembers) {
			showPage(mMemberFragment);
		} else if (mShowGroups) {
			showPage(mGroupFragment);
		}
	}

	@Override
	public void onClick(View v) {
		// The page shown gets the other page's count once its views exist.
		if (v == mMemberTab) {
			showPage(mMemberFragment);
			if (mMemberFragment.getView() != null) {
				mMemberFragment.setSelectGroupCount(mGroupFragment.getSelectedGroupCount());
			}
		} else if (v == mGroupTab) {
			showPage(mGroupFragment);
			if (mGroupFragment.getView() != null) {
				mGroupFragment.setSelectMemberCount(mMemberFragment.getSelectedMemberCount());
			}
		}
	}

	private void showPage(Fragment target) {
		if (target == mCurrentFragment) {
			return;
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		if (target.isAdded()) {
			ft.show(target);
		} else {
			ft.add(R.id.super_user_and_group_frame, target);
		}
		ft.commitNow();
		mCurrentFragment = target;
		mMemberTab.setSelected(target == mMemberFragment);
		mGroupTab.setSelected(target == mGroupFragment);
		mMemberTab.setTextColor(target == mMemberFragment ? Color.parseColor("#F56F0E") : Color.parseColor("#313131"));
		mGroupTab.setTextColor(target == mGroupFragment ? Color.parseColor("#F56F0E") : Color.parseColor("#313131"));
	}

	/** Reloads the member list with the filter built on the filter page (null clears it). */
	public void filterRefreshList(String filterConditions) {
		if (mMemberFragment != null && mMemberFragment.isAdded()) {
			mMemberFragment.filterRefreshList(filterConditions);
		}
	}

	public int getSelectedMemberCount() {
		return mMemberFragment == null ? 0 : mMemberFragment.getSelectedMemberCount();
	}

	public int getSelectedGroupCount() {
		return mGroupFragment == null ? 0 : mGroupFragment.getSelectedGroupCount();
	}
}
