/*
 * Shows a grid of emoji images, one per map in the list, reading each resource id from the map's
 * image key. The list is kept as passed, not copied.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * 表情面板：每项为 map 中 "image" 给出的表情图片
 */
public class EmojiAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<Map<String, Object>> mData;

    public EmojiAdapter(Context context, List<Map<String, Object>> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        // Each cell is a 40 dp square, for example 120 px at density 3.0.
        int size = (int) (40 * mContext.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // The image value must be an Integer resource id; the cast fails for any other type.
        image.setImageResource((Integer) mData.get(position).get("image"));
        return image;
    }
}
