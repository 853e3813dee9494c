/*
 * Draws a light grey ring with a filled pie inside it, sized by default to 28dp square.
 * setProgress clamps the value and redraws, and onDraw turns the progress out of mMax into the
 * pie's sweep angle.
 */
package com.ralrano.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/** A round download indicator: a ring filled clockwise from the top to progress percent. */
public class PinProgressView extends View {

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private int mMax = 100;
	private int mProgress;

	public PinProgressView(Context context) {
		this(context, null);
	}

	public PinProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
		mCirclePaint.setColor(Color.LTGRAY);
		mProgressPaint.setColor(Color.rgb(0x28, 0xaa, 0xc0));
	}

	public int getProgress() {
		return mProgress;
	}

	/** Values outside 0..max are clamped. */
	public void setProgress(int progress) {
		// With mMax at 100, -5 becomes 0 and 130 becomes 100.
		mProgress = Math.max(0, Math.min(mMax, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = mCirclePaint.getStrokeWidth();
		float size = Math.min(getWidth(), getHeight());
		// The ring is inset by its stroke width so the stroke is not clipped at the view's edge.
		// Using the smaller side keeps it round in a non-square view.
		mRect.set(stroke, stroke, size - stroke, size - stroke);
		canvas.drawOval(mRect, mCirclePaint);
		// The pie sits a further 1.5 strokes inside the ring, which leaves a gap between them.
		mRect.inset(stroke * 1.5f, stroke * 1.5f);
		// The sweep starts at -90 degrees, the top, and runs clockwise. Progress 25 gives 360 * 25
		// / 100 = 90 degrees, a quarter pie drawn with its centre included.
		canvas.drawArc(mRect, -90, 360f * mProgress / mMax, true, mProgressPaint);
	}
}
