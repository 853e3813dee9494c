/*
 * A horizontal scroll view that passes every change of scroll position to one optional listener.
 * It sends itself as the source, together with the new and old offsets.
 */
package com.ralrano.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class SynHorScrollView extends HorizontalScrollView {

    private SynScrollListener mListener;

    public SynHorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SynHorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SynHorScrollView(Context context) {
        super(context);
    }

    public void setOnSynScrollListener(SynScrollListener listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base handling runs first. The listener is told only when one has been set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != mListener) {
            mListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
