/*
 * Binds a pick list of users from JSON objects and tracks which user ids are selected. The
 * selection starts from the given members of type 0 and changes only through clickPosition, which
 * toggles an id and redraws. getView and isSelectedAtPosition both look ids up in mSelectedItems.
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
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SuperCreateUserAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;//上下文
	
	/** 已选中条目的id */
	private List<String> mSelectedItems = new ArrayList<String>();
	
	/**
	 * 构造函数
	 * @param context 上下文 
	 * @param datas 列表数据	
	 */
	public SuperCreateUserAdapter(Context context, List<JSONObject> datas, 
			List<SuperMemberEntity> selectedMembers) {
		super(context, 0, datas);
		this.mContext = context;
		
		if(null != selectedMembers) {
			for(int i = 0; i < selectedMembers.size(); i++) {
				SuperMemberEntity entity = selectedMembers.get(i);
				// Only members of type 0 seed the selection; others are skipped.
				if(0 == entity.getMemberType()) {
					mSelectedItems.add(entity.getMemberId());
				}
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = getItem(position);
		ViewHolder holder = null;
		if(null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_super_create_add_user_item, null);
			holder.userHead = (RoundedImageView) convertView.findViewById(R.id.user_head);
			holder.userDeaultHead = (TextView) convertView.findViewById(R.id.user_head_default);
			holder.userCb = (ImageView) convertView.findViewById(R.id.ic_user_check);
			holder.username = (TextView) convertView.findViewById(R.id.user_name);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(null != data) {
			String username = data.optString("real_name");
			String accountName = data.optString("account_name");;
			// optString returns an empty string for a missing field; the literal "null" is treated
			// the same way, and both fall back to account_name.
			if(GeneralTools.isEmpty(username) || "null".equals(username)) {
				username = accountName;
			}
			holder.username.setText(username);
			
			String imageUrl = data.optString("icon");//用户头像
			if(GeneralTools.isEmpty(imageUrl) || "null".equals(imageUrl)) {
				holder.userHead.setVisibility(View.GONE);
				holder.userDeaultHead.setVisibility(View.VISIBLE);
				// Without an icon, the row shows the first letter of the name upper-cased in the
				// default locale, so "li" shows "L"; an empty name shows nothing.
				holder.userDeaultHead.setText(username.isEmpty() ? "" : username.toUpperCase(Locale.getDefault()).substring(0, 1));
			} else {
				holder.userHead.setVisibility(View.VISIBLE);
				holder.userDeaultHead.setVisibility(View.GONE);
				MPSImageLoader.showHttpImage(imageUrl, holder.userHead, 90, 90);
			}
			
			String id = data.optString("id");
			// Selection is keyed by id, so the check state follows the user rather than the row
			// position.
			if(mSelectedItems.contains(id)) {
				holder.userCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
			} else {
				holder.userCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
			}
		}
		return convertView;
	}
	
	/**
	 * 当前点击状态转换
	 * @param id 点击item的id
	 */
	public void clickPosition(String id) {
		try {
			// Toggles the id: a selected id is removed and an unselected one is added, then the
			// redraw updates the check icons.
			if(mSelectedItems.contains(id)) {
				mSelectedItems.remove(id);
			} else {
				mSelectedItems.add(id);
			}
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回指定item是否选中
	 * @param id item id
	 * @return true:指定item已经选中
	 */
	public boolean isSelectedAtPosition(String id) {
		// Takes an id despite its name and returns true only if that id is currently selected.
		return mSelectedItems.contains(id);
	}
	
	private class ViewHolder {
		
		/** user头像 */
		RoundedImageView userHead;
		/** user头像默认 */
		TextView userDeaultHead;
		/** user选择框 */
		ImageView userCb;
		/** 用户名 */
		TextView username;
	}

}
