/*
 * Shows live-session entries as list rows with a cover image, a status badge, the name, the
 * introduction, the start and creation times, and a private/public tag. getView reuses rows
 * through a ViewHolder and turns the numeric status into a label and a badge colour using two
 * switch helpers. It formats the start time from a seconds value.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrano.model.live.LiveEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LiveListAdapter extends ArrayAdapter<LiveEntity.DetailBean.ResultsBean> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * A single formatter built with the default locale and time zone and reused for every row's
     * start time.
     */
    private SimpleDateFormat mDateFormat;

    public LiveListAdapter(Context context, List<LiveEntity.DetailBean.ResultsBean> objects) {
        super(context, 0, objects);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Maps the status text to a label: "1" is live now, "2" is booked ahead, "4" is on demand, "5"
     * is replay available, and any other value is ended.
     */
    private String _getStatusText(String status) {
        switch (status) {
            case "1":
                return "直播中";
            case "2":
                return "预约中";
            case"4":
                return "点播";
            case "5":
                return "可回放";
            default:
                return "已结束";
        }
    }

    /**
     * Only "1" (red) and "2" (amber) get their own badge colour; "4", "5" and every other status
     * share grey.
     */
    private String _getStatusColor(String status) {
        switch (status) {
            case "1":
                return "#D0021E";
            case "2":
                return "#FFB548";
            default:
                return "#999999";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with the list as parent but not attached, so the item's layout params apply
            // while the list adds the row itself.
            view = mInflater.inflate(R.layout.item_live_list, parent, false);

            holder.coverImageView = (ImageView) view.findViewById(R.id.cover_img);
            holder.liveStatus = (TextView) view.findViewById(R.id.tv_status);
            holder.liveName = (TextView) view.findViewById(R.id.tv_name);
            holder.liveIntro = (TextView) view.findViewById(R.id.tv_intro);
            holder.liveStartTime = (TextView) view.findViewById(R.id.tv_start);
            holder.liveCreateTime = (TextView) view.findViewById(R.id.tv_created);
            holder.liveType = (TextView) view.findViewById(R.id.tv_type);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        LiveEntity.DetailBean.ResultsBean model = getItem(position);

        MPSImageLoader.showHttpImage(model.getImage(), holder.coverImageView);
        // The status is turned into text so the string switch can match it; for example 2 becomes
        // "2", which gives the booking label.
        holder.liveStatus.setText(_getStatusText(String.valueOf(model.getStatus())));
        holder.liveStatus.setBackgroundColor(Color.parseColor(_getStatusColor(String.valueOf(model.getStatus()))));
        holder.liveName.setText(model.getSubject());
        holder.liveIntro.setText(model.getIntroduction());
        // Start time is in seconds; multiplying by 1000L gives milliseconds in long arithmetic, so
        // Date gets the instant it expects.
        holder.liveStartTime.setText("开始时间：" + mDateFormat.format(new Date(model.getStartTime() * 1000L)));
        // Creation time is shown as received, with no formatting.
        holder.liveCreateTime.setText("创建时间：" + model.getCreateTime());
        // Live type 1 is shown as private on red; any other value is shown as public on green.
        holder.liveType.setText(model.getLiveType()== 1 ? "私有" : "公开");
        holder.liveType.setBackgroundColor(Color.parseColor(model.getLiveType()== 1 ? "#D0021E" : "#0D9408"));

        return view;
    }

    private class ViewHolder {
        ImageView coverImageView;
        TextView liveStatus;
        TextView liveName;
        TextView liveIntro;
        TextView liveStartTime;
        TextView liveCreateTime;
        TextView liveType;
    }
}
