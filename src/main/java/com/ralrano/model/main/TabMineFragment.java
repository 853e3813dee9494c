/*
 * Builds the "mine" tab: a list whose header shows the user's avatar, name, points score and
 * count, with a ranking table below, plus entries for settings, admin or task pages and customer
 * chat. initData builds all views once from the root layout inflated in onCreate, and onCreateView
 * hands back that same root. From the second onResume on, getUserScoreInfo fetches the score and,
 * only after it succeeds, getGeiRankDatas fetches the rankings. The rankings fill the shared
 * mGeiRankList, which the adapter renders in a short or a long mode according to mIsShowAll.
 * Avatar changes arrive through the static listeners proxy, which the fragment joins in onCreate
 * and leaves in onDestroy.
 */
package com.ralrano.model.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.mobiletask.MPSMobileTaskPager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.model.settings.MPSUserSettingPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click handler for every clickable view it creates, and as an avatar-change
 * listener so the header image can be updated from elsewhere.
 */
public class TabMineFragment extends Fragment implements View.OnClickListener, OnHeadChangeListener {
    public static final String TAG = "TabMineFragment";
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so its contents
     * always match what the list shows once the adapter is notified.
     */
    private List<JSONObject> mGeiRankList = new ArrayList<JSONObject>();

    private RoundedImageView mHeadIcon;
    private TextView mIcon;
    private TextView mName;
    private TextView mGEIScore;
    private TextView mGeiConut;
    private TextView mFootName;
    private ImageView mFootIcon;
    private ImageView mScoreDetail;
    private LinearLayout mFootClickLayout;
    private LinearLayout mLenovoEmailLayout;//品牌商新加邮箱入口

    private View mHeadView;
    private ListView mRankList;
    boolean mIsAdmin;
    boolean mIsMobileTask;
    private RelativeLayout mGoAdmin;
    private boolean mIsShowAll = false;
    private RelativeLayout mUserLayout;
    private RelativeLayout mRootLayout;
    private MineGeiRankAdapter mRankAdapter;

    /**
     * Raw "around_me" array from the last ranking response; the short view takes at most its first
     * five entries.
     */
    private JSONArray mRankArray;
    /**
     * Raw "rank_detail" array from the last ranking response; null when the response lacks it, in
     * which case the long view cannot be opened.
     */
    private JSONArray mRank30;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private ImageView mSettingIcon;
    private LinearLayout mCustomLayout;
    /**
     * False until the first onResume has passed, so that first resume makes no score request;
     * every later resume refetches.
     */
    private boolean mIsRefresh = false;

    /**
     * Static, so one proxy is shared by every instance of this fragment; each instance must remove
     * itself in onDestroy or the proxy keeps holding it.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(OnHeadChangeListener.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);

        // The root is inflated once per fragment instance rather than in onCreateView, so its
        // views and list state survive view recreation.
        mRootLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.tab_mine_content_pager, null);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, and Android throws if a view that still has a parent is
        // added again; detaching the reused root from its old container avoids that when the view
        // is rebuilt.
        ViewGroup parent = (ViewGroup)mRootLayout.getParent();
        if(parent != null){
            parent.removeView(mRootLayout);
        }
        return mRootLayout;
    }


    protected void initData() {
        // The helper is obtained under this fragment's TAG, and cancelRequest on it is used both
        // when the wait dialog is cancelled and in onDestroy.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {

                    @Override
                    public void onCancel() {
                        mRequestHelper.cancelRequest();
                    }
                });
        mRankList = (ListView) mRootLayout.findViewById(R.id.gei_lv);

        mHeadView = LayoutInflater.from(getActivity()).inflate(R.layout.tab_mine_content_head, null);
        mHeadIcon = (RoundedImageView) mHeadView.findViewById(R.id.tab_mine_icon_headIcon);
        mIcon = (TextView) mHeadView.findViewById(R.id.tab_mine_icon_tv);
        mName = (TextView) mHeadView.findViewById(R.id.tab_mine_username);
        mGEIScore = (TextView) mHeadView.findViewById(R.id.tab_mine_gei_score);
        mGeiConut = (TextView) mHeadView.findViewById(R.id.tab_mine_gei_conut);
        mUserLayout = (RelativeLayout) mHeadView.findViewById(R.id.tab_mine_user_layout);
        mFootClickLayout = (LinearLayout) mHeadView.findViewById(R.id.gei_rank_bottom_layout);
        mFootName = (TextView) mHeadView.findViewById(R.id.tv_bottom_name);
        mFootIcon = (ImageView) mHeadView.findViewById(R.id.type_bottom_icon);
        mScoreDetail = (ImageView) mHeadView.findViewById(R.id.score_detail_tv);

        mFootName.setText(R.string.gei_user_rank_show_30);
        mFootClickLayout.setOnClickListener(this);
        mUserLayout.setOnClickListener(this);
        mScoreDetail.setOnClickListener(this);

        // The header is attached before setAdapter, which older Android versions require for list
        // headers.
        mRankList.addHeaderView(mHeadView);
        // An empty saved icon URL makes setUserHeader fall back to a text avatar built from the
        // display name.
        String url = Preferences.getString("icon", "");
        setUserHeader(url);
        mName.setText(AppConfig.getShowName());

        mSettingIcon = (ImageView) mRootLayout.findViewById(R.id.tab_mine_setting);
        mCustomLayout = (LinearLayout) mRootLayout.findViewById(R.id.go_to_customer);
        mSettingIcon.setOnClickListener(this);
        mCustomLayout.setOnClickListener(this);
        //个性化客服
                if (AppConfig.getPackage().equals(AppConfig.PORTQHD_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.ITVALUE_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.VW_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.GJN_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.XTE_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.EDUQX_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.YYZC_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.SZDS_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.LEVOKE_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.RYBBABY_PACKAGE)
            || AppConfig.getPackage().equals(AppConfig.RAINIER_PACKAGE)){
            // The customer-chat entry is hidden for the listed package constants and shown for
            // every other package.
            mCustomLayout.setVisibility(View.GONE);
        }else {
            mCustomLayout.setVisibility(View.VISIBLE);
        }

        mLenovoEmailLayout = (LinearLayout) mRootLayout.findViewById(R.id.email_layout);
        // Only this one package shows the email entry; for others the layout's own default
        // visibility stands, since no GONE is set here.
        if (AppConfig.getPackage().equals(AppConfig.LENOVO_LOS_PACKAGE)){
            mLenovoEmailLayout.setVisibility(View.VISIBLE);
        }
        // The expand/collapse footer stays hidden until a ranking response with a non-empty
        // "around_me" arrives.
        mFootClickLayout.setVisibility(View.GONE);
        // An empty placeholder object has no "user_name", so the adapter draws the empty-state
        // layout until real rankings replace it.
        mGeiRankList.add(new JSONObject());
        mRankAdapter = new MineGeiRankAdapter(getActivity(), mGeiRankList);
        mRankList.setAdapter(mRankAdapter);



        mGoAdmin = (RelativeLayout) mRootLayout.findViewById(R.id.tab_mine_toadmin);
        // The admin entry is shown if either preference is true; which page it opens is decided
        // again at click time in onClick.
        mIsAdmin = Preferences.getBoolean("admin_permisson", false);
        mIsMobileTask = Preferences.getBoolean("can_plan", false);
        if(mIsAdmin || mIsMobileTask)
            mGoAdmin.setVisibility(View.VISIBLE);
        else{
            mGoAdmin.setVisibility(View.GONE);
        }
        mGoAdmin.setOnClickListener(this);
    }

    public void setUserHeader(String url) {
        // A non-empty URL shows the network image, with the default icon used for the loading and
        // failure cases; otherwise the image view is hidden and the text avatar is shown instead.
        if(!GeneralTools.isEmpty(url)){
            mHeadIcon.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.GONE);
            MPSImageLoader.showHttpImage(url, mHeadIcon, R.drawable.user_default_icon,
                    R.drawable.user_default_icon, R.drawable.user_default_icon);
        }else{
            mHeadIcon.setVisibility(View.GONE);
            mIcon.setVisibility(View.VISIBLE);
            GeneralTools.showDefaultHeader(mIcon, AppConfig.getShowName(), true);
        }
    }

    /**
     * 请求用户积分信息和排名信息
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void getUserScoreInfo(){
        // On success, formats the score to two decimals, for example 7.5 as "7.50" and 3 as
        // "3.00", and then chains the ranking request. A missing "score" key throws from
        // getDouble, which is caught here, so neither the count nor the rankings are updated in
        // that case.
        Response.Listener l = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if(response != null){
                    try {
                        double score = response.getDouble("score");
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        String result = decimalFormat.format(score);
                        mGEIScore.setText(getString(R.string.goldfish_mine_gei_score, result));

                        // optInt yields 0 when "total_count" is absent, so the count line still
                        // renders.
                        int conut = response.optInt("total_count");
                        mGeiConut.setText(getString(R.string.goldfish_mine_gei_count) + conut);
                        getGeiRankDatas();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 and 403 produce a visible reaction, the token-expired alert; any other
                // failure, or one without a network response, leaves the header as it was.
                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "statistic/points/";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT,
                true, l, el);

    }

    /**
     * Requests the ranking lists and rebuilds the list. It keeps the current expanded or collapsed
     * mode unless the long list is missing, and does nothing visible unless "around_me" is
     * non-empty.
     */
    private void getGeiRankDatas() {
        Response.Listener l = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try{
                    if (response != null) {
                        mRankArray = response.optJSONArray("around_me");
                        mRank30 = response.optJSONArray("rank_detail");

                        if(mRankArray != null && mRankArray.length() > 0) {
                            // If the user had expanded the list but the new response has no
                            // "rank_detail", the view falls back to collapsed mode first; this
                            // clears mIsShowAll, so the branch below takes the five-entry path.
                            if(mIsShowAll && mRank30 == null){
                                showLessGeiRank();
                            }
                            mGeiRankList.clear();
                            if(mIsShowAll){
                                // In expanded mode at most the first 30 entries are kept; a
                                // 45-entry "rank_detail" yields 30 rows.
                                for(int i = 0; i < mRank30.length(); i++){
                                    if(i < 30) {
                                        mGeiRankList.add(mRank30.getJSONObject(i));
                                    }
                                }
                            }else {
                                for (int i = 0; i < mRankArray.length(); i++) {
                                    if (i < 5) {
                                        mGeiRankList.add(mRankArray.getJSONObject(i));
                                    }
                                }
                            }
                            // A fresh adapter is set over the same backing list, which also resets
                            // the list to its new contents.
                            mRankAdapter = new MineGeiRankAdapter(getActivity(), mGeiRankList);
                            mRankList.setAdapter(mRankAdapter);
                            mFootClickLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){

                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            }
        };

        String url = AppConfig.getHost() + "statistic/points/list/";
        mRequestHelper.getJSONObject4Get(url,
                AppConfig.HTTP_TIMEOUT,
                true, l, el);
    }

    /**
     * 显示所有Gei排名
     */
    private void showAllGeiRank() {
        try {
            // Without a "rank_detail" array the toggle does nothing, and the footer keeps its
            // collapsed label and icon.
            if(mRank30 != null) {
                mIsShowAll = true;
                mGeiRankList.clear();

                // Unlike the refresh path, this copies every entry of "rank_detail" without the 30
                // limit.
                for(int i = 0; i < mRank30.length(); i++){
                    mGeiRankList.add(mRank30.getJSONObject(i));
                }

                mRankAdapter.notifyDataSetChanged();
                mFootIcon.setImageResource(R.drawable.ic_v4_arrow_up_white);
                mFootName.setText(ralrano.core.R.string.gei_user_rank_show_less);
            }
        }catch (Exception e){

        }
    }

    /**
     * 显示部分Gei排名
     */
    private void showLessGeiRank() {
        // Switches to collapsed mode: keeps at most the first five "around_me" entries, scrolls
        // back to the top and restores the expand label and icon. It assumes mRankArray is set; if
        // it is not, the exception is swallowed.
        try{
            mIsShowAll = false;
            mGeiRankList.clear();

            for (int i = 0; i < mRankArray.length(); i++) {
                if (i < 5)
                    mGeiRankList.add(mRankArray.getJSONObject(i));
            }

            mRankAdapter.notifyDataSetChanged();
            mRankList.setSelection(0);
            mFootIcon.setImageResource(R.drawable.ic_v4_arrow_down_white);
            mFootName.setText(R.string.gei_user_rank_show_30);
        }catch (Exception e){

        }
    }

    @Override
    public void onClick(View v) {
        // Debounces rapid repeated taps before any navigation happens.
        if (GKUtils.isFastDoubleClick())
            return;
        if(v == mGoAdmin){
            // Permissions are read again from preferences at click time, so changes made after
            // initData apply. Admin takes precedence: a user with both flags goes to the admin
            // page, and with neither flag the tap does nothing.
            mIsAdmin = Preferences.getBoolean("admin_permisson", false);
            mIsMobileTask = Preferences.getBoolean("can_plan", false);
            if (mIsAdmin){
                Intent adminIntent = new Intent(getActivity(), MPSSuperPager.class);
                startActivity(adminIntent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);

            }else if (mIsMobileTask){
                Intent mobiletaskIntent = new Intent(getActivity(), MPSMobileTaskPager.class);
                startActivity(mobiletaskIntent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        }else if(v == mFootClickLayout){
            // The footer toggles between the collapsed five-row view and the expanded ranking view
            // based on the current mode.
            if(mIsShowAll)
                showLessGeiRank();
            else
                showAllGeiRank();
        }
        else if(v == mUserLayout){
            Intent intent = new Intent(getActivity(), MPSUserSettingPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }else if(v == mSettingIcon){
            Intent settingIntent = new Intent(getActivity(), MPSSettingPager.class);
            startActivity(settingIntent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        }else if(v == mScoreDetail){
            getScoreRulesInfo();
        }else if(v == mCustomLayout){
            // Collects the client details handed to the chat SDK: display name, saved avatar URL
            // and phone, plus the saved username under a key written as an escaped string.
            Map<String,String> clientInfo = new HashMap<String, String>();
            clientInfo.put("name",AppConfig.getShowName());//顾客昵称为姓名
            clientInfo.put("avatar",Preferences.getString("icon",""));//顾客头像
            clientInfo.put("tel",Preferences.getString("phone",""));//设置为手机号
            clientInfo.put("\u8d26\u53f7", Preferences.getString("username",""));
            String appVerName = null;
            // The app-version entry is added only when the package lookup succeeds; on
            // NameNotFoundException the chat still opens without it.
            try {
                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                appVerName = info.versionName;
                //来源
                clientInfo.put("\u6765\u81ea", getString(com.vhall.ims.R.string.app_name) + " V" + appVerName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }


            // The saved user id serves as the chat's customized id, so the same account maps to
            // the same chat identity; an empty string is passed when none is saved.
            Intent intent = new MQIntentBuilder(getActivity())
                    .setCustomizedId(Preferences.getString("u_id", ""))
                    .setClientInfo(clientInfo)
                    .build();
            startActivity(intent);
        }
    }

    public void getScoreRulesInfo(){
        // Dismissing before showing ensures a single visible wait dialog even if a previous
        // request's dialog is still up.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog.show();
        }
        // Both the success and the error path dismiss the wait dialog before anything else, so it
        // never stays up after the request ends.
        Response.Listener l = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                try {
                    if (response != null) {
                        showWhatGei(response);
                    }else {
                        Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener el = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                // Every failure shows the generic "get data failed" toast, and 401 or 403
                // additionally shows the token-expired alert.
                Toast.makeText(getActivity(), ralrano.core.R.string.common_get_data_failed, Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    switch (error.networkResponse.statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        String url = AppConfig.getHost() + "statistic/points/rules/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, l, el);
    }

    /**
     * Builds the points-rules dialog text from four format strings filled with values from the
     * rules response. Any missing key gives a null array, and any array too short gives a
     * JSONException; both are caught below and reported with a toast instead of a dialog.
     */
    protected void showWhatGei(JSONObject json){
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.what_tei_dialog, null);
        TextView dialogText = (TextView)view.findViewById(com.vhall.vod.R.id.content);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            // The first message takes element 0 of each per-action array.
            String messageA = getString(ralrano.core.R.string.score_detail_rules_1,
                    json.optJSONArray("rewardpointsinitvalue").getString(0),//积分初始分数
                    json.optJSONArray("activityrecord").getString(0),//报名的分数
                    json.optJSONArray("commenttonews").getString(0),//评论的分数
                    json.optJSONArray("praisetonews").getString(0),//点赞的分数
                    json.optJSONArray("usersharenews").getString(0),//分享的分数
                    json.optJSONArray("plane").getString(0),//参加计划
                    json.optJSONArray("planediscuss").getString(0),//讨论计划
                    json.optJSONArray("praisetoplanediscussion").getString(0));//赞计划讨论
            // The per-module arrays "course", "newexam", "notice", "survey", "mobiletask" and
            // "lightapp" must hold at least four elements. Their element 3 fills this message,
            // element 2 the next one and element 1 the last.
            String messageB = getString(ralrano.core.R.string.score_detail_rules_2,
                    json.optJSONArray("course").getString(3),   //课程
                    json.optJSONArray("newexam").getString(3),  //考试
                    json.optJSONArray("notice").getString(3),   //公告
                    json.optJSONArray("survey").getString(3),   //问卷
                    json.optJSONArray("mobiletask").getString(3),//作业
                    json.optJSONArray("lightapp").getString(3)); //应用中心
            String messageC = getString(ralrano.core.R.string.score_detail_rules_3,
                    json.optJSONArray("course").getString(2),  //课程
                    json.optJSONArray("newexam").getString(2), //考试
                    json.optJSONArray("notice").getString(2),  //公告
                    json.optJSONArray("survey").getString(2),  //问卷
                    json.optJSONArray("mobiletask").getString(2),//作业
                    json.optJSONArray("lightapp").getString(2));//应用中心
            String messageD = getString(ralrano.core.R.string.score_detail_rules_4,
                    json.optJSONArray("course").getString(1),   //课程
                    json.optJSONArray("newexam").getString(1),  //考试
                    json.optJSONArray("notice").getString(1),   //公告
                    json.optJSONArray("survey").getString(1),   //问卷
                    json.optJSONArray("mobiletask").getString(1),//作业
                    json.optJSONArray("lightapp").getString(1));//应用中心
            builder.append(messageA);
            builder.append(messageB);
            builder.append(messageC);
            builder.append(messageD);

            // Colors the text up to and including the first colon; for a message starting "Rules:
            // ..." the colon is at index 5, so size1 is 6 and "Rules:" is covered. With no colon,
            // indexOf returns -1 and the span is empty.
            int size1 = messageA.indexOf(":") + 1;
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, size1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            dialogText.setText(builder);
            MPSCustom1BDialog.Builder dialogbuilder = new MPSCustom1BDialog.Builder(
                    getActivity());
            dialogbuilder.setCustomView(view);
            dialogbuilder.setOnPositiveClickListener(
                    ralrano.core.R.string.dialog_btn_know,
                    new MPSAlertInterface.PositiveClickListener() {
                        @Override
                        public void onPositiveClick(Dialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialogbuilder.create().show();

        } catch (Exception e) {
            // Shows a fixed error message, written as an escaped string, whenever the rules cannot
            // be formatted or the dialog cannot be built.
            Toast.makeText(getActivity(), "\u83b7\u53d6\u79ef\u5206\u89c4\u5219\u4fe1\u606f\u9519\u8bef!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Caches a ranking row's child views on the row itself so that recycled rows skip
     * findViewById.
     */
    private class ViewHolder {
        LinearLayout rankLayout;
        TextView name;
        TextView rankNum;
        TextView score;
        ImageView typeIcon;
    }

    /**
     * Renders a ranking entry as either an empty-state view or a ranked row, reading mIsShowAll
     * and the display name from the enclosing fragment.
     */
    public class MineGeiRankAdapter extends ArrayAdapter<JSONObject> {
        private Context mContext;

        public MineGeiRankAdapter(Context context, List<JSONObject> objects) {
            super(context, 0, objects);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            JSONObject rankObj = getItem(position);
            // An entry without a "user_name", such as the placeholder added in initData, is drawn
            // with the empty layout and is not recycled through the holder.
            String userName = rankObj.optString("user_name");

            if (TextUtils.isEmpty(userName)) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                return convertView = inflater.inflate(R.layout.v4_gei_rank_empty_view, null);
            } else {
                ViewHolder holder;
                if (convertView == null) {
                    holder = new ViewHolder();
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.v4_gei_rank_item, null);
                    holder.name = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.rankNum = (TextView) convertView.findViewById(R.id.tv_num);
                    holder.typeIcon = (ImageView) convertView.findViewById(R.id.type_icon);
                    holder.score = (TextView) convertView.findViewById(R.id.tv_score);
                    holder.rankLayout = (LinearLayout) convertView.findViewById(R.id.gei_rank_layout);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // In expanded mode the first three positions get distinct rank icons and every
                // later position gets a shared fourth icon. Positions here are adapter positions,
                // so the list header is not counted.
                if(mIsShowAll) {
                    holder.typeIcon.setVisibility(View.VISIBLE);
                    if (position == 0)
                        holder.typeIcon.setImageResource(R.drawable.ic_v4_gei_rank_1);
                    else if (position == 1)
                        holder.typeIcon.setImageResource(R.drawable.ic_v4_gei_rank_2);
                    else if (position == 2)
                        holder.typeIcon.setImageResource(R.drawable.ic_v4_gei_rank_3);
                    else
                        holder.typeIcon.setImageResource(R.drawable.ic_v4_gei_rank_4);
                }

                else
                    holder.typeIcon.setVisibility(View.GONE);
                holder.rankNum.setText(rankObj.optString("rank"));

                // The row whose name equals the current display name is drawn in red; all other
                // rows are white. Colors are set on every bind because recycled rows may carry the
                // previous row's color.
                if (AppConfig.getShowName().equals(userName)) {
                    holder.name.setTextColor(Color.RED);
                    holder.rankNum.setTextColor(Color.RED);
                    holder.score.setTextColor(Color.RED);
                } else {
                    holder.name.setTextColor(Color.WHITE);
                    holder.rankNum.setTextColor(Color.WHITE);
                    holder.score.setTextColor(Color.WHITE);
                }
                holder.name.setText(userName);
                try {
                    // A missing or non-numeric "score" leaves the score text as it was, which on a
                    // recycled row is the previous row's value.
                    double score = rankObj.getDouble("score");
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    String result = decimalFormat.format(score);
                    holder.score.setText(result + getString(ralrano.core.R.string.gei_user_rank_score));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Rows alternate between two background tints by position parity: positions 0, 2
                // and 4 get the first tint, and 1, 3 and 5 the second.
                if(position % 2 == 0){
                    holder.rankLayout.setBackgroundColor(Color.parseColor("#4c595959"));
                }else{
                    holder.rankLayout.setBackgroundColor(Color.parseColor("#1a575757"));
                }

                return convertView;
            }
        }
    }

    @Override
    public void onResume() {
        // The refresh runs before super.onResume, so the request starts as soon as the fragment
        // resumes; responses update the views asynchronously.
        if(mIsRefresh){
            getUserScoreInfo();
        }else{
            mIsRefresh = true;
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cancels pending requests so their callbacks no longer touch this fragment's views or its
        // activity after destruction.
        mRequestHelper.cancelRequest();
        // Removing this instance from the static proxy lets a destroyed fragment be released and
        // stops it from receiving avatar updates.
        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onHeadChanged(String url) {
        setUserHeader(url);
    }
}
