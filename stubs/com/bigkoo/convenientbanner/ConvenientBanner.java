// Stand-in for com.bigkoo.convenientbanner 2.1 (ConvenientBanner library, not served by Maven
// Central): a paging banner with page-indicator dots. Only the members the app calls, as a
// working view over the support ViewPager.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through a data list, one page per item made by the CBViewHolderCreator's holders, with a
 * row of indicator dots (normal and focused drawables) at the bottom.
 */
public class ConvenientBanner<T> extends RelativeLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private final ViewPager mViewPager;
	private final LinearLayout mIndicatorContainer;
	private final List<ImageView> mDots = new ArrayList<ImageView>();
	private CBViewHolderCreator mCreator;
	private List<T> mDatas = new ArrayList<T>();
	private int[] mIndicatorIds;

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		mViewPager.setId(View.generateViewId());
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicatorContainer = new LinearLayout(context);
		mIndicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		lp.addRule(CENTER_HORIZONTAL);
		lp.bottomMargin = dp(8);
		addView(mIndicatorContainer, lp);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		mCreator = holderCreator;
		mDatas = datas;
		// The plain ViewPager adapter stops at the last page, unlike the library's banner, which
		// loops from the last page back to the first by default.
		mViewPager.setAdapter(new BannerAdapter());
		rebuildDots();
		return this;
	}

	/** The two dot drawables: [0] normal, [1] focused. */
	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		mIndicatorIds = pageIndicatorId;
		rebuildDots();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) mIndicatorContainer.getLayoutParams();
		lp.addRule(ALIGN_PARENT_LEFT, align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? TRUE : 0);
		lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		mIndicatorContainer.setLayoutParams(lp);
		return this;
	}

	public void notifyDataSetChanged() {
		if (mViewPager.getAdapter() != null) {
			mViewPager.getAdapter().notifyDataSetChanged();
		}
		rebuildDots();
	}

	public int getCurrentItem() {
		return mViewPager.getCurrentItem();
	}

	private void rebuildDots() {
		mIndicatorContainer.removeAllViews();
		mDots.clear();
		if (mIndicatorIds == null || mDatas == null) {
			return;
		}
		for (int i = 0; i < mDatas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(3), 0, dp(3), 0);
			mIndicatorContainer.addView(dot);
			mDots.add(dot);
		}
		updateDots(mViewPager.getCurrentItem());
	}

	private void updateDots(int current) {
		if (mIndicatorIds == null || mIndicatorIds.length < 2) {
			return;
		}
		for (int i = 0; i < mDots.size(); i++) {
			mDots.get(i).setImageResource(i == current ? mIndicatorIds[1] : mIndicatorIds[0]);
		}
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(container.getContext()).inflate(mCreator.getLayoutId(), container, false);
			Holder<T> holder = mCreator.createHolder(page);
			holder.updateUI(mDatas.get(position));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
