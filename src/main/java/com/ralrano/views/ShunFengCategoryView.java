/*
 * Shows a full-width popup listing the "children" array of one entry in a list of category JSON
 * objects, and reports the id and name of a tapped row to a listener. The entry is index 1 when
 * the list holds two or more objects, else index 0; the constructor and setCategoryData both apply
 * this rule and hand the array to the inner adapter. Pull-to-refresh requests categories from the
 * server, refills the same list object in place with a local "all" entry followed by the results,
 * and feeds the adapter again. initPopWindow must run before initViews, which finds its widgets in
 * the content view that initPopWindow sets.
 */
package com.ralrano.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.utils.Trace;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShunFengCategoryView extends PopupWindow {

    private TaskCategoryListAdapter mListAdapter;
    private VolleyRequestHelper mRequestHelper;
    private PullToRefreshListView mListView;
    private ListView mCategoryList;
    private Activity mContext;
    /**
     * Held by reference, so the refresh in getCategoryDatas clears and refills the caller's own
     * list; it must hold at least one object whenever a children array is picked, since index 0 is
     * read.
     */
    private List<JSONObject> mListDatas;

    /**
     * May be null, in which case row taps do nothing.
     */
    private OnItemSelectedListener mSelectListener;

    /**
     * categoryList needs at least one element, because initViews reads get(0) or get(1) while the
     * popup is being built.
     */
    public ShunFengCategoryView(Activity context, List<JSONObject> categoryList, VolleyRequestHelper helper ,OnItemSelectedListener listener) {
        super(context);
        mContext = context;
        mListDatas = categoryList;
        mRequestHelper = helper;
        mSelectListener = listener;
        initPopWindow();
        initViews();
    }

    /**
     * Replaces the held list and picks the children array by the same index rule as initViews;
     * with a list of [all, A, B], A's children are shown. A missing children array reaches
     * setmData as null, which keeps the rows already shown.
     */
    public void setCategoryData(List<JSONObject> data) {
        mListDatas = data;
        JSONArray datas;
        if(mListDatas.size() < 2) {
            datas = mListDatas.get(0).optJSONArray("children");
        } else {
            datas = mListDatas.get(1).optJSONArray("children") ;
        }
        mListAdapter.setmData(datas);
        mListAdapter.notifyDataSetChanged();
    }


    private void initPopWindow() {
        final View contentView = LayoutInflater.from(mContext).inflate(R.layout.v4_shunfeng_category_view, null);
        setContentView(contentView);

        // Uses the display width in pixels read at construction time, so the width is fixed from
        // then on.
        setWidth(mContext.getWindowManager().getDefaultDisplay().getWidth());
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setAnimationStyle(R.style.TaskCategoryAnimator);
    }

    private void initViews() {
        mListView = (PullToRefreshListView) getContentView().findViewById(R.id.refreshCategoryList);
        mCategoryList = mListView.getRefreshableView();

        JSONArray datas;
        if(mListDatas.size() < 2) {
            datas = mListDatas.get(0).optJSONArray("children");
        } else {
            datas = mListDatas.get(1).optJSONArray("children") ;
        }

        // An absent children array is replaced by an empty one, which the adapter then fills with
        // a single placeholder row, so the list never has zero rows.
        if(datas != null) {
            mListAdapter = new TaskCategoryListAdapter(datas);
        } else {
            datas = new JSONArray();
            mListAdapter = new TaskCategoryListAdapter(datas);
        }

        mCategoryList.setAdapter(mListAdapter);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                mListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Each pull starts a new request; the header stays in its refreshing state until
                // one of the two response listeners calls onRefreshComplete.
                getCategoryDatas();
            }
        });

        mCategoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(mSelectListener != null) {
                    String id1 = "";
                    String name = "";
                    Trace.i("devlog","position === " + position);

                    // Position 1 is reported as "all" with an empty id. Any other position reads
                    // the adapter row at index position - 1, so position 2 maps to row 1.
                    if(position == 1 ) {
                        id1 = "";
                        name = mContext.getString(ralrano.core.R.string.task_all);
                    } else {
                        // This reads the row the adapter currently shows at that index.
                        // optJSONObject gives null for an index past the end or a non-object
                        // element.
                        JSONObject dataObj = (JSONObject) mListAdapter.getItem(position - 1);
                        // Position 0 gives index -1, and a position past the last row also misses;
                        // optJSONObject returns null for both, so the tap returns without calling
                        // the listener.
                        if (dataObj == null) {
                            return;
                        }
                        id1 = dataObj.optString("id");
                        name = dataObj.optString("name");
                    }

                    // optString turns a missing id or name into an empty string, so the listener
                    // never receives null here.
                    mSelectListener.onItemSelected(id1,name);
                }
            }
        });
    }


    /**
     * Fetches up to 1000 categories with content type plan from the configured host; the outcome
     * arrives on one of the two listeners below.
     */
    private void getCategoryDatas() {

        final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Called first so the pull header stops refreshing even when the response is null
                // or has no results.
                mListView.onRefreshComplete();
                if (response != null) {
                    try {
                        JSONObject allItem = new JSONObject();
                        allItem.put("id","");
                        allItem.put("name",mContext.getString(ralrano.core.R.string.task_all));

                        // The list is emptied before the results are checked, so a response
                        // without a results array leaves the list holding only the all entry while
                        // the adapter keeps its old rows.
                        mListDatas.clear();
                        mListDatas.add(allItem);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JSONArray arrays = response.optJSONArray("results");
                    if (arrays != null) {

                        for (int i = 0; i < arrays.length(); i++) {
                            mListDatas.add(arrays.optJSONObject(i));
                        }
                        // Worked case: results [A, B] make the list [all, A, B], size 3, so A's
                        // children are shown. Empty results leave [all], size 1; the all entry has
                        // no children array, so setmData gets null and the rows stay.
                        setCategoryData(mListDatas);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListView.onRefreshComplete();
                // A failure without an HTTP response, such as a timeout, only ends the refresh;
                // status 401 or 403 also shows the expired-token alert.
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    }
                }
            }
        };

        int TIMEOUT_MS_NETWORK_IMAGE_GET = AppConfig.HTTP_TIMEOUT; // 3min
        mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "course/category/?content_type=plan&count=1000", TIMEOUT_MS_NETWORK_IMAGE_GET, true, successListener, errorListener);
    }

    public void notifyDataSetChanged(List<JSONObject> data) {
        setCategoryData(data);
    }

    class TaskCategoryListAdapter extends BaseAdapter {
        private JSONArray mData;

        TaskCategoryListAdapter(JSONArray datas) {
            mData = datas;
            // An empty array gets one placeholder row with an empty id, added to the passed array
            // itself, so getCount is at least 1.
            if (mData.length() == 0) {
                JSONObject pObj = new JSONObject();
                try {
                    pObj.put("id", "");
                    pObj.put("name", "全部");
                    mData.put(pObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Trace.i("devlog","the data lenght =="+mData.length());
        }

        /**
         * A null array keeps the current one; an empty array gets the same placeholder row as in
         * the constructor. The caller must call notifyDataSetChanged afterwards, as
         * setCategoryData does.
         */
        public void setmData(JSONArray mData) {
            if(mData != null) {
                this.mData = mData;
                if (this.mData.length() == 0) {
                    JSONObject pObj = new JSONObject();
                    try {
                        pObj.put("id", "");
                        pObj.put("name", "全部");
                        mData.put(pObj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return mData.length();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a position outside the array or for a non-object element; the click
            // handler and getView both check for this.
            return mData.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            JSONObject data = (JSONObject) getItem(position);
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.v4_task_category_child_item, null);
                holder.itemText = (TextView) convertView.findViewById(R.id.itemText);
                holder.rightIndicator = (ImageView) convertView.findViewById(R.id.rightIndicator);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (data != null) {
                holder.itemText.setText(data.optString("name"));
            }
            return convertView;
        }

        class ViewHolder {
            TextView itemText;
            ImageView rightIndicator;
        }

    }

    //选择类目的回调接口
    public interface OnItemSelectedListener {
        void onItemSelected(String id, String name);
    }
}
