/*
 * Keeps the signed-in user's profile and permission flags in the app's shared preferences, and
 * offers a launcher shortcut. saveUserInfoOnLoginSuccessed copies fields from a login response
 * JSON into Preferences one key at a time. Along the way it turns missing or literal "null"
 * strings into empty strings and turns permission arrays into boolean flags.
 * clearUserInfoOnLogoutSuccessed removes most of those keys in one edit. doShortcutAlert asks the
 * user with a two-button dialog, and only on confirmation calls doShortcut, which broadcasts an
 * install-shortcut request for the app's own launch activity.
 */
package com.ralrano.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ralrano.oem.controller.AppConfig;

import ralrano.core.R;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginTools {
	
	/**
	 * Broadcast action for launchers that accept shortcut install requests; doShortcut is its only
	 * user here.
	 */
	private static final String   CREATE_SHORTCUT_ACTION          = "com.android.launcher.action.INSTALL_SHORTCUT";
	
	/**
	 * Only builds and shows the dialog; nothing is installed unless the positive button is
	 * pressed. The cancel button gets a null listener, so pressing it runs no code from this
	 * class.
	 */
	public static void doShortcutAlert(final Context context){
		
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(context);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.shortcut);
		builder.setOnPositiveClickListener(R.string.confirm_exitdialog, new MPSAlertInterface.PositiveClickListener() {
			
			@Override
			public void onPositiveClick(Dialog dialog) {
				// The dialog is dismissed first, then the shortcut request goes out with the
				// context captured when the alert was built.
				dialog.dismiss();
				doShortcut(context);
			}
		});
		builder.setOnNegativeClickListener(R.string.cancle_exitdialog, null);
		builder.create().show();
	}
	
	/**
	 * Builds the install intent from three parts: the label from the app_name string, the
	 * ic_launcher icon, and the package's own launch intent as the intent the shortcut fires. The
	 * "duplicate" extra set to false asks the launcher not to add a second copy. Sending is
	 * fire-and-forget: nothing reports back whether a launcher accepted it.
	 */
	private static void doShortcut(Context context){
        Intent shortCutIntent = new Intent(CREATE_SHORTCUT_ACTION);
        // 不允许重复创建
        shortCutIntent.putExtra("duplicate", false);
        
        // 快捷方式启动的Intent
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // 快捷方式需要显示的文字
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(com.vhall.ims.R.string.app_name));
        // 快捷方式的图标
        Parcelable shortCutIconResource = Intent.ShortcutIconResource.fromContext(context, com.ralrano.phone.R.drawable.ic_launcher);
        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortCutIconResource);

        shortCutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

        context.sendBroadcast(shortCutIntent);
	}
	
	
	/**
	 * Does nothing when jo is null. Every field goes through its own Preferences call, each
	 * committed separately, and all the work sits in one try with an empty catch. An exception
	 * therefore stops the remaining writes silently, while keys already written stay. When
	 * verifyCode is true, has_open_class, token, res_domain, last_access_time and
	 * ask_selectorg_permisson are not written and keep their earlier values; username, password
	 * and domain come from the parameters, not from jo.
	 */
	public static void saveUserInfoOnLoginSuccessed(JSONObject jo, String phone, String password, String domain, boolean verifyCode) {
		String valueStr = "";
		if (jo == null){
			return ;
		}
		try {
			Preferences.putString("username", phone);
			Preferences.putString("password", password);
			Preferences.putString("domain", domain);
			Preferences.putString("company_id", jo.optString("company_id"));
			String companyName = jo.optString("company_name");
			// optString yields "" for a missing key and the text "null" for a JSON null, so both
			// are stored as ""; the same pattern repeats for most string fields below.
			Preferences.putString("company_name", GeneralTools.isEmpty(companyName) || "null".equals(companyName) ? "" : companyName);
			GeneralTools.dazhi("验证-----isJudgeToken " + verifyCode);
			boolean hasOpenClass = false;
			if(!verifyCode){
			    hasOpenClass =  jo.optBoolean("open_course");
			    GeneralTools.dazhi("验证-----hasOpenClass " + hasOpenClass);
				// Stored as true whatever open_course says when AppConfig.getPackage() equals
				// AppConfig.HOMEINNS_PACKAGE; otherwise it is open_course, false when absent.
				Preferences.putBoolean("has_open_class", AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage()) ? true : hasOpenClass);
			}
			
			if(!verifyCode){
				valueStr = jo.optString("token");
				Preferences.putString("token", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			}
			
			if(!verifyCode){
				valueStr = jo.optString("res_domain");
				// Unlike the other strings, an empty or "null" res_domain falls back to the fixed
				// value "resources.example" instead of "".
				Preferences.putString("res_domain", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "resources.example" : valueStr);
			}
			
			valueStr = jo.optString("u_id");
			valueStr = GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr;
			Preferences.putString("u_id", valueStr);
			
			valueStr = jo.optString("ue_id");
			Preferences.putString("ue_id", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr =  jo.optString("account_name");
			Preferences.putString("account_name", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("role_name");
			// Same outcome as the other fields, written differently: "" stays "" and "null"
			// becomes "".
			if (!GeneralTools.isEmpty(valueStr)) {
				valueStr = "null".equals(valueStr) ? "" : valueStr;
			}
			Preferences.putString("role_name", valueStr);
			
			
			if(!verifyCode){
				valueStr = jo.optString("last_access_time");
				Preferences.putString("last_access_time", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			}
			
			valueStr = jo.optString("nick_name");
			Preferences.putString("nick_name", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("real_name");
			Preferences.putString("real_name", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("icon");
			Preferences.putString("icon", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("phone");
			Preferences.putString("phone", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("org_name");
			// Stored under user_org_name, not org_name.
			Preferences.putString("user_org_name", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("email");
			Preferences.putString("email", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("province");
			Preferences.putString("province", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			// can_plan is true only if learner_permissions holds the exact string "mobiletask";
			// the loop stops at the first match. A missing array, or one without that string,
			// stores false. Example: ["read","mobiletask"] matches at i = 1 and gives true.
			JSONArray creatJsonarr = jo.optJSONArray("learner_permissions");
			if(creatJsonarr != null){
				String creatStr = "";
				boolean havePremission = false;
				for (int i = 0; i < creatJsonarr.length(); i++) {
					creatStr = creatJsonarr.optString(i);
					if("mobiletask".equals(creatStr)){
						havePremission = true;
						break;
					}
					havePremission = false;
				}
				Preferences.putBoolean("can_plan", havePremission);
			}else{
				Preferences.putBoolean("can_plan", false);
			}
			
			valueStr = jo.optString("city");
			Preferences.putString("city", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("gender");
			Preferences.putString("gender", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			valueStr = jo.optString("role");
			Preferences.putString("role", GeneralTools.isEmpty(valueStr) || "null".equals(valueStr) ? "" : valueStr);
			
			if(!verifyCode){
			    // Defaults to false when use_groups is absent.
			    Preferences.putBoolean("ask_selectorg_permisson",jo.optBoolean("use_groups",false));
			}
			
			int company_flag = jo.optInt("company_flag", 0);
			boolean isAdmin = jo.optBoolean("admin", false);
			Preferences.putBoolean("admin", isAdmin);
			Preferences.putInt("company_flag", company_flag);
			// Needs both admin true and company_flag exactly 1. For example, admin true with
			// company_flag 2, or with a missing flag read as 0, stores false.
			Preferences.putBoolean("has_quickstart", isAdmin && company_flag==1 ? true : false);
			JSONArray jsonArray = jo.optJSONArray("permissions");
			
			// Permission flags are written only when a permissions array is present; without it
			// every flag below and admin_permisson keep their previous values. The strings are
			// copied into an index-keyed map, and each check is a containsValue scan over it.
			if(jsonArray != null){
				Map<Integer,String> map = new HashMap<Integer,String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					map.put(i, jsonArray.getString(i));
				}
				//有创建计划的权限
				boolean hasAdminPermisson = false;
				// hasAdminPermisson turns true as soon as any of the checks below matches, except
				// dashboard, which sets only its own flag.
				if(map.containsValue("plan")){
					Preferences.putBoolean("creat_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_permisson", false);
				}
				//有创建课程的权限
				if(map.containsValue("course")){
					Preferences.putBoolean("creat_course_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_course_permisson", false);
				}
				//有创建公告的权限
				if(map.containsValue("notice")){
					Preferences.putBoolean("creat_notice_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_notice_permisson", false);
				}
				//有创建问卷的权限
				if(map.containsValue("survey")){
					Preferences.putBoolean("creat_survey_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_survey_permisson", false);
				}
				//有创建考试的权限
				if(map.containsValue("exam")){
					Preferences.putBoolean("creat_exam_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_exam_permisson", false);
				}
				
				//有创建移动任务的权限
				if(map.containsValue("mobiletask")){
					Preferences.putBoolean("creat_mobiletask_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_mobiletask_permisson", false);
				}
				
				//有创建轻应用的权限
				if(map.containsValue("lightapp")){
					Preferences.putBoolean("creat_lightapp_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("creat_lightapp_permisson", false);
				}
				//有查看报表的权限
				if(map.containsValue("report")){
					Preferences.putBoolean("check_repord_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("check_repord_permisson", false);
				}
				//有题库权限
				if(map.containsValue("plane")){
					Preferences.putBoolean("check_question_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("check_question_permisson", false);
				}
				//有资源权限
				if(map.containsValue("material")){
					Preferences.putBoolean("check_material_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("check_material_permisson", false);
				}
				// True if any one of the four user-management strings is present. For example,
				// only "add_user" sets this flag and add_member_permisson, while the update and
				// delete flags stay false.
				boolean canMemberManager = map.containsValue("check_user") || 
						map.containsValue("update_user") || 
						map.containsValue("add_user") || 
						map.containsValue("delete_user");
				if(canMemberManager){
					Preferences.putBoolean("check_member_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("check_member_permisson", false);
				}
				//有修改职工信息的权限
				if(map.containsValue("update_user")){
					Preferences.putBoolean("update_member_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("update_member_permisson", false);
				}
				//有添加职工的权限
				if(map.containsValue("add_user")){
					Preferences.putBoolean("add_member_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("add_member_permisson", false);
				}
				//有删除职工的权限
				if(map.containsValue("delete_user")){
					Preferences.putBoolean("delete_member_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("delete_member_permisson", false);
				}
				
				//有分组的权限
				if(map.containsValue("group")){
					Preferences.putBoolean("check_group_permisson", true);
					hasAdminPermisson = true;
				}else {
					Preferences.putBoolean("check_group_permisson", false);
				}
				
				// Recorded, but it does not count toward admin_permisson.
				if(map.containsValue("dashboard")){
					Preferences.putBoolean("check_dashboard_permisson", true);
				}else{
					Preferences.putBoolean("check_dashboard_permisson", false);
				}
				
				// True if at least one check above, other than dashboard, matched.
				Preferences.putBoolean("admin_permisson", hasAdminPermisson);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Removes the session, profile and permission keys in a single editor commit, then sets
	 * is_first_login to true with a second commit. username, res_domain, last_access_time,
	 * user_org_name, can_plan and ask_selectorg_permisson are not in the removal list, so they
	 * remain after logout. Exceptions are swallowed.
	 */
	public static void clearUserInfoOnLogoutSuccessed() {
		try {
			Preferences.getEditor().remove("password")
				.remove("domain")
				.remove("company_id")
				.remove("company_name")
				.remove("token")
				.remove("u_id")
				.remove("ue_id")
				.remove("account_name")
				.remove("role_name")
				.remove("nick_name")
				.remove("real_name")
				.remove("icon")
				.remove("phone")
				.remove("email")
				.remove("province")
				.remove("city")
				.remove("gender")
				.remove("role")
				.remove("admin")
				.remove("company_flag")
				.remove("has_quickstart")
				.remove("admin_permisson")
				.remove("creat_permisson")
				.remove("creat_course_permisson")
				.remove("creat_notice_permisson")
				.remove("creat_survey_permisson")
				.remove("creat_exam_permisson")
				.remove("creat_mobiletask_permisson")
				.remove("creat_lightapp_permisson")
				.remove("check_repord_permisson")
				.remove("check_question_permisson")
				.remove("check_material_permisson")
				.remove("check_member_permisson")
				.remove("add_member_permisson")
				.remove("update_member_permisson")
				.remove("delete_member_permisson")
				.remove("check_group_permisson")
				.remove("check_dashboard_permisson")
				.remove("has_open_class")
				.commit();
			// Runs only after the removal commit, so if that step throws, is_first_login is not
			// set.
			Preferences.putBoolean("is_first_login", true);
		} catch (Exception e) {
		}
	}
}
