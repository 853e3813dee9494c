/*
 * An activity that runs a step-by-step flow for writing a question or a reply. The steps are three
 * or four fragments kept in one list, and only one is shown at a time in a single frame. onCreate
 * chooses the steps from a preference and the edit flag, reads intent extras and adds the first
 * visible step. The fragments then call back through the callback methods to switch steps, finish
 * or read data from sibling steps by list index. A network query sets a maven flag for steps 1 and
 * 3, and picked images are scaled, rotated, saved and passed to step 1.
 */
package com.ralrano.model.zhiliao;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.R;
import com.ralrano.utils.GKImageUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.imgresizer.opers.ResizeMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSSendQuestionPager extends BaseActivity implements MPSSendQuestionFragment1.SendQuestionCallback {

  public static final String TAG = "MPSSendQuestionPager";

  private VolleyRequestHelper mRequestHelper;

  private List<Fragment> mFragments;
  /**
   * Index into mFragments of the visible step; getFragmentTransaction compares the target index
   * with it to choose the slide direction.
   */
  private int mCurrentStepIndex;
  private boolean mReplyMode = false;
  /**
   * Stays -1 when the intent carries no "reply_id" extra.
   */
  private int mReply_id = -1;
  private boolean mEditQuestion = false;
  /**
   * Set only in edit mode; if parsing fails, the exception is caught and this stays null.
   */
  private JSONObject mQuestionJson = null;
  /**
   * -1 when the extra is absent; getSelectedMavens treats -1 as having no subject.
   */
  private int mSubjectId;
  public final static int ADD_IMAGE_CODE = 0;
  // 选择图片完成后返回的图片路径
  private String mRealPath = null;
  private boolean mEditReplay = false;
  
  /**
   * The list order is fixed: the callback methods cast mFragments.get(0) to get(3) to specific
   * step classes, so inserting or reordering steps breaks those casts.
   */
  public MPSSendQuestionPager() {
    mFragments = new ArrayList<Fragment>();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // 设置activity的布局
    setContentView(R.layout.v4_super_create_content_pager);
    mRequestHelper = AppConfig.getRequestHelper(TAG);

    // 添加对应的fragment
    mEditQuestion = getIntent().getBooleanExtra("is_edit_question", false);
    mEditReplay = getIntent().getBooleanExtra("reply_edit", false);
    mSubjectId = getIntent().getIntExtra("subjectId", -1);
    // The fourth step is added only when the preference allows it and the question is not being
    // edited, so index 3 exists only in that case.
    if (Preferences.getBoolean("ask_selectorg_permisson", false) && !mEditQuestion) {
      // 显示4步的流程
      mFragments.add(new MPSSendQuestionFragment1());
      mFragments.add(new MPSSendQuestionFragment2());
      mFragments.add(new MPSSendQuestionFragment3(mSubjectId));
      mFragments.add(new MPSSendQuestionFragment4());
    } else {
      // 显示3步的流程
      mFragments.add(new MPSSendQuestionFragment1());
      mFragments.add(new MPSSendQuestionFragment2());
      mFragments.add(new MPSSendQuestionFragment3(mSubjectId));
    }
    mEditQuestion = getIntent().getBooleanExtra("is_edit_question", false);
    if(mEditQuestion) {
      try {
        String json = getIntent().getStringExtra("question_json");
        // A missing or malformed "question_json" extra throws here, and the catch leaves
        // mQuestionJson null.
        mQuestionJson = new JSONObject(json);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    mReplyMode = getIntent().getBooleanExtra("reply_mode", false);
    mReply_id = getIntent().getIntExtra("reply_id", -1);
    Fragment initFragment;

    // Reply mode is checked first, so it wins over edit mode. Step 1 opens directly with the reply
    // arguments, and mCurrentStepIndex is set to match so later animations slide the right way.
    if (mReplyMode) {
      // 如果是回答问题状态，则直接进入问题内容界面
      initFragment = mFragments.get(1);
      Bundle bundle = new Bundle();
      bundle.putBoolean("reply_mode", mReplyMode);
      if(mEditReplay){
        bundle.putBoolean("reply_edit", mEditReplay);
        bundle.putString("reply_edit_id", getIntent().getStringExtra("reply_edit_id"));
        bundle.putString("reply_content", getIntent().getStringExtra("reply_content"));
      }
      bundle.putInt("reply_id", mReply_id);
      initFragment.setArguments(bundle);
      mCurrentStepIndex = 1;
    } else if (mEditQuestion) {
      // 修改问题
      initFragment = mFragments.get(0);
      mCurrentStepIndex = 0;
    } else {
      String keywords = getIntent().getStringExtra("keywords");
      initFragment = mFragments.get(0);
      Bundle bundle = new Bundle();
      bundle.putString("keywords", keywords);
      initFragment.setArguments(bundle);
      mCurrentStepIndex = 0;

    }
    // Only the first step is added here; the other steps are added lazily by switchToFragment the
    // first time they are shown.
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.add(R.id.create_content_frame, initFragment);
    ft.commit();
    // Runs after the fragment list is built, because the response handler reaches into mFragments.
    judgeMavenExisted();
  }

  private void judgeMavenExisted() {
    final Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
      @Override
      public void onResponse(JSONObject response) {
        if (response != null) {
          JSONArray results = response.optJSONArray("results");
          if (results != null) {
            if (results.length() > 0) {
              // Set only when "results" holds at least one entry and never reset, so an error or
              // an empty result leaves it false.
              mIsMavenExisted = true;
              MPSSendQuestionFragment2 mQuestionFragment = (MPSSendQuestionFragment2) mFragments.get(1);
              // Steps not yet attached are skipped here and can read the flag later through
              // isMavenExisted.
              if (mQuestionFragment != null && mQuestionFragment.isAdded()) {
                mQuestionFragment.changeMavenStatus();
              }
              // Only the four-step flow has a step at index 3.
              if (mFragments.size() > 3) {
                MPSSendQuestionFragment4 mAsk2WhomFragment = (MPSSendQuestionFragment4) mFragments.get(3);
                if (mAsk2WhomFragment != null && mAsk2WhomFragment.isAdded()) {
                  mAsk2WhomFragment.changeMavenStatus();
                }
              }

            }
          }
        }
      }
    };

    final Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // 401/403:当用户token过期时重新登录
        if (error != null && error.networkResponse != null) {
          // Only 401 and 403 lead to the token-expired alert; other failures are ignored and leave
          // the maven flag false.
          if (error.networkResponse.statusCode == 401 || error.networkResponse.statusCode == 403) {
            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSSendQuestionPager.this);
          }
        }
      }
    };

    String requestUrl = AppConfig.getHostV2();
    // 判断是否存在导师
    requestUrl += "social/plane/subject/?count=1";
    mRequestHelper.getJSONObject4Get(requestUrl, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
  }

  /*
   * 切换到对应的fragment
   */
  private void switchToFragment(int index) {
    Fragment toFragment = mFragments.get(index);
    // The transaction is built before showFragment updates mCurrentStepIndex, so the direction
    // compares the target with the old step. For example, going from 0 to 2 gives right-in and
    // left-out.
    FragmentTransaction transaction = getFragmentTransaction(index);
    // hide and show do not move fragments through their lifecycle, so pause and resume are called
    // directly on the leaving and arriving steps.
    mFragments.get(mCurrentStepIndex).onPause();
    if (toFragment.isAdded()) {
      toFragment.onResume();
    } else {
      transaction.add(R.id.create_content_frame, toFragment);
    }
    showFragment(index);
    transaction.commit();
  }

  /*
   * 根据对应的索引从新显示fragment
   */
  private void showFragment(int index) {
    // 显示索引对应的fragment，隐藏其余的fragment
    for (int i = 0; i < mFragments.size(); i++) {
      Fragment fragment = mFragments.get(i);
      // Each fragment gets its own transaction. All of them use the same direction, because
      // mCurrentStepIndex changes only after the loop.
      FragmentTransaction ft = getFragmentTransaction(index);
      if (index == i) {
        ft.show(fragment);
      } else {
        ft.hide(fragment);
      }
      ft.commit();
    }
    mCurrentStepIndex = index;
  }

  private FragmentTransaction getFragmentTransaction(int index) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    // A higher index means moving forward and slides in from the right; the same or a lower index
    // slides in from the left.
    if (index > mCurrentStepIndex) {
      transaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
    } else {
      transaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
    }
    return transaction;
  }

  /*
   * 关闭掉当前的activity，并且设置页面跳转的动画。
   */
  private void exitSendQuestionPager(boolean completed) {
    // Only a completed send reports RESULT_OK; cancel and back finish without setting a result.
    if (completed) {
      this.setResult(RESULT_OK, new Intent());
    }
    this.finish();
    // Called right after finish so the closing uses the zoom and bottom-out animations.
    overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_bottom_out_3s);
  }

  @Override
  public void onBackPressed() {
    exitSendQuestionPager(false);
  }

  @Override
  public void onSendCanceled() {
    // 退出当前的流程
    exitSendQuestionPager(false);
  }

  @Override
  public void onSendCompleted() {
    exitSendQuestionPager(true);
  }

  @Override
  public void onFragmentSwitch(int toFragment) {
    switchToFragment(toFragment);
  }

  // 判断是否存在导师
  private boolean mIsMavenExisted;

  @Override
  public boolean isMavenExisted() {
    return mIsMavenExisted;
  }

  @Override
  public List<JSONObject> getSelectedMavens() {
    // In that package build, the selection is a one-element list holding the subject id under
    // "id". It is null when the subject id is -1 or the put fails.
    if (AppConfig.getPackage().equals(AppConfig.HOMEINNS_PACKAGE)) {
      // 定制版本添加问题
      if (mSubjectId != -1) {
        JSONObject json = new JSONObject();
        try {
          json.put("id", mSubjectId);

          List<JSONObject> ids = new ArrayList<JSONObject>();
          ids.add(json);
          return ids;

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      return null;
    } else {
      // 问题提交界面
      MPSSendQuestionFragment3 mMavenFragment = (MPSSendQuestionFragment3) mFragments.get(2);
      if (mMavenFragment != null && mMavenFragment.isAdded()) {
        return mMavenFragment.getSelectedMavens();
      }
      return null;
    }
  }

  @Override
  public List<JSONObject> getSelectedGroups() {
    // 问题提交界面
    MPSSendQuestionFragment4 mAsk2whoFragment = (MPSSendQuestionFragment4) mFragments.get(3);
    if (mAsk2whoFragment != null && mAsk2whoFragment.isAdded()) {
      return mAsk2whoFragment.getSelectedGroups();
    }
    return null;
  }

  @Override
  public JSONObject getQuestionJson() {
    return mQuestionJson;
  }

  @Override
  public void submitQuestionOrReply() {
    // Step 1 holds the content, so the submit is forwarded to it and does nothing if it is not
    // attached.
    MPSSendQuestionFragment2 mQuestionFragment = (MPSSendQuestionFragment2) mFragments.get(1);
    if (mQuestionFragment != null && mQuestionFragment.isAdded()) {
      mQuestionFragment.submitQuestionOrReply();
    }
  }

  @Override
  public boolean isEditQuestion() {
    return mEditQuestion;
  }

  @Override
  public String getQuestionTitle() {
    MPSSendQuestionFragment1 mFragment = (MPSSendQuestionFragment1) mFragments.get(0);
    if (mFragment != null && mFragment.isAdded()) {
      return mFragment.getQuestionTitle();
    }
    return null;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results for any other request code, and canceled picks, are ignored.
    if (requestCode != ADD_IMAGE_CODE || resultCode != RESULT_OK) {
      return;
    }
    try {
      Uri uri = data.getData();
      if (uri == null) {
        return;
      }
      // Content URIs are resolved through the MediaStore DATA column, and file URIs just drop
      // their scheme. Any other scheme leaves mRealPath as it was.
      if (uri.toString().startsWith("content://")) {
        mRealPath = getImageRealPath(uri);
      } else if (uri.toString().startsWith("file://")) {
        mRealPath = uri.toString().replace("file://", "");
      }
      // Takes the text after the last dot, so "/a/b.JPG" gives "JPG", which passes because the
      // check ignores case. With no dot, lastIndexOf returns -1 and the whole path is compared. A
      // null path throws here and is caught below.
      String format = mRealPath.substring(mRealPath.lastIndexOf(".") + 1);
      if (!(format.equalsIgnoreCase("jpg") || format.equalsIgnoreCase("png") || format.equalsIgnoreCase("jpeg"))) {
        GeneralTools.showToast(this, getString(ralrano.core.R.string.super_send_question_not_picture));
        return;
      }
      if (mRealPath == null) {
        return;
      }
      File inFile = new File(mRealPath);
      if (!inFile.exists()) {
        GeneralTools.showToast(this, ralrano.core.R.string.mps_qa_pic_not_exist);
        return;
      }
      int windowWidth = GeneralTools.getScreenWidth(MPSSendQuestionPager.this);
      int windowHeight = GeneralTools.getScreenHeight(MPSSendQuestionPager.this);
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // 设置为true,decodeFile返回的为null,这样可以先获取到原始宽高,再决定按照宽度缩放还是按照高度缩放
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(mRealPath, opts);
      int dataw = opts.outWidth;
      int datah = opts.outHeight;
      Bitmap resizedBitmap;
      // Compares how far each side overflows the screen. For a 4000x3000 image on a 1080x1920
      // screen, 3.70 > 1.56, so the image is fit to width.
      if (((double) dataw / windowWidth) > ((double) datah / windowHeight)) {
        resizedBitmap = ImageResizer.resize(inFile, windowWidth, windowHeight, ResizeMode.FIT_TO_WIDTH);
      } else {
        resizedBitmap = ImageResizer.resize(inFile, windowWidth, windowHeight, ResizeMode.FIT_TO_HEIGHT);
      }
      // The rotation read from the original file is applied to the scaled bitmap before saving,
      // because the saved copy is what step 1 shows.
      int degree = GKImageUtils.getImageRoateDegree(mRealPath);
      if (resizedBitmap != null) {
        if (degree != 0) {
          resizedBitmap = GKImageUtils.rotateImage(degree, resizedBitmap);
        }
        // The copy is saved under the private images folder with the original file name, and
        // mRealPath now points to that copy.
        mRealPath = GKImageUtils.saveBitmap(resizedBitmap, Constants.GIKOO_PRIVATE_DIR + "images/", inFile.getName());
        if (!GeneralTools.isEmpty(mRealPath)) {
          // Status 1 marks a scaled and saved image; the branch below passes status 0 with the
          // original path when resizing returns null.
          setImageDescription(1);
        }
      }else {
        setImageDescription(0);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Hands the path and status to step 1, then asks for a 480x320 thumbnail. If the thumbnail comes
   * back at once it is inserted right away; otherwise the callback inserts it once it loads.
   */
  private void setImageDescription(int status) {
    // 给每步的描述赋值
    MPSSendQuestionFragment2 fragment = (MPSSendQuestionFragment2) mFragments.get(1);
    if (fragment != null) {
      fragment.addNewSelectedImage(mRealPath, status,null);
    }

    Bitmap bitmap = ThumbnailTools.getInstance().loadImageThumbnail(ThumbnailTools.ThumbnailType.Image, mRealPath, 480, 320,
        new ThumbnailTools.LoadThumbnailCallBack() {
          @Override
          public void onLoad(Bitmap bitmap, String imagePath) {
            MPSSendQuestionFragment2 fragment = (MPSSendQuestionFragment2) mFragments.get(1);
            if (fragment != null) {
              fragment.insertIntoEditText(bitmap, mRealPath);
            }
          }

        });
    if (bitmap != null) {
      MPSSendQuestionFragment2 fragment_ = (MPSSendQuestionFragment2) mFragments.get(1);
      if (fragment_ != null) {
        fragment_.insertIntoEditText(bitmap, mRealPath);
      }
    }
  }

  /**
   * Returns null for a null or empty cursor. getColumnIndexOrThrow throws if the DATA column is
   * missing, and the finally block still closes the cursor.
   */
  private String getImageRealPath(Uri uri) {
    Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
    String res = null;
    if (cursor != null) {
      try {
        if (cursor.getCount() > 0) {
          cursor.moveToFirst();
          int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
          res = cursor.getString(columnIndex);
        }
      } finally {
        cursor.close();
      }
    }
    return res;
  }
}
