/*
 * Draws one light dot per page of the followed pager, three radii apart and centred, then a dark
 * dot on top. The dark dot slides between them as the page scrolls, using the page and offset that
 * PageIndicatorBase keeps.
 */
package ralrano.core.component.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

/** A row of dots, one per page of a ViewPager; the current page's dot is filled. */
public class CirclePageIndicator extends PageIndicatorBase {

	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
		mPaintPage.setColor(Color.LTGRAY);
		mPaintFill.setColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height wanted is the diameter plus vertical padding and one more pixel, before
		// resolveSize applies the parent's limits.
		int wanted = (int) (mRadius * 2 + getPaddingTop() + getPaddingBottom() + 1);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = pageCount();
		if (count == 0) {
			return;
		}
		float step = mRadius * 3;
		// Centres the row of dots. Example: width 300, step 9 and four pages give left = (300 -
		// 27) / 2 = 136.5.
		float left = (getWidth() - step * (count - 1)) / 2f;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
		}
		// Adding the offset places the filled dot between two dots mid-swipe; page 1 at offset 0.5
		// puts it halfway to dot 2.
		canvas.drawCircle(left + (mCurrentPage + mPositionOffset) * step, cy, mRadius, mPaintFill);
	}
}
