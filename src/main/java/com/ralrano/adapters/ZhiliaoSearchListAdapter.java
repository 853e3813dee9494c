/*
 * Renders JSON question items into recycled qa_list_item rows for a list view. getView inflates a
 * row once, caches its child views in a ViewHolder stored as the row's tag, and on every call
 * rewrites each field from the item, so recycled rows keep no stale text, counters, indicator or
 * avatar. Missing values fall back to defaults: a placeholder title, the account name in place of
 * the real name, and a text avatar when there is no icon URL.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class ZhiliaoSearchListAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Kept for inflating rows and formatting dates; set once in the constructor.
	 */
	private Context mContext;

	public ZhiliaoSearchListAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject object = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.qa_list_item, null);
			holder.replyNum = (TextView) convertView.findViewById(R.id.reply_num);
			holder.title = (TextView) convertView.findViewById(R.id.itemCenterText);
			holder.attNum = (TextView) convertView.findViewById(R.id.att_num);
			holder.newReplyIndicator = convertView.findViewById(R.id.new_reply_indicator);
			holder.ownerName = (TextView) convertView.findViewById(R.id.tv_header_owner_name);
			holder.orgName = (TextView) convertView.findViewById(R.id.tv_header_org_name);
			holder.headDefault = (TextView) convertView.findViewById(R.id.tv_header_owner_img_default);
			holder.headPhoto = (RoundedImageView) convertView.findViewById(R.id.header_owner_img);
			holder.time = (TextView) convertView.findViewById(R.id.tv_header_owner_time);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		if (object != null) {
			try {
				String title = object.optString("title").trim();
				// Both an empty title and the literal text null count as missing, so the
				// placeholder string is shown instead.
				if (TextUtils.isEmpty(title) || "null".equals(title))
					holder.title.setText(ralrano.core.R.string.zhiliao_no_title);
				else
					holder.title.setText(object.optString("title"));

				holder.replyNum.setText(object.optInt("discuss_count") + "");
				holder.attNum.setText(object.optInt("concern_count") + "");
				// Visibility is set in both branches because a recycled row may still show the
				// indicator from its previous item.
				if (object.optInt("new_messages_num") > 0) {
					holder.newReplyIndicator.setVisibility(View.VISIBLE);
				} else
					holder.newReplyIndicator.setVisibility(View.GONE);

				// 头像
				JSONObject creatorObj = object.optJSONObject("owner_info");
				// An empty object stands in for a missing owner, so the lookups below return empty
				// strings instead of failing.
				if (creatorObj == null)
					creatorObj = new JSONObject();
				String nameString = creatorObj.optString("real_name");
				String accountName = creatorObj.optString("account_name");
				String urlString = creatorObj.optString("icon");
				// Falls back to the account name when the real name is empty or the text null;
				// e.g. real_name null with account_name abc shows abc.
				if (GeneralTools.isEmpty(nameString) || "null".equals(nameString)) {
					nameString = accountName;
				}
				holder.ownerName.setText(nameString);
				holder.orgName.setText(creatorObj.optString("org_name"));
				// Exactly one of the photo and the text avatar ends up visible, whichever branch
				// runs.
				if (GeneralTools.isEmpty(urlString) || "null".equals(urlString)) {
					holder.headPhoto.setVisibility(View.GONE);
					holder.headDefault.setVisibility(View.VISIBLE);
					GeneralTools.showDefaultHeader(holder.headDefault, nameString, true);
				} else {
					holder.headPhoto.setVisibility(View.VISIBLE);
					holder.headDefault.setVisibility(View.GONE);
					MPSImageLoader.showHttpImageNotAnim(urlString, holder.headPhoto, com.ralrano.phone.R.drawable.user_default_icon);
				}
				holder.time.setText(GKUtils.getFormatDate(mContext, object.optString("create_time")));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

	private class ViewHolder {
		TextView replyNum, title, ownerName, orgName, headDefault, time, attNum;
		View newReplyIndicator;
		RoundedImageView headPhoto;
	}

}
