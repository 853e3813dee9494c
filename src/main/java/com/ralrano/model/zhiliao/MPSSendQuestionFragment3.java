/*
 * Shows a pull-to-refresh list of mavens fetched from the server, lets the user pick up to three,
 * and hands navigation, submission and the picks to the host activity through
 * SendQuestionCallback. onViewCreated builds the views and then loads the first page; pulling down
 * reloads the first page and replaces the rows; scrolling to the bottom while idle follows the
 * server's "next" URL and appends. mIsLoading and mNextUrl are shared by the scroll handlers and
 * the response listeners so that only one page load is started at a time. When editing, the
 * question's existing subjects are marked selected once, on the first non-empty load.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.MPSMavenListAdapter;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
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

public class MPSSendQuestionFragment3 extends Fragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {
    /**
     * Also passed as the tag when the request helper is obtained in initViews.
     */
    public static final String TAG = "MPSSendQuestionFragment3";
    
    /** handle retrieving data */
    private VolleyRequestHelper     mRequestHelper;
    
    /** for retrieving data */
    private String                  mNextUrl;
    /**
     * Written by onScroll and read by onScrollStateChanged, so a page load starts only once
     * scrolling stops at the bottom.
     */
    private boolean                 mLastItemVisible;
    /**
     * True from the moment a next-page load starts until its response or error arrives, or the
     * wait dialog is cancelled; it blocks a second overlapping loadMoreDatas.
     */
    private boolean                 mIsLoading;
    /**
     * Footer that is shown only while a next page is loading.
     */
    private View                    mMoreView;
    
    /** include mavens for select */
    private List<JSONObject>        mListDatas          = new ArrayList<JSONObject>();
    
    /** retrieving callback to activity */
    private MPSSendQuestionFragment1.SendQuestionCallback    mSendCallback;
    
    /** maven list view */
    private PullToRefreshListView   mMavenRefreshList;
    /**
     * Inner ListView taken from the pull-to-refresh wrapper; the footer, adapter and click
     * listener are set on it, not on the wrapper.
     */
    private ListView                mMavenList;
    /**
     * Built over mListDatas itself, so clearing or appending to that list followed by
     * notifyDataSetChanged is enough to update the rows.
     */
    private MPSMavenListAdapter     mListAdapter;
    
    /** save selected mavens */
    private List<JSONObject>        mSelectedMavens = new ArrayList<JSONObject>();
    
    /** left and right title button */
    private TextView                mTitleLeftBtn, mTitleRightBtn;
    
    /** wait dialog */
    private MPSWaitDialog            mDialog;
    
    /** check select org permission */
    private boolean                 mSelectOrgPermisson;
    
    /**
     * -1 means no preset subject; any other value, including the 0 left by the no-argument
     * constructor, is preselected in initViews.
     */
    private int                     mDefaultSubjectId;
    
    /** the edited question's subjects are marked once, on the first list that loads */
    private boolean                 mEditDatasSet;
    
    /**
     * Needed so the framework can re-create the fragment; a re-created instance starts with
     * mDefaultSubjectId 0, because the value from the other constructor is kept only in a field.
     */
    public MPSSendQuestionFragment3() {
        
    }
    
    public MPSSendQuestionFragment3(int subjectId) {
        mDefaultSubjectId = subjectId;
    }
    
    /**
     * Fails early with a readable message if the host activity does not implement the callback,
     * since nearly every handler below relies on it.
     */
    @Override
    public void onAttach(Activity activity) {
        try {
            mSendCallback = (MPSSendQuestionFragment1.SendQuestionCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SendQuestionCallback");
        }
        super.onAttach(activity);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters from XML are not resolved
        // against the container.
        return inflater.inflate(R.layout.v4_send_question_frg3, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must run first: it creates the request helper, dialog, adapter and footer that
        // getMavenListDatas and its listeners use.
        initViews();
        getMavenListDatas(true);
    }
    
    /**
     * init view
     */
    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        
        // Cancelling the dialog drops the pending request and clears mIsLoading, so a later scroll
        // can start a new load.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
            }
        });
        
        mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
        mTitleLeftBtn.setTextColor(AppColorConfig.TEXT_COLOR);
        mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);

        // Defaults to false. With the permission and a new question, the right button moves to the
        // next step; otherwise it submits directly.
        mSelectOrgPermisson = Preferences.getBoolean("ask_selectorg_permisson", false);
        if (mSelectOrgPermisson && !mSendCallback.isEditQuestion()) {
            mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
            mTitleRightBtn.setEnabled(true);
        } else {
            mTitleRightBtn.setText(ralrano.core.R.string.mps_qa_input_submit);
        }
        
        mMavenRefreshList = (PullToRefreshListView) getView().findViewById(R.id.maven_list_view);
        mMavenList = mMavenRefreshList.getRefreshableView();
        mMavenRefreshList.setOnRefreshListener(this);
        mMavenRefreshList.setOnScrollListener(this);
        
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        
        // Added before setAdapter, which older ListView versions require; passing false makes the
        // footer unselectable, so taps on it never reach the item click listener.
        mMoreView = LayoutInflater.from(getActivity()).inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);
        mMavenList.addFooterView(mMoreView, null, false);
        
        mListAdapter = new MPSMavenListAdapter(getActivity(), mListDatas);
        // -1 means no preset subject. The id is added as text so it matches the optString("id")
        // keys used for every other selection, and it is a selected maven like any other.
        if(mDefaultSubjectId != -1){
            mListAdapter.getSelectedItems().add(""+mDefaultSubjectId);
            try {
                mSelectedMavens.add(new JSONObject().put("id", mDefaultSubjectId));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mMavenList.setAdapter(mListAdapter);
        mMavenList.setFooterDividersEnabled(true);
        mMavenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mSendCallback == null) {
                    return;
                }
                
                JSONObject maven = (JSONObject) parent.getItemAtPosition(position);
                if (maven != null) {
                    try {
                        String mavenId = maven.optString("id");
                        
                        // The limit is three and counts a preset subject too. With three picks,
                        // tapping an unselected row shows a toast and changes nothing, while
                        // tapping a selected row still removes it and leaves two.
                        if (!mListAdapter.isSelectedAtPosition(mavenId) && mSelectedMavens.size() >= 3) {
                            GeneralTools.showToast(getActivity(), ralrano.core.R.string.mps_qa_selete_max_master);
                            return;
                        }
                        
                        // The adapter keys selection by the id text, while mSelectedMavens holds
                        // the row objects. Removal matches by id, because JSONObject does not
                        // override equals and rows are replaced on refresh.
                        mListAdapter.clickPosition(mavenId);
                        if (mListAdapter.isSelectedAtPosition(mavenId)) {
                            mSelectedMavens.add(maven);
                        } else {
                            // Walks backwards so removing an entry does not skip the next one, and
                            // removes every entry with this id, including the id-only object added
                            // for a preset subject.
                            for (int i = mSelectedMavens.size() - 1; i >= 0; i--) {
                                if (mavenId.equals(mSelectedMavens.get(i).optString("id"))) {
                                    mSelectedMavens.remove(i);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        
        // For this package the page is hidden and the next step is triggered automatically
        if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
            getView().findViewById(R.id.title_bar).setVisibility(View.GONE);
            getView().findViewById(R.id.tags_desc).setVisibility(View.GONE);
            getView().findViewById(R.id.maven_list_view).setVisibility(View.GONE);
            Log.e("自动触发点击", "自动触发点击");
            if (mSelectOrgPermisson && !mSendCallback.isEditQuestion()) {
                if (mSendCallback != null) {
                    mSendCallback.onFragmentSwitch(3);
                }
            } else {
                if (mSendCallback != null) {
                    mSendCallback.submitQuestionOrReply();
                }
            }
        }
    }
    
    @Override
    public void onStart() {
        super.onStart();

    }
    
    @Override
    public void onClick(View view) {
        
        // 防止快速重复点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        
        if (view == mTitleLeftBtn) {
            
            if (mSendCallback != null) {
                mSendCallback.onFragmentSwitch(1);
            }
        } else if (view == mTitleRightBtn) {
            Log.e("自动触发点击", "收到了点击事件");
            if (mSelectOrgPermisson && !mSendCallback.isEditQuestion()) {
                if (mSendCallback != null) {
                    mSendCallback.onFragmentSwitch(3);
                }
            } else {
                if (mSendCallback != null) {
                    mSendCallback.submitQuestionOrReply();
                }
            }
        }
    }
    
    /**
     * Returns the live list, not a copy: callers see later changes and their edits affect this
     * fragment's selection.
     */
    public List<JSONObject> getSelectedMavens() {
        return mSelectedMavens;
    }
    
    /**
     * For each subject of the edited question, looks for a loaded row with the same id text,
     * toggles it selected in the adapter and records that row. Subjects that are not among the
     * given rows stay unmarked, and clickPosition toggles, which is why the caller runs this only
     * once.
     */
    private void setEditDatas(JSONArray dataArray) {
        JSONObject question = mSendCallback.getQuestionJson();
        JSONArray subjects = question.optJSONArray("subjects");
        // A missing or empty subjects array leaves the selection unchanged.
        if (subjects != null && subjects.length() > 0) {
            for (int i = 0; i < subjects.length(); i++) {
                JSONObject object = subjects.optJSONObject(i);
                String id = object.optString("id");
                
                for (int j = 0; j < dataArray.length(); j++) {
                    JSONObject data = dataArray.optJSONObject(j);
                    if (id.equals(data.optString("id"))) {
                        mListAdapter.clickPosition(id);
                        mSelectedMavens.add(data);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * get maven list
     */
    private void getMavenListDatas(boolean showDialog) {
        // Only the first load shows the dialog; a pull-to-refresh passes false because the list
        // shows its own refresh indicator.
        if (showDialog) {
            mDialog.show();
        }
        
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                // Both indicators are ended on every response, whichever of them started the load.
                mDialog.dismiss();
                mMavenRefreshList.onRefreshComplete();
                
                JSONArray results = null;
                if (response != null) {
                    // optString gives "" when the key is absent and the text "null" for a JSON
                    // null, which is why the scroll handler rejects both.
                    mNextUrl = response.optString("next");
                    
                    results = response.optJSONArray("results");
                    
                    // A reload starts again from the first page. Selection in the adapter is keyed
                    // by id text, so it survives the new row objects.
                    mListDatas.clear();
                    if (results != null && results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject data = results.optJSONObject(i);
                            mListDatas.add(data);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                
                // Reset here too, so a pull-to-refresh that overlapped a next-page load does not
                // leave loading stuck.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                
                // if is edit, set edit select item (once, so a refresh does not toggle them again)
                if (mSendCallback.isEditQuestion() && !mEditDatasSet && results != null && results.length() > 0) {
                    mEditDatasSet = true;
                    setEditDatas(results);
                }
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mMavenRefreshList.onRefreshComplete();
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                
                // Only 401 and 403 raise the expired-token alert; timeouts and other failures
                // without a network response just end the loading state.
                if ((error != null) && (error.networkResponse != null)) {
                    final int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };
        // First page, twenty rows; later pages come from the "next" URL the server returns.
        String url = AppConfig.getHostV2() + "social/plane/subject/?count=20";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }
    
    /**
     * get more mavens
     */
    private void loadMoreDatas() {
        // Appends to the current rows instead of replacing them, and does not touch the dialog or
        // the refresh indicator. Edited subjects are not marked on these later pages.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    mNextUrl = response.optString("next");
                    
                    JSONArray results = response.optJSONArray("results");
                    if (results != null && results.length() > 0) {
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject data = results.optJSONObject(i);
                            mListDatas.add(data);
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
            
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                
                if ((error != null) && (error.networkResponse != null)) {
                    final int status = error.networkResponse.statusCode;
                    if (status == 401 || status == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    }
                }
            }
        };

        // Used as given; the scroll handler calls this only when mNextUrl holds a real URL.
        mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }
    
    
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Stamps the pull-to-refresh header with the abbreviated date and time of this refresh.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mMavenRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        getMavenListDatas(false);
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
            // A next page exists only when "next" is neither empty nor the text "null".
            boolean hasNext = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl) ? true : false;
            if (hasNext && !mIsLoading) {
                mIsLoading = true;
                mMoreView.setVisibility(View.VISIBLE);
                loadMoreDatas();
            } else if (!mIsLoading) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts the footer in the totals. Example: first 15, visible 7, total 22 gives 22 >= 22,
        // so the bottom is reached; an empty list (total 0) never counts.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
    }
    
}
