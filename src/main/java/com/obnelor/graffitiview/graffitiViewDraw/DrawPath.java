/*
 * Records one stroke for replay: pen, shape, width, colour and transform, plus either a freehand
 * Path or a bounding box with optional text. Each factory fills only its own set of fields and
 * leaves the other set at null or zero.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Matrix;
import android.graphics.Path;

/**
 * 一笔：手绘路径，或由左上右下确定的图形（文字框带文字）
 */
public class DrawPath {
    public PenType pen;
    public ShapeType shape;
    public float strokeWidth;
    public GraffitiColor color;
    public Path path;
    public float left, top, right, bottom;
    public Matrix matrix;
    public String text;

    /**
     * Freehand variant: the bounds stay 0 and text stays null.
     */
    public static DrawPath create(PenType pen, ShapeType shape, float size, GraffitiColor color, Path path, Matrix matrix) {
        DrawPath p = new DrawPath();
        p.pen = pen;
        p.shape = shape;
        p.strokeWidth = size;
        p.color = color;
        p.path = path;
        p.matrix = matrix;
        return p;
    }

    /**
     * Shape variant: path stays null. The box is stored as given, not normalized, so left may be
     * greater than right; ShapeDrawer sorts the corners when it draws.
     */
    public static DrawPath create(PenType pen, ShapeType shape, float size, GraffitiColor color,
                                  float left, float top, float right, float bottom, Matrix matrix, String text) {
        DrawPath p = new DrawPath();
        p.pen = pen;
        p.shape = shape;
        p.strokeWidth = size;
        p.color = color;
        p.left = left;
        p.top = top;
        p.right = right;
        p.bottom = bottom;
        p.matrix = matrix;
        p.text = text;
        return p;
    }
}
