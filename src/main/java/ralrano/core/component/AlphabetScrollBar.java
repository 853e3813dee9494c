/*
 * Splits its height into 27 equal slots, one letter each, and draws the chosen slot's letter in
 * blue. Each touch maps its y position to a slot. Entering a new slot updates the preview TextView
 * and tells the listener once. Lifting or cancelling the touch clears the choice and hides the
 * preview.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * A vertical bar of letters beside a contact list. Touching it picks the letter under the finger,
 * shows it in the given TextView and tells the OnTouchBarListener; releasing hides the TextView.
 */
public class AlphabetScrollBar extends View {

	public interface OnTouchBarListener {
		void onTouch(String letter);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchBarListener mListener;
	private TextView mTextView;
	/**
	 * Index of the highlighted letter, or -1 when no touch is active.
	 */
	private int mChoose = -1;

	public AlphabetScrollBar(Context context) {
		this(context, null);
	}

	public AlphabetScrollBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
	}

	public void setOnTouchBarListener(OnTouchBarListener listener) {
		mListener = listener;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float step = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.BLUE : Color.DKGRAY);
			// The baseline sits a quarter slot above the slot's bottom: a height of 540 gives
			// slots of 20, so "#" is drawn at y 15.
			canvas.drawText(LETTERS[i], getWidth() / 2f, step * (i + 1) - step / 4, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			if (mTextView != null) {
				mTextView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		int height = getHeight();
		// The slot comes from the touch's share of the height: y 110 of 540 gives 110/540*27 =
		// 5.5, truncated to 5, which is "E". A zero height maps to slot 0.
		int index = height == 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
		// Touches dragged above or below the bar clamp to "#" or "Z".
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// The listener and the preview change only on entering a new slot, not on every move
		// event.
		if (index != mChoose) {
			mChoose = index;
			if (mTextView != null) {
				mTextView.setText(LETTERS[index]);
				mTextView.setVisibility(View.VISIBLE);
			}
			if (mListener != null) {
				mListener.onTouch(LETTERS[index]);
			}
			invalidate();
		}
		// Claims every event so the moves and the final up keep arriving here.
		return true;
	}
}
