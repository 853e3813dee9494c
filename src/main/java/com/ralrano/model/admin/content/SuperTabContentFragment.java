/*
 * Shows four material lists in a ViewPager, with four tab labels kept in step with the pages both
 * ways: a tab tap moves the pager, and a page change recolours the tabs. Everything is built in
 * onViewCreated on a shared layout, whose left title button and bottom bar are hidden. The right
 * title button opens the material search screen.
 */
package com.ralrano.model.admin.content;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.model.admin.create.SuperCreateAddMatrialSearchPager;
import com.ralrano.model.admin.create.SuperCreateMatrialFragment1;
import com.ralrano.model.admin.create.SuperCreateMatrialFragment2;
import com.ralrano.model.admin.create.SuperCreateMatrialFragment3;
import com.ralrano.model.admin.create.SuperCreateMatrialFragment4;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 内容 tab of the admin console: the company's material library (PDF, video, micro lessons, web
 * pages) to browse, with a search. The console is no picker, so the lists show without check boxes.
 */
public class SuperTabContentFragment extends Fragment implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView[] mTabs;
	private TextView mSearchBtn;
	/**
	 * Filled in onViewCreated; index i is both pager position i and the page for mTabs[i].
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_matrial_library_pager, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// INVISIBLE hides the left button but keeps its space, while the bottom bar is removed
		// from layout with GONE.
		view.findViewById(R.id.titlebar_left_btn).setVisibility(View.INVISIBLE);
		view.findViewById(R.id.bottom_layout).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.titlebar_center_title)).setText(ralrano.core.R.string.super_tab_content);
		mSearchBtn = (TextView) view.findViewById(R.id.titlebar_right_btn);
		mSearchBtn.setOnClickListener(this);

		mFragments.add(new SuperCreateMatrialFragment1());
		mFragments.add(new SuperCreateMatrialFragment2());
		mFragments.add(new SuperCreateMatrialFragment3());
		mFragments.add(new SuperCreateMatrialFragment4());

		mViewPager = (ViewPager) view.findViewById(R.id.matrial_viewpager);
		// Tab order must match the fragment order above: the PDF, video, product and html tabs go
		// to fragments 1 to 4.
		mTabs = new TextView[] {(TextView) view.findViewById(R.id.matrial_tab_pdf),
				(TextView) view.findViewById(R.id.matrial_tab_video),
				(TextView) view.findViewById(R.id.matrial_tab_product),
				(TextView) view.findViewById(R.id.matrial_tab_html)};
		for (int i = 0; i < mTabs.length; i++) {
			// The anonymous listener needs a final copy of the loop index to capture.
			final int index = i;
			mTabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
		}
		// A limit equal to the page count keeps all four pages alive, so switching tabs does not
		// rebuild them.
		mViewPager.setOffscreenPageLimit(mFragments.size());
		// The child fragment manager nests the pages under this fragment, so they follow its
		// lifecycle.
		mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
			@Override
			public int getCount() {
				return mFragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments.get(position);
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// onPageSelected does not fire for the initial page, so the first tab is marked by hand.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < mTabs.length; i++) {
			mTabs[i].setSelected(i == position);
			// The selected tab gets #F56F0E and the rest #313131; setSelected also lets a
			// state-based background follow the choice.
			mTabs[i].setTextColor(i == position ? Color.parseColor("#F56F0E") : Color.parseColor("#313131"));
		}
	}

	@Override
	public void onClick(View v) {
		// A tap that comes too soon after the previous one is dropped, so a quick double tap
		// starts only one search screen.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		// getActivity() is null once the fragment is detached; the check keeps startActivity from
		// running then.
		if (v == mSearchBtn && getActivity() != null) {
			startActivity(new Intent(getActivity(), SuperCreateAddMatrialSearchPager.class));
			getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
		}
	}
}
