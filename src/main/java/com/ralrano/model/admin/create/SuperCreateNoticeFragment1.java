/*
 * Runs the text-entry step of creating a notice, where the user types a body and inserts gallery
 * images into the same EditText. Each image is stored in the text as its local path covered by an
 * ImageSpan, and is tracked in mImageSelectedList. When the right title button is pressed,
 * caculateSelectedList compares that list with the current text and returns the images still
 * needing upload. getUploadNoticeImagesToken then fetches a token, and uploadNoticeImages uploads
 * those images one at a time, recording each remote URL before the host SuperCreateNoticePager
 * switches to fragment 1. getNoticeContent later turns every local path still in the text into an
 * img tag that points at its remote URL.
 */
package com.ralrano.model.admin.create;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.modules.LocalImageSelectEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.QiNiuUploadHelper.UploadCallback;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.utils.EncryptUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改的输入页面
 *
 */
public class SuperCreateNoticeFragment1 extends Fragment implements
		OnClickListener, TextWatcher {

	/**
	 * Passed to AppConfig.getRequestHelper so this fragment gets its own request helper.
	 */
	public static final String TAG = "SuperCreateNoticeFragment1";

	private TextView mTitleLeftBtn;
	private TextView mTitleRightBtn;
	private TextView mAddFileBtn;
	/**
	 * The raw string of this field holds each inserted image's local path, and both
	 * caculateSelectedList and getNoticeContent search that string.
	 */
	private EditText mInputEdit;

	/** 网络请求器 */
	private VolleyRequestHelper mRequestHelper;
	private InputMethodManager mInputManager;
	/**
	 * Shown while the upload token is being fetched; cancelling it cancels the pending request
	 * through mRequestHelper.
	 */
	private MPSWaitDialog mDialog;

	/**
	 * Images in pick order; remote URL null means not yet uploaded. ImageBean.selectedIndex points
	 * into this list, so it must keep its order from caculateSelectedList until an upload batch
	 * ends.
	 */
	private List<LocalImageSelectEntity> mImageSelectedList = new ArrayList<LocalImageSelectEntity>();

	/**
	 * Its maximum is set to 100 units per image in the batch.
	 */
	private MPSProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched once here and reused by onResume and onClick to show and hide the keyboard.
		mInputManager = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v4_super_create_notice_frg1, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}

	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mProgressDialog = new MPSProgressDialog(getActivity(), false, null);
		mDialog = new MPSWaitDialog(getActivity(), ralrano.core.R.string.aq_wait_msg, true,
				new OnDialogCancelListener() {

					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mTitleLeftBtn = (TextView) getView().findViewById(R.id.titlebar_left_btn);
		mTitleRightBtn = (TextView) getView().findViewById(R.id.titlebar_right_btn);
		mAddFileBtn = (TextView) getView().findViewById(R.id.create_add_file_btn);
		mInputEdit = (EditText) getView().findViewById(R.id.create_input_edit);
		mInputEdit.setLongClickable(false);

		mTitleLeftBtn.setOnClickListener(this);
		mTitleRightBtn.setOnClickListener(this);
		mAddFileBtn.setOnClickListener(this);
		mInputEdit.addTextChangedListener(this);

		// editText的操作(让EditText的光标在拖动的时候消失)
		mInputEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN drops focus and ACTION_MOVE restores it; returning false still lets
				// the EditText handle every event itself.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					mInputEdit.setFocusable(false);
					mInputEdit.setFocusableInTouchMode(false);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					mInputEdit.setFocusable(true);
					mInputEdit.setFocusableInTouchMode(true);
					mInputEdit.requestFocus();
					break;
				}
				}
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mInputEdit.requestFocus();
		mInputManager.showSoftInput(mInputEdit, 2);
	}

	@Override
	public void onClick(View view) {
		// Ignores a repeated tap that arrives too quickly, so no second token request or picker is
		// started.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (getActivity() == null || getActivity().isFinishing()) {
			return;
		}
		if (view == mTitleLeftBtn) {
			mInputManager.hideSoftInputFromWindow(
					mInputEdit.getWindowToken(), 0);
			((SuperCreateNoticePager) getActivity()).showGiveupCreateDialog();
		} else if (view == mTitleRightBtn) {
			// Prunes deleted images first. With nothing pending it moves straight to fragment 1;
			// otherwise the page changes only after every upload finishes.
			List<ImageBean> uploadImagesList = caculateSelectedList();
			if (uploadImagesList == null || uploadImagesList.size() <= 0) {
				((SuperCreateNoticePager) getActivity()).switchToFragment(1);
			} else {
				mInputManager.hideSoftInputFromWindow(
						mInputEdit.getWindowToken(), 0);
				getUploadNoticeImagesToken(uploadImagesList);
			}
		} else if (view == mAddFileBtn) {
			List<ImageBean> uploadImagesList = caculateSelectedList();
			// The limit of eight counts only images still waiting for upload, because
			// caculateSelectedList leaves out those that already have a remote URL.
			if (uploadImagesList != null && uploadImagesList.size() >= 8) {// 最多允许插入八张图片
				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
						getActivity());
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(getString(ralrano.core.R.string.super_course_pictures_max));
				builder.setOnPositiveClickListener(
						ralrano.core.R.string.dialog_btn_confirm, null);
				builder.create().show();
			} else {
				Intent intent = new Intent(
						Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				// Started from the activity, so the pick result arrives in the activity's
				// onActivityResult under ADD_IMAGE_CODE.
				getActivity().startActivityForResult(intent, SuperCreateNoticePager.ADD_IMAGE_CODE); // 0是相册
			}
		}
	}

	/**
	 * 改变富文本中所有本地URL为远程URL并返回
	 */
	public String getNoticeContent() {
		// Pattern.quote makes the path match literally. String.replace already swaps every
		// occurrence at once, so later finds from the old matcher change nothing. For example, a
		// path whose remote URL is R becomes <img src="R" width="100%"/>.
		String contentString = mInputEdit.getText().toString();
		if (mImageSelectedList != null && mImageSelectedList.size() > 0) {
			for (int i = 0; i < mImageSelectedList.size(); i++) {
				Pattern p = Pattern.compile(Pattern.quote(mImageSelectedList.get(i)
						.getLocalImageUrl()));
				Matcher m = p.matcher(contentString);
				while (m.find()) {
					contentString = contentString.replace(
							mImageSelectedList.get(i).getLocalImageUrl(),
							"<img src=\""
									+ mImageSelectedList.get(i)
											.getRemoteImageUrl()
									+ "\" width=\"100%\"/>");
				}
			}
		}
		return contentString;
	}
	
	/**
	 * 选择了新的图片
	 * @param localUrl
	 */
	public void addNewSelectedImage(String localUrl, int isThumbnail) {
		// A null remote URL puts the image in the next upload batch. isThumbnail == 1 marks a
		// local copy that is deleted once the image is uploaded or removed from the text.
		LocalImageSelectEntity entity = new LocalImageSelectEntity();
		entity.setLocalImageUrl(localUrl);
		entity.setRemoteImageUrl(null);
		entity.setIsThumbnail(isThumbnail);
		mImageSelectedList.add(entity);
	}

	/**
	 * The span covers the url text itself, so the editor shows the bitmap while the underlying
	 * string keeps the path that the other methods look for.
	 */
	public void insertIntoEditText(Bitmap bitmap, String url) {
		// 创建一个 SpannableString对象
		SpannableString ss = new SpannableString(url);
		// 用ImageSpan对象替换文本
		ss.setSpan(new ImageSpan(getActivity(), bitmap), 0, url.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 将选择的图片追加到EditText中光标所在位置
		Editable edit_text = mInputEdit.getText();
		// In non-empty text the image gets a newline on each side; otherwise only a trailing one.
		// For text "ab" with the cursor at 2 and a 10-char url, the result is "ab\n" + url + "\n",
		// and the cursor moves to the end, 14.
		int index = mInputEdit.getSelectionStart();
		if (edit_text.length() > 0) {
			edit_text.insert(index, "\n");
			edit_text.insert(index + "\n".length(), ss);
			edit_text.insert(index + "\n".length() + ss.length(), "\n");
			mInputEdit.setText(edit_text);
			mInputEdit.setSelection(mInputEdit.length());
		} else {
			edit_text.insert(index, ss);
			edit_text.insert(index + ss.length(), "\n");
			mInputEdit.setText(edit_text);
			mInputEdit.setSelection(mInputEdit.length());
		}
	}
	
	/**
	 * 计算出要上传的图片列表
	 */
	private List<ImageBean> caculateSelectedList() {
		// Works in three passes: find images whose path is gone from the text, remove them, then
		// collect the rest that have no remote URL.
		String contentString = mInputEdit.getText().toString();
		List<ImageBean> uploadList = new ArrayList<ImageBean>();
		try {
			if (mImageSelectedList != null) {
				List<Integer> removeIndexList = new ArrayList<Integer>();
				for(int i = 0; i < mImageSelectedList.size(); i++) {
					// Quoting stops regex characters in a file path from being read as pattern
					// syntax.
					Pattern p = Pattern.compile(Pattern.quote(mImageSelectedList.get(i).getLocalImageUrl()));
					Matcher m = p.matcher(contentString);
					boolean hasCurImage = false;
					while (m.find()) {
						hasCurImage = true;
						break;
					}
					//最终富文本中不存在该图片
					if (!hasCurImage) {
						// Indices are collected in ascending order, which the backward removal
						// loop relies on.
						removeIndexList.add(i);
						//删除sd卡中图片,如果存在
						String localPath = mImageSelectedList.get(i).getLocalImageUrl();
						if(mImageSelectedList.get(i).getIsThumbnail() == 1) {
							ThumbnailTools.getInstance().deleteFile(localPath);
						}
					}
				}
				// 从后往前删除，避免下标错位
				for (int i = removeIndexList.size() - 1; i >= 0; i--) {
					// The int cast selects remove(int index) rather than remove(Object), which
					// would look for an equal Integer element.
					mImageSelectedList.remove((int) removeIndexList.get(i));
				}
				for (int i = 0; i < mImageSelectedList.size(); i++) {
					LocalImageSelectEntity entity = mImageSelectedList.get(i);
					//如果不为空，表示已经上传,否则表示是要上传的url
					if (!GeneralTools.isEmpty(entity.getRemoteImageUrl())) {
						continue;
					}
					// The index is taken after removals, so it matches the image's current
					// position in mImageSelectedList.
					ImageBean bean = new ImageBean(i, entity.getLocalImageUrl());
					uploadList.add(bean);
				}
			}
		} catch (Exception e) {
			// Any exception is only logged, and the images collected up to that point are still
			// returned.
			e.printStackTrace();
		}
		return uploadList;
	}

	/**
	 * Links one pending upload back to its entry in mImageSelectedList, so onCompletion can store
	 * the remote URL there.
	 */
	class ImageBean {
		/** 当前图片在mImageSelectedList中的index */
		private int selectedIndex;
		private String localPath;
		public ImageBean(int selectedIndex, String localPath) {
			super();
			this.selectedIndex = selectedIndex;
			this.localPath = localPath;
		}

		public int getSelectedIndex() {
			return selectedIndex;
		}

		public String getLocalPath() {
			return localPath;
		}
	}

	/**
	 * 获取上传凭证后批量上传图片
	 * @param imageList
	 */
	private void getUploadNoticeImagesToken(final List<ImageBean> imageList) {
		mDialog.show();
		Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// A token is expected at detail.token in the response; a missing detail object is
				// reported as a failure.
				if (response != null && response.optJSONObject("detail") != null) {
					String uploadToken = response.optJSONObject("detail").optString("token");
					mProgressDialog.show();
					// For example, three images give a maximum of 300, and image i reports its
					// 0–100 progress starting at i*100.
					mProgressDialog.setMax(imageList.size() * 100);
					mProgressDialog.setProgress(0);
					mProgressDialog.setProgressTip("0% [1/" + imageList.size() + "]");
					// Resets the retry counter before the first image of a new batch.
					mReUploadCount = 0;
					uploadNoticeImages(uploadToken, imageList, 0);
				} else {
					GeneralTools.showToast(getActivity(),
							getString(ralrano.core.R.string.super_get_upload_failed));
				}
			}
		};
		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				GeneralTools.showToast(getActivity(),
						getString(ralrano.core.R.string.super_get_upload_failed));
			}
		};
		
		String url = AppConfig.getHost() + "util/uptoken/";

		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
				listener, errorListener);
	}
	/** 上传失败 重复上传次数 （如果上传失败，则尝试3次同样的上传） */
	private int mReUploadCount = 0;
	/**
	 * 逐个上传图片
	 * @param token
	 * @param imageList
	 * @param index
	 */
	private void uploadNoticeImages(final String token, final List<ImageBean> imageList, final int index) {
		// Each call uploads the image at index, and the callbacks chain to index+1 or retry the
		// same index.
		final int selectedIndex = imageList.get(index).getSelectedIndex();
		final String localPath = imageList.get(index).getLocalPath();
		// The upload name is the MD5 of the app token plus the batch position and the time,
		// followed by the extension from the last dot. localPath must contain a '.', or
		// substring(-1) throws.
		String uploadName = EncryptUtil.getMD5String(AppConfig.getToken() + index + System.currentTimeMillis()) +
                localPath.substring(localPath.lastIndexOf("."));
		QiNiuUploadHelper.getInstance().upload(
				localPath,
				uploadName,
				token,
				new UploadCallback() {

					@Override
					public void onProgress(int progress) {
						//当前总的进度
						int totalProgress = progress + index * 100;
						mProgressDialog.setProgress(totalProgress);
						int showProgress = Math.round(totalProgress * 1f * 100
								/ (imageList.size() * 100));
						mProgressDialog
								.setProgressTip(showProgress + "%"
										+ " [" + (index + 1) + "/" + imageList.size()
										+ "]");
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onError() {
						// The counter is reset when a batch starts and when moving to the next image,
						// so one image gets at most two retries (three attempts) before the batch
						// stops.
						if (mReUploadCount < 2) {
							mReUploadCount++;
							// 重新再次上传
							uploadNoticeImages(token, imageList, index);
						} else {
							// Giving up leaves this image and any later ones without a remote URL,
							// so the next press of the right button uploads only those.
							GeneralTools.showToast(
									getActivity(),
									getString(ralrano.core.R.string.super_pic_upload_error));
							mProgressDialog.dismiss();
						}
					}

					@Override
					public void onCompletion(String completeUrl) {
						// Storing the remote URL excludes this image from later batches and lets
						// getNoticeContent substitute it.
						LocalImageSelectEntity entity = mImageSelectedList.get(selectedIndex);
						entity.setRemoteImageUrl(completeUrl);
						//删除本地文件
						if(entity.getIsThumbnail() == 1) {
							ThumbnailTools.getInstance().deleteFile(entity.getLocalImageUrl());
						}
						if (index < imageList.size() - 1) {
							mReUploadCount = 0;
							uploadNoticeImages(token, imageList, index + 1);
						} else {
							mProgressDialog.dismiss();
							// The switch is skipped when the fragment is no longer attached to an
							// activity.
							if (getActivity() != null) {
								((SuperCreateNoticePager) getActivity()).switchToFragment(1);
							}
						}
					}

					@Override
					public void onCancelled() {
					}
				});
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Whitespace alone keeps the right button disabled, but an inserted image counts as text
		// because its path is in the string.
		if (editable != null && editable.toString().trim().length() > 0) {
			mTitleRightBtn.setEnabled(true);
		} else {
			mTitleRightBtn.setEnabled(false);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	}
}
