package com.ralrano.model.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.MPSMonitorProxy;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.mobiletask.MPSMobileTaskPager;
import com.ralrano.model.settings.MPSSettingPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SettingUserView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;

import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的Fragment界面
 */
public class TabMineCRTCFragment extends Fragment implements View.OnClickListener, OnHeadChangeListener{

    /**
     * Mine tab with the user header, settings, a customer-service chat entry and an entry to the
     * admin or mobile-task pages.
     */
    public static final String TAG = "TabMineCRTCFragment";

    private VolleyRequestHelper mRequestHelper;

    private SettingUserView mSettingUserView;

    private View mCustomLayout;
    private View mSettingView;
    private MPSWaitDialog mDialog;
    private RelativeLayout mRootLayout;
    private RelativeLayout mGoAdmin;
    boolean mIsAdmin;
    boolean mIsMobileTask;
    /**
     * Static, so every instance shares one proxy. onCreate registers each instance for head-image
     * changes.
     */
    public static MPSMonitorProxy listeners = new MPSMonitorProxy(
            OnHeadChangeListener.class);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listeners.addListener(this);
        // The root is inflated once per fragment instance and returned from every onCreateView, so
        // views and listeners set in initData survive view recreation.
        mRootLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.tab_mine_crtc_pager, null);
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A reused root may still hang on the previous container. It is detached first because
        // adding a view that already has a parent throws IllegalStateException.
        ViewGroup rootParent = (ViewGroup) mRootLayout.getParent();
        if (rootParent != null) {
            rootParent.removeView(mRootLayout);
        }
        return mRootLayout;
    }

    protected void initData() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                // Cancelling the wait dialog cancels this helper's pending requests.
                mRequestHelper.cancelRequest();
            }
        });

        mSettingUserView = (SettingUserView) mRootLayout.findViewById(R.id.user_layout);
        mSettingUserView.showTitle(false);

        mCustomLayout = mRootLayout.findViewById(R.id.go_to_customer);
        mCustomLayout.setOnClickListener(this);
        mSettingView = mRootLayout.findViewById(R.id.tab_mine_setting);
        mSettingView.setOnClickListener(this);
        mGoAdmin = (RelativeLayout) mRootLayout.findViewById(R.id.tab_mine_toadmin);
        // The entry is shown when the user has either the admin or the plan flag.
        mIsAdmin = Preferences.getBoolean("admin_permisson", false);
        mIsMobileTask = Preferences.getBoolean("can_plan", false);
        if (!mIsAdmin && !mIsMobileTask) {
            mGoAdmin.setVisibility(View.GONE);
        } else {
            mGoAdmin.setVisibility(View.VISIBLE);
        }
        mGoAdmin.setOnClickListener(this);
        getAppendUserAttributes();
    }

    @Override
    public void onClick(View v) {

        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mGoAdmin) {
            // The flags are read again on click. Admin wins over mobile task, and if both flags
            // are now false the click does nothing.
            mIsAdmin = Preferences.getBoolean("admin_permisson", false);
            mIsMobileTask = Preferences.getBoolean("can_plan", false);
            if (mIsAdmin) {
                // 管理
                Intent intent = new Intent(getActivity(), MPSSuperPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            } else if (mIsMobileTask) {
                // 移动任务
                Intent intent = new Intent(getActivity(), MPSMobileTaskPager.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        } else if (v == mSettingView) {
            // 设置
            Intent intent = new Intent(getActivity(), MPSSettingPager.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
        } else if (v == mCustomLayout) {

            // Client info for the customer-service chat. Name, icon, phone and username default to
            // "" when not stored.
            Map<String, String> clientInfo = new HashMap<String, String>();
            clientInfo.put("name", AppConfig.getShowName());
            clientInfo.put("avatar", Preferences.getString("icon", ""));
            clientInfo.put("tel", Preferences.getString("phone", ""));
            clientInfo.put("账号", Preferences.getString("username", ""));
            try {
                PackageManager packageManager = getActivity().getPackageManager();
                // If the package lookup fails, the app-name-and-version entry is left out and the
                // chat still opens.
                PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                clientInfo.put("来自", getString(com.vhall.ims.R.string.app_name) + " V" + packInfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Intent intent = new MQIntentBuilder(getActivity()).
                    setCustomizedId(Preferences.getString("u_id", "")).
                    setClientInfo(clientInfo).
                    build();
            startActivity(intent);
        }
    }

    private void getAppendUserAttributes() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A null response is ignored. A missing organization is set as "", and attributes
                // are set only when the array is present.
                if(response != null){
                    String organization = response.optString("organization");
                    mSettingUserView.setUserOrganization(organization);

                    JSONArray attributeArray = response.optJSONArray("attributes");
                    if(attributeArray != null) {
                        mSettingUserView.setUserAppendAttributes(attributeArray);
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(null == error || null == error.networkResponse){
                    return ;
                }

                int statusCode = error.networkResponse.statusCode;
                switch(statusCode){
                    case 401:
                    case 403:
                        LogicUtils.getInstance().showAlertAfterTokenExpired(getActivity());
                        break;
                }
            }
        };

        // "ue_id" is a different key from "u_id", which the chat uses as its customized id. With
        // no stored id the URL ends in "flat//".
        String userId = Preferences.getString("ue_id", "");
        String url = AppConfig.getHost() + "user/account/flat/" + userId + "/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    @Override
    public void onDestroy() {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        listeners.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onHeadChanged(String filePath) {
        mSettingUserView.setUserHeader(filePath);
    }
}
