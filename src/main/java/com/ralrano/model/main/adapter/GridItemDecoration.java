/*
 * Spaces and colours a grid list: getItemOffsets gives each cell its share of the column gap, plus
 * a top gap on every row but the first. onDraw fills a strip to the right of and below each child
 * with the builder's colour. Builder collects the colour and pixel sizes, and the private
 * constructor copies them into final fields and one fill Paint.
 */
package com.ralrano.model.main.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格列表的分割线：列之间留 horSize，行之间留 verSize（像素），空隙用 color 填充。
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHorSize;
    private final int mVerSize;
    private final Paint mPaint;

    private GridItemDecoration(Builder builder) {
        mHorSize = builder.mHorSize;
        mVerSize = builder.mVerSize;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(builder.mColor);
    }

    /**
     * Any layout manager other than GridLayoutManager counts as one column, so a linear list gets
     * only the vertical gaps.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        return lm instanceof GridLayoutManager ? ((GridLayoutManager) lm).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // An item being removed has no adapter position (-1) and keeps a zero offset.
        if (position < 0) {
            return;
        }
        int spanCount = getSpanCount(parent);
        // Assumes every item spans one column; with larger span sizes the column and first-row
        // tests no longer match the layout.
        int column = position % spanCount;
        // 每列分到同样宽的空隙：左列右边和右列左边合起来是 horSize
        outRect.left = column * mHorSize / spanCount;
        // Example, spanCount 3 and horSize 30: column 0 gets left 0, right 20; column 1 gets left
        // 10, right 10; column 2 gets left 20, right 0. Each pair of neighbours adds up to 30, and
        // every cell loses 20 px of width. Integer division still sums exactly: with horSize 10
        // the pairs are 7+3 and 4+6.
        outRect.right = mHorSize - (column + 1) * mHorSize / spanCount;
        // Positions 0 to spanCount-1 form the first row and get no top gap.
        outRect.top = position >= spanCount ? mVerSize : 0;
        outRect.bottom = 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int right = child.getRight() + params.rightMargin;
            int bottom = child.getBottom() + params.bottomMargin;
            c.drawRect(right, child.getTop(), right + mHorSize, bottom, mPaint);
            c.drawRect(child.getLeft(), bottom, right + mHorSize, bottom + mVerSize, mPaint);
        }
    }

    public static class Builder {
        private final Context mContext;
        private int mColor;
        private int mHorSize;
        private int mVerSize;

        public Builder(Context context) {
            mContext = context;
        }

        /** @param colorRes 颜色资源 */
        public Builder color(int colorRes) {
            // Turns the resource id into a colour value; without this call the colour stays 0,
            // which is fully transparent.
            mColor = ContextCompat.getColor(mContext, colorRes);
            return this;
        }

        public Builder horSize(int px) {
            mHorSize = px;
            return this;
        }

        public Builder verSize(int px) {
            mVerSize = px;
            return this;
        }

        public GridItemDecoration build() {
            return new GridItemDecoration(this);
        }
    }
}
