/*
 * Runs a phone-number invitation: inviteStep1 cleans the number, shows the caller's progress
 * dialog and posts the number to the quick-start account endpoint through VolleyRequestHelper. The
 * JSON reply goes to dealInviteResponse, which maps the result code to one of two outcomes: an SMS
 * draft built from the invite_message_3 template (inviteStep2), or a one-button alert
 * (showAlertDialog). Both the success and error callbacks dismiss the dialog before anything else
 * is shown. AddContact works on its own, writing a name and a mobile number into the system
 * contacts provider.
 */
package com.ralrano.utils;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;

import ralrano.core.R;
import ralrano.core.component.MPSAlert1BDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteTools {
	/**
	 * Result codes read from the reply's "code" field; 0 means success and is handled separately
	 * in dealInviteResponse.
	 */
	public static final int CODE_4001 = 4001;
	public static final int CODE_4002 = 4002;
	public static final int CODE_40205 = 40205;
	public static final int CODE_40206 = 40206;
	public static final int CODE_40215 = 40206;
	public static final int CODE_40211 = 40211;
	
	public static void inviteStep1(String taskname, final String mobile, String category, final Dialog mDialog, final Context context, VolleyRequestHelper volleyRequestHelper){
		// Removes spaces, plus signs and hyphens before the number is sent and used as the SMS
		// address, e.g. "+1 555-0100" becomes "15550100".
		final String mPhone = mobile.replaceAll(" ", "").replaceAll("\\+", "").replaceAll("-", "");
        Map<String, String> map = new HashMap<String, String>();
        map.put("account", mPhone);
        map.put("phone", mPhone);
        map.put("real_name", taskname);
		mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// The cleaned number fills the name, phone and account arguments, so the message
				// shows the number in all three slots.
				dealInviteResponse(response, context, mPhone, mPhone, mPhone);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// Any transport or HTTP failure ends in the same generic failure alert.
				showAlertDialog(R.string.invite_contact_failed, context);
			}
		};
		volleyRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHostV3() + "user/account/quickstart/",
									map, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	/* 邀请请求后的数据解析 */
    public static void dealInviteResponse(JSONObject json, Context context, String realName, String phone, String account){
        if(json != null){
	        System.out.println("post response:" + json.toString());
	        // A missing code reads as 0 through optInt, so such a reply takes the success path and
	        // then needs a detail object; codes not matched below show nothing at all.
	        int code = json.optInt("code");
	        if(code == 0){
	        	JSONObject detail = json.optJSONObject("detail");
	        	if(detail == null){
	        		showAlertDialog(R.string.invite_contact_failed, context);
	        		return;
	        	}
	        	String appLink = detail.optString("applink");
	        	String pwd = detail.optString("password");
	        	if(!GeneralTools.isEmpty(appLink)){
		           	// invite_message_3 is formatted with five arguments in this order: name, link,
		           	// phone, password, account.
		           	inviteStep2(phone
		           			,String.format(context.getString(R.string.invite_message_3), realName, 
		           					appLink, phone, pwd, account)
		           			, context);
	        	} else {
	        		// When the server gives no link, a fixed link is used instead, so a successful
	        		// reply still produces an SMS.
	        		inviteStep2(phone, 
	        				String.format(context.getString(R.string.invite_message_3)
	        						, realName
	        						, "http://links.example/r/406/"
	        						, phone
	        						, pwd
	        						, account)
	        				, context);
	        	}
	        } else if(code == CODE_40206){
	        	showAlertDialog(R.string.invite_member_has_exist, context);
	        } else if(code == CODE_40211){
	        	// Code 40211 also carries a password and link, but an empty link here stops with
	        	// an alert instead of falling back to the fixed link.
	        	JSONObject detail = json.optJSONObject("detail");
	        	if(detail == null){
	        		showAlertDialog(R.string.invite_contact_failed, context);
	        		return;
	        	}
	        	String pwd = detail.optString("password");
	        	String appLink= detail.optString("applink");
	        	if(!GeneralTools.isEmpty(appLink)) {
	        		inviteStep2(phone, String.format(context.getString(R.string.invite_message_3), realName, appLink, phone, pwd, account), context);
	        	} else {
	        		showAlertDialog(R.string.invite_link_empty, context); 
	        	}
	        } else if(code == CODE_40205) {
	        	showAlertDialog(R.string.invite_account_invalid, context);
	        } else if(code == CODE_4002){
	        	showAlertDialog(R.string.invite_server_error, context);
	        } else if(code == CODE_4001){
	        	showAlertDialog(R.string.invite_params_invalid, context);
	        }
        } else {
        	showAlertDialog(R.string.invite_contact_failed, context);
        }
    }
    
    public static void inviteStep2(String phone, String message, Context context){
		// ACTION_SENDTO with an smsto: URI opens an SMS composer addressed to the number with the
		// body prefilled; the user still sends it, and startActivity throws
		// ActivityNotFoundException if no app handles it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
    }

    /* 显示弹层 */
    public static void showAlertDialog(int resId, Context context) {
        // Builds a one-button alert with the general title; the confirm button gets no listener.
        MPSAlert1BDialog.Builder mAlertDialog = new MPSAlert1BDialog.Builder(context);
        mAlertDialog.setTitle(R.string.dialog_general_title);
        mAlertDialog.setMessage(resId);
        mAlertDialog.setOnPositiveClickListener(R.string.dialog_btn_confirm, null);
        mAlertDialog.create().show();
    }
    
	/**
	 * 添加一个联系人,将数据插入到raw_contact表,data表
	 * 	
	 * android.permission.WRITE_CONTACTS  写入手机系统联系人
	 * 
	 * @param personName
	 *            联系人姓名
	 * @param phoneNumber
	 *            联系人电话
	 */
	public static void AddContact(Context context, String personName, String phoneNumber) {
		ContentValues values = new ContentValues();
		// 首先向RawContacts.CONTENT_URI执行一个空值插入，目的是获取系统返回的rawContactId
		Uri rawContactUri = context.getContentResolver().insert(
				RawContacts.CONTENT_URI, values);
		// parseId reads the trailing id from the returned row URI; both data rows below point at
		// it through RAW_CONTACT_ID.
		long rawContactId = ContentUris.parseId(rawContactUri);
		// Clearing lets the same ContentValues be reused without columns from one insert leaking
		// into the next.
		values.clear();
		
		// 往内容提供者添加一个联系人的姓名
		values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
		values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.GIVEN_NAME, personName);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		values.clear();
		
		// 往内容提供者添加一个联系人的电话
		values.put(Phone.RAW_CONTACT_ID, rawContactId);
		values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, phoneNumber);
		values.put(Phone.TYPE, Phone.TYPE_MOBILE);
		context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}
}
