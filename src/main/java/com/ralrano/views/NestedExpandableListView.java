/*
 * Measures itself as tall as all its expanded rows by offering an AT_MOST height too large to
 * bind, so the scrolling parent does the scrolling.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/** An ExpandableListView as tall as all its rows, for use inside a scrolling parent. */
public class NestedExpandableListView extends ExpandableListView {

	public NestedExpandableListView(Context context) {
		super(context);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NestedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by two because a MeasureSpec keeps its mode in the top two bits, which
		// leaves 30 bits for the size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
