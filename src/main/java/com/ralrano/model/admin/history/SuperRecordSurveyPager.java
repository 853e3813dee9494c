/*
 * Shows the history report for one survey. On create it reads the detail, survey and task ids from
 * the intent and fetches the task summary, which fills the header with the name, times, creator
 * and completion percentage. Only after that summary is handled does it request the question chart
 * list. Question pages collect in mListDatas, which the adapter renders: pull-to-refresh replaces
 * the list with the first page, and reaching the last row appends the page at mNextPageUrl, with
 * mIsLoading allowing one append at a time. The wait dialog and request helper are created before
 * any request, and onPause cancels pending requests so that onResume can restart an interrupted
 * load.
 */
package com.ralrano.model.admin.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperRecordSurveyListAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 超管历史汇报-问卷调查
 */
public class SuperRecordSurveyPager extends SuperHistoryBaseActivity implements View.OnClickListener {

    /**
     * Passed to AppConfig.getRequestHelper as the name of this pager's request helper.
     */
    public static final String TAG = "SuperRecordSurveyPager";

    private ImageView mBackBtn;
    private TextView mExportBtn;
    private LinearLayout mSurveyDetailBtn;
    private SuperHistoryHeadView mHeadTopView;
    private PullToRefreshListView mPullRefreshView;
    private TextView mDetailPercent;
    private View mHeaderView;

    private LinearLayout mFooterView;
    private SuperRecordSurveyListAdapter mListAdapter;
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();

    /**
     * URL of the next question page, taken from the last response's "next" field; when it is empty
     * or the text "null", no append is started.
     */
    private String mNextPageUrl;
    /**
     * True while a load-more request is in flight. It blocks further appends and also ends pull
     * refreshes at once until a listener or onPause clears it.
     */
    private boolean mIsLoading;
    /**
     * Set in onPause when the wait dialog was showing, so that onResume restarts the whole load
     * from the task summary.
     */
    private boolean mReloadOnResume;

    private String mDetailId;
    private int mDetailStatus;

    private String mSurveyId;
    private String mSurveyTaskId;

    // 问卷名称
    private String mSurveyName;
    // 开始时间
    private String mSurveyStartTime;
    // 创建人
    private String mSurveyCreator;
    // 问卷过期时间
    private String mSurveyExpireTime;

    /**
     * True when opened from a mixed list. It selects the multi=1&is_plan=0 task URL and takes the
     * survey name from the intent instead of the response.
     */
    private boolean mIsFromMixed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_history_survey_pager);
        // Must run before the header and adapter are built, because the adapter is handed mDialog
        // and mRequestHelper.
        initHttpRequestHelper();

        mDetailId = getIntent().getStringExtra("detail_id");
        // Defaults to -1 when the extra is absent; the value is only forwarded to the detail page.
        mDetailStatus = getIntent().getIntExtra("detail_status", -1);
        mSurveyId = getIntent().getStringExtra("survey_id");
        mSurveyTaskId = getIntent().getStringExtra("survey_task_id");

        mIsFromMixed = getIntent().getBooleanExtra("from_mixed", false);

        if (mIsFromMixed) {
            mSurveyName = getIntent().getStringExtra("mixed_item_title");
        }

        // The header and footer must exist before initViews attaches them to the list view.
        initListHeaderAndFooterView();
        initViews();

        // Starts the chain: the task summary request, whose handler then requests the question
        // list with the dialog.
        getNetworkDatas(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending requests are cancelled whenever the pager leaves the foreground. A first load
        // still under its wait dialog, or a pull refresh, is started again on resume.
        mReloadOnResume = mDialog != null && mDialog.isShowing();
        if (mReloadOnResume) {
            mDialog.dismiss();
        }
        // A load-more cut off here may never reach its listener, so mIsLoading and the footer are
        // reset by hand; otherwise every later append and refresh would stay blocked.
        mRequestHelper.cancelRequest();
        mIsLoading = false;
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A dialog-backed load, whether of the summary or of the questions, restarts from the
        // summary. A list still in its pull-refresh state re-requests only the questions, so that
        // onRefreshComplete is eventually called.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getNetworkDatas(true);
        } else if (mPullRefreshView.isRefreshing()) {
            getSurveyQuesListDatas(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back button and the cancel choice of the failure
        // alert.
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);

    }

    /**
     * Builds the list header (completion percentage, detail link, head view) and a hidden
     * load-more footer, inflated without a parent until initViews adds them to the list.
     */
    private void initListHeaderAndFooterView() {
        mFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        mHeaderView = getLayoutInflater().inflate(R.layout.v4_super_history_survey_list_header, null);
        mDetailPercent = (TextView) mHeaderView.findViewById(R.id.record_suervey_detail_percent_tv);
        mSurveyDetailBtn = (LinearLayout) mHeaderView.findViewById(R.id.record_survey_detail_layout);
        mSurveyDetailBtn.setOnClickListener(this);
        mHeadTopView = (SuperHistoryHeadView) mHeaderView.findViewById(R.id.super_history_head_view);
        // The head view's check-detail action opens the review page for this survey id and task
        // id.
        mHeadTopView.setOnCheckDetailDelegate(new SuperHistoryHeadView.OnCheckDetailDelegate() {

            @Override
            public void doCheckDetail() {
                Intent intent = new Intent(SuperRecordSurveyPager.this, SuperRecordReviewPager.class);
                intent.putExtra("reivew_type_code", HistoryUtils.TYPE_SURVEY_REVIEW);
                intent.putExtra("survey_review_id", mSurveyId);
                intent.putExtra("survey_review_task_id", mSurveyTaskId);
                startActivity(intent);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        });
    }

    private void initViews() {
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.record_survey_refresh_list);
        ListView listView = mPullRefreshView.getRefreshableView();
        // The header and footer are added before the adapter is set, which older ListView versions
        // require.
        listView.addHeaderView(mHeaderView);
        mPullRefreshView.getRefreshableView().addFooterView(mFooterView);
        // Tapping a question's more-answers link opens the answer page for that question id within
        // this survey and task.
        mListAdapter = new SuperRecordSurveyListAdapter(this, mListDatas, new SuperRecordSurveyListAdapter.OnMoreAnswerClickListener() {

            @Override
            public void onMoreAnswerClick(String questionId) {
                Intent intent = new Intent(SuperRecordSurveyPager.this, SuperRecordSurveyMoreAnswerPager.class);
                intent.putExtra("task_id", mSurveyTaskId);
                intent.putExtra("survey_id", mSurveyId);
                intent.putExtra("question_id", questionId);
                startActivity(intent);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        }, mDialog, mRequestHelper);
        mPullRefreshView.setAdapter(mListAdapter);

        mBackBtn = (ImageView) findViewById(R.id.history_back_btn);
        mExportBtn = (TextView) findViewById(R.id.history_export_report_btn);

        mBackBtn.setOnClickListener(this);
        mExportBtn.setOnClickListener(this);

        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While an append is in flight, a refresh is ended at once instead of clearing the
                // list under the pending page.
                if (mIsLoading) {
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(SuperRecordSurveyPager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh reloads only the first question page, without the dialog; the header
                // summary is not fetched again.
                getSurveyQuesListDatas(false);
            }

        });

        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // optString can yield the text "null" for a JSON null, so that string is treated
                // as having no next page.
                if (GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    if (!mIsLoading) {
                        // Set before the request, so repeated last-item callbacks while the user
                        // scrolls start no second append.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                }
            }
        });

    }

    /**
     * Loads the task summary for mDetailId. Any dialog already showing is dismissed first, so at
     * most one wait dialog is up, and it is shown again only when isShowDialog is true.
     */
    private void getNetworkDatas(boolean isShowDialog) {

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (mDialog != null && isShowDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // A null response gets the same retry alert as a failed request.
                if (null == response) {
                    showGetNetworkFailedAlert();
                } else {
                    handleNetworkResponse(response);
                }
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (mDialog != null) {
                    mDialog.dismiss();
                }

                // 处理token过期
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    // A 401 or 403 is treated as an expired token: the token alert is shown
                    // instead of the retry alert.
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSurveyPager.this);
                        return;
                    }
                }

                showGetNetworkFailedAlert();
            }
        };
        // The two URLs differ only in their query: a plain task uses multi=0&is_plan=1, a mixed
        // item uses multi=1&is_plan=0.
        if (!mIsFromMixed) {
            String url = AppConfig.getHostV3() + "notification/task/new/" + mDetailId + "/?multi=0&is_plan=1";
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
        } else {
            String url = AppConfig.getHostV3() + "notification/task/new/" + mDetailId + "/?multi=1&is_plan=0";
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
        }
    }

    /**
     * Retry reruns the full load with the dialog; cancel closes the pager with its exit animation.
     */
    private void showGetNetworkFailedAlert() {
        // 获取失败
        AlertHelper.show2BAlert(this, getString(ralrano.core.R.string.super_history_get_mobiletask_failed), new MPSAlertInterface.PositiveClickListener() {

            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                getNetworkDatas(true);
            }
        }, ralrano.core.R.string.act_notice_getcomment_again, new MPSAlertInterface.NegativeClickListener() {

            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            }
        }, ralrano.core.R.string.dialog_btn_cancel, ralrano.core.R.string.dialog_general_title);
    }

    /**
     * Fills the header, then sets the percentage as finish / total, truncated to a whole number.
     * For example, total 200 and finish 37 gives 18.5, shown as "18%". Finish 1 gives 0.5, shown
     * as "<1%". Finish 0 shows "0%" without dividing.
     */
    private void handleNetworkResponse(JSONObject response) {

        try {
            if (!mIsFromMixed) {
                mSurveyName = response.optString("name");
            }
            mSurveyStartTime = GKUtils.getFormatDate(this, response.optString("start_time"));
            mSurveyCreator = response.optString("creater");
            mSurveyExpireTime = GKUtils.getFormatDate(this, response.optString("expired_time"));
            mHeadTopView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.SURVEY, mSurveyName, mSurveyStartTime, mSurveyCreator, mSurveyExpireTime);

            JSONObject contentObject = response.optJSONObject("content");
            if (null != contentObject) {
                // 总用户数
                int total = contentObject.optInt("total_user_count");
                // 完成数
                int finish = contentObject.optInt("finish");
                if (finish == 0) {
                    mDetailPercent.setText(getString(ralrano.core.R.string.survey_push_percent, "0%"));
                } else {
                    float percent = (float) finish / total * 100;
                    if (percent < 1) {
                        mDetailPercent.setText(getString(ralrano.core.R.string.survey_push_percent, "<1%"));
                    } else {
                        mDetailPercent.setText(getString(ralrano.core.R.string.survey_push_percent, (int) percent + "%"));
                    }
                }
            }
            // This runs even when "content" is absent, so the question list loads whether or not a
            // percentage was shown.
            getSurveyQuesListDatas(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the first question chart page (fetch_all=0) from getHost rather than getHostV3.
     * Errors other than 401 or 403 end silently: the dialog and the refresh indicator close and
     * the list stays as it was.
     */
    private void getSurveyQuesListDatas(boolean isShowDialog) {

        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isShowDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // The refresh indicator is closed on both success and error, so a pull refresh
                // never stays spinning.
                mPullRefreshView.onRefreshComplete();

                if (null != response) {
                    // false means the page replaces the current list instead of being appended.
                    handleSurveyQuesHttpResponse(response, false);
                }
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                // 处理token过期
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSurveyPager.this);
                        return;
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "statistic/report/content/detail/survey/chart/?fetch_all=0&id=" + mSurveyId
                + "&task_id=" + mSurveyTaskId;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }

    /**
     * Fetches the page at mNextPageUrl. The caller has already set mIsLoading and shown the
     * footer, and both listeners clear these first so the next last-item callback can try again.
     */
    private void loadMoreDatas() {

        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (response == null) {
                    return;
                }
                handleSurveyQuesHttpResponse(response, true);
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);

                // 处理token过期
                if (error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordSurveyPager.this);
                        return;
                    }
                }
            }
        };

        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT, true, mListener, mErrorListener);
    }

    /**
     * Reads results.questions. If either is missing, it returns before touching mNextPageUrl or
     * the list, so the previous next URL is kept. A refresh clears the list first, and a load-more
     * appends to it: 10 rows plus a 5-question page gives 15.
     */
    private void handleSurveyQuesHttpResponse(JSONObject response, boolean isLoadMore) {
        try {
            JSONObject resultObject = response.optJSONObject("results");
            if (null == resultObject) {
                return;
            }
            JSONArray questionArray = resultObject.optJSONArray("questions");
            if (null == questionArray) {
                return;
            }

            // The next URL is read only after a questions array has been found, so it always
            // belongs to a page that was actually applied.
            this.mNextPageUrl = response.optString("next");

            if (!isLoadMore) {
                mListDatas.clear();
            }

            for (int i = 0; i < questionArray.length(); i++) {

                JSONObject questionObject = questionArray.optJSONObject(i);
                mListDatas.add(questionObject);

            }
            mListAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Taps repeated in quick succession are ignored, as GKUtils.isFastDoubleClick decides.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (view == mBackBtn) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (view == mExportBtn) {
            // The export is keyed by the task detail id, not the survey id.
            exportReport(mDetailId);
        } else if (view == mSurveyDetailBtn) {
            // The detail page receives the header values from the last summary response; before
            // that response arrives they are null, except for the survey name when opened from a
            // mixed list.
            Intent intent = new Intent(this, SuperRecordSurveyDetailPager.class);
            intent.putExtra("survey_name", mSurveyName);
            intent.putExtra("survey_starttime", mSurveyStartTime);
            intent.putExtra("survey_creator", mSurveyCreator);
            intent.putExtra("survey_expiretime", mSurveyExpireTime);
            intent.putExtra("detail_id", mDetailId);
            intent.putExtra("detail_status", mDetailStatus);
            startActivity(intent);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }

    }

    @Override
    public void initHttpRequestHelper() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog is cancelable, and cancelling it cancels this helper's pending requests.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
    }

}
