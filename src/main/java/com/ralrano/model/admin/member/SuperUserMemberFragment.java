/*
 * Lists an organisation's member accounts from a paged search endpoint, with pull-to-refresh,
 * load-more paging, an optional filter and an optional group exclusion. onViewCreated builds the
 * views and fires the first request. Every response passes through dealWithHttpResponse, which
 * fills mListDatas (the list the adapter reads) and stores the next-page URL that loadMoreDatas
 * follows. With the select flag the fragment becomes a picker: taps toggle rows in the adapter,
 * the choice is mirrored into the host SuperCreateAddMemberPager's member list, and the complete
 * button returns that list. The mIsLoading flag keeps a refresh and a load-more from running
 * together.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperUserMemberListAdapter;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SuperUserAddDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperUserMemberFragment extends Fragment implements View.OnClickListener {

    /**
     * Passed to AppConfig.getRequestHelper in initViews to obtain this fragment's request helper.
     */
    public static final String TAG = "SuperUserMemberFragment";

    public static final int FILTER_CODE = 0;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: the search
     * screen, the member detail screen, the add-member screen and the SMS invite screen.
     */
    private static final int SELECTED_REQUEST = 1;
    private static final int DELETE_MEMBER = 2;
    private static final int INVITE_MEMBER = 3;
    private static final int INVITE_MEMBER_FROM_CONTACTS = 4;

    private LinearLayout mSearchBtn;
    private LinearLayout mFilterBtn;
    private View mFilterGap;
    private LinearLayout mAddBtn;
    private TextView mMemberCountText;
    private LinearLayout mCheckBtn;
    private TextView mEmptyTv;

    private PullToRefreshListView mPullRefreshView;

    private VolleyRequestHelper mRequestHelper;

    private SuperUserMemberListAdapter mListAdapter;
    /**
     * The adapter gets this same list object, so it is cleared or appended in place and then
     * notifyDataSetChanged is called.
     */
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();                //保存通过接口获取到的成员
    /**
     * Holds the "next" field of the latest response; an empty value or the text "null" means there
     * is no further page.
     */
    private String mNextPageUrl;
    /**
     * Holds the "count" field of the latest response; it fills the header and, in select-all mode,
     * is used as the selected member count.
     */
    private int mTotalMemberCount;

    private LinearLayout mMoreView;
    /**
     * True while a load-more request is pending; it is cleared by that request's callbacks and in
     * onPause.
     */
    private boolean mIsLoading;

    private MPSWaitDialog mDialog;

    private ImageView mCheckImg;
    private TextView mCheckText;
    /**
     * Holds the URL-encoded filter JSON appended after "s="; null means no filter. mFilterString
     * keeps the raw text for the completion result.
     */
    private String mFilterParams = null;
    private String mFilterString = null;

    private boolean mIsMemberSelect = false;
    private boolean isShowGroupSelectedSize = true;
    /**
     * Comes from the "filter_group_id" argument; a value above 0 turns on isGroupFilter, which
     * adds exclude_group to every first-page query.
     */
    private int mFilterGroupId;
    private boolean isGroupFilter = false;

    private RelativeLayout mCheckBottomLayout;
    private Button mCheckCompleteBtn;

    private TextView mCheckCountTv;
    private boolean mIsSelectAllMode;
    private SuperUserAddDialog mUsersAddView;
    /**
     * Holds the last first-page URL actually requested, including any group override, so a reload
     * after returning from detail or invite repeats the same query.
     */
    private String mCurrentRequestUrl = null;

    private int mSelectedMemberCount = 0;
    private int mSelectedGroupCount = 0;

    /**
     * Returns the value last passed to showSelectedCount, which is the server total while
     * select-all mode is on.
     */
    public int getSelectedMemberCount() {
        return mSelectedMemberCount;
    }

    /**
     * Stores the group count and redraws the label with the member count already held.
     */
    public void setSelectGroupCount(int groupCount) {
        this.mSelectedGroupCount = groupCount;
        showSelectedCount(mSelectedMemberCount, mSelectedGroupCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            mIsMemberSelect = bundle.getBoolean("user_select_flag", false);
            mIsSelectAllMode = bundle.getBoolean("is_select_all_mode", false);
            mFilterGroupId = bundle.getInt("filter_group_id");
            isShowGroupSelectedSize = bundle.getBoolean("edit_group_flag", true);

            if (mFilterGroupId > 0) {
                isGroupFilter = true;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_user_member_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        String url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s=";
        getListDatas(true, url);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending requests and closes the dialog while the fragment is not visible.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        // A cancelled load or refresh reports nothing back, so its flag, footer and pull header
        // are reset here.
        mIsLoading = false;
        mMoreView.setVisibility(View.GONE);
        mPullRefreshView.onRefreshComplete();
    }


    /**
     * Must run after the view exists, because every lookup goes through getView().
     */
    private void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // 实例化加载框
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // Cancelling the wait dialog also cancels the request in flight.
                        mRequestHelper.cancelRequest();
                    }
                });

        mSearchBtn = (LinearLayout) getView().findViewById(R.id.super_user_member_search_layout);
        mFilterBtn = (LinearLayout) getView().findViewById(R.id.super_user_member_filter_layout);
        mFilterGap = getView().findViewById(R.id.super_user_member_gap);
        mAddBtn = (LinearLayout) getView().findViewById(R.id.super_user_member_add_layout);
        mMemberCountText = (TextView) getView().findViewById(R.id.super_user_member_count_tv);
        mCheckBtn = (LinearLayout) getView().findViewById(R.id.super_user_member_select_layout);
        mCheckImg = (ImageView) getView().findViewById(R.id.member_select_check_img);
        mCheckText = (TextView) getView().findViewById(R.id.member_select_check_text);
        mCheckBottomLayout = (RelativeLayout) getView().findViewById(R.id.member_select_result_layout);
        mCheckCompleteBtn = (Button) getView().findViewById(R.id.member_select_complete_btn);
        mCheckCountTv = (TextView) getView().findViewById(R.id.member_select_count_tv);

        // Picker mode hides the add button and shows the select-all toggle and the bottom bar that
        // holds the count and the complete button.
        if (mIsMemberSelect) {
            mAddBtn.setVisibility(View.GONE);
            mCheckBtn.setVisibility(View.VISIBLE);
            mCheckBottomLayout.setVisibility(View.VISIBLE);
            showSelectedCount(0, 0);

        } else {

            // In browse mode the add button, and the gap beside the filter button, appear only
            // when the stored permission flag is set.
            if (Preferences.getBoolean("add_member_permisson", false)) {
                mAddBtn.setVisibility(View.VISIBLE);
                mFilterGap.setVisibility(View.VISIBLE);
            } else {
                mAddBtn.setVisibility(View.GONE);
                mFilterGap.setVisibility(View.GONE);
            }
            mCheckBtn.setVisibility(View.GONE);
            mCheckBottomLayout.setVisibility(View.GONE);
        }

        mSearchBtn.setOnClickListener(this);
        mFilterBtn.setOnClickListener(this);
        mAddBtn.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        mCheckCompleteBtn.setOnClickListener(this);

        mMoreView = (LinearLayout) getActivity().getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer is added at once but stays hidden until a load-more starts.
        mMoreView.setVisibility(View.INVISIBLE);

        mEmptyTv = (TextView) getView().findViewById(R.id.empty_tv);
        mPullRefreshView = (PullToRefreshListView) getView().findViewById(R.id.super_user_member_refresh_list);

        ListView listView = mPullRefreshView.getRefreshableView();
        listView.addFooterView(mMoreView);
        // Outside select-all mode, a SuperCreateAddMemberPager host hands the adapter its current
        // picks, and the label counts them by type. For example, three entries of type 0 and two
        // of type 1 give a member count of 3 and a group count of 2.
        if (mIsSelectAllMode) {
            mListAdapter = new SuperUserMemberListAdapter(getActivity(), mListDatas, mIsMemberSelect, mIsSelectAllMode);
        } else {
            if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                List<SuperMemberEntity> memList = ((SuperCreateAddMemberPager) getActivity()).getMembers();
                mListAdapter = new SuperUserMemberListAdapter(getActivity(), mListDatas, mIsMemberSelect, memList);
                int memberCount = 0;
                int groupCount = 0;
                for (SuperMemberEntity mem : memList) {
                    if (mem.getMemberType() == 0) {
                        memberCount++;
                    }
                    if (mem.getMemberType() == 1) {
                        groupCount++;
                    }
                }
                showSelectedCount(memberCount, groupCount);
            } else {
                mListAdapter = new SuperUserMemberListAdapter(getActivity(), mListDatas, mIsMemberSelect, null);
            }
        }
        mPullRefreshView.setAdapter(mListAdapter);
        mPullRefreshView.setEmptyView(mEmptyTv);
        // Stays hidden until a response or error decides whether it should show.
        mEmptyTv.setVisibility(View.GONE);

        mPullRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mIsLoading) {        // 加载更多时不刷新
                    mPullRefreshView.onRefreshComplete();
                    return;
                }
                // Update the LastUpdatedLabel
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                String url;
                // A pull restarts from page one with the current filter. No wait dialog is shown,
                // because the pull header already shows progress.
                if (mFilterParams == null) {
                    url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s=";
                } else {
                    url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s="
                            + mFilterParams;
                }

                getListDatas(false, url);
            }
        });

        mPullRefreshView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // 加载更多
                if (!GeneralTools.isEmpty(mNextPageUrl)
                        && !"null".equals(mNextPageUrl)) {
                    // The last-item callback can fire again while a page is still loading, so the
                    // flag stops a second request.
                    if (!mIsLoading) {
                        mIsLoading = true;
                        mMoreView.setVisibility(View.VISIBLE);
                        loadMoreDatas();
                    }
                } else {
                    mMoreView.setVisibility(View.GONE);
                }
            }
        });

        mUsersAddView = new SuperUserAddDialog(getActivity(), new SuperUserAddDialog.OnItemSelectedListener() {

            @Override
            public void addOther() {

                if (getActivity() == null || getActivity().isFinishing()) {            //界面退出，不再进行下一步的操作。
                    return;
                }

                Intent intent = new Intent(getActivity(), SuperUserNewAddMemberPager.class);
                startActivityForResult(intent, INVITE_MEMBER);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }

            @Override
            public void addFromContact() {

                if (getActivity() == null || getActivity().isFinishing()) {            //界面退出，不再进行下一步的操作。
                    return;
                }

                Intent intent = new Intent(getActivity(), SuperNewSMSInvitePager.class);
                startActivityForResult(intent, INVITE_MEMBER_FROM_CONTACTS);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        });

        mPullRefreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row is taken from the adapter view, so the ListView accounts for any header
                // offset; every row is a JSONObject.
                JSONObject itemJson = (JSONObject) parent.getItemAtPosition(position);
                if (mIsMemberSelect) {
                    try {
                        // While select-all is on, single rows cannot be toggled.
                        if (mListAdapter.getSelectAllMode()) {
                            return;
                        }
                        String userId = itemJson.optString("id");
                        // Toggles the row's selection by user id, then mirrors the new state into
                        // the host as a type 0 entry: it is added with its id and JSON, or removed
                        // by id.
                        mListAdapter.clickPosition(userId, itemJson);
                        if (mListAdapter.isSelectedAtPosition(userId)) {
                            SuperMemberEntity member = new SuperMemberEntity();
                            member.setMemberType(0);
                            member.setMemberId(userId);
                            member.setMemberJson(itemJson.toString());
                            if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                                ((SuperCreateAddMemberPager) getActivity()).addMember(member);
                            }
                        } else {
                            if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                                ((SuperCreateAddMemberPager) getActivity()).removeMember(0, userId);
                            }
                        }
                        // The member count is taken from the adapter; the group count stays as it
                        // was.
                        int memberCount = mListAdapter.getSelectCount();
                        showSelectedCount(memberCount, mSelectedGroupCount);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    // Browsing needs the stored view permission. The detail screen is opened with
                    // DELETE_MEMBER so that RESULT_OK reloads the list.
                    if (Preferences.getBoolean("check_member_permisson", false)) {

                        // 点击列表项，跳转到成员详情页面
                        Intent intent = new Intent(getActivity(), SuperNewUserMemberDetailPager.class);
                        intent.putExtra("data", itemJson.toString());

                        startActivityForResult(intent, DELETE_MEMBER);
                        getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                    } else {

                        Toast.makeText(getActivity(), ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
    }

    /**
     * Stores the member count. A group filter, or edit_group_flag set to false, shows one number;
     * otherwise both numbers are shown, for example 4 members and 2 groups.
     */
    private void showSelectedCount(int memberCount, int groupCount) {
        mSelectedMemberCount = memberCount;
        if (isGroupFilter || !isShowGroupSelectedSize) {
            mCheckCountTv.setText(getString(ralrano.core.R.string.super_user_member_select_count, memberCount));
        } else {
            mCheckCountTv.setText(getString(ralrano.core.R.string.super_user_select_double_count, memberCount, groupCount));
        }
    }

    /**
     * 获取普通成员列表数据
     *
     * @param isShowViews 是否在获取过程中添加等待框
     * @param url         加载列表url
     */
    private void getListDatas(boolean isShowViews, String url) {

        // Closes any dialog left open by an earlier call, so a silent reload (isShowViews false)
        // does not leave one on screen.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (isShowViews) {
            mDialog.show();
        }

        // A first-page success closes the dialog and the pull header, then replaces the list
        // contents.
        Response.Listener<JSONObject> onSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();
                dealWithHttpResponse(response, false);
            }
        };

        Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mPullRefreshView.onRefreshComplete();

                // The empty view shows only when nothing is listed, so a failed refresh keeps the
                // rows already loaded.
                if (mListDatas.size() == 0) {
                    setFailedEmptyView(false);
                }

                // Errors without an HTTP response end here. A 401 or 403 shows the token-expired
                // alert; other status codes do nothing beyond the empty view.
                if (error == null || error.networkResponse == null) {
                    return;
                }
                int responseResult = error.networkResponse.statusCode;
                if (responseResult == 401
                        || responseResult == 403) {
                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    return;
                }
            }
        };

        // A group filter overrides the URL it was given, including the refresh URL, so these
        // results always leave out members of that group. For example, group 7 with no filter
        // requests "...count=15&org=1&role=1&exclude_group=7".
        if (isGroupFilter) {
            if (mFilterParams == null) {
                url = AppConfig.getHost() + "user/account/search/?count=15&org=1&role=1&exclude_group=" + mFilterGroupId;
            } else {
                url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s="
                        + mFilterParams + "&exclude_group=" + mFilterGroupId;
            }
        }

        mCurrentRequestUrl = url;
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, onSuccessListener, onErrorListener);
    }


    /**
     * 加载更多数据
     */
    private void loadMoreDatas() {

        Response.Listener<JSONObject> onSuccessListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
                dealWithHttpResponse(response, true);

            }
        };

        Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves mNextPageUrl and the list unchanged, so reaching the end of the
                // list again retries the same page.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);

                if (error == null || error.networkResponse == null) {
                    return;
                }
                int responseResult = error.networkResponse.statusCode;
                if (responseResult == 401
                        || responseResult == 403) {
                    LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                    return;
                }
            }
        };
        mRequestHelper.getJSONObject4Get(mNextPageUrl, AppConfig.HTTP_TIMEOUT,
                true, onSuccessListener, onErrorListener);

    }

    /**
     * 处理请求结果
     *
     * @param response   接口返回的数据
     * @param isLoadMore 是否为加载更多
     */
    private void dealWithHttpResponse(JSONObject response, boolean isLoadMore) {

        // A response can arrive after the fragment is detached, and getString and the views need
        // an attached fragment.
        if (!isAdded()) {
            return;
        }

        if (response != null) {
            // Both fields are overwritten on every response; missing keys give an empty string and
            // 0.
            mNextPageUrl = response.optString("next");
            mTotalMemberCount = response.optInt("count");

            if (!isLoadMore) {
                // A first page or refresh replaces the contents; a load-more appends to them.
                mListDatas.clear();

            }

            // In select-all mode each response re-marks the toggle and sets the selected count to
            // the new total. For example, a filter that narrows the result to 42 members shows 42.
            if (mIsSelectAllMode) {
                mCheckImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
                mCheckText.setText(getString(ralrano.core.R.string.super_user_select_revert));
                mCheckText.setTextColor(Color.parseColor("#F56F0E"));
                showSelectedCount(mTotalMemberCount, mSelectedGroupCount);
            }

            ArrayList<JSONObject> tempList = GeneralTools.getResponseList(response, null);
            mListDatas.addAll(tempList);
            // An empty result shows the "empty" text rather than the "failed" text, unless a
            // filter or group filter picks its own message.
            if (mListDatas.size() == 0) {
                setFailedEmptyView(true);
            }


        } else {
            // A null response is treated as a failed load.
            setFailedEmptyView(false);
        }


        // The header count and the adapter are refreshed in both branches.
        mMemberCountText.setText(getString(ralrano.core.R.string.user_search_member_cout, mTotalMemberCount));
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the message: with a filter set, the filter-failed text; otherwise with a group filter,
     * the group-filter text; otherwise isEmpty chooses between the empty text and the load-failed
     * text.
     */
    private void setFailedEmptyView(boolean isEmpty) {
        mEmptyTv.setVisibility(View.VISIBLE);
        if (mFilterParams == null) {

            if (isGroupFilter) {
                mEmptyTv.setText(ralrano.core.R.string.member_group_filter_failed);
            } else {
                if (isEmpty) {
                    mEmptyTv.setText(ralrano.core.R.string.member_load_empty);
                } else {
                    mEmptyTv.setText(ralrano.core.R.string.member_load_failed);
                }

            }

        } else {
            mEmptyTv.setText(ralrano.core.R.string.member_filter_failed);
        }
    }

    /**
     * Applies a filter from the filter page. Null clears it; otherwise the JSON is parsed,
     * re-serialised and URL-encoded as UTF-8 into "s=". Either way page one reloads with the wait
     * dialog.
     */
    public void filterRefreshList(String filterString) {
        mFilterString = filterString;
        if (filterString == null) {
            mFilterParams = null;
            String url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s=";
            getListDatas(true, url);

        } else {
            try {
                JSONObject filterObj = new JSONObject(filterString);
                mFilterParams = URLEncoder.encode(filterObj.toString(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String url = AppConfig.getHost() + "user/account/search/?count=15&role=1&org=1&s="
                    + mFilterParams;
            getListDatas(true, url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The search screen returns the full selection. The adapter's ids and JSONs are replaced
        // with it, and JSON strings that fail to parse are skipped.
        switch (requestCode) {
            case SELECTED_REQUEST:
                if (data != null) {
                    ArrayList<String> selectedIds = data.getStringArrayListExtra("selected_ids");
                    ArrayList<String> selectedJsons = data.getStringArrayListExtra("selected_jsons");
                    mListAdapter.getmSelectedItems().clear();
                    mListAdapter.getmSelectedItems().addAll(selectedIds);
                    mListAdapter.getmSelectedJsons().clear();
                    ArrayList<JSONObject> tempJsonList = new ArrayList<JSONObject>();
                    for (String json : selectedJsons) {
                        JSONObject itemJson;
                        try {
                            itemJson = new JSONObject(json);
                            tempJsonList.add(itemJson);
                        } catch (JSONException e) {
                        }
                    }
                    mListAdapter.getmSelectedJsons().addAll(tempJsonList);
                    mListAdapter.notifyDataSetChanged();
                    showSelectedCount(mListAdapter.getSelectCount(), mSelectedGroupCount);

                    ArrayList<SuperMemberEntity> members = (ArrayList<SuperMemberEntity>) ((SuperCreateAddMemberPager) getActivity()).getMembers();
                    ArrayList<SuperMemberEntity> removeMembers = new ArrayList<SuperMemberEntity>();
                    // Only type 0 entries are dropped from the host list, so selected groups (type
                    // 1) survive. The loop below pairs the i-th id with the i-th parsed JSON, so
                    // the two lists have to line up.
                    for (SuperMemberEntity mem : members) {
                        if (mem.getMemberType() == 0) {
                            removeMembers.add(mem);
                        }
                    }
                    members.removeAll(removeMembers);
                    for (int i = 0; i < selectedIds.size(); i++) {
                        SuperMemberEntity member = new SuperMemberEntity();
                        member.setMemberType(0);
                        member.setMemberId(selectedIds.get(i));
                        String jsonData = mListAdapter.getmSelectedJsons().get(i).toString();
                        member.setMemberJson(jsonData);
                        if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                            ((SuperCreateAddMemberPager) getActivity()).addMember(member);
                        }
                    }
                }
                break;
            case DELETE_MEMBER:
                // A detail screen returning RESULT_OK reloads the last first-page query without a
                // dialog.
                if (resultCode == Activity.RESULT_OK) {
                    getListDatas(false, mCurrentRequestUrl);
                }
                break;
            case INVITE_MEMBER:
                if (resultCode == Activity.RESULT_OK) {
                    getListDatas(false, mCurrentRequestUrl);
                }
                break;
            case INVITE_MEMBER_FROM_CONTACTS:
                // The contact's phone and name are forwarded to the add-member screen, and its
                // result comes back as INVITE_MEMBER.
                if (resultCode == Activity.RESULT_OK) {

                    Intent userAddIntent = new Intent(getActivity(), SuperUserNewAddMemberPager.class);
                    String mobileString = data.getStringExtra("phone");
                    String nameString = data.getStringExtra("name");
                    userAddIntent.putExtra("phone", mobileString);
                    userAddIntent.putExtra("name", nameString);
                    startActivityForResult(userAddIntent, INVITE_MEMBER);
                    getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (view == mSearchBtn) {

            // The search screen receives the mode, the current selected ids and JSON strings, and
            // the group id when filtering. Its answer returns as SELECTED_REQUEST.
            Intent intent = new Intent(getActivity(), SuperUserSearchPager.class);
            intent.putExtra("selecte_mode", mIsMemberSelect);
            intent.putStringArrayListExtra("selected_ids", (ArrayList<String>) mListAdapter.getmSelectedItems());
            ArrayList<String> mUserFilterJson = new ArrayList<String>();
            for (int i = 0; i < mListAdapter.getmSelectedJsons().size(); i++) {
                mUserFilterJson.add(mListAdapter.getmSelectedJsons().get(i).toString());
            }
            intent.putStringArrayListExtra("selected_jsons", mUserFilterJson);
            if (isGroupFilter) {
                intent.putExtra("filter_group_id", mFilterGroupId);
            }
            startActivityForResult(intent, SELECTED_REQUEST);
            getActivity().overridePendingTransition(R.anim.v4_anim_bottom_in_3s, R.anim.v4_anim_zoomout_95p_3s);

        } else if (view == mFilterBtn) {

            if (getActivity() == null) {
                return;
            }

            // The filter button switches the host's pager to index 1, through the user tab
            // fragment under MPSSuperPager or directly under SuperCreateAddMemberPager.
            if (getActivity() instanceof MPSSuperPager) {
                SuperTabUserFragment userFragment = ((MPSSuperPager) getActivity()).getUserFragment();
                if (userFragment != null) {
                    userFragment.switchToFragment(1);
                }
            } else if (getActivity() instanceof SuperCreateAddMemberPager) {
                ((SuperCreateAddMemberPager) getActivity()).switchToFragment(1);
            }
        } else if (view == mAddBtn) {
            mUsersAddView.show();
        } else if (view == mCheckBtn) {


            if (mListDatas == null || mListDatas.size() == 0) {
                GeneralTools.showToast(getActivity(), "无成员信息");
                return;
            }
            // Reads the old state before flipping it. Turning off sets the count to 0 and removes
            // every type 0 entry from the host. Turning on uses the server total, for example 120
            // even when only 15 rows are loaded.
            boolean isSelectedAll = mListAdapter.getSelectAllMode();
            mListAdapter.setSelectAllMode(!isSelectedAll);
            if (isSelectedAll) {
                mIsSelectAllMode = false;
                mCheckImg.setImageResource(R.drawable.ic_v4_super_cb_normal);
                mCheckText.setText(getString(ralrano.core.R.string.super_user_select_all));
                mCheckText.setTextColor(Color.parseColor("#313131"));
                showSelectedCount(0, mSelectedGroupCount);
                if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                    ((SuperCreateAddMemberPager) getActivity()).removeAllMembers(0);
                }
            } else {
                mIsSelectAllMode = true;
                mCheckImg.setImageResource(R.drawable.ic_v4_super_cb_selected);
                mCheckText.setText(getString(ralrano.core.R.string.super_user_select_revert));
                mCheckText.setTextColor(Color.parseColor("#F56F0E"));
                showSelectedCount(mTotalMemberCount, mSelectedGroupCount);
            }
        } else if (view == mCheckCompleteBtn) {

            // Only a SuperCreateAddMemberPager host gets a result: its member list and, in
            // select-all mode, the flag, the total count and the raw filter text. Any other host
            // is finished without one.
            List<SuperMemberEntity> members = null;

            if (getActivity() != null && getActivity() instanceof SuperCreateAddMemberPager) {
                members = ((SuperCreateAddMemberPager) getActivity()).getMembers();
            }


            if (members != null) {
                Intent resultIntent = new Intent();
                if (mIsSelectAllMode) {
                    if (mFilterString != null) {
                        resultIntent.putExtra("select_all_mode_filter", mFilterString);
                    }
                    resultIntent.putExtra("is_select_all_mode", mIsSelectAllMode);
                    resultIntent.putExtra("select_all_mode_count", mTotalMemberCount);
                }
                resultIntent.putParcelableArrayListExtra("selected_members", (ArrayList<SuperMemberEntity>) members);
                getActivity().setResult(Activity.RESULT_OK, resultIntent);
            }
            getActivity().finish();

            getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }
    }


}
