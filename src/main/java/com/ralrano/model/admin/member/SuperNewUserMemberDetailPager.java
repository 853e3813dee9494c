/*
 * Shows one member's detail screen. The member JSON in the launching intent's "data" extra fills
 * the name, admin badge, phone, groups, avatar and task statistics right away. Two requests then
 * refresh it: the member record from the v3 host, which is rendered by the same updateUi, and a
 * score and rank lookup that fills only the score fields. The overflow dialog either opens the
 * group editor, re-fetching when it returns RESULT_OK, or confirms and sends a delete that closes
 * the screen on success. mJsonObject is never replaced by a server response, so every request's
 * ids come from the intent data.
 */
package com.ralrano.model.admin.member;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.graph.GraphTaskCompletedChart;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SuperUserMemberDetailDialog;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperNewUserMemberDetailPager extends BaseActivity implements View.OnClickListener{
    /**
     * Also passed to AppConfig.getRequestHelper as the tag of this screen's request helper.
     */
    public static final String TAG = SuperNewUserMemberDetailPager.class.getSimpleName();
    private ImageView mBackImv,moreImv;
    private GraphTaskCompletedChart mGraphTaskCompletedChart;

    private RoundedImageView mHeadImageView;
    private RelativeLayout mHeadLay;
    private LinearLayout mRatioLay,mGEILay;
    private LinearLayout mPhoneLay, mOrgLay;
    private TextView mNameTv, mNameFirATv, mAdminTv;
    private TextView mPhoneTv, mGroupTv;
    private TextView mGEIScoreTv,mGEIRankingTv;

    private TextView mUnmCompleteSizeTv,mCompleteSizeTv,mExpiredSizeTv;
    private TextView mUnmCompleteRatoTv,mCompleteRatoTv,mExpiredRateTv;

    private MPSWaitDialog mDialog;
    /**
     * Starts as an empty object, so if the extra cannot be parsed every optInt("id") below yields
     * 0 and the member URL ends in "user/0/".
     */
    private JSONObject mJsonObject = new JSONObject();
    /**
     * updateUi appends each non-empty group name it displays to this list.
     */
    private List<String>mGroupsList = new ArrayList<>();
    /**
     * Group ids as strings, in the same reversed order the names are shown; sent as the "data2"
     * extra to the group editor. updateUi clears it before each rebuild.
     */
    private List<String>mGroupsIDList = new ArrayList<>();
    private SuperUserMemberDetailDialog moreView;

    private VolleyRequestHelper mRequestHelper;
    /**
     * Request code that lets onActivityResult recognise the group editor's result.
     */
    private static final int EDIT_MEMBER_GROUPS = 1;
    /**
     * Fraction of screen width used for both sides of the avatar box, e.g. 1080 px wide gives a
     * 324 x 324 px box.
     */
    private final float HEAD_SCREEN_RATO = 0.3F;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_activity_member_detail);

        // Order matters: bindView renders through views found in initViews, and getNetData needs
        // the wait dialog and request helper that initData creates.
        initData();
        initViews();
        bindView();
        getNetData();
    }

    private void initData() {
        Intent i = getIntent();
        if (i!=null){
            String dataStr = i.getStringExtra("data");
            try {
                // On a parse failure mJsonObject keeps its empty initial value.
                mJsonObject = new JSONObject(dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The dialog is cancellable; cancelling it cancels the request on the shared helper, so
        // the pending fetch or delete is abandoned.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
    }

    private void initViews() {
        mBackImv = (ImageView) this.findViewById(R.id.title_back);
        moreImv = (ImageView) this.findViewById(R.id.title_right);
        mGraphTaskCompletedChart = (GraphTaskCompletedChart) this.findViewById(R.id.chart_view);

        mHeadImageView = (RoundedImageView) this.findViewById(R.id.head_imv);
        mHeadLay = (RelativeLayout) this.findViewById(R.id.head_lay);
        mRatioLay = (LinearLayout) this.findViewById(R.id.ratio_lay);
        mGEILay = (LinearLayout) this.findViewById(R.id.gei_lay);

        mPhoneLay = (LinearLayout) this.findViewById(R.id.phone_lay);
        mOrgLay = (LinearLayout) this.findViewById(R.id.org_lay);

        mNameTv = (TextView) this.findViewById(R.id.name_tv);
        mNameFirATv = (TextView) this.findViewById(R.id.head_first_name_tv);
        mAdminTv = (TextView) this.findViewById(R.id.admin_tv);

        mPhoneTv = (TextView) this.findViewById(R.id.phone_tv);
        mGroupTv = (TextView) this.findViewById(R.id.group_tv);

        mGEIScoreTv = (TextView) this.findViewById(R.id.gei_score_tv);
        mGEIRankingTv = (TextView)this.findViewById(R.id.gei_ranking_tv);

        mUnmCompleteSizeTv = (TextView)this.findViewById(R.id.un_finished_size_tv);
        mCompleteSizeTv = (TextView)this.findViewById(R.id.finished_size_tv);
        mExpiredSizeTv = (TextView)this.findViewById(R.id.expried_size_tv);

        mUnmCompleteRatoTv = (TextView)this.findViewById(R.id.un_finished_percent_tv);
        mCompleteRatoTv = (TextView)this.findViewById(R.id.finished_percent_tv);
        mExpiredRateTv = (TextView)this.findViewById(R.id.expried_percent_tv);

        // Edit is allowed only when the stored "check_group_permisson" flag is true; otherwise a
        // no-permission toast is shown and nothing opens.
        moreView = new SuperUserMemberDetailDialog(this, new SuperUserMemberDetailDialog.OnItemSelectedListener() {
            @Override
            public void edit() {
                if (Preferences.getBoolean("check_group_permisson", false)){
                    Intent i = new Intent(SuperNewUserMemberDetailPager.this, SuperActivityEditMemberGroup.class);
                    // The cast works because mGroupsIDList is created as an ArrayList.
                    i.putStringArrayListExtra("data2", (ArrayList) mGroupsIDList);
                    i.putExtra("data", mJsonObject.optInt("id"));
                    // The editor's result comes back in onActivityResult under EDIT_MEMBER_GROUPS.
                    SuperNewUserMemberDetailPager.this.startActivityForResult(i, EDIT_MEMBER_GROUPS);
                    SuperNewUserMemberDetailPager.this.overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
                }else {
                    Toast.makeText(SuperNewUserMemberDetailPager.this, ralrano.core.R.string.record_not_permisson, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void delete() {
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(SuperNewUserMemberDetailPager.this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(SuperNewUserMemberDetailPager.this.getString(ralrano.core.R.string.delete_this_member));
                builder.setOnPositiveClickListener(ralrano.core.R.string.confirm, new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        // The confirmation dialog is dismissed before the delete request starts,
                        // so only the wait dialog is on screen.
                        postDeleteMember(SuperNewUserMemberDetailPager.this);
                    }
                });
                builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
            }
        });
    }

    private void bindView() {

        // Renders the intent data at once, so the screen is filled before the network reply
        // arrives.
        updateUi(mJsonObject);

        mBackImv.setOnClickListener(this);
        moreImv.setOnClickListener(this);
        mRatioLay.setOnClickListener(this);
        mHeadLay.setOnClickListener(this);
        mGEILay.setOnClickListener(this);
        // Runs after updateUi, so the first render always ends with the badge hidden; only the
        // server response's updateUi can show it.
        mAdminTv.setVisibility(View.GONE);

    }

    private void getNetData() {
        if(GeneralTools.isNetworkConnected()){
            // Dismissing first lets a re-fetch after the group editor restart the wait dialog
            // cleanly.
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog.show();
            Response.Listener<JSONObject> listenser = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    if (response!=null){
                        // The full member record from the server goes through the same rendering
                        // as the intent data.
                        updateUi(response);
                    }else {
                        android.widget.Toast.makeText(SuperNewUserMemberDetailPager.this, ralrano.core.R.string.zhiliao_http_error, android.widget.Toast.LENGTH_SHORT).show();
                    }
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    mDialog.dismiss();
                    // Only 401 and 403 raise the token-expired alert; any other failure just
                    // closes the wait dialog.
                    if (error != null && error.networkResponse != null) {
                        int faultCode = error.networkResponse.statusCode;
                        if (faultCode == 401 || faultCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(SuperNewUserMemberDetailPager.this);
                        }
                    }

                }
            };
            // With id 42 the URL is the v3 host followed by "user/42/".
            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "user/" + mJsonObject.optInt("id") + "/", AppConfig.HTTP_TIMEOUT, true,
                    listenser, errorListener);
        }else {
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
        }
        // Runs whether or not the network check passed, and without the wait dialog.
        getUserScoreInfo();
    }

    /**
     * Fetches the member's score and rank. It uses the "user" key, not the "id" key used by the
     * member fetch.
     */
    public void getUserScoreInfo() {
        Response.Listener listenser = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response!=null){
                    try {
                        // optDouble returns NaN when "score" is missing, so the text reads "NaN";
                        // 87.5 is shown as "87.5".
                        mGEIScoreTv.setText(response.optDouble("score")+"");
                        // Fills the rank string with rank and total_count, each 0 when missing.
                        mGEIRankingTv.setText(getString(ralrano.core.R.string.rank_number, response.optInt("rank"),response.optInt("total_count")));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    int faultCode = error.networkResponse.statusCode;
                    if (faultCode == 401 || faultCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperNewUserMemberDetailPager.this);
                    }
                }

            }
        };

        mRequestHelper.getJSONObject4Get(
                AppConfig.getHost()+"statistic/points/?user_id="+mJsonObject.optInt("user"), AppConfig.HTTP_TIMEOUT, true,
                listenser, errorListener);
    }

    /**
     * Called with the intent data and again with each server reply. A null argument changes
     * nothing.
     */
    private void updateUi(JSONObject response) {
        if (response!=null){
            String userName = response.optString("real_name");
            mNameTv.setText(userName);
            String loginRoleId = Preferences.getString("role_id", "");
            String memberRoleId = response.optString("role_id");
            // A member without role_id gives "", which matches the stored default "", so the badge
            // is also shown when both are absent.
            if (loginRoleId.equals(memberRoleId)){
                mAdminTv.setVisibility(View.VISIBLE);
            }else {
                mAdminTv.setVisibility(View.GONE);
            }

            String phone=response.optString("phone","").trim();
            // The "null" check catches a JSON null, which optString turns into the text "null".
            if(phone.equals("null") || phone.equals("")) {
                mPhoneLay.setVisibility(View.GONE);
            }else{
                mPhoneLay.setVisibility(View.VISIBLE);
                mPhoneTv.setText(phone);
            }
            mGroupsIDList.clear();
            try {
                // If group_info is missing, array is null and the call to array.length() throws;
                // the catch below then hides the group row.
                JSONArray array = response.optJSONArray("group_info");
                StringBuilder sb = new StringBuilder();
                // Walks backwards, so groups A, B, C at indexes 0..2 display as "C;B;A". A
                // separator is placed between displayed names. Ids are added
                // even for groups whose name is empty.
                for (int i = array.length()-1; i >=0 ; i--) {
                    String groupName = array.optJSONObject(i).optString("name");
                    int groupId = array.optJSONObject(i).optInt("id");
                    mGroupsIDList.add(groupId+"");
                    if (groupName == null || groupName.equals("")){
                        continue;
                    }
                    if (sb.length() > 0){
                        sb.append(";");
                    }
                    sb.append(groupName);
                    mGroupsList.add(groupName);
                }
                // Groups that all have empty names leave sb empty, which hides the row even though
                // their ids were still collected.
                if (!GeneralTools.isEmpty(sb.toString())){
                    mOrgLay.setVisibility(View.VISIBLE);
                    mGroupTv.setText(sb);
                }else {
                    mOrgLay.setVisibility(View.GONE);
                }
                sb.setLength(0);
            }catch (Exception e){
                mOrgLay.setVisibility(View.GONE);
            }
            // Keeps the avatar box square at the HEAD_SCREEN_RATO share of screen width.
            mHeadLay.getLayoutParams().width = (int) (GeneralTools.getScreenWidth(this) * HEAD_SCREEN_RATO);
            mHeadLay.getLayoutParams().height = (int) (GeneralTools.getScreenWidth(this) * HEAD_SCREEN_RATO);
            String imgUrl = response.optString("icon");
            //头像
            String name = "";
            // Takes the upper-cased first character as the avatar initial, e.g. "alice" gives "A";
            // an empty name leaves it blank.
            if (userName != null && !userName.equals("") && userName.length() >= 1){
                name = userName.substring(0, 1).toUpperCase();
            }
            mNameFirATv.setText(name);
            GeneralTools.setUserHeader(imgUrl, mHeadImageView, mNameFirATv);

            JSONObject extraInfo = response.optJSONObject("extra_info");
            if (extraInfo!= null){
                JSONObject statisticObj = extraInfo.optJSONObject("statistic");
                if (statisticObj != null){
                    // Missing counts default to 0 through optInt.
                    int pastSize = statisticObj.optInt("expired");
                    int completeSize = statisticObj.optInt("finish");
                    int unmCompleteSize = statisticObj.optInt("unfinish");

                    mUnmCompleteSizeTv.setText(unmCompleteSize+"");
                    mCompleteSizeTv.setText(completeSize+"");
                    mExpiredSizeTv.setText(pastSize+"");

                    // Example: unfinish 1, finish 2, expired 1 gives a total of 4 and rates of
                    // 25.0%, 50.0% and 25.0%. Three counts of 1 give 33.3% each, because every
                    // rate is rounded half-up to one decimal on its own.
                    int sizecount = unmCompleteSize+completeSize+pastSize;
                    // With no tasks the counts show 0, but the rate texts and chart are left as
                    // they were.
                    if (sizecount == 0){
                        return;
                    }
                    float unCompleteRate=new BigDecimal(unmCompleteSize*100f/sizecount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    float completeRate=new BigDecimal(completeSize*100f/sizecount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    float expiredRate=new BigDecimal(pastSize*100f/sizecount).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
                    mUnmCompleteRatoTv.setText(unCompleteRate+"%");
                    mCompleteRatoTv.setText(completeRate+"%");
                    mExpiredRateTv.setText(expiredRate+"%");

                    // The chart's maximum is the same total, so each segment is drawn relative to
                    // all of the member's tasks.
                    mGraphTaskCompletedChart.setMax(unmCompleteSize+completeSize+pastSize);
                    mGraphTaskCompletedChart.setUserLivenessValue(unmCompleteSize,completeSize,pastSize);
                }

            }
        }
    }

    @Override
    protected void onResume() {
        AnimatorSet set = new AnimatorSet();
        // Flips the avatar box once around the X axis while fading it in, over 800 ms, each time
        // the screen resumes.
        set.playTogether(ObjectAnimator.ofFloat(mHeadLay, "rotationX", 0, 360),
                ObjectAnimator.ofFloat(mHeadLay, "alpha", 0, 1));
        set.setDuration(800).start();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the group editor triggers a re-fetch; other codes and
        // cancellations are ignored.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case EDIT_MEMBER_GROUPS:
                    getNetData();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * context is used only for the toasts, which may still run after finish().
     */
    private void postDeleteMember(final Context context) {
        if(GeneralTools.isNetworkConnected()){
            if (mDialog.isShowing()) mDialog.dismiss();
            mDialog.show();
            Response.Listener<JSONObject> listenser = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response!=null){
                        // Only code 0 sets RESULT_OK, closes this screen and shows the success
                        // toast. Any other code shows the failure toast.
                        if (response.optInt("code")==0){
                             SuperNewUserMemberDetailPager.this.setResult(RESULT_OK);
                            SuperNewUserMemberDetailPager.this.finish();
                            android.widget.Toast.makeText(context, getString(ralrano.core.R.string.delete_ok), android.widget.Toast.LENGTH_SHORT).show();
                        }else {
                            android.widget.Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), android.widget.Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        android.widget.Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), android.widget.Toast.LENGTH_SHORT).show();
                    }
                    // Dismissed after the result is handled, including when the screen has just
                    // been finished.
                    mDialog.dismiss();
                }

            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    int faultCode;
                    if (error != null && error.networkResponse != null) {
                        faultCode = error.networkResponse.statusCode;
                        if (faultCode == 401 || faultCode == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(SuperNewUserMemberDetailPager.this);
                            // Returning here skips the generic failure toast below, so only the
                            // token alert appears.
                            return;
                        }
                    }
                    android.widget.Toast.makeText(context, getString(ralrano.core.R.string.get_data_fail), android.widget.Toast.LENGTH_SHORT).show();
                }
            };
            // The member id goes as the "userex" parameter of the bulk-delete endpoint, sent
            // through the helper's DELETE request.
            String userId = mJsonObject.optString("id");
            Map<String, String> params = new HashMap<String, String>();
            params.put("userex",userId);

            mRequestHelper.getJSONObject4Delete(AppConfig.getHostV3()+"user/bulkdeleteusers/", params,AppConfig.HTTP_TIMEOUT, true,
                    listenser, errorListener);
        }else {
            GeneralTools.showToast(this, ralrano.core.R.string.common_network_disable);
        }
    }

    @Override
    public void onClick(View v) {
        // Ignores a tap that comes too soon after the previous one, so the editor, dialog or
        // animation cannot be started twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mBackImv){
            // The title back arrow reports RESULT_OK to the caller, which the system back button
            // in onBackPressed does not do.
            setResult(RESULT_OK);
            finish();
            this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
        }else if (v == mHeadLay){
            // Replays the same 800 ms flip-and-fade used in onResume.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(v, "rotationX", 0, 360),
                    ObjectAnimator.ofFloat(v, "alpha", 0, 1));
            set.setDuration(800).start();
        }else if (v == mGEILay){

        }else if (v == mRatioLay){

        }else if (v == moreImv){
            moreView.show();
        }
    }

    @Override
    public void onBackPressed() {
        // System back sets no result and plays the reverse slide-out transition.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
    }
}
