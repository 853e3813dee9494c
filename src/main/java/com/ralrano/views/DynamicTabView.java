/*
 * Draws a tab: a square icon centred over one line of text, with one alpha value from 0 to 1 that
 * fades it toward a highlight color. Each draw paints the plain icon, then builds an offscreen
 * bitmap holding the icon's shape filled with the highlight color at that alpha. It also
 * cross-fades the label from the normal text color to the highlight color. At full alpha, a check
 * icon replaces the tinted overlay if one was given. The alpha is kept in saved state, and updates
 * redraw from any thread.
 */
package com.ralrano.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralrano.phone.R;

public class DynamicTabView extends View {
    /**
     * dp and sp defaults are turned into pixels with the display metrics at construction time.
     */
    private final int DEFAULT_GAP_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
            .getDisplayMetrics());
    private final int DEFAULT_TEXT_SIZE = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
            .getDisplayMetrics());
    private static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    private static final int DEFAULT_GRADUAL_COLOR = 0xFF00FF92;
    private String mText = "";
    private int mGradualColor = DEFAULT_GRADUAL_COLOR;
    private int mTextColor = DEFAULT_TEXT_COLOR;
    private int mTextSize = DEFAULT_TEXT_SIZE;
    private int mGapSize = DEFAULT_GAP_SIZE;
    private Bitmap mIcon;
    private Bitmap mCheckIcon;
    private float mAlpha;
    private Paint mTextPaint;
    private Rect mTextBound;
    private Rect mIconRect;
    private int mIconWidth;
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private Paint mPaint;

    public DynamicTabView(Context context) {
        this(context, null);
    }

    public DynamicTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取自定义的属性
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DynamicTabViewStyle);
        if (ta != null) {
            // Goes only over the attributes actually set; styleable indices are compared as raw
            // numbers, and each branch stores into the field it assigns, with icon drawables cast
            // to BitmapDrawable.
            for (int i = 0; i < ta.getIndexCount(); i++) {
                int attr = ta.getIndex(i);
                if (attr == 3) {
                    mIcon = ((BitmapDrawable) ta.getDrawable(attr)).getBitmap();

                } else if (attr == 0) {
                    mCheckIcon = ((BitmapDrawable) ta.getDrawable(attr)).getBitmap();

                } else if (attr == 1) {
                    mGradualColor = ta.getColor(attr, DEFAULT_GRADUAL_COLOR);

                } else if (attr == 5) {
                    mTextColor = ta.getColor(attr, DEFAULT_TEXT_COLOR);

                } else if (attr == 6) {
                    // 默认给12sp
                    mTextSize = (int) ta.getDimension(attr, DEFAULT_TEXT_SIZE);

                } else if (attr == 2) {
                    mGapSize = (int) ta.getDimension(attr, DEFAULT_GAP_SIZE);

                } else if (attr == 4) {
                    mText = ta.getString(attr);
                }
            }
            ta.recycle();
        }
        // 设置文本的边界值
        mTextBound = new Rect();
        // 设置Paint
        mTextPaint = new Paint();
        // Text bounds are measured here and again in updateTabText; onMeasure and both text draws
        // use mTextBound's size.
        mTextPaint.setTextSize(mTextSize);
        // 获取文本的边边界值
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
    }

    /**
     * 用于保存及恢复状态
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Wraps the parent state under "status" next to the alpha, so onRestoreInstanceState must
        // unwrap it the same way.
        bundle.putParcelable("status", super.onSaveInstanceState());
        bundle.putFloat("alpha", this.mAlpha);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mAlpha = bundle.getFloat("alpha");
            super.onRestoreInstanceState(bundle.getParcelable("status"));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    /**
     * 获得大小
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 取出宽度和高度的最小值(图片+文本再总大小的所占的比例换算成像素)
        int minSize = Math.min(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mTextBound.height());
        //得到有效的图片大小
        mIconWidth = minSize;
        // 计算图片左上角的坐标
        int left = getMeasuredWidth() / 2 - mIconWidth / 2;
        // Centres the icon-plus-text block vertically; in the same example top = 60 - (20 + 100) /
        // 2 = 0 and left = 50 - 50 = 0.
        int top = getMeasuredHeight() / 2 - (mTextBound.height() + mIconWidth) / 2;
        // 设置图片的区域
        mIconRect = new Rect(left, top, left + mIconWidth, top + mIconWidth);
    }

    public  int getIconWidth(){
    	return mIconWidth;
    }
    /**
     * 将一个Bitmap画入到视图当中
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // 在画布上把图片画出来
        canvas.drawBitmap(mIcon, null, mIconRect, null);
        // （0-255）
        int alpha = (int) Math.ceil((255 * mAlpha));
        setupTargetBitmap(alpha);
        // 绘制原文本
        drawSourceText(canvas, alpha);
        // 绘制变色的文本
        drawTargetText(canvas, alpha);
        // The check icon is only used when alpha rounds to exactly 255; otherwise the tinted
        // bitmap, which covers the whole view, is laid over the plain icon.
        if (alpha == 255 && mCheckIcon != null) {
            // 画图片
            canvas.drawBitmap(mCheckIcon, null, mIconRect, null);
        } else {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }

    private void setupTargetBitmap(int alpha) {
        // Builds a fresh view-sized bitmap on every draw; the icon rectangle is filled with the
        // highlight color at the current alpha.
        mBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPaint = new Paint();
        mPaint.setColor(mGradualColor);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setAlpha(alpha);
        // 将作为图标的内部的绘制区域设置为实心矩形
        mCanvas.drawRect(mIconRect, mPaint);
        // DST_IN keeps the filled color only where the icon bitmap is opaque, so the result has
        // the icon's shape in a flat color; alpha is reset to 255 so the mask itself does not
        // fade.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mPaint.setAlpha(255);
        // 将原图压平道上面（图标形状是原图形状，颜色是纯色）
        mCanvas.drawBitmap(mIcon, null, mIconRect, mPaint);
    }

    // 绘制原文本(淡色)
    private void drawSourceText(Canvas canvas, int alpha) {
        mTextPaint.setColor(mTextColor);
        // The source and target text alphas add up to 255, and both are drawn at the same
        // baseline, below the icon by the text height plus the gap, which gives a cross-fade.
        mTextPaint.setAlpha(255 - alpha);
        // 设置文本区域
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                mIconRect.bottom + mTextBound.height() + mGapSize, mTextPaint);
    }

    // 绘制变色的文本
    private void drawTargetText(Canvas canvas, int alpha) {
        mTextPaint.setColor(mGradualColor);
        mTextPaint.setAlpha(alpha);
        canvas.drawText(mText, getMeasuredWidth() / 2 - mTextBound.width() / 2,
                mIconRect.bottom + mTextBound.height() + mGapSize, mTextPaint);
    }

    /**
     * 设置View的透明度
     * 
     * @param alpha
     *            (取值在0-1)
     */
    public void updateTabAlpha(float alpha) {
        // The value is expected to be in 0-1, because onDraw scales it by 255.
        mAlpha = alpha;
        invalidateView();
    }

    /**
     * 动态改变Tab文字
     * 
     * @param text
     *            (要显示的文本)
     */
    public void updateTabText(String text) {
        mText = text;
        // 获取文本的边边界值
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        invalidateView();
    }

    /**
     * 刷新视图
     */
    private void invalidateView() {
        // invalidate must run on the UI thread, so calls from other threads use postInvalidate.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

}
