/*
 * Pen kinds: freehand, clone from another spot of the image, and eraser.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 画笔类型：手绘、仿制（复制图片某处）、橡皮擦
 */
public enum PenType {
    HAND, COPY, ERASER
}
