/*
 * Holds one web graffiti shape with its kind, colour, optional text and float bounding box, as
 * plain fields.
 */
package com.obnelor.graffitiview.bean;

/**
 * 网页涂鸦中的形状
 */
public class GraffitiShapeBean {
    private String shape;
    private String color;
    private String text;
    /**
     * Float bounds with no ordering check. A box from (10,20) to (110,70) is 100 wide and 50 high,
     * read as right minus left and bottom minus top.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getLeft() {
        return left;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public float getTop() {
        return top;
    }

    public void setTop(float top) {
        this.top = top;
    }

    public float getRight() {
        return right;
    }

    public void setRight(float right) {
        this.right = right;
    }

    public float getBottom() {
        return bottom;
    }

    public void setBottom(float bottom) {
        this.bottom = bottom;
    }

}
