/*
 * Callbacks from the drawing board: it is ready, or it has a stroke command JSON to send.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

/**
 * 画板回调：准备就绪、需要发出一条笔迹指令
 */
public interface GraffitiListener {
    void onReady();

    void onSend(String jsonStr);
}
