/*
 * Shows a pull-to-refresh list of question-and-answer items for one subject, loaded as paged JSON.
 * newInstance stores the subject id, and onViewCreated builds the request URL, sets up the wait
 * dialog, footer, empty view and listeners, then calls getDatas for the first page. getDatas
 * replaces the list contents and records the response's "next" URL. Scrolling to the last item
 * calls loadMoreMineDatas, which appends the page at that URL. mIsLoading is shared by both paths:
 * it blocks overlapping load-more requests, and while it is set a pull-to-refresh ends without
 * sending a request.
 */
package com.ralrano.model.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.QAItemListAdapter;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnCountChangeListener;
import com.ralrano.model.zhiliao.MPSSendQuestionPager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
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
 * Description:课程问答列表
 */
public class MPSClassQAFragment extends Fragment {
    private View mEmptyRootView;
    private LinearLayout mFooterView;
    private TextView mBottomAddBtn;
    private PullToRefreshListView mRefreshList;
    private QAItemListAdapter mListAdapter;//适配器
    private ListView mListView;

    private ImageView mEmptyViewIcon;
    private TextView mEmptyViewDes;

    /**
     * Static proxy shared by every instance of this fragment; each instance adds itself in
     * onViewCreated and removes itself in onDestroy.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnCountChangeListener.class);

    private VolleyRequestHelper mRequestHelper;
    private ArrayList<JSONObject> mListDatas;//数据源
    private String mQaUrl;//获取课程问答的url地址
    private int mSubjectId;

    private MPSWaitDialog mDialog;
    /**
     * True only while a load-more request is pending: set in onLastItemVisible and cleared by both
     * loadMoreMineDatas callbacks; getDatas never touches it.
     */
    private boolean mIsLoading;
    /**
     * Holds the "next" field of the latest response; an empty value or the literal "null" means
     * there is no further page.
     */
    private String mNextUrl;//下一页

    /**
     * Sent as the count parameter by getDatas only; each pull-to-refresh resets it to 8.
     */
    private int mItemCount = 8;//列表默认请求数目

    /**
     * Set on item click to the clicked item's id and its list position minus one; both stay -1
     * until the first click.
     */
    private int mClickID = -1;
    private int mClickPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_class_qa, container, false);
    }

    /**
     * onViewCreated reads "subjectId" from getArguments, so the fragment must be created through
     * this factory.
     */
    public static MPSClassQAFragment newInstance(int subjectId) {
        Bundle args = new Bundle();
        args.putInt("subjectId", subjectId);
        MPSClassQAFragment fragment = new MPSClassQAFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listeners.addListener(this);
        mSubjectId = getArguments().getInt("subjectId");

        //获取课程问答的url地址
        mQaUrl = AppConfig.getHostV2() + "social/plane/?subject_id=" + mSubjectId + "&order=-last_update_time";

        // mQaUrl already carries a query string, so getDatas appends "&count=" directly; for
        // subject 12 the request becomes
        // ".../social/plane/?subject_id=12&order=-last_update_time&count=8".
        mRequestHelper = AppConfig.getRequestHelper(mQaUrl);

        //请求对话框
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // Dismissing the dialog by cancel also cancels the pending request through the
                // same helper that sent it.
                mRequestHelper.cancelRequest();
            }
        });

        mBottomAddBtn = (TextView) view.findViewById(R.id.titlebar_right_btn);//提问

        mRefreshList = (PullToRefreshListView) view.findViewById(R.id.refresh_listview);

        // Inflated with no parent and hidden; it becomes visible only while a load-more request
        // runs.
        mFooterView = (LinearLayout) (getActivity().getLayoutInflater()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mFooterView.setVisibility(View.GONE);

        //空页面
        mEmptyRootView = getActivity().getLayoutInflater().inflate(R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);
        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);
        // The icon starts hidden, and setSuccessEmptyView and setFailedEmptyView only change its
        // image and the text, never its visibility.
        mEmptyViewIcon.setVisibility(View.GONE);

        //设置适配器
        mListDatas = new ArrayList<JSONObject>();
        // The adapter is given mListDatas itself; the request callbacks clear or extend that list
        // and then call notifyDataSetChanged.
        mListAdapter = new QAItemListAdapter(getActivity(), mListDatas, true);

        mListView = mRefreshList.getRefreshableView();
        // The footer is added before setAdapter, because older platform versions of ListView
        // accept footers only before an adapter is set.
        mListView.addFooterView(mFooterView);
        mRefreshList.setEmptyView(mEmptyRootView);
        mListView.setAdapter(mListAdapter);

        //setPullRefreshInfo
        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh reloads the first page without the dialog; if a load-more is pending,
                // the pull animation is just ended.
                if (!mIsLoading) {
                    mItemCount = 8;
                    String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);// Update the LastUpdatedLabel
                    getDatas(mQaUrl, false);
                } else {
                    mRefreshList.onRefreshComplete();
                }
            }
        });

        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // Android's org.json optString turns a JSON null into the string "null", so that
                // value and an empty one both mark the last page.
                if (GeneralTools.isEmpty(mNextUrl) || "null".equals(mNextUrl)) {
                    mFooterView.setVisibility(View.GONE);
                } else {
                    if (!mIsLoading) {
                        // Set before the request so that repeated last-item callbacks during
                        // scrolling cannot start a second load.
                        mIsLoading = true;
                        mFooterView.setVisibility(View.VISIBLE);
                        loadMoreMineDatas();
                    }
                }
            }
        });

        //列表点击事件反馈
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer was added without data, so tapping it yields null here and is
                // ignored.
                JSONObject resultItem = (JSONObject) parent.getItemAtPosition(position);
                if (resultItem != null) {
                    Intent intent = new Intent(getActivity(), MPSZhiLiaoDetailPager.class);
                    mClickPosition = position - 1;
                    mClickID = resultItem.optInt("id");
                    intent.putExtra("dataid", resultItem.optInt("id"));//详情id
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s,
                            R.anim.v4_anim_zoomout_95p_3s);
                }
            }
        });

        // Sets the "no questions" message up front so the empty view has content before the first
        // response arrives.
        setSuccessEmptyView();
        mBottomAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MPSSendQuestionPager.class);
                intent.putExtra("subjectId", mSubjectId);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_bottom_in_3s,
                        R.anim.v4_anim_zoomout_95p_3s);
            }
        });

        //获取课程问答列表
        getDatas(mQaUrl, true);
    }

    /**
     * Dismisses any dialog an earlier call left showing, then shows it again only when asked (the
     * initial load). On success the list is replaced, not appended.
     */
    private void getDatas(String dataUrl, boolean showDialog) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (showDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> successJSONObjectListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();

                if (null != response) {
                    GeneralTools.dazhi("发现问答列表--->" + response.toString());
                    int count = response.optInt("count");
                    mNextUrl = response.optString("next");
                    // Clearing comes before both branches so a refresh replaces old items; with
                    // count 0 the list stays empty and shows the success message.
                    mListDatas.clear();
                    if (count == 0) {
                        setSuccessEmptyView();
                    } else {
                        JSONArray results = response.optJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject result = results.optJSONObject(i);//获取item的js对象
                            mListDatas.add(result);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                } else {
                    // A null response leaves the current items in place and only switches the
                    // empty view to the failure message.
                    setFailedEmptyView();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshList.onRefreshComplete();
                setFailedEmptyView();

                // A 401 or 403 status shows the token-expired alert; any other error only leaves
                // the failure message set above.
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }

            }
        };
        // An empty dataUrl falls back to the relation endpoint; count is always appended with "&",
        // so with mItemCount 8 the suffix is "&count=8".
        String requestUrl = (GeneralTools.isEmpty(dataUrl) ? (AppConfig.getHostV2() + "social/plane/relation/") : dataUrl) + "&count=" + mItemCount;
        Log.e("课程问答", "url " + requestUrl);
        mRequestHelper.getJSONObject4Get(requestUrl, AppConfig.HTTP_TIMEOUT, true, successJSONObjectListener, errorListener);
    }

    //加载下一页数据
    private void loadMoreMineDatas() {
        // Requests mNextUrl exactly as the server returned it, with no count parameter; on success
        // the new items are added after the existing ones and mNextUrl moves on to the following
        // page.
        Response.Listener<JSONObject> successJSONObjectListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Both callbacks clear mIsLoading and hide the footer first, so a later load-more
                // can still start after a null response or an error.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (null != response) {
                    mNextUrl = response.optString("next");
                    JSONArray results = response.optJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject result = results.optJSONObject(i);//获取item的js对象
                        mListDatas.add(result);
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            }
        };

        final Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                if (null != error && null != error.networkResponse) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        return;
                    }
                }
            }
        };
        // onLastItemVisible calls this only after checking that mNextUrl is neither empty nor
        // "null".
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, successJSONObjectListener, errorListener);
    }

    //获取数据成功，无数据显示
    private void setSuccessEmptyView() {
        // Sets only the image and text of the shared empty view, and setFailedEmptyView below does
        // the same, so each call overwrites whatever the other set.
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_smile);
        mEmptyViewDes.setText(ralrano.core.R.string.qa_no_new_questions);
    }

    //获取数据失败，显示连接失败
    private void setFailedEmptyView() {
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides a footer left visible by a load-more.
        mFooterView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        // Removes this instance from the static proxy, balancing the addListener call in
        // onViewCreated.
        listeners.removeListener(this);
        super.onDestroy();
    }


}
