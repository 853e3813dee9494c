/*
 * Draws 27 letters in equal vertical slots, but does not receive touches from the framework on its
 * own. Its owner passes in events whose coordinates are in the parent's space, which is why
 * contains compares them with getLeft, getTop and the other edges. A touch that starts inside the
 * bar owns the gesture until it lifts, and each point inside the bar calls pick.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import ralrano.core.interfaces.IIndexBarFilter;

/**
 * The letter index bar drawn over an IndexSwpeListView. The list hands it its touch events (in
 * list coordinates); a touch inside the bar picks a letter and tells the filter.
 */
public class IndexBarView extends View {

	private static final String LETTERS = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IIndexBarFilter mFilter;
	/**
	 * Set by a down event inside the bar; it keeps later moves claimed even when they leave the
	 * bar.
	 */
	private boolean mIsIndexing;

	public IndexBarView(Context context) {
		this(context, null);
	}

	public IndexBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11, getResources().getDisplayMetrics()));
	}

	public void setFilter(IIndexBarFilter filter) {
		mFilter = filter;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getHeight() / (float) LETTERS.length();
		for (int i = 0; i < LETTERS.length(); i++) {
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, step * (i + 1) - step / 4, mPaint);
		}
	}

	private boolean contains(float x, float y) {
		return x >= getLeft() && x <= getRight() && y >= getTop() && y <= getBottom();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (!contains(ev.getX(), ev.getY())) {
					// Returning false tells the caller the touch was not taken.
					return false;
				}
				mIsIndexing = true;
				pick(ev.getY());
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mIsIndexing) {
					if (contains(ev.getX(), ev.getY())) {
						pick(ev.getY());
					}
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsIndexing) {
					mIsIndexing = false;
					return true;
				}
				return false;
		}
		return false;
	}

	private void pick(float y) {
		if (mFilter == null || getHeight() == 0) {
			return;
		}
		// The slot is measured from the bar's top: top 100, height 540 and y 370 give 270/540*27 =
		// 13.5, truncated to 13, which is "M".
		int index = (int) ((y - getTop()) / getHeight() * LETTERS.length());
		index = Math.max(0, Math.min(LETTERS.length() - 1, index));
		// The filter gets the raw parent y rather than the slot, plus the letter count and the
		// letter.
		mFilter.filterList(y, LETTERS.length(), LETTERS.substring(index, index + 1));
	}
}
