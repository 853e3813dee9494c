/*
 * Lists operation names as centred text rows, showing only the first length entries of the array.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 对成员的操作菜单：前 length 项
 */
public class OperationMenuAdapter extends BaseAdapter {
    private final Context mContext;
    private final String[] mOperations;
    private final int mLength;

    public OperationMenuAdapter(Context context, String[] operations, int length) {
        mContext = context;
        mOperations = operations;
        mLength = length;
    }

    @Override
    public int getCount() {
        // The count comes from length, not the array size, so length must not exceed it. With four
        // operations and length 2, only the first two appear.
        return mLength;
    }

    @Override
    public Object getItem(int position) {
        return mOperations[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        // Padding values are in pixels.
        text.setPadding(24, 24, 24, 24);
        text.setText(mOperations[position]);
        return text;
    }
}
