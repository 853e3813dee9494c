/*
 * Builds the settings screen and reacts to its controls. initViews looks up every view, hides or
 * shows rows according to AppConfig.getPackage(), restores the push, alarm and mobile-download
 * switches from Preferences and seeds the time wheels from the stored reminder time. onClick then
 * routes each tap to a helper that clears files, shows the time picker, schedules the reminder,
 * dials the hotline or logs out. The reminder time is kept in one shared preference,
 * "my_alarm_id", as minutes since midnight: initViews reads it, and setAlarmData writes it and
 * schedules an AlarmManager broadcast from it. mIsAlarmShow records whether the picker is open,
 * and onClick checks it before opening the about page or the logout dialog.
 */
package com.ralrano.model.settings;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.AppManager;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.receivers.AlarmsReceiver;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LoginTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.wheelview.NumericWheelAdapter;
import com.ralrano.views.wheelview.WheelView;
import com.vhall.business.VhallSDK;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlert2BDialog.Builder;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.component.UISwitchButton;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MPSSettingPager extends BaseActivity implements OnClickListener {
	private final static String TAG = "MPSSettingPager";
	/**
	 * Tagged with TAG, so the wait dialog's cancel can stop this screen's logout request through
	 * it.
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Shown while the logout request runs; cancelling it also cancels that request.
	 */
	private MPSWaitDialog mDialog;
	private ImageView mTitleBackBtn;
	private RelativeLayout mAlarmBtn;
	private RelativeLayout mAboutUsArea;
	private RelativeLayout mVersonLayout;
	private RelativeLayout mServiceArea;
	private LinearLayout mAlarmLayout;
	private TextView mLogoutBtn;
	private TextView mVersionCode;
	private UISwitchButton m2G3GSwitchBtn;
	private UISwitchButton mPushSwitch;
	private UISwitchButton mAlarmSwitch;
	private TextView mSdcardStroage;
	private TextView mClearDownloadBtn;
	private TextView mClearCacheBtn;
	private TextView mSetting_alarm_cancel;
	private TextView mSetting_alarm_ok;
	private TextView mSetting_alarm_time;
	private WheelView mWheelView_hour;
	private WheelView mWheelView_min;
	private TextView mServiceHotline;
	private View mHotlineView;
	/**
	 * Mirrors whether mAlarmLayout is visible; setAlarmLayout keeps it in step and onClick reads
	 * it.
	 */
	private boolean mIsAlarmShow = false;
	private int alarmCount = 0;

	/*
	 * -------------------------------------------------- >>life_cycle_methods
	 * start
	 * ------------------------------------------------------------------
	 */


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting_pager);
		initViews();
	}

	/**
	 * initialize UI
	 */
	private void initViews() {
		// The helper must exist before the wait dialog is built, because the dialog's cancel
		// listener calls into it.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
        mAlarmLayout = (LinearLayout)findViewById(R.id.ll_alarmsetting_select_time);
		mWheelView_hour = (WheelView)findViewById(R.id.wv_alarmsetting_hour);
		mWheelView_min = (WheelView)findViewById(R.id.wv_alarmsetting_min);
		mSetting_alarm_cancel = (TextView)findViewById(R.id.setting_alarm_cancel);
		mSetting_alarm_ok = (TextView)findViewById(R.id.setting_alarm_ok);
		mSetting_alarm_time = (TextView)findViewById(R.id.setting_alarm_time);
		mVersonLayout = (RelativeLayout)findViewById(R.id.version_code_view);
		mTitleBackBtn = (ImageView)findViewById(R.id.setting_back);
		mVersionCode = (TextView)findViewById(R.id.version_code);
		mServiceHotline = (TextView)findViewById(R.id.service_hotline);
		mHotlineView = findViewById(R.id.hotline_view);
		mAboutUsArea = (RelativeLayout)findViewById(R.id.setting_aboutus_layout);
		mServiceArea = (RelativeLayout)findViewById(R.id.setting_service_layout);
		mAlarmBtn = (RelativeLayout)findViewById(R.id.setting_alarm_btn);
		mLogoutBtn = (TextView)findViewById(R.id.setting_logout_btn);
		mPushSwitch = (UISwitchButton)findViewById(R.id.setting_push_switch);
		mAlarmSwitch = (UISwitchButton)findViewById(R.id.setting_alarm_switch);

		mAlarmBtn.setOnClickListener(this);
		mTitleBackBtn.setOnClickListener(this);
		mLogoutBtn.setOnClickListener(this);
		mAboutUsArea.setOnClickListener(this);
		mServiceArea.setOnClickListener(this);
		mSetting_alarm_ok.setOnClickListener(this);
		mSetting_alarm_cancel.setOnClickListener(this);
		mServiceHotline.setOnClickListener(this);
		mServiceHotline.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mServiceHotline.getPaint().setAntiAlias(true);

        // The about row stays visible only for the GIKOO, PKG_BASE and DAYU package constants and
        // is hidden for every other package.
        if(!AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())
                && !AppConfig.PKG_BASE.equals(AppConfig.getPackage())
                && !AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())){
            mAboutUsArea.setVisibility(View.GONE);
        }else {
            mAboutUsArea.setVisibility(View.VISIBLE);
        }

		/** 读取客户端的version, 写入setting页面的下方区域 */
		if(AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
			mVersonLayout.setVisibility(View.GONE);
		}
		// If the package lookup fails, info stays null and the fixed fallback string below is
		// shown as the version.
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String versionCode;
		if (null == info) {
			versionCode = "5.4.0";
		} else {
			versionCode = info.versionName;
		}
        // GIKOO and PKG_BASE builds show "V" plus the version name alone; every other build gets a
        // fixed bracketed suffix, for example "V2.1(5.4.0)".
        if(AppConfig.GIKOO_PACAKAGE.equals(AppConfig.getPackage())
                || AppConfig.PKG_BASE.equals(AppConfig.getPackage())){
            mVersionCode.setText("V" + versionCode);
        } else{
            mVersionCode.setText("V" + versionCode + "(5.4.0)");
        }
		// The hotline row is first hidden for SUNWAH and LMDX, then the next chain forces it
		// visible again for EDUQX, DAYU and HOMEINNS; every branch of that chain sets the same
		// number text.
		if(AppConfig.SUNWAH_PACKAGE.equals(AppConfig.getPackage())){
			mHotlineView.setVisibility(View.GONE);
		}else if(AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())){
			mHotlineView.setVisibility(View.GONE);
		}else{
			mHotlineView.setVisibility(View.VISIBLE);
		}
        if(AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())){
            mHotlineView.setVisibility(View.VISIBLE);

            mServiceHotline.setText("4000-555000");
        }else if(AppConfig.DAYU_PACKAGE.equals(AppConfig.getPackage())){
			mHotlineView.setVisibility(View.VISIBLE);
			mServiceHotline.setText("4000-555000");
		}else if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
			mHotlineView.setVisibility(View.VISIBLE);
			mServiceHotline.setText("4000-555000");
		}else {
            mServiceHotline.setText("4000-555000");
        }

		/** 初始化push switch */
		boolean canPush = Preferences.getBoolean("can_push", true);
		// The checked state is set before the listener is attached, so restoring the saved value
		// neither writes it back nor calls JPush.
		mPushSwitch.setChecked(canPush);
		mPushSwitch
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Preferences.putBoolean("can_push",
								isChecked);
						// The stored flag and the JPush state change together, so the switch and
						// the push service stay in step after each toggle.
						if (isChecked) {
							JPushInterface
									.resumePush(getApplicationContext());
						} else {
							JPushInterface.stopPush(getApplicationContext());
						}
					}
				});

         /** 闹钟 */
        mAlarmBtn.setVisibility(View.VISIBLE);
		/** 初始化alarm switch */
		boolean canAlarm = Preferences.getBoolean("can_alarm", true);
		mAlarmSwitch.setChecked(canAlarm);
		mAlarmSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Only the flag is written here; the broadcast scheduled by setAlarmData
						// is neither cancelled nor rescheduled from this switch.
						Preferences.putBoolean("can_alarm", isChecked);
					}
				});

		/** 初始化设置闹钟 */
		mWheelView_hour.setCyclic(true);
		mWheelView_hour.setVisibleItems(3);
		// Both adapters start at 0, so a wheel's item index equals the hour or minute it shows,
		// and setCurrentItem can take the number directly.
		mWheelView_hour.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		mWheelView_min = (WheelView)findViewById(R.id.wv_alarmsetting_min);
		mWheelView_min.setCyclic(true);
		mWheelView_min.setVisibleItems(3);
		mWheelView_min.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mWheelView_hour.setLabel(getString(ralrano.core.R.string.hour));
		mWheelView_min.setLabel(getString(ralrano.core.R.string.minute));
		// The stored value is minutes since midnight; for example 1290 splits into 1290 / 60 = 21
		// and 1290 % 60 = 30, shown as "21:30".
		int alarmId = Preferences.getInt("my_alarm_id", -1);
		if (alarmId != -1) {//是否是第一次设置
			mSetting_alarm_time.setText(GeneralTools.intTo2String(alarmId / 60)
					+ ":" + GeneralTools.intTo2String(alarmId % 60));
			mWheelView_hour.setCurrentItem(alarmId / 60);
			mWheelView_min.setCurrentItem(alarmId % 60);
		} else {
			// First run: the default of 21:00 is stored as 21 * 60 + 0 = 1260. The wheels are set
			// before setAlarmData because that method reads its time back from them.
			mSetting_alarm_time.setText("21:00");
			Preferences.putInt("my_alarm_id", 1260);
			mWheelView_hour.setCurrentItem(21);
			mWheelView_min.setCurrentItem(0);
			setAlarmData();
		}
		
		mClearDownloadBtn = (TextView)findViewById(R.id.setting_clear_download_layout);
		mClearCacheBtn = (TextView)findViewById(R.id.setting_clear_cache_layout);
		mSdcardStroage = (TextView)findViewById(R.id.setting_sdcard_stroage);
		m2G3GSwitchBtn = (UISwitchButton)findViewById(R.id.setting_2g3g_download_switch);
		mClearDownloadBtn.setOnClickListener(this);
		mClearCacheBtn.setOnClickListener(this);
		/** 初始化2g/3g/4g switch */
		boolean canDownload = Preferences.getBoolean("can_download", false);
		m2G3GSwitchBtn.setChecked(canDownload);
		m2G3GSwitchBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Preferences.putBoolean("can_download", isChecked);
					}
				});
		// Storage figures are read once, when the screen is created, so the text is not refreshed
		// after the clear buttons delete files.
		setSdcardStroageInfo();
	}

	/**
	 * 点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		// Taps that come too soon after the previous one are dropped, so a double tap cannot open
		// two pages or two dialogs.
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if (v == mTitleBackBtn) {
			goBack();
		} else if (v == mAboutUsArea) {
			// While the time picker is open, taps on the about row and on logout are ignored; the
			// other rows still respond.
			if (!mIsAlarmShow) {
				Intent intent = new Intent(MPSSettingPager.this,
						MPSAboutPager.class);
				startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		} else if (v == mServiceArea) {
			Intent intent = new Intent(MPSSettingPager.this, MPSServicePager.class);
			startActivity(intent);
		} else if (v == mLogoutBtn) {
			if (!mIsAlarmShow) {
				showLogoutDialog();
			}
		} else if (v == mAlarmBtn) {
			setAlarmLayout();
		} else if (v == mSetting_alarm_cancel) {
			setAlarmLayout();
		} else if (v == mSetting_alarm_ok) {
			// Confirming closes the picker first and then saves and schedules the time currently
			// shown on the wheels.
			setAlarmLayout();
			setAlarmData();
		} else if (v == mServiceHotline) {
			callHotline();
		} else if(v == mClearDownloadBtn) {
			showClearDownloadDialog();
		} else if(v == mClearCacheBtn) {
			showClearCacheDialog();
		}
	}

	private void showClearDownloadDialog() {
		Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.setting_clear_download_worn);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						// The dialog is dismissed before any file work, and any exception during
						// deletion is only printed, so the user gets no message on failure.
						dialog.dismiss();
						try {
		                	//删除所有media
		                	String mediaPath = "Android/data/" + AppConfig.getPackage() + "/files/media/";
							File mediaFile = new File(Environment.getExternalStorageDirectory(), mediaPath);
							// deleteDir stops at the first entry it cannot remove, so a failure
							// inside one folder can leave that folder partly cleared, while the
							// next two folders are still tried.
							deleteDir(mediaFile);
							//删除pdf缓存
							File pdfFile = new File(Environment.getExternalStorageDirectory(), "gikoo/pdf_cache/");
							deleteDir(pdfFile);
							//删除pdf文件
							String pdfPath = "Android/data/" + AppConfig.getPackage() + "/files/pdf/";
							File pdf2File = new File(Environment.getExternalStorageDirectory(), pdfPath);
							deleteDir(pdf2File);
							// Clearing this preference file drops saved media progress, which
							// would otherwise point at files that were just deleted.
							SharedPreferences perferences = getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
							perferences.edit().clear().commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	private void showClearCacheDialog() {
		Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.setting_clear_cache_worn);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						try {
							// Removes the whole gikoo folder on external storage, then wipes the
							// default shared preferences and the media progress file.
							delete(getFile());
							PreferenceManager.getDefaultSharedPreferences(MPSSettingPager.this).edit().clear().commit();
							SharedPreferences perferences = getSharedPreferences("media_progress.pref", Context.MODE_PRIVATE);
							perferences.edit().clear().commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * Removes files and folders depth first, and a folder is deleted only after its children.
	 * Results of File.delete are ignored, so a failed entry is skipped silently and the walk goes
	 * on.
	 */
	public void delete(File file) {
		if ( file.isFile() ) {
			file.delete();
			return;
		}
		if ( file.isDirectory() ) {
			File[] childFiles = file.listFiles();
			// A null listing, which happens when the folder cannot be read, is handled the same
			// way as an empty folder: only the folder itself is deleted.
			if ( childFiles == null || childFiles.length == 0 ) {
				file.delete();
				return;
			}
			for ( File childFile : childFiles ) {
				delete(childFile);
			}
			file.delete();
		}
	}


	/**
	 * Root of the cache that the clear-cache action deletes: the gikoo folder on external storage.
	 */
	public File getFile() {
		String url = Environment.getExternalStorageDirectory().getPath() + "/gikoo";
		return new File(url);
	}

	/**
	 * Returns true only when every entry below dir and dir itself were deleted. A non-directory is
	 * passed straight to delete, and a folder that cannot be listed returns false without deleting
	 * anything.
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children == null) {
				return false;
			}
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}
	
	private void setSdcardStroageInfo(){
		StringBuilder stroage = new StringBuilder();
		String stroageState = Environment.getExternalStorageState();
		// Only a mounted card is measured; any other state shows the "not mounted" string.
		if (stroageState.equals(Environment.MEDIA_MOUNTED)){
			File pathFile = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(pathFile.getPath());
			// 获取sd卡总空间
			long blockSize = statfs.getBlockSize();
			long blockCount = statfs.getBlockCount();
			// Multiplying in long before the float cast avoids int overflow. For example 4096-byte
			// blocks × 7,864,320 blocks = 32,212,254,720 bytes; dividing by 1024 three times gives
			// 30.0.
			float stroageAll = ((float)(blockSize * blockCount)/1024f)/1024f/1024f;
			// 获取剩余空间
			long availableBlocks = statfs.getAvailableBlocks();
			float stroageSurplus = ((float)(blockSize * availableBlocks)/1024f)/1024f/1024f;
			DecimalFormat df = new DecimalFormat( "#0.0"); 
			String stroageStr = df.format(stroageAll);
			String stroageSur = df.format(stroageSurplus);
			// With 2,621,440 blocks free of the 7,864,320 above, the text reads "10.0G/30.0G",
			// free space first.
			stroage.append(stroageSur + "G/" + stroageStr + "G");
			mSdcardStroage.setText(stroage);
		} else{
			mSdcardStroage.setText(ralrano.core.R.string.sd_unmount);
		}
	}

	private void callHotline() {
		try {
		if(AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())){
			// ACTION_DIAL only opens the dialer with the number filled in; the user must still
			// place the call, so no call permission is used.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://020-55550101")));
        }else if(AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())){
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://15550100000")));
        }else{
            startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel://15550100000")));
        }
		} catch (ActivityNotFoundException e) {
			// No app can handle the dial intent on this device.
		}
	}

	private void setAlarmData() {
		// Wheel indexes equal the chosen hour and minute because both adapters begin at 0.
		int hour = mWheelView_hour.getCurrentItem();
		int min = mWheelView_min.getCurrentItem();
		mSetting_alarm_time.setText(GeneralTools.intTo2String(hour) + ":"
				+ GeneralTools.intTo2String(min));
		// Saved as minutes since midnight, e.g. 7:05 becomes 7 * 60 + 5 = 425, the same form that
		// initViews splits back with / 60 and % 60.
		Preferences.putInt("my_alarm_id", hour * 60 + min);

		// 设置闹钟
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, min);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long systemTime = System.currentTimeMillis();
		long selectTime = calendar.getTimeInMillis();
		// 如果当前时间大于设置的时间，那么就从第二天的设定时间开始

		if (selectTime < systemTime) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}

		// Any earlier alarm is cancelled before the new one is set, so at most one pending
		// reminder exists.
		removeAlarmManager(MPSSettingPager.this); // 先取消后设置

		Intent in = new Intent("com.ralrano.phone.action.alarm.receiver");
		in.setClass(MPSSettingPager.this, AlarmsReceiver.class);
		// Action, target class and request code 0 match removeAlarmManager, so both build an equal
		// PendingIntent and cancel can find this one. FLAG_UPDATE_CURRENT reuses that single
		// entry.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				MPSSettingPager.this, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// From KITKAT on, set may be delivered late to save power, so setExact is used there to
		// keep the reminder on the chosen minute.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		} else {
			am.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		}

	}

	/**
	 * Cancels whatever alarm matches the intent built here, and does nothing if none is pending.
	 */
	public void removeAlarmManager(Context context) {
		Intent in = new Intent("com.ralrano.phone.action.alarm.receiver");
		in.setClass(MPSSettingPager.this, AlarmsReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MPSSettingPager.this, 0,in, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
	}

	private void setAlarmLayout() {
		// Each call flips the picker: hidden slides it in from the bottom, visible slides it out.
		// Open, cancel and confirm all share this toggle.
		if (mAlarmLayout.getVisibility() != View.VISIBLE) {
			Animation anim_in = AnimationUtils.loadAnimation(this, R.anim.v4_anim_bottom_in_3s);
			mAlarmLayout.setAnimation(anim_in);
			mAlarmLayout.setVisibility(View.VISIBLE);
			mIsAlarmShow = true;
		} else {
			Animation anim_out = AnimationUtils.loadAnimation(this, R.anim.v4_anim_bottom_out_3s);
			mAlarmLayout.setAnimation(anim_out);
			mAlarmLayout.setVisibility(View.GONE);
			mIsAlarmShow = false;
		}
	}

	private void showLogoutDialog() {
		Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.login_out_title);
		builder.setMessage(ralrano.core.R.string.login_out_msg);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
                        // The vhall flag is cleared for every package, while VhallSDK.logout is
                        // called only for the HOMEINNS package.
                        Preferences.putBoolean("vhall_logined", false);
                        if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
                            VhallSDK.logout();
                        }
						dialog.dismiss();
						logout();
					}
				});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 点击注销按钮的时候请求 服务器，告知服务器注销登录信息
	 * */
	protected void logout() {
		// When the token has already expired, the server is not called and the local logout
		// happens at once.
		if (Preferences.getBoolean("do_token_expired", false)) {
			skipToLoginPager();
		} else {
			// Dismiss-then-show restarts the wait dialog cleanly if it was already on screen.
			if (mDialog != null && mDialog.isShowing())
				mDialog.dismiss();
			if (mDialog != null)
				mDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			// The server is told which device is logging out; if no device id was saved, an empty
			// string is sent.
			String deviceId = Preferences.getString("device_id", "");
			params.put("device", deviceId);
			Response.Listener<JSONObject> success = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject result) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					skipToLoginPager();
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (mDialog != null && mDialog.isShowing())
						mDialog.dismiss();
					skipToLoginPager();
				}
			};
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost()+ "user/logout/", params, AppConfig.HTTP_TIMEOUT, true, success, errorListener);
		}
	}

	private void skipToLoginPager() {
		// User data is cleared first, the login page is started, and then every activity that
		// AppManager tracks is finished, this screen included.
		LoginTools.clearUserInfoOnLogoutSuccessed();
		Intent intent = new Intent(MPSSettingPager.this, BaseLoginPager.class);
		startActivity(intent);
		AppManager.getAppManager().finishAllActivity();
	}

	/**
	 * 实体键的返回键
	 */
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same path as the title back button, so both use the
		// same exit animation.
		goBack();
	}

	/**
	 * 界面切换时的动画效果
	 */
	public void goBack() {
		finish();
		// overridePendingTransition is called straight after finish so that the closing transition
		// uses these animations.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public boolean isUseGestureView() {
		// Returns true, so BaseActivity receives true when it asks whether this screen uses its
		// gesture view.
		return true;
	}
}
