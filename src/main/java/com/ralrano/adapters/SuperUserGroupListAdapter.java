/*
 * Lists group records held as JSONObjects, each row showing the group name, creator and member
 * count, with an optional check icon. Selection is a list of group id strings: the constructor
 * seeds it, clickPosition toggles entries and getView reads it to pick each row's icon. Select-all
 * mode overrides every row with one shared icon, and leaving that mode empties the selection.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperUserGroupListAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Fixed at construction; decides whether the check icon is shown or removed from layout on
	 * every row.
	 */
	private boolean mShowCheckImg;
	private boolean mIsSelectAllMode;
	private Context mContext;
	/**
	 * Holds group ids compared with each row's "id" string, so entries must use the same text form
	 * as that field.
	 */
	private List<String> mSelectedItems = new ArrayList<>();  

	static class ViewHolder {

		private ImageView checkImg;
		private TextView groupName;
		private TextView creator;
		private TextView memberCount;
		private TextView lableTv;
	}
	
	/**
	 * Resource id 0 is passed because getView inflates its own row layout; memberEntities may be
	 * null, which leaves the selection empty.
	 */
	public SuperUserGroupListAdapter(Context context, List<JSONObject> list, boolean showCheckImg , List<SuperMemberEntity> memberEntities) {
		super(context, 0, list);
		this.mContext = context;
		this.mShowCheckImg = showCheckImg; 
		if(null != memberEntities){
			for(int i=0; i<memberEntities.size(); i++){
				SuperMemberEntity entity = memberEntities.get(i);
				if(1 == entity.getMemberType()){ ///群组
					mSelectedItems.add(entity.getMemberId()); 
				}
			}
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		final ViewHolder viewHolder;
		// Rows are inflated once and then recycled, with their child views cached in the
		// ViewHolder tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater layoutInflater = LayoutInflater.from(mContext);	
			convertView = layoutInflater.inflate(R.layout.v4_super_user_group_list_item, null);
			viewHolder.checkImg = (ImageView) convertView.findViewById(R.id.group_check_img); 
			viewHolder.groupName = (TextView) convertView.findViewById(R.id.super_user_group_name_tv);
			viewHolder.creator = (TextView) convertView.findViewById(R.id.super_user_group_creator_tv);
			viewHolder.lableTv = (TextView) convertView.findViewById(R.id.super_user_group_creator);
			viewHolder.memberCount = (TextView) convertView.findViewById(R.id.super_user_group_count_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {
			try { 
				
				// Visibility and icon are set on every bind, because a recycled row keeps whatever
				// state the previous item left on it.
				if(mShowCheckImg){
					viewHolder.checkImg.setVisibility(View.VISIBLE); 
				}else{
					viewHolder.checkImg.setVisibility(View.GONE); 
				}
				
				// In select-all mode the icon does not consult mSelectedItems, so every row looks
				// selected even when the list is empty.
				if(mIsSelectAllMode){
					viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_mid_selected); 
				} 
				else {
					String groupId = item.optString("id"); ///获取id
					if(mSelectedItems.contains(groupId)){
						viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected); 
					}else{
						viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal); 
					} 
				} 

				viewHolder.groupName.setText(item.optString("name"));
				
				String creator = GeneralTools.formatReturnValue(item.optString("creator"));
				// INVISIBLE rather than GONE keeps the label's space, so rows with and without a
				// creator line up.
				if (creator.equals("")) {
					viewHolder.lableTv.setVisibility(View.INVISIBLE);
				}else {
					viewHolder.lableTv.setVisibility(View.VISIBLE);
				}
				
				viewHolder.creator.setText(creator);

				// optInt yields 0 when "user_count" is absent or not numeric, so the text passed
				// in is a number such as "0" and not empty.
				String memberCount = GeneralTools.formatReturnValue((item.optInt("user_count")) + "");
				
				if (memberCount.equals("")) {
					viewHolder.memberCount.setText("");
				}else {
					viewHolder.memberCount.setText(memberCount
							+ mContext.getString(ralrano.core.R.string.memebers_people));
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return convertView;
	}

	/**
	 * Turning the mode on keeps the ids already chosen, turning it off discards them all; both
	 * cases redraw the list.
	 */
	public void setSelectAllMode(boolean model){
		this.mIsSelectAllMode = model; 
		if(!model){
			mSelectedItems.clear(); 
		}
		notifyDataSetChanged(); 
	}
	
	public boolean getSelectAllMode(){
		return mIsSelectAllMode; 
	} 
	
	/**
	 * Toggles membership: with ["a"], passing "a" gives [] and passing "b" gives ["a", "b"].
	 */
	public void clickPosition(String groupId) {
		try {
			if (mSelectedItems.contains(groupId)){
				mSelectedItems.remove(groupId); 
			}else{
				mSelectedItems.add(groupId); 
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} 
	
	public boolean isSelectedAtPosition(String groupId) {
		return mSelectedItems.contains(groupId); 
	}
	
	/**
	 * 当前选中的item个数
	 */
	public int getSelectCount() {
		return mSelectedItems.size(); 
	}

	/**
	 * Returns the live list, so changes made through it show in the rows at the next redraw.
	 */
	public List<String> getmSelectedItems() {
		return mSelectedItems;
	}
	
	/**
	 * Replaces the list by reference without redrawing; call notifyDataSetChanged afterwards to
	 * refresh the icons.
	 */
	public void setmSelectedItems(List<String> mUserList) {
		this.mSelectedItems = mUserList;
	}
 
}
