/*
 * Draws a guide line in up to five stages: a vertical top line, a quarter curve of RADIUS turning
 * sideways, a horizontal center line, a second curve turning down, and a vertical bottom line.
 * Each stage is switched on by its public setter or begin method, which sets a flag and posts a
 * redraw; reset turns all five off. Every stage starts where the previous one ends, so earlier
 * offsets shift later stages. beginDrawFirstArc must be called before the later stages, because
 * they branch on the direction it sets.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SuperHomeGuideView extends View {
    /**
     * Size in pixels of both curves; it also sets the horizontal and vertical steps between
     * stages.
     */
    private static final float RADIUS = 10;
    private float mBaseX = 0;
    private float mBaseY = 0;
    /**
     * The top offset is an absolute y coordinate where the top line ends, while the center and
     * bottom offsets are lengths.
     */
    private int mTopLineOffset = 0;
    private int mCenterLineOffset = 0;
    private int mBottomLineOffset = 0;

    private boolean mDrawTopLineFlag = false;
    private boolean mDrawCenterLineFlag = false;
    private boolean mDrawBottomLineFlag = false;

    private boolean mDrawFirstArcFlag = false;
    private boolean mDrawSecondArcFlag = false;

    /**
     * Stays null until beginDrawFirstArc; while it is null, the arc, center, second-arc and bottom
     * stages draw nothing.
     */
    private Direct mFirstArcDirect;

    private Paint mPaint = new Paint();

    public enum Direct {
        Left,
        Right
    }

    public SuperHomeGuideView(Context context) {
        this(context, null);
    }

    public SuperHomeGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperHomeGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Takes effect on the next redraw; no invalidate is posted here.
     */
    public void setBaseXY(float x, float y) {
        mBaseX = x;
        mBaseY = y;
    }

    /**
     * Base point and direction are kept, so a restarted sequence reuses them.
     */
    public void reset() {
        mBottomLineOffset = 0;
        mCenterLineOffset = 0;
        mTopLineOffset = 0;

        mDrawSecondArcFlag = false;
        mDrawFirstArcFlag = false;
        mDrawBottomLineFlag = false;
        mDrawCenterLineFlag = false;
        mDrawTopLineFlag = false;

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDrawTopLineFlag) {
            drawTopLine(canvas);
        }

        if (mDrawFirstArcFlag) {
            drawFirstArc(canvas);
        }

        if (mDrawCenterLineFlag) {
            drawCenterLine(canvas);
        }

        if (mDrawSecondArcFlag) {
            drawSecondArc(canvas);
        }

        if (mDrawBottomLineFlag) {
            drawBottomLine(canvas);
        }
    }

    private void drawTopLine(Canvas canvas) {
        Path path = new Path();
        path.moveTo(mBaseX, mBaseY);
        // A base at (200, 500) with offset 300 draws from y 500 to y 300.
        path.lineTo(mBaseX, mTopLineOffset);
        canvas.drawPath(path, mPaint);
    }

    public void setTopLineOffset(int offset) {
        this.mDrawTopLineFlag = true;
        this.mTopLineOffset = offset;
        postInvalidate();
    }

    private void drawFirstArc(Canvas canvas) {
        Path path = new Path();
        path.moveTo(mBaseX, mTopLineOffset);
        if (mFirstArcDirect == Direct.Right) {
            // Right ends RADIUS toward smaller x and Left toward larger x. The control point at
            // (base x, top + RADIUS) bends the path from vertical to horizontal.
            path.quadTo(mBaseX, mTopLineOffset + RADIUS, mBaseX - RADIUS, mTopLineOffset + RADIUS);
        } else if (mFirstArcDirect == Direct.Left) {
            path.quadTo(mBaseX, mTopLineOffset + RADIUS, mBaseX + RADIUS, mTopLineOffset + RADIUS);
        }
        canvas.drawPath(path, mPaint);
    }

    public void beginDrawFirstArc(Direct direct) {
        this.mDrawFirstArcFlag = true;
        mFirstArcDirect = direct;
        postInvalidate();
    }

    private void drawCenterLine(Canvas canvas) {
        Path path = new Path();
        if (mFirstArcDirect == Direct.Right) {
            path.moveTo(mBaseX - RADIUS, mTopLineOffset + RADIUS);
            // Continues from the first curve's end for offsetX pixels in the same sideways
            // direction.
            path.lineTo((mBaseX - RADIUS) - mCenterLineOffset, mTopLineOffset + RADIUS);
            canvas.drawPath(path, mPaint);
        } else if (mFirstArcDirect == Direct.Left) {
            path.moveTo(mBaseX + RADIUS, mTopLineOffset + RADIUS);
            path.lineTo((mBaseX + RADIUS) + mCenterLineOffset, mTopLineOffset + RADIUS);
            canvas.drawPath(path, mPaint);
        }
    }

    public void setCenterLineOffset(int offsetX) {
        this.mDrawCenterLineFlag = true;
        mCenterLineOffset = offsetX;
        postInvalidate();
    }

    private void drawSecondArc(Canvas canvas) {
        if (mFirstArcDirect == Direct.Right) {
            Path path = new Path();
            path.moveTo(mBaseX - RADIUS - mCenterLineOffset, mTopLineOffset + RADIUS);
            // With base x 200, center offset 50 and Right, this starts at x 140 and ends at (130,
            // top + 20), turning from horizontal to downward.
            path.quadTo(mBaseX - RADIUS - mCenterLineOffset - RADIUS, mTopLineOffset + RADIUS,
                    mBaseX - RADIUS - mCenterLineOffset - RADIUS, mTopLineOffset + RADIUS + RADIUS);
            canvas.drawPath(path, mPaint);
        } else if (mFirstArcDirect == Direct.Left) {
            Path path = new Path();
            path.moveTo(mBaseX + RADIUS + mCenterLineOffset, mTopLineOffset + RADIUS);
            path.quadTo(mBaseX + RADIUS + mCenterLineOffset + RADIUS, mTopLineOffset + RADIUS,
                    mBaseX + RADIUS + mCenterLineOffset + RADIUS, mTopLineOffset + RADIUS + RADIUS);
            canvas.drawPath(path, mPaint);
        }
    }

    public void beginDrawSecondArc() {
        this.mDrawSecondArcFlag = true;
        postInvalidate();
    }

    private void drawBottomLine(Canvas canvas) {
        if (mFirstArcDirect == Direct.Right) {
            Path path = new Path();
            path.moveTo(mBaseX - RADIUS - mCenterLineOffset - RADIUS, mTopLineOffset + RADIUS + RADIUS);
            // Runs down from top + 2 * RADIUS for mBottomLineOffset pixels, at the x where the
            // second curve ended.
            path.lineTo(mBaseX - RADIUS - mCenterLineOffset - RADIUS, mTopLineOffset + RADIUS + RADIUS + mBottomLineOffset);
            canvas.drawPath(path, mPaint);
        } else if (mFirstArcDirect == Direct.Left) {
            Path path = new Path();
            path.moveTo(mBaseX + RADIUS + mCenterLineOffset + RADIUS, mTopLineOffset + RADIUS + RADIUS);
            path.lineTo(mBaseX + RADIUS + mCenterLineOffset + RADIUS, mTopLineOffset + RADIUS + RADIUS + mBottomLineOffset);
            canvas.drawPath(path, mPaint);
        }
    }

    public void setBottomLineOffset(int offset) {
        mDrawBottomLineFlag = true;
        mBottomLineOffset = offset;
        postInvalidate();
    }
}
