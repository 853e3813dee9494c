/*
 * Parser-layer contract: takes a raw command JSON string and reports the results to a listener.
 */
package com.obnelor.graffitiview.whiteboard;

/**
 * 白板指令的解析（M 层）
 */
public interface WhiteBoardModel {
    void handleMessage(String data, WhiteBoardListener listener);
}
