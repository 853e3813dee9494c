/*
 * Draws a circular gauge in three passes: a background arc, a centered percentage with a completed
 * or uncompleted caption, and a progress arc painted last so it lies on top of the background. The
 * sweep and the percentage both come from mRatioValue/mRatioMaxValue. The synchronized setters may
 * be called off the UI thread because redraws go through postInvalidate.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.utils.GKUtils;

import ralrano.core.R;

public class GraphProgressView extends View {
    /**
     * Canvas angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 ends at 45.
     * This leaves a 90-degree gap at the bottom.
     */
    private float mStartAngle = 135;// 起始绘制角度
    private float mSweepAngle = 270;// 扫过的角度
    private int mRatioTextSize;// 文字大小
    private int mRatioValue = 0;// 已完成比例值
    private int mRatioMaxValue = 100;// 总完成比例值
    private Context mContext;

    private SweepGradient mSweepGradient = null;// 颜色渲染对象
    private int[] mSweepColors = new int[]{Color.RED, Color.RED, Color.GREEN, Color.GREEN, Color.BLUE,
            Color.BLUE, Color.BLUE};// 颜色数组

    private Paint mPaint = new Paint();
    private Paint mProgressPaint = new Paint();

    public GraphProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converted to pixels once here, and used both as the text size and as the line spacing of
        // the caption.
        mRatioTextSize = (int) GKUtils.convertDpToPixel(context, 13f);
        this.mContext = context;
    }

    public GraphProgressView(Context context) {
        this(context, null);
    }

    public GraphProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawArcShape(canvas);// 绘制圆弧背景
        drawArcText(canvas);// 绘制圆弧文字
        drawArcProgress(canvas);
    }

    /**
     * 绘制圆弧背景部分
     *
     * @param canvas
     */
    private void drawArcShape(Canvas canvas) {
        // Stroke width is 4% of the view width, and the oval is inset by half of it so the stroke
        // stays inside the bounds. For a width of 200, the stroke is 8 and the oval runs from 4 to
        // 196.
        float arcWidth = getWidth() * 0.04f;
        mPaint.setColor(AppColorConfig.PROGRESS_COLOR_BG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(arcWidth);
        mPaint.setAntiAlias(true);
        RectF oval = new RectF(arcWidth / 2, arcWidth / 2,
                getWidth() - arcWidth / 2, getHeight() - arcWidth / 2); // 用于定义的圆弧的形状和大小的界限
        canvas.drawArc(oval, mStartAngle, mSweepAngle, false, mPaint);
    }

    /**
     * 绘制圆弧上的百分比及提示文字
     *
     * @param canvas
     */
    private void drawArcText(Canvas canvas) {
        mPaint.setStrokeWidth(0);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(AppColorConfig.TEXT_COLOR);
        mPaint.setTextSize(mRatioTextSize);
        mPaint.setAntiAlias(true);
        // Divides as floats, then truncates: 1 of 3 gives 33.33, which becomes 33.
        int ratio = (int)((float)mRatioValue/(float)mRatioMaxValue * 100);// 已完成百分比,换算后的值
        float ratioTextWidth = mPaint.measureText(ratio + "%");// 获取完成百分比文字宽度
        // The baseline y uses the width, so the label sits at the arc's center only when the view
        // is square.
        canvas.drawText(ratio + "%", getWidth() / 2 - ratioTextWidth / 2, getWidth() / 2,
                mPaint);
        String completedTextInfo = mContext.getString(R.string.plantask_completed);
        // The caption switches to the uncompleted text only for exactly 0; any positive value
        // reads as completed.
        if (mRatioValue == 0) {
            completedTextInfo = mContext.getString(R.string.plantask_uncompleted);
        }
        float completedTextWidth = mPaint.measureText(completedTextInfo);// 是否完成文字显示
        // The caption baseline sits 4/3 of the text size below the percentage. At 26px text this
        // is 26 + 8 = 34px lower.
        canvas.drawText(completedTextInfo, getWidth() / 2 - completedTextWidth / 2,
                getWidth() / 2 + mRatioTextSize + (mRatioTextSize / 3), mPaint);
    }

    /**
     * 绘制圆弧进度
     *
     * @param canvas
     */
    private void drawArcProgress(Canvas canvas) {
        float mProgressStrokeWidth = getWidth() * 0.04f;
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setColor(AppColorConfig.TEXT_COLOR);
        mProgressPaint.setStrokeWidth(mProgressStrokeWidth);
        mProgressPaint.setAntiAlias(true);
        RectF oval = new RectF(mProgressStrokeWidth / 2, mProgressStrokeWidth / 2,
                getWidth() - mProgressStrokeWidth / 2, getHeight() - mProgressStrokeWidth / 2);

        // 创建颜色渲染对象
        mSweepGradient = new SweepGradient(getWidth() / 2, getWidth() / 2, mSweepColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(90, getWidth() / 2, getWidth() / 2);
        mSweepGradient.setLocalMatrix(matrix);

        // The sweep is computed in float left to right. With 50 of 100, 270 * 50 / 100 gives 135
        // degrees.
        canvas.drawArc(oval, mStartAngle, mSweepAngle * mRatioValue/mRatioMaxValue, false, mProgressPaint);
    }

    /**
     * 设置完成比例值
     *
     * @param ratioValue
     */
    public synchronized void setRatioValue(int ratioValue) {
        // Negative values throw. Values above the max are clamped, so with max 100, setting 150
        // stores 100 and posts a redraw.
        if (ratioValue >= 0) {
            if (ratioValue > mRatioMaxValue) {
                ratioValue = mRatioMaxValue;
            }
            if (ratioValue <= mRatioMaxValue) {
                mRatioValue = ratioValue;
                postInvalidate();
            }
        } else {
            throw new IllegalArgumentException("gei value can not less than 0");
        }
    }

    /**
     * 设置完成比例最大值
     * @param ratioMaxValue
     */
    public synchronized void setRatioMaxValue(int ratioMaxValue) {
        // Zero is accepted. The current value is not re-clamped and no redraw is posted, so a new
        // max shows only on the next invalidation.
        if (ratioMaxValue >= 0) {
            mRatioMaxValue = ratioMaxValue;
        } else {
            throw new IllegalArgumentException("max ratio value can not less than 0");
        }
    }


}
