/*
 * Binds JSON comment objects to act_notice_comment_item rows, showing the writer's name, a
 * formatted create time and the comment text. getView recycles rows through a ViewHolder kept in
 * the row's tag, so the child lookups run once per row view, not once per bind.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;

import java.util.List;

import org.json.JSONObject;

/**
 * Comments of a notice (survey/notice/comment/ rows): who wrote it, when, and the text.
 */
public class ActionNoticeCommentAdapter extends ArrayAdapter<JSONObject> {
	private Context mContext;
	private LayoutInflater mInflater;

	public ActionNoticeCommentAdapter(Context context, List<JSONObject> datas) {
		super(context, 0, datas);
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject entity = getItem(position);
		ViewHolder holder;
		// A null convertView means a fresh row to inflate; otherwise the holder stored on it
		// earlier is reused.
		if (convertView == null) {
			holder = new ViewHolder();
			// Passing parent with false applies the parent's layout params without attaching the
			// row, which the list does itself.
			convertView = mInflater.inflate(R.layout.act_notice_comment_item, parent, false);
			holder.username = (TextView) convertView.findViewById(R.id.act_notice_comment_item_name);
			holder.createtime = (TextView) convertView.findViewById(R.id.act_notice_comment_item_time);
			holder.comment = (TextView) convertView.findViewById(R.id.act_notice_comment_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		JSONObject userInfo = entity.optJSONObject("user_info");
		// Starts empty so a row without user_info clears any name left from a recycled row.
		String name = "";
		if (userInfo != null) {
			// An empty real_name falls back to account_name.
			name = userInfo.optString("real_name");
			if (GeneralTools.isEmpty(name)) {
				name = userInfo.optString("account_name");
			}
		}
		holder.username.setText(name);
		// optString returns an empty string for a missing key, so absent fields never throw here.
		holder.createtime.setText(GKUtils.getFormatDate(mContext, entity.optString("create_time")));
		holder.comment.setText(entity.optString("comment"));
		return convertView;
	}

	private class ViewHolder {
		TextView username;
		TextView createtime;
		TextView comment;
	}
}
