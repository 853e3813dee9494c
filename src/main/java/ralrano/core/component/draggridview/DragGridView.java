/*
 * Watches touches in dispatchTouchEvent to start a long-press timer on a movable item and to
 * cancel it on release or on a move beyond the touch slop. When the timer fires, startDrag draws
 * the item into a bitmap and asks the adapter to hide it. While mIsDrag is set, onTouchEvent takes
 * every event: each move swaps the dragged item into the cell under the finger and redraws, and
 * dispatchDraw paints the bitmap over the grid at the finger. Release or cancel ends the drag and
 * shows every item again.
 */
package ralrano.core.component.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView whose items can be reordered: pressing an item for the long-press time picks it up,
 * moving the finger over another item moves it there (the adapter, a DragGridBaseAdapter,
 * reorders its data), releasing drops it. The trailing items named by DisableItems (e.g. an
 * "add" cell) neither move nor take a dragged item.
 */
public class DragGridView extends GridView {

	public enum DisableItems {
		None, Last, LastTwo
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mTouchSlop;
	private DisableItems mDisableItems = DisableItems.None;

	private int mDownX;
	private int mDownY;
	private int mMoveX;
	private int mMoveY;
	/**
	 * Adapter position of the item being dragged; it follows the item as onSwapItem moves it.
	 */
	private int mDragPosition = AdapterView.INVALID_POSITION;
	private boolean mIsDrag;
	private Bitmap mDragBitmap;
	private int mOffsetX;
	private int mOffsetY;

	private final Runnable mLongClickRunnable = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};

	public DragGridView(Context context) {
		this(context, null);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public DisableItems getDisableItems() {
		return mDisableItems;
	}

	public void setDisableItems(DisableItems disableItems) {
		mDisableItems = disableItems;
	}

	/** True when the position may be dragged or dropped on. */
	private boolean isMovable(int position) {
		ListAdapter adapter = getAdapter();
		if (position == AdapterView.INVALID_POSITION || adapter == null) {
			return false;
		}
		int count = adapter.getCount();
		// With 5 items and LastTwo, disabled is 2, so only positions 0 to 2 may move or take a
		// drop.
		int disabled = mDisableItems == DisableItems.Last ? 1 : mDisableItems == DisableItems.LastTwo ? 2 : 0;
		return position < count - disabled;
	}

	private DragGridBaseAdapter dragAdapter() {
		ListAdapter adapter = getAdapter();
		return adapter instanceof DragGridBaseAdapter ? (DragGridBaseAdapter) adapter : null;
	}

	private void startDrag() {
		// getChildAt counts only the visible children, hence subtracting the first visible
		// position.
		View child = getChildAt(mDragPosition - getFirstVisiblePosition());
		if (child == null || dragAdapter() == null) {
			return;
		}
		mIsDrag = true;
		mOffsetX = mDownX - child.getLeft();
		mOffsetY = mDownY - child.getTop();
		// A zero-sized child gets no bitmap; the drag still runs, with nothing drawn under the
		// finger.
		if (child.getWidth() > 0 && child.getHeight() > 0) {
			mDragBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
			child.draw(new Canvas(mDragBitmap));
		}
		dragAdapter().setHideItem(mDragPosition);
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mMoveX = (int) ev.getX();
				mDownY = mMoveY = (int) ev.getY();
				mDragPosition = pointToPosition(mDownX, mDownY);
				if (isMovable(mDragPosition)) {
					mHandler.postDelayed(mLongClickRunnable, ViewConfiguration.getLongPressTimeout());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A move past the slop before the timer fires is a scroll, so the pending drag is
				// cancelled.
				if (!mIsDrag && (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop)) {
					mHandler.removeCallbacks(mLongClickRunnable);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHandler.removeCallbacks(mLongClickRunnable);
				break;
		}
		// Always passed on, so the grid keeps scrolling and clicking normally until a drag starts.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsDrag) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				mMoveX = (int) ev.getX();
				mMoveY = (int) ev.getY();
				onSwapItem(mMoveX, mMoveY);
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				stopDrag();
				break;
		}
		return true;
	}

	private void onSwapItem(int x, int y) {
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != mDragPosition && isMovable(tempPosition)) {
			DragGridBaseAdapter adapter = dragAdapter();
			// Hiding the new position keeps the gap under the finger, because the dragged item's
			// data now sits there.
			adapter.reorderItems(mDragPosition, tempPosition);
			adapter.setHideItem(tempPosition);
			mDragPosition = tempPosition;
		}
	}

	private void stopDrag() {
		mIsDrag = false;
		mDragBitmap = null;
		DragGridBaseAdapter adapter = dragAdapter();
		if (adapter != null) {
			adapter.setHideItem(-1);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mIsDrag && mDragBitmap != null) {
			// Before the first move mMoveX and mMoveY still equal the down point, so the bitmap
			// first appears exactly over the item's old place.
			canvas.drawBitmap(mDragBitmap, mMoveX - mOffsetX, mMoveY - mOffsetY, null);
		}
	}
}
