/*
 * Callback when a draggable window is double-clicked, giving its new big or small state.
 */
package com.obnelor.talklive.easylive.interfaces;

/**
 * 拖动窗口被双击时的回调，bigWindow 为切换后的窗口状态
 */
public interface OnDragFrameLayoutClickListener {
    void onDragFrameLayoutClick(boolean bigWindow);
}
