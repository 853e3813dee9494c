/*
 * Renders JSON history records as list rows for an admin history tab. The model/feature pair given
 * at construction decides two things: whether rows are clickable, and which optional row section
 * is shown. A mobile-task/finish pair shows a cover thumbnail and star rating. An exam/passed pair
 * shows a score. Any other pair shows only the user and org names. Rows are recycled through a
 * tag-stored ViewHolder.
 */
package com.ralrano.model.admin.history;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;

import java.util.List;

import org.json.JSONObject;

public class SuperHistoryTabAdapter extends ArrayAdapter<JSONObject> {
    /**
     * Fixed at construction. The same pair is tested in isEnabled and getView, so clickability and
     * row layout always agree.
     */
    private int mModel, mFeature;
    private Context mContext;

    public SuperHistoryTabAdapter(Context context, List<JSONObject> objects, int model, int feature) {
        super(context, 0, objects);
        this.mContext = context;
        this.mModel = model;
        this.mFeature = feature;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only the mobile-task/finish pair returns true. For every other pair the ListView treats
        // rows as disabled, so item clicks are not delivered.
        if (mModel == HistoryUtils.Model.MOBILETASK && mFeature == HistoryUtils.Feature.FINISH)
            return true;
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        JSONObject item = getItem(position);

        // Views are inflated and looked up only for a new row. A recycled row gets its holder back
        // from the tag, so each branch below sets section visibility itself rather than relying on
        // the layout defaults.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(this.mContext, R.layout.v4_super_history_tab_list_item, null);
            //div video or resource
            holder.mThumbLayout = (LinearLayout)convertView.findViewById(R.id.super_history_thumb_layout);
            //div train or exam
            holder.mScoreLayout = (RelativeLayout)convertView.findViewById(R.id.super_history_score_layout);
            holder.mExamScore = (TextView)convertView.findViewById(R.id.super_history_score);
            holder.mExamScoreUnit = (TextView)convertView.findViewById(R.id.super_history_score_unit);

            holder.mCoverThumb = (ImageView) convertView.findViewById(R.id.super_history_thumb);
            holder.mRatingbar = (RatingBar) convertView.findViewById(R.id.super_history_ratingbar);
            holder.mUserName = (TextView) convertView.findViewById(R.id.super_history_user);
            holder.mOrgName = (TextView) convertView.findViewById(R.id.super_history_org);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves a recycled row showing whatever it held before. A null item comes
        // from a non-object entry in the results array.
        if (item != null) {
            String accountName = item.optString("account_name");
            String realName = item.optString("real_name");
            String orgName = item.optString("org_name");
            // The real name is preferred. The literal "null" check catches the text that optString
            // returns for a JSON null, which would otherwise be shown instead of the account name.
            if (!GeneralTools.isEmpty(realName) && !"null".equals(realName)) {
                holder.mUserName.setText(realName);
            } else {
                holder.mUserName.setText(accountName);
            }
            holder.mOrgName.setText(orgName);
            // The thumb and score sections are mutually exclusive. Each case makes one visible and
            // hides the other.
            if (mModel == HistoryUtils.Model.MOBILETASK && mFeature == HistoryUtils.Feature.FINISH) {
                //va/ra div show
                holder.mThumbLayout.setVisibility(View.VISIBLE);
                holder.mScoreLayout.setVisibility(View.GONE);
                JSONObject extraObj = item.optJSONObject("extra");
                String coverThumb = extraObj.optString("big_cover");
                // A missing "scored" value gives 0, so the bar shows no stars. For example,
                // "scored": 3 calls setRating(3).
                int scored = extraObj.optInt("scored", 0);
                MPSImageLoader.showHttpImage(coverThumb, holder.mCoverThumb);
                holder.mRatingbar.setRating(scored);
            } else if (mModel == HistoryUtils.Model.EXAM && mFeature == HistoryUtils.Feature.PASSED) {
                //exam score div show
                holder.mThumbLayout.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.VISIBLE);
                JSONObject extraObj = item.optJSONObject("extra");
                String score = extraObj.optString("score");
                holder.mExamScore.setText(score);
                // The score unit is hidden when the app locale is not Chinese. This branch only
                // hides it and never sets it visible.
                if (!GeneralTools.isZh(this.mContext)) {
                    //if not zh ,hide score unit
                    holder.mExamScoreUnit.setVisibility(View.GONE);
                }
            } else {
                // For any other model/feature pair, only the name and org lines remain.
                holder.mThumbLayout.setVisibility(View.GONE);
                holder.mScoreLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so that recycling skips repeated findViewById calls.
     */
    private class ViewHolder {
        LinearLayout mThumbLayout;
        RelativeLayout mScoreLayout;
        TextView mExamScore, mExamScoreUnit;
        ImageView mCoverThumb;
        RatingBar mRatingbar;
        TextView mUserName, mOrgName;
    }
}
