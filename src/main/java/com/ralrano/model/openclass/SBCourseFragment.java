/*
 * Shows one tab of a paged course list, loaded from a JSON endpoint, with pull-to-refresh and
 * load-more on scroll. On start it fills the list from a disk cache when both cached parts exist,
 * then requests the first page. A refresh replaces the list, while each load-more page follows the
 * server's next URL and is appended. Two index-aligned lists are kept: parsed items feed the
 * adapter, and raw JSON objects go to the detail screen on click. The fragment joins a shared
 * static listener proxy so other code can trigger a silent reload, and on destroy it writes all
 * loaded pages back to the cache.
 */
package com.ralrano.model.openclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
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
import com.ralrano.cache.ACache;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课程分类 Fragment
 */
public class SBCourseFragment extends Fragment implements OnTaskRefreshListener {

    public static final String TAG = SBCourseFragment.class.getSimpleName();

    /**
     * Argument key for the tab type. onCreate reads it and falls back to COURSE_TYPE_NEW when the
     * key is absent.
     */
    public static final String COURSE_TYPE = "course_type";

    /** 最热的课程 */
    public static final int COURSE_TYPE_LIKE = -1;

    /** 最新的课程 */
    public static final int COURSE_TYPE_NEW = 0;

    /**不定 分类 */
    public static final int COURSE_TYPE_CATEGORY = -2;

    private PullToRefreshListView mRefreshList;

    private ListView mListView;

    private VolleyRequestHelper mRequestHelper;

    private SBCollectEntity sbCollectEntity;

    /**
     * Parsed items shown by the adapter. This list must stay index-aligned with mJsonObjects,
     * because a click reads one list and onResume reads the other at the same index.
     */
    private List<SBCollectEntity.CollectResults> mListDatas;

    private SBCourseListAdapter mAdapter;

    private MPSWaitDialog mDialog;

    private int mCourseType;

    /**
     * Shared by all instances. Each fragment adds itself in initComponents and removes itself in
     * onDestroy, and an onTaskRefresh sent through the proxy reloads every registered list without
     * the wait dialog.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnTaskRefreshListener.class);

    private TextView mEmptyViewDes;

    private List<JSONObject> mJsonObjects = new ArrayList<JSONObject>();

    /**
     * URL of the next page from the last response. Empty, or the literal string "null", means
     * there are no more pages.
     */
    private String mNextUrl;

    /**
     * In-layout message shown when a successful response has zero results. It is separate from
     * mEmptyRootView, the list's own empty view, which switches to the network-error state.
     */
    private LinearLayout mEmptyView;

    private LinearLayout mFooterView;

    private View mEmptyRootView;

    private ImageView mEmptyViewIcon;

    /**
     * Cache keys are scoped to the stored user id and, when onCreate finds arguments, to the
     * course type. For example, type -1 yields course_fragment_<id>_-1, so each tab and user gets
     * its own entries.
     */
    private String CACHE_KEY_OBJECT = "course_fragment_"+ Preferences.getString("ue_id", "");

    private String CACHE_KEY_LIST = "course_fragment_list_"+ Preferences.getString("ue_id", "");

    private ACache mCache;

    /**
     * Category filter used by COURSE_TYPE_CATEGORY. It may be set before the views exist, in which
     * case onActivityCreated issues the filtered request.
     */
    private String mCategoryId;

    /**
     * Index of the row last opened, or -1 when none is pending. onResume uses it and then resets
     * it.
     */
    private int clickPosition = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCourseType = bundle.getInt(COURSE_TYPE, COURSE_TYPE_NEW);
            CACHE_KEY_OBJECT =CACHE_KEY_OBJECT + "_"+ mCourseType;
            CACHE_KEY_LIST = CACHE_KEY_LIST +"_"+ mCourseType;
        }
		mCache = ACache.get(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_sb_course_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views, adapter and dialog must exist before the cache is read, since dataFormat and
        // getListDatas write into them.
        initComponents();
        getCacheTaskDatas();
        // A category set before the views were ready is applied here with a second, dialog-backed
        // request that carries the filter.
        if (!TextUtils.isEmpty(mCategoryId)){
			getListDatas(true);
        }
    }

    private void initComponents() {
        listeners.addListener(this);
        mListDatas = new ArrayList<SBCollectEntity.CollectResults>();
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(
                getActivity(),
                ralrano.core.R.string.aq_wait_msg,
                true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the dialog cancels the requests queued under this helper's
                        // tag.
                        mRequestHelper.cancelRequest();
                    }
                });

        mEmptyRootView = getActivity().getLayoutInflater().inflate(
                R.layout.v4_empty_view, null);
        mEmptyViewIcon = (ImageView) mEmptyRootView.findViewById(R.id.emptyViewIcon);

        mEmptyViewDes = (TextView) mEmptyRootView.findViewById(R.id.emptyViewDes);

        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.sb_list_footer, null);
        mEmptyView = (LinearLayout) getView().findViewById(R.id.ll_empty);
        // The footer stays hidden until a load-more starts.
        mFooterView.setVisibility(View.GONE);
        mRefreshList = (PullToRefreshListView) getView().findViewById(R.id.refresh_listview);
        mRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                mRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull reloads page one without the wait dialog, because the pull-to-refresh
                // spinner already shows progress.
                getListDatas(false);

            }
        });
        mRefreshList.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // More data is fetched only when a real next URL exists; otherwise the footer is
                // hidden and nothing is requested.
                if (!GeneralTools.isEmpty(mNextUrl)
                        && !("null".equals(mNextUrl))) {
                    mFooterView.setVisibility(View.VISIBLE);
                    loadMoreDatas();
                } else {
                    mFooterView.setVisibility(View.GONE);
                }

            }
        });
        mListView = mRefreshList.getRefreshableView();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The click position is shifted down by one before indexing, so row position 1
                // maps to item 0. The index is also saved so onResume can bump that item's view
                // count.
                clickPosition = position-1;
                Intent intent = new Intent(getActivity(),
                        SBCourseDetailPager.class);
                JSONObject jsonObject = mJsonObjects.get(position-1);
                // The detail screen receives the item's raw JSON as a string extra named "data".
                intent.putExtra("data", jsonObject.toString());
                startActivity(intent);
                getActivity().overridePendingTransition(
                        R.anim.v4_anim_right_in_3s,
                        R.anim.v4_anim_zoomout_95p_3s);
            }
        });
        // addFooterView is called before setAdapter, which older platform versions require.
        mListView.addFooterView(mFooterView);
        mListView.setEmptyView(mEmptyRootView);
        // The adapter wraps mListDatas itself, so rows update by editing that list and then
        // calling notifyDataSetChanged.
        mAdapter = new SBCourseListAdapter(getActivity(), mListDatas);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 获取失败时的页面显示
     */
    private void setFailedEmptyView() {
        // Switches the list's empty view to the sad icon and network-error text; it appears only
        // while the list has no rows.
        mEmptyRootView.setVisibility(View.VISIBLE);
        mEmptyViewIcon.setImageResource(R.drawable.ic_v4_task_sad);
        mEmptyViewDes.setText(ralrano.core.R.string.task_network_error);
    }


    public  void setCategoryId(String categoryId){
        this.mCategoryId = categoryId;
        // Both fields are set only in initComponents, so before that the id is stored and nothing
        // is requested.
        if (mRequestHelper != null && mDialog != null){
		    getListDatas(true);
        }
    }
    /**
     * Requests the first page of eight for the current tab and replaces both lists with the
     * result. isShow decides whether the wait dialog is shown and later dismissed.
     */
    private void getListDatas(final boolean isShow) {
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (isShow) {
                    mDialog.dismiss(); // 只有是第一次加载才去 dismiss...
                }
                // Stops the pull spinner whichever way the load began.
                mRefreshList.onRefreshComplete();
                if (response != null) {
                    GeneralTools.dazhi("course-----" + response.toString());
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    mNextUrl = sbCollectEntity.getNext();
                    mFooterView.setVisibility(View.GONE);
                    // Both lists are cleared together and refilled in the order of the same
                    // results array, which keeps their indexes aligned.
                    mListDatas.clear();
                    mJsonObjects.clear();
                    mListDatas.addAll(sbCollectEntity.getResults());
                    mAdapter.notifyDataSetChanged();
                    // Zero results show the in-layout empty message, and the error empty view is
                    // hidden in every successful case.
                    if (sbCollectEntity.getResults().size() == 0) {
                        mEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    mEmptyRootView.setVisibility(View.GONE);

                    JSONArray jarry = response.optJSONArray("results");
                    if (jarry.length() > 0) {
                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject  detailObject = jarry.optJSONObject(i);
                            mJsonObjects.add(detailObject);
                        }
                    }
                } else {
                    // A null response is handled the same way as a failed request.
                    mEmptyView.setVisibility(View.GONE);
                    setFailedEmptyView();
                }
            }
        };
        // error listener
        Response.ErrorListener mErrorListen = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (isShow) {
                    mDialog.dismiss();
                }
                mRefreshList.onRefreshComplete();
                mEmptyView.setVisibility(View.GONE);
                setFailedEmptyView();
                if (error != null && error.networkResponse != null) {
                    int statueCode = error.networkResponse.statusCode;
                    // A 401 or 403 response shows the expired-token alert; other codes only show
                    // the error view.
                    if (statueCode == 401 || statueCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                getActivity());
                    }
                }
            }
        };
        // url
        StringBuilder url = new StringBuilder(AppConfig.getCustomHost()).append(
                "course/starbucks/class/?page=1&count=8");
		// Sort order depends on the tab. The hottest tab sorts by click count descending and the
		// newest tab by creation time descending. The category tab sorts by creation time
		// ascending with an optional filter; for example, category "12" appends
		// "&category=12&order=create_time".
		switch (mCourseType) {
		// 最热课程
		case COURSE_TYPE_LIKE:
			url.append("&order=-click_num");
			break;
		// 最新课程
		case COURSE_TYPE_NEW:
			url.append("&order=-create_time");
			break;
            //不定分类
            case COURSE_TYPE_CATEGORY:
                if (TextUtils.isEmpty(mCategoryId)){
                    url.append("&order=create_time");
                }else {
                    url.append("&category="+mCategoryId).append("&order=create_time");
                }
                break;
			// An unknown type is logged, and the request is still sent without an order parameter.
			default:
				Log.e(TAG, "not supper course type :" + mCourseType);
		}

        if (isShow) {
            mDialog.show();
        }
		 mRequestHelper.getJSONObject4Get(url.toString(), AppConfig.HTTP_TIMEOUT,
		 true, mListener, mErrorListen);

    }

    /**
     * Fetches the page at mNextUrl and appends it to both lists, leaving the current rows in
     * place. The footer is hidden whether the page arrives or fails.
     */
    private void loadMoreDatas() {
        // The tabs share one request tag, so a fetch still in flight is not cancelled; a page that
        // is no longer the next one (fetched twice, or overtaken by a refresh) is dropped instead.
        final String pageUrl = mNextUrl;
        Response.Listener<JSONObject> mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response != null && pageUrl.equals(mNextUrl)) {
                    sbCollectEntity = GeneralTools.convertJsonToObject(response.toString(), SBCollectEntity.class);
                    mNextUrl = sbCollectEntity.getNext();
                    mFooterView.setVisibility(View.GONE);
                    mListDatas.addAll(sbCollectEntity.getResults());
                    mAdapter.notifyDataSetChanged();
                    JSONArray jarry = response.optJSONArray("results");
                    if (jarry.length() > 0) {
                        for (int i = 0; i < jarry.length(); i++) {
                            JSONObject  detailObject = jarry.optJSONObject(i);
                            mJsonObjects.add(detailObject);
                        }
                    }
                }

            }
        };
        // error listener
        Response.ErrorListener mErrorListen = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // mNextUrl is left unchanged on failure, so reaching the end of the list again
                // retries the same page.
                mFooterView.setVisibility(View.GONE);
                if (error != null && error.networkResponse != null) {
                    int statueCode = error.networkResponse.statusCode;
                    if (statueCode == 401 || statueCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                getActivity());
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT,
                true, mListener, mErrorListen);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on return from the detail screen opened by a click. The opened item's view count
        // goes up by one locally and is redrawn. If the lists were replaced and the index no
        // longer exists, the exception is caught and logged. The marker is reset so each click
        // counts once.
        if (clickPosition!=-1) {
            try {
                SBCollectEntity.CollectResults collectResults = mListDatas.get(clickPosition);
                collectResults.setViewCount(collectResults.getViewCount()+1);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
            clickPosition = -1;
        }
    }

    @Override
    public void onDestroy() {
        // The fragment is unregistered first so no refresh broadcast reaches it while it is being
        // torn down.
        listeners.removeListener(this);
        cacheTaskDatas();
        super.onDestroy();
    }

    @Override
    public void onTaskRefresh() {
        getListDatas(false);
    }
    /**
     * Writes nothing unless a response was parsed and both lists hold items, so an empty or failed
     * load does not overwrite an earlier cache.
     */
    private void cacheTaskDatas(){
        if (sbCollectEntity == null || mListDatas == null || mJsonObjects == null
                || mJsonObjects.size() <= 0 || mListDatas.size()  <= 0){
            return;
        }
        // The last response's entity holds only its own page. Its results are replaced with the
        // accumulated list, so every loaded page is cached next to the raw JSON of the same items.
        sbCollectEntity.getResults().clear();
        sbCollectEntity.setResults(mListDatas);
        mCache.put(CACHE_KEY_LIST, sbCollectEntity);
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mJsonObjects.size(); i++) {
            jsonArray.put(mJsonObjects.get(i));
        }
        mCache.put(CACHE_KEY_OBJECT, jsonArray);
    }

    /**
     * Both cache entries are required. With both, the cached rows appear at once and page one is
     * fetched silently; otherwise the first load shows the wait dialog.
     */
    private void getCacheTaskDatas(){
        SBCollectEntity collectEntity = (SBCollectEntity) mCache.getAsObject(CACHE_KEY_LIST);
        JSONArray jsonArray = mCache.getAsJSONArray(CACHE_KEY_OBJECT);
        if (collectEntity != null && jsonArray != null){
            dataFormat(collectEntity, jsonArray);
            getListDatas(false);
        }else {
            getListDatas(true);
        }

    }
    /**
     * Loads a cached entity and its raw JSON the same way a first-page response does. It appends
     * instead of clearing, so it relies on the lists being empty at start.
     */
    private void dataFormat(SBCollectEntity sbCollectEntity, JSONArray jsonArray){
        this.sbCollectEntity = sbCollectEntity;
        // The cached next URL is restored, so load-more resumes after the last cached page.
        mNextUrl = sbCollectEntity.getNext();
        if(GeneralTools.isEmpty(mNextUrl)
                || ("null".equals(mNextUrl))) {
            mFooterView.setVisibility(View.GONE);
        }
        mListDatas.addAll(sbCollectEntity.getResults());
        mAdapter.notifyDataSetChanged();
        if (sbCollectEntity.getResults().size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mEmptyRootView.setVisibility(View.GONE);
        if (jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject  detailObject = jsonArray.optJSONObject(i);
                mJsonObjects.add(detailObject);
            }

        }
    }
}
