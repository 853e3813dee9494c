/*
 * Supplies a GridView as the pulled view. Pull-start and last-item checks come from
 * PullToRefreshAdapterViewBase.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A GridView that refreshes when pulled down from its top. */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Passing attrs lets XML attributes such as the column count configure the inner grid.
		return new GridView(context, attrs);
	}
}
