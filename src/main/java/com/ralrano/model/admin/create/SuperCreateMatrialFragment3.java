/*
 * Shows a pull-to-refresh list of materials fetched from the server's material endpoint, and lets
 * the hosting activity collect the items the user picks through the selection listener.
 * onViewCreated wires the wait overlay, footer, empty text, adapter and the refresh, scroll-end
 * and item-click handlers, then loads page one. getListDatas replaces the list with the first
 * page, while loadMoreDatas appends the page named by the server's next link. Both loaders share
 * mListDatas, mNextPageUrl and the adapter, and mIsLoading stops a second next-page request from
 * starting while one is in flight. Each tap toggles an item in the adapter and passes that change
 * to the listener as an add or a remove.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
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
import com.ralrano.adapters.SuperCreateMatrialListAdapter;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 超级管理员 创建班级 或 课程  选择 素材  列表
 *
 */
public class SuperCreateMatrialFragment3 extends Fragment {

    /**
     * Passed to AppConfig.getRequestHelper, so the helper built in onViewCreated is created with
     * this fragment's tag.
     */
    private static final String TAG = SuperCreateMatrialFragment3.class.getSimpleName();

    //数据存储结构
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();

    //上拉刷新列表布局
    private PullToRefreshListView mPullRefreshView;

    //下页URL
    private String mNextPageUrl;

    //是否正在加载
    private boolean mIsLoading;

    //列表adapter
    private SuperCreateMatrialListAdapter mAdapter;

    //网络请求
    private VolleyRequestHelper mRequestHelper;

    //列表Footer  有更多显示
    private LinearLayout mFooterView;

    /**
     * Wait overlay that covers the list during the first-page load; tapping it hides it and
     * cancels the request.
     */
    private LinearLayout mDialog;

    /**
     * Shows the empty-list or load-error message; only the first-page callbacks set it, so
     * next-page failures leave it untouched.
     */
    private TextView mEmptyView;

    /**
     * Null when the host activity does not implement the listener; the adapter then gets false as
     * its last argument and item taps return at once.
     */
    private SuperCreateMatrialFragment1.OnSelectedMatrialListener mListener;

    @Override
    public void onAttach(Activity activity) {
        try {
            // Because of the instanceof test, an activity without the interface is still accepted
            // and just leaves mListener null instead of failing the attach.
            if (activity instanceof SuperCreateMatrialFragment1.OnSelectedMatrialListener) {
                mListener = (SuperCreateMatrialFragment1.OnSelectedMatrialListener) activity;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSelectedMatrialListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params of the XML root are not resolved against
        // the container.
        return inflater.inflate(R.layout.v4_super_create_add_matrial_frame, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = (LinearLayout) getView().findViewById(R.id.wait_dialog_root);
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that GKUtils judges to follow the first too closely.
                if (GKUtils.isFastDoubleClick()) {
                    return;
                }
                mDialog.setVisibility(View.GONE);
                // Hiding the overlay and cancelling lets the user give up on a slow load; the list
                // keeps whatever rows it already showed.
                mRequestHelper.cancelRequest();
            }
        });

        // Loading row at the bottom of the list, visible only while a next page is being fetched.
        mFooterView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        //上拉刷新
        mPullRefreshView = (PullToRefreshListView) getView().findViewById(R.id.matrial_refresh_list);
        ListView listView = mPullRefreshView.getRefreshableView();
        // The footer is added before setAdapter below, which is the order older ListView versions
        // need for a footer to appear.
        listView.addFooterView(mFooterView);
        //empty
        mEmptyView = (TextView) getView().findViewById(R.id.empty_tv);
        mEmptyView.setVisibility(View.GONE);
        //列表
        mAdapter = new SuperCreateMatrialListAdapter(getActivity(), mListDatas, 2, mRequestHelper, mListener != null);
        mPullRefreshView.setAdapter(mAdapter);
        //刷新listener
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a next page is loading only closes the header, so a first-page
                // reload cannot clear the list under an append that is still running.
                if (mIsLoading) {
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Passes false because the pull header already shows progress, so the wait overlay
                // stays hidden.
                getListDatas(false);
            }
        });
        //加载更多
        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The literal "null" check covers a JSON null next field, which optString returns
                // as that text; either case means there is no further page.
                if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    if (!mIsLoading) {
                        // Set before the request goes out and cleared only in loadMoreDatas's
                        // callbacks, so repeated scroll-end events start at most one request.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                }
            }
        });

        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener == null) return;
                // For the footer row this is null, and the check below skips it.
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                if (object != null) {
                    try {

                        String itemId = object.optString("id");

                        // Only new picks are limited: the picks may not exceed 8 minus the
                        // chapters already present. With 5 chapters and 3 picks, a fourth pick
                        // shows the maximum toast, while unchecking still works.
                        if (!mAdapter.isSelectedAtPosition(itemId) && mListener.hasSelectedCount() >= (8 - mListener.currentChapterCount())) {
                            GeneralTools.showToast(getActivity(), getString(ralrano.core.R.string.super_course_chapters_max));
                            return;
                        }

                        // Toggles the item in the adapter, then reads the new state back to choose
                        // between an add and a remove, which keeps the adapter and listener in
                        // step.
                        mAdapter.clickPosition(itemId);

                        if (mAdapter.isSelectedAtPosition(itemId)) {
                            SuperMatrialEntity entity = new SuperMatrialEntity();
                            // The same type 2 goes to removeMatrial below, so a later remove
                            // matches this entry.
                            entity.setMatrialType(2);
                            entity.setMatrialId(itemId);
                            entity.setMatrialJson(object.toString());
                            //加入已选择列表
                            mListener.addMatrial(entity);
                        } else {
                            mListener.removeMatrial(2, itemId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        //加载列表
        getListDatas(true);
    }

    /****
     * 列表数据请求
     * @param showDialog boolean
     */
    private void getListDatas(boolean showDialog) {
        // The first load shows the overlay, and a pull refresh hides it.
        if (showDialog) {
            mDialog.setVisibility(View.VISIBLE);
        } else {
            mDialog.setVisibility(View.GONE);
        }
        // Always requests page 1 with ten items, newest first; later pages come from the server's
        // next link, not from URLs built here.
        String url = AppConfig.getHost() + "material/?count=10&page=1&status=0&order=-create_time&product_line=2";
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.setVisibility(View.GONE);
                mPullRefreshView.onRefreshComplete();

                if (response != null) {
                    // Cleared only once a response arrives, so a failed refresh keeps the old rows
                    // on screen.
                    mListDatas.clear();

                    // Stored as received, possibly empty or "null"; onLastItemVisible reads either
                    // as the last page.
                    mNextPageUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.optJSONObject(i);
                            mListDatas.add(itemObject);
                        }
                    }
                    mAdapter.notifyDataSetChanged();

                    // An empty first page shows the empty message; a null response shows the error
                    // message instead.
                    if (mListDatas.size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                        mEmptyView.setText(ralrano.core.R.string.material_all_empty);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.setText(ralrano.core.R.string.material_all_error);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setText(ralrano.core.R.string.material_all_error);
                mDialog.setVisibility(View.GONE);
                mPullRefreshView.onRefreshComplete();
                // When there is no HTTP response, as on a timeout or lost connection, only the
                // error text is shown.
                if (error == null || error.networkResponse == null)
                    return;

                //未授权，重新登录
                int statusCode = error.networkResponse.statusCode;
                // A 401 or 403 means the session is no longer accepted, so the user is asked to
                // log in again.
                if (statusCode == 401 || statusCode == 403) {
                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                }
            }
        };
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /***
     * 加载更多数据
     */
    private void loadMoreDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared in both callbacks so the next scroll-end can request again; on failure
                // mNextPageUrl does not change, so reaching the end again retries the same page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);

                if (response != null) {
                    // Each page replaces the next link, so pages arrive in the server's order
                    // until it reports no more.
                    mNextPageUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject itemObject = jsonArray.optJSONObject(i);
                            mListDatas.add(itemObject);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (error == null || error.networkResponse == null)
                    return;

                //未授权，重新登录
                int statusCode = error.networkResponse.statusCode;
                if (statusCode == 401 || statusCode == 403) {
                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                }
            }
        };
        // Sends the server-supplied URL unchanged, with its own host and query.
        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    @Override
    public void onDestroy() {
        // Asks the helper to cancel outstanding requests before the fragment goes, since their
        // callbacks touch its views.
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
}
