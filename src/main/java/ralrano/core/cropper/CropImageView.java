/*
 * Draws a crop overlay on the image. computeCropRect maps the drawable's bounds through the image
 * matrix into view coordinates and fits the largest centred rectangle of the aspect ratio inside
 * them. onDraw then darkens the four bands outside that rectangle and draws thirds lines, the
 * border and eight corner ticks. The frame is recomputed on every draw and every getCropRect call,
 * so it follows the image's current placement and any change of ratio.
 */
package ralrano.core.cropper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

/**
 * An ImageView with a crop frame over the picture: the largest centred frame of the set aspect
 * ratio that fits the image, drawn with a border, corner marks and (guidelines 2, or 1 while
 * shown) thirds lines. setCropViewVisibility hides or shows the frame.
 */
public class CropImageView extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGuidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSurroundingPaint = new Paint();
	private final RectF mCropRect = new RectF();

	/**
	 * setAspectRatio rejects zero or negative parts, so the ratio division in computeCropRect
	 * never divides by zero.
	 */
	private int mAspectRatioX = 1;
	private int mAspectRatioY = 1;
	private int mGuidelines = 1;
	private boolean mCropVisible = true;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * dp);
		mBorderPaint.setColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
		mCornerPaint.setStyle(Paint.Style.STROKE);
		mCornerPaint.setStrokeWidth(4 * dp);
		mCornerPaint.setColor(Color.WHITE);
		mGuidelinePaint.setStrokeWidth(dp);
		mGuidelinePaint.setColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
		mSurroundingPaint.setColor(Color.argb(0x88, 0, 0, 0));
		// FIT_CENTER keeps the whole image in view; computeCropRect reads its placement back from
		// getImageMatrix.
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
		if (aspectRatioX <= 0 || aspectRatioY <= 0) {
			throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
		}
		mAspectRatioX = aspectRatioX;
		mAspectRatioY = aspectRatioY;
		invalidate();
	}

	/** 0: no guidelines, 1: guidelines while the frame is shown, 2: always. */
	public void setGuidelines(int guidelines) {
		mGuidelines = guidelines;
		invalidate();
	}

	public void setCropViewVisibility(int visibility) {
		mCropVisible = visibility == View.VISIBLE;
		invalidate();
	}

	public void setCropBorderPaintColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	public void setCropCornerPaintColor(int color) {
		mCornerPaint.setColor(color);
		invalidate();
	}

	public void setCropGuidelinePaintColor(int color) {
		mGuidelinePaint.setColor(color);
		invalidate();
	}

	/** The frame in view coordinates (empty when there is no image). */
	public RectF getCropRect() {
		computeCropRect();
		return new RectF(mCropRect);
	}

	private void computeCropRect() {
		Drawable d = getDrawable();
		// Without a drawable, or with one that has no intrinsic size, the frame is empty and
		// onDraw draws no overlay.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			mCropRect.setEmpty();
			return;
		}
		RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The image matrix places the bitmap relative to the padded area, so after mapping, the
		// padding is added to get view coordinates.
		getImageMatrix().mapRect(image);
		image.offset(getPaddingLeft(), getPaddingTop());
		float ratio = mAspectRatioX / (float) mAspectRatioY;
		float w = image.width();
		// Starts from the full image width; if the matching height does not fit, the height is
		// capped and the width derived from it. Example: a 400x300 image at 16:9 gives h = 225,
		// which fits; at 1:1 h would be 400, so h becomes 300 and w 300.
		float h = w / ratio;
		if (h > image.height()) {
			h = image.height();
			w = h * ratio;
		}
		// Centres the frame on the image; in the 1:1 example the 400-wide image leaves 50 on each
		// side.
		float left = image.centerX() - w / 2;
		float top = image.centerY() - h / 2;
		mCropRect.set(left, top, left + w, top + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!mCropVisible) {
			return;
		}
		computeCropRect();
		if (mCropRect.isEmpty()) {
			return;
		}
		RectF r = mCropRect;
		// Four rectangles shade above, below, left and right of the frame, leaving the frame
		// itself clear without any clipping.
		canvas.drawRect(0, 0, getWidth(), r.top, mSurroundingPaint);
		canvas.drawRect(0, r.bottom, getWidth(), getHeight(), mSurroundingPaint);
		canvas.drawRect(0, r.top, r.left, r.bottom, mSurroundingPaint);
		canvas.drawRect(r.right, r.top, getWidth(), r.bottom, mSurroundingPaint);
		if (mGuidelines != 0) {
			float thirdW = r.width() / 3;
			float thirdH = r.height() / 3;
			// i of 1 and 2 gives the lines at one and two thirds across and down.
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(r.left + thirdW * i, r.top, r.left + thirdW * i, r.bottom, mGuidelinePaint);
				canvas.drawLine(r.left, r.top + thirdH * i, r.right, r.top + thirdH * i, mGuidelinePaint);
			}
		}
		canvas.drawRect(r, mBorderPaint);
		// Each corner tick is an eighth of the frame's shorter side, with one horizontal and one
		// vertical tick per corner along the border.
		float len = Math.min(r.width(), r.height()) / 8;
		canvas.drawLine(r.left, r.top, r.left + len, r.top, mCornerPaint);
		canvas.drawLine(r.left, r.top, r.left, r.top + len, mCornerPaint);
		canvas.drawLine(r.right, r.top, r.right - len, r.top, mCornerPaint);
		canvas.drawLine(r.right, r.top, r.right, r.top + len, mCornerPaint);
		canvas.drawLine(r.left, r.bottom, r.left + len, r.bottom, mCornerPaint);
		canvas.drawLine(r.left, r.bottom, r.left, r.bottom - len, mCornerPaint);
		canvas.drawLine(r.right, r.bottom, r.right - len, r.bottom, mCornerPaint);
		canvas.drawLine(r.right, r.bottom, r.right, r.bottom - len, mCornerPaint);
	}
}
