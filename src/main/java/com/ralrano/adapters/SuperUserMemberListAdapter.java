/*
 * Binds member search results as rows showing name, role, organization and an optional checkbox.
 * Selection is kept in two parallel lists: member ids in mSelectedItems and their JSON objects in
 * mSelectedJsons. clickPosition toggles both lists by id and rebinds. Select-all mode draws every
 * row with the partly-selected image regardless of the id list, and leaving that mode clears both
 * lists. The first constructor seeds the selection from entities of member type 0; the second
 * starts empty with a given select-all mode.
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
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索成员列表界面的适配器
 *
 */
public class SuperUserMemberListAdapter extends ArrayAdapter<JSONObject> {
	private Context mContext;
	private boolean mShowCheckImg;
	/**
	 * Row ids are checked against this list with contains() on every bind.
	 */
	private List<String> mSelectedItems = new ArrayList<String>();
	/**
	 * Kept in step with mSelectedItems and matched by each object's "id" field.
	 */
	private List<JSONObject> mSelectedJsons = new ArrayList<JSONObject>();
	
	private boolean mIsSelectAllMode;
	
	public SuperUserMemberListAdapter(Context context,
			List<JSONObject> objects, boolean showCheckImg, List<SuperMemberEntity> entitys) {
		super(context, 0, objects);
		this.mContext = context;
		this.mShowCheckImg = showCheckImg;
		
		// Only member type 0 entries are seeded. If an entity's stored JSON fails to parse, its id
		// is still added, so the two lists can differ in length.
		if (entitys != null) {
			for (int i = 0; i < entitys.size(); i++) {
				SuperMemberEntity en = entitys.get(i);
				//如果是成员实体
				if (en.getMemberType() == 0) {
					mSelectedItems.add(en.getMemberId());
					
					try {
						JSONObject itemJsonObj = new JSONObject(en.getMemberJson());
						this.mSelectedJsons.add(itemJsonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public SuperUserMemberListAdapter(Context context,
			List<JSONObject> objects, boolean showCheckImg, boolean isSelect) {
		super(context, 0, objects);
		this.mContext = context;
		this.mShowCheckImg = showCheckImg;
		this.mIsSelectAllMode = isSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jsonObj = getItem(position);
		View contentView;
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			contentView = LayoutInflater.from(mContext).inflate(R.layout.v4_super_user_member_list_item, null);
			viewHolder.checkImg = (ImageView) contentView.findViewById(R.id.member_check_img);
			viewHolder.name = (TextView) contentView.findViewById(R.id.super_user_member_name_tv);
			viewHolder.job = (TextView) contentView.findViewById(R.id.super_user_member_job_tv);
			viewHolder.department = (TextView) contentView.findViewById(R.id.super_user_member_department_tv);
			contentView.setTag(viewHolder);
		} else {
			contentView = convertView;
			viewHolder = (ViewHolder) contentView.getTag();
		}

		if (jsonObj != null) {
			try {
				if (mShowCheckImg) {
					viewHolder.checkImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.checkImg.setVisibility(View.GONE);
				}
				// In select-all mode the id list is ignored, and every row shows the same
				// partly-selected image.
				if (mIsSelectAllMode) {
					//如果是全选模式
					viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_mid_selected);
				} else {
					String id = jsonObj.optString("id");
					if (mSelectedItems.contains(id)) {
						viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
					} else {
						viewHolder.checkImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
					}
				}
				
				viewHolder.name.setText(GeneralTools.getMemberName(jsonObj));
				String department = GeneralTools.formatReturnValue(jsonObj.optString("organization"));
				viewHolder.department.setText(department);
		
				String job = GeneralTools.formatReturnValue(jsonObj.optString("role_name"));
				// For the role name 学员 the job view becomes INVISIBLE rather than GONE, so it
				// keeps its space in the layout.
				if (job.equals("学员")) {
					viewHolder.job.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.job.setVisibility(View.VISIBLE);
					viewHolder.job.setText(job);
				}
				
            } catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return contentView;
	}
	
	private class ViewHolder {
		private ImageView checkImg;
		private TextView name;
		private TextView job;
		private TextView department;
	}
	
	/**
	 * 设置选择模式
	 * @param selectAll	true为全选，false为取消全选并清空已选
	 */
	public void setSelectAllMode(boolean selectAll) {
		// true keeps the current id and JSON lists. false empties both before rebinding.
		this.mIsSelectAllMode = selectAll;
		if (!mIsSelectAllMode) {
			mSelectedItems.clear();
			mSelectedJsons.clear();
		}
		this.notifyDataSetChanged();
	}
	
	public boolean getSelectAllMode() {
		return mIsSelectAllMode;
	}
	
	public void clickPosition(String id, JSONObject json) {
		try {
			//已经处于选中状态了
			if (mSelectedItems.contains(id)) {
				mSelectedItems.remove(id);
				JSONObject sj = null;
				for (Iterator<JSONObject> iterator = mSelectedJsons.iterator(); iterator.hasNext();) {
					JSONObject temp = iterator.next();
					String tempId = temp.optString("id");
					if (tempId.equals(id)) {
						sj = temp;
						break;
					}
				}
				mSelectedJsons.remove(sj);
				
			} else {
				// contains() was false here, so adding cannot create a duplicate id.
				mSelectedItems.add(id);
				mSelectedJsons.add(json);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isSelectedAtPosition(String id) {
		return mSelectedItems.contains(id);
	}
	
	public int getSelectCount() {
		// Counts selected ids only. Rows shown as selected in select-all mode are not included in
		// this count.
		return mSelectedItems.size();
	}

	public List<String> getmSelectedItems() {
		// Returns the live list, so changes a caller makes to it alter which rows getView draws as
		// selected.
		return mSelectedItems;
	}

	public void setmSelectedItems(List<String> mSelectedItems) {
		// Replaces only the id list. mSelectedJsons is left as it was, so callers setting one list
		// normally set the other too.
		this.mSelectedItems = mSelectedItems;
	}

	public List<JSONObject> getmSelectedJsons() {
		return mSelectedJsons;
	}

	public void setmSelectedJsons(List<JSONObject> mSelectedJsons) {
		this.mSelectedJsons = mSelectedJsons;
	}
	
}
