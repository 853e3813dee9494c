/*
 * Binds JSON task records to list rows showing title, formatted start time, completion percentage
 * and creator, reusing row views through a ViewHolder kept in the tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

public class MobileTaskRecordAdapter extends ArrayAdapter<JSONObject> {

    private Context mContext;

    public MobileTaskRecordAdapter(Context context, List<JSONObject> data) {
        super(context, 0, data);
        this.mContext = context;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        JSONObject model = getItem(position);
        ViewHolder holder;
        // New rows inflate the layout and cache their children; recycled rows read the holder from
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v4_mobile_task_list_item, null);
            holder.mobileTaskTitle = (TextView) convertView.findViewById(R.id.mobiletask_title);
            holder.mobileTaskTime = (TextView) convertView.findViewById(R.id.mobiletask_time);
            holder.mobileTaskRate = (TextView) convertView.findViewById(R.id.mobiletask_rate);
            holder.mobileTaskCreater = (TextView) convertView.findViewById(R.id.mobiletask_creater);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves the row unfilled, so a recycled view keeps its previous texts.
        if (model != null) {
            String title = model.optString("name");
            String time = model.optString("start_time");
            holder.mobileTaskTitle.setText(title);
            holder.mobileTaskTime.setText(GKUtils.getFormatDate(mContext, time));
            // A missing or non-numeric finish_rate makes parseFloat throw; "0.756" becomes 75.6
            // and the int cast truncates it to 75.
            float finish_rate = Float.parseFloat(model.optString("finish_rate"));
            int finishPercent = (int) (finish_rate * 100);
            holder.mobileTaskRate.setText(finishPercent + mContext.getString(ralrano.core.R.string.finished_percent));
            String creater = model.optString("creater");
            // The creator name is appended after a localized label string.
            holder.mobileTaskCreater.setText(mContext.getString(ralrano.core.R.string.memebers_creator) + creater);
        }
        return convertView;
    }

    /**
     * Holds the four text views so lookups happen only once per inflated row.
     */
    private class ViewHolder {
        TextView mobileTaskTitle;
        TextView mobileTaskTime;
        TextView mobileTaskRate;
        TextView mobileTaskCreater;
    }

}
