/*
 * Draws a pie chart of four percentages over a light grey disc, then covers the centre with a
 * bitmap so the chart reads as a ring. setScales stores the values and requests a redraw. onDraw
 * paints, in order, the white background, the grey disc, the slices and the centre bitmap, so each
 * step paints over the one before it.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrano.phone.R;

public class GraphDountChart extends View {
	private final int mPadding = 10;
	/**
	 * Percentages of a full circle, each paired with the colour at the same index; all zero until
	 * setScales is called.
	 */
	private final float[] mScales = {0, 0, 0, 0};
	private final int[] mColors = {Color.parseColor("#F56F0E"),
			Color.parseColor("#f87340"),
			Color.parseColor("#d1c4c1"),
			Color.parseColor("#999999")};
	private Paint mArcPaint;
	/**
	 * Zero, so the slice oval is the same as the grey disc's oval.
	 */
	private final int mShellRadius = 0;
	private Paint mLabelPaint;
	private Bitmap mCenterBm = null;

	public GraphDountChart(Context context) {
		this(context, null);
	}

	public GraphDountChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphDountChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);                    		//消除锯齿  
        mLabelPaint = new Paint();
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setTextSize(20f);
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		drawArcShell(canvas);
		drawArcScale(canvas);
		drawCircleCentre(canvas);
	}
	
	/**
	 * 画外圈 
	 * @param canvas
	 */
	private void drawArcShell(Canvas canvas){
		mArcPaint.setColor(Color.parseColor("#e5e5e5"));
        //设置宽度
        mArcPaint.setStrokeWidth(0);
        // 矩形
        RectF oval = new RectF(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);
        // With useCenter and the paint's default fill style this draws a solid disc, which shows
        // wherever the slices sum to less than 100.
        canvas.drawArc(oval, 0, 360, true, mArcPaint);
	}
	
	/**
	 * 画刻度
	 * @param canvas
	 */
	private void drawArcScale(Canvas canvas){
		// 矩形  
        RectF oval = new RectF(mPadding + mShellRadius,
        		mPadding + mShellRadius,
        		getWidth() - mPadding - mShellRadius,
        		getHeight() - mPadding - mShellRadius);  
        float startAngle = 0;
        float sweepAngle = 0;
        for (int i = 0; i < mScales.length; i++) {
        	// Converts a percentage to degrees, rounded to two decimals: 33.3 gives 119.88.
        	sweepAngle = (float)Math.round((mScales[i]/100 * 360) * 100) / 100;
        	mArcPaint.setColor(mColors[i]);
    		canvas.drawArc(oval, startAngle, sweepAngle, true, mArcPaint);  
    		// Slices follow one another clockwise, starting from three o'clock.
    		startAngle += sweepAngle;
		}
	}
	
	/**
	 * 画底座
	 * @param canvas
	 */
	private void drawCircleCentre(Canvas canvas){
		// Recycles the bitmap decoded during the previous draw before decoding it again.
		if(null != mCenterBm){mCenterBm.recycle();}
        mCenterBm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_v4_graph_dount_inner_bg);
        // Example for a width of 300: (int)(150*0.3) = 45, plus 10, gives a 55 px inset on every
        // side; the width also sets the vertical inset.
        int margin = (int)(getWidth() / 2 * 0.3f) + mPadding;
        
        Rect srcRect = new Rect(0, 0, mCenterBm.getWidth(), mCenterBm.getHeight());
        Rect dstRect = new Rect(margin, margin, getWidth()-margin, getHeight() - margin);
        canvas.drawBitmap(mCenterBm, srcRect, dstRect, null);
	}
	
	//===============  接口  ===================
	/**
	 * 设置比例圆圈比例值
	 * @param data1
	 * @param data2
	 * @param data3
	 * @param data4
	 */
	public void setScales(float data1, float data2, float data3, float data4){
		// No check that the values are non-negative or sum to 100.
		mScales[0] = data1;
		mScales[1] = data2;
		mScales[2] = data3;
		mScales[3] = data4;

		postInvalidate();
	}
}
