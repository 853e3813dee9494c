/*
 * Process-wide holder of mutable drawing settings: hex colour strings, an ARGB colour, shape
 * choices, stroke size and a zoom factor. Only instance creation is synchronized; the public
 * fields are not.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 画板参数（单例）
 */
public class GraffitiParams {
    private static GraffitiParams sInstance;

    /** 本人画笔颜色 */
    public String penColor = "#FF9000";
    /** 主讲画笔颜色 */
    public String teacherColor = "#FF0000";
    /** 当前选择的颜色值（发送时用） */
    public String colorValue = "#FF9000";
    /**
     * ARGB form of the default #FF9000 with full alpha.
     */
    public int graffitiColor = 0xFFFF9000;
    public ShapeType shape = ShapeType.HAND_WRITE;
    public ShapeType teacherShape = ShapeType.HAND_WRITE;
    public ShapeType shapeType = ShapeType.HAND_WRITE;
    public float paintSize = 3;
    public boolean drawableOutside = false;
    public float amplifierScale = 2.5f;

    public static synchronized GraffitiParams getInstance() {
        if (sInstance == null) {
            sInstance = new GraffitiParams();
        }
        return sInstance;
    }
}
