package com.obnelor.talklive.easylive.engine;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * 音视频引擎的事件处理器
 */
public abstract class LiveEngineHandler extends IRtcEngineEventHandler {
}
