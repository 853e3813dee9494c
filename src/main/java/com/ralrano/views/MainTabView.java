/*
 * Builds a bottom-bar tab in code as a vertical, centred LinearLayout that holds a 24dp icon above
 * an 11sp label. The checked flag and the two icon resources feed applyState, which the
 * constructor and every setter call. As a result, the icon, the label colour and the selected
 * state follow the last setCheck.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tab of the main screen's bottom bar: an icon over a label. setCheck switches between the
 * checked icon (and highlighted label) and the normal one.
 */
public class MainTabView extends LinearLayout {

	private static final int CHECKED_TEXT_COLOR = Color.rgb(0x28, 0xaa, 0xc0);
	private static final int NORMAL_TEXT_COLOR = Color.GRAY;

	private final ImageView mIconView;
	private final TextView mTextView;
	private int mCheckIcon;
	private int mNormalIcon;
	private boolean mChecked;

	public MainTabView(Context context) {
		this(context, null);
	}

	public MainTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		// Adds 4dp of padding above and below, converted to pixels for this screen's density.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		setPadding(0, pad, 0, pad);
		mIconView = new ImageView(context);
		int icon = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
		addView(mIconView, new LayoutParams(icon, icon));
		mTextView = new TextView(context);
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mTextView.setGravity(Gravity.CENTER);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		applyState();
	}

	/**
	 * Resolves the string resource and delegates, so both overloads end in the same state update.
	 */
	public void setIconAndText(int checkIcon, int normalIcon, int textRes) {
		setIconAndText(checkIcon, normalIcon, getResources().getString(textRes));
	}

	public void setIconAndText(int checkIcon, int normalIcon, String text) {
		mCheckIcon = checkIcon;
		mNormalIcon = normalIcon;
		mTextView.setText(text);
		applyState();
	}

	public void setCheck(boolean checked) {
		mChecked = checked;
		applyState();
	}

	public boolean isCheck() {
		return mChecked;
	}

	public ImageView getIconView() {
		return mIconView;
	}

	private void applyState() {
		int icon = mChecked ? mCheckIcon : mNormalIcon;
		// An icon of 0 means none has been set yet, as right after construction, so the image is
		// left as it is.
		if (icon != 0) {
			mIconView.setImageResource(icon);
		}
		mTextView.setTextColor(mChecked ? CHECKED_TEXT_COLOR : NORMAL_TEXT_COLOR);
		// The selected state lets any state-list background on the tab follow the check.
		setSelected(mChecked);
	}
}
