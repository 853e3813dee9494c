/*
 * Shows the same pull-to-refresh list of new Q&A messages as a full-screen activity with its own
 * back button and slide transitions. Each resume calls getDatas, which fetches the first JSON page
 * from "social/plane/news/", replaces the list and remembers the "next" URL. Scrolling to the last
 * row appends further pages through loadMoreMineDatas while mIsLoading blocks overlapping appends
 * and refreshes. The back button and the system back key both leave through finishActivity, which
 * plays a closing animation that matches the one used when opening a detail screen.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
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
import com.ralrano.adapters.QANewsListAdapter;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSQANewMessagePager extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "MPSQANewMessagePager";

    private ImageView mTitleBackBtn;

    private PullToRefreshListView mRefreshList;
    private ListView mListView;
    private QANewsListAdapter mListAdapter;
    private VolleyRequestHelper mRequestHelper;
    private List<JSONObject> mListDatas;
    private String mNextUrl;
    private boolean mIsLoading;
    /**
     * Blocking wait dialog whose cancel handler also aborts whichever request is pending.
     */
    private MPSWaitDialog mDialog;

    private LinearLayout mFooterView;
    private View mEmptyRootView;
    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before initDatas, because initDatas looks up its views by
        // id.
        setContentView(R.layout.qa_new_msg_pager);
        initDatas();
    }

    @Override
    public boolean isUseGestureView() {
        // Returns a fixed true to the BaseActivity hook.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running the first-page load on every resume also refreshes the list after returning from
        // a detail screen, at the cost of dropping appended pages.
        getDatas();
    }

    private void initDatas() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Neither response callback runs after cancellation, so the refresh
                        // spinner, loading flag and footer are reset here instead.
                        mRequestHelper.cancelRequest();
                        mRefreshList.onRefreshComplete();
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                    }
                });
        mTitleBackBtn = (ImageView) findViewById(R.id.qa_new_msg_back_btn);
        // The back button is made visible explicitly, since this layout is shared with the
        // fragment, which never shows it.
        mTitleBackBtn.setVisibility(View.VISIBLE);
        mTitleBackBtn.setOnClickListener(this);
        mRefreshList = (PullToRefreshListView) findViewById(R.id.new_refresh_listview);
        mFooterView = (LinearLayout) getLayoutInflater().inflate(
                ralrano.core.R.layout.mps_list_footer, null);
        // Hidden until an append starts; onLastItemVisible shows it and the append callbacks hide
        // it.
        mFooterView.setVisibility(View.GONE);

        mEmptyRootView = getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        // Unlike the fragment, the icon is left visible, so the smile or sad image set later is
        // shown.
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

        mListDatas = new ArrayList<JSONObject>();
        mListAdapter = new QANewsListAdapter(this, mListDatas);
        mListView = mRefreshList.getRefreshableView();
        // The footer must be in place before setAdapter for older ListView versions to display it.
        mListView.addFooterView(mFooterView);
        mRefreshList.setEmptyView(mEmptyRootView);
        mListView.setAdapter(mListAdapter);

        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh is refused while an append is running, because the refresh would clear
                // mListDatas under the append.
                if (mIsLoading) {
                    mRefreshList.onRefreshComplete();
                    return;
                }

                // The "last updated" label shows the current date and time in abbreviated form,
                // set just before the reload starts.
                String label = DateUtils.formatDateTime(MPSQANewMessagePager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                getDatas();
            }
        });
        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // A missing "next" field or one read as the text "null" ends pagination, and the
                // footer stays hidden.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                    return;
                }
                // Setting the flag at once keeps repeated last-row callbacks from queuing several
                // requests for the same URL.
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
                    Intent intent = new Intent(MPSQANewMessagePager.this, MPSZhiLiaoDetailPager.class);
                    // The detail screen receives the row's "plane" id, or 0 if the row has none.
                    intent.putExtra("dataid", item.optInt("plane"));
                    startActivity(intent);
                    // The opening animation pairs with the closing one in finishActivity.
                    overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
            }

        });
    }

    private void getDatas() {
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                // Clearing before parsing makes the response the full new content, whether it has
                // rows or not.
                mListDatas.clear();
                if (response != null) {
                    int count = response.optInt("count");
                    mNextUrl = response.optString("next");
                    // For example, a body with "count": 0 gives an empty list with the no-messages
                    // state, while any nonzero count copies each "results" entry in order.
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
                    setMineFailedEmptyView();
                }
                mListAdapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed first load empties the list so the failure state is visible, unlike an
                // append failure, which keeps existing rows.
                mListDatas.clear();
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                setMineFailedEmptyView();
                mListAdapter.notifyDataSetChanged();
                if (error != null && error.networkResponse != null) {
                    int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) { // token 过期后，弹出对话框提示用户登录
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSQANewMessagePager.this);
                    }
                }
            }
        };
        // Page one always comes from this fixed path; later pages follow the server's "next" link
        // stored in mNextUrl.
        final String url = AppConfig.getHostV2() + "social/plane/news/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void loadMoreMineDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing so that a body-less response still lets the next scroll
                // retry.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                // Pages are appended, and mNextUrl moves forward only when a body arrives.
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
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSQANewMessagePager.this);
                    }
                }
            }
        };
        // mNextUrl was checked non-empty by the last-item listener before this call.
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    private void setMineSuccessEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText(ralrano.core.R.string.qa_no_new_msg);
    }

    private void setMineFailedEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same exit as the title back button so both play the
        // closing animation.
        finishActivity();
    }

    public void finishActivity() {
        finish();
        // The animation is applied right after finish so it replaces the default transition for
        // this exit.
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // Only the title back button is registered with this listener, so any other view is
        // ignored.
        if (v == mTitleBackBtn) {
            finishActivity();
        }
    }

}
