/*
 * Shows a paged list of tool history records fetched as JSON, and lets the user edit or delete a
 * tapped record. onCreate inflates the root layout once, and initDatas wires the list:
 * pull-to-refresh reloads page one, reaching the last row fetches the page named by the server's
 * "next" URL, and a tap opens an action picker for a result. onActivityResult sends choice 0 to
 * the editor and choice 1 to a confirm dialog that issues a delete. Returning from the editor, or
 * a successful delete, reloads page one. mToolListDatas backs the adapter, and mIsLoading with
 * mNextUrl keep page loads from overlapping.
 */
package com.ralrano.model.admin.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperHistoryToolFragment extends Fragment {

    /**
     * Also names the request helper fetched in initDatas.
     */
    public static final String TAG = SuperHistoryToolFragment.class.getSimpleName();
    /**
     * Inflated once in onCreate and handed back each time onCreateView runs.
     */
    private RelativeLayout mRootLayout;
    private VolleyRequestHelper mRequestHelper;
    private View mEmptyRootView;
    /**
     * Visible only while a next-page request is in flight.
     */
    private LinearLayout mFooterView;
    // PullToRefreshListView 和 它的列表视图
    private PullToRefreshListView mPullRefreshView;
    /**
     * Inner list taken from mPullRefreshView; the adapter, footer and click listener attach here.
     */
    private ListView mListView;
    // 数据适配器
    private ToolListAdapter mAdapter;
    // 工具数据
    private List<JSONObject> mToolListDatas;
    // 是否正在加载
    private boolean mIsLoading;
    // 下一页的地址
    private String mNextUrl;

    /**
     * Record from the last tap, kept so onActivityResult knows which tool to edit or delete; each
     * tap overwrites it.
     */
    private JSONObject mClickToolJsonObj;
    /**
     * Request code for the action picker.
     */
    public static final int ACTION_CODE = 0;
    /**
     * Request code for the editor; any return with it triggers a reload, whatever the result code.
     */
    public static final int EDIT_CALLBACK = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent so the same view can be returned from onCreateView to whatever
        // container asks for it.
        mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(
            R.layout.v4_super_history_tool_fragment, null);
        // Runs before any view is requested because it needs only the root layout and the
        // activity; it also starts the first request.
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached root can still be attached to an earlier container when the view is
        // recreated, and Android throws if a view with a parent is added again, so it is detached
        // first.
        ViewGroup parent = (ViewGroup)mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    private void initDatas() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_tools_empty_view, null);
        mFooterView = (LinearLayout)getActivity().getLayoutInflater().
            inflate(ralrano.core.R.layout.mps_list_footer, null);
        // Hidden until a next-page load starts.
        mFooterView.setVisibility(View.GONE);
        mPullRefreshView = (PullToRefreshListView)mRootLayout.findViewById(R.id.pull_refresh_listview);
        mListView = mPullRefreshView.getRefreshableView();
        // The pull-to-refresh wrapper shows this view while the adapter holds no rows.
        mPullRefreshView.setEmptyView(mEmptyRootView);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh during a next-page load is ended at once, so that two responses don't
                // both write mToolListDatas.
                if (mIsLoading) {
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                // Abbreviated current date and time, shown as the last-updated text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                                                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getNetworkDatas();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Reading through the parent follows the list's own position mapping. The
                    // footer was added without data, so tapping it stores null and opens the
                    // picker. The null checks in onActivityResult then make the choice do nothing.
                    mClickToolJsonObj = (JSONObject)parent.getItemAtPosition(position);
                    Intent intent = new Intent(getActivity(), ToolActionSelectWindow.class);
                    startActivityForResult(intent, ACTION_CODE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // optString gives "" for an absent key and "null" for a JSON null, so both mean
                // there is no further page.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                    return;
                }
                // mIsLoading is set here and cleared in both callbacks of loadMorDatas, so
                // scrolling cannot stack requests, and no page load starts while a refresh runs.
                if (!mIsLoading && !mPullRefreshView.isRefreshing()) {
                    mIsLoading = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    loadMorDatas();
                }
            }
        });
        mToolListDatas = new ArrayList<JSONObject>();
        mAdapter = new ToolListAdapter(getActivity(), mToolListDatas);
        mListView.setAdapter(mAdapter);
        mListView.addFooterView(mFooterView);

        // Page one is requested as soon as the fragment is created.
        getNetworkDatas();
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        TextView title;
        TextView description;
        TextView author;
        TextView date;
        RoundedImageView icon;
    }

    /**
     * Wraps the shared mToolListDatas list. The resource id is 0 because getView inflates its own
     * rows.
     */
    public class ToolListAdapter extends ArrayAdapter<JSONObject> {

        private Context mContext;

        public ToolListAdapter(Context context, List<JSONObject> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject toolObj = getItem(position);
            ViewHolder holder;
            View currentView = null;
            // A null convertView means a new row whose views are looked up once. Otherwise the
            // recycled row's holder is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                currentView = View.inflate(mContext, R.layout.v4_super_history_tool_item, null);
                holder.title = (TextView)currentView.findViewById(R.id.tool_title_tv);
                holder.description = (TextView)currentView.findViewById(R.id.tool_description_tv);
                holder.author = (TextView)currentView.findViewById(R.id.tool_author_tv);
                holder.date = (TextView)currentView.findViewById(R.id.tool_date_tv);
                holder.icon = (RoundedImageView)currentView.findViewById(R.id.tool_icon);
                currentView.setTag(holder);
            } else {
                currentView = convertView;
                holder = (ViewHolder)convertView.getTag();
            }

            if (toolObj != null) {
                try {
                    // Name, description and icon sit in the record's content[0].content, while
                    // creator and update time are top-level fields. A missing level throws a
                    // NullPointerException, which is caught below, and the row's remaining fields
                    // are not set.
                    JSONObject dataObj = toolObj.optJSONArray("content").optJSONObject(0).optJSONObject("content");
                    holder.title.setText(dataObj.optString("name"));
                    holder.description.setText(dataObj.optString("description"));
                    String iconUrl = dataObj.optString("icon");
                    // A blank or "null" icon uses the default drawable; otherwise the URL is
                    // loaded with that drawable as placeholder.
                    if (TextUtils.isEmpty(iconUrl) || "null".equals(iconUrl)) {
                        holder.icon.setImageResource(R.drawable.ic_v5_tool_icon);
                    } else {
                        MPSImageLoader.showHttpImageNotAnim(iconUrl, holder.icon, R.drawable.ic_v5_tool_icon);
                    }
                    String creatorName = toolObj.optString("creater_name");
                    String lastUpdateTime = toolObj.optString("last_update_time");
                    holder.author.setText(creatorName);
                    // The raw last_update_time string is passed to GKUtils.getFormatDate for
                    // display.
                    holder.date.setText(GKUtils.getFormatDate(mContext, lastUpdateTime));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return currentView;
        }

    }

    private void getNetworkDatas() {
        Response.Listener<JSONObject> sucessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Stops the spinner before the lifecycle check, so it stops even when the result
                // is dropped.
                mPullRefreshView.onRefreshComplete();
                // Drops the result once the fragment is detached or its activity is finishing,
                // since getActivity and the adapter's views are no longer usable.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // A page-one result replaces the whole list. The list is cleared even when the
                // response is null, which leaves it empty.
                mToolListDatas.clear();
                if (response != null) {
                    // Stores the next-page URL that the scroll listener reads.
                    mNextUrl = response.optString("next");
                    // A count of 0 skips the results. Otherwise every element is appended; for
                    // example, count 25 with 10 results gives 10 rows plus a next URL for the
                    // rest.
                    if (response.optInt("count") != 0) {
                        JSONArray itemArray = response.optJSONArray("results");
                        for (int i = 0; i < itemArray.length(); i++) {
                            JSONObject dataObj = itemArray.optJSONObject(i);
                            mToolListDatas.add(dataObj);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mPullRefreshView.onRefreshComplete();
                // Errors with no HTTP response, such as a timeout, only stop the spinner. Status
                // 401 or 403 shows the token-expired alert.
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Page one always uses this fixed path; later pages use the server's "next" URL as given.
        String urlStr = AppConfig.getHost() + "toolkit/tool/history/";
        mRequestHelper.getJSONObject4Get(urlStr, AppConfig.HTTP_TIMEOUT, true,
            sucessListener, errorListener);
    }

    private void loadMorDatas() {
        Response.Listener<JSONObject> sucessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The flag and footer are reset first, so the next scroll can load again even if
                // this result is dropped.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                // Appends rather than clears, so the rows of page two follow those of page one.
                if (response != null) {
                    mNextUrl = response.optString("next");
                    JSONArray itemArray = response.optJSONArray("results");
                    for (int i = 0; i < itemArray.length(); i++) {
                        JSONObject dataObj = itemArray.optJSONObject(i);
                        mToolListDatas.add(dataObj);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // mNextUrl is unchanged on failure, so the next scroll to the end retries the same
                // page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The scroll listener has already checked that mNextUrl is non-empty and not "null".
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true,
            sucessListener, errorListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case ACTION_CODE: {
                // The picker returns the chosen position in "index". The default of -1, used when
                // the extra is missing, matches neither branch.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    int index = data.getIntExtra("index", -1);
                    if (index == 0) {
                        if (mClickToolJsonObj != null) {
                            Intent intent = new Intent(getActivity(), SuperCreateHtmlPager.class);
                            // The editor gets the whole tapped record as a JSON string, along with
                            // an edit flag.
                            intent.putExtra("html_tool_edit", true);
                            intent.putExtra("html_tool_json", mClickToolJsonObj.toString());
                            startActivityForResult(intent, EDIT_CALLBACK);
                        }
                    } else if ( index == 1) {
                        if (mClickToolJsonObj != null) {
                            // 删除
                            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(getActivity());
                            builder.setTitle(ralrano.core.R.string.super_record_tool_delete_title);
                            builder.setMessage(ralrano.core.R.string.super_record_tool_delete_msg);
                            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                new MPSAlertInterface.PositiveClickListener() {
                                    @Override
                                    public void onPositiveClick(Dialog dialog) {
                                        dialog.dismiss();
                                        // The tool id comes from the record's top-level "id";
                                        // optInt gives 0 if it is absent.
                                        sendDeleteToolRequest(mClickToolJsonObj.optInt("id"));
                                    }
                                });
                            builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
                                new MPSAlertInterface.NegativeClickListener() {
                                    @Override
                                    public void onNegativeClick(Dialog dialog) {
                                        dialog.dismiss();
                                    }
                                });
                            builder.create().show();
                        }
                    }
                }
                break;
            }
            case EDIT_CALLBACK: {
                // Reloads whether the editor saved or was cancelled.
                getNetworkDatas();
                break;
            }
        }
    }

    /**
     * Deletes a tool by id and reloads page one on success; only 401 and 403 errors are acted on.
     */
    private void sendDeleteToolRequest(int toolId) {
        Response.Listener<String> sucessListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response body is ignored; the list is refreshed from the server instead.
                getNetworkDatas();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // For example, id 42 gives the host followed by "toolkit/tool/management/42/".
        String url = AppConfig.getHost() + "toolkit/tool/management/" + toolId + "/";
        mRequestHelper.getString4Delete(url, AppConfig.HTTP_TIMEOUT, true,
            sucessListener, errorListener);
    }

}
