/*
 * Binds a list of JSON rating records to list rows showing the rater's name, a formatted creation
 * time, a cover image, a star rating and a comment line. Rows are recycled through a ViewHolder
 * kept in each view's tag. Every field is therefore rewritten on each bind, including clearing the
 * image when there is no cover. The isMine flag given at construction hides the name column for
 * all rows.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import java.util.List;

import org.json.JSONObject;

public class MobileTaskGoodAdapter extends ArrayAdapter<JSONObject> {
    /**
     * When true, the rater name is hidden for every row.
     */
    private boolean isMine;
    private Context mContext;
    private LayoutInflater mInflater;

    public MobileTaskGoodAdapter(Context context, List<JSONObject> datas, boolean mine) {
        super(context, 0, datas);
        this.mContext = context;
        this.isMine = mine;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        JSONObject entity = getItem(position);
        ViewHolder holder;

        // Only a new row is inflated and its children looked up; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.mobiletask_good_items, null);
            holder.username = (TextView) convertView.findViewById(R.id.plantask_username);
            holder.createtime = (TextView) convertView.findViewById(R.id.plantask_createtime);
            holder.credit = (TextView) convertView.findViewById(R.id.plantask_credit);
            holder.mediaIcon = (RoundedImageView) convertView.findViewById(R.id.plantask_mediaicon);
            holder.ratingbar = (RatingBar) convertView.findViewById(R.id.plantask_ratingbar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (isMine) {
            holder.username.setVisibility(View.GONE);
        } else {
            holder.username.setVisibility(View.VISIBLE);
            // Prefers real_name and falls back to account_name when it is empty; the entry must
            // contain a user_info object, since optJSONObject yields null when the key is missing.
            String realName = entity.optJSONObject("user_info").optString("real_name");
            String accountName = entity.optJSONObject("user_info").optString("account_name");
            String name = GeneralTools.isEmpty(realName) ? accountName : realName;
            holder.username.setText(name);
        }
        String createtime = entity.optString("create_time");
        holder.createtime.setText(GKUtils.getFormatDate(mContext, createtime));
        String big_cover = entity.optString("big_cover");
        if (!GeneralTools.isEmpty(big_cover)) {
            MPSImageLoader.showHttpImage(big_cover, holder.mediaIcon, 0, 0);
        } else {
            // Clearing matters because a recycled row would otherwise keep the previous record's
            // cover.
            holder.mediaIcon.setImageDrawable(null);
        }
        // optInt returns 0 when scored is absent, which shows an empty rating.
        int score = entity.optInt("scored");
        holder.ratingbar.setRating(score);
        String comment = entity.optString("comment");
        // Rejects the literal text "null" as well as an empty string, since optString renders a
        // JSON null as "null".
        if (!GeneralTools.isEmpty(comment) && !"null".equals(comment)) {
            final String commentTitle = mContext.getResources().getString(ralrano.core.R.string.plantask_comment_content_suffix);
            final SpannableStringBuilder sp = new SpannableStringBuilder(commentTitle + comment);
            if (GeneralTools.isZh(mContext)) {
                // In a Chinese locale the first three characters are colored, otherwise the first
                // eight; both spans start at the front of the prefix taken from resources.
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#d0021b")), 0, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

            } else {
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#d0021b")), 0, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.credit.setText(sp);
        } else {
            // Records with no usable comment show a fixed string resource instead.
            holder.credit.setText(ralrano.core.R.string.learn_record_marking_task);
        }

        return convertView;
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    private class ViewHolder {
        TextView username;
        TextView createtime;
        TextView credit;
        RoundedImageView mediaIcon;
        RatingBar ratingbar;
    }

}
