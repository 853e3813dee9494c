/*
 * Pages a ViewPager through a list of fragments by adding each fragment to the FragmentManager
 * without a container and placing the fragment's own view into the pager. The constructor makes
 * this object both the pager's adapter and its page listener, so page changes drive manual onPause
 * and onResume calls and are passed on to an optional extra listener. changePageFragment swaps a
 * fragment in place and forces the pages to be rebuilt.
 */
package com.ralrano.adapters.helper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	// fragment列表
	private List<Fragment> mFragments;
	// ViewPager对象
	private ViewPager mViewPager;
	// fragment进行管理的Fragment
	private FragmentManager mFragmentManager;

	private OnExtraPageChangeListener onExtraPageChangeListener;

	/**
	 * Number of upcoming getItemPosition calls that must still answer POSITION_NONE; set by
	 * notifyDataSetChanged.
	 */
	private int mPageCount = 0;
	private int mCurrentPageIndex = 0;
	/**
	 * Last fragment passed to changePageFragment; instantiateItem shows and resumes it when it is
	 * already added.
	 */
	private Fragment mChangedFragment;

	public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager vp, List<Fragment> fragments) {
		this.mFragments = fragments;
		this.mFragmentManager = fragmentManager;
		this.mViewPager = vp;
		this.mViewPager.setAdapter(this);// 设置ViewPager适配器
		this.mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return this.mFragments == null ? 0 : this.mFragments.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 销毁position位置的界面
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			// Only the view leaves the container; the fragment stays added to the manager, so
			// instantiateItem can put the same view back later.
			if (this.mFragments != null && mFragments.size() > position) {
				View view = (View) object;
				container.removeView(view);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemPosition(Object object) {
		// With three fragments, notifyDataSetChanged sets the count to 3, so the next three calls
		// return POSITION_NONE and those pages are destroyed and built again; later calls get the
		// default answer.
		if (mPageCount > 0) {
			mPageCount--;
			return POSITION_NONE;
		}
		return super.getItemPosition(object);
	}
	
	@Override
	public void notifyDataSetChanged() {
		this.mPageCount = getCount();
		super.notifyDataSetChanged();
	}

	/**
	 * 初始化position位置的界面
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		if (mFragments == null) {
			return null;
		}
		// 获得相应位置上的Fragment
		Fragment fragment = mFragments.get(position);
		// 获得Fragment的事务管理器
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		if (!fragment.isAdded()) { // 如果未被添加,则添加到Fragment管理器中
			ft.add(fragment, fragment.getClass().getSimpleName());
			ft.commitAllowingStateLoss();
			// Runs the add at once, so the fragment's view can exist before it is read below.
			mFragmentManager.executePendingTransactions(); // 立即提交
		} else if (fragment == mChangedFragment) {
			ft.show(fragment);
			fragment.onResume();
			ft.commitAllowingStateLoss();
		}
		// Skips a view that still has a parent, since a view can belong to only one parent.
		if (fragment.getView().getParent() == null) {
			// 把fragment对应界面view添加到容器中
			container.addView(fragment.getView());
		}

		return fragment.getView();
	}

	// fragment滑动监听

	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	public void setOnExtraPageChangeListener(
			OnExtraPageChangeListener extraPageChangeListener) {
		this.onExtraPageChangeListener = extraPageChangeListener;
	}


	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrolled(position,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Pauses the page being left before resuming the new one; the new one is resumed only if
		// it is already added.
		mFragments.get(mCurrentPageIndex).onPause();
		if (mFragments.get(position).isAdded())
			mFragments.get(position).onResume();
		mCurrentPageIndex = position;

		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageSelected(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (onExtraPageChangeListener != null) {
			onExtraPageChangeListener.onExtraPageScrollStateChanged(state);
		}
	}

	/*
	 * 将某个Fragment替换为另一个fragment
	 */
	public void changePageFragment(int position, Fragment changedFragment) {
		// Recorded before notifyDataSetChanged, so instantiateItem recognises the replacement when
		// the pager rebuilds that page.
		this.mChangedFragment = changedFragment;
		// 首先隐藏
		mFragments.get(position).onPause();
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.hide(mFragments.get(position));
		ft.commitAllowingStateLoss();

		// 删除并添加对应位置
		mFragments.remove(position);
		mFragments.add(position, changedFragment);
		// 更新视图
		notifyDataSetChanged();
	}

	/**
	 * A class with empty methods rather than an interface, so callers override only the callbacks
	 * they need.
	 */
	public static class OnExtraPageChangeListener {
		public void onExtraPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onExtraPageSelected(int arg0) {
		}

		public void onExtraPageScrollStateChanged(int state) {
		}
	}

}
