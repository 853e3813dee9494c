package com.obnelor.graffitiview.whiteboard;

/**
 * 白板指令的入口（P 层）：收到的指令 JSON 交给这里
 */
public interface CursorLocation {
    void handleMessage(String data);
}
