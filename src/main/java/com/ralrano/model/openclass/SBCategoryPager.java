/*
 * Activity that lists the courses of one category, named by the "id" and "name" extras of its
 * starting intent. It loads the first page with a fixed query. Each time the list is scrolled to
 * its bottom, it follows the "next" URL from the last response and appends that page. Every page
 * is kept twice in parallel lists: parsed entries shown by SBCourseListAdapter, and raw JSON
 * objects passed to SBCourseDetailPager. mLoadingMore keeps page loads from overlapping. Pausing
 * cancels requests, and a first-page load that was cut off runs again on resume. The screen
 * registers with a static listener proxy, and onTaskRefresh reloads the first page without a
 * dialog.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SBCategoryPager extends BaseActivity implements View.OnClickListener, OnTaskRefreshListener {
    /**
     * Also serves as the key passed to AppConfig.getRequestHelper when initViews obtains the
     * request helper.
     */
    public static final String TAG = "SBCategoryPager";
    private VolleyRequestHelper mRequestHelper;
    private View mRootView;
    private MPSWaitDialog mDialog;
    private TextView mTitle;
    private ImageView mBackImg;
    private LinearLayout mEmptyView;
    private Button mRefresh;
    private ListView mSearchList;
    /**
     * Parsed rows backing the adapter; they are kept in the same order as mJsonObjects, so one
     * position refers to the same course in both lists.
     */
    private List<SBCollectEntity.CollectResults> mSearchListDatas;
    private SBCourseListAdapter mSearchAdapter;
    private LinearLayout mFooterView;

    /**
     * Next-page URL from the latest response. Both an empty string and the literal text "null"
     * mean there are no more pages.
     */
    private String mNextUrl = "";
    private SBCollectEntity sbCollectEntity;
    /**
     * Raw JSON of each result at the same position as mSearchListDatas. The first page clears and
     * refills both lists, and later pages append to both.
     */
    private List<JSONObject> mJsonObjects = new ArrayList<JSONObject>();
    private int mCount;
    /**
     * True while a next-page request is pending. It is cleared on that request's response or
     * error, on dialog cancel, and in onPause.
     */
    private boolean mLoadingMore;
    /**
     * Set in onPause when the first-page wait dialog was still showing, meaning that load was cut
     * off before it finished.
     */
    private boolean mReloadOnResume;

    private String mCategoryId = "";
    private String mCategoryName = "";

    /**
     * Static and shared by every instance. Each activity adds itself in initViews and removes
     * itself in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnTaskRefreshListener.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sb_category);

        // The id goes into the first-page query, and the name fills the title.
        mCategoryId = getIntent().getStringExtra("id");
        mCategoryName = getIntent().getStringExtra("name");
        // initViews must run before the first request, because it creates the dialog, request
        // helper, footer and adapter that the callbacks use.
        initViews();
        getSearchListDatas(true);
    }

    private void initViews() {
        listeners.addListener(this);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog aborts pending requests. It also resets mLoadingMore, so a
        // later scroll can request the next page again.
        mDialog = new MPSWaitDialog(SBCategoryPager.this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                        mLoadingMore = false;
                    }
                });

        mRootView = findViewById(R.id.root_view);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(mCategoryName);
        mBackImg = (ImageView) findViewById(R.id.img_back_img);
        mBackImg.setOnClickListener(this);
        mEmptyView = (LinearLayout) findViewById(R.id.ll_empty);
        mRefresh = (Button) findViewById(R.id.btn_refresh);
        mRefresh.setOnClickListener(this);

        mSearchList = (ListView) findViewById(R.id.lv_search);
        // The footer is inflated hidden and is shown only while a next page is loading.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.sb_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mSearchList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last item, footer included. For example, 8
                // rows plus the footer give totalItemCount 9, and firstVisibleItem 3 with 6
                // visible rows reaches it.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                        mFooterView.setVisibility(View.GONE);
                    } else if (!mLoadingMore) {
                        mFooterView.setVisibility(View.VISIBLE);
                        mLoadingMore = true;
                        loadMoreSearchDatas();
                    }
                }
            }
        });

        mSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // the footer row has no data behind it
                if (i >= mJsonObjects.size() || i >= mSearchListDatas.size()) {
                    return;
                }
                // The detail screen receives the raw JSON of the tapped course as a string extra.
                Intent intent = new Intent(SBCategoryPager.this, SBCourseDetailPager.class);
                intent.putExtra("data", mJsonObjects.get(i).toString());
                SBCategoryPager.this.startActivity(intent);
                SBCategoryPager.this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);

                // The local view count is raised by one so the row reflects this visit without a
                // reload; no request is sent for it.
                SBCollectEntity.CollectResults results = mSearchListDatas.get(i);
                results.setViewCount(results.getViewCount() + 1);
                mSearchAdapter.notifyDataSetChanged();
            }
        });
        // addFooterView is called before setAdapter, which older Android versions require.
        mSearchList.addFooterView(mFooterView);
        mSearchListDatas = new ArrayList<SBCollectEntity.CollectResults>();
        mSearchAdapter = new SBCourseListAdapter(this, mSearchListDatas);
        mSearchList.setAdapter(mSearchAdapter);
    }

    /**
     * 获取搜索数据
     */
    private void getSearchListDatas(final boolean showDialog) {
        // User actions show the dialog; onTaskRefresh passes false and loads silently.
        if (showDialog)
            mDialog.show();

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A first-page response replaces the whole list and resets paging to the new next
                // URL.
                mDialog.dismiss();
                if (null != response) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    mCount = sbCollectEntity.getCount();
                    mTitle.setText(mCategoryName + "(" + mCount + ")");
                    mJsonObjects.clear();
                    mEmptyView.setVisibility(View.GONE);
                    mNextUrl = sbCollectEntity.getNext();
                    mFooterView.setVisibility(View.GONE);
                    mSearchListDatas.clear();
                    mSearchListDatas.addAll(sbCollectEntity.getResults());
                    mCount = 0;
                    mSearchAdapter.notifyDataSetChanged();

                    // Raw results are appended in the same order as the parsed ones, which keeps
                    // positions aligned for item clicks.
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject info = jsonArray.optJSONObject(i);
                            mJsonObjects.add(info);
                        }
                    }
                } else {
                    // A null response shows the empty view with its refresh button.
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }
        };

        Response.ErrorListener failure = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mFooterView.setVisibility(View.GONE);
                // A failed first-page load shows the empty view even if rows are already listed.
                mEmptyView.setVisibility(View.VISIBLE);
                if (null != error && null != error.networkResponse) {
                    final int stausCode = error.networkResponse.statusCode;
                    // A 401 or 403 status is treated as an expired token, and the shared
                    // LogicUtils alert is shown.
                    if (stausCode == 401 || stausCode == 403) {// token过期
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                SBCategoryPager.this);
                    }
                }
            }
        };

        // The first page is always page 1 with 8 items; later pages use the server-provided
        // mNextUrl as is.
        String urlString = AppConfig.getCustomHost() + "course/starbucks/class/?page=1&count=8&category=" + mCategoryId;
        mRequestHelper.getJSONObject4Get(urlString, AppConfig.HTTP_TIMEOUT, true, successListener, failure);
    }

    /**
     * 下一页的搜索数据
     */
    private void loadMoreSearchDatas() {
        // Unlike the first-page load, this appends to both lists rather than replacing them.
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Cleared first, so the next scroll to the bottom may request the following page.
                mLoadingMore = false;
                if (null != response) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    // The new next URL decides whether scrolling loads again; an empty or "null"
                    // value stops paging.
                    mNextUrl = sbCollectEntity.getNext();
                    mFooterView.setVisibility(View.GONE);
                    mSearchListDatas.addAll(sbCollectEntity.getResults());
                    mCount = sbCollectEntity.getCount();
                    mTitle.setText(mCategoryName + "(" + mCount + ")");
                    mSearchAdapter.notifyDataSetChanged();

                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject info = jsonArray.optJSONObject(i);
                            mJsonObjects.add(info);
                        }
                    }
                }
            }
        };

        Response.ErrorListener failure = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page load keeps the rows already shown. Because mNextUrl is unchanged,
                // scrolling to the bottom again retries the same page.
                mLoadingMore = false;
                mFooterView.setVisibility(View.GONE);
                if (null != error && null != error.networkResponse) {
                    final int stausCode = error.networkResponse.statusCode;
                    if (stausCode == 401 || stausCode == 403) {// token过期
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                SBCategoryPager.this);
                    }
                }
            }
        };

        // mNextUrl is used as a complete URL with no host prefix.
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successListener, failure);
    }

    @Override
    public void onClick(View v) {
        if (v == mBackImg) {
            // The closing animation is set by calling overridePendingTransition after finish.
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mRefresh) {
            // Refresh reloads page 1 with the dialog, replacing whatever is listed.
            getSearchListDatas(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A reload happens only when a first-page load was interrupted by onPause; the flag is
        // reset first so it runs once.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getSearchListDatas(true);
        }
    }

    @Override
    protected void onPause() {
        // Pending requests are cancelled whenever the screen leaves the foreground; a list load
        // cancelled here runs again on resume.
        mRequestHelper.cancelRequest();
        mLoadingMore = false;
        // Only first-page loads show the dialog, so an interrupted next-page load is not redone
        // here but is retried by the next scroll.
        mReloadOnResume = mDialog.isShowing();
        mDialog.dismiss();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Unregistering keeps the static proxy from holding a destroyed activity.
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onTaskRefresh() {
        // A silent reload: no dialog, and the list and paging state are replaced by page 1.
        getSearchListDatas(false);
    }
}
