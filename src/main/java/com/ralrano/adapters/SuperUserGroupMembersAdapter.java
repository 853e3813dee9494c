/*
 * Binds group member records to swipeable rows in a SwipeMenuListView, each showing an
 * initial-letter avatar, name, phone, group names and an admin label. Each item is read as a
 * JSONObject whatever T is, the parent must be a SwipeMenuListView and the context an Activity,
 * because getView casts all three. On first inflation each row's content is wrapped in a
 * SwipeMenuLayout with a delete menu. Tapping delete closes that menu and forwards the row
 * position to the listener given to setmOnSwipeMenuClickListener.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.listeners.SwipeListeners;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;
import ralrano.core.swipemenulistview.SwipeMenuLayout;
import ralrano.core.swipemenulistview.SwipeMenuListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperUserGroupMembersAdapter<T> extends BaseAdapter {

	static class ViewHolder {
		public RoundedImageView headImv;
		public TextView headSexName;
		TextView nameTv;
		public TextView phoneTv;
		public TextView groupTv;
		TextView adminTv;
		public SwipeMenuLayout swipeMenuLayout;
	}

	private Context mContext;
	private List<T> adapterData;
	/**
	 * May stay null; delete taps are then ignored and the menu stays open.
	 */
	private SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener;

	public SuperUserGroupMembersAdapter(Context context, List<T> adapterData) {
		// A null list is rejected here so getCount and getItem never have to check for it.
		if (adapterData == null) {
			throw new IllegalArgumentException();
		}
		mContext = context;
		this.adapterData = adapterData;
	}

	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public Object getItem(int i) {
		return adapterData.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The interpolators passed to each SwipeMenuLayout come from this parent, so the cast
		// fails for any other list type.
		SwipeMenuListView swipeMenuListView = (SwipeMenuListView) parent;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder holder;// 防止cell在onCreate时不停的调用的优化
		if (view == null) {
			view = inflater.inflate(R.layout.v4_item_user_group_members, null);
			holder = new ViewHolder();
			holder.headImv = (RoundedImageView) view.findViewById(R.id.head_bt);
			holder.headSexName = (TextView) view.findViewById(R.id.head_sex_name_tv);
			holder.nameTv = (TextView) view.findViewById(R.id.name_tv);
			holder.phoneTv = (TextView) view.findViewById(R.id.phone_tv);
			holder.groupTv = (TextView) view.findViewById(R.id.group_tv);
			holder.adminTv = (TextView) view.findViewById(R.id.admin_tv);
			View friendMenu = inflater.inflate(R.layout.v4_item_swipe_menu, null);
			ViewGroup viewGroup = (ViewGroup)view.findViewById(R.id.container);
			// The menu container is detached from the row and handed to the SwipeMenuLayout, which
			// is then added back into the container view.
			ViewGroup parentContainer = (ViewGroup)view.findViewById(R.id.menu_friends_container);
			((ViewGroup) view).removeView(parentContainer);
			holder.swipeMenuLayout = new SwipeMenuLayout(mContext, parentContainer , friendMenu, swipeMenuListView.getCloseInterpolator(),
					swipeMenuListView.getOpenInterpolator());
			holder.swipeMenuLayout.setTag(SwipeMenuLayout.TAG);
			//动态设置HeadImv的宽高
			holder.headImv.getLayoutParams().width = (int)(GeneralTools.getScreenWidth(((Activity)mContext))*0.2f);
			holder.headImv.getLayoutParams().height = holder.headImv.getLayoutParams().width;
			//设置内边距
			int pad = GeneralTools.dip2px(mContext, 8);
			holder.headImv.setPadding(pad, pad, pad, pad);
			
			viewGroup.addView(holder.swipeMenuLayout);
			view.setTag(holder);
		} else {// 不加if判断的话，每次都会调用cell的onCreate方法，相当耗时
			holder = (ViewHolder) view.getTag();
		}
		JSONObject jmember = (JSONObject) adapterData.get(position);
		
		// The admin label shows on rows whose "role_id" equals the role id stored in preferences
		// under the same key.
		String userRoleId = Preferences.getString("role_id", "");
		String itemRoleId = jmember.optString("role_id");
		if (userRoleId.equals(itemRoleId)) {
			holder.adminTv.setVisibility(View.VISIBLE);
	    } else {
	    	holder.adminTv.setVisibility(View.GONE);
	    }
		
		String realName = jmember.optString("real_name");
		holder.nameTv.setText(realName);
		try {
			// When "group_info" is absent optJSONArray gives null, group.length() throws, and the
			// catch below clears the text.
			JSONArray group = jmember.optJSONArray("group_info");
			StringBuilder sb = new StringBuilder();
			String tempGroup = mContext.getString(ralrano.core.R.string.member_group);
			sb.append(tempGroup);
			// Names are appended last to first, with ";" between names. For [A, B]
			// this gives prefix + "B;A".
			for (int j = group.length() - 1;j >= 0; j--) {
				String groupName = group.optJSONObject(j).optString("name");
				if (groupName == null || groupName.equals(""))
					continue;
				if (sb.length() > tempGroup.length())
					sb.append(";");
				sb.append(groupName);
			}

			// If every name was empty only the prefix remains, and the row then shows nothing
			// instead of a bare label.
			if (sb.toString().equals(tempGroup)) {
				holder.groupTv.setText("");
			}else {
				holder.groupTv.setText(sb);
			}

			sb.setLength(0);
		} catch (Exception e) {
			holder.groupTv.setText("");
		}

		holder.nameTv.setText(realName);

		// The first character, upper-cased, is the avatar text; "anna" gives "A", an empty name
		// gives "".
		String nameT = (realName == null || realName.equals("") || realName.length() < 1) ? "" : realName.substring(0, 1).toUpperCase();

		holder.headSexName.setText(nameT);

		// 处理电话号码获取
		String phone = jmember.optString("phone", "").trim();
		// A JSON null read with optString comes back as the text "null", which is blanked here
		// instead of shown as a phone number.
		if (phone.equals("null")) {
			phone = "";
		}
		holder.phoneTv.setText(phone);

		String headerUrl = jmember.optString("icon");
		GeneralTools.setUserHeader(headerUrl, holder.headImv, holder.headSexName);
		
		//滑动按钮//
		ImageView deleteImg = (ImageView)holder.swipeMenuLayout.getMenuView().findViewById(R.id.delete_imv);
		// The listener is set on every bind so that, on a recycled row, it reports this row's
		// position and not an earlier one.
		deleteImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Taps that GKUtils.isFastDoubleClick flags as repeats are dropped, so one tap
				// does not fire the listener twice.
				if (GKUtils.isFastDoubleClick()) {
					return;
				}
				if (mOnSwipeMenuClickListener != null) {
					// The menu is closed before the callback, so the row is back in its rest state
					// while the listener acts on the position.
					holder.swipeMenuLayout.smoothCloseMenu();
					mOnSwipeMenuClickListener.onClick(view, position);
				}
			}
		});
		
		return view;
	}

	public SwipeListeners.OnSwipeMenuClickListener getmOnSwipeMenuClickListener() {
		return mOnSwipeMenuClickListener;
	}

	public void setmOnSwipeMenuClickListener(
			SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener) {
		this.mOnSwipeMenuClickListener = mOnSwipeMenuClickListener;
	}

}
