/*
 * Shows, for one survey or exam review, the titles of the questions that can be pushed onward, and
 * passes the kept question data to the next push screen. The review type and ids come from the
 * launching Intent. getListDatas fetches the first page. dealWithHttpResponse keeps only the
 * wanted question types, both as titles in mListDatas and as a trimmed JSON in mDetailJson built
 * by filterConditionMatchedItems. refreshUI then redraws the list and enables the next button.
 * Survey reviews page through a next URL via loadMoreDatas when the last row shows, and mIsLoading
 * keeps a pull refresh and a load-more from overlapping.
 */
package com.ralrano.model.admin.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateExamPushPager;
import com.ralrano.model.admin.create.SuperCreateSurveyPushPager;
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

/**
 * Every choice between survey and exam behaviour reads mReviewTypeCode, which is set once in
 * onCreate, so one screen never mixes the two formats.
 */
public class SuperRecordReviewPager extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "SuperRecordReviewPager";

    /**
     * Titles of the kept questions in display order. The adapter is built on this same list, so it
     * is changed in place with clear and add and never reassigned.
     */
    private List<String> mListDatas = new ArrayList<String>();

    private PullToRefreshListView mPullRefreshView;
    private LinearLayout mFooterView;
    private RecordReviewListAdapter mListAdapter;

    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private TextView mEmptyTv;

    /**
     * Compared with HistoryUtils.TYPE_SURVEY_REVIEW and HistoryUtils.TYPE_EXAM_REVIEW; it is -1
     * when the Intent lacks the extra.
     */
    private int     mReviewTypeCode;
    private String  mExamReviewId;
    private String  mSurveyReviewId;
    private String  mSurveyReviewTaskId;
    /**
     * Trimmed copy of the server JSON holding only the kept questions, sent to the push screen as
     * review_root_data; for surveys it grows page by page.
     */
    private JSONObject  mDetailJson;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog       mDialog;
    /**
     * True only while a loadMoreDatas request is out; the last-item listener sets it and both
     * loadMoreDatas callbacks clear it.
     */
    private boolean             mIsLoading;
    /**
     * Only the survey branch of dealWithHttpResponse assigns this, so for exams it stays null and
     * load-more never starts.
     */
    private String              mNextPageUrl;               // 下一页的网络请求url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_history_survey_review_pager);

        // The extra key is read with exactly this spelling, so the sender must use the same key.
        this.mReviewTypeCode = getIntent().getIntExtra("reivew_type_code", -1);
        this.mExamReviewId = getIntent().getStringExtra("exam_review_id");
        this.mSurveyReviewId = getIntent().getStringExtra("survey_review_id");
        this.mSurveyReviewTaskId = getIntent().getStringExtra("survey_review_task_id");

        initViews();

        // Only this first load shows the blocking wait dialog; pull refreshes pass false and rely
        // on the pull header instead.
        getListDatas(true);
    }

    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog cancels requests through the same helper that every load in
        // this class uses.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mTitleLeftBtn = (TextView) findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) findViewById(R.id.titlebar_right_btn);
        mPullRefreshView = (PullToRefreshListView) findViewById(R.id.record_survey_review_list);
        // The footer is added once and then toggled between GONE and VISIBLE; it is visible only
        // while a next page is loading.
        mFooterView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mPullRefreshView.getRefreshableView().addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);

        mEmptyTv = (TextView) findViewById(R.id.empty_tv);
        mPullRefreshView.setEmptyView(mEmptyTv);
        // Kept hidden until the first response; setEmptyHintText picks its text once a result or
        // error arrives.
        mEmptyTv.setVisibility(View.GONE);

        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsLoading) {         // 正在load more,该情况不能进行下拉刷新操作
                    // No request is sent here, so the pull header must be stopped by hand or it
                    // would keep spinning.
                    mPullRefreshView.onRefreshComplete();
                    return;
                }

                String label = DateUtils.formatDateTime(SuperRecordReviewPager.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // A refresh replaces the list rather than appending, and shows no dialog.
                getListDatas(false);
            }
        });

        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible()
            {
                // Besides empty, the literal text "null" counts as no next page, because optString
                // turns a JSON null into that text.
                if(GeneralTools.isEmpty(mNextPageUrl) || "null".equals(mNextPageUrl))
                {
                    mFooterView.setVisibility(View.GONE);
                }
                else
                {
                    if(!mIsLoading)
                    {
                        // The flag is set before the request so that repeated last-item events
                        // while scrolling cannot start a second request for the same page.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                }

            }
        });

        // Rows do nothing when tapped.
        this.mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    // 获取列表数据(考试一份试卷的题目 or 测评question_type为1,2,3的题目)
    private void getListDatas(boolean isShowDialog) {
        // Dismissing first means a dialog left over from an earlier call never stays up for a load
        // that asked for none.
        if(mDialog.isShowing()){
            mDialog.dismiss();
        }
        if(isShowDialog){
            mDialog.show();
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // Called on the first load as well; it is needed to end a pull refresh that
                // started this request.
                mPullRefreshView.onRefreshComplete();
                // The data is updated before the hint text and refreshUI, so the adapter and
                // button state see the new list.
                dealWithHttpResponse(response, false);
                setEmptyHintText(false);
                refreshUI();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // Returning here skips refreshUI, so the list and button keep their old state
                    // while the expiry alert is shown.
                    if (statusCode == 401 || statusCode == 403) {  // token过期惹得祸
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordReviewPager.this);
                        return;
                    }
                }
                // Any other failure, including one without a network response, shows the error
                // hint and redraws the rows already held.
                setEmptyHintText(true);
                refreshUI();
            }
        };
        // Example: survey id 12 with task 5 gives host +
        // "statistic/report/content/detail/survey/chart/?fetch_all=0&id=12&task_id=5"; exam id 7
        // gives host + "quiz/exam/paper/review/7/".
        String url = null;
        if (mReviewTypeCode == HistoryUtils.TYPE_SURVEY_REVIEW) {       // 测评
            url = AppConfig.getHost() + "statistic/report/content/detail/survey/chart/?fetch_all=0&id=" + mSurveyReviewId + "&task_id=" + mSurveyReviewTaskId;
        } else if (mReviewTypeCode == HistoryUtils.TYPE_EXAM_REVIEW) {  // 考试
            url = AppConfig.getHost() + "quiz/exam/paper/review/" + mExamReviewId + "/";
        }

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    /**
     * Shows no dialog; the footer row set visible by the last-item listener is the only progress
     * sign.
     */
    private void loadMoreDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared first so that a later last-item event can request the following page.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                // true makes dealWithHttpResponse append this page instead of replacing the list.
                dealWithHttpResponse(response, true);
                setEmptyHintText(false);
                refreshUI();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                setEmptyHintText(true);
                // The flag is already cleared and the footer hidden, so after a failure a later
                // scroll to the end retries the same URL.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {  // token过期惹得祸
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordReviewPager.this);
                        return;
                    }
                }
                setEmptyHintText(true);
                refreshUI();
            }
        };

        // Called only when mNextPageUrl is neither empty nor "null", as checked by the last-item
        // listener.
        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT,
                true, listener, errorListener);
    }

    // isLoadMore区分下拉刷新,还是load more
    private void dealWithHttpResponse(JSONObject response, boolean isLoadMore) {
        // Exceptions are printed and not rethrown, so the calling listener still goes on to set
        // the hint and refresh the UI.
        try {
            if (mReviewTypeCode == HistoryUtils.TYPE_SURVEY_REVIEW) {         // 测评
                // A missing response, results or questions array returns before anything changes,
                // so the list, mDetailJson and mNextPageUrl keep their previous values.
                if (response == null) return;
                JSONObject results = response.optJSONObject("results");
                if (results == null) return;
                JSONArray questionsArray = results.optJSONArray("questions");
                if (questionsArray == null) return;
                // A refresh replaces this, while load-more appends the page's filtered questions, so
                // it holds the same questions as mListDatas across pages.
                JSONObject pageJson = filterConditionMatchedItems(response);
                JSONObject oldResults = mDetailJson != null ? mDetailJson.optJSONObject("results") : null;
                JSONArray oldQuestions = oldResults != null ? oldResults.optJSONArray("questions") : null;
                // A load-more with no earlier questions in mDetailJson falls through to the
                // replace branch below.
                if (isLoadMore && oldQuestions != null) {
                    JSONArray newQuestions = pageJson.optJSONObject("results").optJSONArray("questions");
                    for (int i = 0; i < newQuestions.length(); i++) {
                        // Appends in place to the array held in mDetailJson; for example, 3 kept
                        // questions plus 2 kept on the new page gives 5.
                        oldQuestions.put(newQuestions.opt(i));
                    }
                    // Keeps the stored next URL in step with the newest page.
                    mDetailJson.put("next", pageJson.optString("next"));
                } else {
                    mDetailJson = pageJson;
                }

                // Read from the raw response; a JSON null arrives here as "null", which the
                // last-item listener treats as the end.
                mNextPageUrl = response.optString("next");
                if (!isLoadMore) {
                    mListDatas.clear();
                }

                // Uses the same question_type 1, 2 or 3 rule as filterConditionMatchedItems, so
                // the title at each index belongs to the question at the same index in
                // mDetailJson. Types [1, 4, 3] yield two titles.
                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject json = questionsArray.optJSONObject(i);
                    int questionType = json.optInt("question_type");
                    if (questionType == 1 || questionType == 2 || questionType == 3) {
                        mListDatas.add(json.optString("text"));
                    }
                }
            } else if (mReviewTypeCode == HistoryUtils.TYPE_EXAM_REVIEW) {     // 考试
                if (response == null) return;
                JSONObject detail = response.optJSONObject("detail");
                if (detail == null) return;
                JSONArray questionsArray = detail.optJSONArray("questions");
                if (questionsArray == null) return;
                // Exam data is replaced on every response, since exams never page.
                mDetailJson = filterConditionMatchedItems(response);

                if (!isLoadMore) {
                    mListDatas.clear();
                }

                for (int i = 0; i < questionsArray.length(); i++) {
                    JSONObject json = questionsArray.optJSONObject(i);
                    // The exam format uses "type" and "title" and keeps only types 1 and 2, unlike
                    // the survey format's "question_type" and "text".
                    int questionType = json.optInt("type");
                    if (questionType == 1 || questionType == 2) {
                        mListDatas.add(json.optString("title"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否能进行下一步推送操作(即只要有一道题目就可以进行下一步)
    private boolean isPushButtonEnabled() {
        // At least one kept question is needed before the push step can start.
        return mListDatas != null && mListDatas.size() > 0;
    }

    // 根据请求是否失败设置不同的emptyText
    private void setEmptyHintText(boolean isError) {
        if (isError) {
            // A failed request gets the general hint whatever the review type.
            mEmptyTv.setText(ralrano.core.R.string.review_empty_hint);
        } else {
            if (mReviewTypeCode == HistoryUtils.TYPE_SURVEY_REVIEW) {
                mEmptyTv.setText(ralrano.core.R.string.review_survey_empty_hint);
            } else if (mReviewTypeCode == HistoryUtils.TYPE_EXAM_REVIEW) {
                mEmptyTv.setText(ralrano.core.R.string.review_exam_empty_hint);
            } else {
                mEmptyTv.setText(ralrano.core.R.string.review_empty_hint);
            }
        }
    }

    private void refreshUI() {
        // The right button is enabled only when the list holds at least one title.
        mTitleRightBtn.setEnabled(isPushButtonEnabled());
        if (mListAdapter == null) {
            // Built once, on the first result. Because it wraps mListDatas itself, later changes
            // only need notifyDataSetChanged.
            mListAdapter = new RecordReviewListAdapter(this, mListDatas);
            mPullRefreshView.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }
    }

    // 过滤出符合条件的题目 json
    private JSONObject filterConditionMatchedItems(JSONObject dataJson) {
        // Always returns a new object; if an exception stops the build, the fields copied so far
        // are returned.
        JSONObject filterJson = new JSONObject();
        try {
            if (mReviewTypeCode == HistoryUtils.TYPE_SURVEY_REVIEW) {           // 测评
                // count is the server's figure, copied as sent, not the number of questions kept.
                filterJson.put("count", dataJson.optInt("count"));
                filterJson.put("next", dataJson.optString("next"));

                JSONObject resultsJson = new JSONObject();
                JSONObject oriResultsJson = dataJson.optJSONObject("results");
                resultsJson.put("name", oriResultsJson.optString("name"));
                JSONArray questionsArray = new JSONArray();
                JSONArray oriQuestionsArray = oriResultsJson.optJSONArray("questions");
                // A missing or empty questions array leaves an empty array in the result.
                if (oriQuestionsArray != null && oriQuestionsArray.length() > 0) {
                    for (int i = 0; i < oriQuestionsArray.length(); i++) {
                        JSONObject json = oriQuestionsArray.optJSONObject(i);
                        int questionType = json.optInt("question_type");
                        if (questionType == 1 || questionType == 2 || questionType == 3) {
                            // The same question object is added, so the trimmed JSON shares
                            // question objects with the response.
                            questionsArray.put(json);
                        }
                    }
                }
                resultsJson.put("questions", questionsArray);
                filterJson.put("results", resultsJson);
            } else if (mReviewTypeCode == HistoryUtils.TYPE_EXAM_REVIEW) {    // 考试
                // The exam result always carries code 0, however the response was built.
                filterJson.put("code", 0);
                JSONObject detailJson = new JSONObject();
                JSONObject oriDetailJson = dataJson.optJSONObject("detail");
                detailJson.put("id", oriDetailJson.optInt("id"));
                detailJson.put("max_times", oriDetailJson.optInt("max_times"));
                detailJson.put("category", oriDetailJson.optString("category"));
                detailJson.put("show_answer", oriDetailJson.optBoolean("show_answer"));
                detailJson.put("time_limit", oriDetailJson.optInt("time_limit"));
                detailJson.put("name", oriDetailJson.optString("name"));
                detailJson.put("is_controled", oriDetailJson.optBoolean("is_controled"));
                detailJson.put("fullmark", oriDetailJson.optInt("fullmark"));  // 总分
                detailJson.put("type", oriDetailJson.optInt("type"));
                detailJson.put("passmark", oriDetailJson.optInt("passmark"));  // 及格分
                // Copied as sent, so it can differ from the length of the filtered questions
                // array.
                detailJson.put("question_number", oriDetailJson.optInt("question_number"));  // 总题目数
                JSONArray questionsArray = new JSONArray();
                JSONArray oriQuestionsArray = oriDetailJson.optJSONArray("questions");
                if (oriQuestionsArray != null && oriQuestionsArray.length() > 0) {
                    for (int i = 0; i < oriQuestionsArray.length(); i++) {
                        JSONObject json = oriQuestionsArray.optJSONObject(i);
                        int type = json.optInt("type");
                        // Keeps exam questions of type 1 or 2, the same rule dealWithHttpResponse
                        // uses for exam titles.
                        if (type == 1 || type == 2) {
                            questionsArray.put(json);
                        }
                    }
                }
                detailJson.put("questions", questionsArray);
                filterJson.put("detail", detailJson);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filterJson;
    }

    @Override
    public void onBackPressed()
    {
        finish();
        // Uses the same exit animation pair as the left title button.
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    //List子项的自定义Adapter
    private class RecordReviewListAdapter extends ArrayAdapter<String> {

        public RecordReviewListAdapter(Context context, List<String> objects) {
            // Passes resource id 0 because getView inflates its own row layout and never uses the
            // ArrayAdapter default view.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            String record = getItem(position);
            // A new row is inflated only when there is no recycled view; recycled rows reuse the
            // holder stored in their tag.
            if (convertView == null) {
                convertView = View.inflate(SuperRecordReviewPager.this, R.layout.v4_create_survey_sort_list_item, null);
                holder = new ViewHolder();
                holder.itemIndex = (TextView) convertView.findViewById(R.id.item_index);
                holder.itemTitle = (TextView) convertView.findViewById(R.id.item_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Row numbers start at 1: position 0 is formatted with 1.
            holder.itemIndex.setText(SuperRecordReviewPager.this.getString(ralrano.core.R.string.survey_chapter_text,position + 1));
            holder.itemTitle.setText(record);

            return convertView;
        }

        class ViewHolder {
            TextView itemIndex;
            TextView itemTitle;
        }
    }

    @Override
    public void onClick(View v) {
        // A second tap that arrives too soon is ignored for both title buttons.
        if(GKUtils.isFastDoubleClick()){
            return;
        }

        if (v == mTitleLeftBtn) {
            finish();
            overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mTitleRightBtn) {
            Intent intent = null;
            // The push screen is chosen by review type; both receive the same extras.
            if (mReviewTypeCode == HistoryUtils.TYPE_SURVEY_REVIEW) {       // [下一步]测评复盘
                intent = new Intent(this, SuperCreateSurveyPushPager.class);
            } else if (mReviewTypeCode == HistoryUtils.TYPE_EXAM_REVIEW) {  // [下一步]考试复盘
                intent = new Intent(this, SuperCreateExamPushPager.class);
            }
            intent.putExtra("from_review_pager", true);
            // review_root_data is added only once a response has set mDetailJson; otherwise the
            // intent carries just the from_review_pager flag.
            if (mDetailJson != null) {
                intent.putExtra("review_root_data", mDetailJson.toString());
            }
            startActivity(intent);
            overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }
    }

}
