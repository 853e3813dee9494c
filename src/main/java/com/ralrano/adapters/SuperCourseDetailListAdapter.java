/*
 * Binds course material items from JSON to rows with a title and thumbnail, choosing a bundled
 * icon for three media_type values and loading a remote image for any other.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SuperCourseDetailListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	public SuperCourseDetailListAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		mContext = context;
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
			convertView = View.inflate(mContext, R.layout.v4_super_create_add_matrial_item, null);
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.matrial_thumb);
			viewHolder.check = (ImageView) convertView.findViewById(R.id.matrial_check);
			viewHolder.title = (TextView) convertView.findViewById(R.id.matrial_title);
			convertView.setTag(viewHolder);
		} else {
			// Reuse existing row view
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Hidden on every bind, so no row of this list shows the check mark, reused or not.
		viewHolder.check.setVisibility(View.GONE);
		if (item != null) {
			// optInt yields 0 when media_type is missing, and 0 matches none of 1, 100 or 6, so
			// such items take the remote image path.
			int mtype = item.optInt("media_type");
			Log.v("tbp", "mtype===="+mtype);
			viewHolder.title.setText(item.optString("title"));
			if(mtype == 1)
				viewHolder.thumb.setImageResource(R.drawable.ic_v4_super_pdf);
			else if(mtype == 100)
				viewHolder.thumb.setImageResource(R.drawable.ic_v4_super_plantask);
			else if(mtype == 6)
				viewHolder.thumb.setImageResource(R.drawable.ic_v4_super_lightapp);
			else {
				// A fixed query string is appended to the url; a missing url gives "" so only the
				// query string is requested.
				MPSImageLoader.showHttpImageNotAnim(item.optString("url")+"?vframe/jpg/offset/1/w/120/h/80", viewHolder.thumb);
			}
		}

		return convertView;
	}
	
	final class ViewHolder {
		ImageView thumb;
		ImageView check;
		TextView title;
	}

}
