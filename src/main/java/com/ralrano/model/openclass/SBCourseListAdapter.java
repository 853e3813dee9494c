/*
 * Binds course items to list rows, showing the title, cover image, collect count and view count.
 * It adapts the list passed in by the caller, so rows change when that list is edited and
 * notifyDataSetChanged is called. Inflated rows are reused through a holder kept in the view's
 * tag.
 */
package com.ralrano.model.openclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SBCourseListAdapter extends ArrayAdapter<SBCollectEntity.CollectResults> {

	private Context mContext;

	public SBCourseListAdapter(Context context, List<SBCollectEntity.CollectResults> datas) {
		super(context, 0, datas);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final SBCollectEntity.CollectResults data = getItem(position);
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; a recycled row reuses the holder
		// stored in its tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.sb_course_list_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.course = (TextView) convertView.findViewById(R.id.tv_count);
			holder.view_count = (TextView) convertView.findViewById(R.id.tv_view_count);
			holder.headPhoto = (ImageView) convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (data != null) {
			// Any exception during binding is logged, and the row is returned partly filled.
			try {
				holder.title.setText(data.getName());
				String url = data.getBigCover();
				if (!GeneralTools.isEmpty(url) && !("null".endsWith(url))) {
					MPSImageLoader.showHttpImageNotAnim(url, holder.headPhoto);
				} else {
					// Any pending load for this recycled ImageView is cancelled before clearing
					// it, so an image requested for an earlier item cannot land on this row.
					ImageLoader.getInstance().cancelDisplayTask(holder.headPhoto);
					holder.headPhoto.setImageDrawable(null);
				}
				// The counts are turned into strings because setText with an int would be read as
				// a resource id.
				holder.course.setText(data.getCollectNum() + "");
				holder.view_count.setText(data.getViewCount()+"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;

	}

	private class ViewHolder {
		private TextView title, course,view_count;
		private ImageView headPhoto;
	}



}
