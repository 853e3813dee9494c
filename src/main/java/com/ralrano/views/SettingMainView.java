/*
 * Builds the settings screen as a custom layout. The constructor inflates the layout, binds its
 * controls and fills them from stored preferences, and one click handler then routes taps. Menu,
 * head, theme, more and about taps go to an OnMainComponentClickListener supplied by the host.
 * Push, the daily reminder, the hotline and logout are handled here. The reminder time is kept in
 * preferences as minutes since midnight and scheduled as a single AlarmManager broadcast, which is
 * cancelled and re-armed on each save. Logout posts the device id to the server and then, whatever
 * the result, clears user data and restarts at the login page.
 */
package com.ralrano.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.AppManager;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.WheelView;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;
import ralrano.core.component.UISwitchButton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be created with an Activity context, because the back button casts mContext to Activity to
 * finish it.
 */
public class SettingMainView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = SettingMainView.class.getSimpleName();

    /**
     * Host callbacks. While this is null, onClick returns early, so no control on this screen
     * reacts, including the reminder and hotline ones.
     */
    private OnMainComponentClickListener mListener;
    private Context mContext;

    private RoundedImageView mHeadIcon;
    private TextView mHeadDefaultIcon;
    private TextView mUsername, mMobileNum;
    private TextView mVersionCode, mServiceHotline;
    private View mHotlineView;

    private RelativeLayout mTitleLeftBtn;
    private ImageView mTitleBackBtn;
    private TextView mTitleCenterText;


    private RelativeLayout mHeadArea, mThemeArea, mMoreArea, mVersonLayout;
    private RelativeLayout mAboutUsArea, mAlarmBtn;
    private UISwitchButton mPushSwitch,mAlarmSwitch;
    private TextView mLogoutBtn;
    private WheelView mWheelView_hour,mWheelView_min;
    private LinearLayout mAlarmLayout;
    private TextView mSetting_alarm_cancel,mSetting_alarm_ok,mSetting_alarm_time;
    /**
     * True while the time-picker panel is shown. It blocks About Us and logout taps so they cannot
     * fire underneath the panel. Only setAlarmLayout keeps it in step with the panel's visibility.
     */
    private boolean mIsAlarmShow = false;

    /**
     * Request helper tagged with this class name. The wait dialog's cancel calls cancelRequest on
     * it, so backing out of the logout wait drops the pending call.
     */
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;

    /**
     * Display name read once in initViews. setUserHeader uses it to draw the text-based default
     * avatar, so it must be set before the first setUserHeader call.
     */
    private String mShowName;

    public SettingMainView(Context context) {
        this(context, null);
    }

    public SettingMainView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so every creation path inflates and binds the views.
     */
    public SettingMainView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews(context);
    }

    public void setOnMainComponentClickListener(OnMainComponentClickListener listener) {
        mListener = listener;
    }

    /**
     * Order matters here. The layout is inflated into this view before any findViewById, mShowName
     * is read before setUserHeader, and both wheels get adapters before their current items are
     * set from the saved time.
     */
    private void initViews(Context con) {
        LayoutInflater inflater =(LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.v4_setting_main, this, true);

        mContext = con;
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // The wait dialog is cancelable, and cancelling it aborts the in-flight logout request
        // through mRequestHelper.
        mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mAlarmLayout = (LinearLayout) findViewById(R.id.ll_alarmsetting_select_time);
        mWheelView_hour = (WheelView) findViewById(R.id.wv_alarmsetting_hour);
        mWheelView_min = (WheelView) findViewById(R.id.wv_alarmsetting_min);
        mSetting_alarm_cancel = (TextView) findViewById(R.id.setting_alarm_cancel);
        mSetting_alarm_ok = (TextView) findViewById(R.id.setting_alarm_ok);
        mSetting_alarm_time = (TextView) findViewById(R.id.setting_alarm_time);
        mTitleLeftBtn = (RelativeLayout) findViewById(R.id.setting_main_title_leftbtn);
        mVersonLayout = (RelativeLayout) findViewById(R.id.version_code_view);
        mTitleBackBtn = (ImageView) findViewById(R.id.setting_main_title_backbtn);
        mTitleCenterText = (TextView) findViewById(R.id.setting_main_title_centertext);
        mHeadIcon = (RoundedImageView) findViewById(R.id.setting_usericon);
        mHeadDefaultIcon = (TextView) findViewById(R.id.setting_usericon_default);
        mUsername = (TextView) findViewById(R.id.setting_account);
        mMobileNum = (TextView) findViewById(R.id.setting_mobile);
        mVersionCode = (TextView) findViewById(R.id.version_code);
        mServiceHotline = (TextView) findViewById(R.id.service_hotline);
        mHotlineView = findViewById(R.id.hotline_view);
        mHeadArea = (RelativeLayout) findViewById(R.id.setting_head_layout);
        mThemeArea = (RelativeLayout) findViewById(R.id.setting_theme_layout);
        mMoreArea = (RelativeLayout) findViewById(R.id.setting_more_layout);
        mAboutUsArea = (RelativeLayout) findViewById(R.id.setting_aboutus_layout);
        mAlarmBtn = (RelativeLayout) findViewById(R.id.setting_alarm_btn);
        mLogoutBtn = (TextView) findViewById(R.id.setting_logout_btn);
        mPushSwitch = (UISwitchButton) findViewById(R.id.setting_push_switch);
        mAlarmSwitch= (UISwitchButton) findViewById(R.id.setting_alarm_switch);

        mAlarmBtn.setOnClickListener(this);
        mTitleLeftBtn.setOnClickListener(this);
        mTitleBackBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mHeadArea.setOnClickListener(this);
        mThemeArea.setOnClickListener(this);
        mMoreArea.setOnClickListener(this);
        mAboutUsArea.setOnClickListener(this);
        mSetting_alarm_ok.setOnClickListener(this);
        mSetting_alarm_cancel.setOnClickListener(this);
        mServiceHotline.setOnClickListener(this);
        // The underline marks the hotline number as tappable text.
        mServiceHotline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mServiceHotline.getPaint().setAntiAlias(true);

        // About Us is shown only for the two package variants checked here and hidden for any
        // other package.
        if (AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())
                || AppConfig.PKG_BASE.equals(AppConfig.getPackage())) {
            mAboutUsArea.setVisibility(View.VISIBLE);
        } else {
            mAboutUsArea.setVisibility(View.GONE);
        }
        
        // 基础版，隐藏V版本号
        if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
            mVersonLayout.setVisibility(View.GONE);            
        }
        
        
        // 客服热线隐藏
        mHotlineView.setVisibility(View.GONE);

        // If the package lookup fails, packageInfo stays null and the fixed fallback version
        // string below is shown instead.
        PackageInfo packageInfo = null;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String versionName = packageInfo == null ? "4.9.6" : packageInfo.versionName;

        // These two variants show just "V" plus versionName. Other packages also get the fixed
        // build string in parentheses after it.
        if (AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())
                || AppConfig.PKG_BASE.equals(AppConfig.getPackage())) { // 期望版、基础版
            mVersionCode.setText("V" + versionName);
        } else {
            mVersionCode.setText("V" + versionName + "(4.9.6)");
        }

        // Only this package variant re-shows the hotline row hidden above and fills in its number.
        if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
            mHotlineView.setVisibility(View.VISIBLE);
            mServiceHotline.setText("4000-000000");
        }

        mShowName = AppConfig.getShowName();
        mUsername.setText(mShowName);

        String phone = Preferences.getString("phone", "");
        mMobileNum.setText(phone);
        setUserHeader(Preferences.getString("icon", ""));
        
        mTitleCenterText.setText(ralrano.core.R.string.setting_title);
        
        // 推送设置
        boolean canPush = Preferences.getBoolean("can_push", true);
        // Push defaults to on when never set. The listener is attached after setChecked, so
        // restoring the saved state does not re-save it or call JPush.
        mPushSwitch.setChecked(canPush);
        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is persisted first, then JPush is resumed or stopped using the
                // application context rather than the view's own context.
                Preferences.putBoolean("can_push", isChecked);
                
                if (isChecked) {
                    JPushInterface.resumePush(mContext.getApplicationContext());
                } else {
                    JPushInterface.stopPush(mContext.getApplicationContext());                    
                }
            }
        });
        
        
        mAlarmBtn.setVisibility(View.VISIBLE);
        // The reminder defaults to on. This switch only stores the flag and does not cancel or
        // schedule the alarm itself.
        boolean canAlarm = Preferences.getBoolean("can_alarm", true);
        mAlarmSwitch.setChecked(canAlarm);
        mAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.putBoolean("can_alarm", isChecked);
            }
        });
        /* 时*/      
        mWheelView_hour.setCyclic(true);
        // Each wheel lists 0..23 or 0..59 starting at 0, so an item index equals the hour or
        // minute value. setAlarmData and the restore code below rely on that.
        mWheelView_hour.setVisibleItems(3);
        mWheelView_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));    
        /* 分*/
        mWheelView_min = (WheelView) findViewById(R.id.wv_alarmsetting_min);
        mWheelView_min.setCyclic(true);
        mWheelView_min.setVisibleItems(3);
        mWheelView_min.setAdapter(new NumericWheelAdapter(0, 59,  "%02d"));
        
        mWheelView_hour.setLabel(mContext.getString(ralrano.core.R.string.hour));
        mWheelView_min.setLabel(mContext.getString(ralrano.core.R.string.minute));
        
        
    	// 保存的提醒时间，以一天中的分钟数表示
    	int alarmId = Preferences.getInt("my_alarm_id", -1);
    	// The saved value is minutes since midnight. For example, 1290 gives 1290 / 60 = 21 and
    	// 1290 % 60 = 30, shown as "21:30" and used as the wheel indexes.
    	if(alarmId != -1){
            mSetting_alarm_time.setText(GeneralTools.intTo2String(alarmId / 60)+":"+GeneralTools.intTo2String(alarmId % 60));
            mWheelView_hour.setCurrentItem(alarmId / 60);
            mWheelView_min.setCurrentItem(alarmId % 60);
    	}else{
    		// On first run the default 21:00 is stored as 21 * 60 = 1260, the wheels are set to
    		// match, and setAlarmData schedules the first reminder. A time already saved is only
    		// displayed here, not rescheduled.
    		mSetting_alarm_time.setText("21:00");
    		Preferences.putInt("my_alarm_id", 1260);
    		mWheelView_hour.setCurrentItem(21);
    		mWheelView_min.setCurrentItem(0);
            setAlarmData();
    	}
    }

    @Override
    public void onClick(View v) {
        // Drops a tap that follows another too quickly, so a double tap cannot open two screens or
        // two dialogs.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (mListener == null)
            return;

        // The back button does not go through the listener; it finishes the host Activity directly
        // with a custom exit animation.
        if (v == mTitleLeftBtn) {
            mListener.onMenuClick();
        }else if(v == mTitleBackBtn){
            ((Activity)mContext).finish();
            ((Activity)mContext).overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);            
        } else if (v == mHeadArea) {
            mListener.onOpenHead();
        } else if (v == mThemeArea) {
            mListener.onOpenTheme();
        } else if (v == mMoreArea) {
            mListener.onOpenMore();
        } else if (v == mAboutUsArea) {
            if(!mIsAlarmShow){
                mListener.onOpenAboutUs();
            }
        } else if(v == mLogoutBtn) {
            if(!mIsAlarmShow){
                showLogoutDialog();
            }
        } else if (v == mAlarmBtn) {
            // The reminder row toggles the picker panel. Cancel only hides it again and leaves the
            // saved time untouched.
            setAlarmLayout();
            
        } else if (v == mSetting_alarm_cancel) {
            setAlarmLayout();
        }else if (v == mSetting_alarm_ok) {
            // OK hides the panel first, then saves and reschedules from the current wheel
            // positions.
            setAlarmLayout();
            setAlarmData();
        }else if(v == mServiceHotline) { // 客服热线点击事件
            callHotline();
        }
    }
    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call. A device
     * with no dialer is tolerated by catching ActivityNotFoundException. The number used depends
     * on the package variant.
     */
    private void callHotline(){
        if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
            Intent intent = new Intent();                
            intent.setAction(Intent.ACTION_DIAL);                       
            Uri uri = Uri.parse("tel://000-00000000");                        
            intent.setData(uri);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the dial intent on this device.
            }
        } else {
            Intent intent = new Intent();                
            intent.setAction(Intent.ACTION_DIAL);                       
            Uri uri = Uri.parse("tel://4000000000");                        
            intent.setData(uri);
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can handle the dial intent on this device.
            }
        }
    }
    /**
     * Stores the wheel selection, then schedules one wake-up broadcast for the next time that hour
     * and minute occur.
     */
    private void setAlarmData() {

		int alarm_h = mWheelView_hour.getCurrentItem();
		int alarm_m = mWheelView_min.getCurrentItem();
		mSetting_alarm_time.setText(GeneralTools.intTo2String(alarm_h)+":"+GeneralTools.intTo2String(alarm_m));
		// Saved as minutes since midnight, e.g. 8:05 becomes 8 * 60 + 5 = 485.
		Preferences.putInt("my_alarm_id",alarm_h * 60 +alarm_m);
		Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarm_h);
        calendar.set(Calendar.MINUTE, alarm_m);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // If that time today is already past, the alarm moves to tomorrow. Choosing 07:00 at 09:30
        // fires at 07:00 the next day, while a time equal to now stays on today.
        if (calendar.getTimeInMillis() <System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
		// The previous alarm is cancelled first. The new PendingIntent uses the same action and
		// request code 0, so only one reminder is pending at a time.
		removeAlarmManager(mContext);
        Intent intent = new Intent("com.ralrano.phone.action.alarm.receiver");
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // set registers a single shot, not a repeating alarm.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);		
	}
   	
    /**
     * Rebuilds a PendingIntent from mContext that matches the one setAlarmData registers (same
     * action, request code 0), so AlarmManager.cancel removes that alarm.
     */
    public void removeAlarmManager(Context context){
    	 Intent intent = new Intent("com.ralrano.phone.action.alarm.receiver");
         PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
         AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
         am.cancel(pi);
    }
    
    /**
     * Checks the panel's current visibility to choose between sliding it in and sliding it out,
     * and sets mIsAlarmShow to match.
     */
    private void setAlarmLayout() {
        Animation animation=null;
         if(!(mAlarmLayout.getVisibility() == View.VISIBLE)){
             //  向上移动动画
             animation= AnimationUtils.loadAnimation(mContext, R.anim.v4_anim_bottom_in_3s);
             mAlarmLayout.setAnimation(animation);
             mAlarmLayout.setVisibility(View.VISIBLE);
             mIsAlarmShow = true;
         }else{
             //  向下移动动画
             animation=AnimationUtils.loadAnimation(mContext, R.anim.v4_anim_bottom_out_3s);
             mAlarmLayout.setAnimation(animation);
             mAlarmLayout.setVisibility(View.GONE);
             mIsAlarmShow = false;
         }
    }
    
    /**
     * Two-button confirmation. Only confirm leads to logout, and the dialog is dismissed before
     * logout starts.
     */
    private void showLogoutDialog() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(mContext);
        builder.setTitle(ralrano.core.R.string.login_out_title);
        builder.setMessage(ralrano.core.R.string.login_out_msg);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {

                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        logout();
                    }

                });
        builder
                .setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel,
                        new MPSAlertInterface.NegativeClickListener() {

                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                        });
        builder.create().show();
    }

    /**
     * When the stored token-expired flag is set, the server call is skipped and the user goes
     * straight to login.
     */
    protected void logout() {
        boolean tokenExpired = Preferences.getBoolean("do_token_expired", false);
        if (tokenExpired) {
            skipToLoginPager();
            return;
        }

        // Dismissing first and then showing leaves a single visible wait dialog, even if one was
        // still open.
        if (null != mDialog && mDialog.isShowing())
            mDialog.dismiss();
        if (null != mDialog)
            mDialog.show();

        // The only parameter is the stored device id, or an empty string if none is stored.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("device", Preferences.getString("device_id", ""));

        // Success and error both end at skipToLoginPager, so the local logout happens whether or
        // not the server confirms it.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (null != mDialog && mDialog.isShowing())
                    mDialog.dismiss();
                skipToLoginPager();
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mDialog && mDialog.isShowing())
                    mDialog.dismiss();
                skipToLoginPager();
            }
        };
        // Posts to the host's user/logout/ path with the shared HTTP timeout.
        String url = AppConfig.getHost() + "user/logout/";
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true,
                listener, errorListener);
    }

    /**
     * Clears stored user info, starts the login page, then asks AppManager to finish all
     * activities so settings is not left behind the login page.
     */
    private void skipToLoginPager() {
        LoginTools.clearUserInfoOnLogoutSuccessed();

        Intent loginIntent = new Intent(mContext, BaseLoginPager.class);
        mContext.startActivity(loginIntent);
        AppManager.getAppManager().finishAllActivity();
    }

    /**
     * A non-empty URL loads the image into the rounded view, using the default icon as placeholder
     * and on failure. An empty URL hides that view and draws the default header from mShowName
     * instead. Either way, exactly one of the two views is visible afterwards.
     */
    public void setUserHeader(String iconUrl) {
        if (!GeneralTools.isEmpty(iconUrl)) {
            mHeadIcon.setVisibility(View.VISIBLE);
            mHeadDefaultIcon.setVisibility(View.GONE);

            MPSImageLoader.showHttpImage(iconUrl, mHeadIcon, R.drawable.user_default_icon, R.drawable.user_default_icon, R.drawable.user_default_icon);
        } else {
            mHeadIcon.setVisibility(View.GONE);
            mHeadDefaultIcon.setVisibility(View.VISIBLE);

            GeneralTools.showDefaultHeader(mHeadDefaultIcon, mShowName, true);
        }
    }


    /**
     * Navigation callbacks the host implements. Each fires from onClick for its row, and About Us
     * fires only while the picker panel is hidden.
     */
    public interface OnMainComponentClickListener {
        public void onOpenHead();

        public void onOpenTheme();

        public void onOpenMore();

        public void onOpenAboutUs();

        public void onMenuClick();
    }
}
