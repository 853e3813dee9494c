/*
 * Shows every category from a list of JSON objects as an image with a name, with no expand or
 * collapse rows. It puts an orange border on the selected item and reports taps to an
 * OnCategoryClickListener. A tap updates the selection and redraws all rows before calling the
 * listener.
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

public class CategoryAdapterForLvmi extends RecyclerView.Adapter<CategoryAdapterForLvmi.CategoryHolder> {

	private List<JSONObject> mCategoryDatas;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Index of the bordered item; starts at 0, the item shown with the fixed icon.
	 */
	private int mCurrentSelectedPosition = 0;
	private OnCategoryClickListener mOnCategoryClickListener;

	public CategoryAdapterForLvmi(Context context, List<JSONObject> categoryDatas) {
		this.mContext = context;
		this.mCategoryDatas = categoryDatas;
		this.mInflater = LayoutInflater.from(this.mContext);
	}

	public void setCurrentSelectedPosition(int mCurrentSelectedPosition) {
		this.mCurrentSelectedPosition = mCurrentSelectedPosition;
	}

	public void setOnCategoryClickListener(OnCategoryClickListener mOnCategoryClickListener) {
		this.mOnCategoryClickListener = mOnCategoryClickListener;
	}

	/**
	 * Replaces the list without notifying, so the caller must trigger a redraw; getItemCount reads
	 * the new size from then on.
	 */
	public void setCategoryDatas(List<JSONObject> categoryDatas) {
		this.mCategoryDatas = categoryDatas;
	}

	@Override
	public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CategoryHolder(mInflater.inflate(R.layout.item_category_new_for_lvmi,
				parent, false));
	}

	@Override
	public void onBindViewHolder(CategoryHolder holder, int i) {
		// Kept final for the click listener, so a tap reports the index at bind time.
		final int position = holder.getAdapterPosition();
		int viewType = getItemViewType(position);
		if (viewType == 0) {
			final JSONObject data = mCategoryDatas.get(position);
			// Index 0 always uses a fixed drawable instead of loading the entry's icon.
			if (position == 0) {
				holder.mImg.setImageResource(R.drawable.icon_category_all);
			} else {
				MPSImageLoader.showHttpImageNotAnim(data.optString("icon"),
						holder.mImg);
			}

			holder.mName.setText(data.optString("name"));
			if (mCurrentSelectedPosition == position) {
				holder.mImg.setBorderColor(Color.parseColor("#F56F0E"));
			} else {
				holder.mImg.setBorderColor(Color.WHITE);
			}
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentSelectedPosition = position;
					// Redraws every row so the old selection loses its orange border.
					CategoryAdapterForLvmi.this.notifyDataSetChanged();
					if (mOnCategoryClickListener != null) {
						mOnCategoryClickListener.OnCategoryItemClick(data, position);
					}
				}
			});

		}
	}

	@Override
	public int getItemViewType(int position) {
		// A single row type; the view-type check in onBindViewHolder therefore always takes the
		// category branch.
		return 0;
	}

	@Override
	public int getItemCount() {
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

	public interface OnCategoryClickListener {

		void OnCategoryItemClick(JSONObject data, int position);
	}
}
