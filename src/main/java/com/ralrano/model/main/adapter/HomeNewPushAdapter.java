/*
 * Shows in-progress items from a list of JSON objects. Each row gives the "title" text, plus a
 * progress bar and a percentage label computed from the integer "ratio" field. Clicks are not
 * handled here: the row's JSON object is handed to the registered OnItemClickListener, and nothing
 * happens if none is set. The data and the listener are both set after construction.
 */
package com.ralrano.model.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrano.phone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class HomeNewPushAdapter extends RecyclerView.Adapter<HomeNewPushAdapter.NewPushHolder> {
    /**
     * Initialised to an empty list in the constructor, so the adapter can be attached before any
     * data arrives.
     */
    private List<JSONObject> mJSONObjects;
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public HomeNewPushAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mJSONObjects = new ArrayList<>();
    }

    public void setJSONObjects(List<JSONObject> JSONObjects) {
        mJSONObjects = JSONObjects;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public NewPushHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NewPushHolder(mInflater.inflate(R.layout.item_new_pushed, parent, false));
    }

    @Override
    public void onBindViewHolder(NewPushHolder holder, int position) {
        final JSONObject jsonObject = mJSONObjects.get(position);
        holder.mTvName.setText(jsonObject.optString("title"));
        // Divides by 100 and then multiplies by 100, so the value ends near the raw "ratio" and
        // the cast truncates toward zero. For example, ratio 50 gives 50/100F = 0.5, then 50.0,
        // then 50. A missing ratio gives 0. The same integer drives both the bar and the label.
        int progress = (int) (jsonObject.optInt("ratio") / 100F * 100);
        holder.mProgressBar.setProgress(progress);
        // "%d%%" prints the number followed by a literal percent sign, for example "50%".
        // Locale.CHINA fixes the digit formatting whatever the device locale is.
        holder.mTvProcess.setText(String.format(Locale.CHINA, "%d%%", progress));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(jsonObject);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mJSONObjects.size();
    }

    static class NewPushHolder extends RecyclerView.ViewHolder {

        TextView mTvName;
        ProgressBar mProgressBar;
        TextView mTvProcess;

        public NewPushHolder(View itemView) {
            super(itemView);
            mTvName = (TextView) itemView.findViewById(R.id.tv_name);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
            mTvProcess = (TextView) itemView.findViewById(R.id.tv_process);
        }
    }

    /**
     * Implemented by the hosting screen to decide what a tap on an item does; it receives the raw
     * JSON object bound to that row.
     */
    public interface OnItemClickListener {
        void onItemClick(JSONObject jsonObject);
    }
}
