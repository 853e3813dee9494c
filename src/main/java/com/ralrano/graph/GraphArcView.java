/*
 * Draws a gauge: a grey 270-degree track, the current TEI value as centred text, and a coloured
 * arc whose length is the value's share of the maximum. setTeiValue clamps its input and requests
 * a redraw. onDraw runs the track, text and progress steps in that order, so the progress arc is
 * painted over the track. The track and text steps share mPaint, and each sets the properties it
 * needs before drawing.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralrano.utils.GeneralTools;

public class GraphArcView extends View {

	/**
	 * Stroke width in pixels for both arcs. It is halved to inset the oval so the stroke stays
	 * inside the view.
	 */
	private int mStrokeWidth = 10;
	/**
	 * Canvas angles start at three o'clock and run clockwise. Starting at 135 and sweeping 270
	 * ends at 45, which leaves a 90-degree gap at the bottom.
	 */
	private float mStartAngle = 135f;
	private float mSweepAngle = 270f;
	private float mTeiValue = 0;
	private int mTeiMaxValue = 100;
	private Paint mPaint;
	private Paint mProgressPaint;
	private Context mContext;
	private SweepGradient mSweepGradient = null;
	/**
	 * Spread evenly around the sweep gradient, because no colour positions are passed.
	 */
	private int[] mSweepColors = { 
			Color.RED, Color.RED, Color.GREEN,
			Color.GREEN, Color.BLUE, Color.BLUE, Color.BLUE};

	/**
	 * 获取TEI值
	 * @return
	 */
	public synchronized float getTeiValue() {
		return mTeiValue;
	}

	/**
	 * 设置TEI值，请注意值有效范围：0~TEI Max值
	 * @param value
	 */
	public synchronized void setTeiValue(float value) {
		// With a maximum of 100, a value of 150 is stored as 100 and a value of -1 throws.
		if (value < 0) {
			throw new IllegalArgumentException("tei value can not less than 0");
		}
		if (value > mTeiMaxValue) {
			value = mTeiMaxValue;
		}
		if (value <= mTeiMaxValue) {
			this.mTeiValue = value;
			// postInvalidate lets this setter be called from a thread other than the UI thread.
			postInvalidate();
		}
	}

	/**
	 * 获取TEI Max值
	 * @return
	 */
	public synchronized int getTeiMaxValue() {
		return mTeiMaxValue;
	}

	/**
	 * 设置TEI Max值，请注意值有效范围：大于等于0
	 * @param value
	 */
	public synchronized void setTeiMaxValue(int value) {
		if (value < 0) {
			throw new IllegalArgumentException("tei max value can not less than 0");
		}
		// Does not request a redraw. Lowering the maximum below the current value leaves mTeiValue
		// as it is.
		this.mTeiMaxValue = value;
	}
	
	public GraphArcView(Context context) {
		this(context, null);
	}

	public GraphArcView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GraphArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mPaint = new Paint();
		mProgressPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawArcShape(canvas);
		drawArcText(canvas);
		drawArcProgress(canvas);
	}

	private void drawArcShape(Canvas canvas) {
		mPaint.setColor(Color.parseColor("#dddddd"));
        //设置空心
        mPaint.setStyle(Paint.Style.STROKE);
        //设置宽度
        mPaint.setStrokeWidth(mStrokeWidth);
        mPaint.setAntiAlias(true);
        
        // 矩形
        RectF oval = new RectF(mStrokeWidth/2, mStrokeWidth/2, getWidth() - mStrokeWidth/2,
        		getHeight() - mStrokeWidth/2);
        
        canvas.drawArc(oval, mStartAngle, mSweepAngle, false, mPaint);
	}

	private void drawArcText(Canvas canvas) {
		// Text size follows the width: a view 300 px wide gets 96 px text.
		float textSize = getWidth() * 0.32f;
        mPaint.setStrokeWidth(0);
        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(textSize);
        Typeface fontFace = Typeface.createFromAsset(mContext.getAssets(), "fonts/HelveticaNeueLTPro-UltLt.otf");
        mPaint.setTypeface(fontFace);
        //画分
        float teiValue = mTeiValue;
        
        // Float concatenation, so a value of 40 is shown as "40.0".
        String teiStr = teiValue + "";
        float textWidth = mPaint.measureText(teiStr);
        // Centres the text horizontally. The baseline sits a third of the text size below a centre
        // point taken from the width.
        float x = getWidth()/2 - textWidth/2;
        float y = getWidth()/2 + textSize/3;
        
        canvas.drawText(teiValue + "", x, y, mPaint);
        
        // In a Chinese locale, a smaller suffix is drawn directly after the number.
        if(GeneralTools.isZh(mContext)){
        	mPaint.setTextSize(getWidth() * 0.06f);
            canvas.drawText("分", x + textWidth, y, mPaint);
        }
	}

	private void drawArcProgress(Canvas canvas) {
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setAntiAlias(true);
		
        // 矩形
        RectF oval = new RectF(mStrokeWidth/2 , mStrokeWidth/2, getWidth() - mStrokeWidth /2,
        					getHeight() - mStrokeWidth/2);
        
        // The rotation of 90 degrees around the centre moves the start of the colour sequence from
        // three o'clock to six o'clock.
        mSweepGradient = new SweepGradient(getWidth()/2, getWidth()/2, mSweepColors, null);
        Matrix matrix = new Matrix();
        matrix.setRotate(90, getWidth()/2, getWidth()/2);
        mSweepGradient.setLocalMatrix(matrix);
        mProgressPaint.setShader(mSweepGradient);
        // The sweep scales with the value's share: value 40 with maximum 100 gives 270*40/100 =
        // 108 degrees, starting at 135.
        canvas.drawArc(oval, mStartAngle, mSweepAngle * mTeiValue/mTeiMaxValue, false, mProgressPaint);
	}
}
