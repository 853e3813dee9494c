/*
 * Binds each comment JSON object to a recycled row holding an avatar header, name, time and text.
 * The name comes from user_info, preferring real_name over account_name, and also feeds the
 * default avatar.
 */
package com.ralrano.model.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import org.json.JSONObject;

import java.util.List;

/**
 * 资讯评论列表: rows of news/comment/?news= ({comment, create_time, user_info {real_name, account_name}}).
 */
public class NewsCommentAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	public NewsCommentAdapter(Context context, List<JSONObject> datas) {
		// Resource id 0 is passed because getView inflates its own layout and never uses
		// ArrayAdapter's.
		super(context, 0, datas);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = getItem(position);
		ViewHolder holder;
		// A new row caches its four views in a ViewHolder tag; a recycled row reuses them without
		// findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_news_comment_item, null);
			holder.header = (TextView) convertView.findViewById(R.id.comment_item_header);
			holder.name = (TextView) convertView.findViewById(R.id.comment_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (item != null) {
			JSONObject user = item.optJSONObject("user_info");
			// Without user_info the name and the avatar text stay empty.
			String name = "";
			if (user != null) {
				name = user.optString("real_name");
				// An empty or "null" real name falls back to the account name.
				if (GeneralTools.isEmpty(name) || "null".equals(name)) {
					name = user.optString("account_name");
				}
			}
			holder.name.setText(name);
			GeneralTools.showDefaultHeader(holder.header, name, true);
			// create_time is passed as the raw string and formatted by GKUtils.
			holder.time.setText(GKUtils.getFormatDate(mContext, item.optString("create_time")));
			holder.content.setText(item.optString("comment"));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView header, name, time, content;
	}
}
