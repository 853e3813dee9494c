/*
 * Builds a one-row title bar in code: an icon, a title, a date, a running time, and two text
 * buttons, placed left to right in that order with white text. The time view takes all free width,
 * which pushes the settings and quit buttons to the right end. Callers fill the views through the
 * setters and attach a handler per clickable view. Each listener interface wraps the click of
 * exactly one child view.
 */
package com.quasaro.qclasssdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 课堂标题栏：班型图标、日期、上课计时、设置、退出
 */
public class TimerView extends LinearLayout {

    /**
     * Called with the quit text view when it is tapped; the settings and timer interfaces work the
     * same way for their own views.
     */
    public interface QuitListener {
        void onClick(View v);
    }

    public interface SettingsListener {
        void onClick(View v);
    }

    public interface TimerListener {
        void onClick(View v);
    }

    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mDate;
    private final TextView mTime;
    private final TextView mSettings;
    private final TextView mQuit;

    public TimerView(Context context) {
        this(context, null);
    }

    /**
     * Children are added in display order, so the order of the addView calls is their
     * left-to-right order.
     */
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mImage = new ImageView(context);
        addView(mImage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setPadding(16, 0, 0, 0);
        addView(mTitle);
        mDate = new TextView(context);
        mDate.setTextColor(Color.WHITE);
        mDate.setPadding(16, 0, 0, 0);
        addView(mDate);
        mTime = new TextView(context);
        mTime.setTextColor(Color.WHITE);
        // Shown until the first setTime call.
        mTime.setText("00:00:00");
        mTime.setPadding(16, 0, 16, 0);
        // Width 0 with weight 1 makes the time view fill the space the other children leave,
        // keeping settings and quit at the right edge.
        addView(mTime, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSettings = new TextView(context);
        mSettings.setText("设置");
        mSettings.setTextColor(Color.WHITE);
        mSettings.setPadding(16, 0, 16, 0);
        addView(mSettings);
        mQuit = new TextView(context);
        mQuit.setText("退出");
        mQuit.setTextColor(Color.WHITE);
        mQuit.setPadding(16, 0, 16, 0);
        addView(mQuit);
    }

    public void setImage(int resId) {
        mImage.setImageResource(resId);
    }

    /** 课堂名称 */
    public void setTitleText(String title) {
        mTitle.setText(title);
    }

    /** 服务器同步的时间（Unix 秒），显示为日期 */
    public void setDate(String unixSeconds) {
        // Treats the text as Unix seconds and multiplies by 1000 for Date's milliseconds, e.g. "0"
        // becomes 1970-01-01 in UTC. The default time zone is used, so the shown day can differ by
        // zone. Text that is not a whole number, such as "abc", is shown unchanged.
        try {
            mDate.setText(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(unixSeconds) * 1000)));
        } catch (NumberFormatException e) {
            mDate.setText(unixSeconds);
        }
    }

    public void setTime(String hour, String minute, String second) {
        // The parts are joined exactly as given, with no padding, so "1", "5", "9" shows as 1:5:9.
        mTime.setText(hour + ":" + minute + ":" + second);
    }

    public void setQuitListener(final QuitListener listener) {
        // A view holds one click listener, so a later call replaces the earlier handler. A null
        // listener makes the next tap throw NullPointerException.
        mQuit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setSettingsListener(final SettingsListener listener) {
        mSettings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }

    public void setTimerListener(final TimerListener listener) {
        mTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
    }
}
