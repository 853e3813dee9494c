/*
 * Hosts a two-step notice creation flow in one activity, with two fragments sharing one frame and
 * directional slide animations between them. It starts on the first step, or on the second when
 * the launching intent asks to resend existing content. Results from screens started for images,
 * members, types, conditions and send-to choices arrive in onActivityResult, which routes each one
 * to the first or second fragment by request code. A picked image is resolved to a file path,
 * checked by extension, scaled, rotated, saved and then handed to the first fragment with a
 * thumbnail. Back asks for confirmation before finishing.
 */
package com.ralrano.model.admin.create;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ralrano.app.BaseActivity;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.ThumbnailTools;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.imgresizer.utils.ImageDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperCreateNoticePager extends BaseActivity {

	public static final String TAG = "SuperCreateNoticePager";

	/**
	 * Request codes compared in onActivityResult; each one decides which fragment receives the
	 * returned extras.
	 */
	public static final int ADD_IMAGE_CODE = 0;

	public static final int ADD_MEMBER_CODE = 1;

	public static final int ADD_TYPE_CODE = 2;

	public static final int ADD_CONTITION_CODE = 9;

	public static final int ADD_DIALOG_CODE = 16;

	/**
	 * Index into mFragments of the step now shown; getFragmentTransaction compares the target
	 * against it to pick the slide direction, so it must change only after that comparison.
	 */
	private int mCurrentStepIndex;

	/**
	 * Image path shared between onActivityResult and setImageDescription: first the picked file,
	 * then replaced by the path saveBitmap returns.
	 */
	private String mRealPath = null;

	/**
	 * Index 0 holds SuperCreateNoticeFragment1 and index 1 holds SuperCreateNoticeFragment2; the
	 * casts in getContent, onActivityResult and setImageDescription rely on this order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	private boolean mIsReSend = false;

	private String mReContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v4_super_create_content_pager);

		mIsReSend = getIntent().getBooleanExtra("isReSend", false);
		// getContent returns this in place of the first step's text whenever isReSend is true; it
		// is null if the extra is absent.
		mReContent = getIntent().getStringExtra("reContent");

		SuperCreateNoticeFragment1 fragment1 = new SuperCreateNoticeFragment1();
		SuperCreateNoticeFragment2 fragment2 = new SuperCreateNoticeFragment2();
		Bundle arguments = new Bundle();
		arguments.putBoolean("is_resend", mIsReSend);
		fragment2.setArguments(arguments);
		mFragments.add(fragment1);
		mFragments.add(fragment2);
		// Only the starting fragment is added here; the other is added the first time
		// switchToFragment targets it.
		Fragment initFragment = null;
		if (mIsReSend == true) {
			initFragment = mFragments.get(1);
			mCurrentStepIndex = 1;
		} else {
			initFragment = mFragments.get(0);
			mCurrentStepIndex = 0;
		}
		FragmentManager supportFragmentManage = getSupportFragmentManager();
		FragmentTransaction trans = supportFragmentManage.beginTransaction();
		trans.add(R.id.create_content_frame, initFragment);
		trans.commit();

	}

	/**
	 * Back never leaves directly; the activity finishes only through the dialog's confirm button.
	 */
	@Override
	public void onBackPressed() {
		showGiveupCreateDialog();
	}

	/**
	 * 放弃创建提示
	 */
	public void showGiveupCreateDialog() {
		MPSAlert2BDialog.Builder builder2B = new MPSAlert2BDialog.Builder(this);
		builder2B.setTitle(ralrano.core.R.string.dialog_general_title2);
		builder2B.setMessage(ralrano.core.R.string.super_create_cancel_alert_context);
		// Confirm finishes with the exit animation; cancel has no listener of its own.
		builder2B.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						finish();
						overridePendingTransition(
								R.anim.v4_anim_zoomin_100p_3s,
								R.anim.v4_anim_right_out_3s);
					}
				});
		builder2B.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		MPSAlert2BDialog mpsDialog = builder2B.create();

		mpsDialog.show();
	}

	/**
	 * 切换至指定页面
	 * 
	 * @param toIndex
	 */
	@SuppressLint("NewApi")
	public void switchToFragment(int toIndex) {
		Fragment toFragment = this.mFragments.get(toIndex);
		// The transaction is built before showFragment updates mCurrentStepIndex, so its animation
		// follows the old step: going from 0 to 1 slides in from the right.
		FragmentTransaction trans = getFragmentTransaction(toIndex);
		this.mFragments.get(this.mCurrentStepIndex).onPause();
		// A fragment already added is only resumed; a new one is added to the shared frame in this
		// transaction.
		if (toFragment.isAdded()) {
			toFragment.onResume();
		} else {
			trans.add(R.id.create_content_frame, toFragment);
		}
		showFragment(toIndex);
		trans.commit();
	}

	private void showFragment(int toIndex) {
		// Each fragment gets its own transaction that shows the target and hides the rest; with
		// toIndex 1, index 0 is hidden and index 1 shown.
		for (int i = 0; i < this.mFragments.size(); i++) {
			Fragment fragment = this.mFragments.get(i);
			FragmentTransaction trans = getFragmentTransaction(toIndex);
			if (toIndex == i) {
				trans.show(fragment);
			} else {
				trans.hide(fragment);
			}
			trans.commit();

		}
		// Set only after the loop, so every getFragmentTransaction call above still compares
		// against the previous step.
		this.mCurrentStepIndex = toIndex;
	}

	private FragmentTransaction getFragmentTransaction(int toIndex) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Forward moves (a higher index) enter from the right and leave to the left; an equal or
		// lower index uses the reverse pair.
		if (toIndex > this.mCurrentStepIndex) {
			ft.setCustomAnimations(R.anim.v4_anim_right_in_3s,
					R.anim.v4_anim_left_out_3s);
		} else {
			ft.setCustomAnimations(R.anim.v4_anim_left_in_3s,
					R.anim.v4_anim_right_out_3s);
		}
		return ft;
	}

	public String getContent() {
		String content = null;
		// In resend mode the text comes from the intent; otherwise it is read from the first step.
		if (mIsReSend == true) {
			content = mReContent;
		} else {
			SuperCreateNoticeFragment1 fragment1 = (SuperCreateNoticeFragment1) this.mFragments
					.get(0);
			if (fragment1 != null) {
				content = fragment1.getNoticeContent();
			}
		}
		return content;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ADD_IMAGE_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					Uri imgUri = data.getData();
					if (imgUri == null) {
						return;
					}
					if (imgUri.toString().startsWith("content://")) {
						mRealPath = getImageRealPath(imgUri);
					} else if (imgUri.toString().startsWith("file://")) {
						mRealPath = imgUri.toString().replace("file://", "");
					}
					if (mRealPath == null) {
						return;
					}
					// Takes the text after the last dot, compared case-insensitively, so
					// /sdcard/a.JPG passes; a path with no dot gives lastIndexOf -1, so the whole
					// path is compared.
					String type = this.mRealPath.substring(this.mRealPath
							.lastIndexOf(".") + 1);
					if (!type.equalsIgnoreCase("jpg")
							&& !type.equalsIgnoreCase("png")
							&& !type.equalsIgnoreCase("jpeg")) {
						GeneralTools.showToast(this,
								ralrano.core.R.string.not_image_format);
						return;
					}
					if (mRealPath == null) {
						return;
					}

					// The rotation angle is read from the original file before the bitmap is
					// decoded and saved.
					int rotationDegree = ThumbnailTools.getInstance()
							.getImageRoateDegree(mRealPath);
					File imageFile = new File(mRealPath);
					Bitmap imageBmp = ImageDecoder.decodeFile(imageFile);

					if (imageBmp != null) {
						Bitmap scaledBitmap = null;
						// Images with width greater than height fit to width, others fit to
						// height, both against a 640 by 480 box; a 1280 by 960 photo takes
						// FIT_TO_WIDTH, a 960 by 1280 one FIT_TO_HEIGHT.
						if (imageBmp.getWidth() > imageBmp.getHeight()) {
							scaledBitmap = ImageResizer.resize(imageBmp, 640,
									480, ResizeMode.FIT_TO_WIDTH);
						} else {
							scaledBitmap = ImageResizer.resize(imageBmp, 640,
									480, ResizeMode.FIT_TO_HEIGHT);
						}
						Bitmap rotateBmp = scaledBitmap;
						// Rotation is applied only for a nonzero angle and a non-null resize
						// result.
						if (rotationDegree != 0 && scaledBitmap != null) {
							rotateBmp = ThumbnailTools.getInstance()
									.rotateImage(rotationDegree, scaledBitmap);
						}
						// 保存图片
						mRealPath = ThumbnailTools.getInstance().saveBitmap(
								rotateBmp, imageFile.getAbsolutePath());
						// saveBitmap is given the source file's absolute path and its return value
						// replaces mRealPath; the first step is updated only when that value is
						// non-empty.
						if (GeneralTools.isEmpty(mRealPath) == false) {
							setImageDescription(1);
						}
					} else {
						// A file that fails to decode is still passed on, with status 0 and
						// mRealPath still the picked file's path.
						setImageDescription(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == ADD_MEMBER_CODE) {
			// The member picker returns either a select-all mode with a count and a filter, or an
			// explicit list; all four values go to the second step unchanged.
			if (resultCode == RESULT_OK) {
				try {
					boolean isSelectAllMode = data.getBooleanExtra(
							"is_select_all_mode", false);
					int selectedNum = data.getIntExtra(
							"select_all_mode_count", 0);
					String selectedFilter = data
							.getStringExtra("select_all_mode_filter");
					ArrayList selectedMembers = data
							.getParcelableArrayListExtra("selected_members");
					SuperCreateNoticeFragment2 fragment2 = (SuperCreateNoticeFragment2) this.mFragments
							.get(1);
					if (fragment2 != null) {
						fragment2.setSendToMembers(isSelectAllMode, selectedNum,
								selectedFilter, selectedMembers);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == ADD_TYPE_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					// The type screen returns a JSON string; a parse failure is caught by the
					// inner handler and the second step is not updated.
					String selectedTypes = data.getStringExtra("json_obj");
					try {
						JSONObject selectedTypeJs = new JSONObject(
								selectedTypes);
						SuperCreateNoticeFragment2 fragment2 = (SuperCreateNoticeFragment2) this.mFragments
								.get(1);
						if (fragment2 != null) {
							fragment2.setTypeValue(selectedTypeJs);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else if (requestCode == ADD_CONTITION_CODE) {
			if (resultCode == RESULT_OK) {
				try {
					// The condition string and its description are forwarded together to the
					// second step.
					String total_filter = data.getStringExtra("auto_task");
					String description = data.getStringExtra("description");
					SuperCreateNoticeFragment2 fragment2 = (SuperCreateNoticeFragment2) this.mFragments
							.get(1);
					if (fragment2 != null) {
						fragment2.setSendToConditions(total_filter, description);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == ADD_DIALOG_CODE && data != null) {
			// This branch does not check resultCode. The selection windows set RESULT_OK with an
			// "index" extra even for cancel; Back returns no data and changes nothing.
			int index = data.getIntExtra("index", 0);
			// The index, 0 when the extra is absent, is passed unchanged to the second step's
			// send-to choice.
			SuperCreateNoticeFragment2 fragment2 = (SuperCreateNoticeFragment2) this.mFragments
					.get(1);
			if (fragment2 != null) {
				fragment2.setSendToType(index);
			}
		}
	}

	/**
	 * 设置图片描述
	 * 
	 * @param rotateStatus
	 */
	private void setImageDescription(int rotateStatus) {
		// Records the image path and status on the first step before any thumbnail is inserted.
		SuperCreateNoticeFragment1 fragment1 = (SuperCreateNoticeFragment1) this.mFragments
				.get(0);
		if (fragment1 != null) {
			fragment1.addNewSelectedImage(mRealPath, rotateStatus);
		}

		// Requests a 480 by 320 thumbnail; the callback inserts the bitmap it delivers, and a
		// bitmap returned right away is inserted below.
		Bitmap bmp = ThumbnailTools.getInstance().loadImageThumbnail(
				ThumbnailTools.ThumbnailType.Image, mRealPath, 480, 320,
				new ThumbnailTools.LoadThumbnailCallBack() {

					@Override
					public void onLoad(Bitmap bitmap, String path) {
						SuperCreateNoticeFragment1 fragment1 = (SuperCreateNoticeFragment1) mFragments
								.get(0);
						if (fragment1 != null) {
							fragment1.insertIntoEditText(bitmap, mRealPath);
						}
					}
				});
		if (bmp != null) {
			SuperCreateNoticeFragment1 fragment = (SuperCreateNoticeFragment1) this.mFragments
					.get(0);
			if (fragment != null) {
				fragment.insertIntoEditText(bmp, mRealPath);
			}
		}
	}

	/**
	 * 根据uri查询图片的真实路径
	 * 
	 * @param uri
	 */
	private String getImageRealPath(Uri uri) {
		String path = null;
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		// Reads the DATA column of the first row; the result is null when the query gives no
		// cursor or no rows, and the cursor is closed in either case.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			int index = cursor
					.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
			path = cursor.getString(index);
		}
		if (cursor != null) {
			cursor.close();
		}
		return path;
	}
}
