/*
 * Renders a list of JSON entries as rows that show a name and a check icon, and lets the user
 * toggle entries by their "id" string. Selection lives only in mSelectedItems. clickPosition
 * changes it and triggers a redraw. getView then picks the checked or unchecked icon by looking
 * the row's id up in that list.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MPSMavenListAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Holds the ids of the selected entries in the order they were first selected; clickPosition
     * never adds an id that is already present.
     */
    private List<String> mSelectedItems = new ArrayList<String>();
    private Context mContext;

    public MPSMavenListAdapter(Context context, List<JSONObject> community) {
        super(context, 0, community);
        this.mContext = context;
    }

    /**
     * Returns the adapter's own list rather than a copy, so a caller that changes it also changes
     * which rows are drawn checked.
     */
    public List<String> getSelectedItems() {
        return mSelectedItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject community = getItem(position);
        ViewHolder viewholder;
        // Views are inflated and looked up only when there is no recycled row; a reused row
        // already carries its ViewHolder in the tag.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v4_send_question_maven_item, null);
            viewholder.check = (ImageView) convertView.findViewById(R.id.maven_check);
            viewholder.name = (TextView) convertView.findViewById(R.id.maven_name);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }
        if (community != null) {
            String name = community.optString("name");
            // Blank or "null" names are set to empty text explicitly, because a recycled row would
            // otherwise keep the previous entry's name.
            if (!GeneralTools.isEmpty(name) && !"null".equals(name)) {
                viewholder.name.setText(name);
            } else {
                viewholder.name.setText("");
            }

            // optString gives "" when "id" is absent, so all rows without an id share one
            // selection state.
            String mavenId = community.optString("id");
            if (mSelectedItems.contains(mavenId)) {
                viewholder.check.setImageResource(R.drawable.v4_sb_check_true);
            } else {
                viewholder.check.setImageResource(R.drawable.ic_v4_super_cb_normal);
            }
        }

        return convertView;
    }

    /**
     * Takes an entry id, not a list index. A second call with the same id undoes the first.
     * notifyDataSetChanged makes getView redraw every check icon.
     */
    public void clickPosition(String id) {
        try {
            if (mSelectedItems.contains(id)) {
                mSelectedItems.remove(id);
            } else {
                mSelectedItems.add(id);
            }
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isSelectedAtPosition(String id) {
        return mSelectedItems.contains(id);
    }

    final class ViewHolder {
        ImageView check;
        TextView name;
    }

}
