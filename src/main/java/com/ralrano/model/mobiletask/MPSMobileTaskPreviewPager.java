/*
 * Shows a bundled HTML preview of a mobile task in a WebView and, for media picked on the device,
 * uploads that media plus a JSON config and submits the result as task work. Once the page has
 * finished loading, BuildConfThread takes the config JSON from the intent or builds it, then hands
 * it to the page through a javascript: URL. The page signals audio, video and reading progress by
 * requesting URLs, which GikooWebViewClient routes to dealWithJsCallback. Uploading is a chain of
 * callbacks: getUploadImagesToken, then createConfJson once per file, which rewrites local paths
 * in mShouldUploadJson to remote URLs and writes a .conf file, then createConfFileAndSubmit,
 * submitPlanTaskStep1 and submitPlanTaskStep2. Reading progress lives in mSubmitRatio and is sent
 * by submitRatio from onCreate, page callbacks and onPause, with failed sends queued in
 * NetStateService.
 */
package com.ralrano.model.mobiletask;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.QiNiuUploadHelper;
import com.ralrano.utils.ThumbnailTools;
import com.ralrano.utils.VolleyRequestHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSProgressDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.imgresizer.ImageResizer;
import ralrano.core.utils.EncryptUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPSMobileTaskPreviewPager extends BaseActivity {

    /**
     * Names the request helper obtained from AppConfig in onCreate.
     */
    private static final String TAG = "MPSMobileTaskPreviewPager";
    /**
     * Audio player states shared by playAudio, pauseAudio and stopAudio: NONSTART means a new
     * MediaPlayer must be created, PAUSED means the existing one resumes, and PLAYING makes
     * playAudio do nothing.
     */
    private static final int NONSTART = 0;
    private static final int PLAYING = 1;
    private static final int PAUSED = 2;
    /**
     * String resource id from the intent extra title_res_id; initViews passes it straight to
     * getString for the title bar.
     */
    private int mTitleResId;
    private ImageView mBack;
    private TextView mTitleBar;
    private TextView mUpload;
    private LinearLayout mWebViewContainer;
    /**
     * Created in initViews with the application context and added to mWebViewContainer in code, so
     * onDestroy can detach it and destroy it.
     */
    private WebView mManagerWeb;
    /**
     * Intent extra title, sent as the material title in submitPlanTaskStep1; the title bar shows
     * mTitleResId instead.
     */
    private String mTitle;
    private VolleyRequestHelper mRequestHelper;
    /**
     * Wait dialog shown around token requests and the config submit chain; cancelling it cancels
     * whatever request the helper has in flight.
     */
    private MPSWaitDialog mDialog;
    /**
     * Progress dialog for the media upload; its maximum is 100 per file, so each file's percentage
     * is added on top of the finished files.
     */
    private MPSProgressDialog mProgressDialog;
    private GestureDetector mGestureDetector;
    /**
     * mTaskId, mUsertask and mUsertaskId come from the intent and go out unchanged as mtask, task
     * and usertask in submitPlanTaskStep2; mTaskId also keys the per-account done flag.
     */
    private String mTaskId;
    private String mUsertask;
    private String mUsertaskId;
    /**
     * Tracks whether the title bar is on screen, so the gesture listener animates only when the
     * state actually changes.
     */
    private boolean mTitlebarIsShowing = true;
    /**
     * Config JSON for the page. When the intent supplies it, existing work is previewed: the
     * upload button is hidden and videos are streamed from their URLs. When it is empty,
     * BuildConfThread fills it from the selected media.
     */
    private String mNetConfString;
    /**
     * Set when the page reports progress of 100; onPause then submits a ratio of 100.
     */
    private boolean mReadFinish;
    /**
     * Guards onPageFinished so the config is built and injected only on the first finished load.
     */
    private boolean mLoadFinish;
    // audio play
    private MediaPlayer mPlayer = null;
    /**
     * Media selected by the caller (intent extra selected_media). Each entry becomes one page in
     * the JSON, and its position is the page index stored in Material.
     */
    private List<SDCardChildBean> mUploadList;
    /**
     * Local path of the written .conf file. It is set at the end of createConfJson, used by
     * createConfFileAndSubmit as the upload source, and used by submitPlanTaskStep1 for the size.
     */
    private String mConfFileLocalPath;
    /**
     * Remote URL of the uploaded .conf file, sent as url in submitPlanTaskStep1.
     */
    private String mConfFileNetPath;
    /**
     * Config JSON that still holds local paths; createConfJson replaces each path with its
     * uploaded URL as files finish. The upload confirmation refuses to start while this is empty.
     */
    private String mShouldUploadJson;
    /**
     * Current state of mPlayer: NONSTART, PLAYING or PAUSED.
     */
    private int mAudioStatus = NONSTART;
    /**
     * When true (intent extra super_create), the uploaded config URL is returned to the caller as
     * refUrl instead of being submitted as task work.
     */
    private boolean mIsSuperCreate = false;
    /**
     * Files to upload, in upload order, each paired with the page it came from; rebuilt on every
     * call to buildLocalJsonForWebView.
     */
    private List<Material> mShouldUploadMediaList;
    /**
     * URL of the first uploaded file (index 0), sent as big_cover in submitPlanTaskStep2.
     */
    private String mBigCover;
    /**
     * Cleared in onDestroy so neither initViews nor BuildConfThread.onPostExecute loads a URL into
     * a destroyed WebView.
     */
    private boolean mShouldLoadJS = true;
    /**
     * Shared by every file of an upload run and reset when a run starts, so a whole run tolerates at most two
     * failed uploads.
     */
    private int mReUploadCount = 0;
    /**
     * Title bar layout that the gesture listener slides up by its own height and back to 0.
     */
    private RelativeLayout mPreviewTitle;
    /**
     * Intent extra ratio_task_id; when it is non-empty, successful ratio and work submits notify
     * the task lists.
     */
    private String mRatioTaskId;
    /**
     * Page count from the intent; onCreate turns it into the ratio earned by opening the preview.
     */
    private int mTotalPage;
    // ratio add
    private int mSubmitRatio;
    /**
     * Ratio already recorded for this task, from intent extra current_ratio; onCreate compares the
     * per-page ratio against it.
     */
    private int mCurrentRatio;
    /**
     * Whether this preview may report reading progress. When false, mSubmitRatio just mirrors
     * mCurrentRatio, and no ratio is sent from onCreate, page callbacks or onPause.
     */
    private boolean mUpdateRatioAble;
    /**
     * Id of the user task. It appears in the ratio PUT URL, in fire-task notifications and as the
     * NetStateService pending-ratio key.
     */
    private String mUserTaskId;
    /**
     * Selects onSingleTaskConfigChanged over onSingleTaskChanged when the task lists are notified
     * after a ratio submit.
     */
    private boolean mIsFireTask;

    /**
     * Reads the intent extras, sets up the dialogs and gesture detector, and settles the initial
     * ratio, sending it when allowed. Only then does it build the views, so initViews can rely on
     * the title, net config and flags already being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantask_preview_pager);
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg,
                false, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mProgressDialog = new MPSProgressDialog(this, true,
                new MPSProgressDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                    }
                });
        mTitleResId = getIntent().getIntExtra("title_res_id", 0);
        mTitle = getIntent().getStringExtra("title");
        mTaskId = getIntent().getStringExtra("taskId");
        mUsertask = getIntent().getStringExtra("usertask");
        mUsertaskId = getIntent().getStringExtra("usertaskId");
        mIsSuperCreate = getIntent().getBooleanExtra(
                "super_create", false);
        mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
        mIsFireTask = getIntent().getBooleanExtra("is_fire_task",false);
        // May be null when the caller passes no media; BuildConfThread checks for that before
        // building.
        mUploadList = getIntent().getParcelableArrayListExtra("selected_media");
        mNetConfString = getIntent().getStringExtra("net_conf");
        // Fed from the WebView's touch listener in initViews; see WebViewGestureListener.
        mGestureDetector = new GestureDetector(new WebViewGestureListener());

        //ratio
        mUpdateRatioAble = getIntent().getBooleanExtra("update_ratio_able",false);
        mUserTaskId = getIntent().getStringExtra("usertask_id");
        mCurrentRatio = getIntent().getIntExtra("current_ratio",0);
        mTotalPage = getIntent().getIntExtra("total_page",0);
        // The ratio for opening the preview is one page's share of 100, truncated: 3 pages give
        // 100/3 = 33.33, which becomes 33, and 4 pages give 25.
        float percentPerPage = 100 * 1.0f / (mTotalPage);
        int percent = (int) (percentPerPage);
        try {
            mSubmitRatio = percent;
        }catch (Exception e){
            e.printStackTrace();
        }
        // Only previews allowed to update the ratio send anything here; otherwise the recorded
        // ratio is kept as mSubmitRatio.
        if(mUpdateRatioAble){
            // In the open-class build the ratio is first raised to at least the recorded one; e.g.
            // 25 against a recorded 50 is sent as 50.
            if(AppConfig.isHasOpenClass()){
                //open class
                if (mSubmitRatio < mCurrentRatio) {
                    mSubmitRatio = mCurrentRatio;
                }
                int courseId = getIntent().getIntExtra("courseId",0);
                int sectionId = getIntent().getIntExtra("sectionId",0);
                int sectionOrder = getIntent().getIntExtra("sectionOrder",0);
                boolean justSbOpenClass = getIntent().getBooleanExtra("just_startbucks_course_detail",false);
                // This course-detail variant sends the ratio together with course and section ids
                // through LogicUtils and refreshes the course catalog on success; failures are
                // ignored.
                if(justSbOpenClass){
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("course",courseId);
                    params.put("section_id",sectionId);
                    params.put("section_order",sectionOrder);
                    params.put("ratio",mSubmitRatio);
                    LogicUtils.getInstance().submitCustomRatio(params,new OnSubmitCustomRatioCallback() {
                        @Override
                        public void onSubmitSuccess() {
                            OnCourseDetailRefreshListener listener = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
                            if (listener != null) {
                                listener.onCourseDetailRefresh();
                            }
                        }

                        @Override
                        public void onSubmitFailed() {

                        }
                    });
                }else {
                    if (mSubmitRatio >= mCurrentRatio) {
                        submitRatio();
                    }
                }
            }else {
                // Outside open-class builds the per-page ratio is sent only when it reaches the
                // recorded ratio; e.g. 25 against a recorded 50 sends nothing.
                if (mSubmitRatio >= mCurrentRatio) {
                    submitRatio();
                }
            }
        }else {
            mSubmitRatio = mCurrentRatio;
        }

        initViews();
    }

    /**
     * Sends mSubmitRatio by one of two routes. The course-detail route goes through
     * LogicUtils.submitCustomRatio. The other route is a PUT to
     * notification/user-task/<mUserTaskId>/, whose outcome either refreshes the task lists or
     * parks the ratio in NetStateService. It is called from onCreate, page progress callbacks and
     * onPause, so it may run several times per visit.
     */
    private void submitRatio(){
        boolean justSbOpenClass = getIntent().getBooleanExtra("just_startbucks_course_detail",false);
        Map<String,Object> params = new HashMap<String,Object>();
        // In this method the ratio goes out as a string on both routes.
        params.put("ratio",String.valueOf(mSubmitRatio));
        // The course-detail route returns early, so it never touches NetStateService or the
        // task-list listeners.
        if(justSbOpenClass && mUpdateRatioAble){
            int courseId = getIntent().getIntExtra("courseId",0);
            int sectionId = getIntent().getIntExtra("sectionId",0);
            int sectionOrder = getIntent().getIntExtra("sectionOrder",0);
            params.put("course",courseId);
            params.put("section_id",sectionId);
            params.put("section_order",sectionOrder);
            LogicUtils.getInstance().submitCustomRatio(params,new OnSubmitCustomRatioCallback() {
                @Override
                public void onSubmitSuccess() {
                    OnCourseDetailRefreshListener listener = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
                    if (listener != null) {
                        listener.onCourseDetailRefresh();
                    }
                }

                @Override
                public void onSubmitFailed() {
                }
            });
            return;
        }
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    // Each screen exposes a static listeners registry; the result goes to
                    // whichever screens currently have a registered listener, and missing ones are
                    // skipped.
                    OnTaskRefreshListener listener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
                    if (listener != null){
                        listener.onTaskRefresh();
                    }
                    // Per-task notifications need the ratio task id, so they are skipped when it
                    // is empty; the home search refresh above still runs.
                    if(!GeneralTools.isEmpty(mRatioTaskId)) {
                        OnSingleTaskChangedListener singleTaskListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
                        if (singleTaskListener != null) {
                            // Fire tasks receive the new ratio and user task id directly; other
                            // tasks are reloaded by their ratio task id.
                            if(mIsFireTask) {
                                singleTaskListener.onSingleTaskConfigChanged(false,true,mSubmitRatio,mUserTaskId);
                            }else {
                               singleTaskListener.onSingleTaskChanged(mRatioTaskId);
                            }
                        }

                        OnSingleTaskChangedListener singleTaskListener1 = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
                        if(singleTaskListener1 != null) {
                            if(mIsFireTask) {
                                singleTaskListener1.onSingleTaskConfigChanged(false,true,mSubmitRatio,mUserTaskId);
                            }else {
                                singleTaskListener1.onSingleTaskChanged(mRatioTaskId);
                            }
                        }

                        OnSingleTaskChangedListener singleTaskListener2 = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
                        if(singleTaskListener2 != null){
                            if(mIsFireTask){
                                singleTaskListener2.onSingleTaskConfigChanged(false,true,mSubmitRatio,mUserTaskId);
                            }else {
                                singleTaskListener2.onSingleTaskChanged(mRatioTaskId);
                            }
                        }
                        OnSingleTaskChangedListener singleTaskListener3 = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
                        if(singleTaskListener3 != null){
                            if(mIsFireTask){
                                singleTaskListener3.onSingleTaskConfigChanged(false,true,mSubmitRatio,mUserTaskId);
                            }else {
                                singleTaskListener3.onSingleTaskChanged(mRatioTaskId);
                            }
                        }
                        OnSingleTaskChangedListener singleTaskListener4 = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
                        if(singleTaskListener4 != null){
                            if(mIsFireTask){
                                singleTaskListener4.onSingleTaskConfigChanged(false,true,mSubmitRatio,mUserTaskId);
                            }else {
                                singleTaskListener4.onSingleTaskChanged(mRatioTaskId);
                            }
                        }
                    }
                    // A successful send removes any ratio queued earlier for this user task from
                    // NetStateService.
                    NetStateService.removePendingRatio(mUserTaskId);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            // Any failure, with or without an HTTP response, queues the ratio under mUserTaskId in
            // NetStateService instead of retrying here.
            @Override
            public void onErrorResponse(VolleyError error) {
                //request failed, save for future submit.
                NetStateService.putPendingRatio(mUserTaskId,mSubmitRatio);
            }
        };
        // Builds host + notification/user-task/<id>/ and sends the params with PUT.
        String host = AppConfig.getHost();
        StringBuilder builder = new StringBuilder(host);
        builder.append("notification/user-task/");
        builder.append(mUserTaskId);
        builder.append("/");
        String url = builder.toString();
        mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, listener, error);
    }

    /**
     * Binds the title bar controls, wires the upload confirmation and creates the WebView that
     * loads the bundled preview page; the page finishing its load drives the rest of the setup.
     */
    private void initViews() {
        mWebViewContainer = (LinearLayout) findViewById(R.id.webview_container);
        mPreviewTitle = (RelativeLayout)findViewById(R.id.plan_preview_title);
        mBack = (ImageView) findViewById(R.id.plan_back);
        mTitleBar = (TextView) findViewById(R.id.plan_title);
        mUpload = (TextView) findViewById(R.id.plan_upload_btn);
        mBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isFastDoubleClick drops a second tap that arrives too quickly, so finish or the
                // upload dialog is not triggered twice.
                if (GKUtils.isFastDoubleClick())
                    return;
                finish();
            }
        });
        mTitleBar.setText(getString(mTitleResId));
        // The upload button is shown only when no net config was passed in, and it asks for
        // confirmation before starting the chain at getUploadImagesToken.
        mUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (GKUtils.isFastDoubleClick())
                    return;
                MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MPSMobileTaskPreviewPager.this);
                builder.setTitle(ralrano.core.R.string.dialog_general_title);
                builder.setMessage(ralrano.core.R.string.plantask_edit_upload_tip);
                builder.setOnPositiveClickListener(
                        ralrano.core.R.string.dialog_btn_confirm,
                        new MPSAlertInterface.PositiveClickListener() {

                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                // mShouldUploadJson is set only by buildLocalJsonForWebView, which
                                // runs after the page loads, so confirming before the preview is
                                // built shows a hint instead of uploading.
                                if (GeneralTools.isEmpty(mShouldUploadJson)) {
                                    GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                                            ralrano.core.R.string.plantask_upload_after_preview);
                                } else {
                                    // An empty media list makes this confirmation do nothing
                                    // further.
                                    if (mShouldUploadMediaList != null && mShouldUploadMediaList.size() > 0)
                                        getUploadImagesToken();
                                }
                            }
                        });
                builder.setOnNegativeClickListener(
                        ralrano.core.R.string.dialog_btn_cancel, null);
                builder.create().show();
            }
        });
        // net conf
        if (GeneralTools.isEmpty(mNetConfString))
            mUpload.setVisibility(View.VISIBLE);
        else
            mUpload.setVisibility(View.GONE);
        // web view
        mManagerWeb = new WebView(getApplicationContext());
        // The WebView fills the container; it is created with the application context above and
        // added here in code rather than declared in the layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mWebViewContainer.addView(mManagerWeb, params);
        mManagerWeb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // JavaScript must be on: index.html and the javascript: URLs that carry data and audio
        // state into the page depend on it.
        mManagerWeb.getSettings().setJavaScriptEnabled(true);
        mManagerWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mManagerWeb.setHorizontalScrollBarEnabled(false);
        // GikooWebViewClient turns the page's resource requests into native actions and starts
        // config injection once loading finishes.
        mManagerWeb.setWebViewClient(new GikooWebViewClient());
        mManagerWeb.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Page console output goes to logcat with its line and source, and returning true
                // marks it handled.
                Log.d("web-console",
                        consoleMessage.message() + " [from line "
                                + consoleMessage.lineNumber() + " of "
                                + consoleMessage.sourceId() + "]");
                return true;
            }

        });
        mManagerWeb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves the event unconsumed, so the WebView still scrolls and
                // handles taps while the detector only watches.
                return false;
            }
        });
        // Skipped once onDestroy has cleared the flag.
        if (mShouldLoadJS)
            mManagerWeb
                    .loadUrl("file:///android_asset/mobiletask_preview/index.html");
    }

    /**
     * Starts an upload run: resets the shared retry budget, obtains an upload token and hands it
     * to createConfJson for index 0.
     */
    private void getUploadImagesToken() {
        mReUploadCount = 0;
        // The CMATC package uploads with a null token and makes no token request; every other
        // package fetches a token from util/uptoken/ first.
        if (AppConfig.CMATC_PACKAGE.equals(AppConfig.getPackage())) {
            mProgressDialog.show();
            // The maximum is 100 per file, e.g. 300 for 3 files, which matches the progress sums
            // in createConfJson.
            mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
            createConfJson(null, 0);
        } else {
            mDialog.show();
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    mDialog.dismiss();
                    // The token sits at detail.token; a response without detail ends the run with
                    // a toast and no upload.
                    if (response != null && null != response.optJSONObject("detail")) {
                        String token = response.optJSONObject("detail").optString("token");
                        mProgressDialog.show();
                        mProgressDialog.setMax(mShouldUploadMediaList.size() * 100);
                        createConfJson(token, 0);
                    } else {
                        GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                                ralrano.core.R.string.super_get_upload_failed);
                    }
                }
            };
            Response.ErrorListener error = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    mDialog.dismiss();
                    GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                            ralrano.core.R.string.super_get_upload_failed);
                }
            };
            String url = AppConfig.getHost()
                    + "util/uptoken/";
            mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                    true, listener, error);
        }
    }

    /**
     * Uploads mShouldUploadMediaList at index and, on completion, recurses to index + 1. After the
     * last file it writes the rewritten JSON to a local .conf file and calls
     * createConfFileAndSubmit. The same token is reused for every file of the run. index must lie
     * within the list, which getUploadImagesToken ensures by starting at 0 only for a non-empty
     * list.
     */
    private void createConfJson(final String token, final int index) {
        String picPath = mShouldUploadMediaList.get(index).getPath();
        // The remote key is the MD5 of the AppConfig token plus the index, followed by the file's
        // extension from its last dot. E.g. index 2 of photo.jpg gives md5(token + "2") + ".jpg",
        // so for a given token the key depends only on index and extension.
        final String key = EncryptUtil.getMD5String(AppConfig.getToken()
                + String.valueOf(index))
                + picPath.substring(picPath.lastIndexOf("."));
        QiNiuUploadHelper.getInstance().upload(picPath, key, token,
                new QiNiuUploadHelper.UploadCallback() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress(int percent) {
                        // Overall progress counts each finished file as 100. E.g. with 3 files,
                        // index 1 at 40% gives 140 of 300, so percentFinal is round(140 * 100 /
                        // 300) = 47. The bracket shows the page number, not the file number: an
                        // image and its audio share one page index, counted against
                        // mUploadList.size().
                        int progress = index * 100 + percent;
                        mProgressDialog.setProgress(progress);
                        int percentFinal = Math.round(progress * (1.0f) * 100
                                / (mShouldUploadMediaList.size() * 100));
                        mProgressDialog.setProgressTip(percentFinal + "% ["
                                + (mShouldUploadMediaList.get(index).getIndex() + 1)
                                + "/"
                                + mUploadList.size() + "]");
                    }

                    @Override
                    public void onError() {
                        // Retries the same file with the same token. Because mReUploadCount spans
                        // the whole run, a third failure anywhere in the run stops it with a
                        // toast.
                        if (mReUploadCount < 2) {
                            mReUploadCount += 1;
                            createConfJson(token, index);
                        } else {
                            GeneralTools
                                    .showToast(
                                            MPSMobileTaskPreviewPager.this,
                                            ralrano.core.R.string.super_pic_upload_error);
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onCompletion(String url) {
                        // The first file's URL becomes the cover image sent later as big_cover.
                        if (index == 0)
                            mBigCover = url;
                        // Uploaded mp4 files are also registered in the material library; that
                        // request's outcome is only logged and does not hold up this chain.
                        if (url.toLowerCase().endsWith("mp4"))
                            submitToMaterailLib(url);
                        // org.json writes each slash in a string as a backslash followed by a
                        // slash, so the local path is escaped the same way before searching. E.g.
                        // /sdcard/a.jpg is looked up as \/sdcard\/a.jpg and replaced by the
                        // returned URL.
                        mShouldUploadJson = mShouldUploadJson.replace(
                                mShouldUploadMediaList.get(index).getPath()
                                        .replace("/", "\\/"), url);
                        // The next file starts only after this one completes, so files upload one
                        // at a time, in list order.
                        if (index < (mShouldUploadMediaList.size() - 1)) {
                            createConfJson(token, index + 1);
                        } else {
                            try {
                                // The config is written to the 00gikoo folder of external storage,
                                // named by the MD5 of the stored token plus .conf, so the same
                                // stored token always maps to the same file name.
                                File file = new File(Environment
                                        .getExternalStorageDirectory()
                                        + "/00gikoo/");
                                if (!file.exists()) {
                                    file.mkdirs();
                                }
                                String confKey = EncryptUtil
                                        .getMD5String(Preferences.getString(
                                                "token", ""))
                                        + ".conf";
                                mConfFileLocalPath = file.getAbsolutePath()
                                        + "/" + confKey;
                                // Opened in overwrite mode, so an existing file with the same name is
                                // replaced rather than extended.
                                BufferedWriter bw = new BufferedWriter(
                                        new FileWriter(new File(
                                                mConfFileLocalPath), false));
                                try {
                                    bw.write(mShouldUploadJson);
                                } finally {
                                    bw.close();
                                }
                                // The progress dialog closes before createConfFileAndSubmit opens
                                // the wait dialog for the config upload.
                                mProgressDialog.dismiss();
                                createConfFileAndSubmit();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mProgressDialog.dismiss();
                                GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                                        ralrano.core.R.string.plantask_material_upload_failed);
                            }

                        }

                    }

                    @Override
                    public void onCancelled() {
                        // Cancellation only closes the dialog; the chain stops without a message.
                        mProgressDialog.dismiss();
                    }
                });
    }

    /**
     * Registers an uploaded video URL as a material record with fixed type, category, title and
     * size values. An empty URL sends nothing, and the outcome is only logged, so it does not
     * affect the task upload.
     */
    private void submitToMaterailLib(String url) {
        if (GeneralTools.isEmpty(url))
            return;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", 2);
        params.put("product_line", 0);
        params.put("category", 1);
        params.put("title", "mobile task matrial");
        params.put("description", "mobile task matrial");
        params.put("size", 1000);
        params.put("url", url);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("tbp", "submit matrial success!!!");
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("tbp", "submit matrial failed!!!");
            }
        };
        String host = AppConfig.getHost();
        StringBuilder builder = new StringBuilder(host);
        builder.append("material/");
        String materialUrl = builder.toString();
        mRequestHelper.getJSONObject4PostWithJsonParam(materialUrl, params,
                AppConfig.HTTP_TIMEOUT, true, listener, error);
    }

    // new file upload
    private void createConfFileAndSubmit() {
        // Fetches a fresh upload token and uploads the .conf file written by createConfJson. It
        // then either returns the file's URL to the caller (super create) or starts
        // submitPlanTaskStep1. The wait dialog opened here stays up through both submit steps,
        // which are the ones that dismiss it.
        mDialog.show();
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null && null != response.optJSONObject("detail")) {
                    String token = response.optJSONObject("detail").optString(
                            "token");
                    // The key is the MD5 of the AppConfig token plus the local file's extension,
                    // so for a given token every run uploads to the same key ending in .conf.
                    final String confKey = EncryptUtil
                            .getMD5String(AppConfig.getToken())
                            + mConfFileLocalPath
                            .substring(mConfFileLocalPath.lastIndexOf("."));
                    QiNiuUploadHelper.getInstance().upload(mConfFileLocalPath,
                            confKey, token, new QiNiuUploadHelper.UploadCallback() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onProgress(int percent) {
                                }

                                // Upload errors and cancellation both offer a retry that reruns
                                // this whole method, including a new token request.
                                @Override
                                public void onError() {
                                    mDialog.dismiss();
                                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                                            MPSMobileTaskPreviewPager.this);
                                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                                    builder.setOnPositiveClickListener(
                                            ralrano.core.R.string.plantask_upload_again,
                                            new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    createConfFileAndSubmit();
                                                }
                                            });
                                    builder.setOnNegativeClickListener(
                                            ralrano.core.R.string.dialog_btn_cancel, null);
                                    builder.create().show();
                                }

                                @Override
                                public void onCompletion(String url) {
                                    // Stored before branching because submitPlanTaskStep1 sends it
                                    // as the material url.
                                    mConfFileNetPath = url;
                                    // The super-create caller receives the URL as refUrl with
                                    // RESULT_OK, and this screen closes without creating task
                                    // work.
                                    if (mIsSuperCreate) {
                                        mDialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.putExtra("refUrl", url);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        // call submit api
                                        submitPlanTaskStep1();
                                    }
                                }

                                @Override
                                public void onCancelled() {
                                    mDialog.dismiss();
                                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                                            MPSMobileTaskPreviewPager.this);
                                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                                    builder.setOnPositiveClickListener(
                                            ralrano.core.R.string.plantask_upload_again,
                                            new MPSAlertInterface.PositiveClickListener() {

                                                @Override
                                                public void onPositiveClick(Dialog dialog) {
                                                    dialog.dismiss();
                                                    createConfFileAndSubmit();
                                                }
                                            });
                                    builder.setOnNegativeClickListener(
                                            ralrano.core.R.string.dialog_btn_cancel, null);
                                    builder.create().show();
                                }
                            });
                } else {
                    mDialog.dismiss();
                    GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                            ralrano.core.R.string.super_get_upload_failed);
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                GeneralTools.showToast(MPSMobileTaskPreviewPager.this,
                        ralrano.core.R.string.super_get_upload_failed);
            }
        };
        String url = AppConfig.getHost()
                + "util/uptoken/";
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT,
                true, listener, error);
    }

    /**
     * Creates a material record for the uploaded config: type 500, owner from the stored u_id, and
     * size in bytes of the local .conf file. The returned id is passed to submitPlanTaskStep2.
     */
    private void submitPlanTaskStep1() {
        Map<String, String> params = new HashMap<String, String>();
        String userId = Preferences.getString("u_id","");
        params.put("owner", userId);
        params.put("type", "500");
        params.put("title", mTitle);
        // Size is measured from the local file, so it must still exist at this point; File.length
        // returns 0 for a missing file.
        params.put("size", String.valueOf(new File(mConfFileLocalPath).length()));
        params.put("url", mConfFileNetPath);
        params.put("product_line", "2");
        params.put("category", "100");
        params.put("status", "0");
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.v("sstemp", "step1 :" + response);
                if (response != null) {
                    // optString yields an empty string when id is absent, and that value is passed
                    // on as work_resources.
                    String materialId = response.optString("id");
                    submitPlanTaskStep2(materialId);
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            MPSMobileTaskPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.plantask_upload_again,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitPlanTaskStep1();
                                }
                            });
                    builder.setOnNegativeClickListener(
                            ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null)
                    Log.v("sstemp", "step1 error:" + error.networkResponse.statusCode + " ,msg:"
                            + new String(error.networkResponse.data));
                // A 401 or 403 shows the expired-token alert; other HTTP statuses only close the
                // dialog, while failures with no response offer a retry of this step.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskPreviewPager.this);
                            break;
                        default:
                            break;
                    }
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            MPSMobileTaskPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.plantask_upload_again,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitPlanTaskStep1();
                                }
                            });
                    builder.setOnNegativeClickListener(
                            ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        String host = AppConfig.getHost();
        StringBuilder builder = new StringBuilder(host);
        builder.append("material/");
        String url = builder.toString();
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
                AppConfig.HTTP_TIMEOUT, true, listener, error);
    }

    /**
     * Links the material id from step 1 to a mobile task work record, together with the task ids,
     * user and cover URL. On success it marks the task done locally and closes the screen with
     * RESULT_OK after the user confirms.
     */
    private void submitPlanTaskStep2(final String materialId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("mtask", mTaskId);
        params.put("task", mUsertask);
        params.put("usertask", mUsertaskId);
        String userId = Preferences.getString("u_id","");
        params.put("user", userId);
        params.put("work_resources", materialId);
        params.put("big_cover", mBigCover);
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                mDialog.dismiss();
                Log.v("sstemp", "step 2:" + response);
                try {
                    SharedPreferences preferences = Preferences
                            .getPlanPreferences();
                    String accountName = Preferences.getString("account_name","");
                    // Marks the task as submitted for the current account in the plan preferences,
                    // under the account name followed by the task id; e.g. account a1 and task 42
                    // give key a142.
                    preferences.edit()
                            .putBoolean(accountName + mTaskId, true)
                            .commit();
                    // The home search list is refreshed only for ratio tasks; the done flag above
                    // is written either way.
                    if (!GeneralTools.isEmpty(mRatioTaskId)) {
                        OnTaskRefreshListener listener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
                        if (listener != null){
                            listener.onTaskRefresh();
                        }
                    }
                    // The success dialog has one button, so the screen closes only through its
                    // confirm action.
                    MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(
                            MPSMobileTaskPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_success);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.dialog_btn_confirm,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    // remove all shared preferences key&value
                                    getSharedPreferences(
                                            "MediaSave.pref",
                                            MODE_PRIVATE).edit().clear().commit();
                                    Intent intent = new Intent();
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                    builder.create().show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener error = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    switch (statusCode) {
                        case 401:
                        case 403:
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskPreviewPager.this);
                            break;
                        default:
                            break;
                    }
                } else {
                    // The retry here goes back to step 1, which creates a new material record
                    // before step 2 runs again.
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(
                            MPSMobileTaskPreviewPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.plantask_material_upload_failed);
                    builder.setOnPositiveClickListener(
                            ralrano.core.R.string.plantask_upload_again,
                            new MPSAlertInterface.PositiveClickListener() {

                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitPlanTaskStep1();
                                }
                            });
                    builder.setOnNegativeClickListener(
                            ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        String host = AppConfig.getHost();
        StringBuilder builder = new StringBuilder(host);
        builder.append("mobile/mobiletaskwork/");
        String url = builder.toString();
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params,
                AppConfig.HTTP_TIMEOUT, true, listener, error);
    }

    /**
     * Reads the single character after playMedia and one separator; playMedia has 9 characters, so
     * +10 skips it and the separator. E.g. ...&action=playMedia:1 gives "1", which
     * dealWithJsCallback treats as video, while "0" is audio.
     */
    private static String getMediaType(String url) {
        // 处理音视频
        int startIndex = url.indexOf("playMedia");
        String mediaType = url.substring(startIndex + 10, startIndex + 11);
        return mediaType;
    }

    private static String getMediaUrl(String url) {
        int startIndex = url.indexOf("&action=playMedia");
        String mediaUrl = url.substring(0, startIndex);
        return mediaUrl;
    }

    /**
     * Same scheme at the first occurrence of type: it skips the four letters and one separator, so
     * ...?type=0 gives "0".
     */
    private String getDargeType(String url) {
        int startIndex = url.indexOf("type");
        String dargeType = url.substring(startIndex + 5, startIndex + 6);
        return dargeType;
    }

    private String getDargeUrl(String url) {
        int startIndex = url.indexOf("type");
        String realUrl = url.substring(0, startIndex - 1);
        return realUrl;
    }

    /**
     * Parses the number between pageProgress= and the next &, scales it by 100 and clamps it to
     * 0..100; e.g. pageProgress=0.456& gives 45. A missing value or missing & throws an exception
     * that is caught, leaving 0.
     */
    private int getProgress(String url) {
        int progress = 0;
        try {
            int startindex = url.indexOf("pageProgress");
            int endindex = url.indexOf("&", startindex);
            float pageProgress = Float.valueOf(url.substring(
                    startindex + 13, endindex));
            progress = (int) (pageProgress * 100);
            if (progress < 0)
                progress = 0;
            if (progress > 100)
                progress = 100;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return progress;
    }

    /**
     * Interprets a resource URL requested by the page as a command. actionDoc URLs are ignored
     * entirely. The remaining checks are independent ifs, so one URL can trigger more than one
     * action.
     */
    private void dealWithJsCallback(String url) {
        if (url != null && (url.contains("action=actionDoc"))) {
            return;
        }
        // stop audio.
        if (url != null && url.contains("action=stopMedia:0")) {
            // stopMedia:0 pauses rather than stops, so a later play request resumes the same
            // player where it left off.
            pauseAudio();
        }
        // play media;
        if (url != null && url.contains("playMedia")) {
            String mediaType = getMediaType(url);
            if ("0".equals(mediaType)) {
                String audioUrl = getMediaUrl(url).replace("file://", "");
                playAudio(audioUrl);
            } else if ("1".equals(mediaType)) {
                // Without a net config the video is a local file played without encryption; with
                // one it is streamed from the URL as given. Neither launch lets the player update
                // the ratio.
                if (GeneralTools.isEmpty(mNetConfString)) {
                    String videoUrl = getMediaUrl(url)
                            .replace("file://", "");
                    Intent intent = new Intent(MPSMobileTaskPreviewPager.this,
                            MPSVideoPlayerPager.class);
                    Bundle data = new Bundle();
                    data.putString("video_url",
                            videoUrl);
                    data.putString("play_type",
                            "local");
                    data.putBoolean("update_ratio_able",false);
                    data.putBoolean("should_encrypt_video",false);
                    intent.putExtras(data);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(MPSMobileTaskPreviewPager.this,
                            MPSVideoPlayerPager.class);
                    Bundle data = new Bundle();
                    data.putString("video_url",
                            getMediaUrl(url));
                    data.putString("play_type",
                            "network");
                    data.putBoolean("update_ratio_able",false);
                    intent.putExtras(data);
                    startActivity(intent);
                }

            }
        }
        // play darge doc;
        if (url != null && url.contains("actionToDarge")) {
            String type = getDargeType(url);
            if ("0".equals(type)) {
                // Resetting to NONSTART makes playAudio create a new player for this page instead
                // of resuming a paused one.
                mAudioStatus = NONSTART;
                String realUrl = getDargeUrl(url).replace("file://", "");
                playAudio(realUrl);
            }
            int progress = getProgress(url);
            // Any progress below 100 clears the finished flag again.
            mReadFinish = (progress == 100) ? true : false;
            // Progress is sent only when it is at least the last ratio sent or seeded; e.g. 40
            // after 33 is sent and becomes the new baseline, while 20 is not.
            if(mUpdateRatioAble && progress >= mSubmitRatio) {
                mSubmitRatio = progress;
                submitRatio();
            }
        }
    }

    /**
     * In NONSTART it releases any old player, prepares the URL synchronously and starts it. In
     * PAUSED it resumes the existing player. In PLAYING it does nothing, so a repeated play
     * request cannot restart the track. Exceptions such as an unreadable path are printed and not
     * reported to the page.
     */
    private void playAudio(String url) {
        try {
            if (NONSTART == mAudioStatus) {
                stopAudio();
                mPlayer = new MediaPlayer();
                mPlayer.reset();
                mPlayer.setDataSource(url);
                mPlayer.prepare();
                mPlayer.start();
                mAudioStatus = PLAYING;
                // When playback ends, the page is told through window.stopAudioStatus('true'), and
                // the state returns to NONSTART so the next request starts over.
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mManagerWeb
                                .loadUrl("javascript:window.stopAudioStatus('true')");
                        mAudioStatus = NONSTART;
                    }
                });
            } else if (PAUSED == mAudioStatus) {
                mPlayer.start();
                mAudioStatus = PLAYING;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pauseAudio() {
        try {
            // Only a playing player is paused; setting PAUSED is what lets playAudio resume it
            // later.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                mAudioStatus = PAUSED;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    private void stopAudio() {
        try {
            if (mPlayer != null) {
                // Stops, releases and drops the player so a new MediaPlayer is needed next time;
                // resetting the state keeps playAudio from calling start on a released player.
                mPlayer.stop();
                mPlayer.release();
                mPlayer = null;
                mAudioStatus = NONSTART;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼装本地WebView显示的JSON信息
     */
    private String buildLocalJsonForWebView() {
        // Runs on BuildConfThread's background thread and produces {"result":[...]}, one object
        // per item with text, type, audio and url. In the same pass it refills
        // mShouldUploadMediaList with every non-empty path. Images (type 0) are resized to fit
        // 640x960, rotated by their reported degree and saved again, and that copy is both shown
        // and uploaded. Videos (type 1) use the thumbnail as url and the video file as audio.
        // Other types carry only text and type.
        mShouldUploadMediaList = new ArrayList<Material>();
        JSONObject jsonObject = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            // Page order follows mUploadList order, and this index is the one stored in each
            // Material.
            for (int index = 0; index < mUploadList.size(); index++) {
                SDCardChildBean bean = mUploadList.get(index);
                int type = bean.getType();
                String realPath = bean.getRealPath();
                String audioPath = bean.getAudioPath();
                String thumbPath = bean.getThumbPath();
                JSONObject object = new JSONObject();
                object.put(
                        "text",
                        (bean.getDescription() == null) ? "" : bean
                                .getDescription());
                object.put("type", type);
                if (type == 0) {
                    File file = new File(realPath);
                    Bitmap bitMap = ImageResizer.resize(file, 640, 960);
                    int degree = ThumbnailTools.getInstance()
                            .getImageRoateDegree(realPath);
                    if (degree != 0) {
                        bitMap = ThumbnailTools.getInstance().rotateImage(
                                degree, bitMap);
                    }
                    realPath = ThumbnailTools.getInstance().saveBitmap(bitMap,
                            file.getName());
                    // The bean now holds the path of the resized copy rather than the picked file.
                    bean.setRealPath(realPath);
                    String url = (GeneralTools.isEmpty(realPath)) ? "" : realPath;
                    // For an image, the picture is queued before its audio, both with the same
                    // page index.
                    if (!GeneralTools.isEmpty(realPath))
                        mShouldUploadMediaList.add(new Material(realPath,
                                index));
                    String audioUrl = (GeneralTools.isEmpty(audioPath)) ? ""
                            : audioPath;
                    if (!GeneralTools.isEmpty(audioPath))
                        mShouldUploadMediaList.add(new Material(audioPath,
                                index));
                    object.put("audio", audioUrl);
                    object.put("url", url);
                } else if (type == 1) {
                    String url = (GeneralTools.isEmpty(thumbPath)) ? "" : thumbPath;
                    if (!GeneralTools.isEmpty(thumbPath))
                        mShouldUploadMediaList.add(new Material(thumbPath,
                                index));
                    Log.v("tbp", "video realPath:" + realPath);
                    String audioUrl = (GeneralTools.isEmpty(realPath)) ? "" : realPath;
                    if (!GeneralTools.isEmpty(realPath))
                        mShouldUploadMediaList.add(new Material(realPath,
                                index));
                    object.put("audio", audioUrl);
                    object.put("url", url);
                }
                array.put(object);
            }
            jsonObject.put("result", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("sample", "local json:" + jsonObject.toString());
        // Kept as the upload template; createConfJson later swaps its local paths for remote URLs.
        mShouldUploadJson = jsonObject.toString();
        return jsonObject.toString();
    }

    /**
     * Cancels pending requests, closes the wait dialog and stops audio. If the page reported full
     * progress, it then sends a ratio of 100; because cancelling comes first, that new request is
     * not among those cancelled.
     */
    @Override
    protected void onPause() {
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        if (mPlayer != null)
            stopAudio();
        if(mUpdateRatioAble && mReadFinish) {
            mSubmitRatio = 100;
            submitRatio();
        }
        super.onPause();
    }

    /**
     * Clears mShouldLoadJS first so a BuildConfThread finishing later does not call loadUrl, then
     * detaches and destroys the WebView. Teardown errors are printed and do not prevent
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        try {
            mShouldLoadJS = false;
            mWebViewContainer.removeView(mManagerWeb);
            mManagerWeb.removeAllViews();
            mManagerWeb.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Logs page events and passes every resource URL to dealWithJsCallback, which is the channel
     * the page uses to request native actions.
     */
    class GikooWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url,
                                  android.graphics.Bitmap favicon) {
            Log.v("tbp", "start url:" + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // onPageFinished can fire more than once for this WebView; the flag keeps the config
            // from being built and injected twice.
            if (!mLoadFinish) {
                mLoadFinish = true;
                new BuildConfThread().execute();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            Log.v("tag-loadresource", "**obtain url:" + url);
            // Every resource the page requests, including the signal URLs, passes through here.
            dealWithJsCallback(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.v("tbp", "des" + description + " ,code:" + errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("tag-overrideurlloading", "==url:" + url);
            // The default result keeps navigation inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * Builds the config off the main thread, then injects it into the page from onPostExecute on
     * the main thread.
     */
    class BuildConfThread extends AsyncTask<Void, String, String> {
        @Override
        protected String doInBackground(Void... params) {
            // A config passed in through the intent is used as is; otherwise one is built from the
            // selected media. With neither, the result is empty and nothing is injected.
            if (GeneralTools.isEmpty(mNetConfString)
                    && mUploadList != null && mUploadList.size() > 0)
                mNetConfString = buildLocalJsonForWebView();
            return mNetConfString;
        }

        @Override
        protected void onPostExecute(String result) {
            if (!GeneralTools.isEmpty(result) && mShouldLoadJS) {
                // Backslashes are escaped before single quotes so the JSON survives inside a
                // single-quoted JavaScript string; escaping quotes first would double the
                // backslashes just added. E.g. a'b\c becomes a\'b\\c.
                result = result.replace("\\", "\\\\").replace("'", "\\'");
                StringBuilder builder = new StringBuilder();
                // The page receives the JSON through window.app_load_picture_data.
                builder.append("javascript:window.app_load_picture_data('");
                builder.append(result);
                builder.append("')");
                String webJs = builder.toString();
                mManagerWeb.loadUrl(webJs);
            }
        }
    }

    /**
     * Hides the title bar on an upward drag, shows it on a downward drag and toggles it on a
     * single tap; every callback returns false, so the WebView still gets the events.
     */
    class WebViewGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            if (e1 != null && e2 != null) {
                float start = e1.getY();
                float end = e2.getY();
                // start > end means the finger moved up; e.g. a drag from y=800 to y=500 slides
                // the bar up by its height over 300 ms.
                if (start > end) {
                    if (mTitlebarIsShowing) {
                        int height = mPreviewTitle.getHeight();
                        ViewPropertyAnimator.animate(mPreviewTitle).setDuration(300).translationY(-height);
                        mTitlebarIsShowing = false;
                    }

                }
                if (start < end) {
                    if (!mTitlebarIsShowing) {
                        ViewPropertyAnimator.animate(mPreviewTitle).setDuration(300).translationY(0);
                        mTitlebarIsShowing = true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap flips the bar to the opposite state using the same 300 ms animation as the
            // drag.
            if (mTitlebarIsShowing) {
                int height = mPreviewTitle.getHeight();
                ViewPropertyAnimator.animate(mPreviewTitle).setDuration(300).translationY(-height);
                mTitlebarIsShowing = false;
            } else {
                ViewPropertyAnimator.animate(mPreviewTitle).setDuration(300).translationY(0);
                mTitlebarIsShowing = true;
            }
            return false;
        }
    }

    /**
     * One file to upload. index is the position of its source item in mUploadList, not its
     * position in the upload list; createConfJson uses it for the page number in the progress
     * text.
     */
    class Material {
        private String path;
        private int index;

        public Material(String path, int index) {
            super();
            this.path = path;
            this.index = index;
        }

        public String getPath() {
            return path;
        }

        public int getIndex() {
            return index;
        }
    }
}
