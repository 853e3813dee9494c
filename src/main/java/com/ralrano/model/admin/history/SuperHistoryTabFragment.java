/*
 * Shows one paged tab of history records for the model/feature pair passed in the fragment
 * arguments. The first-page URL is built from that pair and the host's HistoryStatusIf. The first
 * page loads when the view is created and again on pull-to-refresh or return from the detail
 * screen. Each response's "next" URL drives loading of further pages when the last row becomes
 * visible. Responses fill mListDatas, which the adapter reads directly. Item clicks branch on the
 * host's expired status: either fetch a config and open a read-only preview, or open an editable
 * detail screen.
 */
package com.ralrano.model.admin.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperHistoryTabFragment extends Fragment {
    /**
     * Also passed to AppConfig.getRequestHelper, giving this fragment its own request helper.
     */
    public static final String TAG = "SuperHistoryTabFragment";
    /**
     * Stays at -1 when no arguments are set, and mHttpUrl then stays null.
     */
    private int mModel = -1, mFeature = -1;
    private LinearLayout mLoadingDialog, mFooterView;
    private PullToRefreshListView mPullToRefreshList;
    private MPSWaitDialog mDialog;
    private TextView mEmptyView;
    /**
     * mNextPageUrl comes from the last response's "next" field. An empty value or the text "null"
     * means no further page.
     */
    private String mNextPageUrl, mHttpUrl;
    /**
     * True while a next-page request is pending. Refresh and further paging are ignored until the
     * response or error arrives.
     */
    private boolean mIsLoading;
    /**
     * This same list instance is handed to the adapter. Clearing or appending here and then
     * calling notifyDataSetChanged updates the rows.
     */
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    private SuperHistoryTabAdapter mAdapter;
    private HistoryStatusIf mStatusIf;
    private VolleyRequestHelper mRequestHelper;

    @Override
    public void onAttach(Activity activity) {
        try {
            // The instanceof test rules out a failed cast. A host that does not implement
            // HistoryStatusIf leaves mStatusIf null.
            if (activity != null && activity instanceof HistoryStatusIf)
                this.mStatusIf = (HistoryStatusIf) activity;
        } catch (Exception e) {
            this.mStatusIf = null;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.mModel = args.getInt("model", -1);
            this.mFeature = args.getInt("feature", -1);
            // Relies on onAttach having run first, which the fragment lifecycle guarantees, so the
            // host interface is available when the URL is built.
            this.mHttpUrl = HistoryUtils.getInstance().getHttpUrl(mModel, mFeature, mStatusIf);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_history_tab_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // initViews must come first because it creates mRequestHelper and finds mLoadingDialog,
        // both of which the initial fetch uses. Passing true shows the full loading panel.
        getNetworkData(true);
    }

    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mLoadingDialog = (LinearLayout) getView().findViewById(R.id.super_history_tab_loading_dialog);
        // Cancelling the wait dialog cancels the pending request and clears the paging flag so
        // later loads are not blocked.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });

        mPullToRefreshList = (PullToRefreshListView) getView().findViewById(R.id.super_history_tab_refreshlist);
        mEmptyView = (TextView) getView().findViewById(R.id.super_history_tab_empty);
        HistoryUtils.getInstance().setEmptyViewText(mEmptyView, mModel, mFeature);
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mPullToRefreshList.setEmptyView(mEmptyView);
        // The footer stays hidden except while a next page is loading.
        mPullToRefreshList.getRefreshableView().addFooterView(mFooterView);
        mEmptyView.setVisibility(View.GONE);
        mFooterView.setVisibility(View.GONE);

        mPullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsLoading) return;
                // Sets the pull header's last-updated text to the current date and time in
                // abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //载入第一页数据
                getNetworkData(false);
            }
        });
        mPullToRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // No further page, so the footer is hidden and no request is made.
                if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
                    //没有下一页则直接做隐藏处理
                    mFooterView.setVisibility(View.GONE);
                } else {
                    if (!mIsLoading) {
                        // The flag is set before the request starts, so repeated last-item
                        // callbacks during the load do not start duplicate requests.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        //开始请求下一页数据
                        loadMoreData();
                    }

                }
            }
        });

        mPullToRefreshList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                if (item == null)
                    return;
                // When the host reports expired, the record's configuration is fetched from
                // extra.conf_url and shown read-only. Otherwise the record opens in the editable
                // detail screen.
                if (mStatusIf.isExpired()) {
                    JSONObject extraObj = item.optJSONObject("extra");
                    String confUrl = extraObj.optString("conf_url");
                    if (GeneralTools.isEmpty(confUrl) || "null".equals(confUrl)) {
                        GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
                        return;
                    }
                    mDialog.show();
                    Response.Listener<String> listener = new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            mDialog.dismiss();
                            // The raw response string is passed unparsed to the preview screen as
                            // "net_conf".
                            if (response != null) {
                                Intent intent = new Intent(getActivity(),
                                        MobileTaskNewPreviewPager.class);
                                intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
                                intent.putExtra("net_conf", response);
                                startActivity(intent);
                            } else {
                                GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
                            }

                        }
                    };

                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            mDialog.dismiss();
                            if (error != null && error.networkResponse != null) {
                                int code = error.networkResponse.statusCode;
                                // A 401 or 403 shows the token-expired alert instead of the
                                // generic invalid-config toast.
                                if (code == 401 || code == 403) {
                                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                                    return;
                                }
                            }
                            GeneralTools.showToast(getActivity(), ralrano.core.R.string.plantask_comment_conf_invalid);
                        }
                    };
                    mRequestHelper.getStringObject4Get(confUrl, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
                } else {
                    // Request code 0 ties the result back to onActivityResult, which reloads the
                    // first page after the detail screen closes.
                    Intent intent = new Intent(getActivity(), SuperRecordMobileTaskDetailPager.class);
                    intent.putExtra("edit_json_detail", item.toString());
                    intent.putExtra("plantask_editable", true);
                    startActivityForResult(intent, 0);
                }
            }
        });
    }

    /**
     * Only the initial load passes true and shows the full-screen loading panel. A refresh passes
     * false because the pull header already shows progress.
     */
    private void getNetworkData(boolean loading) {
        if (loading) {
            mLoadingDialog.setVisibility(View.VISIBLE);
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoadingDialog.setVisibility(View.GONE);
                mPullToRefreshList.onRefreshComplete();
                // The loading panel and refresh header are reset before this check. Only the list
                // update is skipped once the fragment is detached or its activity is finishing.
                if (getActivity() == null || getActivity().isFinishing() || !isAdded())
                    return;
                if (response != null) {
                    mNextPageUrl = response.optString("next");
                    //update tag model item count
                    int count = response.optInt("count");
                    // The "count" value, 0 when absent, is reported to the host through
                    // HistoryUtils, which updates this model's item count for the tab.
                    HistoryUtils.getInstance().setModelCountCallback(count, mModel, mFeature, mStatusIf);
                }
                handleNetworkResponse(response, false);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingDialog.setVisibility(View.GONE);
                mPullToRefreshList.onRefreshComplete();
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Always requests mHttpUrl, so any earlier paging is discarded. handleNetworkResponse then
        // clears the list before adding this page.
        mRequestHelper.getJSONObject4Get(mHttpUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Called only after the last-item listener has confirmed a usable mNextPageUrl and set
     * mIsLoading.
     */
    private void loadMoreData() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success and error both clear the flag and hide the footer, so paging can resume
                // after a failed page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mPullToRefreshList.onRefreshComplete();
                //set next page url
                if (response != null)
                    mNextPageUrl = response.optString("next");
                handleNetworkResponse(response, true);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mPullToRefreshList.onRefreshComplete();
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * loadMore false replaces the list and true appends to it. For example, a first page of 20 and
     * a next page of 20 give 40 rows, and a refresh brings the list back to 20.
     */
    private void handleNetworkResponse(JSONObject response, boolean loadMore) {
        //clear list data unless loading more
        if (!loadMore)
            mListDatas.clear();
        if (response != null) {
            JSONArray resultArray = response.optJSONArray("results");
            if (resultArray != null && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    // A non-object entry in "results" is added as null, and the adapter skips
                    // binding text for it.
                    JSONObject item = resultArray.optJSONObject(i);
                    mListDatas.add(item);
                }
            }
        }

        // The adapter is created on the first response, after the list data exists. Later
        // responses only notify it, because it already holds mListDatas.
        if (this.mAdapter == null) {
            this.mAdapter = new SuperHistoryTabAdapter(getActivity(), mListDatas, mModel, mFeature);
            mPullToRefreshList.setAdapter(mAdapter);
        } else
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 comes only from the detail screen. The first page reloads whatever result
        // code it returns.
        if (requestCode == 0) {
            //just refresh current list data
            getNetworkData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
