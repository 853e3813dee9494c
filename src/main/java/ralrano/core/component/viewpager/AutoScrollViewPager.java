/*
 * Moves the pager on a timer. startAutoScroll posts a delayed message to a main-looper Handler;
 * each message moves one page through scrollOnce and posts the next, so while mIsAutoScroll is set
 * one message is pending at a time. dispatchTouchEvent stops the timer when a finger goes down and
 * restarts it on lift or cancel. In the wrap-round and to-parent border modes it also decides, at
 * the first or last page, whether the parent may take the swipe or the pager jumps to the other
 * end.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that moves to the next page every interval once startAutoScroll() is called, back to
 * the first after the last. A touch pauses the scrolling until it ends. The slide-border mode
 * says what a swipe past the first or last page does: 0 nothing, 1 wrap round, 2 let the parent
 * take the swipe.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;
	public static final int SLIDE_BORDER_MODE_TO_PARENT = 2;

	private static final int SCROLL_WHAT = 0;

	private long mInterval = 1500;
	private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean mIsAutoScroll;
	private boolean mStopByTouch;
	private float mDownX;

	/**
	 * Bound to the main looper so pages change on the UI thread; the mIsAutoScroll check drops a
	 * message that arrives after stopAutoScroll.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SCROLL_WHAT && mIsAutoScroll) {
				scrollOnce();
				sendScrollMessage(mInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		mInterval = interval;
	}

	public void setSlideBorderMode(int slideBorderMode) {
		mSlideBorderMode = slideBorderMode;
	}

	public void startAutoScroll() {
		mIsAutoScroll = true;
		sendScrollMessage(mInterval);
	}

	public void stopAutoScroll() {
		mIsAutoScroll = false;
		mHandler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delay) {
		// Clearing any pending message first keeps one timer chain, so calling startAutoScroll
		// twice does not double the rate.
		mHandler.removeMessages(SCROLL_WHAT);
		mHandler.sendEmptyMessageDelayed(SCROLL_WHAT, delay);
	}

	void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Past the last page it jumps to the first without animation; with fewer than two pages
		// nothing moves.
		if (next >= count) {
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pending messages are removed so the handler stops scrolling a view that is no longer
		// attached.
		mHandler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN && mIsAutoScroll) {
			// mStopByTouch marks that the touch, not the caller, paused scrolling, so only then
			// does the lift restart it.
			mStopByTouch = true;
			stopAutoScroll();
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mStopByTouch) {
			mStopByTouch = false;
			startAutoScroll();
		}

		if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT || mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE) {
			if (action == MotionEvent.ACTION_DOWN) {
				mDownX = ev.getX();
			}
			PagerAdapter adapter = getAdapter();
			int count = adapter == null ? 0 : adapter.getCount();
			int current = getCurrentItem();
			float touchX = ev.getX();
			// pastStart means the first page with the finger at or right of where it went down, a
			// swipe toward an earlier page; pastEnd is the mirror on the last page. Example: on
			// page 0, down at x 100 and now at x 140, pastStart is true.
			boolean pastStart = current == 0 && mDownX <= touchX;
			boolean pastEnd = current == count - 1 && mDownX >= touchX;
			if (count > 0 && (pastStart || pastEnd)) {
				if (mSlideBorderMode == SLIDE_BORDER_MODE_TO_PARENT) {
					// Lets the parent intercept, so an enclosing scrolling container can take the
					// swipe past the border.
					getParent().requestDisallowInterceptTouchEvent(false);
				} else if (action == MotionEvent.ACTION_UP && count > 1 && mDownX != touchX) {
					// In cycle mode the jump happens on the lift and only if the finger moved:
					// from the first page to the last, from the last to the first.
					setCurrentItem(pastStart ? count - 1 : 0, false);
				}
				return super.dispatchTouchEvent(ev);
			}
			// Away from the borders the parent is told not to intercept, so the pager keeps the
			// horizontal swipe.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.dispatchTouchEvent(ev);
	}
}
