/*
 * Collects a web address, an optional description and a square icon for an HTML item, in one of
 * three modes chosen when the view is created: editing an existing tool from JSON arguments,
 * creating a light app when hosted by SuperCreateHtmlPager, or adding a course link otherwise. The
 * URL field drives the screen: a valid URL enables preview and next, and a URL found on the
 * clipboard can be offered for pasting. An icon passes from camera or gallery to the system crop
 * screen, then to local resize and rotation, then through an upload-token request and an upload
 * whose URL is kept in mIconUrl. The public getters expose the normalized URL, the description and
 * the icon URL; in course mode the next button instead returns the address or material in the
 * activity result.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.modules.SuperMatrialEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button it wires up, so onClick tells the views apart by
 * identity.
 */
public class SuperCreateHtmlFragment1 extends Fragment implements View.OnClickListener {
	public static final String TAG = "SuperCreateHtmlFragment1";
	
	private InputMethodManager mInputManager;
	/**
	 * Holds the camera and gallery buttons; it is inflated once in initViews and reused as the
	 * body of the chooser dialog.
	 */
	private View                mImageChoseView;
	/**
	 * Built on the first icon tap, then shown or hidden on later taps, and dismissed in onPause.
	 */
	private MPSCustom1BDialog         mCustomDialog;
	private Button              mFromCamera;
	private Button              mFromGallery;
	
	private final String           IMAGE_UNSPECIFIED = "image/*";
    /**
     * Remote address of the current icon; it stays empty until a tool being edited supplies one or
     * an upload completes, and getIconUrl returns it.
     */
    public  String                 mIconUrl          = "";
	/**
	 * Request codes for this fragment's own startActivityForResult calls: camera capture, gallery
	 * pick, and the crop screen that both lead to; onActivityResult branches on them.
	 */
	public  final int              TYPE_IMAGE        = 6;
	public  final int              PHOTOZOOM         = 9;
	private final int              PHOTORESOULT      = 10;
	
	private VolleyRequestHelper     mRequestHelper;
	private ClipboardManager       mClipManager;
	private SuperMatrialEntity     mMatrialEntity;
	private EditText               mUrlEdit;
	private EditText               mUrlDescrip;
	private ImageView              mUrlResetBtn;
	private Button                 mPreviewBtn;
	private TextView               mTitleLeftBtn;
	private TextView               mTitleRightBtn;
	private TextView               mTitleCenterTitle;
	private TextView               mIconTipText;
	private TextView               mSelectMatrialBtn;
	private ImageView              mIcon;
	/**
	 * Target file for the camera shot, kept in a field because the capture result is read from
	 * this Uri, not from the returned intent.
	 */
	private Uri                    mImageUri;
	private RelativeLayout         mIconLayout;
	private RelativeLayout         mDescripLayout;
	/**
	 * True when the arguments ask to edit an existing tool; the clipboard offer is then skipped
	 * and the fields are prefilled from mToolEditObj.
	 */
	private boolean                mIsToolEdit;
	private JSONObject             mToolEditObj;
	/**
	 * Wait dialog shown during the icon upload; cancelling it calls cancelRequest on
	 * mRequestHelper.
	 */
	private MPSWaitDialog         mDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInputManager = (InputMethodManager)getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// A missing bundle or flag leaves create mode; a JSON string that fails to parse leaves
		// mToolEditObj null, so initViews skips the prefill.
		Bundle localBundle = getArguments();
		if (localBundle != null) {
			mIsToolEdit = localBundle.getBoolean("html_tool_edit", false);
			if(mIsToolEdit) {
				String toolJson = localBundle.getString("html_tool_json");
				try {
					mToolEditObj = new JSONObject(toolJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public View  onCreateView(LayoutInflater inflater,ViewGroup containter,Bundle savedInstanceState) { 
		return inflater.inflate(R.layout.v4_super_create_html_frg1, null);
	}
	
	public void  onViewCreated(View view, Bundle savedInstanceState) {  
		super.onViewCreated(view, savedInstanceState);
		// initViews looks up every widget through getView(), so it can only run once the view
		// exists, as it does here.
		initViews();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard forced open in onResume and closes the icon chooser so it is not left
		// over the paused screen.
		mInputManager.hideSoftInputFromWindow(mUrlEdit.getWindowToken(),0); 
		if(mCustomDialog != null && mCustomDialog.isShowing()) {
			mCustomDialog.dismiss();
		}
	}

	
	@Override
	public void onResume() {
		super.onResume();
		mUrlEdit.requestFocus();
		// Forces the keyboard open on the URL field each time the screen returns, matching the
		// hide in onPause.
		mInputManager.showSoftInput(mUrlEdit, InputMethodManager.SHOW_FORCED); 
	}
	
	protected void initViews() { 
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mClipManager = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		mTitleLeftBtn     = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleCenterTitle = (TextView)      getView().findViewById(R.id.titlebar_center_title);
		mTitleRightBtn    = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mIconTipText      = (TextView)      getView().findViewById(R.id.html_icon_tips_tv);
		mSelectMatrialBtn = (TextView)      getView().findViewById(R.id.select_from_matrial_btn);
		mUrlEdit          = (EditText)      getView().findViewById(R.id.html_url_edit);
		mUrlDescrip       = (EditText)      getView().findViewById(R.id.html_description_edit);
		mUrlResetBtn      = (ImageView)      getView().findViewById(R.id.html_url_reset);
		mIcon             = (ImageView)      getView().findViewById(R.id.html_url_icon);
		mPreviewBtn       = (Button)           getView().findViewById(R.id.html_preview_btn);
		mIconLayout       = (RelativeLayout)getView().findViewById(R.id.html_icon_layout);
		mIconLayout.setOnClickListener(this);
		mDescripLayout    = (RelativeLayout)getView().findViewById(R.id.html_description_layout);
		mImageChoseView = LayoutInflater.from(getActivity()).inflate(R.layout.head_dialog,
				null);
		mFromGallery = (Button) mImageChoseView.findViewById(R.id.from_gallery);
		mFromCamera = (Button)  mImageChoseView.findViewById(R.id.from_camare);
		mFromGallery.setOnClickListener(this);
		mFromCamera.setOnClickListener(this);
		// Tool edit wins over light app, and light app is decided by the host activity's type;
		// course mode hides the icon and description rows, leaving only the URL.
		if(mIsToolEdit) {
			mTitleCenterTitle.setText(ralrano.core.R.string.super_create_tool_edit);
			mUrlEdit.setHint(ralrano.core.R.string.super_create_tool_hint);
			mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
			mIconTipText.setText(ralrano.core.R.string.super_create_tool_icon);
			mUrlDescrip.setHint(ralrano.core.R.string.super_create_tool_description_hint);
		} else if(isCreateLightApp()) {
			mTitleCenterTitle.setText(ralrano.core.R.string.super_create_lightapp);
			mUrlEdit.setHint(ralrano.core.R.string.super_create_lightapp_hint);
			mTitleRightBtn.setText(ralrano.core.R.string.super_create_next);
			mIconTipText.setText(ralrano.core.R.string.super_create_lightapp_icon);
			mSelectMatrialBtn.setVisibility(View.VISIBLE);
		} else {
			mTitleCenterTitle.setText(ralrano.core.R.string.super_create_course);
			mUrlEdit.setHint(ralrano.core.R.string.super_create_html_hint);
			mSelectMatrialBtn.setVisibility(View.GONE);
			mDescripLayout.setVisibility(View.GONE);
			mIconLayout.setVisibility(View.GONE);
		}
		mTitleLeftBtn    .   setOnClickListener(this);
		mTitleRightBtn   .   setOnClickListener(this);
		mSelectMatrialBtn   .setOnClickListener(this);
		mPreviewBtn      .   setOnClickListener(this);
		mUrlResetBtn     .   setOnClickListener(this);
		mUrlEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length() > 0) {
					mUrlResetBtn.setVisibility(View.VISIBLE);
				} else {
					mUrlResetBtn.setVisibility(View.GONE);
				}
				// One validity check gates both preview and next, so an empty or malformed URL
				// disables both.
				boolean  need = GKUtils.isValidURL(s.toString());
				mPreviewBtn.setEnabled(need);
				mTitleRightBtn.setEnabled(need);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}});
		// Offers a copied URL only when creating. Only the first clip item is read; if it has no
		// text, the call throws inside the try and nothing is shown.
		if(mClipManager.hasPrimaryClip() && !mIsToolEdit) {
			try {
				ClipData clipData =  mClipManager.getPrimaryClip();
				if(clipData != null && clipData.getItemCount() > 0) {
					final String content =  clipData.getItemAt(0).getText().toString();
					if(!GeneralTools.isEmpty(content) && GKUtils.isValidURL(content)) {
						AlertHelper.show2BAlert(getActivity(), content, new MPSAlertInterface.PositiveClickListener() {
							@Override
							public void onPositiveClick(Dialog dialog) {
								dialog.dismiss();
								// Setting the text runs the watcher above, which enables preview
								// and next; the cursor then moves to the end.
								mUrlEdit.setText(content);
								mUrlEdit.setSelection(content.length());
							}
						}, null, null, null, Integer.valueOf(ralrano.core.R.string.clipboard_title));	
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Prefill reads content[0].content for url, description and icon. An empty array leaves
		// the fields blank, and the literal string null, which optString gives for a JSON null,
		// counts as no icon.
		if(mIsToolEdit && mToolEditObj != null) {
			try {
				JSONArray contentArray = mToolEditObj.optJSONArray("content");
				if(contentArray != null && contentArray.length() > 0) {
					JSONObject obj = contentArray.optJSONObject(0).optJSONObject("content");
					mUrlEdit.setText(obj.optString("url"));
					mUrlDescrip.setText(obj.optString("description"));
					String icon = obj.optString("icon");
					if(!GeneralTools.isEmpty(icon) && !"null".equals(icon)) {
						MPSImageLoader.showHttpImage(icon, mIcon);
						mIconUrl = icon;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Light-app mode holds only while hosted by SuperCreateHtmlPager; once the fragment is
	 * detached this returns false.
	 */
	private boolean isCreateLightApp() {
		return (getActivity() != null && getActivity() instanceof SuperCreateHtmlPager);
	}

	public String getUrlAddress() {
		String url = mUrlEdit.getText().toString();
		if(url != null) {
			url = url.trim();
			if(!url.startsWith("http") && !url.startsWith("https")){
				url = "http://" + url;
			}
		}
		return url;
	}
	
	public String getDescription() {
		String des = mUrlDescrip.getText().toString();
		if(des == null) {
			return null;
		}
		return des.trim();
	}
	
	public String getUrlDescrip() {
		return mUrlDescrip.getText().toString().trim();
	}
	
	public String getIconUrl() {
		return mIconUrl;
	}
	
	/**
	 * True only when a material entity is set and its JSON url equals the current normalized
	 * address; if the field was edited afterwards or the JSON fails to parse, next sends the plain
	 * address instead.
	 */
	private boolean isHTMLMatrialSource() {
		if(mMatrialEntity != null) {
			try {
				JSONObject obj = new JSONObject(mMatrialEntity.getMatrialJson());
				if(obj.optString("url").equals(getUrlAddress())) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Setting the text runs the watcher, so preview and next follow the validity of url.
	 */
	public void setMatrialHtmlUrl(String url) {
		mUrlEdit.setText(url);
	}
	
	@Override
	public void onClick(View v) {
		// Taps that GKUtils reports as a fast double click are dropped before any branch runs.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}
		// Back: in light-app mode the host shows its give-up dialog; otherwise the activity
		// finishes with RESULT_OK and an empty intent, carrying neither address nor material.
		if(v == mTitleLeftBtn) {
			mInputManager.hideSoftInputFromWindow(mUrlEdit.getWindowToken(), 0);
			if(isCreateLightApp()) {
				((SuperCreateHtmlPager)getActivity()).showGiveupCreateDialog();
			} else {
				if(getActivity() != null && !getActivity().isFinishing()) {
					Intent data = new Intent();
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			}
		} else if(v == mTitleRightBtn) {
			// Next: in light-app mode the host pager switches to fragment 1; otherwise the result
			// carries either html_matrial or html_address, never both.
			if(isCreateLightApp()) {
				((SuperCreateHtmlPager)getActivity()).switchToFragment(1);	
			} else {
				if(getActivity() != null && !getActivity().isFinishing()) {
					Intent data = new Intent();
					if(isHTMLMatrialSource()) {
						data.putExtra("html_matrial", mMatrialEntity);
					} else {
						data.putExtra("html_address", getUrlAddress());
					}
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			}
		} else if(v == mUrlResetBtn) {
			mUrlEdit.setText(null);
		} else if(v == mSelectMatrialBtn) {
			// Started through the activity, so the result for request code 2 goes to the activity
			// rather than to this fragment's onActivityResult; setMatrialHtmlUrl can then fill the
			// field.
			if(getActivity() != null && !getActivity().isFinishing()) {
				Intent intent = new Intent(getActivity(), SuperCreateAddHtmlMatrialPager.class);
				getActivity().startActivityForResult(intent, 2);
				getActivity().overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		} else if(v == mPreviewBtn) {
			// Preview opens the normalized address with sharing turned off.
			Intent intent = new Intent(getActivity(), SuperCreateHtmlSeePager.class);
			intent.putExtra("html_url", getUrlAddress());
			intent.putExtra("html_shareable", false);
			startActivity(intent);
		} else if(v == mIconLayout) {
			// Hides the keyboard of the focused view before the chooser opens over it.
			mInputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    		showChoseDialog();
    	} else if (v == mFromCamera) {
			// Names the photo after the current time, in the getStringToday pattern, at the
			// external storage root; the same Uri is read back when the capture returns.
			mImageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "/" + getStringToday()
					+ ".jpg"));
			Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			startActivityForResult(cameraIntent, TYPE_IMAGE);
		} else if (v == mFromGallery) {
			// Picks from all image types in the shared media store; the chosen Uri arrives in the
			// result intent.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTOZOOM);
		} 
	}
	
	/**
	 * The dialog wraps the single mImageChoseView, so it is created once and then toggled; its
	 * only button, labelled cancel, just dismisses it.
	 */
	protected void showChoseDialog() {
    	if(mCustomDialog == null) 
    	{
    		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(getActivity());
    		builder.setCustomView(mImageChoseView);
    		builder.setOnPositiveClickListener(ralrano.core.R.string.edit_user_photo_cancel,
					new MPSAlertInterface.PositiveClickListener() {

						@Override
						public void onPositiveClick(Dialog dialog) {
							dialog.dismiss();
						}
					});
    		mCustomDialog = builder.create();
			mCustomDialog.show();
		} else {
			if(mCustomDialog.isShowing()) {
				mCustomDialog.dismiss();
			} else {
				mCustomDialog.show();
			}	
		}
    }
	
	/**
	 * Shrinks a saved image to fit 256 by 256 by width, rotates it by the degree GKImageUtils
	 * reports for the file, and saves it under the private images directory with the same file
	 * name. Returns the new path, or the input path if the file is missing, the resize gives no
	 * bitmap or any step throws.
	 */
	private String dealImage(String path) {
		Bitmap bm = null;
		String localPath = path;
		try {
			File localImageFile = new File(localPath);
			if (!localImageFile.exists()) {
				GeneralTools.showToast(getActivity(), ralrano.core.R.string.mps_qa_pic_not_exist);
    			return localPath;
    		}
			bm = ImageResizer.resize(localImageFile, 256, 256,
    				ResizeMode.FIT_TO_WIDTH);

			int degree = GKImageUtils.getImageRoateDegree(localPath);

			if (bm != null) {
				if (degree != 0) {
					bm = GKImageUtils.rotateImage(degree, bm);
				}
				localPath = GKImageUtils.saveBitmap(bm, Constants.GIKOO_PRIVATE_DIR + "images/", localImageFile.getName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return localPath;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop screen ends the chain here, before super is called.
		if(resultCode == Activity.RESULT_CANCELED)
            return;
		// Camera and gallery both lead to the crop screen, so the icon is requested as a 1:1, 256
		// by 256 crop before any local processing.
		if (requestCode == TYPE_IMAGE) { 
			if (mImageUri != null) {
				startPhotoZoom(mImageUri);
			}
		} else if (requestCode == PHOTOZOOM) {
			if (data != null) {
				startPhotoZoom(data.getData());
			}

       	} else if (requestCode == PHOTORESOULT) {
			if(data != null) {
				Bundle extras = data.getExtras();
	            if (extras != null) {
	                // The crop screen returns the bitmap itself under data because startPhotoZoom
	                // sets return-data; it is first written to a file so dealImage and the upload
	                // can work on a path.
	                Bitmap photo = extras.getParcelable("data");
	                if(photo != null) {
	                	String tempPath = GKImageUtils.saveBitmap(photo, null, null);
						tempPath = dealImage(tempPath);
	                	if(!GeneralTools.isEmpty(tempPath)) {
	                		uploadIconImg(tempPath);
	                	}
	                }
	            }
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Works in two stages: a GET to util/uptoken/ fetches a token from detail.token, then the file
	 * goes to the upload helper under a new name. The wait dialog stays up across both stages and
	 * is dismissed on every end path; success shows the image and stores its URL in mIconUrl.
	 */
	private void uploadIconImg(final String path) {
		if (mDialog != null) mDialog.show();
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				String token = "";
				if (response != null && response.optJSONObject("detail") != null) {
					token = response.optJSONObject("detail").optString("token");
					// The remote name is the MD5 of the app token and the time plus the local
					// file's extension, for example ".../x.jpg" becomes "<md5>.jpg", so each new
					// icon has its own name.
					String newName = EncryptUtil.getMD5String(AppConfig
							.getToken() + System.currentTimeMillis())
							+ path.substring(path.lastIndexOf("."));
					// Start and progress are ignored; only completion, error and cancel end the
					// upload, and an empty URL on completion counts as a failure.
					QiNiuUploadHelper.getInstance().upload(path, newName,
							token, new QiNiuUploadHelper.UploadCallback() {

								@Override
								public void onStart() { 
								}

								@Override
								public void onProgress(int process) { 
								}

								@Override
								public void onCompletion(String url) {
									if (mDialog != null) mDialog.dismiss();
									if (GeneralTools.isEmpty(url)) {
										Toast.makeText(getActivity(),
												ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT)
												.show();
									} else {

										MPSImageLoader.showHttpImage(
												url, mIcon);
										mIconUrl = url;
									}

								}

								@Override
								public void onError() {
									if (mDialog != null) mDialog.dismiss();
									Toast.makeText(getActivity(),
											ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT)
											.show();
								}

								@Override
								public void onCancelled() {
									if (mDialog != null) mDialog.dismiss();
									Toast.makeText(getActivity(),
											ralrano.core.R.string.upload_image_failed, Toast.LENGTH_SHORT)
											.show();
								}
							});
				} else {
					// A response without a detail object gives no token, so no upload is
					// attempted.
					if(mDialog != null) mDialog.dismiss();
					GeneralTools.showToast(getActivity(), ralrano.core.R.string.super_get_upload_failed);
				}
			}
		};

		Response.ErrorListener el = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				if(mDialog != null) mDialog.dismiss();
				GeneralTools.showToast(getActivity(),
						ralrano.core.R.string.super_get_upload_failed);
			}
		};
		mRequestHelper.getJSONObject4Get(AppConfig.getHost() + "util/uptoken/",
				AppConfig.HTTP_TIMEOUT, true,
				listener, el);
	}
	
	/**
	 * Asks the system crop activity for a square crop, aspect 1 to 1, scaled to 256 by 256 and
	 * returned inline, with the result arriving under PHOTORESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        intent.putExtra("crop", "true");  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", 256);
        intent.putExtra("outputY", 256);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }
	
	/**
	 * Formats the current time as year, month, day, hour, minute and second joined by hyphens,
	 * used for the camera file name.
	 */
	public String getStringToday() {
		String dateString = "";
		Date currentTime=new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss");
		dateString = formatter.format(currentTime);
		return dateString;
	}
}
