/*
 * Binds question entries given as JSON objects to rows showing title, pin label, reply and follow
 * counts, a new-activity dot, and the owner's name, organization, avatar and creation time. Row
 * views are looked up once and kept in a ViewHolder on the row's tag. The constructor flag chooses
 * where the question fields live: inside each item's "plane_info" object, or on the item itself.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class QAItemListAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * When true, question fields are read from the item itself instead of its nested "plane_info"
	 * object.
	 */
	private boolean isFindData;
	private Context mContext;
	
	public QAItemListAdapter(Context context, List<JSONObject> objects, boolean isFindData) {
		super(context, 0, objects);
		mContext = context;
		this.isFindData = isFindData;
	}

	private class ViewHolder {
		TextView title;
		TextView replyNum;
		TextView attNum;
		View newReplyIndicator;
		TextView set_top;

		TextView ownerName;
		TextView orgName;
		TextView headDefault;
		RoundedImageView headPhoto;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Item to display
		JSONObject item = getItem(position);
		// The child views in each row.
		ViewHolder viewHolder;
		// Create a new row view
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.qa_list_item, null);
			viewHolder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
			viewHolder.title = (TextView) convertView.findViewById(R.id.itemCenterText);
			viewHolder.attNum = (TextView) convertView.findViewById(R.id.att_num);
			viewHolder.newReplyIndicator = convertView.findViewById(R.id.new_reply_indicator);
			viewHolder.set_top = (TextView) convertView.findViewById(R.id.top_tv);

			viewHolder.ownerName = (TextView) convertView.findViewById(R.id.tv_header_owner_name);
			viewHolder.orgName = (TextView) convertView.findViewById(R.id.tv_header_org_name);
			viewHolder.headDefault = (TextView) convertView.findViewById(R.id.tv_header_owner_img_default);
			viewHolder.headPhoto = (RoundedImageView) convertView.findViewById(R.id.header_owner_img);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_header_owner_time);
			
			convertView.setTag(viewHolder);
		} else {
			// Reuse existing row view
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Sets the title color only when the app package matches that one constant; other packages
		// keep the layout's color.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			viewHolder.title.setTextColor(Color.parseColor("#333333"));
		}
		
		viewHolder.set_top.setTextColor(AppColorConfig.TEXT_COLOR);
		if (item != null) {
			try {
				JSONObject plane_info = item.optJSONObject("plane_info");
				if(isFindData)
					plane_info = item;
				// optString gives "" for a missing key and "null" for a JSON null, so both the
				// empty and the "null" text fall back to the no-title string; the text shown is
				// the untrimmed original.
				String title = plane_info.optString("title").trim();
				if (!TextUtils.isEmpty(title) && !"null".equals(title))
					viewHolder.title.setText(plane_info.optString("title"));
				else
					viewHolder.title.setText(ralrano.core.R.string.zhiliao_no_title);
				
				if (plane_info.optBoolean("set_top", false)) {
					viewHolder.set_top.setVisibility(View.VISIBLE);
				} else {
					viewHolder.set_top.setVisibility(View.GONE);
				}

				viewHolder.replyNum.setText(plane_info.optInt("discuss_count") + "");
				viewHolder.attNum.setText(plane_info.optInt("concern_count") + "");
				
				// These two counts are always read from the outer item, even when isFindData is
				// set; if either is above zero the dot shows, e.g. 0 messages and 2 praises still
				// show it.
				int newMessNum = item.optInt("new_messages_num");
				int newGoodNum = item.optInt("new_praise_num");
				
				if (newMessNum > 0 || newGoodNum > 0) {
					viewHolder.newReplyIndicator.setVisibility(View.VISIBLE);
				} else {
					viewHolder.newReplyIndicator.setVisibility(View.GONE);
				}
				
				JSONObject owner = plane_info.optJSONObject("owner_info");
				String fullName = owner.optString("real_name");
				String userName = owner.optString("account_name");
				String icon = owner.optString("icon");
				// A missing or "null" real name falls back to the account name, which also feeds
				// the default header below.
				if(GeneralTools.isEmpty(fullName) || "null".equals(fullName))
					fullName = userName;
				viewHolder.ownerName.setText(fullName);
				viewHolder.orgName.setText(owner.optString("org_name"));
				//user photo or default
				if(!GeneralTools.isEmpty(icon) && !"null".equals(icon))
				{
					viewHolder.headPhoto.setVisibility(View.VISIBLE);
					viewHolder.headDefault.setVisibility(View.GONE);
					MPSImageLoader.showHttpImageNotAnim(icon, viewHolder.headPhoto, R.drawable.user_default_icon);
				}else {
					viewHolder.headPhoto.setVisibility(View.GONE);
					viewHolder.headDefault.setVisibility(View.VISIBLE);
					GeneralTools.showDefaultHeader(viewHolder.headDefault, fullName, true);
				}
				viewHolder.time.setText(GKUtils.getFormatDate(mContext, plane_info.optString("create_time")));
				
			} catch (Exception e) {
				// Any exception, such as a missing "plane_info" or "owner_info" object, stops
				// binding at that step; on a reused row, views not yet set keep their previous
				// values.
				e.printStackTrace();
			}
		}

		return convertView;
	}
}
