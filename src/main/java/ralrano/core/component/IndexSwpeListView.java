/*
 * Draws three overlay views on a swipe-menu list without adding them as children: a pinned section
 * header, a right-side index bar and a preview beside it. onMeasure caches their sizes, onLayout
 * places them from those sizes, and dispatchDraw paints them over the rows. The header's state
 * comes from the IPinnedHeader listener through configureHeaderView, and a touch that the index
 * bar accepts turns the preview flag on.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import ralrano.core.R;
import ralrano.core.interfaces.IIndexBarFilter;
import ralrano.core.interfaces.IPinnedHeader;
import ralrano.core.swipemenulistview.SwipeMenuListView;

public class IndexSwpeListView extends SwipeMenuListView implements IIndexBarFilter {

	private View mHeaderView; //首部
	private View mIndexBarView; //索引条
	private View mPreviewTextView; //预览条

	private int mHeaderViewWidth;
	private int mHeaderViewHeight;
	private int mIndexBarViewWidth;
	private int mIndexBarViewHeight;
	private int mPreviewTextViewWidth;
	private int mPreviewTextViewHeight;
	private int mIndexBarViewMargin;

	private float mIndexBarY;

	/**
	 * The header stays hidden until configureHeaderView gets state 1 or 2; the preview stays off
	 * until a touch reaches the index bar.
	 */
	private boolean mHeaderVisibility = false;
	private boolean mPreviewVisibility = false;
	private boolean mIndexBarVisibility = true;

	private Context mContext;

	/**
	 * Without this listener configureHeaderView returns at once and the header stays hidden.
	 */
	private IPinnedHeader mPinnerdHeadListerner;

	public IndexSwpeListView(Context context) {
		super(context);
		mContext = context;
	}

	public IndexSwpeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public IndexSwpeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	public IPinnedHeader getmPinnerdHeadListerner() {
		return mPinnerdHeadListerner;
	}

	public void setmPinnerdHeadListerner(IPinnedHeader mPinnerdHeadListerner) {
		this.mPinnerdHeadListerner = mPinnerdHeadListerner;
	}

	public void setPinnedHeaderView(View header) {
		mHeaderView = header;
		if (mHeaderView != null) {
			// Passing null leaves the fading edge length unchanged.
			setFadingEdgeLength(0);
		}

	}

	public void setIndexBarView(View view) {
		mIndexBarViewMargin = (int) mContext.getResources().getDimension(
				R.dimen.index_bar_view_margin);
		mIndexBarView = view;
	}

	public void setPreviewView(View view) {
		mPreviewTextView = view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overlays are measured with the list's own specs; a hidden bar or preview is not
		// re-measured and keeps its last cached size.
		if (mHeaderView != null) {
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
			mHeaderViewWidth = mHeaderView.getMeasuredWidth();
			mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		}
		if (mIndexBarView != null && mIndexBarVisibility) {
			measureChild(mIndexBarView, widthMeasureSpec, heightMeasureSpec);
			mIndexBarViewWidth = mIndexBarView.getMeasuredWidth();
			mIndexBarViewHeight = mIndexBarView.getMeasuredHeight();
		}
		if (mPreviewTextView != null && mPreviewVisibility) {
			measureChild(mPreviewTextView, widthMeasureSpec, heightMeasureSpec);
			mPreviewTextViewWidth = mPreviewTextView.getMeasuredWidth();
			mPreviewTextViewHeight = mPreviewTextView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			configureHeaderView(getFirstVisiblePosition());
		}

		if (mIndexBarView != null && mIndexBarVisibility) {
			// The bar is right-aligned and stretched to the list height minus a top and bottom
			// margin; e.g. width 480, margin 10 and bar width 30 give left 440 and right 470.
			mIndexBarView.layout(
					getMeasuredWidth() - mIndexBarViewMargin
							- mIndexBarViewWidth, mIndexBarViewMargin,
					getMeasuredWidth() - mIndexBarViewMargin,
					getMeasuredHeight() - mIndexBarViewMargin);
		}

		if (mPreviewTextView != null && mPreviewVisibility) {
			// The preview sits just left of the index bar, centred on mIndexBarY; e.g. mIndexBarY
			// 200 and height 60 give top 170 and bottom 230.
			mPreviewTextView.layout(mIndexBarView.getLeft()
					- mPreviewTextViewWidth, (int) mIndexBarY
					- mPreviewTextViewHeight / 2, mIndexBarView.getLeft(),
					(int) (mIndexBarY - mPreviewTextViewHeight / 2)
							+ mPreviewTextViewHeight);
		}
	}

	public void setIndexBarVisibility(Boolean mIndexVisibility) {
		if (mIndexVisibility) {
			mIndexBarVisibility = true;
		} else {
			mIndexBarVisibility = false;
		}
	}

	private void setPreviewTextVisibility(Boolean mPreviewTextViewSibility) {
		if (mPreviewTextViewSibility) {
			mPreviewVisibility = true;
		} else {
			mPreviewVisibility = false;
		}
	}

	public void configureHeaderView(int position) {
		if (mHeaderView == null || mPinnerdHeadListerner == null) {
			return;
		}
		// State 0 hides the header, 1 pins it at the top and 2 pushes it up; other values change
		// nothing. In both shown states the listener fills the header's content.
		int state = mPinnerdHeadListerner.getPinnedHeaderState(position);
		switch (state) {
		case 0: {
			mHeaderVisibility = false;
			break;
		}
		case 1: {
			if (mHeaderView.getTop() != 0) {
				mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
			}
			mPinnerdHeadListerner.configurePinnedHeader(mHeaderView, position);
			mHeaderVisibility = true;
			break;
		}
		case 2: {
			View firstView = getChildAt(0);
			int bottom = firstView.getBottom();
			int headerHeight = mHeaderView.getHeight();
			int y;
			// Once the first visible row's bottom is above the header's height, the header moves
			// up by the gap; e.g. height 40 and bottom 25 give y = -15, so the header spans -15 to
			// 25.
			if (bottom < headerHeight) {
				y = (bottom - headerHeight);
			} else {
				y = 0;
			}
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight
						+ y);
			}
			mPinnerdHeadListerner.configurePinnedHeader(mHeaderView, position);
			mHeaderVisibility = true;
			break;
		}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows, so the overlays sit on top.
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mHeaderVisibility) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}

		if (mIndexBarView != null && mIndexBarVisibility) {
			drawChild(canvas, mIndexBarView, getDrawingTime());
		}

		if (mPreviewTextView != null && mPreviewVisibility) {
			drawChild(canvas, mPreviewTextView, getDrawingTime());
		}
	}

	@Override
	public void filterList(float mIndexY, int mListCount, String key) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch the index bar handles skips the list's own touch handling; any other touch
		// clears the preview flag first.
		if (mIndexBarView != null
				&& ((IndexBarView) mIndexBarView).onTouchEvent(ev)) {
			setPreviewTextVisibility(true);
			return true;
		} else {
			setPreviewTextVisibility(false);
		}
		return super.onTouchEvent(ev);
	}

}
