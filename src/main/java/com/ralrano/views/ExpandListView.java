/*
 * A ListView that shows every item at full height instead of scrolling inside itself.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ExpandListView extends ListView {

	public ExpandListView(Context context) {
		super(context);
	}

	public ExpandListView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		// The height spec is replaced with AT_MOST and the largest size MeasureSpec can hold, so
		// the list measures every child and sizes itself to them.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);

		}


}
