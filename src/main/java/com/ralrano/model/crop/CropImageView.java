/*
 * Draws an image scaled to fit, with a crop frame kept in the image's own coordinates. The frame
 * starts as the inner 80 percent of the image and is reset whenever a new bitmap is set. onDraw
 * maps the frame through the image matrix to the screen and shades everything outside it.
 * onTouchEvent maps touches back through the inverse matrix, so drags move or resize the frame in
 * image pixels, kept inside the image. getCropRect rounds and clamps the frame into a pixel
 * rectangle.
 */
package com.ralrano.model.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows an image fitted to the view with a crop frame on it. Dragging inside the frame moves it;
 * dragging near a corner resizes it. getCropRect gives the frame in bitmap pixels.
 */
public class CropImageView extends ImageView {

    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mShadePaint = new Paint();
    /** The frame in bitmap pixels; null until an image is set and laid out. */
    private RectF mCrop;
    private float mLastX, mLastY;
    /** -1 moves the frame, 0..3 resizes from corner left-top, right-top, right-bottom, left-bottom. */
    private int mDrag = -2;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mFramePaint.setStyle(Paint.Style.STROKE);
        // A 3dp line at any screen density.
        mFramePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mFramePaint.setColor(Color.WHITE);
        mShadePaint.setColor(0x99000000);
    }

    private RectF imageBounds() {
        Drawable d = getDrawable();
        if (d == null) return null;
        return new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    private RectF crop() {
        if (mCrop == null) {
            RectF b = imageBounds();
            if (b == null) return null;
            // Example: a 1000x800 image gets a frame from (100, 80) to (900, 720).
            mCrop = new RectF(b.width() * 0.1f, b.height() * 0.1f, b.width() * 0.9f, b.height() * 0.9f);
        }
        return mCrop;
    }

    @Override
    public void setImageBitmap(android.graphics.Bitmap bm) {
        // Cleared so crop() builds a default frame sized to the new image.
        mCrop = null;
        super.setImageBitmap(bm);
    }

    public Rect getCropRect() {
        RectF c = crop();
        RectF b = imageBounds();
        int left = Math.max(0, Math.round(c.left));
        int top = Math.max(0, Math.round(c.top));
        int right = Math.min((int) b.width(), Math.round(c.right));
        int bottom = Math.min((int) b.height(), Math.round(c.bottom));
        // Example: a frame rounded to left 50 and right 50 becomes 50..51, so the rectangle is
        // never empty.
        return new Rect(left, top, Math.max(left + 1, right), Math.max(top + 1, bottom));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF c = crop();
        if (c == null) return;
        RectF screen = new RectF();
        // The image matrix excludes padding, so the mapped frame is shifted by it.
        getImageMatrix().mapRect(screen, c);
        screen.offset(getPaddingLeft(), getPaddingTop());
        // Four shade bands: above, below, and left and right of the frame between those.
        canvas.drawRect(0, 0, getWidth(), screen.top, mShadePaint);
        canvas.drawRect(0, screen.bottom, getWidth(), getHeight(), mShadePaint);
        canvas.drawRect(0, screen.top, screen.left, screen.bottom, mShadePaint);
        canvas.drawRect(screen.right, screen.top, getWidth(), screen.bottom, mShadePaint);
        canvas.drawRect(screen, mFramePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        RectF c = crop();
        if (c == null) return false;
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        // Removes padding before the inverse mapping, mirroring onDraw.
        float[] p = {event.getX() - getPaddingLeft(), event.getY() - getPaddingTop()};
        inverse.mapPoints(p);
        // Image pixels per screen pixel. Example: an image drawn at half size gives 2, so at
        // density 2 the 32dp slop is 64 screen pixels, or 128 image pixels.
        float scale = inverse.mapRadius(1f);
        float slop = 32 * getResources().getDisplayMetrics().density * scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[][] corners = {{c.left, c.top}, {c.right, c.top}, {c.right, c.bottom}, {c.left, c.bottom}};
                mDrag = -2;
                for (int i = 0; i < 4; i++) {
                    // The loop does not stop at the first hit, so on a small frame the last corner
                    // in reach wins.
                    if (Math.abs(p[0] - corners[i][0]) < slop && Math.abs(p[1] - corners[i][1]) < slop) mDrag = i;
                }
                // Inside the frame but near no corner, the touch moves the frame.
                if (mDrag == -2 && c.contains(p[0], p[1])) mDrag = -1;
                break;
            case MotionEvent.ACTION_MOVE:
                // mLastX and mLastY are stored on every event, including the down, so each delta
                // counts from the previous point.
                float dx = p[0] - mLastX, dy = p[1] - mLastY;
                RectF b = imageBounds();
                // A side never shrinks below a tenth of the image's shorter side.
                float min = Math.min(b.width(), b.height()) / 10f;
                if (mDrag == -1) {
                    // Clamps the shift so the whole frame stays inside the image.
                    dx = Math.max(-c.left, Math.min(b.right - c.right, dx));
                    dy = Math.max(-c.top, Math.min(b.bottom - c.bottom, dy));
                    c.offset(dx, dy);
                } else if (mDrag >= 0) {
                    // Corners 0 and 3 move the left edge, 1 and 2 the right. Each edge stays
                    // inside the image and at least min from the opposite edge.
                    if (mDrag == 0 || mDrag == 3) c.left = Math.max(0, Math.min(c.right - min, c.left + dx));
                    else c.right = Math.min(b.right, Math.max(c.left + min, c.right + dx));
                    if (mDrag == 0 || mDrag == 1) c.top = Math.max(0, Math.min(c.bottom - min, c.top + dy));
                    else c.bottom = Math.min(b.bottom, Math.max(c.top + min, c.bottom + dy));
                }
                invalidate();
                break;
            default:
                // Up, cancel and other actions end the drag.
                mDrag = -2;
        }
        mLastX = p[0];
        mLastY = p[1];
        // Consumes the whole gesture so move events keep arriving. It returns false only when
        // there is no image.
        return true;
    }
}
