/*
 * Shows one row per group with its name, member count, creator name and a hidden creation date,
 * inside a swipe menu row. The menu layout comes from the resource id given to the constructor.
 * For each new row, getView builds it by moving the row's content into a SwipeMenuLayout next to
 * that menu. On every bind it refills the texts and rebinds the two menu buttons, delete_lay and
 * cat_tv. Both buttons report the position to the same optional callback. The parent must be a
 * SwipeMenuListView and the context an Activity, because both are cast.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.listeners.SwipeListeners;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import ralrano.core.swipemenulistview.SwipeMenuLayout;
import ralrano.core.swipemenulistview.SwipeMenuListView;

import java.util.List;

import org.json.JSONObject;

/**
 * 群管理
 * 后台管理员群管理List item Adapter
 */
public class SuperUserAllGroupAdapter<T> extends BaseAdapter {

	private List<T> adapterData;
	private Context mContext;
	/**
	 * Layout resource inflated as the swipe menu of each new row; getView looks up delete_lay and
	 * cat_tv in it on every bind, so the layout must contain both ids.
	 */
	private int R_ID;

	static class ViewHolder {

		ImageView headImv;
		TextView nameTv;
		TextView splitTv;
		TextView creatorTv;
		TextView lastPushTv;
		TextView totalTv;
		SwipeMenuLayout swipeMenuLayout;

	}

	/**
	 * The list is kept by reference and is not checked for null, so getCount needs a non-null
	 * list.
	 */
	public SuperUserAllGroupAdapter(Context context, List<T> data, int r_id) {
		mContext = context;
		R_ID = r_id;
		adapterData = data;
	}

	@Override
	public int getCount() {
		return adapterData.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The list view's open and close interpolators are handed to each new SwipeMenuLayout.
		SwipeMenuListView listView = (SwipeMenuListView) parent;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.v4_item_user_all_group, null);

			holder = new ViewHolder();
			holder.headImv = (ImageView) convertView.findViewById(R.id.head_imv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.group_name_tv);
			holder.creatorTv = (TextView) convertView.findViewById(R.id.creator_tv);
			holder.lastPushTv = (TextView) convertView.findViewById(R.id.last_push_time_tv);
			holder.totalTv = (TextView) convertView.findViewById(R.id.total_tv);
			holder.splitTv = (TextView) convertView.findViewById(R.id.split);

			// 隐藏最后推送时间
			holder.lastPushTv.setVisibility(View.INVISIBLE);
			
			// A menu is inflated only when a new row is created; recycled rows keep their menu
			// inside the holder's SwipeMenuLayout.
			View menuView = inflater.inflate(R_ID, null);

			ViewGroup container = (ViewGroup) convertView.findViewById(R.id.container);
			ViewGroup menuFriendsContainer = (ViewGroup) convertView.findViewById(R.id.menu_friends_container);
			ViewGroup tempView = (ViewGroup) convertView;

            // The content container must leave its first parent before SwipeMenuLayout takes it,
            // because a view can have only one parent; the wrapper is then placed into container
            // so content and menu slide together.
            tempView.removeView(menuFriendsContainer);

            holder.swipeMenuLayout = new SwipeMenuLayout(mContext, menuFriendsContainer, menuView, listView.getCloseInterpolator(), listView.getOpenInterpolator());
            holder.swipeMenuLayout.setTag(SwipeMenuLayout.TAG);
            
            // The group icon is a square sized to 20% of the screen width, e.g. 1080 px gives 216
            // px per side.
            holder.headImv.getLayoutParams().width = (int) (GeneralTools.getScreenWidth((Activity) mContext) * 0.2f);
            holder.headImv.getLayoutParams().height = holder.headImv.getLayoutParams().width;
            
            
        	// An inner padding of 8 dp, converted to pixels for this device, is applied on every
        	// side of the icon.
        	int pading = GeneralTools.dip2px(mContext, 8);
        	holder.headImv.setPadding(pading, pading, pading, pading);
            
            container.addView(holder.swipeMenuLayout);

			convertView.setTag(holder);

			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject item = (JSONObject) adapterData.get(position);

		holder.nameTv.setText(item.optString("name"));
		// An empty formatted count clears the text; otherwise the count is shown followed by the
		// member_people suffix string, e.g. "12" plus that suffix.
		String user_count = GeneralTools.formatReturnValue(item.optString("user_count"));
		if (user_count.equals("")) {
			holder.totalTv.setText("");
		} else {
			holder.totalTv.setText(user_count + mContext.getString(ralrano.core.R.string.memebers_people));
		}
		
		String createTime = GeneralTools.formatReturnValue(item.optString("create_time"));
		if (createTime.equals("")) {
			holder.lastPushTv.setText("");
		}else{
			// Only the first ten characters of create_time are shown, so a non-empty value needs
			// at least ten characters; this text is set even though the view was made invisible
			// when the row was created.
			holder.lastPushTv.setText(mContext.getString(ralrano.core.R.string.memebers_last_pushtime) + createTime.substring(0, 10));
		}

		// creator_info may be missing; in that case the creator name stays empty.
		JSONObject creatorInfoJsonObject = item.optJSONObject("creator_info");
		String creatorInfo = "";
		if (creatorInfoJsonObject!=null) {
			creatorInfo = GeneralTools.formatReturnValue(creatorInfoJsonObject.optString("real_name"));
		}
		
		if(creatorInfo.equals("")){
			// With no creator name, the separator is made INVISIBLE rather than GONE, so the row
			// keeps its layout space.
			holder.splitTv.setVisibility(View.INVISIBLE);
			holder.creatorTv.setText("");
		}else{
			holder.splitTv.setVisibility(View.VISIBLE);
			holder.creatorTv.setText(mContext.getString(ralrano.core.R.string.memebers_creator) + creatorInfo);
			
		}
		
		
		// The menu buttons are looked up on every bind from the holder's menu view, and their
		// listeners are set again so they capture the current position.
		LinearLayout deleteLay = (LinearLayout) holder.swipeMenuLayout.getMenuView().findViewById(R.id.delete_lay);
		TextView catTv = (TextView) holder.swipeMenuLayout.getMenuView().findViewById(R.id.cat_tv);
		
		deleteLay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick())return;
				if (mOnSwipeMenuClickListener != null) {
					// Delete closes the menu before calling back, and only when a callback is set;
					// with no callback the tap does nothing.
					holder.swipeMenuLayout.smoothCloseMenu();
					mOnSwipeMenuClickListener.onClick(v, position);
				}
			}
		});
		
		catTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick())return;
				if (mOnSwipeMenuClickListener != null) {
					// cat_tv reports the same position without closing the menu.
					mOnSwipeMenuClickListener.onClick(v, position);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Shared by both menu buttons; the callback tells them apart by the clicked view.
	 */
	private SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener;

	public SwipeListeners.OnSwipeMenuClickListener getmOnSwipeMenuClickListener() {
		return mOnSwipeMenuClickListener;
	}

	public void setmOnSwipeMenuClickListener(SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener) {
		this.mOnSwipeMenuClickListener = mOnSwipeMenuClickListener;
	}

}
