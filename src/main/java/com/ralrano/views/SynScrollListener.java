package com.ralrano.views;

/** Told of each scroll of a SynHorScrollView, so other views can be kept at the same offset. */
public interface SynScrollListener {

	void onScrollChanged(SynHorScrollView scrollView, int x, int y, int oldx, int oldy);
}
