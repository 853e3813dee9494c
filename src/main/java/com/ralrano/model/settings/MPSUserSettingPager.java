/*
 * Shows the signed-in user's profile and lets them replace their avatar. On create it wires the
 * back action, builds a cancellable wait dialog tied to the request helper, and loads the
 * organization and extra attributes for the ue_id stored in Preferences. Avatar changes come back
 * through onActivityResult: request 0 (camera) or 1 (picked image) goes to startPhotoZoom, which
 * starts the crop action under request 2, and request 2 starts the upload. The upload is a chain
 * of an upload-token GET, a file upload through QiNiuUploadHelper and a PUT of the returned key as
 * the user's icon. The wait dialog stays open from the token fetch until a failure or the final
 * response.
 */
package com.ralrano.model.settings;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnHeadChangeListener;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SettingUserView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人信息
 * 
 */
public class MPSUserSettingPager extends BaseActivity implements OnHeadChangeListener {
	public static final String TAG = MPSUserSettingPager.class.getSimpleName();
	
	private SettingUserView mUserView;
	
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;
	
	/**
	 * MIME type given to the crop intent, so it accepts whatever image Uri the camera or the
	 * gallery produced.
	 */
	private final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Crop output path at the external storage root. startPhotoZoom resets it to the same value,
	 * and request 2 reads it, so the crop result and the upload use one file.
	 */
	private String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/gikoo_temp.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_pager);
		
		mUserView = (SettingUserView) findViewById(R.id.user_root_layout);
		// The header's back action finishes with the same exit animation as onBackPressed.
		mUserView.setOnUserComponentClickListener(new SettingUserView.OnUserComponentClickListener() {
			@Override
			public void onBackClick() {
				finish();
				overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		});
		
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		
		// Cancelling the wait dialog cancels outstanding requests on mRequestHelper, which covers
		// the attribute fetch, the token fetch and the icon PUT.
		mDialog = new MPSWaitDialog(this, 
				ralrano.core.R.string.aq_wait_msg, true, 
				new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		
		// Runs last because the response listener writes into mUserView and the request needs
		// mRequestHelper, both set above.
		getAppendUserAttributes();
	}
	
	private void getAppendUserAttributes() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A null response changes nothing. When "attributes" is absent or not an array,
				// only the organization is updated; optString gives a default instead of throwing.
				if(response == null) return;
				
				String organization = response.optString("organization");
				mUserView.setUserOrganization(organization);
			
				JSONArray jArray = response.optJSONArray("attributes");
				if(jArray != null){
					mUserView.setUserAppendAttributes(jArray);
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only HTTP 401 and 403 act, by showing the token-expired alert. Other statuses,
				// and errors with no network response, such as timeouts, are ignored without a
				// message.
				if (error != null && error.networkResponse != null) {
					int responseCode = error.networkResponse.statusCode;
					switch (responseCode) {
					case 401:
					case 403:
						LogicUtils logicUtils = LogicUtils.getInstance();
						logicUtils.showAlertAfterTokenExpired(MPSUserSettingPager.this);
						break;	
					default:
						break;
					}
				}
				
			}
		};
		
		String ueId = Preferences.getString("ue_id", "");
		String url = AppConfig.getHost()+"user/account/flat/" + ueId + "/";
		mRequestHelper.getJSONObject4Get(url, 
				AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 100 is handled here, and only the first grant result is checked. On
		// grant the camera is opened again through SettingUserView.getPicFromCamera.
		if (requestCode == 100){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SettingUserView.getPicFromCamera(MPSUserSettingPager.this, null);
			} else {
				GeneralTools.showToast(this, "权限被禁用");
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0, 1 and 2 are the steps of the avatar flow; any other code goes to the
		// superclass.
		switch (requestCode) {
		case 0: //拍照
			// The camera output is read from SettingUserView.getPhotoUri(), not from data. A
			// cancelled capture or a null Uri skips cropping.
			Uri photoUri = SettingUserView.getPhotoUri();
			if(resultCode == RESULT_OK && photoUri != null){
				startPhotoZoom(GeneralTools.getImageContentUri(MPSUserSettingPager.this,photoUri));
			}
			
			
			break;
		case 1:
			// Gallery pick: only data is checked, not resultCode. The picked Uri is converted to a
			// content Uri before cropping.
			if (data != null) {
				startPhotoZoom(GeneralTools.getImageContentUri(MPSUserSettingPager.this, data.getData()));
			}
			break;
		case 2:
			File temp = new File(IMAGE_FILE_LOCATION);
			// resultCode is checked as well as existence, so a file left over from an earlier crop
			// is not uploaded after a cancelled crop.
			if (resultCode == RESULT_OK && temp.exists()) {
				uploadHeadImg(IMAGE_FILE_LOCATION);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/**
	 * 裁剪图片方法
	 * 
	 * @param uri
	 *            图片的Uri
	 */
	public void startPhotoZoom(Uri uri) {
		IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/gikoo_temp.jpg";
		Uri imageUri = Uri.fromFile(new File(IMAGE_FILE_LOCATION));// 输出图像的路径
		
		// "return-data" is false and the output goes to imageUri through EXTRA_OUTPUT, so the
		// cropped 256 by 256 JPEG is written to IMAGE_FILE_LOCATION rather than returned in the
		// intent. This is why request 2 reads the file and not data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例，这里设置的是正方形（从而达到头像效果）
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 256);
		intent.putExtra("outputY", 256);
		intent.putExtra("scale", true);//是否保留比例
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		
		// The result arrives in onActivityResult under request code 2.
		startActivityForResult(intent, 2);
	}
	
	/**
	 * Step one of the upload. It GETs util/uptoken/ and expects detail.token. A network error or a
	 * missing detail object dismisses the dialog and shows the same toast. On success the dialog
	 * stays up for the upload and submitHeadImg.
	 */
	private void uploadHeadImg(final String localHeadPath) {
		
		mDialog.show();
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response != null && response.optJSONObject("detail") != null){
					String token = response.optJSONObject("detail").optString("token");
					
					// The remote name is the MD5 of the current auth token plus the local suffix.
					// The local path is the ".jpg" crop file, so the name is that hash followed by
					// ".jpg", and it is the same for every upload made under one token.
					String imageCode = EncryptUtil.getMD5String(AppConfig.getToken());
					String imageSuffix = localHeadPath.substring(localHeadPath.lastIndexOf("."));
					
					String imageName = imageCode+imageSuffix;
					
					QiNiuUploadHelper.getInstance().upload(localHeadPath,
							imageName, token, new QiNiuUploadHelper.UploadCallback() {
								@Override
								public void onStart() {
								}
								@Override
								public void onProgress(int progress) {
								}
								@Override
								public void onError() {
									mDialog.dismiss();
									Toast.makeText(MPSUserSettingPager.this, ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onCancelled() {
									mDialog.dismiss();
									Toast.makeText(MPSUserSettingPager.this, ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
								}
								@Override
								public void onCompletion(String key) {
									// An empty key from the upload is handled like an upload
									// error: the dialog is dismissed and the failure toast is
									// shown.
									if (!GeneralTools.isEmpty(key)) {
										submitHeadImg(key);
									} else {
										mDialog.dismiss();
										Toast.makeText(MPSUserSettingPager.this, ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT).show();
									}
								}
							});
				}else{
					mDialog.dismiss();
					GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_get_upload_failed);
				}
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				GeneralTools.showToast(MPSUserSettingPager.this, ralrano.core.R.string.super_get_upload_failed);
			}
		};
		
		String url = AppConfig.getHost()+"util/uptoken/";
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * PUTs the uploaded key as "icon" to user/userex/{ue_id}/. On success the icon value from the
	 * response, not the key sent, is stored in Preferences, shown in the header and passed to the
	 * OnHeadChangeListener taken from MPSMineFragment.listeners when one is present. An error only
	 * dismisses the dialog, with no message.
	 */
	private void submitHeadImg(String localImgUrl) {
		GeneralTools.dazhi("上传的icon--" + localImgUrl);
		String ueId = Preferences.getString("ue_id", "");
		Map<String,String> params = new HashMap<String, String>();
		params.put("icon",localImgUrl);
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				
				// A null response still closes the dialog, but nothing is stored and no listener
				// is told.
				if(response != null){
					String icon = response.optString("icon");
					GeneralTools.dazhi("回来的icon--" + icon);
					// 设置用户头像
					Preferences.putString("icon",icon);
					mUserView.setUserHeader(icon);
					
					OnHeadChangeListener onHeadChangeListener = (OnHeadChangeListener)MPSMineFragment.listeners.getListener();
					if(null != onHeadChangeListener){
						onHeadChangeListener.onHeadChanged(icon);
					}
				}
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
			}
		};
		
		String json = AppConfig.getHost()+"user/userex/" + ueId + "/";
		// 返回正式头像
		mRequestHelper.getJSONObject4Put(json, params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		
	}
	
	/**
	 * Applies an icon URL delivered through OnHeadChangeListener to the header view only, without
	 * touching Preferences.
	 */
	@Override
	public void onHeadChanged(String iconUrl) {
		// 设置新头像
		mUserView.setUserHeader(iconUrl);
	}

	@Override
	public void onBackPressed() {
		// finish follows super.onBackPressed, and then the custom exit animation replaces the
		// default transition.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
	
	/**
	 * 是否使用手势返回界面
	 */
	@Override
	public boolean isUseGestureView() {
		return true;
	}
}
