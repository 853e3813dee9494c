/*
 * Draws the mark text in translucent grey over the whole view, tiled on a grid turned 30 degrees
 * about the centre. An empty text draws nothing, and a null text is stored as empty.
 */
package gikoomlp.core.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * A see-through layer laid over a document: the mark text (the viewer's name) repeated across it
 * at a slant. It takes no touches.
 */
public class PDFWaterMark extends View {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mMarkText = "";

	public PDFWaterMark(Context context) {
		super(context);
		mPaint.setColor(Color.argb(0x30, 0x80, 0x80, 0x80));
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setClickable(false);
		setFocusable(false);
	}

	public void setMarkText(String markText) {
		mMarkText = markText == null ? "" : markText;
		invalidate();
	}

	public String getMarkText() {
		return mMarkText;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mMarkText.length() == 0) {
			return;
		}
		float textWidth = mPaint.measureText(mMarkText);
		// Copies are spaced across by their width plus three text heights, and down by six text
		// heights.
		float stepX = textWidth + mPaint.getTextSize() * 3;
		float stepY = mPaint.getTextSize() * 6;
		canvas.save();
		canvas.rotate(-30, getWidth() / 2f, getHeight() / 2f);
		// The grid runs from minus the diagonal to 1.5 times the diagonal in both directions, so
		// the rotated tiles still cover every corner. For example, a 1080 by 1920 view has a
		// diagonal of about 2203 px.
		float diag = (float) Math.hypot(getWidth(), getHeight());
		for (float y = -diag; y < diag * 1.5f; y += stepY) {
			for (float x = -diag; x < diag * 1.5f; x += stepX) {
				canvas.drawText(mMarkText, x, y, mPaint);
			}
		}
		canvas.restore();
	}
}
