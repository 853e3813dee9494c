/*
 * Builds a horizontal header row: a spinner beside a column holding the state text over an
 * optional last-updated line. PullToRefreshBase calls pullToRefresh, releaseToRefresh, refreshing
 * and reset as a pull moves through its states. Each of these swaps the state text to the matching
 * stored label, and only refreshing shows the spinner.
 */
package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The header shown above the refreshable view while it is pulled: a spinner, the state text
 * (pull / release / refreshing) and the last-updated label.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

	private final ProgressBar mProgress;
	private final TextView mStateText;
	private final TextView mSubText;

	/**
	 * Default labels. The setters below only replace these fields, so a new label appears at the
	 * next state call, not at once.
	 */
	private CharSequence mPullLabel = "下拉刷新";
	private CharSequence mReleaseLabel = "松开刷新";
	private CharSequence mRefreshingLabel = "正在刷新…";

	public LoadingLayout(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Ten dp in pixels, reused as the padding, as the text column's left margin and, tripled,
		// as the spinner's roughly 30 dp square.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		setPadding(pad, pad, pad, pad);

		mProgress = new ProgressBar(context);
		// INVISIBLE rather than GONE keeps the spinner's space, so the texts do not shift when it
		// appears during refreshing.
		mProgress.setVisibility(View.INVISIBLE);
		addView(mProgress, new LayoutParams(pad * 3, pad * 3));

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mStateText = new TextView(context);
		mSubText = new TextView(context);
		mSubText.setVisibility(View.GONE);
		texts.addView(mStateText);
		texts.addView(mSubText);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = pad;
		addView(texts, lp);
		// Puts the pull label into the state text so the header is not blank before the first
		// pull.
		reset();
	}

	public final void pullToRefresh() {
		mStateText.setText(mPullLabel);
	}

	public final void releaseToRefresh() {
		mStateText.setText(mReleaseLabel);
	}

	public final void refreshing() {
		mStateText.setText(mRefreshingLabel);
		mProgress.setVisibility(View.VISIBLE);
	}

	public final void reset() {
		mStateText.setText(mPullLabel);
		mProgress.setVisibility(View.INVISIBLE);
	}

	public CharSequence getStateText() {
		return mStateText.getText();
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// An empty or null label hides the second line instead of leaving a blank row.
		if (TextUtils.isEmpty(label)) {
			mSubText.setVisibility(View.GONE);
		} else {
			mSubText.setText(label);
			mSubText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}
}
