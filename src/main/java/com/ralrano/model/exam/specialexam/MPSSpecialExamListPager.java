/*
 * Shows the learner's list of exam tasks from the massive_exam endpoint in a pull-to-refresh list
 * with paged loading. onCreate builds the views and fetches the first page with a wait dialog, and
 * onResume fetches it again without one. getDatas replaces the list contents with the first page,
 * while loadMoreMineDatas appends the page at mNextUrl when the last row becomes visible.
 * mIsLoading guards the load-more path against overlapping requests, and mNextUrl, taken from each
 * response's "next" field, decides whether another page exists.
 */
package com.ralrano.model.exam.specialexam;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 重要考试列表页
 *
 */
public class MPSSpecialExamListPager extends BaseActivity {
    public static final String TAG = MPSSpecialExamListPager.class.getSimpleName();
    private ListView mListView;
    private PullToRefreshListView mRefreshList;
    /**
     * Backing list shared with mListAdapter; it is changed in place and then followed by
     * notifyDataSetChanged, never replaced by a new list.
     */
    private ArrayList<JSONObject> mListDatas;
    private SpecialExamListAdapter mListAdapter;
    private MPSWaitDialog mDialog;
    /**
     * True while a load-more request is in flight; it is set by the last-item listener and cleared
     * by either load-more callback or by onResume.
     */
    private boolean mIsLoading;
    /**
     * Full URL of the next page, or an empty string or the text "null" when the server reports no
     * further page; the check in onLastItemVisible relies on this.
     */
    private String mNextUrl;
    private VolleyRequestHelper mRequestHelper;
    private LinearLayout mFooterView;

    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;
    private View mEmptyRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v5_exam_special_pager);
        initViews();
        getDatas(true);
    }

    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also calls cancelRequest on the helper used for the list
        // requests.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mRefreshList = (PullToRefreshListView) findViewById(R.id.mine_refresh_listview);
        mFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        // The empty view is registered through mRefreshList.setEmptyView, so it is meant for the
        // case where the list has no rows; its text is switched between the no-exams and
        // network-error states.
        mEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

        // The icon stays hidden, so of the two empty-view setters only the text change is visible.
        mEmptyViewIcon.setVisibility(View.GONE);

        mListDatas = new ArrayList<JSONObject>();
        mListAdapter = new SpecialExamListAdapter(this, mListDatas);
        mListView = mRefreshList.getRefreshableView();
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        mListView.addFooterView(mFooterView);
        mRefreshList.setEmptyView(mEmptyRootView);
        mListView.setAdapter(mListAdapter);
        findViewById(R.id.red_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A page load is already running, so the pull gesture is closed right away instead
                // of starting a second request.
                if (mIsLoading) {
                    mRefreshList.onRefreshComplete();
                    return;
                }

                String label = DateUtils.formatDateTime(MPSSpecialExamListPager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-to-refresh reloads the first page without the dialog; onRefreshComplete in
                // both getDatas callbacks closes the refresh header again.
                getDatas(false);

            }
        });

        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // optString turns a JSON null "next" into the text "null", so both that and an
                // empty string mean the last page is already shown.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                    return;
                }

                if (mIsLoading) {
                    return;
                } else {
                    mIsLoading = true;
                }

                // The footer is hidden again when the page load ends.
                mFooterView.setVisibility(View.VISIBLE);

                loadMoreMineDatas();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                clickItem(object);

            }
        });
        // Until the first response arrives, an empty list shows the no-exams message rather than
        // the network-error one.
        setSuccessEmptyView();
    }

    /**
     * 目前点击列表项只读取状态，不做其他处理
     */
    private void clickItem(JSONObject object) {
        if (object != null) {
            JSONObject exam_task_info = object.optJSONObject("exam_task_info");
            if (exam_task_info != null) {
                exam_task_info.optInt("status");
            }
            object.optInt("status");
        }

    }

    /**
     * @Description: 获取重要考试列表
     */
    private void getDatas(boolean hasDialog) {
        // A dialog still shown from an earlier call is closed first, so getDatas(false) issued
        // while a dialog-backed load runs leaves no dialog behind.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (hasDialog) {
            mDialog.show();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                GeneralTools.dazhi("特殊考试列表---》" + response.toString());
                if (response != null) {
                    int count = response.optInt("count");
                    mNextUrl = response.optString("next");
                    // The first page always replaces the current rows, so a refresh drops pages
                    // appended by earlier load-more calls.
                    mListDatas.clear();
                    // A count of 0 keeps the list empty and resets the empty view to the no-exams
                    // message; otherwise every entry of "results" is copied in order.
                    if (count == 0) {
                        setSuccessEmptyView();
                    } else {
                        JSONArray array = response.optJSONArray("results");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject courseObject = array.optJSONObject(i);
                            mListDatas.add(courseObject);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                } else {
                    setFailedEmptyView();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                // On failure the existing rows are kept; the error message only shows if the list
                // is empty.
                setFailedEmptyView();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 and 403 are treated as an expired login and handed to LogicUtils, after
                    // the error empty view has been set.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSpecialExamListPager.this);
                    }

                }

            }
        };

        String url = AppConfig.getHost() + "massive_exam/learner/exam_task/list/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Appends the page at mNextUrl to the list; it runs only after onLastItemVisible has set
     * mIsLoading, and both callbacks clear it and hide the footer so the next scroll to the bottom
     * can try again.
     */
    private void loadMoreMineDatas() {

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (response != null) {
                    // The new "next" value replaces mNextUrl, so each successful page moves
                    // forward; on error it is kept and the same page is requested again.
                    mNextUrl = response.optString("next");
                    JSONArray array = response.optJSONArray("results");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject courseObject = array.optJSONObject(i);
                        mListDatas.add(courseObject);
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
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSpecialExamListPager.this);
                    }

                }

            }
        };

        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void setSuccessEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText("暂无重要考试");
    }

    private void setFailedEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the load-more state and reloads the first page without a dialog each time the
        // screen comes back; on first launch this follows the getDatas(true) call from onCreate,
        // whose dialog getDatas dismisses.
        mRequestHelper.cancelRequest();
        mIsLoading = false;
        mFooterView.setVisibility(View.GONE);
        getDatas(false);
    }

    @Override
    public void onDestroy() {
        mRequestHelper.cancelRequest();
        super.onDestroy();
    }
}
