/*
 * Shows member rows that each carry a checked flag and lets the user toggle that flag by tapping
 * the row. getView binds each JSONObject item to a recycled row: the check mark, the avatar
 * opacity, the name and an uppercase initial. A tap flips "checked" in the caller's list, redraws
 * every row through notifyDataSetChanged, and then passes the row's position to the optional
 * swipe-menu callback. Items must be JSONObjects, and the context must be an Activity, because
 * getView casts to both.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.listeners.SwipeListeners;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import ralrano.core.component.RoundedImageView;
import ralrano.core.swipemenulistview.SwipeMenuLayout;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperUserAddMemberToGroupAdapter<T> extends BaseAdapter {

	private List<T> adapterData;
	private Context mContext;

	static class ViewHolder {

		SwipeMenuLayout swipeMenuLayout;
		LinearLayout itemMainLay;
		RoundedImageView headImv;
		TextView headSexName;
		TextView nameTv;
		TextView checkedTv;

	}

	/**
	 * Rejects a null list at construction, so getCount and getItem can use it directly; the list
	 * is kept by reference and later edited by row clicks.
	 */
	public SuperUserAddMemberToGroupAdapter(Context context, List<T> data) {
		if (data == null) {
			throw new IllegalArgumentException();
		}

		mContext = context;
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

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v4_item_userl_add_group, null);

			holder = new ViewHolder();
			holder.itemMainLay = (LinearLayout) convertView.findViewById(R.id.item_main);
			holder.headImv = (RoundedImageView) convertView.findViewById(R.id.head_imv);
			holder.headSexName = (TextView) convertView.findViewById(R.id.head_sex_name_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.checkedTv = (TextView) convertView.findViewById(R.id.check_tv);
			// The avatar is a square sized to 15% of the screen width: on a 1080 px wide screen
			// this gives (int)(1080 * 0.15) = 162 px for both width and height.
			holder.headImv.getLayoutParams().width = (int) (GeneralTools.getScreenWidth((Activity) mContext) * 0.15f);
			holder.headImv.getLayoutParams().height = holder.headImv.getLayoutParams().width;

			// The holder is stored in the tag so that recycled rows skip the findViewById lookups.
			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject dataJson = (JSONObject) adapterData.get(position);
		String icon = dataJson.optString("icon");

		// A missing "checked" key reads as false, so that row shows the unchecked mark and its
		// avatar is dimmed to 20% opacity.
		if (!dataJson.optBoolean("checked")) {
			holder.checkedTv.setBackgroundResource(R.drawable.ic_v4_unchecked);
			holder.headImv.setAlpha(0.2f);
		} else {
			holder.checkedTv.setBackgroundResource(R.drawable.ic_v4_checked);
			holder.headImv.setAlpha(1f);
		}

		String real_name = dataJson.optString("real_name");
		holder.nameTv.setText(real_name);

		String userSexName = "";

		// The avatar initial is the first character in upper case, for example "anna" gives "A";
		// an empty name leaves the initial empty.
		if (real_name != null && !real_name.equals("") && real_name.length() >= 1) {
			userSexName = real_name.substring(0, 1).toUpperCase();
		}

		holder.headSexName.setText(userSexName);

		GeneralTools.setUserHeader(icon, holder.headImv, holder.headSexName);

		// The listener is set again on every bind so it captures this row's current position
		// rather than the position of the row that last used this view.
		holder.itemMainLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps that GKUtils treats as a fast double click are dropped, so one quick double
				// tap cannot flip the flag twice.
				if (GKUtils.isFastDoubleClick()) return;

				try {
					JSONObject itemData = (JSONObject) adapterData.get(position);
					// Writing the flipped flag back into the shared item keeps the state across
					// view recycling and lets the caller read the selection; notifyDataSetChanged
					// then rebinds the rows so the mark and opacity match.
					itemData.put("checked", !itemData.optBoolean("checked"));
					notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
				}

					// The callback runs after the toggle, so it sees the new "checked" value; it
					// still runs if put threw.
					if (mOnSwipeMenuClickListener != null) {
						mOnSwipeMenuClickListener.onClick(v, position);
					}

			}
		});

		return convertView;
	}

	/**
	 * Optional callback for row taps; while it is null, a tap only toggles the flag.
	 */
	private SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener;

	public SwipeListeners.OnSwipeMenuClickListener getmOnSwipeMenuClickListener() {
		return mOnSwipeMenuClickListener;
	}

	public void setmOnSwipeMenuClickListener(SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener) {
		this.mOnSwipeMenuClickListener = mOnSwipeMenuClickListener;
	}

}
