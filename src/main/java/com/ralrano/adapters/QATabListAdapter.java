/*
 * Shows each JSON item's trimmed "name" value as a one-line row, reusing row views through a
 * ViewHolder kept on the tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;

import java.util.List;

import org.json.JSONObject;

public class QATabListAdapter extends ArrayAdapter<JSONObject> {

	private Context mContext;

	public QATabListAdapter(Context context, List<JSONObject> objects) {
		super(context, 0, objects);
		mContext = context;
	}

	private class ViewHolder {
		TextView title;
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
			convertView = View.inflate(mContext, R.layout.qa_tab_list_item, null);
			viewHolder.title = (TextView) convertView.findViewById(R.id.tab_tv);
			convertView.setTag(viewHolder);
		} else {
			// Reuse existing row view
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A null item leaves a reused row showing its previous text.
		if (item != null) {
			try {
				// optString returns "" when "name" is missing, so such a row shows empty text; a
				// JSON null comes back as the text "null".
				String title = item.optString("name").trim();
				viewHolder.title.setText(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return convertView;
	}

}
