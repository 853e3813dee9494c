/*
 * Wraps a SwipeMenuListView in the pull-to-refresh base class, so one view gives both
 * pull-to-refresh and swipe menus on its rows.
 */
package ralrano.core.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;

import gikoomlp.core.pulltorefresh.library.PullToRefreshAdapterViewBase;

/** A SwipeMenuListView that refreshes when pulled down from its top. */
public class PullToRefreshSwipeListView extends PullToRefreshAdapterViewBase<SwipeMenuListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Supplies the inner list the pull-to-refresh base wraps, passing the layout attributes on
	 * unchanged so XML settings reach the list.
	 */
	@Override
	protected SwipeMenuListView createRefreshableView(Context context, AttributeSet attrs) {
		return new SwipeMenuListView(context, attrs);
	}
}
