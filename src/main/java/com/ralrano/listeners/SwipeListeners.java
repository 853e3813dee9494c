package com.ralrano.listeners;

import android.view.View;

public class SwipeListeners {

    /** A tap on a button of a list row's swipe menu; position is the row. */
    public interface OnSwipeMenuClickListener {
        void onClick(View view, int position);
    }
}
