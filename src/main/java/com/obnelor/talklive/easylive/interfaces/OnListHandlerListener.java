/*
 * Callbacks for audio and video engine events. Init, first remote video frame and user offline
 * must be implemented; join success, first local frame and errors default to doing nothing.
 */
package com.obnelor.talklive.easylive.interfaces;

/**
 * 音视频引擎事件回调
 */
public interface OnListHandlerListener {
    void onLiveInitSuccess();

    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onUserOffline(int uid, int reason);

    default void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    default void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    default void onError(int errorCode) {
    }
}
