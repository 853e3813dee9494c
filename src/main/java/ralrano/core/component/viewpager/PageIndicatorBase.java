/*
 * Holds the state the indicators draw from. It registers itself as a page-change listener on the
 * pager given to setViewPager and stores the current page and scroll offset on each event. After
 * each event it asks for a redraw and forwards the event to the optional outside listener.
 * pageCount reads the adapter on every call and gives 0 without a pager or adapter.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * What the page indicators share: they follow a ViewPager and pass its page events on to the
 * listener given by setOnPageChangeListener.
 */
abstract class PageIndicatorBase extends View implements ViewPager.OnPageChangeListener {

	protected ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	protected int mCurrentPage;
	protected float mPositionOffset;

	PageIndicatorBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewPager(ViewPager viewPager) {
		// Setting the same pager again returns early, so it is not registered twice; a different
		// pager is unregistered from the old one first.
		if (mViewPager == viewPager) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		invalidate();
	}

	public void setViewPager(ViewPager viewPager, int initialPosition) {
		setViewPager(viewPager);
		// mCurrentPage is also set directly, without waiting for the pager's callbacks.
		mViewPager.setCurrentItem(initialPosition);
		mCurrentPage = initialPosition;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	protected int pageCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page whose left edge is showing, and positionOffset the fraction
		// scrolled toward the next, from 0 up to 1.
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		// The offset is cleared so the selected page is drawn settled rather than mid-slide.
		mPositionOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
