/*
 * Fills rows for a list of finished-task records, each showing the submitter's name and avatar, a
 * cover image, a short creation date and a star rating. Most record fields are checked for being
 * empty or the literal text "null" before use, falling back to a letter avatar, a blank cover or a
 * zero rating. Images are loaded over HTTP through MPSImageLoader at fixed sizes. Views are
 * inflated once per row and reused through a ViewHolder tag.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.JSONParser;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;
import java.util.Locale;

public class SuperFinishedMobileTaskRecordAdapter extends ArrayAdapter<JSONParser.FinishTask> {


    /**
     * Fetched once in the constructor and reused for every row inflation.
     */
    private LayoutInflater mInflater;
    public SuperFinishedMobileTaskRecordAdapter(Context context, List<JSONParser.FinishTask> objects) {
        super(context, R.layout.v4_item_mobiletask_finished, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        JSONParser.FinishTask task_record = getItem(position);
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.v4_item_mobiletask_finished, null);
            holder.userIcon = (RoundedImageView) convertView.findViewById(R.id.richtask_usericon);
            holder.userIconDefault = (TextView) convertView.findViewById(R.id.richtask_usericon_default);
            holder.username = (TextView) convertView.findViewById(R.id.richtask_username);
            holder.createDate = (TextView) convertView.findViewById(R.id.richtask_date);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.task_ratingbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (task_record != null){
            String username = task_record.user_info1account_name;
            String realName = task_record.user_info1real_name;
            // The real name wins over the account name unless it is empty or the text "null".
            if (!GeneralTools.isEmpty(realName) && !"null".equals(realName)) {
                username = realName;
            }
            String usericon = task_record.user_info1icon;
            holder.username.setText(username);
            // Exactly one of the two avatar views is visible, and both visibilities are set on
            // every bind, so a recycled row never keeps the other state.
            if (!GeneralTools.isEmpty(usericon) && !"null".equals(usericon)) {
                holder.userIconDefault.setVisibility(View.GONE);
                holder.userIcon.setVisibility(View.VISIBLE);
                MPSImageLoader.showHttpImage(usericon, holder.userIcon, 45, 45);
            } else {
                holder.userIconDefault.setVisibility(View.VISIBLE);
                holder.userIcon.setVisibility(View.GONE);
                // The fallback shows the first character of the chosen name in upper case using
                // the default locale, or nothing when the name is empty.
                holder.userIconDefault.setText(GeneralTools.isEmpty(username) ? "" : ("" + username.charAt(0)).toUpperCase(Locale.getDefault()));
            }
            String cover = task_record.big_cover;
            if (!TextUtils.isEmpty(cover) && !"null".equals(cover)) {
                MPSImageLoader.showHttpImage(cover, holder.cover, 120, 120);
            } else {
                // Clearing the drawable stops a recycled row from showing the previous record's
                // cover.
                holder.cover.setImageDrawable(null);
            }

            // create_time must be non-null. The date is the first whitespace-separated token cut
            // after the first hyphen, so a value shaped year-month-day then time shows only
            // month-day. With no hyphen, indexOf gives -1 and the whole token stays.
            String[] timeStr = task_record.create_time.split("\\s+");
            String date = timeStr[0].substring(task_record.create_time.indexOf("-") + 1);
            holder.createDate.setText(date);
            // An empty scored or the literal text "null" shows as no rating. Any other value must
            // be a numeric string, or parseFloat throws out of getView.
            float ratingValue = 0f;
            if (!TextUtils.isEmpty(task_record.scored) && !"null".equals(task_record.scored)) {
                ratingValue = Float.parseFloat(task_record.scored);
            }
            holder.ratingBar.setRating(ratingValue);

        }
        return convertView;
    }

    private class ViewHolder{
        RoundedImageView userIcon;
        TextView userIconDefault;
        TextView username;
        TextView createDate;
        ImageView cover;
        RatingBar ratingBar;
    }

    /**
     * Every row reports itself as enabled, whatever its position.
     */
    @Override
    public boolean isEnabled(int pos) {
        return true;
    }

}
