package ralrano.core.component.gestureimage;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view an Animator drives: redraw() asks for a frame from any thread, and
 * waitForDraw() lets the animator thread wait until that frame has been drawn.
 */
public class GestureImageView extends ImageView {

	private final Object mDrawLock = new Object();
	private boolean mDrawn;

	public GestureImageView(Context context) {
		super(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Requests a new frame; may be called off the UI thread. */
	public void redraw() {
		synchronized (mDrawLock) {
			mDrawn = false;
		}
		postInvalidate();
	}

	/**
	 * Waits up to timeout ms for the frame requested by redraw() to be drawn.
	 *
	 * @return true once it has been drawn
	 */
	public boolean waitForDraw(long timeout) throws InterruptedException {
		synchronized (mDrawLock) {
			if (!mDrawn) {
				mDrawLock.wait(timeout);
			}
			return mDrawn;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		synchronized (mDrawLock) {
			mDrawn = true;
			mDrawLock.notifyAll();
		}
	}
}
