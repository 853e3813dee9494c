package com.ralrano.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be limited to one direction or switched off (the exam pages are
 * turned only by their buttons); setCurrentItem still works.
 */
public class MyViewPager extends ViewPager {

	public enum SwipeDirection {
		all, left, right, none
	}

	private float mInitialX;
	private SwipeDirection mDirection = SwipeDirection.all;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAllowedSwipeDirection(SwipeDirection direction) {
		mDirection = direction;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isSwipeAllowed(event) && super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isSwipeAllowed(event) && super.onInterceptTouchEvent(event);
	}

	private boolean isSwipeAllowed(MotionEvent event) {
		if (mDirection == SwipeDirection.all) {
			return true;
		}
		if (mDirection == SwipeDirection.none) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mInitialX = event.getX();
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float diffX = event.getX() - mInitialX;
			// Moving the finger right goes back (a "right" swipe), left goes forward.
			if (diffX > 0 && mDirection == SwipeDirection.left) {
				return false;
			} else if (diffX < 0 && mDirection == SwipeDirection.right) {
				return false;
			}
		}
		return true;
	}
}
