/*
 * Shows a pull-to-refresh list of new Q&A messages fetched as JSON pages from the
 * "social/plane/news/" endpoint, inside a fragment. onResume calls getDatas, which replaces the
 * list with the first page and stores the response's "next" URL in mNextUrl. Reaching the last row
 * calls loadMoreMineDatas, which appends the page at mNextUrl. mIsLoading keeps a page append from
 * overlapping with another append or with a pull refresh. The empty view's text is switched
 * between a no-messages state and a network-failure state depending on how the first-page request
 * ends.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QANewsListAdapter;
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

/**
 * The layout is inflated once in onCreate and kept, so all view wiring in initDatas happens before
 * any view is requested.
 */
public class MPSQANewMessageFragment extends Fragment {

    public static final String TAG = "MPSQANewMessageFragment";

    private RelativeLayout mRootLayout;
    private PullToRefreshListView mRefreshList;
    private ListView mListView;
    private QANewsListAdapter mListAdapter;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Backing list shared by reference with mListAdapter, so it is changed in place and followed
     * by notifyDataSetChanged rather than replaced.
     */
    private List<JSONObject> mListDatas;
    /**
     * Continuation URL from the last response; an empty value or the text "null" means there are
     * no further pages.
     */
    private String mNextUrl;
    /**
     * True only while a page append is in flight; cleared by either append callback or by
     * cancelling the wait dialog.
     */
    private boolean mIsLoading;
    private MPSWaitDialog mDialog;

    private LinearLayout mFooterView;
    private View mEmptyRootView;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with a null parent so the view can be attached later by whatever container
        // onCreateView is given.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.qa_new_msg_pager, null);
        initDatas();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same root view is returned on every view creation, so it must be detached from any
        // earlier parent first, or adding it again would fail because it already has one.
        ViewGroup parent = (ViewGroup) mRootLayout.getParent();
        if (parent != null) {
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches page one on every resume, so returning to this screen always resets the list
        // and discards appended pages.
        getDatas();
    }

    private void initDatas() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the dialog drops the pending request and resets both refresh and append
        // indicators, since neither callback will then run to do it.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mRefreshList.onRefreshComplete();
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                    }
                });
        mRefreshList = (PullToRefreshListView) mRootLayout.findViewById(R.id.new_refresh_listview);
        // Footer acts as the "loading more" indicator and starts hidden until an append begins.
        mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(
                ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
        // The empty-view icon is hidden here, so the image set by the empty-view helpers is not
        // shown in this fragment; only the text changes.
        mEmptyViewIcon.setVisibility(View.GONE);

        mListDatas = new ArrayList<JSONObject>();
        mListAdapter = new QANewsListAdapter(getActivity(), mListDatas);
        mListView = mRefreshList.getRefreshableView();
        // The footer is added before setAdapter, which older ListView versions require for footers
        // to appear.
        mListView.addFooterView(mFooterView);
        mRefreshList.setEmptyView(mEmptyRootView);
        mListView.setAdapter(mListAdapter);

        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh started while a page is being appended is ended immediately, so the
                // two requests do not both write to mListDatas.
                if (mIsLoading) {
                    mRefreshList.onRefreshComplete();
                    return;
                }

                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getDatas();
            }
        });
        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // For example, after the last page the server's "next" may come back as "null";
                // the footer is hidden and no request is made.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                    return;
                }
                // The flag is set before the request starts so repeated last-item callbacks during
                // the scroll do not start duplicate appends.
                if (!mIsLoading) {
                    mIsLoading = true;
                    mFooterView.setVisibility(View.VISIBLE);
                    loadMoreMineDatas();
                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject item = (JSONObject) parent.getItemAtPosition(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), MPSZhiLiaoDetailPager.class);
                    // The row's "plane" value is passed as "dataid"; optInt yields 0 if the field
                    // is absent.
                    intent.putExtra("dataid", item.optInt("plane"));
                    startActivity(intent);
                }
            }

        });
    }

    private void getDatas() {
        // The dialog is shown for both the first load and a pull refresh; it is dismissed in both
        // callbacks.
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                // The first page always replaces the list, so a refresh never keeps stale rows.
                mListDatas.clear();
                if (response != null) {
                    int count = response.optInt("count");
                    mNextUrl = response.optString("next");
                    // A count of 0 is a successful but empty result, shown with the no-messages
                    // text rather than the error text.
                    if (count == 0) {
                        setMineSuccessEmptyView();
                    } else {
                        JSONArray results = response.optJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject jsonItem = results.optJSONObject(i);
                            mListDatas.add(jsonItem);
                        }
                    }
                } else {
                    // A null body is treated like a network failure.
                    setMineFailedEmptyView();
                }
                mListAdapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is emptied so the failure empty view becomes visible.
                mListDatas.clear();
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                setMineFailedEmptyView();
                mListAdapter.notifyDataSetChanged();
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) { // token 过期后，弹出对话框提示用户登录
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The first page is always requested from this fixed path on the configured host; later
        // pages use the server-supplied URL instead.
        final String url = AppConfig.getHostV2() + "social/plane/news/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void loadMoreMineDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Loading state is cleared first so a later last-item callback can request the
                // next page even if this response has no body.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                // Appends to the existing rows; a null body leaves the list and mNextUrl
                // unchanged, so scrolling to the end again retries the same URL.
                if (response != null) {
                    mNextUrl = response.optString("next");
                    JSONArray results = response.optJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject jsonItem = results.optJSONObject(i);
                        mListDatas.add(jsonItem);
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) { // token 过期后，弹出对话框提示用户登录
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // Uses the same request helper as getDatas, so the dialog's cancelRequest also covers a
        // page append.
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Empty-state text shown when the server reports zero messages.
     */
    private void setMineSuccessEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText(ralrano.core.R.string.qa_no_new_msg);
    }

    /**
     * Empty-state text shown when the first page fails or arrives without a body.
     */
    private void setMineFailedEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

}
