package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that refreshes when pulled down from its top. OnScrollChanged reports each scroll
 * of the inner ScrollView (callers use it to load more at the bottom).
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public interface OnScrollChanged {
		void onScroll(int l, int t);
	}

	private OnScrollChanged mOnScrollChanged;

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChanged(OnScrollChanged listener) {
		mOnScrollChanged = listener;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ScrollView(context, attrs) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (mOnScrollChanged != null) {
					mOnScrollChanged.onScroll(l, t);
				}
			}
		};
	}

	@Override
	protected boolean isReadyForPullStart() {
		return mRefreshableView.getScrollY() == 0;
	}
}
