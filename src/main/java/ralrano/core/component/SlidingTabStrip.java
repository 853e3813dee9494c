/*
 * Paints a drawable block one page wide under a tab row and moves it as the attached ViewPager
 * reports scrolling. The page listener stores the page index and the scrolled fraction, and onDraw
 * turns them into a left edge by splitting the view width evenly among the adapter's pages.
 * Nothing is drawn until both a drawable and a pager with pages are set.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The cursor under a row of tabs: a block one page wide that follows the ViewPager as it scrolls.
 */
public class SlidingTabStrip extends View implements ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private Drawable mBlockDrawable;
	private int mPosition;
	private float mOffset;

	public SlidingTabStrip(Context context) {
		this(context, null);
	}

	public SlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingBlockDrawable(Drawable drawable) {
		mBlockDrawable = drawable;
		invalidate();
	}

	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			// Detaches from the previous pager so only the current one moves the block.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(this);
		mPosition = mViewPager.getCurrentItem();
		invalidate();
	}

	private int pageCount() {
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height from the layout is kept; any other mode gets 3dp.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec)
				: (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (mBlockDrawable == null || count == 0) {
			return;
		}
		// Integer division, so any leftover pixels stay at the right; 1080px over 3 pages gives
		// 360px blocks.
		int blockWidth = getWidth() / count;
		// Page 1 scrolled halfway (offset 0.5) with 360px blocks gives left = 1.5 × 360 = 540.
		int left = (int) ((mPosition + mOffset) * blockWidth);
		mBlockDrawable.setBounds(left, 0, left + blockWidth, getHeight());
		mBlockDrawable.draw(canvas);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mPosition = position;
		mOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		mPosition = position;
		// Clears the fraction so the block rests exactly on the selected page.
		mOffset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
