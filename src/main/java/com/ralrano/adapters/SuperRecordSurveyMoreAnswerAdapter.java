/*
 * Lists the respondents' answers to one open survey question, each JSONObject row showing
 * real_name and the answer text. Rows are recycled through a ViewHolder stored in the view tag. A
 * missing answer, empty or the text "null", shows an underlined placeholder. Answers that carry
 * medias get an ellipsis appended instead of showing the media.
 */
package com.ralrano.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralrano.phone.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperRecordSurveyMoreAnswerAdapter extends ArrayAdapter<JSONObject> {

    private Context mContext;

    public SuperRecordSurveyMoreAnswerAdapter(Context context, List<JSONObject> datas) {
        super(context, 0, datas);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        JSONObject item = getItem(position);
        View view = null;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout
                    .v4_super_history_survey_more_answer_item, null);

            holder.itemName = (TextView) view.findViewById(R.id.record_option_name_tv);
            holder.itemAnswer = (TextView) view.findViewById(R.id.record_option_answer_tv);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        if (null != item) {
            try {
                String name = item.optString("real_name");
                String answer = item.optString("answer");

                holder.itemName.setText(name);
                // Anti-aliasing is requested on the answer paint on every bind, before either
                // branch sets its flags.
                holder.itemAnswer.getPaint().setAntiAlias(true);
                if (TextUtils.isEmpty(answer) || "null".equals(answer)) {
                    holder.itemAnswer.setText(mContext.getString(ralrano.core.R.string.zhiliao_answer_detail));
                    // setFlags replaces the whole flag set, so a recycled row needs the reset to
                    // 0 below.
                    holder.itemAnswer.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                } else {
                    boolean hasMedia = false;

                    JSONArray mediasArr = item.optJSONArray("medias");
                    // A non-empty medias array only adds "..." to the text shown.
                    if (mediasArr != null && mediasArr.length() > 0) {
                        hasMedia = true;
                    }

                    holder.itemAnswer.getPaint().setFlags(0);

                    if (hasMedia) {
                        holder.itemAnswer.setText(answer + "...");
                    } else {
                        holder.itemAnswer.setText(answer);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    /**
     * Holds the name and answer views of one row.
     */
    private class ViewHolder {
        private TextView itemName;
        private TextView itemAnswer;
    }
}
