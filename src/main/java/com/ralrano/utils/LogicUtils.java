/*
 * Singleton that sends account and push-related requests through one VolleyRequestHelper and turns
 * push extras into screen launches. doRefreshUserInfoByLogin logs in again with stored credentials
 * and, once a response arrives, calls reportDeviceInfoAfterLogin. A mobiletaskwork push goes
 * through one or two GETs in checkMobileTaskDatas before any screen opens. Preferences is the
 * shared state: it holds the credentials, the token, device_id and the do_token_expired flag that
 * both showAlertAfterTokenExpired and doJPushAlert set. buildJPushAlertMessage maps the same type
 * strings that doJPushAlert handles to display text.
 */
package com.ralrano.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.app.AppManager;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.model.admin.history.SuperRecordMobileTaskDetailPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.oem.controller.AppConfig;
import com.vhall.business.VhallSDK;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.utils.EncryptUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LogicUtils {
	
	private static LogicUtils instance;
	private VolleyRequestHelper mRequestHelper;
	
	private static final String TAG = LogicUtils.class.getSimpleName();
	
	private LogicUtils(){
		// Every request from this class goes through one VolleyRequestHelper tagged with the
		// class's simple name.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
	}
	
	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, and the
	 * inner check stops two threads that both saw null from each creating one.
	 */
	public static LogicUtils getInstance(){
		
		if(instance == null){
			synchronized (LogicUtils.class) {			
				if(instance == null){
					instance = new LogicUtils();
				}
			}
		}
		return instance;
	}
	
	/**
	 * 提交自定义比例
	 * @param params
	 */
	public void submitCustomRatio(Map<String, Object> params,final OnSubmitCustomRatioCallback callback) {
		// Success requires code 0. Because optInt returns 0 when the key is absent, a response
		// without code also counts as success. A null response calls neither callback, a network
		// error calls onSubmitFailed, and a null callback is tolerated in every path.
		Listener<JSONObject> mSubmitRatioListener = new Listener<JSONObject>(){

			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					if(response.optInt("code") == 0){
						if(callback != null){
							callback.onSubmitSuccess();
						}
					}else{
						if(callback != null){
							callback.onSubmitFailed();
						}
					}
				}
			}
			
		};
		
		ErrorListener mSubmitRatioErrorListener = new ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				if(callback != null){
					callback.onSubmitFailed();
				}
			}
			
		};
		
		String url = AppConfig.getCustomHost()+"course/examplebrand/class/record/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url,params, AppConfig.HTTP_TIMEOUT, true, mSubmitRatioListener, mSubmitRatioErrorListener);
	}
	
	/**
	 * Logs in again with the username and password saved in Preferences, using empty strings when
	 * none were saved. The password is sent encrypted by EncryptUtil, with a key built from the
	 * username plus a fixed suffix. Failures produce nothing, because the error listener is empty.
	 */
	public void doRefreshUserInfoByLogin(final Context context) {	
		final String username = Preferences.getString("username", "");
		final String password = Preferences.getString("password", "");
		Map<String, Object> loginParams = new HashMap<String, Object>();
		loginParams.put("username", username);
		loginParams.put("password", EncryptUtil.buildECBString(username + "ENCRYPTION_SALT_PLACEHOLDER", password));
		
		loginParams.put("domain", AppConfig.getDomain());
		loginParams.put("auth", "token");
		loginParams.put("platform", "mlp");
		loginParams.put("client_version", GeneralTools.getVersion(context));
		loginParams.put("device_name", android.os.Build.MODEL);
		loginParams.put("os", "1");
		loginParams.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
		String url = AppConfig.getHost() + "user/login/";
		Listener<JSONObject> loginListener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					// Any non-null response is saved, without checking a code field, together with
					// the stored password and the current domain. Only after that is device info
					// reported.
					LoginTools.saveUserInfoOnLoginSuccessed(response, username, password , AppConfig.getDomain(), false);
					//登录完成后上报设备信息
					reportDeviceInfoAfterLogin(context);
				}
			}
		};
		ErrorListener loginErrorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		mRequestHelper.getJSONObject4PostWithJsonParam(url, loginParams, AppConfig.HTTP_TIMEOUT, false, loginListener, loginErrorListener);		
	}
	
	/**
	 * 在登录信息刷新成功后调用，上报设备信息
	 */
	public void reportDeviceInfoAfterLogin(final Context context){
		// Posts the push token stored in Preferences together with device details;
		// notification_type and os are sent as string values.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("notification_type", "2");
		String token = Preferences.getString("token", "");
		params.put("device_token", token);
		params.put("mac_addr", getMacAddress(context));
		params.put("device_name",android.os.Build.MODEL);
		params.put("client_version", GeneralTools.getVersion(context));
		params.put("os_version", "" + android.os.Build.VERSION.SDK_INT);
		params.put("os", "1");
		
		Listener<JSONObject> submitSuccessListenr = new Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					// Only a code of 0 stores the server's detail id as device_id; other codes,
					// null responses and errors leave the saved device_id as it was.
					if(response.optInt("code") == 0){
						JSONObject detailData = response.optJSONObject("detail");
						Preferences.putString("device_id", detailData.optString("id"));
					}
				}
			}
		};
		
		ErrorListener submitErrorListener = new ErrorListener(){
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		
		};
		
		String url = AppConfig.getHost()+"notification/client/";
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, submitSuccessListenr, submitErrorListener);
		
	}
	
	/**
	 * 获取Mac地址
	 * 
	 * @param context
	 * @return
	 */
	public static String getMacAddress(Context context) {
		// Returns twelve zeros when there is no WifiManager, no connection info, an empty address,
		// or any exception; otherwise it returns the address WifiInfo reports.
		try {
			WifiManager wifimanage = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiinfo = wifimanage == null ? null : wifimanage
					.getConnectionInfo();// 获取WifiInfo 对象
			String mac = "000000000000";
			if (wifiinfo != null
					&& !TextUtils.isEmpty(wifiinfo.getMacAddress())) {
				mac = wifiinfo.getMacAddress();
			}
			return mac;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "000000000000";
	}
	
	/**
	 * Token过期后提示用户
	 * @param context
	 */
	public void showAlertAfterTokenExpired(final Context context){
		// A null context shows nothing and leaves all stored state untouched.
		if(context == null){
			return;
		}
		// do_token_expired makes the alert one-shot: the first call sets it and continues, and
		// later calls return until the flag is cleared. The user branch of doJPushAlert sets the
		// same flag, so a logout forced by a push also suppresses this alert.
		boolean showedTokenInvalid = Preferences.getBoolean("do_token_expired", false);
		if(!showedTokenInvalid){
			Preferences.putBoolean("do_token_expired", true);
		}else{
			return;
		}
		//清空用户数据
		LoginTools.clearUserInfoOnLogoutSuccessed();
		
		// When the package matches AppConfig's special package constant, the live SDK session is
		// logged out and the one-button dialog is shown; other packages get a two-button dialog
		// whose cancel button has no listener.
		if(AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)){
			VhallSDK.logout();
		}
		// Cleared for every package, including those that never logged into the live SDK.
		Preferences.putBoolean("vhall_logined", false);
		
		if( AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) ){
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(context);
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage(R.string.token_invalid);
			builder.setOnPositiveClickListener(R.string.dialog_btn_re_entry, new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					// Re-entry dismisses the dialog, clears all push notifications and finishes
					// every tracked activity, then starts the login screen from the given context.
					dialog.dismiss();
					JPushInterface.clearAllNotifications(context.getApplicationContext());
					AppManager.getAppManager().finishAllActivity();
					Intent intent = new Intent(context, BaseLoginPager.class);
					context.startActivity(intent);									
				}
			});
			builder.create().show();
		}else{
			MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
			builder.setTitle(R.string.dialog_general_title);
			builder.setMessage(R.string.token_invalid);
			builder.setOnPositiveClickListener(R.string.dialog_btn_re_entry, new MPSAlertInterface.PositiveClickListener() {
				@Override
				public void onPositiveClick(Dialog dialog) {
					dialog.dismiss();
					JPushInterface.clearAllNotifications(context.getApplicationContext());
					AppManager.getAppManager().finishAllActivity();
					Intent intent = new Intent(context, BaseLoginPager.class);
					context.startActivity(intent);									
				}
			});
			builder.setOnNegativeClickListener(R.string.dialog_btn_cancel, null);
			builder.create().show();
		}
	}

	/**
	 * 处理Jpush Extra内容
	 * @param context
	 * @param extraJSON
	 * @param runningCtxName
	 */
	public void doJPushAlert(Context context, JSONObject extraJSON,String runningCtxName){
		// Dispatches on the type field of the push extra. runningCtxName is the simple class name
		// of the screen in front, or null when none is running; it is used both to skip reopening
		// that screen and to decide on FLAG_ACTIVITY_NEW_TASK. Any exception thrown while handling
		// is caught and printed.
		if(extraJSON == null){
			return;
		}
		try {
			String type = extraJSON.optString("type");
			if("user".equals(type)){
				//如果登录界面已经打开，则不重复打开
				if("BaseLoginPager".equals(runningCtxName)){
					return;
				}
				// The flag is set before user info is cleared, so a later
				// showAlertAfterTokenExpired call returns without showing a second dialog.
				Preferences.putBoolean("do_token_expired", true);
				LoginTools.clearUserInfoOnLogoutSuccessed();
				AppManager.getAppManager().finishAllActivity();
				JPushInterface.clearAllNotifications(context.getApplicationContext());
				Intent intent = new Intent(context, BaseLoginPager.class);
				// With no running screen, the launch may come from a non-activity context, and
				// Android allows that only with FLAG_ACTIVITY_NEW_TASK.
				if(runningCtxName == null){
					//被其他进程全部退出，需重新置栈或新开
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);										
			}else if("news".equals(type)){
				//跳转到新闻界面
				//如果新闻界面已经打开，则不重复打开
				if("MPSNewsDetailPager".equals(runningCtxName)){
					return;
				}
				// optInt gives 0 when id is missing. news_re_start tells the detail screen whether
				// it was opened with no app screen running; for example, a null runningCtxName
				// gives true.
				int newsId = extraJSON.optInt("id");
				Intent intent = new Intent(context, MPSNewsDetailPager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("news_id", newsId);
				if(runningCtxName == null ){
					bundle.putBoolean("news_re_start", true);
				}else{
					bundle.putBoolean("news_re_start", false);
				}
				intent.putExtras(bundle);
				if(runningCtxName == null){
					//app进程全部退出，需重新置栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}else if("livecourse".equals(type)){
				//跳转到直播课界面
				if("CoursVideoPager".equals(runningCtxName)){
					return;
				}
				// The push's own id is the task id, while the live course id comes from the nested
				// content object; live_course_ratio_false is always true when opened from a push.
				String taskId = extraJSON.optString("id");
				JSONObject data = extraJSON.optJSONObject("content");
				String liveId = data.optString("id");
				
				Intent intent = new Intent(context, CoursVideoPager.class);
				Bundle bundle = new Bundle();
				bundle.putString("task_id", taskId);
				bundle.putString("live_course_id",liveId);
				bundle.putBoolean("live_course_ratio_false", true);
				intent.putExtras(bundle);
				if(runningCtxName == null){
					//app进程全部退出，需重新置栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}else if("task".equals(type)){
				//跳转到任务界面
				AppManager.getAppManager().finishAllActivityButMain();
				Intent intent = new Intent(context, MPSMainPager.class);
				if(runningCtxName == null ){
					GeneralTools.dazhi("runningName----null");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				boolean isMsg = extraJSON.optBoolean("is_msg");
				intent.putExtra("open_task_flag", isMsg);
				context.startActivity(intent);
			}else if("mobiletaskwork".equals(type)){
				//跳转到手机任务详情
				
				checkMobileTaskDatas(extraJSON, runningCtxName,context);
			}else if("mobiletaskworkreview".equals(type)){
				//跳转到手机任务作业反馈界面
				AppManager.getAppManager().finishAllActivity();
				// Every activity is finished, not just the non-main ones, before the main page
				// reopens with open_history_flag.
				Intent intent = new Intent(context, MPSMainPager.class);
				if(runningCtxName == null ){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("open_history_flag", true);
				context.startActivity(intent);
			}else if("planediscuss".equals(type)){
				//跳转至指了界面
				//如果指了详情界面已经打开，则不重复打开
				if("MPSZhiLiaoDetailPager".equals(runningCtxName)){
					return;
				}
				Intent intent = new Intent(context, MPSZhiLiaoDetailPager.class);
				// dataid defaults to 0 when id is missing.
				int dataid = extraJSON.optInt("id");
				intent.putExtra("dataid", dataid);
				if(runningCtxName == null){
					//app进程全部退出，需重新置栈
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}else if("planesubject".equals(type)){
				//点击议题跳转到指了的手机任务列表
				AppManager.getAppManager().finishAllActivity();
				// Same full reset as the review branch, with open_zhiliao_flag selecting the
				// destination.
				Intent intent = new Intent(context, MPSMainPager.class);
				if(runningCtxName == null ){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra("open_zhiliao_flag", true);
				context.startActivity(intent);
			}else if("material".equals(type)){
			
				// When MPSSuperPager is in front, its static mContext is switched to fragment
				// index 3 instead of starting a second copy; otherwise the pager is started with
				// push_material set.
				if("MPSSuperPager".equals(runningCtxName)){
					((MPSSuperPager)MPSSuperPager.mContext).switchToFragmentIndex(3);
					return;
				}
				Intent intent = new Intent(context, MPSSuperPager.class);
				intent.putExtra("push_material", true);
				if(runningCtxName == null){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				
			}else{
				//统一跳转至首页
				if("MPSMainPager".equals(runningCtxName)){
					return;
				}
				// Any other type, including a missing one, opens the main page unless it is
				// already in front.
				Intent intent = new Intent(context, MPSMainPager.class);
				if(runningCtxName == null ){
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 首先检查任务状态，再打开对应界面
	 */
	private void checkMobileTaskDatas(final JSONObject taskData, final String runningName, final Context context) {
		// Fetches the task detail first. With task_status 3, a second GET of conf_url follows and
		// its raw string body opens the preview screen; any other status opens the detail screen
		// with the whole response JSON. Every failure, including an empty conf_url, ends in the
		// same conf-invalid toast.
		String task_id = taskData.optString("id");
			
			Listener<JSONObject> listener = new Listener<JSONObject>() {
	
				@Override
				public void onResponse(JSONObject response) {
					if (response != null) {
						int task_status = response.optInt("task_status");
						if (task_status == 3) {
							String conf_url = response != null ? response.optString("conf_url") : null;
	
							// The literal text "null" is treated like an empty URL.
							if (GeneralTools.isEmpty(conf_url) || "null".equals(conf_url)) {
								GeneralTools.showToast(context, R.string.plantask_comment_conf_invalid);
								return;
							}
	
							Listener<String> confListener = new Listener<String>() {
								@Override
								public void onResponse(String response) {
									if (response != null) {
										Intent intent = new Intent(context,MobileTaskNewPreviewPager.class);
										intent.putExtra("title_res_id",R.string.plantask_see_title);
										intent.putExtra("net_conf", response);
										if(runningName == null){
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										}
										context.startActivity(intent);
									} else {
										GeneralTools.showToast(context,R.string.plantask_comment_conf_invalid);
									}
								}
							};
	
							ErrorListener confErrorListener = new ErrorListener() {
								@Override
								public void onErrorResponse(
										VolleyError error) {
									GeneralTools.showToast(context,R.string.plantask_comment_conf_invalid);
								}
	
							};
							mRequestHelper.getStringObject4Get(conf_url,AppConfig.HTTP_TIMEOUT, false, confListener,confErrorListener);
						}else{
							Intent intent = new Intent(context, SuperRecordMobileTaskDetailPager.class);			
							intent.putExtra("mobiletask_detail", response.toString());
							intent.putExtra("isFromeJpush", true);
							if(runningName == null){
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							}
							context.startActivity(intent);
						}
					}else {
						GeneralTools.showToast(context,R.string.plantask_comment_conf_invalid);
					}
				}
			};
	
			ErrorListener errorListener = new ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					GeneralTools.showToast(context,R.string.plantask_comment_conf_invalid);
				}
	
			};
			String getDetailUrl = AppConfig.getHost() + "mobile/mobiletaskwork/"+ task_id + "/";
			mRequestHelper.getJSONObject4Get(getDetailUrl,AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		
	}
	
	/**
	 * 产生jpush显示提示
	 * @param type
	 * @param is_msg
	 * @return
	 */
	public String buildJPushAlertMessage(Context context, String type,boolean is_msg){
		// task picks the message or the task string by is_msg. Any type not listed, including
		// null, falls through to jpush_type_else, so the result is never left as the initial empty
		// string.
		String text = "";
		if("user".equals(type)){
			text = context.getString(R.string.jpush_type_user);
		}else if("news".equals(type)){
			text = context.getString(R.string.jpush_type_news);
		}else if("livecourse".equals(type)){
			text = context.getString(R.string.jpush_type_livecourse);
		}else if("task".equals(type)){
			if(is_msg){
				text = context.getString(R.string.jpush_type_msg);
			}else{
				text = context.getString(R.string.jpush_type_task);
			}
		}else if("mobiletaskwork".equals(type)){
			text = context.getString(R.string.jpush_type_mobiletaskwork);
		}else if("mobiletaskworkreview".equals(type)){
			text = context.getString(R.string.jpush_type_mobiletaskworkreview);
		}else if("planediscuss".equals(type)){
			text = context.getString(R.string.jpush_type_planediscuss);
		}else if("planesubject".equals(type)){
			text = context.getString(R.string.jpush_type_planesubject);
		}else if("material".equals(type)){
			text = context.getString(R.string.jpush_type_material);
		}else{
			text = context.getString(R.string.jpush_type_else);
		}
		return  text;
	}
	
}
