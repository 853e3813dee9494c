/*
 * Shape kinds a stroke can have: freehand, arrow, line, hollow or filled circle and rectangle,
 * hollow oval, and text box.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 图形类型
 */
public enum ShapeType {
    HAND_WRITE, ARROW, LINE, HOLLOW_CIRCLE, FILL_CIRCLE, HOLLOW_RECT, FILL_RECT, HOLLOW_OVAL, TEXT_BOX
}
