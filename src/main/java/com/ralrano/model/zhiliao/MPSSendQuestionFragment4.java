/*
 * Shows a paged, pull-to-refresh list of groups fetched as JSON, lets the user toggle groups into
 * a selection list, and hands navigation and submission to the host activity through a callback.
 * onAttach binds the activity as that callback, and onViewCreated builds the views and starts the
 * first request. A pull-down reloads the first page, and stopping a scroll at the bottom follows
 * the server's "next" URL to append rows. The scroll callbacks and the Volley listeners share
 * mIsLoading, mNextUrl and mLastItemVisible, so that a load-more is not started while another is
 * pending. The host reads the chosen groups through getSelectedGroups when it submits.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSSendQuestionGroupAdapter;
import com.ralrano.oem.controller.AppColorConfig;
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
 * '发起提问'分组列表界面
 */
public class MPSSendQuestionFragment4 extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

    /**
     * Also used as the tag for the request helper, so that cancelRequest acts on this fragment's
     * requests.
     */
    public static final String TAG = "MPSSendQuestionFragment4";

    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private PullToRefreshListView mGroupRefreshList;
    private ListView mGroupList;
    private TextView mEmptyView;

    private View mMoreView;  // 加载更多数据提示
    /**
     * Set by onScroll whenever the last adapter row, footer included, is on screen, and read once
     * scrolling stops.
     */
    private boolean mLastItemVisible;
    /**
     * True from the start of a load-more until its response, its error or a dialog cancel;
     * first-page responses also reset it.
     */
    private boolean mIsLoading;
    /**
     * The "next" field of the latest response; an empty value or the text "null" means there are
     * no further pages.
     */
    private String mNextUrl;

    /**
     * The same list instance is handed to the adapter, so changing it and then calling
     * notifyDataSetChanged updates the rows.
     */
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    private MPSSendQuestionGroupAdapter mListAdapter;

    /**
     * A refresh does not clear this list, so it can hold row objects from earlier loads; removal
     * therefore matches by id.
     */
    private List<JSONObject> mSelectedGroups = new ArrayList<JSONObject>();

    private MPSSendQuestionFragment1.SendQuestionCallback mSendCallback;
    /**
     * Decides which fragment index the back button asks for; read from the callback in onCreate
     * and can be forced true by changeMavenStatus.
     */
    private boolean mMavenExisted;

    @Override
    public void onAttach(Activity activity) {
        try {
            // The cast runs before super.onAttach, so an activity without the callback fails at
            // once with a message that names it.
            mSendCallback = (MPSSendQuestionFragment1.SendQuestionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SendQuestionCallback");
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mSendCallback != null) {
            // onAttach runs before onCreate, so the callback is normally already set here.
            mMavenExisted = mSendCallback.isMavenExisted();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root layout params are not resolved
        // against the container.
        return inflater.inflate(R.layout.v4_send_question_frg4, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        // Only this first load shows the blocking wait dialog; pull-to-refresh reloads skip it.
        getGroupListDatas(true);
    }

    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the dialog drops pending requests on this helper and clears mIsLoading, so a
        // later scroll can start a load-more again.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {  // 取消请求
                        mRequestHelper.cancelRequest();
                        mIsLoading = false;
                    }
                });
        mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
        mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
        mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);

        mGroupRefreshList = (PullToRefreshListView) getView().findViewById(R.id.maven_list_view);
        mGroupList = mGroupRefreshList.getRefreshableView();
        mEmptyView = new TextView(getActivity());
        mEmptyView.setText("未获取到分组数据，无法提交问题！");
        mEmptyView.setGravity(Gravity.CENTER);
        // Transparent text hides the empty message while the first load is pending; a response
        // with no rows turns it dark grey.
        mEmptyView.setTextColor(Color.TRANSPARENT);
        mGroupRefreshList.setEmptyView(mEmptyView);
        mGroupRefreshList.setOnRefreshListener(this);
        mGroupRefreshList.setOnScrollListener(this);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);

        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        // The footer is added before setAdapter and marked non-selectable, so taps on it do not
        // count as group picks.
        mGroupList.addFooterView(mMoreView, null, false);

        mListAdapter = new MPSSendQuestionGroupAdapter(getActivity(), mListDatas);
        mGroupList.setAdapter(mListAdapter);

        mGroupList.setFooterDividersEnabled(true);
        mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSendCallback == null) {
                    return;
                }

                // The position is resolved through the list's own adapter, so header and footer
                // rows are accounted for.
                JSONObject jsonObject = (JSONObject) parent.getItemAtPosition(position);
                if (jsonObject != null) {
                    try {
                        String groupId = jsonObject.optString("id");
                        // The adapter flips its own selected state for this id; the state it then
                        // reports decides whether the row is added or removed.
                        mListAdapter.clickPosition(groupId);
                        if (mListAdapter.isSelectedAtPosition(groupId)) {
                            mSelectedGroups.add(jsonObject);
                        } else {
                            // Removal matches by "id", because a refresh replaces the row
                            // objects and JSONObject does not override equals.
                            for (int i = mSelectedGroups.size() - 1; i >= 0; i--) {
                                // The loop runs from the end, so remove(i) does not shift entries
                                // not yet checked; every entry with this id is dropped.
                                if (groupId.equals(mSelectedGroups.get(i).optString("id"))) {
                                    mSelectedGroups.remove(i);
                                }
                            }
                        }
                        // Submit stays enabled only while at least one group is selected.
                        mTitleRightBtn.setEnabled(mSelectedGroups != null && mSelectedGroups.size() > 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that come in quick succession are ignored.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // 回退
        if (v == mTitleLeftBtn) {
            // Back asks the host for index 2 when mMavenExisted is true, otherwise for index 1.
            if (mMavenExisted) {
                if (mSendCallback != null) {
                    mSendCallback.onFragmentSwitch(2);
                }
            } else {
                if (mSendCallback != null) {
                    mSendCallback.onFragmentSwitch(1);
                }
            }

            // 提交问题
        } else if (v == mTitleRightBtn) {
            if (mSendCallback != null) {
                // Submission is left to the host, which can read the selection through
                // getSelectedGroups.
                mSendCallback.submitQuestionOrReply();
            }
        }
    }

    public List<JSONObject> getSelectedGroups() {
        // Returns the live list rather than a copy, so the caller sees later toggles.
        return mSelectedGroups;
    }

    public void changeMavenStatus() {
        // From now on, back asks for index 2.
        mMavenExisted = true;
    }

    /**
     * 获取分组列表数据
     */
    private void getGroupListDatas(boolean isNeedShowDialog) {
        if (isNeedShowDialog) {
            mDialog.show();
        }
        // 请求成功
        Response.Listener<JSONObject> sucLis = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Every response dismisses the dialog and ends the pull header, so neither stays
                // spinning.
                mDialog.dismiss();
                mGroupRefreshList.onRefreshComplete();

                if (response != null) {
                    mNextUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    // The first page replaces all rows; for example, a response with "results": []
                    // leaves the list empty and reveals the empty message.
                    mListDatas.clear();
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mListDatas.add(jsonArray.optJSONObject(i));
                        }
                    } else {
                        mEmptyView.setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    mEmptyView.setTextColor(Color.parseColor("#333333"));
                }
                mListAdapter.notifyDataSetChanged();
                // Resetting here lets a load-more start again after a refresh.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        };

        // 请求失败
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mGroupRefreshList.onRefreshComplete();

                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                // Only HTTP 401 or 403 shows the token-expired alert; a failure without a network
                // response just closes the spinners.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) { // accessToken失效
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        String url = "";
        // The package only decides whether social=1 is sent; both URLs ask for 20 rows, so rows
        // from 21 on come through the "next" link.
        if (AppConfig.getPackage().equals(AppConfig.PKG_BASE)
                || AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())) { // 社群
            url = AppConfig.getHost() + "user/groupex/user/?" +
                    "social=1" + "&count=20";
        } else { // 我的分组
            url = AppConfig.getHost() + "user/groupex/user/?" + "count=20";
        }
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
                sucLis, errLis);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreDatas() {
        // 请求成功
        Response.Listener<JSONObject> sucLis = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Load-more appends without clearing; a null response keeps the rows but still
                // clears the loading state.
                if (response != null) {
                    mNextUrl = response.optString("next");
                    JSONArray jsonArray = response.optJSONArray("results");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mListDatas.add(jsonArray.optJSONObject(i));
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        };

        // 请求失败
        Response.ErrorListener errLis = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) { // accessToken失效
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // The caller in onScrollStateChanged has already checked that mNextUrl is non-empty and
        // not "null".
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true,
                sucLis, errLis);
    }

    //========================================================
    //             PullToRefreshListView.OnRefreshListener
    //========================================================
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header label shows the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        mGroupRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getGroupListDatas(false);
    }

    //========================================================
    //                   OnScrollListener
    //========================================================
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts only when scrolling comes to rest with the last row visible.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            // For example, mNextUrl "" or "null" makes hasMore false, so only the footer is
            // hidden.
            boolean hasMore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
            if (hasMore && !mIsLoading) {
                mIsLoading = true;
                mMoreView.setVisibility(View.VISIBLE);
                loadMoreDatas();

            } else if (!mIsLoading) {
                // With no further page and nothing loading, the footer is hidden again.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // For example, firstVisibleItem 10, visibleItemCount 5 and totalItemCount 15 give 15 >=
        // 15, so the value is true; an empty list never counts as at the end.
        mLastItemVisible = (totalItemCount > 0)
                && (firstVisibleItem + visibleItemCount >= totalItemCount);
    }
}
