/*
 * Runs a two-step creation flow inside one activity. The first fragment holds the content and its
 * attachment, and the second holds recipients, type and conditions. Intent extras decide which
 * step opens first and are passed on to the second fragment as arguments. Pickers started from the
 * fragments report back through onActivityResult, which sends each result, by request code, into
 * the fragment that owns it. An attachment upload first fetches a token from the app host with
 * Volley, then gives the file to QiNiuUploadHelper, and the resulting URL is stored in the first
 * fragment.
 */
package com.ralrano.model.admin.create;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.ThumbnailTools.ThumbnailType;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;
import ralrano.core.imgresizer.utils.ImageDecoder;
import ralrano.core.utils.EncryptUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperCreateMobileTaskPager extends BaseActivity {

    public static final String TAG = "SuperCreateMobileTaskPager";

    /**
     * Read from the "is_student" extra and exposed through isStudentEnd.
     */
    private boolean mIsStudent = false;
    /**
     * Position 0 is always SuperCreateMobileTaskFragment1 and position 1 is
     * SuperCreateMobileTaskFragment2. The getters and onActivityResult cast by these positions, so
     * the order of the adds in onCreate must stay the same.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Index in mFragments of the fragment on screen. getFragmentTransaction compares against it to
     * choose the slide direction, so it must still hold the old step until the new transaction is
     * built.
     */
    private int mCurrentStepIndex;
    /**
     * Obtained with TAG in onCreate. Its pending requests are cancelled on pause and when the wait
     * dialog is cancelled.
     */
    private VolleyRequestHelper mRequestHelper;
    /**
     * Shown only while the upload-token request is pending; cancelling it cancels that request.
     */
    private MPSWaitDialog mDialog;

    /**
     * Request codes that onActivityResult switches on. ADD_ATTACHMENT_CODE feeds the first
     * fragment, and the other codes feed the second fragment, so the values must stay distinct.
     */
    public static final int ADD_ATTACHMENT_CODE = 0;
    public static final int ADD_MEMBER_CODE = 1;
    public static final int ADD_TYPE_CODE = 2;
    public static final int ADD_CONTITION_CODE = 9;
    public static final int ADD_DIALOG_CODE = 16;

    /**
     * The cover, resource URL, content and resend flag come from the launching intent and are only
     * forwarded to the second fragment.
     */
    private String mCoverUrlString;
    private String mRes_url;
    private String mContentString;
    private boolean mIsReSend = false;
    /**
     * Shows percent progress during the second upload stage, after the token has arrived.
     */
    private MPSProgressDialog mProgressDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_super_create_content_pager);

        // A resend skips the content step and opens directly on the second fragment.
        mIsReSend = getIntent().getBooleanExtra("isReSend", false);
        mCoverUrlString = getIntent().getStringExtra("coverUrlString");
        mContentString = getIntent().getStringExtra("contentString");
        mRes_url = getIntent().getStringExtra("res_url");
        mIsStudent = getIntent().getBooleanExtra("is_student", false);

        mProgressDialog = new MPSProgressDialog(this, false,null);

        // The cancel callback reads mRequestHelper, which is assigned a few lines below. The
        // callback can only run after onCreate has returned, so the field is set by then.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });

        mRequestHelper = AppConfig.getRequestHelper(TAG);
        SuperCreateMobileTaskFragment1 fragment1 = new SuperCreateMobileTaskFragment1();
        SuperCreateMobileTaskFragment2 fragment2 = new SuperCreateMobileTaskFragment2();

        // The bundle keys differ from the intent keys, for example "contentString" becomes
        // "content_string". The second fragment must read these bundle names.
        Bundle bundle = new Bundle();
        bundle.putString("content_string", mContentString);
        bundle.putString("cover_string", mCoverUrlString);
        bundle.putString("res_url", mRes_url);
        bundle.putBoolean("is_resend", mIsReSend);
        fragment2.setArguments(bundle);

        mFragments.add(fragment1);
        mFragments.add(fragment2);

        // Only the starting fragment is added here. The other one is added the first time
        // switchToFragment reaches it.
        Fragment showMFragment = null;
        if(mIsReSend) {
            showMFragment = mFragments.get(1);
            mCurrentStepIndex = 1;
        }

        else {
            showMFragment = mFragments.get(0);
            mCurrentStepIndex = 0;
        }


        FragmentTransaction fragTransaction = getSupportFragmentManager()
                .beginTransaction();

        fragTransaction.add(R.id.create_content_frame, showMFragment);

        fragTransaction.commit();
    }

    /**
     * Back does not close the screen directly; it routes through the confirmation dialog, so an
     * unfinished creation is only dropped on confirm.
     */
    public void onBackPressed() {
        showGiveupCreateDialog();
    }

    /**
     * Confirm finishes the activity with the zoom and right-out exit animation. Cancel passes a
     * null listener, so the dialog simply closes and the flow stays open.
     */
    public void showGiveupCreateDialog() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title2);
        builder.setMessage(ralrano.core.R.string.super_create_cancel_alert_context);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        SuperCreateMobileTaskPager.this.finish();
                        overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
                    }
                });
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
        builder.create().show();
    }

    /**
     * Moves between steps, for example from 0 to 1 the first time. The transaction gets right-in
     * animations because 1 > 0, the second fragment is added because it is not yet attached, then
     * showFragment shows index 1, hides index 0 and sets mCurrentStepIndex to 1. onPause and
     * onResume are invoked by hand on the fragments, not by the fragment manager.
     */
    public void switchToFragment(int toTabIndex) {
        Fragment fragment = mFragments.get(toTabIndex);
        FragmentTransaction fragTransaction = getFragmentTransaction(toTabIndex);

        // Must be read before showFragment runs, because showFragment overwrites
        // mCurrentStepIndex.
        Fragment oldFragment = mFragments.get(mCurrentStepIndex);
        oldFragment.onPause();


        if (fragment.isAdded()) {
            fragment.onResume();
        } else {
            fragTransaction.add(R.id.create_content_frame, fragment);
        }

        // Called after the add has been queued. showFragment updates the step index, so both the
        // transaction and the old fragment must be taken before this call.
        showFragment(toTabIndex);
        fragTransaction.commit();
    }

    /**
     * Gives each fragment its own transaction, showing the target and hiding the rest. Each
     * transaction uses the same animation direction, because the index only changes after the
     * loop.
     */
    private void showFragment(int toTabIndex) {
        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            FragmentTransaction fragTransaction = getFragmentTransaction(toTabIndex);

            if (toTabIndex == i) {
                fragTransaction.show(fragment);
            } else {
                fragTransaction.hide(fragment);
            }

            fragTransaction.commit();
        }

        mCurrentStepIndex = toTabIndex;
    }

    /**
     * Moving to a higher index slides in from the right and out to the left, and anything else
     * goes the other way. For example, from step 1 to step 0, 0 > 1 is false, so it slides in from
     * the left and out to the right. An equal index also takes the second branch.
     */
    private FragmentTransaction getFragmentTransaction(int toTabIndex) {
        FragmentTransaction fragTransaction = getSupportFragmentManager()
                .beginTransaction();

        if (toTabIndex > mCurrentStepIndex) {
            fragTransaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
        } else {
            fragTransaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
        }

        return fragTransaction;
    }

    public boolean isStudentEnd() {
        return mIsStudent;
    }

    /**
     * Reads the text from the first step. The null check only matters if position 0 held null,
     * which the list built in onCreate does not.
     */
    public String getContent() {
        SuperCreateMobileTaskFragment1 fragment1 = (SuperCreateMobileTaskFragment1) mFragments.get(0);
        String contentString = null;
        if(fragment1 != null) {
            contentString = fragment1.getContent();
        }

        return contentString;
    }

    /**
     * Returns whatever URL the first fragment last received, which onCompletion sets after a
     * successful upload.
     */
    public String getAttachmentUrl() {
        SuperCreateMobileTaskFragment1 fragment1 = (SuperCreateMobileTaskFragment1) mFragments.get(0);
        String attachmentString = null;
        if(fragment1 != null) {
            attachmentString = fragment1.getAttachmentUrl();
        }

        return attachmentString;
    }

    public ThumbnailType getAttachmentType() {
        SuperCreateMobileTaskFragment1 fragment1 = (SuperCreateMobileTaskFragment1) mFragments.get(0);
        ThumbnailType attachmentType = null;
        if(fragment1 != null) {
            attachmentType = fragment1.getAttachmentType();
        }

        return attachmentType;
    }

    /**
     * Every branch except ADD_DIALOG_CODE acts only on RESULT_OK. Exceptions in a branch are
     * printed and leave the fragments unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case ADD_ATTACHMENT_CODE:{
                 if(resultCode == RESULT_OK) {
                     try {
                     // Only the first selected item is used, even when several are returned.
                     List<SDCardChildBean> fileList = data.getParcelableArrayListExtra("selected_media");
                     if (fileList != null && fileList.size() > 0) {
                         String uploadPath = fileList.get(0).getRealPath();

                         // An empty path ends handling silently, with no dialog or upload.
                         if(GeneralTools.isEmpty(uploadPath)) return;

                         // A type of 0 is treated as an image, and any other value as a video.
                         final ThumbnailType type = (fileList.get(0).getType() == 0) ? ThumbnailType.Image : ThumbnailType.Video;
                         if(type == ThumbnailType.Image) {
                             // The rotation is read from the original file before the resized
                             // bitmap is saved, so it reflects the source orientation.
                             int degress = ThumbnailTools.getInstance().getImageRoateDegree(fileList.get(0).getRealPath());
                             File imgFile = new File(fileList.get(0).getRealPath());
                             Bitmap bitmap = ImageDecoder.decodeFile(imgFile);
                             if(bitmap != null) {
                                 Bitmap oriBitmap = null;
                                 // Wider-than-tall images use FIT_TO_WIDTH, and others use
                                 // FIT_TO_HEIGHT within 640 by 480. For example, 3000x4000 or a
                                 // square 1000x1000 both take FIT_TO_HEIGHT.
                                 if(bitmap.getWidth() > bitmap.getHeight()) {
                                     oriBitmap = ImageResizer.resize(bitmap, 640, 480, ResizeMode.FIT_TO_WIDTH);
                                 } else {
                                     oriBitmap = ImageResizer.resize(bitmap, 640, 480, ResizeMode.FIT_TO_HEIGHT);
                                 }

                                 // Rotation runs after resizing, so it works on the smaller
                                 // bitmap.
                                 if(degress != 0 && oriBitmap != null) {
                                     oriBitmap = ThumbnailTools.getInstance().rotateImage(degress, oriBitmap);
                                 }

                                 // If decoding or resizing yields null, uploadPath keeps the
                                 // original file path. Videos never enter this block and are
                                 // uploaded as picked.
                                 if (oriBitmap != null) {
                                     uploadPath = ThumbnailTools.getInstance().saveBitmap(oriBitmap, imgFile.getAbsolutePath());
                                 }
                             }
                         }

                         final String uploadPicPath = uploadPath;
                         File tmpFile = new File(uploadPicPath);
                         // The size of the file that will actually be uploaded is shown in the
                         // confirm dialog. For a processed image, that is the saved bitmap.
                         long fileLen = tmpFile.length();

                         MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
                         builder.setTitle(ralrano.core.R.string.dialog_general_title);
                         String message = String.format(getString(ralrano.core.R.string.plantask_upload_size), GeneralTools.getFormatFileSize(fileLen));
                         builder.setMessage(message);
                         builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
                             @Override
                             public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                // The upload starts only after the user accepts the size shown.
                                uploadPictureOrVideo(uploadPicPath, type);
                             }
                         });
                         builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                         builder.create().show();
                     }
                     }catch (Exception e) {
                         e.printStackTrace();
                     }
                 }
                 break;
            }
            case ADD_MEMBER_CODE: {
                if(resultCode == RESULT_OK) {
                    try{
                        // The select-all flag, count and filter are passed along with the explicit
                        // member list. Missing extras default to false, 0 and null.
                        boolean is_select_all_mode = data.getBooleanExtra("is_select_all_mode",false);
                        int select_all_mode_count = data.getIntExtra("select_all_mode_count", 0);
                        String select_all_mode_filter = data.getStringExtra("select_all_mode_filter");

                        @SuppressWarnings("unchecked")
                        ArrayList mSelectMembers = data.getParcelableArrayListExtra("selected_members");

                        SuperCreateMobileTaskFragment2 mFragment2 = (SuperCreateMobileTaskFragment2)mFragments.get(1);
                        if(mFragment2 != null) {
                            mFragment2.setSendToMembers(is_select_all_mode, select_all_mode_count, select_all_mode_filter, mSelectMembers);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            case  ADD_TYPE_CODE:
                if(resultCode == RESULT_OK) {
                    try {
                        // The picker returns its choice as a JSON string. A parse failure is
                        // caught by the inner catch, so the type is left unset.
                        String txtString = data.getStringExtra("json_obj");

                        try {
                            JSONObject object = new JSONObject(txtString);

                            SuperCreateMobileTaskFragment2 mFragment2 = (SuperCreateMobileTaskFragment2)mFragments.get(1);

                            if(mFragment2 != null) {
                                mFragment2.setTypeValue(object);
                            }

                        }catch (Exception e) {
                                e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case ADD_CONTITION_CODE: {
                if(resultCode == RESULT_OK) {
                    try{
                        // Both strings go to the second fragment as returned, including null when
                        // an extra is missing.
                        String autoTask = data.getStringExtra("auto_task");
                        String description = data.getStringExtra("description");
                        SuperCreateMobileTaskFragment2 mFragment2 = (SuperCreateMobileTaskFragment2)mFragments.get(1);
                        if(mFragment2 != null) {
                            mFragment2.setSendToConditions(autoTask, description);
                        }

                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }

            // The result code is not checked here; only a null intent is skipped, and a missing
            // index becomes 0.
            case ADD_DIALOG_CODE: {
                if (data == null) break;
                int index = data.getIntExtra("index",0);
                SuperCreateMobileTaskFragment2 mFragment2 = (SuperCreateMobileTaskFragment2)mFragments.get(1);
                if(mFragment2 != null) {
                    mFragment2.setSendToType(index);
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Uploads in two stages. The wait dialog covers the token request, and the progress dialog
     * covers the transfer. The local path and type are captured for onCompletion.
     */
    private void uploadPictureOrVideo(final String path, final ThumbnailType type) {
        mDialog.show();

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();

                // The remote name is the MD5 of the app token and the time plus the local
                // extension, e.g. "/sdcard/a.jpg" becomes md5(token + time) + ".jpg", so each
                // upload has its own name.
                String targetName = EncryptUtil.getMD5String(AppConfig.getToken() + System.currentTimeMillis()) + path.substring(path.lastIndexOf("."));

                // Without a "detail" object the wait dialog is already closed and nothing further
                // happens, with no message.
                if (response != null && response.optJSONObject("detail") != null) {
                    String token = response.optJSONObject("detail").optString("token");

                    // The upload token comes from detail.token in the host response.
                    QiNiuUploadHelper.getInstance().upload(path, targetName, token, new QiNiuUploadHelper.UploadCallback() {

                        @Override
                        public void onStart() {
                            // The bar restarts at 0 out of 100 on each upload, so onProgress
                            // values are read as percentages.
                            mProgressDialog.show();
                            mProgressDialog.setMax(100);
                            mProgressDialog.setProgress(0);
                            mProgressDialog.setProgressTip(0 + "%");
                        }

                        @Override
                        public void onProgress(int percent) {
                            mProgressDialog.setProgress(percent);
                            mProgressDialog.setProgressTip(percent + "%");
                        }

                        @Override
                        public void onCancelled() {

                        }

                        @Override
                        public void onError() {
                            // The toast is shown before the progress dialog is dismissed, and the
                            // attachment is left as it was.
                            GeneralTools.showToast(SuperCreateMobileTaskPager.this, ralrano.core.R.string.upload_fail);
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onCompletion(String url) {
                            mProgressDialog.dismiss();

                            // An empty URL counts as a failure even though the upload completed.
                            // Only a non-empty URL replaces the attachment in the first fragment,
                            // together with the local path and type.
                            if(!GeneralTools.isEmpty(url)) {
                                GeneralTools.showToast(SuperCreateMobileTaskPager.this, ralrano.core.R.string.upload_success);
                                SuperCreateMobileTaskFragment1 fragment1 = (SuperCreateMobileTaskFragment1) mFragments.get(0);
                                fragment1.setAttachment(url, path, type);
                            }else {
                                GeneralTools.showToast(SuperCreateMobileTaskPager.this, ralrano.core.R.string.upload_fail);
                            }
                        }
                    });

                }
            }

        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Token failures close the wait dialog and report the token error; the upload is
                // never attempted.
                mDialog.dismiss();
                GeneralTools.showToast(SuperCreateMobileTaskPager.this, ralrano.core.R.string.obtain_update_token_failed);
            }
        };

        String url = AppConfig.getHost() + "util/uptoken/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
    }

    @Override
    protected void onPause() {
        // Cancels requests tagged with TAG and closes the wait dialog. A token request in flight
        // is therefore dropped when the screen leaves the foreground.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        super.onPause();
    }
}
