/*
 * Gesture listener that lets the user drag an EditText inside a reference container and tap it to
 * type. onDown records the container size and the starting point, then drops focus and hides the
 * keyboard; onScroll moves the view by raw-coordinate deltas clamped to the container and stores
 * the new bounds; onSingleTapConfirmed restores focus and shows the keyboard. getMargins exposes
 * the last stored bounds.
 */
package com.ralrano.model.ugt;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class UGTEditGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	private EditText mEditText;
	/**
	 * Raw screen position of the last handled event; onDown sets it and each onScroll advances it,
	 * so every delta covers one step.
	 */
	private int mLastX;
	private int mLastY;
	private int mMaxWidth;
	private int mMaxHeight;
	private View mReferView;
	private Context mContext;
	/**
	 * Left, top, right, bottom last applied by onScroll; all -1 until the first drag.
	 */
	private int[] mMargins = new int[] {-1, -1, -1, -1};
	
	public UGTEditGestureListener(Context context, final EditText editText, View referView) {
		mContext = context;
		mEditText = editText;
		mReferView = referView;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		try {
			mEditText.setFocusable(true);
			mEditText.setFocusableInTouchMode(true);
			mEditText.requestFocus();
			// Puts the cursor after the last character.
			mEditText.setSelection(mEditText.length());
			showSoftInput();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		try {
			mMaxWidth = mReferView.getWidth(); // 取容器的宽度和高度
			mMaxHeight = mReferView.getHeight();
			// Raw coordinates are screen-based, so they stay stable while the EditText moves under
			// the finger.
			mLastX = (int) e.getRawX();
			mLastY = (int) e.getRawY();
			// Focus stays off while dragging; onSingleTapConfirmed turns it back on.
			mEditText.setFocusable(false);
			mEditText.setFocusableInTouchMode(false);
			hideSoftInput();
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		return true;
	}
	
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		try {
			int dx = (int)e2.getRawX() - mLastX;
	        int dy = (int)e2.getRawY() - mLastY;
	        int l, t, r, b;
	        // New edges from the delta; e.g. left 50 and dx -80 gives l = -30, which the check
	        // below turns into l = 0 and r = the view width.
	        l = mEditText.getLeft() + dx;
	        b = mEditText.getBottom() + dy;
	        t = mEditText.getTop() + dy;
	        r = mEditText.getRight() + dx;
	        // 下面判断移动是否超出容器
	        if (l < 0) {
	            l = 0;
	            r = l + mEditText.getWidth();
	        }
	        if (r > mMaxWidth) {
	            r = mMaxWidth;
	            l = r - mEditText.getWidth();
	        }
	        if (t < 0) {
	            t = 0;
	            b = t + mEditText.getHeight();
	        }
	        if (b > mMaxHeight) {
	            b = mMaxHeight;
	            t = b - mEditText.getHeight();
	        }
	
	        // Sets the bounds directly instead of changing layout params; the same bounds are
	        // stored below for callers.
	        mEditText.layout(l, t, r, b);
	        mMargins[0] = l;
	        mMargins[1] = t;
	        mMargins[2] = r;
	        mMargins[3] = b;
	
	        // Advanced after moving so the next scroll uses only the new movement.
	        mLastX = (int) e2.getRawX();
	        mLastY = (int) e2.getRawY();
		} catch (Exception e3) {
			e3.printStackTrace();
		}
        
		return true;
	}
	
	public int[] getMargins() {
		// Returns the internal array itself, so later drags change what callers hold.
		return mMargins;
	}
	
	/** 隐藏软件盘 */
	private void hideSoftInput() {
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Hides only when the EditText is the active input target.
		if (manager != null && manager.isActive(mEditText)) { 
			manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); 
		}
	}
	
	/** 显示软件盘 */
	private void showSoftInput() {
		InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.showSoftInput(mEditText, 0);
		}
	}
}
