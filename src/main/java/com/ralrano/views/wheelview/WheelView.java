/*
 * Keeps the adapter, currentItem and a pixel dragOffset, and draws from them alone: onDraw lays
 * out rows around the vertical centre shifted by dragOffset, and onTouchEvent changes both. A drag
 * moves the offset with the finger. Each time the offset passes half a row, the drag steps
 * currentItem through setCurrentItem, which is where listeners are told of the change. Lifting the
 * finger drops the offset, so the current row snaps back between the lines. The measured size
 * follows from the adapter's longest text, the labels and visibleItems rows.
 */
package com.ralrano.views.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical picker wheel: visibleItems rows of the adapter's items with the current one in the
 * middle, between two lines. Dragging moves the current item one step per row height; when
 * cyclic the items wrap round. A label is drawn right of the current item, a left label left of it.
 */
public class WheelView extends View {

	private static final int DEFAULT_VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private int visibleItems = DEFAULT_VISIBLE_ITEMS;
	private boolean isCyclic;
	private String label;
	private String leftLabel;
	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Row height, fixed at 36sp in pixels; both measuring and drag stepping use it.
	 */
	private final int itemHeight;

	private float lastY;
	/**
	 * Pixels by which the rows are drawn below their resting place during a drag; a positive value
	 * means the finger moved down.
	 */
	private float dragOffset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float sp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
		itemPaint.setTextSize(16 * sp);
		itemPaint.setColor(Color.GRAY);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setTextSize(18 * sp);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (36 * sp);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// Pulls currentItem back inside a shorter adapter, to its last index, or to 0 when the
		// adapter is empty.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = Math.max(0, adapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getVisibleItems() {
		return visibleItems;
	}

	public void setLabel(String newLabel) {
		label = newLabel;
		invalidate();
	}

	public void setLeftLabel(String newLabel) {
		leftLabel = newLabel;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves to index (wrapped when cyclic, ignored when out of range otherwise). */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Wraps the index into range: with 10 items, -1 becomes 9 and 12 becomes 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		// Listeners hear only real changes; setting the current index again is silent.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	private String itemText(int index) {
		if (adapter == null) {
			return null;
		}
		int count = adapter.getItemsCount();
		if (count == 0) {
			return null;
		}
		// Rows before the first item or after the last are blank unless the wheel is cyclic.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index = ((index % count) + count) % count;
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLen = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
		float labels = (label == null ? 0 : valuePaint.measureText(label)) + (leftLabel == null ? 0 : valuePaint.measureText(leftLabel));
		// Allows twice the width of a digit per character of the longest item, with at least two
		// characters, plus both labels and the padding.
		int wanted = (int) (maxLen * valuePaint.measureText("0") * 2 + labels) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(wanted, widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		// Draws one row more than half on each side, so rows sliding in at the edges during a drag
		// are already drawn: 5 visible items give rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = itemText(currentItem + i);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + dragOffset;
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// Subtracting half of descent plus ascent centres the glyphs vertically on y, instead
			// of putting the baseline there.
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		float top = centerY - itemHeight / 2f;
		float bottom = centerY + itemHeight / 2f;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
		float textY = centerY - (valuePaint.descent() + valuePaint.ascent()) / 2;
		if (label != null) {
			// The label starts four digit widths right of centre. valuePaint is shared with the
			// rows, so its alignment is set back to centred after each label.
			valuePaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, centerX + valuePaint.measureText("0000") , textY, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
		if (leftLabel != null) {
			valuePaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(leftLabel, centerX - valuePaint.measureText("0000"), textY, valuePaint);
			valuePaint.setTextAlign(Paint.Align.CENTER);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				dragOffset = 0;
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				dragOffset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down past half a row selects the previous item and moves the offset
				// back by one row. With a 36px row, an offset of 20 selects the previous item and
				// leaves -16. Upward drags step forward the same way. Neither direction passes the
				// ends unless the wheel is cyclic.
				while (dragOffset > itemHeight / 2f && (isCyclic || currentItem > 0)) {
					setCurrentItem(currentItem - 1);
					dragOffset -= itemHeight;
				}
				while (dragOffset < -itemHeight / 2f && (isCyclic || currentItem < adapter.getItemsCount() - 1)) {
					setCurrentItem(currentItem + 1);
					dragOffset += itemHeight;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
