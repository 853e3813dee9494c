/*
 * A paint source that is either a solid ARGB colour or a bitmap shader. applyTo sets up a Paint
 * from whichever is set, and a bitmap takes priority; tile modes default to MIRROR.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * 画笔颜色：纯色或图片
 */
public class GraffitiColor {
    private int mColor;
    private Bitmap mBitmap;
    private Shader.TileMode mTileX = Shader.TileMode.MIRROR;
    private Shader.TileMode mTileY = Shader.TileMode.MIRROR;

    public GraffitiColor(int color) {
        mColor = color;
    }

    public void setColor(int color) {
        mColor = color;
        // Clearing the bitmap makes the solid colour take effect again in applyTo.
        mBitmap = null;
    }

    public int getColor() {
        return mColor;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public void setShader(Bitmap bitmap, Shader.TileMode tileX, Shader.TileMode tileY) {
        mBitmap = bitmap;
        mTileX = tileX;
        mTileY = tileY;
    }

    /**
     * With a bitmap, a new shader is built on every call and placed by the given matrix. In the
     * colour branch, any shader already on the paint is left in place.
     */
    public void applyTo(Paint paint, Matrix matrix) {
        if (mBitmap != null) {
            BitmapShader shader = new BitmapShader(mBitmap, mTileX, mTileY);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        } else {
            paint.setColor(mColor);
        }
    }

    /**
     * The copy shares the same Bitmap object; the pixels are not duplicated.
     */
    public GraffitiColor copy() {
        GraffitiColor c = new GraffitiColor(mColor);
        c.mBitmap = mBitmap;
        c.mTileX = mTileX;
        c.mTileY = mTileY;
        return c;
    }
}
