/*
 * Draws the image clipped to a rounded rectangle the size of the view with a 6dp corner radius.
 * Then, outside that clip, it strokes a 1dp border around the image unless the border colour is
 * fully transparent.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

/**
 * An ImageView drawn with rounded corners and a thin border; setBorderColor(0) leaves the border
 * out.
 */
public class RoundedImageView extends ImageView {

	private final Path mClipPath = new Path();
	/**
	 * Reused on every draw and set again from the view size each time, because the border step
	 * shrinks it in place.
	 */
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mCornerRadius;

	public RoundedImageView(Context context) {
		this(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		mBorderPaint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		// The restore comes before the border so the stroke is not cut by the clip.
		super.onDraw(canvas);
		canvas.restore();
		// Any colour with alpha 0, such as 0 itself, skips the border.
		if (Color.alpha(mBorderPaint.getColor()) != 0) {
			float half = mBorderPaint.getStrokeWidth() / 2;
			// A stroke is centred on its path, so insetting by half its width keeps it inside the
			// view; a 3px stroke insets by 1.5px.
			mRect.inset(half, half);
			canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
		}
	}
}
