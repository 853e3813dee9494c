/*
 * Draws a three-slice pie chart with a percentage label beside each slice and a white disc over
 * the middle, forming a ring. For each slice, drawArcScale calls calcArcEndPointXY, which writes a
 * point into the shared mTextPosX and mTextPosY fields, then reads those fields to place that
 * slice's label. The two calls must stay paired and in this order. getAdustPaddingSize shifts each
 * label left or right depending on the slice's start angle. setValue replaces the percentages and
 * requests a redraw.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

//圆环
public class GraphDountChartTemp extends View {
	private final int mPadding = 10;
	/**
	 * Default percentages, summing to 100; mColors must have the same length.
	 */
	private final float[] mScales = {33, 36, 31};
	private final int[] mColors = {Color.parseColor("#F56F0E"),
			Color.parseColor("#f87340"),
			Color.parseColor("#d1c4c1")};
	private Paint mArcPaint;
	private final int mShellRadius = 3;
	private Paint mLabelPaint;
	/**
	 * Output of calcArcEndPointXY, read right after each call.
	 */
	private  float mTextPosX = 0;
	private  float mTextPosY = 0;

	public GraphDountChartTemp(Context context) {
		this(context, null);
	}

	public GraphDountChartTemp(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphDountChartTemp(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);                    		//消除锯齿  
        mLabelPaint = new Paint();
        mLabelPaint.setColor(Color.WHITE);
        mLabelPaint.setTextSize(30f);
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
        mArcPaint.setStrokeWidth(mShellRadius);
        // 矩形
        RectF oval = new RectF(mPadding, mPadding, getWidth() - mPadding, getHeight() - mPadding);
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
        	sweepAngle = (float)Math.round((mScales[i]/100 * 360) * 100) / 100;
        	mArcPaint.setColor(mColors[i]);
    		canvas.drawArc(oval, startAngle, sweepAngle, true, mArcPaint);  
    		// The label point lies at three quarters of the slice radius, at the slice's middle
    		// angle. For a height of 400: (400-13)/2 = 193 in integer division, and 193 - 48.25 =
    		// 144.75.
    		calcArcEndPointXY(getWidth()/2, getHeight()/2,
    				(getHeight() - mPadding - mShellRadius) / 2 - 
    				((getHeight() - mPadding - mShellRadius) / 2) / 2f / 2f, startAngle + sweepAngle / 2);
    		
    		// Float.toString makes a label such as "33.0%".
    		String scaleValue = Float.toString(mScales[i]) + "%";
    		float paddingValue = getAdustPaddingSize(startAngle, scaleValue);
    		canvas.drawText(scaleValue, mTextPosX  + paddingValue, mTextPosY, mLabelPaint);
    		
    		
    		
    		startAngle += sweepAngle;
		}
	}
	
	/**
	 * The side is chosen from the slice's start angle, not its middle.
	 */
	private float getAdustPaddingSize(float startAngle, String scaleValue){
		float textWidth = mLabelPaint.measureText(scaleValue);
		
		float paddingValue = 0;
		// A start in [0,90] or (207,360] puts the label's right edge 10 px left of the point; any
		// other start puts the label 10 px right of it. The default slices start at 0, 118.8 and
		// 248.4, giving left, right and left.
		if((startAngle > 207 && startAngle <= 360f) || (startAngle <= 90f && startAngle >=0)){
			paddingValue = - 10 - textWidth;
		}else{
			paddingValue = 10;
		}
		return paddingValue;
	}
	
	/**
	 * 画底座
	 * @param canvas
	 */
	private void drawCircleCentre(Canvas canvas){
		mArcPaint.setColor(Color.WHITE);
        //设置宽度
        mArcPaint.setStrokeWidth(mShellRadius);
        // 矩形
        RectF oval = new RectF(getWidth() * 3f / 8f, getHeight() * 3f / 8f,
        							getWidth() * 5f / 8f,getHeight() * 5f / 8f);
        canvas.drawArc(oval, 0, 360, true, mArcPaint);
	}
	
	
	//===============  接口  ===================
	public void setValue(float[] values){
		// An array of any other length is ignored and no redraw happens.
		if(values.length != mScales.length) return;
		
		for (int i = 0; i < values.length; i++) {
			mScales[i] = values[i];
		}
		postInvalidate();
	}
	
	/**
	 * Each branch gives the same result as plain cos and sin of the angle. Canvas y grows
	 * downward, so angles below 180 lie below the centre: for 59.4 degrees the point is right of
	 * and below the centre.
	 */
	private void calcArcEndPointXY(float cenX, float cenY, float radius, float cirAngle)
    {
        /*
         * Math.cos,Math.sin参数为弧度。所以需要*PI/180，将角度换算为弧度
         */

        if (cirAngle < 90)
        {
            mTextPosX = cenX + (float) Math.cos((float) (cirAngle * Math.PI / 180)) * radius;
            mTextPosY = cenY + (float) Math.sin((float) (cirAngle * Math.PI / 180)) * radius;
        }

        else if (cirAngle == 90)
        {
            mTextPosX = cenX;
            mTextPosY = cenY + radius;
        }

        else if (cirAngle > 90 && cirAngle < 180)
        {
            cirAngle = 180 - cirAngle;
            mTextPosX = cenX - (float) Math.cos((float) (cirAngle * Math.PI / 180)) * radius;
            mTextPosY = cenY + (float) Math.sin((float) (cirAngle * Math.PI / 180)) * radius;
        }

        else if (cirAngle == 180)
        {
            mTextPosX = cenX - radius;
            mTextPosY = cenY;
        }

        else if (cirAngle > 180 && cirAngle < 270)
        {
            cirAngle = cirAngle - 180;
            mTextPosX = cenX - (float) Math.cos((float) (cirAngle * Math.PI / 180)) * radius;
            mTextPosY = cenY - (float) Math.sin((float) (cirAngle * Math.PI / 180)) * radius;
        }

        else if (cirAngle == 270)
        {
            mTextPosX = cenX;
            mTextPosY = cenY - radius;
        }

        else
        {
            cirAngle = 360 - cirAngle;
            mTextPosX = cenX + (float) Math.cos((float) (cirAngle * Math.PI / 180)) * radius;
            mTextPosY = cenY - (float) Math.sin((float) (cirAngle * Math.PI / 180)) * radius;
        }
    }
}
