package gikoomlp.core.pdf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The ViewPager of PDF pages. Zoomable pages can hand it multi-touch events whose pointer index
 * it no longer knows; those are ignored instead of crashing.
 */
public class PDFViewPager extends ViewPager {

	public PDFViewPager(Context context) {
		super(context);
	}

	public PDFViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
