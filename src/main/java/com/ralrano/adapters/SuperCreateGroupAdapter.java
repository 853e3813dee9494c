/*
 * Renders a list of group JSON objects as rows with a name and a check icon, and tracks which
 * group ids are checked. The constructor seeds the checked ids from the given members whose type
 * is 1. clickPosition toggles an id and redraws, and isSelectedAtPosition reports the state to
 * callers. Selection is keyed by the item's "id" string rather than by row position, so it follows
 * an item even if the list order changes.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperCreateGroupAdapter extends ArrayAdapter<JSONObject> {
	private Context mContext;
	/**
	 * Checked group ids, compared with String.equals; their order has no effect on display.
	 */
	private List<String> mSelectedItems = new ArrayList<String>();

	public SuperCreateGroupAdapter(Context context, List<JSONObject> objects, List<SuperMemberEntity> selectedMembles) {
		super(context, 0, objects);
		mContext = context;
		
		if (selectedMembles != null) {
			for (int i = 0; i < selectedMembles.size(); i++) {
				SuperMemberEntity entity = selectedMembles.get(i);
				// member type 1 marks a group
				if (1 == entity.getMemberType()) {
					mSelectedItems.add(entity.getMemberId());
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		JSONObject obj = getItem(position);
		if (convertView == null) {
			h = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_super_create_add_group_item, null);
			h.groupCb = (ImageView) convertView.findViewById(R.id.ic_group_check);
			h.groupName = (TextView) convertView.findViewById(R.id.group_name);
			// The holder caches the child views so recycled rows skip the findViewById lookups.
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		if (obj != null) {
			String title = obj.optString("name");
			h.groupName.setText(title);
		}
		String id = obj.optString("id");
		// Both branches set the icon because a recycled row may still show the check state of the
		// item it displayed before.
		if (mSelectedItems.contains(id)) {
			h.groupCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
		}else {
			h.groupCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView groupCb;
		private TextView groupName;
	}
	
	/**
	 * Despite the name, this toggles by group id: present ids are removed, absent ones added, then
	 * notifyDataSetChanged redraws the visible rows so their icons match.
	 */
	public void clickPosition(String id) {
		try {
			if (mSelectedItems.contains(id)) {
				mSelectedItems.remove(id);
			} else {
				mSelectedItems.add(id);
			}
			this.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSelectedAtPosition(String id){
		return mSelectedItems.contains(id);
	}

}
