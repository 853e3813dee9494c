/*
 * Lists course entries held as SBCollectEntity.CollectResults objects. Each row loads the entry's
 * big cover into a rounded image without animation and shows the entry's name. A tap serializes
 * the whole entry to JSON with Gson and starts SBCourseDetailPager with it under the "data" extra,
 * using custom slide-in and zoom-out transition animations. The list starts empty and is replaced
 * wholesale by setCourseList.
 */
package com.ralrano.model.main.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.model.openclass.SBCourseDetailPager;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;
import com.google.gson.Gson;

import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeCourseAdapter extends RecyclerView.Adapter<HomeCourseAdapter.CourseHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data is set.
     */
    private List<SBCollectEntity.CollectResults> mCourseList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    public HomeCourseAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show up here. The
     * caller must still notify the adapter for the rows to be rebound.
     */
    public void setCourseList(List<SBCollectEntity.CollectResults> courseList) {
        mCourseList = courseList;
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CourseHolder(mInflater.inflate(R.layout.item_home_course, parent, false));
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        final SBCollectEntity.CollectResults results = mCourseList.get(position);
        MPSImageLoader.showHttpImageNotAnim(results.getBigCover(), holder.mImg);
        holder.mTitle.setText(results.getName());
        holder.mSub.setText("测试描述");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开详情
                Intent intent = new Intent(mContext, SBCourseDetailPager.class);
                // The entry crosses to the detail screen as a Gson JSON string under the "data"
                // key, and the receiving screen has to parse it back into an object.
                intent.putExtra("data", new Gson().toJson(results));
                // The cast on the next statement means the constructor's context must be an
                // Activity. Otherwise a click throws ClassCastException after the detail screen
                // has already been started. overridePendingTransition applies to this launch.
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.v4_anim_right_in_3s,R.anim.v4_anim_zoomout_95p_3s);

            }
        });

    }

    @Override
    public int getItemCount() {
        return mCourseList.size();
    }

    static class CourseHolder extends RecyclerView.ViewHolder {

        RoundedImageView mImg;
        TextView mTitle;
        TextView mSub;

        public CourseHolder(View itemView) {
            super(itemView);
            mImg = (RoundedImageView) itemView.findViewById(R.id.course_img);
            mTitle = (TextView) itemView.findViewById(R.id.title);
            mSub = (TextView) itemView.findViewById(R.id.sub);
        }
    }
}
