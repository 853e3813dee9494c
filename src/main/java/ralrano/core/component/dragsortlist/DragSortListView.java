/*
 * Lets the user drag a row of the list to a new place. A caller starts the drag with startDrag,
 * giving a position and a touch y. That records the source position, builds the floating view
 * through the FloatViewManager and hides the real row. While mSrcPos holds a position the list
 * intercepts every touch: each ACTION_MOVE goes to moveFloat, which tracks the float and the row
 * under the finger, and ACTION_UP or ACTION_CANCEL goes to stopDrag. dispatchDraw paints the float
 * over the children at mFloatLoc, and only an ACTION_UP reports drop(from, to) to the
 * DropListener.
 */
package ralrano.core.component.dragsortlist;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. A FloatViewManager (usually a
 * DragSortController, also set as the touch listener) starts the drag and supplies the floating
 * image; on release the DropListener is told drop(from, to), and the adapter moves the item.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDragFloatView(View floatView, Point location, Point touch);

		void onDestroyFloatView(View floatView);
	}

	private DropListener mDropListener;
	private FloatViewManager mFloatViewManager;
	private boolean mDragEnabled = true;

	private View mFloatView;
	/**
	 * A valid position here is exactly what isDragging() tests; stopDrag puts it back to
	 * INVALID_POSITION.
	 */
	private int mSrcPos = INVALID_POSITION;
	private int mFloatPos = INVALID_POSITION;
	/**
	 * Distance from the row's top to the touch point at pick-up, so the float keeps the same spot
	 * under the finger instead of its top jumping to the finger.
	 */
	private int mTouchOffsetY;
	private final Point mFloatLoc = new Point();
	private final Point mTouchLoc = new Point();

	public DragSortListView(Context context) {
		super(context);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setFloatViewManager(FloatViewManager manager) {
		mFloatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return mDragEnabled;
	}

	public boolean isDragging() {
		return mSrcPos != INVALID_POSITION;
	}

	/** Picks up the row at position; y is the touch's y in list coordinates. */
	public boolean startDrag(int position, int y) {
		if (!mDragEnabled || isDragging() || position == INVALID_POSITION || mFloatViewManager == null) {
			return false;
		}
		// Children are indexed from the first visible row, so a position scrolled off screen gives
		// null and the drag is refused.
		View row = getChildAt(position - getFirstVisiblePosition());
		if (row == null) {
			return false;
		}
		mFloatView = mFloatViewManager.onCreateFloatView(position);
		mSrcPos = position;
		mFloatPos = position;
		// Example: a touch at y 130 on a row whose top is 100 gives an offset of 30, so moveFloat
		// places the float's top at y - 30.
		mTouchOffsetY = y - row.getTop();
		if (mFloatView != null) {
			// This class only draws the float in dispatchDraw and never adds it as a child, so it
			// is measured and laid out here to the list's width and the row's height, or it would
			// have no size.
			mFloatView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
			mFloatView.layout(0, 0, getWidth(), row.getHeight());
		}
		// The row is hidden, not removed, so the list keeps its layout and the float looks like
		// the row lifted out.
		row.setVisibility(View.INVISIBLE);
		// Places the float at once so it is drawn before the first move event arrives.
		moveFloat(y);
		return true;
	}

	private void moveFloat(int y) {
		mTouchLoc.set(0, y);
		mFloatLoc.set(0, y - mTouchOffsetY);
		if (mFloatView != null && mFloatViewManager != null) {
			mFloatViewManager.onDragFloatView(mFloatView, mFloatLoc, mTouchLoc);
		}
		// The row under the list's horizontal middle at y becomes the target. Below the last child
		// the target is the last item, and above the list's top it is the first visible one.
		// Between rows no branch matches, so the previous target stays.
		int pos = pointToPosition(getWidth() / 2, y);
		if (pos != INVALID_POSITION) {
			mFloatPos = pos;
		} else if (getChildCount() > 0 && y > getChildAt(getChildCount() - 1).getBottom()) {
			mFloatPos = getCount() - 1;
		} else if (y < 0) {
			mFloatPos = getFirstVisiblePosition();
		}
		invalidate();
	}

	private void stopDrag(boolean drop) {
		// from and to are read before the fields are reset below, because drop() still needs them.
		int from = mSrcPos;
		int to = mFloatPos;
		View row = getChildAt(from - getFirstVisiblePosition());
		if (row != null) {
			row.setVisibility(View.VISIBLE);
		}
		if (mFloatView != null && mFloatViewManager != null) {
			mFloatViewManager.onDestroyFloatView(mFloatView);
		}
		mFloatView = null;
		mSrcPos = INVALID_POSITION;
		mFloatPos = INVALID_POSITION;
		// The list may have scrolled during the drag, so the view hidden at the start need not sit
		// at the source position any more; all children are shown again.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		// A cancel or a missing listener ends without a drop call; a release on the source row
		// still calls drop with from equal to to.
		if (drop && mDropListener != null && to != INVALID_POSITION) {
			mDropListener.drop(from, to);
		}
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag has begun the list claims the whole gesture, so children and normal
		// scrolling no longer see the moves.
		if (isDragging()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		// Other actions, such as extra pointers going down, are consumed and ignored while
		// dragging.
		switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				moveFloat((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				stopDrag(true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag(false);
				break;
		}
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The float is drawn after the children so it sits on top; the canvas is translated
		// because the float was laid out at 0,0.
		super.dispatchDraw(canvas);
		if (mFloatView != null) {
			canvas.save();
			canvas.translate(mFloatLoc.x, mFloatLoc.y);
			mFloatView.draw(canvas);
			canvas.restore();
		}
	}
}
