/*
 * ListView adapter that shows the file name of each CatalogBean in the shared catalog list as one
 * row of plain text.
 */
package com.quasaro.qclasssdk.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnelor.graffitiview.bean.CatalogBean;

import java.util.List;

/**
 * 目录列表适配器
 */
public class CatalogListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CatalogBean> mCatalogLists;

    public CatalogListAdapter(Context mContext, List<CatalogBean> mCatalogLists) {
        this.mContext = mContext;
        this.mCatalogLists = mCatalogLists;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for an index.
        return mCatalogLists != null ? mCatalogLists.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Items and IDs are not exposed, so callers read entries from the list by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new TextView is built for every row, and the recycled view argument is ignored.
        TextView text = new TextView(mContext);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(5, 5, 5, 5);
        // Reads the shared list directly, so entries added to it appear once the list view is
        // refreshed.
        text.setText(mCatalogLists.get(i).getFileName());
        return text;
    }
}
