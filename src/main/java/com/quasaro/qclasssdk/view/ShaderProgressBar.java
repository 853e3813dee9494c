/*
 * A horizontal progress bar fixed to a 0–100 range, so a float percentage shows as its truncated
 * int.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 音频播放进度条（水平进度条）
 */
public class ShaderProgressBar extends ProgressBar {
    public ShaderProgressBar(Context context) {
        this(context, null);
    }

    public ShaderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }

    /** 进度（百分比） */
    public void setProgress(float progress) {
        // The cast truncates toward zero, so 99.9 shows as 99.
        setProgress((int) progress);
    }
}
