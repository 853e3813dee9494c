/*
 * Mutable integer position of the explain-mode red dot.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 讲解模式红点的位置
 */
public class CursorLocation {
    public int x;
    public int y;

    public CursorLocation(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
