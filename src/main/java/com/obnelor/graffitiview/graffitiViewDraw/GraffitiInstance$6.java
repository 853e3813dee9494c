/*
 * Touch handler that pans and pinch-zooms the graffiti view while picture moving is enabled. It
 * counts active pointers in the instance's mTouchMode. When a second finger lands, it records the
 * pinch spacing, scale and centre. On each move it either rescales from that baseline or
 * translates by the finger delta. A release with no movement past 16 pixels is passed to the
 * listener as operation 10000.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.view.MotionEvent;
import android.view.View;

class GraffitiInstance$6 implements View.OnTouchListener {
    final GraffitiInstance instance;
    /**
     * Set when a pointer lands, so the first single-finger move after a pinch only resyncs the
     * last position instead of jumping.
     */
    boolean ignoreNextMove;
    /**
     * Position of the first finger at ACTION_DOWN, used to decide whether the gesture moved beyond
     * 16 pixels.
     */
    private float downX;
    private float downY;

    GraffitiInstance$6(GraffitiInstance instance) {
        this.instance = instance;
        this.ignoreNextMove = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event while no view exists; when moving is off, it returns false and
        // leaves the event unconsumed.
        if (this.instance.mGraffitiView == null) {
            return true;
        }
        if (!this.instance.mIsMovingPic)
            return false;
        // Refreshed from the view on each event so it matches the view's current scale.
        this.instance.mScale = this.instance.mGraffitiView.getScale();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture starts with one pointer and no movement recorded.
                this.instance.isActionMove = false;
                this.instance.mTouchMode = 1;
                this.instance.mTouchLastX = event.getX();
                this.instance.mTouchLastY = event.getY();
                this.downX = event.getX();
                this.downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A release without movement is forwarded to the listener as operation 10000.
                if (!instance.isActionMove) {
                    instance.mOnGraffitiHandleListener.onWhiteBoardOperation(10000, "");
                }
                this.instance.mTouchMode = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                this.instance.mTouchMode = 0;
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // mTouchMode counts pointers; dropping back to 1 sends later moves to the panning
                // branch.
                this.instance.mTouchMode = this.instance.mTouchMode - 1;
                return true;
            case MotionEvent.ACTION_MOVE:
                // With two or more pointers, zoom is applied only once the spacing differs from
                // the pinch start by at least mTouchSlop.
                if (this.instance.mTouchMode >= 2) {
                    this.instance.mNewDist = this.instance.spacing(event);
                    if (Math.abs(this.instance.mNewDist - this.instance.mOldDist) >= this.instance.mTouchSlop) {
                        // Scale is relative to the pinch start and clamped to 0.25 to 3.5, e.g.
                        // spacing going from 200 to 300 with an old scale of 2 gives 3.0, while an
                        // old scale of 3 gives 4.5, clamped to 3.5.
                        this.instance.mScale = (this.instance.mNewDist / this.instance.mOldDist) * this.instance.mOldScale;
                        if (this.instance.mScale > 3.5f) {
                            this.instance.mScale = 3.5f;
                        }
                        if (this.instance.mScale < 0.25f) {
                            this.instance.mScale = 0.25f;
                        }
                        this.instance.mGraffitiView.setScale(this.instance.mScale);
                        // Translation is recomputed from the pinch centre and its graffiti
                        // coordinate, both saved at pointer down.
                        this.instance.mGraffitiView.setTrans(this.instance.mGraffitiView.toTransX(this.instance.mTouchCentreX, this.instance.mToucheCentreXOnGraffiti), this.instance.mGraffitiView.toTransY(this.instance.mTouchCentreY, this.instance.mToucheCentreYOnGraffiti));
                        // Compares the current spacing itself, not its change, with 16.
                        if (Math.abs(this.instance.mNewDist) > 16.0f) {
                            this.instance.isActionMove = true;
                        }
                    }
                } else {
                    if (this.ignoreNextMove) {
                        this.ignoreNextMove = false;
                        this.instance.mTouchLastX = event.getX();
                        this.instance.mTouchLastY = event.getY();
                        return true;
                    }
                    // Pans by the delta since the previous event, added to the current
                    // translation.
                    float dx = event.getX() - this.instance.mTouchLastX;
                    float dy = event.getY() - this.instance.mTouchLastY;
                    this.instance.mGraffitiView.setTrans(this.instance.mGraffitiView.getTransX() + dx, this.instance.mGraffitiView.getTransY() + dy);
                    this.instance.mTouchLastX = event.getX();
                    this.instance.mTouchLastY = event.getY();
                    // The gesture counts as a move once either axis strays over 16 pixels from the
                    // down point, e.g. down at (100,100) and a move to (110,120) gives dy 20.
                    if (Math.abs((int) (event.getX() - this.downX)) > 16 || Math.abs((int) (event.getY() - this.downY)) > 16) {
                        this.instance.isActionMove = true;
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                this.instance.mTouchMode = this.instance.mTouchMode + 1;
                // Pinch baseline: the scale, the spacing and the midpoint of the first two
                // pointers, in screen and graffiti coordinates.
                this.instance.mOldScale = this.instance.mGraffitiView.getScale();
                this.instance.mOldDist = this.instance.spacing(event);
                this.instance.mTouchCentreX = (event.getX(0) + event.getX(1)) / 2.0f;
                this.instance.mTouchCentreY = (event.getY(0) + event.getY(1)) / 2.0f;
                this.instance.mToucheCentreXOnGraffiti = this.instance.mGraffitiView.toX(this.instance.mTouchCentreX);
                this.instance.mToucheCentreYOnGraffiti = this.instance.mGraffitiView.toY(this.instance.mTouchCentreY);
                this.ignoreNextMove = true;
                return true;
            default:
                return true;

        }
    }
}
