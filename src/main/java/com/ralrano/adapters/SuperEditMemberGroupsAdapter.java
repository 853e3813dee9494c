/*
 * Binds a list of group JSON objects to check-list rows, each showing the group's name, a member
 * count and a selected or unselected check image. The selection state lives in the id list passed
 * to the constructor, and getView reads that list on every bind, so a row's check image follows
 * whatever ids the list holds when the row is next drawn.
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

public class SuperEditMemberGroupsAdapter extends ArrayAdapter<JSONObject> {


    private Context mContext;
    /**
     * The constructor replaces this with the caller's list, so the adapter reads that list itself
     * and not a copy; ids the caller adds or removes change what later binds show.
     */
    private List<String> mSelectedItems = new ArrayList<String>();


    public SuperEditMemberGroupsAdapter(Context context, List<JSONObject> objects, List<String> selectedItems) {
        super(context, 0, objects);
        mContext = context;
        mSelectedItems = selectedItems;
    }

    /**
     * Takes a group id, not a row index, and answers whether that id is in the selected list.
     */
    public boolean isSelectedAtPosition(String id) {
        return mSelectedItems.contains(id);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject jsonObject = getItem(position);
        ViewHolder holder;
        // Each row is inflated once and then recycled, and the holder saves repeating the
        // findViewById lookups.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v4_super_create_add_group_item, null);

            holder.groupCb = (ImageView) convertView.findViewById(R.id.ic_group_check);

            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (jsonObject != null){

            String groupName = jsonObject.optString("name");
            holder.groupName.setText(groupName);

            String groupId = jsonObject.optString("id");

            // The image is set in both branches, so a recycled row never keeps the previous
            // group's check state.
            if(mSelectedItems.contains(groupId)) {
                holder.groupCb.setImageResource(R.drawable.ic_v4_super_cb_selected);
            } else {
                holder.groupCb.setImageResource(R.drawable.ic_v4_super_cb_normal);
            }

            // optInt yields 0 when user_count is missing or not a number, so the text is "0"
            // before formatting.
            String userCount = "" + jsonObject.optInt("user_count");
            userCount = GeneralTools.formatReturnValue(userCount);
            if (userCount.equals("")) {
                holder.groupCount.setText("");
            } else {
                holder.groupCount.setText(userCount + mContext.getString(ralrano.core.R.string.memebers_people));
            }

        }
        return convertView;
    }

    private class ViewHolder{

        ImageView groupCb;
        TextView groupName;
        TextView groupCount;

    }

}
