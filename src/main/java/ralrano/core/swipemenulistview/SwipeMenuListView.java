/*
 * Routes each touch either to the list's normal scrolling and clicks or to the SwipeMenuLayout of
 * the row under the finger. On down it locates that row and keeps it in mTouchView. The first move
 * past the touch slop fixes the gesture as vertical or horizontal until the next down. In
 * horizontal mode, moves and the release go to the row while the list itself receives a cancel, so
 * it neither scrolls nor clicks. A down on another row while a menu is open only closes that menu,
 * and the list then handles the gesture as usual.
 */
package ralrano.core.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.ListView;

/**
 * A ListView whose rows hold a SwipeMenuLayout (tagged SwipeMenuLayout.TAG): a horizontal swipe
 * on a row opens or closes its menu; only one row's menu is open at a time. The adapter builds
 * the rows with this list's open/close interpolators.
 */
public class SwipeMenuListView extends ListView {

	private static final int TOUCH_STATE_NONE = 0;
	private static final int TOUCH_STATE_X = 1;
	private static final int TOUCH_STATE_Y = 2;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private int mTouchState;
	private int mTouchPosition = INVALID_POSITION;
	private SwipeMenuLayout mTouchView;

	private Interpolator mCloseInterpolator;
	private Interpolator mOpenInterpolator;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The distance a finger may drift before it counts as a drag, scaled to screen density.
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public Interpolator getOpenInterpolator() {
		return mOpenInterpolator;
	}

	public void setOpenInterpolator(Interpolator interpolator) {
		mOpenInterpolator = interpolator;
	}

	public Interpolator getCloseInterpolator() {
		return mCloseInterpolator;
	}

	public void setCloseInterpolator(Interpolator interpolator) {
		mCloseInterpolator = interpolator;
	}

	private SwipeMenuLayout findSwipeLayout(int position) {
		// Child indexes count from the first visible row: position 12 with row 10 first visible is
		// child 2. A row scrolled off screen gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return null;
		}
		if (row instanceof SwipeMenuLayout) {
			return (SwipeMenuLayout) row;
		}
		// A row that only contains the swipe layout is searched by its tag; a tagged view of
		// another type yields null.
		View found = row.findViewWithTag(SwipeMenuLayout.TAG);
		return found instanceof SwipeMenuLayout ? (SwipeMenuLayout) found : null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				int oldPos = mTouchPosition;
				mDownX = ev.getX();
				mDownY = ev.getY();
				mTouchState = TOUCH_STATE_NONE;
				mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());

				// A down on the same row whose menu is open goes straight to horizontal mode, so
				// the row can be dragged or tapped shut without the list seeing the gesture.
				if (mTouchPosition == oldPos && mTouchView != null && mTouchView.isOpen()) {
					mTouchState = TOUCH_STATE_X;
					mTouchView.onSwipe(ev);
					return true;
				}
				// A down elsewhere while a menu is open only closes that menu. No new row is
				// bound, so this gesture cannot swipe any row.
				if (mTouchView != null && mTouchView.isOpen()) {
					mTouchView.smoothCloseMenu();
					mTouchView = null;
					return super.onTouchEvent(ev);
				}
				// pointToPosition returns INVALID_POSITION between or below rows; then no row is
				// bound.
				mTouchView = mTouchPosition == INVALID_POSITION ? null : findSwipeLayout(mTouchPosition);
				if (mTouchView != null) {
					mTouchView.onSwipe(ev);
				}
				break;
			}
			case MotionEvent.ACTION_MOVE: {
				float dy = Math.abs(ev.getY() - mDownY);
				float dx = Math.abs(ev.getX() - mDownX);
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					// Turning the event into a cancel stops the list's own scrolling and press
					// handling while the row slides. This changes the event object the caller
					// passed in.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				} else if (mTouchState == TOUCH_STATE_NONE) {
					// Vertical is checked first, so a diagonal move past the slop in both
					// directions becomes a scroll.
					if (dy > mTouchSlop) {
						mTouchState = TOUCH_STATE_Y;
					} else if (dx > mTouchSlop) {
						mTouchState = TOUCH_STATE_X;
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP:
				if (mTouchState == TOUCH_STATE_X) {
					if (mTouchView != null) {
						mTouchView.onSwipe(ev);
					}
					// The release also reaches the list only as a cancel, so a swipe never ends in
					// an item click.
					ev.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(ev);
					return true;
				}
				break;
		}
		return super.onTouchEvent(ev);
	}
}
