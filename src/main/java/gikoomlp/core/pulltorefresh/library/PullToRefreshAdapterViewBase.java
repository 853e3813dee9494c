/*
 * Registers itself as the inner list's scroll listener and passes every callback on to the
 * listener set through setOnScrollListener, so callers never replace this hook. Each onScroll
 * records whether the end of the list is on screen. When scrolling comes to rest with that flag
 * set, it calls the last-item listener. isReadyForPullStart lets a pull begin only with an empty
 * list or with the first row fully showing.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * Pull-to-refresh around an AbsListView: a pull may start when the first item shows its top, and
 * scrolling to the last item calls the OnLastItemVisibleListener (used to load the next page).
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> implements
		OnScrollListener {

	/**
	 * Updated only while a last-item listener is set, and read when scrolling stops.
	 */
	private boolean mLastItemVisible;
	private OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	/**
	 * The empty view this class last added to the wrapper, kept so the next call can take it out.
	 */
	private View mEmptyView;

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
		mRefreshableView.setOnScrollListener(this);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView.setOnScrollListener(this);
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLastItemVisibleListener != null) {
			// True once the second-to-last row is on screen: first 8, visible 5 and total 14 show
			// rows 8 to 12, and 13 >= 13 holds. An empty list (total 0) never counts as being at
			// its end.
			mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public final void onScrollStateChanged(AbsListView view, int state) {
		// The listener fires once the list comes to rest with its last item on screen.
		if (state == OnScrollListener.SCROLL_STATE_IDLE && mOnLastItemVisibleListener != null && mLastItemVisible) {
			// Fires at every stop at the end, so repeated flings there call it again each time.
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, state);
		}
	}

	@SuppressWarnings("unchecked")
	public void setAdapter(ListAdapter adapter) {
		((AdapterView<ListAdapter>) mRefreshableView).setAdapter(adapter);
	}

	public final void setEmptyView(View newEmptyView) {
		FrameLayout refreshableViewWrapper = getRefreshableViewWrapper();
		if (mEmptyView != null) {
			refreshableViewWrapper.removeView(mEmptyView);
		}
		if (newEmptyView != null) {
			newEmptyView.setClickable(true);
			// A view can have only one parent, so the new empty view is taken from its old parent
			// before being added over the list.
			ViewParent newEmptyViewParent = newEmptyView.getParent();
			if (newEmptyViewParent instanceof ViewGroup) {
				((ViewGroup) newEmptyViewParent).removeView(newEmptyView);
			}
			refreshableViewWrapper.addView(newEmptyView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The list then shows either itself or the empty view, depending on its adapter. A null
		// view clears the empty view.
		mRefreshableView.setEmptyView(newEmptyView);
		mEmptyView = newEmptyView;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public final void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public final void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	@Override
	protected boolean isReadyForPullStart() {
		final Adapter adapter = mRefreshableView.getAdapter();
		// With no rows there is nothing to scroll, so a pull may always start.
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (mRefreshableView.getFirstVisiblePosition() != 0) {
			return false;
		}
		final View firstVisibleChild = mRefreshableView.getChildAt(0);
		// Position 0 alone is not enough: the first row's top must not be scrolled above the
		// list's top padding. Having no child yet counts as ready.
		return firstVisibleChild == null || firstVisibleChild.getTop() >= mRefreshableView.getPaddingTop();
	}
}
