/*
 * Shows categories from JSON objects as an image with a name, puts an orange border on the
 * selected one and reports taps to an OnCategoryClickListener. With more than 10 categories the
 * list starts collapsed to nine categories plus an expand row. Expanding it shows every category
 * plus a trailing collapse row. getItemCount and getItemViewType both derive the rows from mIsOpen
 * and the list size, and onBindViewHolder fills each row by its view type.
 */
package com.ralrano.model.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {

    private List<JSONObject> mCategoryDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Index into mCategoryDatas of the bordered item; it starts at 0, the item drawn with the
     * fixed icon.
     */
    private int mCurrentSelectedPosition = 0;
    /**
     * Only matters when there are more than 10 categories, where it picks the collapsed or the
     * full layout.
     */
    private boolean mIsOpen;
    private OnCategoryClickListener mOnCategoryClickListener;

    public CategoryAdapter(Context context, List<JSONObject> categoryDatas) {
        this.mContext = context;
        this.mCategoryDatas = categoryDatas;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * Only stores the flag; rows change once the caller notifies the adapter.
     */
    public void setOpen(boolean mIsOpen) {
        this.mIsOpen = mIsOpen;
    }

    /**
     * Like setOpen, this does not redraw; old and new borders update on the next notify.
     */
    public void setCurrentSelectedPosition(int mCurrentSelectedPosition) {
        this.mCurrentSelectedPosition = mCurrentSelectedPosition;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener mOnCategoryClickListener) {
        this.mOnCategoryClickListener = mOnCategoryClickListener;
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(mInflater.inflate(R.layout.item_category_new, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryHolder holder, int i) {
        // Captured as final so each click listener reports the index the row had when bound.
        final int position = holder.getAdapterPosition();
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            final JSONObject data = mCategoryDatas.get(position);
            // The first entry always gets a fixed drawable; its icon field is not loaded.
            if(position == 0){
                holder.mImg.setImageResource(R.drawable.icon_category_all);
            }else {
                MPSImageLoader.showHttpImageNotAnim(data.optString("icon"), holder.mImg);
            }

            holder.mName.setText(data.optString("name"));
            if(mCurrentSelectedPosition == position){
                holder.mImg.setBorderColor(Color.parseColor("#F56F0E"));
            }else {
                holder.mImg.setBorderColor(Color.WHITE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   mCurrentSelectedPosition = position;
                    // A full redraw is needed so the previously selected row's border goes back to
                    // white.
                    CategoryAdapter.this.notifyDataSetChanged();
                    if(mOnCategoryClickListener != null){
                        mOnCategoryClickListener.OnCategoryItemClick(data,position);
                    }
                }
            });

        } else if (viewType == 1) {

            holder.mImg.setImageResource(R.drawable.icon_category_show_all);
            holder.mName.setText("显示全部");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // Expanding switches getItemCount from 10 to size + 1, so the redraw replaces
                   // this row with category 9 and appends the collapse row.
                   mIsOpen = true;
                    CategoryAdapter.this.notifyDataSetChanged();
                    if(mOnCategoryClickListener != null){
                        mOnCategoryClickListener.OnAdapterOpen(mIsOpen);
                    }
                }
            });

        } else {

            holder.mImg.setImageResource(R.drawable.icon_category_show_all);
            holder.mName.setText("收起");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIsOpen = false;
                    CategoryAdapter.this.notifyDataSetChanged();
                    if(mOnCategoryClickListener != null){
                        mOnCategoryClickListener.OnAdapterOpen(mIsOpen);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example with 15 categories: collapsed, rows 0 to 8 are type 0 and row 9 is the expand
        // row (type 1); open, rows 0 to 14 are type 0 and row 15 is the collapse row (type 2).
        if (mCategoryDatas.size() > 10) {
            if (mIsOpen) {
                if (position > (mCategoryDatas.size() - 1)) {
                    return 2;
                } else {
                    return 0;
                }
            } else {
                if (position == 9) {
                    return 1;
                } else {
                    return 0;
                }
            }
        } else {
            return 0;
        }

    }

    @Override
    public int getItemCount() {
        // Collapsed, the 10 rows are nine categories plus the expand row, so categories from index
        // 9 on are hidden.
        if (mCategoryDatas.size() > 10) {
            if (mIsOpen) {
                return mCategoryDatas.size() + 1;
            } else {
                return 10;
            }
        }
        return mCategoryDatas.size();
    }

    static class CategoryHolder extends RecyclerView.ViewHolder {

        RoundedImageView mImg;
        TextView mName;

        public CategoryHolder(View itemView) {
            super(itemView);
            mImg = (RoundedImageView) itemView.findViewById(R.id.img);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }

    /**
     * Callbacks run after the adapter has already updated its own state and requested a redraw.
     */
    public interface  OnCategoryClickListener{

        void OnCategoryItemClick(JSONObject data, int position);

        void OnAdapterOpen(boolean isOpen);
    }
}
