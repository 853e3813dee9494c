/*
 * Moves the layout's content vertically by scroll offset as a drag goes on, at about half the
 * finger distance, and animates it back to the origin when the finger lifts or the gesture is
 * cancelled. Touch events reach an optional extra GestureDetector first and then the internal one,
 * whose onScroll feeds smoothScrollBy. The Scroller holds the target offset, and computeScroll
 * moves the view toward it frame by frame.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class BouncyLinearLayout extends LinearLayout {

    private GestureDetector extraGestureDetector;
    private GestureDetector mGestureDetector;
    private Scroller mScroller;

    public BouncyLinearLayout(Context context) {
        this(context, null);
    }

    public BouncyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Being clickable makes LinearLayout's onTouchEvent return true for the down event, so the
        // rest of the gesture keeps arriving here.
        setClickable(true);
        setLongClickable(true);

        mScroller = new Scroller(context);

        mGestureDetector = new GestureDetector(context, new BouncyGestureListener());
    }

    protected void smoothScrollTo(int vx, int vy) {
        // Turns the target into a delta from the Scroller's final position, so smoothScrollTo(0,
        // 0) returns to the origin wherever earlier scrolls ended.
        smoothScrollBy(vx - mScroller.getFinalX(), vy - mScroller.getFinalY());
    }

    protected void smoothScrollBy(int dx, int dy) {
        // Starting from the final position rather than the current one lets quick successive calls
        // add up instead of restarting from a half-finished point.
        mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx, dy);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame applies the current offset and requests another
        // redraw.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (extraGestureDetector != null) {
            // The extra detector only observes; interception still follows LinearLayout's default.
            extraGestureDetector.onTouchEvent(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (extraGestureDetector != null) {
            extraGestureDetector.onTouchEvent(event);
        }

        // 手指抬起时回弹到原位
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            smoothScrollTo(0, 0);
            // Super sees every event, which keeps click and long-click behaviour working.
            return super.onTouchEvent(event);
        }

        // Other events go through both the internal detector and the layout's own handling, and
        // count as handled if either accepts them.
        boolean handled = mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    public GestureDetector getExtraGestureDetector() {
        return extraGestureDetector;
    }

    public void setExtraGestureDetector(GestureDetector extraGestureDetector) {
        this.extraGestureDetector = extraGestureDetector;
    }

    class BouncyGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector report later scroll events.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Moves about half of distanceY, truncated toward zero: 10 gives (10 - 0.5) / 2 =
            // 4.75, so 4, while -10 gives -5.25, so -5, and a distance of 1 gives 0.
            int scrollY = (int) ((((double) distanceY) - 0.5) / 2.0);

            smoothScrollBy(0, scrollY);

            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }

}
