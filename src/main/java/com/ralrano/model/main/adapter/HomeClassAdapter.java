/*
 * Shows a list of class categories built from a JSON array. Each element's "icon" is loaded into a
 * rounded image and its "name" becomes the row label. Tapping a row opens MPSClassPager with that
 * element's answer subject id, task category id, name and icon. The array is supplied after
 * construction through setJSONArray, and until then getItemCount reports zero rows.
 */
package com.ralrano.model.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.model.main.MPSClassPager;
import com.ralrano.phone.R;
import com.ralrano.utils.MPSImageLoader;

import ralrano.core.component.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeClassAdapter extends RecyclerView.Adapter<HomeClassAdapter.ClassHolder> {

    /**
     * Rows are read from this array by position; it stays null until setJSONArray is called, which
     * getItemCount treats as an empty list.
     */
    private JSONArray mJSONArray;
    private Context mContext;
    private LayoutInflater mInflater;

    public HomeClassAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference, so the RecyclerView redraws only after the caller notifies the
     * adapter of the change.
     */
    public void setJSONArray(JSONArray JSONArray) {
        mJSONArray = JSONArray;
    }

    @Override
    public ClassHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassHolder(mInflater.inflate(R.layout.item_class_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassHolder holder, int position) {
        // Captured as final so the click listener reads the same element that was bound to this
        // row; missing keys come back as an empty string from optString and as 0 from optInt.
        final JSONObject jsonObject = mJSONArray.optJSONObject(position);
        MPSImageLoader.showHttpImage(jsonObject.optString("icon"), holder.mClassImage);
        holder.mClassName.setText(jsonObject.optString("name"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Ids absent from the element are passed on as 0.
                int answerSubjectId = jsonObject.optInt("answer_subject_id");
                int taskCategoryId = jsonObject.optInt("task_category_id");
                String name = jsonObject.optString("name");
                String icon = jsonObject.optString("icon");
                MPSClassPager.open(mContext, answerSubjectId, taskCategoryId, name, icon);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mJSONArray == null ? 0 : mJSONArray.length();
    }

    static class ClassHolder extends RecyclerView.ViewHolder {

        RoundedImageView mClassImage;
        TextView mClassName;
        TextView mClassDesc;

        public ClassHolder(View itemView) {
            super(itemView);
            mClassImage = (RoundedImageView) itemView.findViewById(R.id.class_img);
            mClassName = (TextView) itemView.findViewById(R.id.class_name);
            mClassDesc = (TextView) itemView.findViewById(R.id.class_desc);
        }
    }
}
