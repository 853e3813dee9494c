package gikoomlp.core.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A vertical container holding a pull header and a refreshable view (T). Pulling the view down
 * while it shows its top reveals the header; releasing past the header's height starts a refresh
 * and calls the OnRefreshListener; onRefreshComplete() hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** How the view may be pulled. */
	public enum Mode {
		DISABLED, PULL_FROM_START;

		boolean permitsPullToRefresh() {
			return this != DISABLED;
		}
	}

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** A pull moves the header by this fraction of the finger's travel. */
	static final float FRICTION = 2.0f;

	protected T mRefreshableView;
	private FrameLayout mRefreshableViewWrapper;
	private LoadingLayout mHeaderLayout;

	private Mode mMode = Mode.PULL_FROM_START;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;

	private final int mTouchSlop;
	private final int mMinRefreshDistance;
	private boolean mIsBeingDragged;
	private float mInitialMotionY;
	private float mLastMotionY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMinRefreshDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
				getResources().getDisplayMetrics());

		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mHeaderLayout = new LoadingLayout(context);

		super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/** Creates the view that is pulled (a ListView, ScrollView, ...). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a pull may start. */
	protected abstract boolean isReadyForPullStart();

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children declared in XML go into the refreshable view when it is a ViewGroup.
		if (mRefreshableView instanceof ViewGroup) {
			((ViewGroup) mRefreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keep the header above the top edge: the layout is shifted up by its height, and the
		// refreshable view (weight 1) takes the rest.
		final int pad = -mHeaderLayout.getMeasuredHeight();
		if (getPaddingTop() != pad) {
			post(new Runnable() {
				@Override
				public void run() {
					setPadding(getPaddingLeft(), pad, getPaddingRight(), getPaddingBottom());
				}
			});
		}
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	protected FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return mHeaderLayout;
	}

	public final Mode getMode() {
		return mMode;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final State getState() {
		return mState;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Shows the header in its refreshing state and calls the listener, as a released pull does. */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			setState(State.REFRESHING);
		}
	}

	/** Ends a refresh: the header is hidden again and a new pull may start. */
	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	private int refreshDistance() {
		return Math.max(mHeaderLayout.getHeight(), mMinRefreshDistance);
	}

	void setState(State state) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				mHeaderLayout.reset();
				scrollTo(0, 0);
				break;
			case PULL_TO_REFRESH:
				mHeaderLayout.pullToRefresh();
				break;
			case RELEASE_TO_REFRESH:
				mHeaderLayout.releaseToRefresh();
				break;
			case REFRESHING:
				mHeaderLayout.refreshing();
				scrollTo(0, -mHeaderLayout.getHeight());
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
				break;
		}
	}

	private boolean isPullable() {
		return isEnabled() && mMode.permitsPullToRefresh() && !isRefreshing();
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mIsBeingDragged = false;
			return false;
		}
		if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPullStart()) {
					mInitialMotionY = mLastMotionY = event.getY();
					mIsBeingDragged = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (isReadyForPullStart()) {
					final float diff = event.getY() - mLastMotionY;
					if (diff > mTouchSlop) {
						mLastMotionY = event.getY();
						mIsBeingDragged = true;
					}
				}
				break;
		}
		return mIsBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (isReadyForPullStart()) {
					mInitialMotionY = mLastMotionY = event.getY();
					return true;
				}
				return false;
			case MotionEvent.ACTION_MOVE:
				// Reached directly when no child took the down event (e.g. an empty list).
				if (!mIsBeingDragged && isReadyForPullStart() && event.getY() - mLastMotionY > mTouchSlop) {
					mLastMotionY = event.getY();
					mIsBeingDragged = true;
					return true;
				}
				if (mIsBeingDragged) {
					mLastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mIsBeingDragged) {
					mIsBeingDragged = false;
					if (mState == State.RELEASE_TO_REFRESH && mOnRefreshListener != null) {
						setState(State.REFRESHING);
					} else {
						setState(State.RESET);
					}
					return true;
				}
				break;
		}
		return false;
	}

	private void pullEvent() {
		final int scrollValue = Math.round(Math.min(mInitialMotionY - mLastMotionY, 0) / FRICTION);
		scrollTo(0, scrollValue);
		if (scrollValue != 0) {
			if (Math.abs(scrollValue) >= refreshDistance()) {
				if (mState != State.RELEASE_TO_REFRESH) {
					setState(State.RELEASE_TO_REFRESH);
				}
			} else if (mState != State.PULL_TO_REFRESH) {
				setState(State.PULL_TO_REFRESH);
			}
		}
	}
}
