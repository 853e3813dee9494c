/*
 * Creates a SurfaceView for video rendering through the Agora RtcEngine factory method.
 */
package com.obnelor.talklive.easylive.engine;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;

/**
 * 创建视频渲染视图
 */
public class RendererFactory {
    public static SurfaceView CreateRendererView(Context context) {
        return RtcEngine.CreateRendererView(context);
    }
}
