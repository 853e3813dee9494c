/*
 * Lets the user drag this layout inside its parent and double-tap it to switch between filling the
 * parent and its earlier small size and position. onTouchEvent handles both gestures. ACTION_MOVE
 * shifts leftMargin and topMargin by the finger's raw movement, clamped to the parent. ACTION_DOWN
 * treats two presses within 200 ms as a double tap: it flips bigWindow, tells the listener and
 * rewrites the layout params. The small geometry is recorded on every touch while small, so
 * restoring returns to where the window was last dragged. The listener must be set before any
 * double tap, because it is called without a null check.
 */
package com.obnelor.talklive.easylive.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obnelor.talklive.easylive.interfaces.OnDragFrameLayoutClickListener;

/**
 * 可拖动的帧布局，双击时在全屏和小窗口之间来回切换
 */
public class DragFrameLayout extends FrameLayout {
    /**
     * Raw screen coordinates of the previous touch event, from which the next move delta is
     * measured.
     */
    private int lastX, lastY;
    /**
     * Saved small-window position, with the size on the next line; both are refreshed on each
     * touch while bigWindow is false and reused when leaving full size.
     */
    private int mMarginLeft, mMarginTop;
    private int mMeasuredWidth, mMeasuredHeight;
    /**
     * Time of the first press of a possible double tap.
     */
    private long mTouchTime;
    private boolean bigWindow;
    private OnDragFrameLayoutClickListener mDragFrameLayoutClickListener;
    public DragFrameLayout(Context context) {
        super(context);
    }
    public DragFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DragFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    /*
     * 自定义拖动View
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        View parent = (View) getParent();
        int parentWidth = parent.getMeasuredWidth();
        int parentHeight = parent.getMeasuredHeight();
        int viewWidth = this.getMeasuredWidth();
        int viewHeight = this.getMeasuredHeight();
        // Skipped while big, so that full-parent values do not overwrite the small geometry that
        // will be restored.
        if(!bigWindow) {
            mMeasuredWidth=this.getMeasuredWidth();
            mMeasuredHeight=this.getMeasuredHeight();
            mMarginLeft = this.getLeft();
            mMarginTop = this.getTop();
        }
        int ea = event.getAction();
        switch (ea & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view itself moves during the drag,
                // which would shift view-relative coordinates.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();

                long currentTime = System.currentTimeMillis();
                //两次按下间隔不超过200毫秒视为双击
                if (currentTime - mTouchTime > 200) {
                    mTouchTime = currentTime;
                } else {
                    bigWindow = !bigWindow;
                    mDragFrameLayoutClickListener.onDragFrameLayoutClick(bigWindow);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
                    if(bigWindow){
                        //放大到父布局大小
                        params.width=parentWidth;
                        params.height=parentHeight;
                        params.leftMargin=0;
                        params.topMargin=0;
                    }else{
                        //恢复小窗口
                        params.width=mMeasuredWidth;
                        params.height=mMeasuredHeight;
                        params.leftMargin=mMarginLeft;
                        params.topMargin=mMarginTop;
                    }
                    this.setLayoutParams(params);
                }
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;

                // The new position is the current layout position plus the finger delta.
                int left = this.getLeft() + dx;
                int top = this.getTop() + dy;

                //限制在父布局范围内
                if (left < 0) {
                    left = 0;
                } else if (left > parentWidth - viewWidth) {
                    left = parentWidth - viewWidth;
                }

                if (top < 0) {
                    top = 0;
                } else if (top > parentHeight - viewHeight) {
                    top = parentHeight - viewHeight;
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.getLayoutParams();
                params.leftMargin = left;
                params.topMargin = top;
                this.setLayoutParams(params);

                // Read again after moving so the next delta starts from this event.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                break;

        }
        invalidate();
        // Returning true consumes the gesture, so this view keeps receiving the MOVE and UP events
        // that follow DOWN.
        return true;
    }


    public void setOnDragFrameLayoutClickListener(OnDragFrameLayoutClickListener dragFrameLayoutClickListener) {
        mDragFrameLayoutClickListener = dragFrameLayoutClickListener;
    }

}
