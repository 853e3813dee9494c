/*
 * Binds question rows for a sortable survey question list, each showing a number derived from its
 * position and the question content. Edit mode shows delete and sort icons. A delete click removes
 * the item from the list shared with the ArrayAdapter superclass and refreshes, which renumbers
 * every later row.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperCreateEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

/**
 * 超级-->创建大学-->创建问卷 题目排序列表适配器
 *
 */
public class SuperCreateSurveySortListAdapter extends ArrayAdapter<SuperCreateEntity> {

	private Context mContext;//上下文
	
	/**
	 * Same list given to the superclass, so removing from it changes what getItem and getCount
	 * return.
	 */
	private List<SuperCreateEntity> mListDatas;//列表数据
	
	private boolean mEditable;//是否允许编辑
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 控件数据	
	 */
	public SuperCreateSurveySortListAdapter(Context context, 
			List<SuperCreateEntity> datas) {
		super(context, 0, datas);
		this.mContext = context;
		this.mListDatas = datas;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SuperCreateEntity data = getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			convertView = View.inflate(mContext, R.layout.v4_create_survey_sort_list_item, null);
			holder = new ViewHolder();
			holder.deleteIcon = (ImageView) convertView.findViewById(R.id.item_delete_icon);
			holder.sortIcon = (ImageView) convertView.findViewById(R.id.item_sort_icon);
			holder.itemIndex = (TextView) convertView.findViewById(R.id.item_index);
			holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(mEditable) {
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.sortIcon.setVisibility(View.VISIBLE);
		} else {
			holder.deleteIcon.setVisibility(View.GONE);
			holder.sortIcon.setVisibility(View.GONE);
		}
		
		if(null != data) {
			// The number comes from the position, not from the entity: position 0 shows as 1, and
			// after a deletion the remaining rows renumber on refresh.
			holder.itemIndex.setText(getContext().getString(ralrano.core.R.string.survey_chapter_text, position + 1));
			holder.itemTitle.setText(data.getContent());
			
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    if(GKUtils.isFastDoubleClick()) {
                        return;
                    }
					// Removes the item at the position captured at bind time, then refreshes so
					// that numbers and click listeners are rebound.
					mListDatas.remove(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}
	
	class ViewHolder {
		/** item删除按钮 */
		ImageView deleteIcon;
		/** item排序按钮 */
		ImageView sortIcon;
		/** item索引指示 */
		TextView itemIndex;
		/** item标题 */
		TextView itemTitle;
	}
	
	/**
	 * 设置是否可编辑
	 * @param editable true:可编辑
	 */
	public void setEditale(boolean editable) {
		// Only sets the flag read by getView; the refresh is what shows or hides the icons.
		mEditable = editable;
		notifyDataSetChanged();
	}
	
	/**
	 * 获取是否可编辑
	 * @return true:可编辑
	 */
	public boolean getEditable(){
		return mEditable;
	}
	
	public interface OnListStatusCallback {
		
		/**
		 * 当前列表拥有数据
		 */
		void onFillCallback();
		
		/**
		 * 当前列表无数据
		 */
		void onEmptyCallback();
		
	}
}
