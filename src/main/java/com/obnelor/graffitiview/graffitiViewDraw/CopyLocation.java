/*
 * Holds the clone pen's on-screen marker: where it is drawn, the anchor point it samples from, and
 * two touch flags. contains hit-tests a touch, and draw paints a red outline circle.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 仿制笔的取样位置：x/y 为绘制位置，anchorX/anchorY 为取样点
 */
public class CopyLocation {
    public float x, y;
    public float anchorX, anchorY;
    public boolean moving;
    public boolean pressed;
    private final float mRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CopyLocation(float x, float y, float radius) {
        this.x = x;
        this.y = y;
        mRadius = radius;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.RED);
    }

    public void moveTo(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
    }

    public boolean contains(float px, float py) {
        // The hit area is twice the radius, because squared distance is compared with (2r)². For
        // example, r 20 accepts touches up to 40 px away.
        return (px - x) * (px - x) + (py - y) * (py - y) <= mRadius * mRadius * 4;
    }

    public void draw(Canvas canvas) {
        // The drawn circle is at least 10 px so a tiny radius stays visible; hit-testing still
        // uses the real radius.
        canvas.drawCircle(x, y, Math.max(mRadius, 10), mPaint);
    }
}
