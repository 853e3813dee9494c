package com.ralrano.views.wheelview;

/** The items a WheelView shows. */
public interface WheelAdapter {

	int getItemsCount();

	/** The text of item index, or null if there is none. */
	String getItem(int index);

	/** The length of the longest item's text, used to size the wheel. */
	int getMaximumLength();
}
