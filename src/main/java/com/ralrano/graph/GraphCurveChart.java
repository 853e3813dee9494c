/*
 * Draws a chart of two counts over a background bitmap. Each count sits in a small filled circle:
 * the left one at mid-height and the right one near the top. A string resource is drawn in the
 * middle, and two arcs have lengths that reflect each count's share. setDigits stores the counts
 * and requests a redraw. onDraw first derives the radii and circle x positions from the view
 * height into fields, and the draw helpers read those fields, so they must run after that step.
 * The outer arc is centred on the direction of the right circle and the inner arc on the left
 * side; each spans at least 60 degrees.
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

public class GraphCurveChart extends View{

	private Context mContext;
	private int mLeftDigit;
	private int mRightDigit;

	/**
	 * Geometry fields, recomputed from the height at the start of every onDraw; the draw helpers
	 * rely on these values.
	 */
	private int mLargeRadius;
	private int mSmallRadius;
	private int mLeftAbscissa;
	private int mRightAbscissa;
	
	/**
	 * Kept so that the previous decode can be recycled before the next one.
	 */
	private Bitmap mChartBg = null;
	
	public GraphCurveChart(Context context) {
		this(context, null);
		mContext = context;
	}

	public GraphCurveChart(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		mContext = context;
	}

	public GraphCurveChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	/**
	 * 设置圆形中的数字
	 * @param leftDigit 左边数字
	 * @param rightDigit 右边数字
	 */
	public void setDigits(int leftDigit, int rightDigit){
		// No range check here; negative counts are clamped to zero when drawn.
		mLeftDigit = leftDigit;
		mRightDigit = rightDigit;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Example for a height of 226: large radius 113, small radius 26, right x 310, left x 40.
		mLargeRadius = getHeight()/2;
		mSmallRadius = (int)(mLargeRadius * 0.23008849f);
		mRightAbscissa = (int)(mLargeRadius * 2.7463126f);
		mLeftAbscissa = (int)(mLargeRadius * 0.3539823f);
		
		drawCanvasBackground(canvas);
		drawLeftCircleDigit(canvas);
		drawRightCircleDigit(canvas);
		drawCenterText(canvas);
		drawOutterArc(canvas);
		drawInnerArc(canvas);
	}
	
	private void drawCanvasBackground(Canvas canvas){
		// Every draw decodes the bitmap again and recycles the one from the previous draw.
		if(null != mChartBg){mChartBg.recycle();}
        mChartBg = BitmapFactory.decodeResource(getResources(), R.drawable.ic_v4_graph_curve_bg);
        
        Rect srcRect = new Rect(0, 0, mChartBg.getWidth(), mChartBg.getHeight());
        // Stretched to fill the whole view, whatever the bitmap's aspect ratio.
        Rect dstRect = new Rect(0, 0, getWidth(), getHeight());
        
        canvas.drawBitmap(mChartBg, srcRect, dstRect, null);
	}
	
	private void drawLeftCircleDigit(Canvas canvas){
		if (mLeftDigit < 0) {
			// The clamp writes back to the field, so the arc helpers that run later also see zero.
			mLeftDigit = 0;
		}
		// 计算文字大小
		float textSize;
		// Larger counts get smaller text so they fit the circle. With a small radius of 26, a
		// count of 250 gets about 21.7 px and a count of 7 gets 32.5 px.
		if (mLeftDigit >= 1000) {
			textSize = mSmallRadius * 0.6666667f;
		} else if (mLeftDigit >= 100) {
			textSize = mSmallRadius * 0.8333333f;
		} else if (mLeftDigit >= 10) {
			textSize = mSmallRadius * 1.0f;
		} else {
			textSize = mSmallRadius * 1.25f;
		}
		
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setTextSize(textSize);
		
		// 计算显示文字宽度
		String text = mLeftDigit + "";
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Line height rounded up, plus 2. Placing the baseline a quarter of this below the centre
		// roughly centres the text vertically.
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;
		float textWidth = paint.measureText(text);
		
		// 画圆
		paint.setColor(Color.parseColor("#F56F0E"));
		// Drawn 3 px inside the small radius, centred at mid-height.
		canvas.drawCircle(mLeftAbscissa, mLargeRadius, mSmallRadius - 3, paint);
		// 画数字
		paint.setColor(Color.WHITE);
		canvas.drawText(text, mLeftAbscissa - textWidth / 2, 
				mLargeRadius + textHeight / 4 + 1, paint);
	}
	
	private void drawRightCircleDigit(Canvas canvas){
		if (mRightDigit < 0) {
			mRightDigit = 0;
		}
		// 计算文字大小
		float textSize;
		if (mRightDigit >= 1000) {
			textSize = mSmallRadius * 0.6666667f;
		} else if (mRightDigit >= 100) {
			textSize = mSmallRadius * 0.8333333f;
		} else if (mRightDigit >= 10) {
			textSize = mSmallRadius * 1.0f;
		} else {
			textSize = mSmallRadius * 1.25f;
		}
		
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setTextSize(textSize);
		
		// 计算显示文字宽度
		String text = mRightDigit + "";
		Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;
		float textWidth = paint.measureText(text);
		
		// 画圆
		paint.setColor(Color.parseColor("#f97340"));
		// The right circle sits near the top: its centre y equals the small radius.
		canvas.drawCircle(mRightAbscissa, mSmallRadius, mSmallRadius - 3, paint);
		// 画数字
		paint.setColor(Color.WHITE);
		canvas.drawText(text, mRightAbscissa - textWidth / 2, 
				mSmallRadius + textHeight / 4 + 1, paint);
	}
	
	private void drawCenterText(Canvas canvas){
		// The height is halved with integer division before scaling: a height of 226 gives 113/3,
		// about 37.7 px.
		float textSize = getHeight()/2 * 0.33333334f;
		
		Paint paint = new Paint();
	    paint.setAntiAlias(true);
	    paint.setTextSize(textSize);
	    paint.setColor(Color.BLACK);
	    
	    String text = mContext.getString(ralrano.core.R.string.platform_zhiliao);
	    Paint.FontMetrics fm = paint.getFontMetrics();
		float textHeight = (float) Math.ceil(fm.descent - fm.ascent) + 2;
		float textWidth = paint.measureText(text);
	    
		canvas.drawText(text, getWidth()/2 - textWidth/2,
				getHeight()/2 + textHeight / 4, paint);	
	}
	
	private void drawOutterArc(Canvas canvas){
		// For a height of 226: 113 * 0.0926 = 10.46, truncated to 10 px.
		float shellWidth = getHeight()/2 * 0.09259259f;
		shellWidth = (int)shellWidth;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#f97340"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(shellWidth);
		
		// A square whose side equals the height, centred horizontally and inset by half the stroke
		// so the stroke stays inside the view.
		int left = (getWidth() - getHeight()) / 2 + (int)(shellWidth / 2);
		int top = (int)(shellWidth / 2);
		float right = (getWidth() + getHeight()) / 2 - (int)(shellWidth / 2);
		float bottom = getHeight() - (int)(shellWidth / 2);
		
        RectF oval = new RectF(left, top, right, bottom);

        // Canvas angles run clockwise, so 360 minus the upward angle to the right circle points at
        // that circle.
        int startAngle = 360 - convertRadiansToDegrees();
        int offset = 90;
        // The offset is half the sweep. If both counts are zero, or only the right one is, the
        // offset is 30 (a 60-degree arc). If only the left count is zero, it is 90 (a half
        // circle).
        if(mLeftDigit == 0 && mRightDigit == 0){
        	offset = 30;
        }else if (mLeftDigit == 0 && mRightDigit != 0){
        	offset = 90;
        }else if(mLeftDigit != 0 &&  mRightDigit == 0){
        	offset = 30;
        }else if(mLeftDigit == mRightDigit){
        	offset = 90;
        }else{
        	// The right count's share of 180, halved with integer division. Left 10 and right 30
        	// give (int)135/2 = 67, a 134-degree arc. Left 30 and right 10 give 22, which is
        	// raised to 30.
        	offset = (int)(1.0f * mRightDigit / (mLeftDigit + mRightDigit) * 180f) / 2;
        	if(offset<30){offset = 30;}
        }

        startAngle = startAngle - offset;
		canvas.drawArc(oval, startAngle, offset*2, false, paint);
	}
	
	private void drawInnerArc(Canvas canvas){
		float shellWidth = getHeight()/2 * 0.09259259f;
		shellWidth = (int)shellWidth;
		float padding = getHeight()/2 * 0.1388889f;
		padding = (int)padding;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.parseColor("#F56F0E"));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(shellWidth);
		
		// The same square as the outer arc, inset further by the padding so the inner arc lies
		// inside it; a height of 226 gives a padding of 15.
		int left = (getWidth() - getHeight()) / 2 + (int)(shellWidth / 2) + (int)(padding);
		int top = (int)(shellWidth / 2) + (int)(padding);
		float right = (getWidth() + getHeight()) / 2 - (int)(shellWidth / 2) - (int)(padding);
		float bottom = getHeight() - (int)(shellWidth / 2) - (int)(padding);
		
        RectF oval = new RectF(left, top, right, bottom);

        // Centred at 180, the left side of the view, where the left circle sits at mid-height.
        int startAngle = 180;
        int offset = 90;
        if(mLeftDigit == 0 && mRightDigit == 0){
        	offset = 30;
        }else if (mLeftDigit == 0 && mRightDigit != 0){
        	offset = 30;
        }else if(mLeftDigit != 0 &&  mRightDigit == 0){
        	offset = 90;
        }else if(mLeftDigit == mRightDigit){
        	offset = 90;
        }else{
        	// Mirrors the outer arc using the left count's share: left 30 and right 10 give 67.
        	offset = (int)(1.0f * mLeftDigit / (mLeftDigit + mRightDigit) * 180f) / 2;
        	if(offset<30){offset = 30;}
        }

        startAngle = startAngle - offset;
		canvas.drawArc(oval, startAngle, offset*2, false, paint);
	}
	
	/**
	 * 计算右边圆心相对于中心的角度
	 */
	private int convertRadiansToDegrees(){
		// A positive y means the right circle's centre lies above the view's centre.
		double positionY = getHeight()/2 - mSmallRadius;
		double posotionX = mRightAbscissa - getWidth()/2 ;
		
		// Example for a view 400 wide and 226 high: atan(87/110) is about 38.3, rounded to 38, so
		// the outer arc centres at 322.
		return (int)(Math.round(Math.toDegrees(Math.atan(positionY/posotionX))));
	}
}
