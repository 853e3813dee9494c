/*
 * Shows the members of one user group, loaded page by page from the server, and lets the user
 * remove a member, delete the whole group or add members. The group arrives as JSON in the "data"
 * intent extra and is kept in mJsonObject. getDefaultUrl builds the first-page search URL from
 * that JSON. getNetData issues the GET request, and dealWithHttpResponse either replaces or
 * appends rows in mAdapterData and records the next-page URL that the scroll listener later
 * follows. The wait dialog mDialog and the request helper are shared by every request. After a
 * change succeeds, the list is reloaded from the first page.
 */
package com.ralrano.model.admin.member;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.SuperNewUserGroupMemberListAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SuperUserGroupManagerDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperUserGroupMemberPager extends BaseActivity implements
                                                           View.OnClickListener, SuperUserGroupManagerDialog.OnItemSelectedListener {

    /**
     * Passed to AppConfig.getRequestHelper in init, so every request on this screen goes through
     * one helper created with this tag.
     */
    public static final String TAG = "SuperUserGroupMemberPager";
    /**
     * Request codes that onActivityResult uses to tell the add-members screen apart from the
     * member detail screen.
     */
    public static final int ADD_MEMBER_CODE = 0;
    public static final int EDIT_MEMBERS_CODE = 1;

    /**
     * Stays null when the "data" extra is missing or is not valid JSON; getDefaultUrl then returns
     * null and bindView leaves the title unset.
     */
    private JSONObject mJsonObject;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Holds the "next" value from the latest response. The scroll listener treats an empty value
     * or the literal text "null" (what optString gives for a JSON null) as meaning there is no
     * further page.
     */
    private String mNextPageUrl;
    private LinearLayout mMoreView;
    /**请求数据时,是否正在加载中*/
    private boolean mIsLoading, mLastItemVisible;
    /**
     * Shared by reference with mAdapter and changed in place (cleared or appended), so it must
     * stay the same list object for notifyDataSetChanged to show the changes.
     */
    private ArrayList<JSONObject> mAdapterData;
    private SuperNewUserGroupMemberListAdapter mAdapter;
    private MPSWaitDialog mDialog;

    private ImageView backImv;
    private ImageView rightTitleImv;
    private TextView groupNameTv;

    /**
     * Holds the selection going to and coming back from the add-members screen; in normal mode
     * postEditGroup sends the ids of these members.
     */
    private List<SuperMemberEntity> mMembers = new ArrayList<SuperMemberEntity>();
    public ListView listView;
    private PullToRefreshListView pullToRefreshListView;

    private SuperUserGroupManagerDialog managerDialog;
    /**
     * Copied from the add-members result. When true, postEditGroup sends an empty "s" filter
     * object in place of member ids.
     */
    private boolean mIsSelectAllMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.v4_super_activity_group_members);

        // initViews must run before bindView, which wires listeners onto the views it finds. init
        // must also run first, because bindView reads mJsonObject and mAdapter.
        initViews();
        init();   //初始化
        bindView();   //绑定控件
        // First load: shows the wait dialog and replaces the list contents (isMore false).
        getNetData(getDefaultUrl(), true, false);
    }

    /**
     * Example: group id 42 gives the filter {"group":42}, which is URL-encoded into the s
     * parameter of a search for 15 accounts per page. Returns null when there is no group JSON.
     */
    private String getDefaultUrl() {
        if (mJsonObject != null) {
            JSONObject filter = new JSONObject();
            try {
                filter.put("group", mJsonObject.optInt("id"));

                return AppConfig.getHost() + "user/account/search/?role=1&org=1&count=15&s=" +
                        URLEncoder.encode(filter.toString());

            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    protected void setFailedEmptyView(){

    }


    private void init() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Because the wait dialog is cancelable, cancelling it cancels the helper's pending
        // request.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                // A cancelled load-more reports nothing back, so its flag and footer are reset here.
                mIsLoading = false;
                mMoreView.setVisibility(View.GONE);
            }
        });

        try {
            // If the extra is absent, new JSONObject(null) throws, and the catch below logs the
            // error and leaves mJsonObject null.
            final String jsonStr = getIntent().getStringExtra("data");
            mJsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mAdapterData = new ArrayList<JSONObject>();
        mAdapter = new SuperNewUserGroupMemberListAdapter(this, mAdapterData);
        // Checkboxes are hidden because this list is only for viewing; member selection happens on
        // the add-members screen.
        mAdapter.setShowCheck(false);

    }

    private void initViews(){
        backImv = (ImageView) findViewById(R.id.back_imv);
        rightTitleImv = (ImageView) findViewById(R.id.right_imv);
        groupNameTv = (TextView) findViewById(com.vhall.lss.R.id.title);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listView);
        // The inner ListView receives the footer, scroll listener and long-click listener, while
        // the adapter, refresh listener and item click are set on the pull-to-refresh wrapper.
        listView = pullToRefreshListView.getRefreshableView();

        mMoreView = (LinearLayout) getLayoutInflater().inflate(ralrano.core.R.layout.mps_list_footer, null);
        mMoreView.setVisibility(View.GONE);    //默认隐藏加载更多
        // The footer is added here, before bindView sets the adapter, because older Android
        // ListViews only accept footers added before setAdapter.
        listView.addFooterView(mMoreView);
        // The dialog takes this activity as its OnItemSelectedListener, so its choices call back
        // into deleteGroup and AddMembers.
        managerDialog = new SuperUserGroupManagerDialog(this,this);

    }

    private void bindView() {

        backImv.setOnClickListener(this);
        rightTitleImv.setOnClickListener(this);

        if (mJsonObject != null) {
            groupNameTv.setText(mJsonObject.optString("name"));
        }


        pullToRefreshListView.setAdapter(mAdapter);

        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-to-refresh reloads the first page without the wait dialog, because the
                // pull indicator already shows progress. isMore false replaces the old rows.
                getNetData(getDefaultUrl(), false, false);
            }
        });

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // The AdapterView's own adapter accounts for the header and footer rows, so
                // position can be passed in directly. A footer row yields null, and in that case
                // an empty string is sent.
                JSONObject item = (JSONObject) adapterView.getAdapter().getItem(position);
                Intent detailIntent = new Intent(SuperUserGroupMemberPager.this, SuperNewUserMemberDetailPager.class);
                detailIntent.putExtra("data", item == null ? "" : item.toString());
                // If the detail screen returns RESULT_OK, onActivityResult reloads the list.
                startActivityForResult(detailIntent, EDIT_MEMBERS_CODE);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }


        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断滚动停止,并且已滚动到底部
                if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible) {
                    // 判断是否还有下一页 并且 没有正在加载中
                    boolean hasCanLoadMore = !GeneralTools.isEmpty(mNextPageUrl) && !"null".equals(mNextPageUrl);
                    // mIsLoading blocks a second page request while one is still in flight. It is
                    // cleared in both response listeners and in the dialog's cancel handler.
                    if (hasCanLoadMore && !mIsLoading) {
                        mIsLoading = true;
                        mMoreView.setVisibility(View.VISIBLE);  //显示正在加载更多
                        // isMore true makes dealWithHttpResponse append rows instead of clearing
                        // the list.
                        getNetData(mNextPageUrl, true, true);
                    } else if (!mIsLoading) {
                        mMoreView.setVisibility(View.GONE);    //隐藏加载更多
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // 计算最后可见条目是否是最后一条
                mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount);
            }
        });




        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                final JSONObject item = (JSONObject) adapterView.getAdapter().getItem(position);
                // A null item is a header or footer row. Returning true consumes the long press,
                // so no item click follows.
                if (item == null) return true;
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(SuperUserGroupMemberPager.this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(getString(ralrano.core.R.string.delete_this_member_1));
                builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        postDeleteMember(SuperUserGroupMemberPager.this, item);
                    }
                });

                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
                return true;
            }
        });


    }



    /**
     * requestUrl is either the first-page URL or mNextPageUrl. isShow controls the wait dialog,
     * and isMore chooses between append and replace. When offline, no request is sent: only the
     * refresh indicator is stopped and a toast is shown.
     */
    private void getNetData(final String requestUrl, final boolean isShow, final boolean isMore) {

        if (GeneralTools.isNetworkConnected()) {
            if (isShow) {
                mDialog.show();
            }

            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The refresh indicator and loading flag are reset before the rows are merged,
                    // so a later scroll to the bottom can start the next page.
                    pullToRefreshListView.onRefreshComplete();
                    mIsLoading = false;
                    dealWithHttpResponse(response, isMore);   //处理响应返回结果
                    mAdapter.notifyDataSetChanged();
                    mDialog.dismiss();

                }
            };


            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    mIsLoading = false;
                    pullToRefreshListView.onRefreshComplete();
                    if (error != null && error.networkResponse != null) {
                        int statusCode = error.networkResponse.statusCode;
                        // HTTP 401 or 403 shows the expired-token alert and returns early,
                        // skipping the empty-view hook and the list refresh.
                        if (statusCode == 401 ||
                                statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserGroupMemberPager.this);
                            return;
                        }
                    }

                    setFailedEmptyView();
                    mAdapter.notifyDataSetChanged();

                }
            };

            mRequestHelper.getJSONObject4Get(requestUrl, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);

        } else {
            pullToRefreshListView.onRefreshComplete();
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
        }

    }


    /**
     * 处理响应返回的结果
     *
     * @param response
     * @param isMore   是否为加载更多;为false时清空原有数据
     */
    private void dealWithHttpResponse(final JSONObject response, final boolean isMore) {

        try {
            if (response != null) {
                // The next-page URL is overwritten on every response, including appended pages, so
                // the last page's null or missing "next" stops further loading.
                mNextPageUrl = response.optString("next");
                // Example: the first load gives 15 rows; a load-more then appends 15 more for 30
                // in total, while a refresh clears the list and starts again from 15. A null
                // response leaves the rows unchanged.
                if (!isMore) mAdapterData.clear();
                ArrayList<JSONObject> list = GeneralTools.getResponseList(response, null);
                mAdapterData.addAll(list);

            }

            if (mAdapterData.size() == 0) setFailedEmptyView();
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除成员
     */
    private void postDeleteMember(final Context context, final JSONObject object) {
        // Dismissing before showing means a wait dialog still open from another request is
        // reopened for this one instead of being shown twice.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                // Only a response whose "code" is 0 counts as success. A missing code also reads
                // as 0 through optInt, and success reloads the first page to show the removal.
                if (response != null && response.optInt("code") == 0) {
                    Toast.makeText(context, getString(ralrano.core.R.string.delete_ok), Toast.LENGTH_SHORT).show();
                    getNetData(getDefaultUrl(), true, false);
                } else {
                    Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 ||
                            statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserGroupMemberPager.this);
                        return;
                    }
                }
                Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }

        };

        final int userId = object.optInt("id");
        JSONArray array = new JSONArray();
        array.put(userId);
        // Example body for user 17 in group 42: {"users":[17],"group":42}, posted as JSON to the
        // v3 host.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("users", array);
        params.put("group", mJsonObject.optInt("id"));

        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/group/removeusers/", params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);

    }


    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the screen closes with the same exit animation as
        // the back icon.
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ADD_MEMBER_CODE:
                // Any exception in this branch, including a RESULT_OK with no data intent, is
                // caught and logged, and nothing is posted.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Cleared first so members from an earlier selection are never posted
                        // again.
                        mMembers.clear();
                        List<SuperMemberEntity> members = data
                                .getParcelableArrayListExtra("selected_members");
                        mIsSelectAllMode = data.getBooleanExtra("is_select_all_mode", false);
                        // In select-all mode the group edit is posted without looking at the
                        // returned list.
                        if (mIsSelectAllMode) {
                            postEditGroup(this);
                        } else {
                            mMembers.addAll(members);
                            // An empty explicit selection only shows a toast and sends no request.
                            if (mMembers.size() == 0) {
                                Toast.makeText(this, ralrano.core.R.string.super_user_group_add_empty, Toast.LENGTH_SHORT).show();
                            } else {
                                postEditGroup(this);
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case EDIT_MEMBERS_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    getNetData(getDefaultUrl(), true, false);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (GKUtils.isFastDoubleClick()) return;
        switch (v.getId()) {
            case R.id.back_imv:
                finish();
                overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                break;
            case R.id.right_imv:
                // The manager dialog's options come back through deleteGroup and AddMembers.
                managerDialog.show();
                break;
        }

    }



    @Override
    public void deleteGroup() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(getString(ralrano.core.R.string.delete_group));
        builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                postDeleteGroup(SuperUserGroupMemberPager.this,mJsonObject);
            }
        });
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
        builder.create().show();
    }

    @Override
    public void AddMembers() {
        Intent i = new Intent(this,SuperCreateAddMemberPager.class);
        // The list is cleared before it is passed, so the add-members screen opens with nothing
        // preselected. The group id is passed as filter_group_id along with the edit flag.
        mMembers.clear();
        i.putParcelableArrayListExtra("selected_members", (ArrayList<? extends Parcelable>) mMembers);
        i.putExtra("filter_group_id", mJsonObject.optInt("id"));
        i.putExtra("edit_group_flag", true);
        startActivityForResult(i, ADD_MEMBER_CODE);
        overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
    }

    /**
     * 删除分组
     */
    private void postDeleteGroup(final Context context, final JSONObject object) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    if (response.optInt("code") == 0) {
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                    } else {
                        Toast.makeText(context, getString(ralrano.core.R.string.delete_group_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
                }
                mDialog.dismiss();
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 ||
                            statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserGroupMemberPager.this);
                        return;
                    }
                }
                Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), Toast.LENGTH_SHORT).show();
            }

        };
        final int groupId = object.optInt("id");
        JSONArray array = new JSONArray();
        array.put(groupId);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("groups", array);

        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/bulkdeletegroups/", params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);

    }


    /**
     * 添加成员
     */
    private void postEditGroup(final Context context) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                if (response != null) {
                    if (response.optInt("code") == 0) {
                        Toast.makeText(context, getString(ralrano.core.R.string.super_user_group_add_ok), Toast.LENGTH_SHORT).show();
                        getNetData(getDefaultUrl(), true, false);
                    } else {
                        Toast.makeText(context, getString(ralrano.core.R.string.add_member_failed), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(context, getString(ralrano.core.R.string.add_member_failed), Toast.LENGTH_SHORT).show();
                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 ||
                            statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperUserGroupMemberPager.this);
                        return;
                    }
                }
                Toast.makeText(context, getString(ralrano.core.R.string.add_member_failed), Toast.LENGTH_SHORT).show();
            }

        };
        JSONArray array = new JSONArray();
        Map<String, Object> params = new HashMap<String, Object>();
           if(mIsSelectAllMode){
            JSONObject object = new JSONObject();
            params.put("s", object);
        }else{
            for (int i = 0; i < mMembers.size(); i++) {
                array.put(mMembers.get(i).getMemberId());
            }
        }
        params.put("users", array);
        params.put("group", mJsonObject.optInt("id"));
        mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/group/addusers/", params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);


    }

}
