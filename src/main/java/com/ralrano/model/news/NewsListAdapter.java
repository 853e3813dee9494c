/*
 * Binds NewsEntity items to recycled rows. A null entity, or one with no name, is a blank
 * placeholder: its content view is hidden and isEnabled reports the row as not tappable. Other
 * rows show title, category, abstract and three counts, hide the praise and comment counts when
 * the news takes no comments, and either load the cover or clear it.
 */
package com.ralrano.model.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.NewsEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

/**
 * 资讯列表: cover, title, category, abstract and counts. The fragments add a blank entity (no name) to keep the
 * list, and with it the headline header, on screen; that row shows nothing and cannot be tapped.
 */
public class NewsListAdapter extends ArrayAdapter<NewsEntity> {

	private Context mContext;

	public NewsListAdapter(Context context, List<NewsEntity> datas) {
		super(context, 0, datas);
		mContext = context;
	}

	/**
	 * A real item whose name is null is treated as a blank too.
	 */
	private static boolean isBlank(NewsEntity entity) {
		return entity == null || entity.getName() == null;
	}

	@Override
	public boolean isEnabled(int position) {
		// ListView ignores clicks on disabled rows.
		return !isBlank(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NewsEntity entity = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.v4_news_list_item, null);
			holder.content = convertView.findViewById(R.id.news_item_content);
			holder.cover = (ImageView) convertView.findViewById(R.id.news_item_cover);
			holder.title = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.label = (TextView) convertView.findViewById(R.id.news_item_label);
			holder.desc = (TextView) convertView.findViewById(R.id.news_item_abstract);
			holder.browse = (TextView) convertView.findViewById(R.id.news_item_browse_count);
			holder.praise = (TextView) convertView.findViewById(R.id.news_item_praise_count);
			holder.comment = (TextView) convertView.findViewById(R.id.news_item_comment_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (isBlank(entity)) {
			holder.content.setVisibility(View.GONE);
			return convertView;
		}
		// Reset because a recycled view may come from a blank row that hid it.
		holder.content.setVisibility(View.VISIBLE);
		holder.title.setText(entity.getName());
		holder.label.setText(entity.getCategoryName());
		String desc = entity.getNewsAbstract();
		// An empty or "null" abstract shows as empty text.
		holder.desc.setText(GeneralTools.isEmpty(desc) || "null".equals(desc) ? "" : desc);
		// Concatenation makes a String; setText with a bare int would look it up as a string
		// resource id and throw.
		holder.browse.setText("" + entity.getBrowseCount());
		holder.praise.setText("" + entity.getPraiseCount());
		holder.comment.setText("" + entity.getCommentCount());
		// Praise and comment counts are shown only for news that takes comments.
		int visible = entity.isComment() ? View.VISIBLE : View.GONE;
		holder.praise.setVisibility(visible);
		holder.comment.setVisibility(visible);
		String url = entity.getBigCover();
		if (!GeneralTools.isEmpty(url) && !"null".equals(url)) {
			MPSImageLoader.showHttpImageNotAnim(url, holder.cover);
		} else {
			// Clearing stops a recycled row from keeping the previous item's cover.
			holder.cover.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		View content;
		ImageView cover;
		TextView title, label, desc, browse, praise, comment;
	}
}
