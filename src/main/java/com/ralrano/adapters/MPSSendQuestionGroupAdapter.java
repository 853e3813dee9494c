/*
 * Binds a list of group JSON objects to rows showing the group name and a check icon, and tracks
 * which groups are selected by their "id" string. clickPosition toggles an id in mSelectedItems
 * and redraws the list. getView chooses each row's icon by checking whether the row's id is in
 * that list.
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

public class MPSSendQuestionGroupAdapter extends ArrayAdapter<JSONObject> {

    /**
     * Selected group ids, kept free of duplicates by clickPosition, which removes an id that is
     * already present instead of adding it again.
     */
    private List<String> mSelectedItems = new ArrayList<String>();
    private Context mContext;

    public MPSSendQuestionGroupAdapter(Context context, List<JSONObject> groups) {
        super(context, 0, groups);
        this.mContext = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject group = getItem(position);

        ViewHolder viewholder;
        // A recycled row is reused along with its cached ViewHolder, so views are inflated and
        // found only once per row object.
        if (convertView == null) {
            viewholder = new ViewHolder();
            convertView = View.inflate(mContext,
                    R.layout.v4_send_question_group_item, null);
            viewholder.check = (ImageView) convertView.findViewById(R.id.group_check);
            viewholder.name = (TextView) convertView.findViewById(R.id.group_name);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) convertView.getTag();
        }

        if (group != null) {
            String name = group.optString("name");
            // A JSON null arrives from optString as the text "null" and is shown blank like an
            // empty name.
            if (!GeneralTools.isEmpty(name) && !"null".equals(name)) {
                viewholder.name.setText(name);
            } else {
                viewholder.name.setText("");
            }

            // A group without an "id" yields "", so all such groups are selected or cleared
            // together.
            String id = group.optString("id");
            if (mSelectedItems.contains(id)) {
                viewholder.check.setImageResource(R.drawable.v4_sb_check_true);
            } else {
                viewholder.check.setImageResource(R.drawable.ic_v4_super_cb_normal);
            }
        }

        return convertView;
    }

    /**
     * The argument is a group id, not a position. For example, calling this twice with "12" leaves
     * the selection as it was. Each call redraws all rows.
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

    /**
     * Reports the same membership test that getView uses to pick the check icon.
     */
    public boolean isSelectedAtPosition(String id) {
        return mSelectedItems.contains(id);
    }


    final class ViewHolder {
        ImageView check;
        TextView name;
    }
}
