/*
 * Shows recommended tasks from SuggestCourseEntity.UsertasksBean objects. The bean supplies the
 * icon, while its nested DataBean supplies the title and the ratio that fills the progress bar and
 * the percentage text. A tap passes the whole bean to the registered OnSuggestItemClickListener,
 * if one is set. The course list and the listener are both set after construction, and the list
 * starts empty.
 */
package com.ralrano.model.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrano.modules.SuggestCourseEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeSuggestAdapter extends RecyclerView.Adapter<HomeSuggestAdapter.SuggestHolder> {

    private OnSuggestItemClickListener mOnSuggestItemClickListener;
    /**
     * Starts empty so the adapter reports zero rows until setCourseList supplies data.
     */
    private List<SuggestCourseEntity.UsertasksBean> mCourseList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public HomeSuggestAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the reference only, so call a notify method on the adapter afterwards for the rows
     * to be rebound.
     */
    public void setCourseList(List<SuggestCourseEntity.UsertasksBean> courseList) {
        mCourseList = courseList;
    }

    public void setOnSuggestItemClickListener(OnSuggestItemClickListener onSuggestItemClickListener) {
        this.mOnSuggestItemClickListener = onSuggestItemClickListener;
    }

    @Override
    public SuggestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SuggestHolder(mInflater.inflate(R.layout.item_suggest_course, parent, false));
    }

    @Override
    public void onBindViewHolder(SuggestHolder holder, int position) {
        final SuggestCourseEntity.UsertasksBean bean = mCourseList.get(position);
        // The title and ratio live in the nested data object, while the icon comes from the outer
        // bean, so both levels are read for every row.
        final SuggestCourseEntity.UsertasksBean.DataBean data = bean.getData();
        MPSImageLoader.showHttpImageNotAnim(bean.getIcon(), holder.mImageView);
        holder.mTitle.setText(data.getTitle());
        // Uses the same conversion as the other progress rows: ratio 50 becomes 0.5, then 50.0,
        // then 50, with the cast dropping any fraction toward zero. One integer feeds both the bar
        // and the label.
        int progress = (int) (data.getRatio() / 100F * 100);
        holder.mProgressBar.setProgress(progress);
        holder.mTvProgress.setText(String.format(Locale.CHINA, "%d%%", progress));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may never be set; in that case taps are ignored instead of failing.
                if (mOnSuggestItemClickListener != null) {
                    mOnSuggestItemClickListener.onSuggestItemClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCourseList.size();
    }

    static class SuggestHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        TextView mTitle;
        TextView mTvProgress;
        ProgressBar mProgressBar;

        public SuggestHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.course_img);
            mTitle = (TextView) itemView.findViewById(R.id.course_title);
            mTvProgress = (TextView) itemView.findViewById(R.id.tv_process);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        }
    }

    /**
     * Receives the outer bean rather than the nested data, so the handler can reach both the icon
     * and the data object.
     */
    public interface OnSuggestItemClickListener {
        void onSuggestItemClick(SuggestCourseEntity.UsertasksBean suggestCourseEntity);
    }
}
