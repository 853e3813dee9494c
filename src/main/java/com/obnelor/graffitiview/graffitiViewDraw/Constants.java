package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 白板操作类型（onWhiteBoardOperation 的第一个参数）
 */
public class Constants {
    /** 打开了网页课件，数据为课件名 */
    public static final int WHITE_BOARD_OPERATION_TYPE_WEB = 10002;
}
