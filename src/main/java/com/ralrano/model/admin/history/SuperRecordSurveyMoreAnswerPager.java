/*
 * Shows a paged list of answers to one survey question, chosen by the task, survey and question
 * ids passed in the launching intent. onCreate builds the views and loads the first page under a
 * wait dialog; a pull refresh reloads the first page without the dialog, and scrolling to the last
 * row fetches the URL the server gave as "next". Both paths go through dealWithHttpResponse, which
 * replaces mListDatas on a first-page load and appends to it on a next-page load, then notifies
 * the adapter. mIsLoading keeps next-page loads and refreshes from overlapping, and onPause and
 * onResume cancel and restart work. Tapping a row opens MPSSurveyAnswerDetailPager with that row's
 * JSON as a string.
 */
package com.ralrano.model.admin.history;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperRecordSurveyMoreAnswerAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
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

public class SuperRecordSurveyMoreAnswerPager extends BaseActivity implements View.OnClickListener{
    public static final String TAG = SuperRecordSurveyMoreAnswerPager.class.getSimpleName();

    //逻辑相关
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    /**
     * Built over mListDatas; every change to that list is followed by notifyDataSetChanged.
     */
    private SuperRecordSurveyMoreAnswerAdapter mListAdapter;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    /**
     * The "next" value of the last response; empty or the text "null" means there is no further
     * page.
     */
    private String mNextPageUrl;
    /**
     * True while a next-page request is out; both of its listeners and onPause clear it.
     */
    private boolean mIsLoading;
    /**
     * Whether the wait dialog was up when the screen paused, so onResume can repeat the first
     * load.
     */
    private boolean mReloadOnResume;
    private String mTaskId;
    private String mSurveyId;
    private String mQuestionId;

    //UI相关
    private PullToRefreshListView mPullRefreshView;
    private LinearLayout mFooterView;
    private ImageView mTitleLeftBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_history_survey_more_answer_pager);

        //逻辑相关
        mTaskId = getIntent().getStringExtra("task_id");
        mSurveyId = getIntent().getStringExtra("survey_id");
        mQuestionId = getIntent().getStringExtra("question_id");

        //UI相关
        initViews();

        // The first load shows the blocking wait dialog; later refreshes use only the pull header.
        getListDatas(true);
    }

    @Override
    protected void onPause() {
        // Cancels every request issued through this screen's helper, including a page load that is
        // still in flight. A first load still under its wait dialog, or a pull refresh, is started
        // again on resume.
        super.onPause();

        // Read before the dismiss below, which would otherwise always make this false.
        mReloadOnResume = mDialog.isShowing();
        //取消所有网络请求
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        // Reset so that a later scroll to the bottom can request the next page again.
        mIsLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog-backed load is repeated with the dialog; otherwise a pull header still showing
        // "refreshing" gets a silent reload so it can close.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getListDatas(true);
        } else if (mPullRefreshView.isRefreshing()) {
            getListDatas(false);
        }
    }

    private void initViews() {
        //逻辑相关
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog drops every request of this helper, not only the
                        // first-page load.
                        mRequestHelper.cancelRequest();
                    }
                });

        //UI相关
        mFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);
        mTitleLeftBtn = (ImageView) findViewById(R.id.titlebar_left_btn);
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.record_survey_refresh_list);
        // Added before setAdapter, which older ListView versions require for footers.
        mPullRefreshView.getRefreshableView().addFooterView(mFooterView);
        mListAdapter = new SuperRecordSurveyMoreAnswerAdapter(this, mListDatas);
        mPullRefreshView.setAdapter(mListAdapter);
        mTitleLeftBtn.setOnClickListener(this);

        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh during a next-page load is dropped, and the header is closed so it
                // does not keep spinning.
                if (mIsLoading) {
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                String dateLabel = DateUtils.formatDateTime(SuperRecordSurveyMoreAnswerPager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(dateLabel);
                getListDatas(false);
            }
        });
        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row, added without data, yields null here and is ignored.
                JSONObject object = (JSONObject) parent.getItemAtPosition(position);
                if (object == null) {
                    return;
                }
                Intent intent = new Intent(SuperRecordSurveyMoreAnswerPager.this,MPSSurveyAnswerDetailPager.class);
                intent.putExtra("data", object.toString());
                startActivity(intent);
            }
        });

        //listview滚动到底部，自动加载更多
        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 如果没有下一页数据了
                if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    // 还有下页数据需要加载
                    if (!mIsLoading) {
                        // Set before the request starts so repeated last-item callbacks cannot
                        // start a second one.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                }
            }
        });
    }

    /**
     * Loads the first page, replacing the list; both listeners close the dialog and the pull
     * header, whichever of them started the load.
     */
    private void getListDatas(boolean isShowDialog) {
        //逻辑相关
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isShowDialog) {
            mDialog.show();
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                Log.v("tbp", "more answer:" + response);
                if (response != null) {
                    dealWithHttpResponse(response, false);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 and 403 are treated as an expired login; other failures just end the
                    // load with the list unchanged.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSurveyMoreAnswerPager.this);
                    }
                }
            }
        };

        // With task 7, survey 3 and question 12 this gives host +
        // "survey/survey_result/detail/?task_id=7&survey_id=3&question_id=12".
        String urlStr = new StringBuilder().append(AppConfig.getHost()).append("survey/survey_result/detail/?task_id=")
                .append(mTaskId).append("&survey_id=").append(mSurveyId).append("&question_id=").append(mQuestionId).toString();
        mRequestHelper.getJSONObject4Get(urlStr, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Requests mNextPageUrl exactly as the server returned it, a full URL rather than a path on
     * the host.
     */
    private void loadMoreDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);

                if (response != null) {
                    dealWithHttpResponse(response, true);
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
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSurveyMoreAnswerPager.this);
                    }
                }
            }
        };

        //网络请求
        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    /**
     * Expects an object with a "results" array and a "next" link. With no "results" nothing
     * changes, not even mNextPageUrl. Example: a first page of 10 rows with a next link gives 10
     * rows; an appended page of 5 with next null gives 15 rows, and "null" stops further paging.
     */
    private void dealWithHttpResponse(JSONObject object, boolean isAppend) {
        try {
            //解析服务器返回来的数据
            JSONArray data = object.optJSONArray("results");
            if (data == null) {
                return;
            }
            mNextPageUrl = object.optString("next");
            if (!isAppend) {
                //如果不是获取更多，那么就清空之前的数据
                mListDatas.clear();
            }
            for (int i = 0; i < data.length(); i++) {
                // An entry that is not an object is added as null, which the row click handler
                // skips.
                JSONObject entity = data.optJSONObject(i);
                mListDatas.add(entity);
            }
            mListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit as the title bar's back button: close and play the zoom-in and slide-right
        // animations.
        this.finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void onClick(View v) {
        // A second tap too soon after the last one is ignored, so one press cannot finish the
        // screen twice.
        if(GKUtils.isFastDoubleClick()){
            return;
        }
        if(v == mTitleLeftBtn) {
            this.finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }
    }
}
