/*
 * First page of the user filter screen. It loads attributes and then groups in two chained HTTP
 * requests. It turns them into an ordered list of JSON rows and shows them in a pull-to-refresh
 * expandable list, whose adapter tracks the chosen options. A fixed organisation row of type -100
 * comes first and opens the host pager's organisation page instead of expanding. After it come a
 * role row and a group row when their arrays are present, then one row per attribute. The done
 * button merges the adapter's conditions, the pager's organisation conditions and the chosen group
 * id into an "auto_task" JSON result with a readable "description", then finishes the host.
 */
package com.ralrano.model.autotask;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperUserConditionsFilterFragment1 extends Fragment implements View.OnClickListener {
    public static final String TAG = "SuperUserConditionsFilterFragment1";
    
    private TextView mTitleLeftBtn;
    private TextView mTitleRightBtn;
    private TextView mTitleResetBtn;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    
    private PullToRefreshExpandableListView mRefreshExpandListView;
    private ExpandableListView mExpandableList;
    private SuperUserConditionsFilterExpandListAdapter mListAdapter;
    /**
     * Handed to the adapter when it is built. Rows are appended here in display order and the
     * adapter is told through notifyDataSetChanged, so row 0 is always the organisation row once
     * data is loaded.
     */
    private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
    /** 暂停时取消了首次加载，恢复时需重新加载 */
    private boolean mReloadOnResume = false;
    
    /**
     * Read by dealWithHttpResponse; the role row is built only when this is non-null.
     */
    private JSONArray mRoleArray;
    /**
     * The "results" array of the groups response, or null when that key is absent.
     */
    private JSONArray mGroupArray;
    /**
     * The raw attribute response, held until the groups response arrives and both can be turned
     * into rows together.
     */
    private JSONObject mAttrJson;
    
    /**
     * Stays -1 until the first group click. It lets the click handler collapse the group opened
     * last, so opening groups by tapping leaves only one expanded.
     */
    private int mLastClickGroupPos = -1;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v4_super_user_member_filter_frg1, null);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before getAttributeDatas, which uses mDialog, mRequestHelper and the list view
        // that initViews sets up.
        initViews();
        getAttributeDatas(true);
    }
    
    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog can be cancelled, and cancelling it aborts the pending request through
        // the shared helper.
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {

            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
        mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
        mTitleResetBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn2); 
        mTitleLeftBtn.setOnClickListener(this);
        mTitleRightBtn.setOnClickListener(this);
        mTitleResetBtn.setOnClickListener(this);
        
        mRefreshExpandListView = (PullToRefreshExpandableListView) getView().findViewById(R.id.filter_attr_refresh_expand_list);
        mExpandableList = mRefreshExpandListView.getRefreshableView();
        mListAdapter = new SuperUserConditionsFilterExpandListAdapter(getActivity(), mListDatas);
        mExpandableList.setAdapter(mListAdapter);
        
        mRefreshExpandListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Shows the current date and time as the pull-to-refresh "last updated" text.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                mRefreshExpandListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 刷新之后，再重新获取小标题下的属性值内容
                for (int i = 0; i < mListDatas.size(); i++) {
                    mExpandableList.collapseGroup(i);
                }
                // False, because the pull-to-refresh indicator already shows progress, so no wait
                // dialog is needed.
                getAttributeDatas(false);
            }
        });
        mExpandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPos, long id) {
                try {
                    // The organisation row built in dealWithHttpResponse carries type -100. Its
                    // click is consumed here, so it never expands.
                    if (mListDatas.get(groupPos).optInt("type") == -100) {
                        // 跳转到组织结构选择
                        if (getActivity() != null && getActivity() instanceof SuperUserConditionsFilterPager) {
                            ((SuperUserConditionsFilterPager) getActivity()).goToOrgSelectPager();
                        }
                        return true;
                    }
                    if (mExpandableList.isGroupExpanded(groupPos)) {
                        mExpandableList.collapseGroup(groupPos);
                    } else { // 展开之前需要将之前展开的收起
                        // Collapses the previously clicked group before the new one opens, unless
                        // it is the same group.
                        if (mLastClickGroupPos != groupPos && mExpandableList.isGroupExpanded(mLastClickGroupPos)) {
                            mExpandableList.collapseGroup(mLastClickGroupPos);
                        }
                        // API 15 and above use the animated expandGroup overload. Older versions
                        // expand plainly and call setSelection to scroll the group into view.
                        if (Build.VERSION.SDK_INT > 14) {
                            mExpandableList.expandGroup(groupPos, true);
                        } else {
                            mExpandableList.expandGroup(groupPos);
                            mExpandableList.setSelection(groupPos);
                        }
                    }
                    mLastClickGroupPos = groupPos; // 刷新上次点击的坐标
                } catch (Exception e){
                    e.printStackTrace();
                }
                
                return true; // 一定要设置为true，处理条目的点击事件。
            }
        });
    }
    
    // 获取小类标题的内容
    private void getAttributeDatas(boolean isShowDialog) {
        // Closes any dialog left from an earlier call before deciding whether to show it again for
        // this load.
        if(mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if(isShowDialog) {
            mDialog.show();
        }
        // A successful attribute response is only stored, then the groups request is chained. The
        // wait dialog and the refresh indicator are closed by that second request's callbacks.
        final Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                if(response != null) {
                    mAttrJson = response;
                    getGroupDatas();
                } else {
                    mRefreshExpandListView.onRefreshComplete();
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        
        final Response.ErrorListener errorLis = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshExpandListView.onRefreshComplete();
                // 401 and 403 raise the token-expired alert, and other HTTP status codes show no
                // message. With no network response at all, for example on a timeout or with no
                // connection, a generic error toast is shown.
                if(error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                     if(code == 401 || code == 403) {
                         LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());   
                     }
                } else {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "user/attribute/" + "?sys=2&exclude_type=3&count=100"; // sys=2查询条件
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorLis);
    }
    
    /**
     * The second step of the load, started only from the attribute listener after mAttrJson has
     * been set.
     */
    private void getGroupDatas() {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>(){

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();    
                mRefreshExpandListView.onRefreshComplete();
                // The fragment may have been detached while the request was running.
                // dealWithHttpResponse calls getString, which needs an attached fragment.
                if(getActivity() == null || getActivity().isFinishing() || !isAdded()) {
                    return;
                }
                
                if(response != null) {
                    mGroupArray = response.optJSONArray("results");
                    dealWithHttpResponse();
                } else {
                    Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorLis = new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mRefreshExpandListView.onRefreshComplete();
                if(error != null && error.networkResponse != null) {
                    int code = error.networkResponse.statusCode;
                     if(code == 401 || code == 403) {
                         LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());   
                     }
                } else {
                    if(getActivity() != null) {
                        Toast.makeText(getActivity(), ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "user/groupex/?count=100000";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorLis);
    }
    
    // 整理数据到显示出来
    private void dealWithHttpResponse() {
        // After the first build, pull-to-refresh is turned off, so the list cannot be reloaded by
        // pulling again on this page.
        mRefreshExpandListView.setMode(PullToRefreshBase.Mode.DISABLED);
        try {
            /**
             * 注意，第一行键值-100，点击该选项跳转到组织结构选择
             * 之后一行键-200，角色选择
             * 再下一行键-300，组别选择
             */
            
            // 第一行“组织结构”  
            JSONObject orgObj = new JSONObject();
            orgObj.put("id", -100);
            orgObj.put("type", -100); // 注意是负值，用于区分“组织结构”
            orgObj.put("name", getString(ralrano.core.R.string.super_user_organization));
            mListDatas.add(orgObj);
            // 角色
            if (mRoleArray != null) { 
                JSONObject group = new JSONObject(); 
                group.put("id", -200);
                group.put("type", -200);
                group.put("name", getString(ralrano.core.R.string.super_auto_task_chose_role));
                JSONArray timesArray = new JSONArray();
                // Each role becomes an option of the form {id, text}. The id is taken as a string,
                // and a missing name becomes "" through optString.
                for (int i = 0; i < mRoleArray.length(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", mRoleArray.optJSONObject(i).optString("id")); 
                    obj.put("text", mRoleArray.optJSONObject(i).optString("name"));
                    timesArray.put(obj);
                }
                group.put("options", timesArray);
                mListDatas.add(group);
            }
            // 组别
            if (mGroupArray != null) { 
                JSONObject group = new JSONObject(); 
                group.put("id", -300); 
                group.put("type", -300);
                group.put("name", getString(ralrano.core.R.string.super_auto_task_chose_group));
                JSONArray timesArray = new JSONArray();
                for (int i = 0; i < mGroupArray.length(); i++) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", mGroupArray.optJSONObject(i).optString("id")); 
                    obj.put("text", mGroupArray.optJSONObject(i).optString("name"));
                    timesArray.put(obj);
                }
                group.put("options", timesArray);
                mListDatas.add(group);
            }
            // 添加转换后的属性列表
            JSONObject jj = convertAttributeJson(mAttrJson);
            JSONArray atts = jj.optJSONArray("results");
            if (atts != null) {
                for (int i = 0; i < atts.length(); i++) {
                    mListDatas.add(atts.optJSONObject(i));
                }
            }
            mListAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    // 下面方法，把简单的属性列表，转为带选项的属性列表，方便后面显示。
    private JSONObject convertAttributeJson(JSONObject attrJson) {
        JSONObject obj = null;
        if (attrJson == null) {
            return obj;
        }
        obj = new JSONObject();
        try {
            obj.put("next", attrJson.optString("next"));
            obj.put("previous", attrJson.optString("previous"));
            obj.put("count", attrJson.optInt("count"));
            JSONArray allValues = new JSONArray();
            JSONArray resultArray = attrJson.optJSONArray("results");
            if (resultArray != null) {
                // 显示的第一级，属性名称
                for (int i = 0; i < resultArray.length(); i++) {
                    JSONObject objj = new JSONObject();
                    objj.put("name", resultArray.optJSONObject(i).optString("name"));
                    // The server type is copied unchanged, so the adapter receives the same type
                    // values the attribute endpoint returns.
                    objj.put("type", resultArray.optJSONObject(i).optInt("type")); // 注意，这个直接添加的type
                    objj.put("id", resultArray.optJSONObject(i).optInt("id"));
                    objj.put("is_optional", resultArray.optJSONObject(i).optBoolean("is_optional"));
                    JSONArray optionsArray = new JSONArray();
                    // Example: a type 1 attribute with options [A, B] ends up with [{-101,
                    // unlimited}, A, B]. A type 2 attribute gets only the single option whose id
                    // and text are empty.
                    if (resultArray.optJSONObject(i).optInt("type") == 2) {
                        // type为2时，直接添加空值
                        JSONObject option = new JSONObject();
                        option.put("id", "");
                        option.put("text", "");
                        optionsArray.put(option);
                    } else {
                        // 无限制键值为-101
                        JSONObject option = new JSONObject();
                        option.put("id", -101);
                        option.put("text", getString(ralrano.core.R.string.super_user_attr_type_unlimit));
                        optionsArray.put(option);
                        // 无限制之后再添加所有可选项，有可能为空
                        JSONArray options = resultArray.optJSONObject(i).optJSONArray("options");
                        if (options != null) {
                            for (int j = 0; j < options.length(); j++) {
                                // 可用选项。
                                optionsArray.put(options.optJSONObject(j));
                            }
                        }
                    }
                    objj.put("options", optionsArray);
                    allValues.put(objj);
                }
            }
            obj.put("results", allValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
    
    //对外方法，进行界面的key-value对应显示
    public void changeOrgNameLabel(String orgName) {
        // Called by the pager's backToFilterPager when the user returns from the organisation
        // page.
        mListAdapter.setOrgNameLable(orgName);
        mListAdapter.notifyDataSetChanged();
    }
    
    //对外方法，以用于外界获取当前选中的条件
    public JSONArray getFilterConditions() {
        return mListAdapter.getFilterConditions();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // The pager also calls onPause directly when it switches to page two, so a load still in
        // flight is cancelled then too. If no rows are loaded yet, they are reloaded on resume.
        mReloadOnResume = mListDatas.isEmpty();
        mRequestHelper.cancelRequest();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload so it triggers only once. A reload started here
        // can be cancelled again by the next onPause, which sets the flag again.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getAttributeDatas(true);
        }
    }
    
    @Override
    public void onClick(View v) {
        // 预防多次点击
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        // Finishes without setting a result, so the caller receives the Activity default,
        // RESULT_CANCELED.
        if (v == mTitleLeftBtn) {  // 取消返回
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        } else if (v == mTitleRightBtn) { // 完成按钮
            if (getActivity() != null) {
                try {
                    // Each part goes into the result only when it is non-empty. boo records
                    // whether at least one part was added, and the screen refuses to finish
                    // without one.
                    JSONArray another = mListAdapter.getFilterConditions();
                    // Assumes the host is SuperUserConditionsFilterPager. The cast happens before
                    // the instanceof check below, so with any other host the outer catch only logs
                    // the failure.
                    JSONArray conditions = ((SuperUserConditionsFilterPager)getActivity()).getOrgFilterConditions();
                    // 最外层为 conditions - orgs - group
                    JSONObject object = new JSONObject();
                    boolean boo = false;
                    if(another != null && another.length() > 0) {
                        object.put("conditions", another);// 属性的选中条件
                        boo = true;
                    }
                    if(conditions != null && conditions.length() > 0) {
                        object.put("orgs", conditions);// 组织结构选中的条件
                        boo = true;
                    }
                    if(!TextUtils.isEmpty(mListAdapter.getCheckGroupId())) {
                        object.put("group", mListAdapter.getCheckGroupId());// 选中的组别条件
                        boo = true;
                    }
                    
                    // Example: organisation names "Sales" and attribute text "x" give
                    // "(组织结构=Sales) and x". With no organisation names the description is just
                    // "x".
                    StringBuilder sBui = new StringBuilder();
                    String orgNameLabel = ((SuperUserConditionsFilterPager)getActivity()).getOrgNames();
                    String extra = mListAdapter.getFilterConditionsString();
                    if(TextUtils.isEmpty(orgNameLabel) == false) {
                        sBui.append("(组织结构=" + orgNameLabel + ")");
                    }
                    if(TextUtils.isEmpty(extra) == false && TextUtils.isEmpty(orgNameLabel) == false) {
                        sBui.append(" and " + extra);
                    } else {
                        sBui.append(extra);
                    }
                    
                    if(getActivity() instanceof SuperUserConditionsFilterPager) {
                        if(boo) {
                            Intent intent = new Intent();
                            intent.putExtra("auto_task", object.toString());
                            intent.putExtra("description", sBui.toString());
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                        } else {
                            Toast.makeText(getActivity(), "请至少选择一个条件!", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (v == mTitleResetBtn) { // 重置
            // Reset clears the organisation page through the pager, then clears the adapter's
            // selections on this page.
            if(getActivity() instanceof SuperUserConditionsFilterPager) {
                ((SuperUserConditionsFilterPager)getActivity()).resetOrgSelectPager();
            }
            mListAdapter.resetFilterConditions();
        }
    }
}
