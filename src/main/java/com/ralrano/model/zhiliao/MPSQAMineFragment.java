/*
 * Builds the user's five-tab question-and-answer pager: a new-message fragment first, then four
 * MPSQAItemFragment lists that share the relation endpoint but differ in query string. Views are
 * inflated once in onCreate and reused by onCreateView. The SlidingTabStrip follows the ViewPager,
 * and each page change recolours the tab labels so that the selected one stands out.
 */
package com.ralrano.model.zhiliao;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;

import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的问答详情Fragment
 */
public class MPSQAMineFragment extends Fragment {

	private FragmentPagerAdapter mAdapter;
	private LinearLayout mRootLayout;
	private ViewPager mViewPager;
	/**
	 * mTabs and mTabTvs run in parallel by index, five entries each, so label i belongs to page i.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private List<TextView> mTabTvs = new ArrayList<TextView>();
	private SlidingTabStrip mSlidingTabStrip;
	public static final String TAG = "MPSQAMineFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.qa_mine_fragment, null);
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is reused, so it is detached from any previous parent before being
		// returned again.
		ViewGroup viewGroup = (ViewGroup) mRootLayout.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(mRootLayout);
		}
		return mRootLayout;
	}


	protected void initData() {

		// Label order must match page order: the new-message page first, then the four list pages.
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_new_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_qs_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_att_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_exe_tv));
		mTabTvs.add((TextView) mRootLayout.findViewById(R.id.qa_mine_ans_tv));
		mTabTvs.get(0).setTextColor(AppColorConfig.TEXT_COLOR);

		mSlidingTabStrip = (SlidingTabStrip) mRootLayout.findViewById(R.id.qa_mine_slidingtab);
		mViewPager = (ViewPager) mRootLayout.findViewById(R.id.qa_mine_viewpager);

		mSlidingTabStrip.setSlidingBlockDrawable(getActivity().getResources().getDrawable(R.drawable.v5_sliding_tab_cursor));
		mSlidingTabStrip.setViewPager(mViewPager);
		MPSQANewMessageFragment newMessageFragment = new MPSQANewMessageFragment();
		mTabs.add(newMessageFragment);

		// i from 0 to 3 fills pages 1 to 4; for example, i=2 gives
		// ".../social/plane/relation/?type=3&order=-last_update_time", and all four sort by newest
		// update.
		for (int i = 0; i < 4; i++) {
			MPSQAItemFragment itemFragment = new MPSQAItemFragment();
			Bundle bundle = new Bundle();
			String url = AppConfig.getHostV2() + "social/plane/relation/";
			switch (i) {
				case 0:
					url = url + "?type=1&order=-last_update_time";
					break;
				case 1:
					url = url + "?type=2&order=-last_update_time";
					break;
				case 2:
					url = url + "?type=3&order=-last_update_time";
					break;
				case 3:
					url = url + "?answer=1&order=-last_update_time";
					break;
			}
			bundle.putString(MPSQAItemFragment.QA_URL_KEY, url);
			// false makes each list use the relation detail endpoint and pass "plane" to the
			// detail screen.
			bundle.putBoolean(MPSQAItemFragment.QA_ISFIND_DATA, false);
			itemFragment.setArguments(bundle);
			mTabs.add(itemFragment);
		}


		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int position) {
				switchTabs(position);
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		// The child fragment manager is used because the pages live inside this fragment; getItem
		// hands back the instances built above rather than creating new ones.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}

			@Override
			public int getCount() {
				return mTabs.size();
			}

		};

		mViewPager.setAdapter(mAdapter);

	}

	/**
	 * Colours the label at position with the theme colour and every other label grey; this needs
	 * as many labels as pages.
	 */
	private void switchTabs(int position) {
		for (int i = 0; i < mTabTvs.size(); i++) {
			if (i == position) {
				mTabTvs.get(i).setTextColor(AppColorConfig.TEXT_COLOR);
			} else {
				mTabTvs.get(i).setTextColor(Color.parseColor("#525252"));
			}
		}
	}

}
