/*
 * Holds a single point as float x and y, both 0 until they are set.
 */
package com.obnelor.graffitiview.bean;

/**
 * 画板上的一个点
 */
public class Coordinates {
    private float x;
    private float y;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

}
