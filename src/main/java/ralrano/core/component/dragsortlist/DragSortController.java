/*
 * Serves as the list's touch listener, deciding from the drag-init mode when to call startDrag on
 * the DragSortListView. It also serves as the list's FloatViewManager, supplying a bitmap copy of
 * the row to float during the drag. onTouch does nothing while dragging is disabled, sorting is
 * off or a drag is already running. It returns false except where it tries to start a drag, so the
 * list still sees ordinary taps and scrolls.
 */
package ralrano.core.component.dragsortlist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Starts drags on a DragSortListView (set it as the list's touch listener and FloatViewManager):
 * a drag begins on the row's drag handle (setDragHandleId), at once (ON_DOWN), once the finger
 * moves (ON_DRAG) or after a long press (ON_LONG_PRESS). The floating row is a snapshot of the
 * row on the given background colour.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	public static final int ON_DOWN = 0;
	public static final int ON_DRAG = 1;
	public static final int ON_LONG_PRESS = 2;

	private final DragSortListView mListView;
	private final int mTouchSlop;
	/**
	 * 0 means the whole row acts as the handle.
	 */
	private int mDragHandleId;
	private int mDragInitMode = ON_DOWN;
	private boolean mSortEnabled = true;
	private boolean mRemoveEnabled;
	private int mBackgroundColor;

	/**
	 * Row whose handle the last down landed on; it is cleared when a move starts a drag or when
	 * the gesture ends.
	 */
	private int mHitPos = AdapterView.INVALID_POSITION;
	private int mDownX;
	private int mDownY;
	private long mDownTime;

	public DragSortController(DragSortListView listView) {
		mListView = listView;
		mTouchSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
	}

	public void setDragHandleId(int id) {
		mDragHandleId = id;
	}

	public void setDragInitMode(int mode) {
		mDragInitMode = mode;
	}

	public void setSortEnabled(boolean enabled) {
		mSortEnabled = enabled;
	}

	public void setRemoveEnabled(boolean enabled) {
		mRemoveEnabled = enabled;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	/** The row whose drag handle is under (x, y), or INVALID_POSITION. */
	private int dragHandleHitPosition(int x, int y) {
		int touchPos = mListView.pointToPosition(x, y);
		if (touchPos == AdapterView.INVALID_POSITION) {
			return touchPos;
		}
		View item = mListView.getChildAt(touchPos - mListView.getFirstVisiblePosition());
		if (item == null) {
			return AdapterView.INVALID_POSITION;
		}
		View dragBox = mDragHandleId == 0 ? item : item.findViewById(mDragHandleId);
		if (dragBox == null) {
			return AdapterView.INVALID_POSITION;
		}
		// getHitRect gives the handle's bounds in its parent's coordinates; the loop adds each
		// ancestor's left and top up to and including the row, giving list coordinates to compare
		// with the touch.
		Rect r = new Rect();
		dragBox.getHitRect(r);
		View p = dragBox;
		while (p != item && p.getParent() instanceof View) {
			p = (View) p.getParent();
			r.offset(p.getLeft(), p.getTop());
		}
		// When the handle is the row itself, the row's own bounds in the list are used.
		if (dragBox == item) {
			r.set(item.getLeft(), item.getTop(), item.getRight(), item.getBottom());
		}
		return r.contains(x, y) ? touchPos : AdapterView.INVALID_POSITION;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (!mListView.isDragEnabled() || !mSortEnabled || mListView.isDragging()) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				mDownTime = ev.getEventTime();
				mHitPos = dragHandleHitPosition(x, y);
				if (mHitPos != AdapterView.INVALID_POSITION && mDragInitMode == ON_DOWN) {
					return mListView.startDrag(mHitPos, y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mHitPos != AdapterView.INVALID_POSITION
						&& (Math.abs(y - mDownY) > mTouchSlop || Math.abs(x - mDownX) > mTouchSlop)) {
					// Checked only on a move past the slop, so in ON_LONG_PRESS a finger held
					// still starts nothing until it moves after the timeout.
					boolean longPressed = ev.getEventTime() - mDownTime >= ViewConfiguration.getLongPressTimeout();
					if (mDragInitMode == ON_DRAG || (mDragInitMode == ON_LONG_PRESS && longPressed)) {
						int pos = mHitPos;
						mHitPos = AdapterView.INVALID_POSITION;
						// The drag starts from the down position, not from the current one.
						return mListView.startDrag(pos, mDownY);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHitPos = AdapterView.INVALID_POSITION;
				break;
		}
		return false;
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = mListView.getChildAt(position - mListView.getFirstVisiblePosition());
		// No bitmap can be made of a row that is off screen or has zero size, so null is returned.
		if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView image = new ImageView(mListView.getContext());
		// The background shows through any transparent parts of the row's bitmap.
		image.setBackgroundColor(mBackgroundColor);
		image.setImageBitmap(bitmap);
		return image;
	}

	@Override
	public void onDragFloatView(View floatView, Point location, Point touch) {
	}

	@Override
	public void onDestroyFloatView(View floatView) {
		// Drops the bitmap from the view once the drag no longer needs it.
		if (floatView instanceof ImageView) {
			((ImageView) floatView).setImageDrawable(null);
		}
	}
}
