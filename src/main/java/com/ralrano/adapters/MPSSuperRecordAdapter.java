/*
 * Renders history records from JSON, one row per record. A status banner comes first, then the
 * record's name, formatted start time, creator and a "finish/total" count. The "child_type" inside
 * "child_info" chooses the row's icon and label. It also chooses whether the two extra columns are
 * shown. Only "newexam" rows show a pass rate from exam_passed/exam_total and the "aver_score"
 * value. Every other type hides those columns. Percentages are computed as floats, capped at 100
 * and truncated to whole numbers. A small nonzero share is shown as "<" next to "1".
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import java.util.List;

import org.json.JSONObject;

public class MPSSuperRecordAdapter extends ArrayAdapter<JSONObject> {
    /** 上下文对象 **/
    private Context mContext;

    public MPSSuperRecordAdapter(Context context, List<JSONObject> list) {
        // The layout id passed to super is not used for drawing, because getView inflates the same
        // layout itself.
        super(context, R.layout.v4_super_history_item, list);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject item = getItem(position);
        ViewHolder hold;
        // The holder caches every lookup once per inflated row; recycled rows read it back from
        // the tag.
        if (convertView == null) {
            hold = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_super_history_item, null);
            hold.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
            hold.line1 = (ImageView) convertView.findViewById(cn.jzvd.R.id.line1);
            hold.line2 = (ImageView) convertView.findViewById(R.id.line2);
            hold.title = (TextView) convertView.findViewById(R.id.tv_title);
            hold.time = (TextView) convertView.findViewById(R.id.tv_time);
            hold.creator = (TextView) convertView.findViewById(R.id.tv_creator);
            hold.peoNum = (TextView) convertView.findViewById(R.id.tv_hasnum);
            hold.percent1 = (TextView) convertView.findViewById(R.id.tv_per1);
            hold.percent2 = (TextView) convertView.findViewById(R.id.tv_per2);
            hold.percent3 =  (TextView) convertView.findViewById(R.id.tv_per3);
            hold.already1 = (TextView) convertView.findViewById(R.id.tv_already1);
            hold.tv_xiaoyu = (TextView) convertView.findViewById(R.id.tv_xiaoyu1);
            hold.tv_xiaoyu2 = (TextView) convertView.findViewById(R.id.tv_xiaoyu2);
            hold.tv_error = (TextView) convertView.findViewById(R.id.tv_error);
            hold.per2 = (LinearLayout) convertView.findViewById(R.id.per2);
            hold.per3 = (LinearLayout) convertView.findViewById(R.id.per3);
            hold.error_layout = (LinearLayout) convertView.findViewById(R.id.error_layout);
            convertView.setTag(hold);
        } else {
            hold = (ViewHolder) convertView.getTag();
        }

        // 0: 正在转码  1：排队中  257 失败 0x101

        int state = item.optInt("status");
        // Any status other than 0, 1 or 257 hides the banner. Setting GONE explicitly keeps a
        // recycled row from showing the previous record's banner.
        if(state == 0){
            hold.error_layout.setVisibility(View.VISIBLE);
            hold.tv_error.setText(ralrano.core.R.string.admin_record_tip_transcoding);
        } else if (state == 1) {
            hold.error_layout.setVisibility(View.VISIBLE);
            hold.tv_error.setText(ralrano.core.R.string.admin_record_tip_waiting);
        } else if (state == 257) {
            hold.error_layout.setVisibility(View.VISIBLE);
            hold.tv_error.setText(ralrano.core.R.string.admin_record_tip_failed);
        } else {
            hold.error_layout.setVisibility(View.GONE);
        }

        hold.title.setText(item.optString("name"));
        hold.time.setText(GKUtils.getFormatDate(mContext, item.optString("start_time")));
        JSONObject extra = item.optJSONObject("extra");
        // The raw strings are joined, so finish 3 and total 10 display as "3/10".
        hold.peoNum.setText(extra.optString("finish") + "/" + extra.optString("total"));
        String childType = item.optJSONObject("child_info").optString("child_type");
        hold.creator.setText(item.optString("creater"));
        // Both "<" markers get their text on every bind; whether each is visible is decided by the
        // percentage logic below.
        hold.tv_xiaoyu.setText("<");
        hold.tv_xiaoyu2.setText("<");
        // Exam records show all columns and both separators, and fill the third column with the
        // average score as sent.
        if ("newexam".equals(childType)) {
            hold.typeIcon.setImageResource( R.drawable.ic_v4_super_record_test);
            hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_finished));
            hold.percent3.setText(extra.optString("aver_score"));
            hold.per2.setVisibility(View.VISIBLE);
            hold.per3.setVisibility(View.VISIBLE);
            hold.line1.setVisibility(View.VISIBLE);
            hold.line2.setVisibility(View.VISIBLE);
            int finish = extra.optInt("finish");
            int total = extra.optInt("total");
            int exam_passed = extra.optInt("exam_passed");
            int examTotal = extra.optInt("exam_total");
            float perF;
            // No finish gives "0" with no marker. Otherwise the share is finish/total*100. For
            // example, 3 of 8 gives 37.5, shown as "37" because the int cast truncates. 1 of 300
            // gives about 0.33, shown as "<1". Values above 100 are shown as "100".
            if (finish == 0) {
                hold.percent1.setText("0");
                hold.tv_xiaoyu.setVisibility(View.GONE);
            } else {
                // Float division by a total of 0 with a positive finish gives infinity, which
                // passes both comparisons and is shown as "100".
                perF = ((float) finish / total) * 100;
                if (perF >= 1) {
                    hold.tv_xiaoyu.setVisibility(View.GONE);
                    if (perF > 100) {
                        hold.percent1.setText("100");
                    } else {
                        hold.percent1.setText("" + (int)perF);
                    }
                } else {
                    hold.tv_xiaoyu.setVisibility(View.VISIBLE);
                    hold.percent1.setText("1");
                }
            }

            // The pass rate follows the same rules on exam_passed over exam_total. For example, 5
            // of 6 gives 83.33, shown as "83".
            if (exam_passed == 0) {
                hold.percent2.setText("0");
                hold.tv_xiaoyu2.setVisibility(View.GONE);
            } else {
                perF = ((float) exam_passed / examTotal) * 100 ;
                if (perF >= 1) {
                    hold.tv_xiaoyu2.setVisibility(View.GONE);
                    if (perF > 100) {
                        hold.percent2.setText("100");
                    } else {
                        hold.percent2.setText("" + (int)perF);
                    }
                } else {
                    hold.tv_xiaoyu2.setVisibility(View.VISIBLE);
                    hold.percent2.setText("1");
                }
            }

        } else {
            // INVISIBLE, not GONE, so the hidden columns keep their space and the remaining fields
            // keep their positions.
            hold.per2.setVisibility(View.INVISIBLE);
            hold.per3.setVisibility(View.INVISIBLE);
            hold.line1.setVisibility(View.INVISIBLE);
            hold.line2.setVisibility(View.INVISIBLE);
            int finish = extra.optInt("finish");
            float perF;
            if (finish == 0) {
                hold.percent1.setText("0");
                hold.tv_xiaoyu.setVisibility(View.GONE);
            } else {
                // Uses the same finish value as the local variable above, so the same worked
                // numbers apply.
                perF = ((float) extra.optInt("finish") / extra.optInt("total")) * 100;
                if (perF >= 1) {
                    hold.tv_xiaoyu.setVisibility(View.GONE);
                    if (perF > 100) {
                        hold.percent1.setText("100");
                    } else {
                        hold.percent1.setText("" + (int)perF);
                    }
                } else {
                    hold.tv_xiaoyu.setVisibility(View.VISIBLE);
                    hold.percent1.setText("1");
                }
            }
            // Each known type sets both the icon and the label. A non-empty type not listed here
            // sets neither, so the row keeps whatever icon and label its view already held.
            if ("mobiletask".equals(childType)) {
                hold.typeIcon.setImageResource( R.drawable.ic_v4_super_record_mobile);
                hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_finished));
            } else if ("lightapp".equals(childType)) {
                hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_read));
                hold.typeIcon.setImageResource( R.drawable.ic_v4_record_light_app);
            } else if ("notice".equals(childType)) {
                hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_notice_pass));
                hold.typeIcon.setImageResource( R.drawable.ic_v4_super_record_notice);
            } else if ("survey".equals(childType)) {
                hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_finished));
                hold.typeIcon.setImageResource( R.drawable.ic_v4_super_record_servey);
            } else if ("course".equals(childType)) {
                hold.already1.setText(mContext.getString( ralrano.core.R.string.super_record_finished));
                hold.typeIcon.setImageResource(R.drawable.ic_v4_super_record_course);
            } else if (TextUtils.isEmpty(childType)) {
                hold.already1.setText(mContext.getString(ralrano.core.R.string.super_record_finished));
                hold.typeIcon.setImageResource(R.drawable.ic_v4_super_record_all);
            }
        }


        return convertView;
    }

    private class ViewHolder {
        TextView tv_error;
        LinearLayout error_layout;
        ImageView typeIcon;
        TextView title;
        TextView peoNum;
        TextView time;
        TextView already1;
        TextView creator;
        TextView percent1;
        TextView percent2;
        TextView percent3;
        ImageView line1;
        ImageView line2;
        TextView tv_xiaoyu;
        TextView tv_xiaoyu2;
        LinearLayout per3;
        LinearLayout per2;
    }
}
