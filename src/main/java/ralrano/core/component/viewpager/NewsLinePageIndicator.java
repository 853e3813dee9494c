/*
 * Draws one segment per page, side by side with no gaps and centred, with the current page's
 * segment in the selected paint. The scroll offset is not used, so the highlight jumps from
 * segment to segment rather than sliding.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A row of line segments, one per page of a ViewPager, each lineWidth long; the current page's
 * segment is drawn in the selected colour.
 */
public class NewsLinePageIndicator extends PageIndicatorBase {

	private final Paint mPaintUnselected = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintSelected = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Length of each segment in pixels: the constructor sets 12 dp, while setLineWidth takes raw
	 * pixels.
	 */
	private float mLineWidth;

	public NewsLinePageIndicator(Context context) {
		this(context, null);
	}

	public NewsLinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
		mLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		mPaintUnselected.setStrokeWidth(stroke);
		mPaintUnselected.setColor(Color.LTGRAY);
		mPaintSelected.setStrokeWidth(stroke);
		mPaintSelected.setColor(Color.RED);
	}

	public void setSelectedColor(int selectedColor) {
		mPaintSelected.setColor(selectedColor);
		invalidate();
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both paints get the same 2 dp stroke, so the selected paint's stroke alone decides the
		// height.
		int wanted = (int) (mPaintSelected.getStrokeWidth() + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		// Example: width 300 and five segments of 36 px give left = (300 - 180) / 2 = 60, so the
		// segments span 60 to 240.
		float left = (getWidth() - mLineWidth * count) / 2f;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			float start = left + i * mLineWidth;
			// mCurrentPage follows the position from onPageScrolled during a swipe, so the
			// highlight moves when that position changes.
			canvas.drawLine(start, y, start + mLineWidth, y, i == mCurrentPage ? mPaintSelected : mPaintUnselected);
		}
	}
}
