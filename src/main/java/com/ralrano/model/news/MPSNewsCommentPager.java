/*
 * Shows the comments for one news item, which it fetches from the server one page at a time, and
 * lets the user pull to refresh, load more at the end of the list, and post a new comment.
 * onCreate reads the news id, builds the views, wires the listeners and loads the first page with
 * a wait dialog. initDatas replaces the list with the first page and pushes the total count to the
 * detail screen; loadingMore appends the page at mNextUrl; submitComment posts the text and then
 * reloads the first page. The three request paths share mListDatas, which backs the adapter, and
 * the loading state in mNextUrl and mIsLoading. Scroll callbacks page the list and slide the
 * quick-comment bar in and out.
 */
package com.ralrano.model.news;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.ActNoticeWriteDialog;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own click, pull-to-refresh and scroll listener, so every callback works
 * directly on the shared fields below.
 */
public class MPSNewsCommentPager extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

    private static final String TAG = "NewsCommentPager";

    private ImageView mBackBtn;//后退按钮

    private TextView mCommentTitle;//评论标题

    private TextView mCommentNameTV;

    private LinearLayout mQuickReturnView;//快捷发表评论View

    private PullToRefreshListView mPullRefreshView;//全局listview

    private ListView mListView;

    private NewsCommentAdapter mAdapter;//数据适配器

    private List<JSONObject> mListDatas;//评论数据集

    private MPSWaitDialog mDialog;//请求数据等待弹窗

    private VolleyRequestHelper mRequestHelper;

    /**
     * Set from the "next" field of each page response; onScrollStateChanged treats an empty value
     * or the text "null" as meaning no further page.
     */
    private String mNextUrl;//分页Url

    /**
     * True from the start of a page request until either listener in loadingMore runs or the wait
     * dialog is cancelled.
     */
    private boolean mIsLoading;//请求分页数据标志

    private View mFooterView;//ListView的脚布局

    /**
     * Read from the "news_id" extra, or 0 when it is absent; both the GET and the POST URL are
     * built from it.
     */
    private int mNewsId;

    /**
     * Set by the write dialog before submitComment runs and kept, so the retry button in the
     * failure dialog sends the same text again.
     */
    private String mCommentText;

    /**
     * Recomputed on every onScroll call and read only when scrolling comes to rest.
     */
    private boolean mLastItemVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_news_comment_pager);
        Intent intent = getIntent();
        mNewsId = intent.getIntExtra("news_id", 0);

        initViews();
        initListeners();
        // The first load shows the wait dialog; refreshes and reloads after a post pass false.
        initDatas(true);
    }

    /**
     * 初始化布局时，创建控件
     */
    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels the helper's request and clears mIsLoading, so a
        // later scroll can start paging again.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                // 取消请求
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });

        mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mCommentTitle = (TextView) findViewById(R.id.news_comment_title);
        mCommentNameTV = (TextView) findViewById(R.id.comment_name_tv);
        mCommentNameTV.setTextColor(AppColorConfig.TEXT_COLOR);
        mQuickReturnView = (LinearLayout) findViewById(R.id.news_comment_quickreturn_view);
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.news_comment_list);
        mListView = mPullRefreshView.getRefreshableView();
        mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);

        mListDatas = new ArrayList<JSONObject>();
        mAdapter = new NewsCommentAdapter(this, mListDatas);
        // Inflated with no parent and kept hidden; it is shown only while a page request is
        // running.
        mFooterView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        // The footer is added before setAdapter, which older platform versions require, and it is
        // not selectable.
        mListView.addFooterView(mFooterView, null, false);
        View emptyView = findViewById(R.id.news_comment_empty);
        // The list shows this view whenever the adapter has no rows, including after a reload that
        // returned no results.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 初始化控件事件
     */
    protected void initListeners() {
        mBackBtn.setOnClickListener(this);
        mQuickReturnView.setOnClickListener(this);

        mPullRefreshView.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
    }

    /**
     * 初始化数据
     *
     * @param isShowDialog 是否显示请求数据等待弹窗
     */
    private void initDatas(boolean isShowDialog) {

        // The dialog is skipped on pull-to-refresh, which has its own indicator, and on the reload
        // after a post.
        if (mDialog != null && isShowDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Both listeners dismiss the dialog and end the refresh animation, whichever path
                // started the request.
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                if (null != response) {//JSONRequest中返回成功，且数据不为null
                    int count = response.optInt("count");
                    // Counts above 1 use the plural string and 0 or 1 use the singular; for
                    // example, a count of 3 is formatted into the plural text.
                    if (count > 1) {
                        mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_midh_feedbacks), count));
                    } else {
                        mCommentTitle.setText(String.format(getString(ralrano.core.R.string.act_notice_midh_feedback), count));
                    }

                    // The detail screen is reached through its static context and is only updated
                    // when that context is set.
                    if (MPSNewsDetailPager.mContext != null) {
                        ((MPSNewsDetailPager) MPSNewsDetailPager.mContext).refreshCommentCount(count);
                    }

                    mNextUrl = response.optString("next");
                    JSONArray array = response.optJSONArray("results");
                    // The list is cleared before adding, so a refresh replaces the earlier pages
                    // instead of appending to them.
                    mListDatas.clear();
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            // back to json object
                            JSONObject item = array.optJSONObject(i);
                            // add to list
                            mListDatas.add(item);
                        }
                    }
                    // The adapter is notified even when "results" is missing, which leaves the
                    // list empty and shows the empty view.
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                // A 401 or 403 response shows the token-expired alert and other HTTP errors show
                // nothing, while errors with no network response, such as a timeout, show the
                // retry dialog.
                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSNewsCommentPager.this);
                    }
                } else {
                    showDialogWhenGetCommentFailed();
                }
            }
        };

        // This is the same URL that submitComment posts to.
        String url = AppConfig.getHost() + "news/comment/?news=" + mNewsId;
        int timeOut = AppConfig.HTTP_TIMEOUT;
        mRequestHelper.getJSONObject4Get(url, timeOut,
                true, listener, errorListener);
    }

    /**
     * 加载更多数据
     */
    private void loadingMore() {

        // Unlike initDatas, this listener appends to mListDatas and never clears it.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            public void onResponse(JSONObject response) {

                if (null != response) {
                    mNextUrl = response.optString("next");
                    JSONArray array = response.optJSONArray("results");
                    if (null != array) {
                        for (int i = 0; i < array.length(); i++) {
                            // back to json object;
                            JSONObject item = array.optJSONObject(i);
                            // add to list
                            mListDatas.add(item);
                        }
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // The flag, footer and pull mode are restored after every response, because
                // onScrollStateChanged disabled pulling while the page loaded.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // The error path resets the same state, so the next idle scroll at the end of the
                // list retries the page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSNewsCommentPager.this);
                    }
                }
            }
        };

        int timeOut = AppConfig.HTTP_TIMEOUT;
        // mNextUrl is used as the full request URL, exactly as the server sent it.
        mRequestHelper.getJSONObject4Get(mNextUrl, timeOut, true, listener, errorListener);
    }

    /**
     * 用户提交回复
     */
    private void submitComment() {
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                mDialog.dismiss();
                if (null != response) {//JSONRequest中返回成功，且数据不为null
                    String code = response.optString("code");
                    // Only the code "40201" is treated as rejected input; any other code, or none,
                    // since optString then returns an empty string, counts as success.
                    if ("40201".equals(code)) {//输入有误，不允许提交
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MPSNewsCommentPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.send_question_input_error);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                null);
                        builder.create().show();

                    } else {//用户回复成功，重新加载评论数据
                        // The first page is reloaded without a second wait dialog while the
                        // success alert is showing.
                        initDatas(false);
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MPSNewsCommentPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_success);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                                null);
                        builder.create().show();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();

                if (null != error && null != error.networkResponse) {
                    if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                MPSNewsCommentPager.this);
                    }
                } else {
                    // The retry button calls submitComment again with the stored mCommentText.
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            MPSNewsCommentPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_failed);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.act_notice_comment_again,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitComment();
                                }
                            });
                    builder.setOnNegativeClickListener(
                            ralrano.core.R.string.dialog_btn_cancel,
                            null);
                    builder.create().show();
                }

            }
        };

        String url = AppConfig.getHost() + "news/comment/?news=" + mNewsId;
        int timeOut = AppConfig.HTTP_TIMEOUT;
        Map<String, String> params = new HashMap<String, String>();
        // The comment text is sent in the request body under the key "comment".
        params.put("comment", mCommentText);
        mRequestHelper.getJSONObject4PostWithJsonParam(url,
                params, timeOut, true, listener, errorListener);
    }

    /**
     * Shown only when loading the first page fails with no network response; retry calls initDatas
     * with the wait dialog.
     */
    private void showDialogWhenGetCommentFailed() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(ralrano.core.R.string.act_notice_midh_getcomment_failed);
        builder.setOnPositiveClickListener(
                ralrano.core.R.string.act_notice_getcomment_again,
                new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        initDatas(true);
                    }
                });
        builder.setOnNegativeClickListener(
                ralrano.core.R.string.dialog_btn_cancel,
                null);
        builder.create().show();
    }

    @Override
    public void onClick(View v) {

        // 防二次点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        // The bar is compared by reference, since only the back button and the quick-comment bar
        // are registered with this listener.
        if (v == mBackBtn) {
            finish();
        } else if (v == mQuickReturnView) {
            // Closing the write dialog only dismisses it, while finishing it stores the text and
            // posts it.
            ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(this, new ActNoticeWriteDialog.OnCloseListener() {

                @Override
                public void close(Dialog dialog) {
                    dialog.dismiss();
                }
            }, new ActNoticeWriteDialog.OnDoneListener() {

                @Override
                public void done(Dialog dialog, String content) {
                    dialog.dismiss();
                    mCommentText = content;
                    submitComment();
                }
            }, ralrano.core.R.string.act_notice_comment_title, ralrano.core.R.string.act_notice_write_comment_hint);
            dialog.show();
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // 设置下拉刷新文本
        String label = DateUtils.formatDateTime(this,
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        // The label records the time of this refresh before the first page is reloaded.
        mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        initDatas(false);
    }

    /**
     * The last visible position captured when a touch scroll begins, which onScrollStateChanged
     * compares against when scrolling stops.
     */
    int startIndex;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                // With startIndex 5 and an idle index of 9, the list moved up, so the bar slides
                // down by its own height out of view; an index of 3 slides it back to 0, and an
                // equal index leaves it as it is.
                int index = view.getLastVisiblePosition();
                if (index > this.startIndex) {//上滑发表评论界面隐藏
                    int toHide = mQuickReturnView.getHeight();
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(toHide);
                } else if (index < this.startIndex) {//下滑发表评论界面显示
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
                }
                //分页
                if (mLastItemVisible) {
                    boolean isHaveMoreData = (!GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl));
                    // mIsLoading lets only one page request run at a time. It is cleared by both
                    // listeners in loadingMore and when the dialog cancels the request.
                    if (isHaveMoreData && !mIsLoading) {
                        mIsLoading = true;
                        // Pull-to-refresh is disabled while a page loads, so a refresh cannot
                        // clear the list under the pending append.
                        mPullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mFooterView.setVisibility(View.VISIBLE);
                        loadingMore();
                    } else if (!mIsLoading) {
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.startIndex = view.getLastVisiblePosition();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The "- 1" lets the last comment count as visible while the footer row is still off
        // screen; for example, first 10, visible 5 and total 16 gives 15 >= 15, which is true.
        mLastItemVisible = totalItemCount > 0
                && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and the dialog is dismissed after the superclass runs, so
        // that no listener touches the views afterwards.
        super.onDestroy();
        // Pending requests are cancelled when the screen is destroyed, so their responses do not
        // update a screen that is gone.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
    }
}
