/*
 * Draws a horizontal bar as one thick line that grows leftward from the right edge, with its
 * length proportional to currentCount/maxProgress. onMeasure stores mWidth and mHeight, which
 * onDraw then uses for the bar's extent and vertical center. setProgress sets the target value and
 * either jumps to it or animates toward it. Animation works through a Handler runnable that adds a
 * fixed step to currentCount and reposts itself until the target is reached.
 */
package com.ralrano.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class GraphRectProgressBar extends View {
    /**
     * Number of steps the animation splits the target into; it is not a duration.
     */
    private static final int ANIMAL_TIME = 5;//进度条动画时间
    //最大进度
    private float maxProgress = 100.0f;
    //外矩形框的宽高
    private int mWidth, mHeight;
    /**
     * Fixed stroke thickness in pixels, independent of the measured height.
     */
    private final int StrokeWidth = 25;//矩形框的宽度
    //动画默认开启
    private boolean isAnimalEnable = true;
    //当前进度的大小
    private float currentCount = 0;
    //最终显示的在进度条的数据
    private float progress  = 0;


    private Paint mPaint;

    private int[] colors = {
            Color.parseColor("#D81736"),
            Color.parseColor("#DC2E37"),
            Color.parseColor("#E4513D"),
            Color.parseColor("#EB7345")
    };
    //进度条从右边开始向左显示
    public GraphRectProgressBar(Context context) {
        super(context);
        initView(context);
    }

    public GraphRectProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public GraphRectProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);

    }

    private void initView(Context mContext) {

        // Safe before mPaint exists, because setCurrentCount only stores the value and posts a
        // redraw.
        setCurrentCount(0.5f);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        //设置颜色
        mPaint.setColor(colors[0]);
        mPaint.setStrokeWidth(StrokeWidth);
        mPaint.setTextSize(30);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        System.out.println("current="+currentCount);
        //范围内矩形的起始位置矩形
        float innerLeft = mWidth * ((maxProgress - currentCount )/maxProgress);
        //绘制矩形
        canvas.drawLine(mWidth, mHeight/2.0f,innerLeft, mHeight/2.0f, mPaint);
    }

    public void setCurrentCount(float currentCount) {
        // Only the upper bound is clamped; a negative count makes the line extend past the right
        // edge.
        this.currentCount = currentCount>maxProgress?maxProgress:currentCount;
        postInvalidate();
    }

    public float getCurrentCount(){
        return currentCount;
    }

    /**
     * Does not clamp the current values or redraw.
     */
    public void setMaxProgress(float maxProgress){
        this.maxProgress = maxProgress;
    }

    public void setColor(int color){
        mPaint.setColor(color);
        postInvalidate();
    }

    public void setProgress(float progress){
        //设置进度显示的时间
        float useTime = ANIMAL_TIME;
        // An empty value still shows a stub: 5% of the max, which is 5 for a max of 100.
        if(progress == 0){
            //如果数据为0，显示进度条的 5%
            progress = maxProgress * 0.05f;
        }
        //设置最大值，并设置最终显示数据
        this.progress = progress>maxProgress?maxProgress:progress;
        // Animated updates restart from 0, not from the bar's current length.
        this.currentCount = isAnimalEnable ? 0 : this.progress;
        if(isAnimalEnable){
            startAnimal((int)useTime);
        }else{
            postInvalidate();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the view, so the
     * steps run on that thread.
     */
    private Handler mHandler = new Handler();
    public void startAnimal(int showTime){
        //计算每次递增的数据
        if(isAnimalEnable){
            // The step size also serves as the delay in milliseconds. A target of 50 gives steps
            // of 10 every 10ms, reaching 50 after five ticks. A target of 3 gives a step of 0.6,
            // which casts to a 0ms delay.
            final float onceProgress = progress/showTime;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    currentCount+=onceProgress;
                    // The last step snaps to the target so an overshoot never shows.
                    if(currentCount >= progress){
                        currentCount = progress;
                        setCurrentCount(currentCount);
                    }else{
                        setCurrentCount(currentCount);
                        mHandler.postDelayed(this,(long)onceProgress);
                    }
                }
            },(long)(onceProgress));
        }
    }

    /**
     * Affects only later setProgress calls; an animation already posted keeps running.
     */
    public void setAnimalEnable(boolean isAnimalEnable)
    {
        this .isAnimalEnable = isAnimalEnable;
    }

    private int dipToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        // Rounds half away from zero: 15dp at density 2.5 is 37.5, plus 0.5, which gives 38.
        return (int) (dp * density + (dp >= 0 ? 0.5f : -0.5f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        // Both match_parent and wrap_content take the offered width; only UNSPECIFIED falls back
        // to 100dp.
        if (widthSpecMode == MeasureSpec.EXACTLY
                || widthSpecMode == MeasureSpec.AT_MOST) { // match_parent ,
            // accurate
            mWidth = widthSpecSize;
        } else {
            mWidth = dipToPx(100);
        }

        // wrap_content and unspecified heights use 15dp; only an exact height is honoured.
        if (heightSpecMode == MeasureSpec.AT_MOST

                || heightSpecMode == MeasureSpec.UNSPECIFIED) { // wrap_content

            mHeight = dipToPx(15);
        } else {
            mHeight = heightSpecSize;
        }

        setMeasuredDimension(mWidth, mHeight);

    }

}
