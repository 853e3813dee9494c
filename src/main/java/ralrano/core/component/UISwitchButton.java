/*
 * Paints a pill-shaped track and a white round thumb straight onto the canvas, taking the track
 * colour and the thumb's side from isChecked(). Toggling on tap comes from CompoundButton's own
 * click handling.
 */
package ralrano.core.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * An on/off switch: a rounded track (green when on, grey when off) with a round thumb. A tap
 * toggles it and tells the OnCheckedChangeListener.
 */
public class UISwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();

	public UISwitchButton(Context context) {
		this(context, null);
	}

	public UISwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
		// Removing the button drawable and the background leaves the painting in onDraw as the
		// only visuals.
		setButtonDrawable(null);
		setBackground(null);
	}

	private int dp(float v) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 52×30dp unless the parent's spec demands another size.
		setMeasuredDimension(resolveSize(dp(52), widthMeasureSpec), resolveSize(dp(30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float pad = dp(2);
		mRect.set(0, 0, w, h);
		mPaint.setColor(isChecked() ? Color.rgb(0x4c, 0xd9, 0x64) : Color.rgb(0xcc, 0xcc, 0xcc));
		canvas.drawRoundRect(mRect, h / 2, h / 2, mPaint);
		float radius = h / 2 - pad;
		// With h at 30dp and 2dp of padding the radius is 13dp, so the thumb centre sits 15dp from
		// the left edge when off and 15dp from the right edge when on.
		float cx = isChecked() ? w - pad - radius : pad + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, h / 2, radius, mPaint);
	}
}
