/*
 * Lays out a row's content at full width with its menu just past the right edge, and shifts both
 * left together by a horizontal distance. onSwipe turns touch events into that distance and swipe
 * clamps it to the menu width and places both views. On release, one of two Scrollers animates
 * from the current offset to fully open or fully closed. computeScroll drives the running
 * animation frame by frame, picking the scroller by mState, which smoothOpenMenu and
 * smoothCloseMenu set before starting theirs.
 */
package ralrano.core.swipemenulistview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A list row that can be swiped left to show a menu on its right. The content view slides by the
 * finger; released past half the menu width the menu stays open, otherwise it closes.
 * SwipeMenuListView finds the row's layout by TAG and hands it the row's touch events.
 */
public class SwipeMenuLayout extends FrameLayout {

	public static final String TAG = "SwipeMenuLayout";

	/**
	 * mState holds the target of the last open or close call, not whether its animation has
	 * finished.
	 */
	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;

	private final View mContentView;
	private final View mMenuView;
	private final Scroller mOpenScroller;
	private final Scroller mCloseScroller;

	private int mState = STATE_CLOSE;
	private float mDownX;
	/**
	 * mBaseX is the offset already shown when the finger went down: the menu width if open, else
	 * 0. A drag therefore continues from where the row sits instead of jumping back.
	 */
	private int mBaseX;

	public SwipeMenuLayout(Context context, View contentView, View menuView, Interpolator closeInterpolator,
			Interpolator openInterpolator) {
		super(context);
		mContentView = contentView;
		mMenuView = menuView;
		// A null interpolator falls back to the Scroller's default curve.
		mCloseScroller = closeInterpolator != null ? new Scroller(context, closeInterpolator) : new Scroller(context);
		mOpenScroller = openInterpolator != null ? new Scroller(context, openInterpolator) : new Scroller(context);

		addView(mContentView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mMenuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public View getContentView() {
		return mContentView;
	}

	public View getMenuView() {
		return mMenuView;
	}

	public boolean isOpen() {
		return mState == STATE_OPEN;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The menu is measured at its own natural width but forced to the row's measured height,
		// so it always fills the row vertically.
		mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Keeping the content's current left preserves an open or half-open offset across
		// relayouts; a fresh row starts at 0.
		int left = mContentView.getLeft();
		mContentView.layout(left, 0, left + width, height);
		mMenuView.layout(left + width, 0, left + width + mMenuView.getMeasuredWidth(), height);
	}

	/**
	 * dis is how far left the content moves, clamped to 0 through the menu width. For example,
	 * with a 200 px menu, 250 becomes 200 and -30 becomes 0, so the row can neither overshoot nor
	 * slide right.
	 */
	private void swipe(int dis) {
		int menuWidth = mMenuView.getWidth();
		if (dis > menuWidth) {
			dis = menuWidth;
		}
		if (dis < 0) {
			dis = 0;
		}
		int width = getWidth();
		mContentView.layout(-dis, mContentView.getTop(), width - dis, getMeasuredHeight());
		mMenuView.layout(width - dis, mMenuView.getTop(), width + mMenuView.getWidth() - dis, mMenuView.getBottom());
	}

	/** Handles a touch event of this row; returns false once a tap should go to the list. */
	public boolean onSwipe(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mBaseX = mState == STATE_OPEN ? mMenuView.getWidth() : 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging left raises the offset. On a closed row, down at x=300 and a move to
				// 220 gives 80; on an open 200 px row the same move gives 280, which swipe clamps
				// to 200.
				swipe((int) (mDownX - event.getX()) + mBaseX);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The row snaps open only when the offset is strictly past half the menu width.
				// With a 200 px menu, 120 opens and 100 closes; closing returns false, every other
				// path returns true.
				if (-mContentView.getLeft() > mMenuView.getWidth() / 2) {
					smoothOpenMenu();
				} else {
					smoothCloseMenu();
					return false;
				}
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Each frame advances only the scroller that matches the current state; the other may
		// still be mid-run but is ignored, so a reversed gesture takes over at once.
		if (mState == STATE_OPEN) {
			if (mOpenScroller.computeScrollOffset()) {
				swipe(mOpenScroller.getCurrX());
				// Asks for another frame until computeScrollOffset reports the animation done.
				postInvalidate();
			}
		} else {
			if (mCloseScroller.computeScrollOffset()) {
				swipe(mCloseScroller.getCurrX());
				postInvalidate();
			}
		}
	}

	public void smoothOpenMenu() {
		mState = STATE_OPEN;
		// Starts from the content's current offset, so a partial drag animates the rest of the way
		// over 350 ms, e.g. from 120 to 200 for a 200 px menu.
		int from = -mContentView.getLeft();
		mOpenScroller.startScroll(from, 0, mMenuView.getWidth() - from, 0, 350);
		postInvalidate();
	}

	public void smoothCloseMenu() {
		mState = STATE_CLOSE;
		int from = -mContentView.getLeft();
		// Scrolls from the current offset back to 0, whatever that offset is.
		mCloseScroller.startScroll(from, 0, -from, 0, 350);
		postInvalidate();
	}
}
