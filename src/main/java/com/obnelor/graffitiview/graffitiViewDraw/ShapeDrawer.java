/*
 * Stateless helpers that draw each shape with a Paint supplied by the caller. Rectangle and oval
 * sort their corners first so a drag in any direction works, and the arrow adds two head strokes
 * at its end point.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 画图形
 */
public class ShapeDrawer {
    public static void drawLine(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        canvas.drawLine(sx, sy, dx, dy, paint);
    }

    public static void drawRect(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        // min and max normalize the corners, so a drag from (50,80) to (10,20) draws the rectangle
        // from 10,20 to 50,80.
        canvas.drawRect(Math.min(sx, dx), Math.min(sy, dy), Math.max(sx, dx), Math.max(sy, dy), paint);
    }

    public static void drawCircle(Canvas canvas, float cx, float cy, float radius, Paint paint) {
        canvas.drawCircle(cx, cy, radius, paint);
    }

    public static void drawOval(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        canvas.drawOval(new RectF(Math.min(sx, dx), Math.min(sy, dy), Math.max(sx, dx), Math.max(sy, dy)), paint);
    }

    /** 线段加终点处的箭头 */
    public static void drawArrow(Canvas canvas, float sx, float sy, float dx, float dy, Paint paint) {
        canvas.drawLine(sx, sy, dx, dy, paint);
        // Angle of the shaft from start to end, in radians.
        double angle = Math.atan2(dy - sy, dx - sx);
        // Head length grows with stroke width but is never below 12: width 5 gives 20, and width 2
        // gives 12.
        float len = Math.max(paint.getStrokeWidth() * 4, 12);
        Path head = new Path();
        head.moveTo(dx, dy);
        // Each head stroke runs back from the tip at 30 degrees (PI/6) to one side of the shaft.
        // The two strokes are separate subpaths that both start at the tip.
        head.lineTo((float) (dx - len * Math.cos(angle - Math.PI / 6)), (float) (dy - len * Math.sin(angle - Math.PI / 6)));
        head.moveTo(dx, dy);
        head.lineTo((float) (dx - len * Math.cos(angle + Math.PI / 6)), (float) (dy - len * Math.sin(angle + Math.PI / 6)));
        canvas.drawPath(head, paint);
    }

    public static void drawText(Canvas canvas, float x, float y, String text, Paint paint) {
        // Null text draws nothing.
        if (text != null) {
            canvas.drawText(text, x, y, paint);
        }
    }
}
