/*
 * Lets the user name a group, pick its members and post the new group to the server. init reads an
 * optional JSON "data" extra to prefill the name. Tapping the member row opens
 * SuperCreateAddMemberPager for a result. The picker returns either an explicit member list or a
 * select-all mode with a count and a filter string. Every name edit or new selection rechecks the
 * confirm button. Confirm sends "name" plus either "s" (the filter object) or "users" (an id
 * array), and the screen finishes with RESULT_OK only when the server answers code 0.
 */
package com.ralrano.model.admin.member;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.modules.SuperMemberEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperUserEditGroupMembersPager extends BaseActivity implements
        View.OnClickListener, TextWatcher {

    public static final String TAG = SuperUserEditGroupMembersPager.class
            .getSimpleName();

    /**
     * Request code for the member picker; onActivityResult handles only results that carry this
     * code and RESULT_OK.
     */
    public static final int ADD_MEMBER_CODE = 0;

    private RelativeLayout mGroupMemberLayout;
    private EditText mGroupEdt;
    private TextView memberCountTv;
    /**
     * Explicit selection, replaced as a whole by setSendToMembers; onClick casts it to ArrayList
     * to pass it as a parcelable extra.
     */
    private List<SuperMemberEntity> mMembers = new ArrayList<>();
    /**
     * Parsed from the "data" extra; stays null when the extra is absent or not valid JSON, and is
     * read only for "name".
     */
    private JSONObject mJSONObject;

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Select-all state set from the picker result; while true, the request uses the filter string
     * and ignores mMembers, and the label shows mSelectAllCount.
     */
    private boolean mIsSelectAllMode;
    private int mSelectAllCount;
    private String mSelectAllFilterParams;

    private TextView mCancelTv;
    private TextView mTitleRightBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_activity_edit_group);
        // Order matters: bindView reads both the views found in initViews and mJSONObject set in
        // init.
        init();
        initViews();
        bindView();
    }


    private void init() {

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog is cancellable, and cancelling it cancels the helper's pending request,
        // so a post can be abandoned mid-flight.
        mDialog = new MPSWaitDialog(SuperUserEditGroupMembersPager.this,
                ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        Intent rawIntent = getIntent();
        if(rawIntent != null) {
            String rawStr =  rawIntent.getStringExtra("data");
            try {
                // A parse failure is only logged, leaving mJSONObject null and the name field
                // empty.
                if(rawStr != null) {
                    mJSONObject = new JSONObject(rawStr);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews(){
        // 初始化标题右侧按钮
        this.mCancelTv = (TextView) findViewById(R.id.cancel_tv);
        this.mTitleRightBtn = (TextView) findViewById(R.id.confirm_tv);
        this.mGroupEdt = (EditText)findViewById(R.id.group_name_edit);
        this.memberCountTv = (TextView)findViewById(R.id.group_member_count_tv);
        this.mGroupMemberLayout = (RelativeLayout)findViewById(R.id.group_members_layout);
    }

    private void bindView(){
        if(mJSONObject != null){
            // optString yields an empty string when "name" is missing; the text is set before the
            // watcher is added, so this does not run checkDoneEnable.
            mGroupEdt.setText(mJSONObject.optString("name"));
        }
        this.mCancelTv.setOnClickListener(this);
        this.mTitleRightBtn.setOnClickListener(this);
        this.mGroupMemberLayout.setOnClickListener(this);
        this.mGroupEdt.addTextChangedListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Any request still in flight is cancelled when the page is destroyed.
        this.mRequestHelper.cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Ignores rapid repeat taps, which keeps one confirm tap from posting the group twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if(v == mCancelTv) {
            // Same exit animation as onBackPressed.
            finish();
            this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
            return;
        }else if(v == mTitleRightBtn){
            postAddGroup(SuperUserEditGroupMembersPager.this);
        }else if(v == mGroupMemberLayout){
            Intent intent = new Intent(this,
                    SuperCreateAddMemberPager.class);
            // Current mode and list are handed to the picker so it can show the existing
            // selection.
            intent.putExtra("is_select_all_mode", mIsSelectAllMode);
            intent.putParcelableArrayListExtra("selected_members",
                    (ArrayList<SuperMemberEntity>) mMembers);
            intent.putExtra("edit_group_flag",true);
            this.startActivityForResult(intent, ADD_MEMBER_CODE);
            this.overridePendingTransition(R.anim.v4_anim_right_in_3s,
                    R.anim.v4_anim_zoomout_95p_3s);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == ADD_MEMBER_CODE && resultCode == RESULT_OK) {
            try{
                mIsSelectAllMode = data.getBooleanExtra("is_select_all_mode",
                        false);
                mSelectAllCount = data.getIntExtra("select_all_mode_count", 0);
                mSelectAllFilterParams = data.getStringExtra("select_all_mode_filter");
                // In select-all mode mMembers is left untouched; it is simply not used when
                // building the request.
                if (mIsSelectAllMode) {
                    String selAllStr = "";
                    selAllStr = mSelectAllCount
                            + getString(ralrano.core.R.string.super_course_one_member);
                    memberCountTv.setText(selAllStr);

                } else {
                    // In explicit mode the returned list replaces mMembers and refreshes the
                    // label.
                    setSendToMembers(data.<SuperMemberEntity> getParcelableArrayListExtra(
                            "selected_members"));
                }
                checkDoneEnable();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    private void checkDoneEnable() {

        String groupName = mGroupEdt.getText().toString().trim();
        // Enabled only when the trimmed name is non-empty and either select-all mode is on or at
        // least one entry is selected; e.g. name "  " trims to "" and disables the button whatever
        // the selection.
        boolean isEnable = (mIsSelectAllMode && !GeneralTools.isEmpty(groupName))
                || (mMembers.size() >= 1 && !GeneralTools.isEmpty(groupName));
        if(isEnable){
            //确定按钮高亮
            mTitleRightBtn.setEnabled(true);
            mTitleRightBtn.setClickable(true);
            // Orange marks the enabled state and grey the disabled one.
            mTitleRightBtn.setTextColor(Color.parseColor("#F56F0E"));
        }else{
            //确定按钮不可点击
            mTitleRightBtn.setEnabled(false);
            mTitleRightBtn.setClickable(false);
            mTitleRightBtn.setTextColor(Color.parseColor("#808080"));
        }
    }

    /**
     * Copies the given list rather than keeping it; a null or empty list just clears the
     * selection.
     */
    private void setSendToMembers(List<SuperMemberEntity> members) {
        mMembers.clear();
        if (members != null && members.size() > 0) {
            mMembers.addAll(members);
        }
        int memberCount = 0;
        int groupCount = 0;
        // Entries of any other type are counted in neither total, though they still count toward
        // mMembers.size() and are sent in "users".
        for (SuperMemberEntity ent : mMembers) {
            // member type 0 is a single member, 1 is a group
            if (ent.getMemberType() == 0) {
                ++memberCount;
            }
            if (ent.getMemberType() == 1) {
                ++groupCount;
            }
        }

        String showText = "";

        // E.g. 3 members and 0 groups gives "3" plus the member suffix; 3 and 2 gives both parts
        // joined by a comma; 0 and 0 shows the hint text.
        if (memberCount == 0 || groupCount == 0) {
            if (memberCount != 0) {
                showText = (memberCount + getString(ralrano.core.R.string.super_course_one_member));
            } else if (groupCount != 0) {
                showText = groupCount + getString(ralrano.core.R.string.super_course_one_group);
            } else {
                showText = getString(ralrano.core.R.string.survey_sendto_hint);
            }
        } else {
            showText = (memberCount + getString(ralrano.core.R.string.super_course_one_member)) + ","
                    + groupCount + getString(ralrano.core.R.string.super_course_one_group);
        }
        memberCountTv.setText(showText);
        // The label and the button state are refreshed together after every selection change.
        checkDoneEnable();
    }

    @Override
    public void onBackPressed() {
        finish();
        this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit of the name rechecks the confirm button.
        checkDoneEnable();
    }

    /**
     * 添加分组
     * @param context
     */
    private void postAddGroup(final Context context) {
        // 检查网络是否可用
        if (GeneralTools.isNetworkConnected()) {
            // 显示Dialog
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }

            // A dialog already showing is dismissed first, so show() starts from a clean state.
            mDialog.show();

            // 成功回调
            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    if (response != null) {
                        // optInt returns 0 when "code" is missing, so a body without a code is
                        // treated as success.
                        int code = response.optInt("code");
                        if (code == 0) {
                            Toast.makeText(context, getString(ralrano.core.R.string.group_create_ok),
                                    Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else if (code == 40212) {
                            Toast.makeText(context,
                                    getString(ralrano.core.R.string.group_create_exists),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    getString(ralrano.core.R.string.group_create_failed),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context,
                                getString(ralrano.core.R.string.group_create_failed),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            };

            // 失败回调
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    // 处理token过期
                    if (null != error && null != error.networkResponse) {
                        int statusCode = error.networkResponse.statusCode;
                        if (statusCode == 401 || statusCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(context);
                            return;
                        }
                    }

                    Toast.makeText(context,
                            getString(ralrano.core.R.string.group_create_failed),
                            Toast.LENGTH_SHORT).show();
                }
            };

            // Request body: "name" is the trimmed text, plus either "s" or "users" depending on
            // mode.
            Map<String, Object> member = new HashMap<String, Object>();
            member.put("name", mGroupEdt.getText().toString().trim());
            if (mIsSelectAllMode) {
                // An empty filter string sends an empty object; a string that fails to parse
                // leaves paramObj null, and null is put under "s".
                if (GeneralTools.isEmpty(mSelectAllFilterParams)) {
                    member.put("s", new JSONObject());
                } else {
                    JSONObject paramObj = null;
                    try {
                        paramObj = new JSONObject(
                                mSelectAllFilterParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    member.put("s", paramObj);
                }
            } else {
                JSONArray usersArr = new JSONArray();
                // Member ids are sent in the same order as mMembers.
                for (int index = 0; index < mMembers.size(); ++index) {
                    usersArr.put(mMembers.get(index).getMemberId());
                }
                member.put("users", usersArr);
            }

            // The endpoint is the V3 host with "user/group/" appended.
            this.mRequestHelper.getJSONObject4PostWithJsonParam(
                    AppConfig.getHostV3() + "user/group/", member, AppConfig.HTTP_TIMEOUT, true,
                    responseListener, errorListener);
        } else {
            // Without a network connection no dialog is shown and no request is made.
            GeneralTools.showToast(context,
                    ralrano.core.R.string.common_network_disable);
        }
    }

}
