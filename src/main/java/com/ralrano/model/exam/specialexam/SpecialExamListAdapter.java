/*
 * Turns the exam-task JSON objects held in the activity's list into rows showing task name, exam
 * name, start time and end time. getView reuses recycled rows through a ViewHolder kept in the
 * view tag, clears every field, and then fills it from the item's "exam_task_info" object.
 */
package com.ralrano.model.exam.specialexam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 特殊考试列表适配器
 * 
 */
public class SpecialExamListAdapter extends ArrayAdapter<JSONObject> {

    private Context mContext;

    public SpecialExamListAdapter(Context context, List<JSONObject> objects) {
        super(context, 0, objects);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        JSONObject object = getItem(position);
        // A new row is inflated only when none is recycled; its four TextViews are looked up once
        // and cached in the tag, which the else branch reads back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.v5_special_exam_list_item, null);
            holder.task_name = (TextView) convertView.findViewById(R.id.exam_task_title);
            holder.exam_name = (TextView) convertView.findViewById(R.id.exam_name);
            holder.start_time = (TextView) convertView.findViewById(R.id.exam_start_time);
            holder.exprice_time = (TextView) convertView.findViewById(R.id.exam_expired_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (object != null) {
            // Any exception while filling a row, such as a missing "exam_task_info", is only
            // logged and may leave the row partly blank.
            holder.task_name.setText("");
            holder.exam_name.setText("");
            holder.start_time.setText("");
            holder.exprice_time.setText("");
            try {
                JSONObject exam_task_info = object.optJSONObject("exam_task_info");
                holder.task_name.setText(exam_task_info.optString("name"));
                holder.exam_name.setText(exam_task_info.optString("exam_name"));
                // Start and end times both go through GKUtils.getFormatDate, then get a suffix,
                // the end time taking the learn_record_course_expried string.
                String starTime = GKUtils.getFormatDate(mContext, exam_task_info.optString("exam_begin_time"));
                String endTime = GKUtils.getFormatDate(mContext, exam_task_info.optString("exam_end_time"));
                holder.start_time.setText(starTime + "开考");
                holder.exprice_time.setText(endTime
                        + mContext.getString(ralrano.core.R.string.learn_record_course_expried));

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return convertView;
    }

    /**
     * Holds a row's four TextViews so getView looks them up only when the row is first inflated.
     */
    private class ViewHolder {
        TextView task_name;
        TextView exam_name;
        TextView start_time;
        TextView exprice_time;
    }
}
