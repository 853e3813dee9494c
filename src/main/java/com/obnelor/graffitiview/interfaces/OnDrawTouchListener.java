/*
 * Callbacks for writing on web courseware: each frame of the current stroke as JSON with a value
 * type, the finished stroke, and parsed graffiti data, whose default does nothing.
 */
package com.obnelor.graffitiview.interfaces;

import com.obnelor.graffitiview.bean.GraffitiInfo;

/**
 * 网页课件上的书写：frame 为当前笔迹的 JSON；一笔结束时给出该笔
 */
public interface OnDrawTouchListener {
    void onWrite(String frame, int valueType);

    void onEndWrite(String frame);

    default void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
    }
}
