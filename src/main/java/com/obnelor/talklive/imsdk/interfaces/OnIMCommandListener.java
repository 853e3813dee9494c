/*
 * Callback for a room-entry command request: a CourseRoomInfo on success, or a message on failure.
 */
package com.obnelor.talklive.imsdk.interfaces;

import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;

/**
 * 获取房间进入指令的回调
 */
public interface OnIMCommandListener {
    void onSuccess(CourseRoomInfo info);

    void onFailure(String msg);
}
