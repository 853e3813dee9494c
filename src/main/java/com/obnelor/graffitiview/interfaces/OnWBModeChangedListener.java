/*
 * Callback for switching between image and web courseware mode, plus a writing-state callback
 * whose default does nothing.
 */
package com.obnelor.graffitiview.interfaces;

/**
 * 白板模式变化：mode 为 IMG（图片课件）或空（网页课件）
 */
public interface OnWBModeChangedListener {
    void onWhiteBoardModeChange(String mode);

    /** 网页课件上正在书写 */
    default void onWriting(boolean isWriting) {
    }
}
