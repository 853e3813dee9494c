/*
 * Shows all members as a list split into sections by the first letter of each name's pinyin, with
 * a swipe menu on each row. getView puts each row's content into a SwipeMenuLayout and fills the
 * name, initial, phone, group names, an admin marker and the action buttons. It reads the current
 * user's u_id and role_id from Preferences to hide the content for the user's own row and to mark
 * admins. A section header appears only when the row's pinyin initial differs from the previous
 * row's, so the data should already be sorted by pinyin. Delete, invite again and set/cancel admin
 * all send the row position to one optional callback.
 */
package com.ralrano.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.listeners.SwipeListeners;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;

import ralrano.core.component.RoundedImageView;
import ralrano.core.swipemenulistview.SwipeMenuLayout;
import ralrano.core.swipemenulistview.SwipeMenuListView;
import ralrano.core.utils.PinYin;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部成员列表Adapter
 */
public class SuperUserAllMembersAdapter<T> extends BaseAdapter {

	private List<T> adapterData;
	private Context mContext;

	static class ViewHolder {
		SwipeMenuLayout swipeMenuLayout;

		LinearLayout tilteLay;
		TextView titleTv;
		View titleLineView;

		RelativeLayout menuMainLay;
		RoundedImageView headImv;
		TextView headSexName;
		LinearLayout deleteLay;
		TextView nameTv;
		TextView adminTv;
		TextView phoneTv;
		TextView groupTv;
		TextView inviteAgainTv;
		TextView setAdminTv;
		View lineView;

	}

	/**
	 * The list is kept by reference without a null check; every item must be a JSONObject, since
	 * getView casts to it.
	 */
	public SuperUserAllMembersAdapter(Context context, List<T> data) {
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

		// The parent must be a SwipeMenuListView; its interpolators drive the swipe animation of
		// each new row.
		SwipeMenuListView swipeListView = (SwipeMenuListView) parent;

		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.v4_item_user_all_members, null);

			holder = new ViewHolder();
			View menuView = inflater.inflate(R.layout.v4_item_swipe_menu_members, null);

			ViewGroup container = (ViewGroup) convertView.findViewById(R.id.container);
			ViewGroup menuFriendsContainer = (ViewGroup) convertView.findViewById(R.id.menu_friends_container);
			ViewGroup tempView = (ViewGroup) convertView;

			// The content block is detached so SwipeMenuLayout can take it as its only parent;
			// after this, content views are found through swipeMenuLayout instead of convertView.
			tempView.removeView(menuFriendsContainer);

			holder.swipeMenuLayout = new SwipeMenuLayout(mContext, menuFriendsContainer, menuView, swipeListView.getCloseInterpolator(), swipeListView.getOpenInterpolator());
			holder.swipeMenuLayout.setTag(SwipeMenuLayout.TAG);

			holder.tilteLay = (LinearLayout) convertView.findViewById(R.id.type_title_lay);
			holder.titleTv = (TextView) convertView.findViewById(R.id.type_title_tv);
			holder.titleLineView = convertView.findViewById(R.id.line_title_tv);

			holder.menuMainLay = (RelativeLayout) holder.swipeMenuLayout.findViewById(R.id.menu_main);
			holder.headImv = (RoundedImageView) holder.swipeMenuLayout.findViewById(R.id.head_bt);
			holder.headSexName = (TextView) holder.swipeMenuLayout.findViewById(R.id.head_sex_name_tv);
			holder.deleteLay = (LinearLayout) holder.swipeMenuLayout.findViewById(R.id.delete_lay);

			holder.nameTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.name_tv);
			holder.adminTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.admin_tv);

			holder.phoneTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.phone_tv);
			holder.groupTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.group_tv);

			holder.inviteAgainTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.invite_again_tv);
			holder.setAdminTv = (TextView) holder.swipeMenuLayout.findViewById(R.id.set_admin_tv);
			holder.lineView = holder.swipeMenuLayout.findViewById(R.id.line_tv);

			// The avatar is a square sized to 20% of the screen width, e.g. 1080 px gives 216 px.
			holder.headImv.getLayoutParams().width = (int) (GeneralTools.getScreenWidth((Activity) mContext) * 0.2f);
			holder.headImv.getLayoutParams().height = holder.headImv.getLayoutParams().width;

			// The avatar reuses the section title's left padding on all sides, so the two line up.
			final int padding = holder.titleTv.getPaddingLeft();
			holder.headImv.setPadding(padding, padding, padding, padding);

			container.addView(holder.swipeMenuLayout);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject dataJson = (JSONObject) adapterData.get(position);

		// The initial and the header are reset on each bind, because a recycled row may still
		// carry the settings of a different member.
		holder.headSexName.setVisibility(View.GONE);

		holder.tilteLay.setVisibility(View.VISIBLE);

		// Preferences are read on every bind, so changes to the stored role or user id show up at
		// the next redraw.
		String userRoleId = Preferences.getString("role_id", "");
		String userId =  Preferences.getString("u_id", "");
		
		// The row whose "user" equals the stored u_id hides its content block, so the user cannot
		// act on their own entry.
		if (!userId.equals(dataJson.optString("user"))) {

			holder.menuMainLay.setVisibility(View.VISIBLE);
		} else {
			holder.menuMainLay.setVisibility(View.GONE);
		}

		// A member is marked admin when its role_id equals the stored role_id; with both missing,
		// "" equals "", so the member is marked admin.
		boolean isAdmin = userRoleId.equals(dataJson.optString("role_id"));

		if (isAdmin) {
			holder.setAdminTv.setText(ralrano.core.R.string.cancel_admin);
			holder.adminTv.setVisibility(View.VISIBLE);
		} else {
			holder.setAdminTv.setText(ralrano.core.R.string.set_admin);
			holder.adminTv.setVisibility(View.GONE);
		}

		// The Boolean tag tells the click callback whether this tap means set admin or cancel
		// admin, without reading the data again.
		holder.setAdminTv.setTag(isAdmin);

		String real_name = GeneralTools.formatReturnValue(dataJson.optString("real_name"));
		holder.nameTv.setText(real_name);

		String titleLetter = "";
		String sexName = "";
		String icon = dataJson.optString("icon");

		if (real_name == null || real_name.equals("") || real_name.length() < 1) {
			sexName = "";
			titleLetter = "";
		} else {
			// 标题用拼音首字母，头像用姓名首字
			titleLetter = PinYin.getPinYin(real_name).substring(0, 1).toUpperCase();
			// The avatar initial is the first character of the name, while the header uses the
			// pinyin initial, so these two can differ.
			sexName = real_name.substring(0, 1).toUpperCase();
		}

		holder.headSexName.setText(sexName);
		holder.titleTv.setText(titleLetter);

		GeneralTools.setUserHeader(icon, holder.headImv, holder.headSexName);

		// Position 0 always shows a header. Every later row compares its initial with the previous
		// row's, e.g. "Li" then "Liu" both give "L", so the second row hides its header and shows
		// the divider line instead.
		int lastPointer = position - 1;
		if (position == 0) {
			holder.tilteLay.setVisibility(View.VISIBLE);
			holder.titleLineView.setVisibility(View.GONE);
			holder.lineView.setVisibility(View.GONE);
		} else {

			JSONObject lastItem = (JSONObject) adapterData.get(lastPointer);
			String lastPinyin = PinYin.getPinYin(lastItem.optString("real_name"));

			// An empty previous name gives "", so a row whose own name is empty also hides its
			// header.
			if ((lastPinyin.length() > 0 ? lastPinyin.toUpperCase().subSequence(0, 1) : "").equals(titleLetter)) {
				holder.tilteLay.setVisibility(View.GONE);
				holder.lineView.setVisibility(View.VISIBLE);
			} else {
				holder.tilteLay.setVisibility(View.VISIBLE);
				holder.titleLineView.setVisibility(View.VISIBLE);
				holder.lineView.setVisibility(View.GONE);
			}
		}

		// Activated members (a missing flag counts as not activated) get the set-admin button; the
		// rest get invite again instead.
		Boolean activate_status = dataJson.optBoolean("activate_status");

		if (activate_status) {
			holder.setAdminTv.setVisibility(View.VISIBLE);
			holder.inviteAgainTv.setVisibility(View.GONE);
		} else {
			holder.setAdminTv.setVisibility(View.GONE);
			holder.inviteAgainTv.setVisibility(View.VISIBLE);
		}

		String phone = dataJson.optString("phone", "").trim();

		// org.json's optString returns the text "null" for a JSON null, so that case is shown as
		// an empty phone number.
		if (phone.equals("null")) {
			phone = "";
		}

		holder.phoneTv.setText(phone);

		// Group names are listed from the last index to the first, with ";" between names, e.g.
		// [A, B] gives title + "B;A". A missing group_info or a non-object entry throws, and the
		// catch below blanks the text.
		try {
            JSONArray groupInfo = dataJson.optJSONArray("group_info");
            StringBuilder stringBuilder = new StringBuilder();

            String memberTitle = mContext.getString(ralrano.core.R.string.member_group);

            stringBuilder.append(memberTitle);
            for (int i = groupInfo.length() - 1; i >= 0; i--) {
                String groupName = groupInfo.optJSONObject(i).optString("name");
                if (groupName == null || groupName.equals("")) {
                } else {
                    // A separator is added only once some name follows the title, which gives
                    // "B;A" and never a leading ";".
                    if (stringBuilder.length() > memberTitle.length()) {
                        stringBuilder.append(";");
                    }
                    stringBuilder.append(groupName);
                }
            }

            String groupString = stringBuilder.toString();
            // If no group had a name, only the title would remain, so the text is cleared.
            if (groupString.equals(memberTitle)) {
                holder.groupTv.setText("");
            } else {
                holder.groupTv.setText(stringBuilder);

            }

            stringBuilder.setLength(0);
        } catch (Exception e) {
            holder.groupTv.setText("");
        }

		// Listeners are set again on every bind so they capture the current position.
		setListenners(holder, position);

		return convertView;
	}

	/**
	 * All three buttons send the same (view, position) pair to one callback, so the callback must
	 * tell them apart by the view; for set/cancel admin it can read the Boolean tag set during
	 * binding.
	 */
	private void setListenners(final ViewHolder holder, final int position) {
		holder.deleteLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fast double clicks are dropped so that one quick double tap does not start the
				// same action twice.
				if (GKUtils.isFastDoubleClick()) return;
				if (mOnSwipeMenuClickListener != null) {
					mOnSwipeMenuClickListener.onClick(v, position);
				}
			}
		});
		holder.inviteAgainTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) return;
				if (mOnSwipeMenuClickListener != null) {
					mOnSwipeMenuClickListener.onClick(v, position);
				}

			}
		});

		holder.setAdminTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GKUtils.isFastDoubleClick()) return;
				if (mOnSwipeMenuClickListener != null) {
					mOnSwipeMenuClickListener.onClick(v, position);
				}

			}
		});


	}

	/**
	 * Optional; while it is null, the menu buttons do nothing.
	 */
	private SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener;

	public SwipeListeners.OnSwipeMenuClickListener getmOnSwipeMenuClickListener() {
		return mOnSwipeMenuClickListener;
	}

	public void setmOnSwipeMenuClickListener(SwipeListeners.OnSwipeMenuClickListener mOnSwipeMenuClickListener) {
		this.mOnSwipeMenuClickListener = mOnSwipeMenuClickListener;
	}



}
