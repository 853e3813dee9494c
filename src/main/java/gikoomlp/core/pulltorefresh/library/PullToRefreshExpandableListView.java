/*
 * Supplies an ExpandableListView as the pulled view. Scrolling, last-item and pull-start checks
 * all come from PullToRefreshAdapterViewBase.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An ExpandableListView that refreshes when pulled down from its top. */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<ExpandableListView> {

	public PullToRefreshExpandableListView(Context context) {
		super(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
		// The container's XML attributes are passed on, so they also style the inner list.
		return new ExpandableListView(context, attrs);
	}
}
