/*
 * Lists the names of a JSON array of subcategories, followed by one extra row that asks to go back
 * up a level. Taps go to an OnSubCateClickListener: a subcategory tap passes the item and its
 * index, and the last row calls onBackClick. The tapped subcategory is drawn with a selected
 * background and white text. Loading a new array clears the selection.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubHolder> {

    private JSONArray mSubCategory;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * -1 means no subcategory is highlighted; any value of at least the array length matches no
     * subcategory row.
     */
    private int mCurrentSelectedPosition = -1;
    private OnSubCateClickListener mOnSubCateClickListener;

    public SubCategoryAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public void setOnSubCateClickListener(OnSubCateClickListener mOnSubCateClickListener) {
        this.mOnSubCateClickListener = mOnSubCateClickListener;
    }

    public void setSubCategory(JSONArray subCategory) {
        this.mSubCategory = subCategory;
        // A new array starts with nothing selected, so an old index cannot highlight an unrelated
        // item.
        mCurrentSelectedPosition = -1;
    }

    public void setCurrentSelectedPosition(int position) {
        // Does not redraw; the highlight moves on the next notify.
        this.mCurrentSelectedPosition =position;;
    }

    @Override
    public SubHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new SubHolder(mInflater.inflate(R.layout.item_sub_category, parent, false));
    }

    @Override
    public void onBindViewHolder(SubHolder holder, int i) {

        final int position = holder.getAdapterPosition();
        // Indexes below the array length are subcategories; the single row after them is the back
        // row.
        if(position <= mSubCategory.length()-1){
            final JSONObject subCate = mSubCategory.optJSONObject(position);
            holder.mName.setText(subCate.optString("name"));
            // Default style is set first because holders are reused and may still carry the
            // selected look.
            holder.mName.setBackgroundResource(R.drawable.sub_category_bg);
            holder.mName.setTextColor(Color.BLACK);
            if(mCurrentSelectedPosition == position){
                holder.mName.setBackgroundResource(R.drawable.sub_category_selected_bg);
                holder.mName.setTextColor(Color.WHITE);
            }
            holder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnSubCateClickListener != null){
                        // The selection only changes when a listener is set; the listener runs
                        // before the highlight moves.
                        mOnSubCateClickListener.onSubCateClick(subCate,position);
                        mCurrentSelectedPosition = position;
                        SubCategoryAdapter.this.notifyDataSetChanged();
                    }
                }
            });

        }else {
            holder.mName.setText("返回上级");
            holder.mName.setBackgroundResource(R.drawable.sub_category_back_bg);
            holder.mName.setTextColor(Color.WHITE);
            holder.mName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mOnSubCateClickListener != null){
                        mOnSubCateClickListener.onBackClick();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row more than the array length, for the back row; with no array set there are no
        // rows, not even the back row.
        return mSubCategory == null ? 0 : mSubCategory.length() + 1;
    }

    static class SubHolder extends RecyclerView.ViewHolder {

        TextView mName;

        public SubHolder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.name);
        }
    }


    public interface OnSubCateClickListener {

        void onSubCateClick(JSONObject subCate, int position);

        void onBackClick();
    }
}
