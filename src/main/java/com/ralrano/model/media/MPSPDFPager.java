/*
 * Displays a PDF inside an activity in one of two ways: with no "pdf_params" extra, it downloads
 * the intent's data URI into the app cache and opens the local file; with the extra present, it
 * opens the URI directly. Each page change goes through currentPageChanged, which saves the page
 * under the PDF id, raises the session's best reading percentage, shows a "page/total" toast and,
 * at the first or last page, runs the section-jump handlers. On pause that percentage goes either
 * to the course custom-ratio call or as a PUT to the user-task endpoint. A successful PUT notifies
 * the home and task-list listeners, and a failed one records the value as pending in
 * NetStateService. onCreate layers a user watermark and an optional share button over the viewer,
 * and onDestroy pauses any running download and, when parameters were supplied, deletes the file
 * at the cache path.
 */
package com.ralrano.model.media;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BasePDFActivity;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SharedDialog;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.shockwave.pdfium.PdfPasswordException;

import gikoomlp.core.pdf.PDFWaterMark;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.emdev.ui.tasks.AsyncTaskExecutor;
import org.json.JSONObject;

/**
 * The lifecycle hooks split the work: onCreate builds the overlays and starts loading, onPause
 * submits progress, and onDestroy stops the download and removes the cached file.
 */
public class MPSPDFPager extends BasePDFActivity {

    final static private String TAG = MPSPDFPager.class.getSimpleName();
    /**
     * Start page for the viewer, where -1 means none. When parameters are present, onCreate
     * replaces it with the stored last page, which defaults to 0, so -1 survives only on the
     * download path and both viewPdf overloads map it to page 0.
     */
    private int mCachePage=-1;
    private PDFView mPDFView;
    /**
     * Last "current/total" text shown, for example "3/10"; the section-jump methods split it at
     * "/" to learn the position.
     */
    private String mPageText;
    /**
     * One toast reused for every page change, so quick page flips update a single toast rather
     * than queueing many.
     */
    private Toast pageNumberToast;

    private FrameLayout mParentLayoutWrapper;
    private ImageView mPdfBackBtn;
    private PDFParams params;//pdf实体参数
    /**
     * Set to true when a move to the previous section begins.
     */
    private boolean isDirectionChanged = false; //当前跳转方向改变标志位

    private int totalPageNum = 0;

    /**
     * Reentry guards for the synchronized jump methods: a call returns at once while its flag is
     * false.
     */
    boolean jumpToNextCompleted = true;  //上一个下一个跳转结束标志位
    boolean jumpToPreviousCompleted = true;

    //分享
    private ImageView mShareBtn;
    private ReportParams reportParams;
    private ShareModel mModel;
    private SharedDialog shareDialog;

    private AsyncTaskExecutor executor;  //pdf打开线程池
    private BaseDownloadTask mDownloadTask;

    /**
     * Percentage already recorded before this session, taken from the parameters; onPause compares
     * it with the new value before submitting.
     */
    private int mCurrentRatio;
    private String mPdfId;
    private String mTaskId;

    private boolean mUpdateRatioAble;
    private boolean mShareable;
    private String mNoticeId;
    private boolean mIsFireTask;
    /**
     * Highest percentage reached in this session; caculatePDFRatio only ever raises it. It shares
     * its name with the submitRatio() method.
     */
    private int submitRatio;//本次进度
    private VolleyRequestHelper mRequestHelper;

    /**
     * Sends the session percentage as a PUT to the user-task endpoint for this PDF id. Listeners
     * are looked up through static holders at response time, so any screen that is not registered
     * is simply skipped.
     */
    private void submitRatio() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ratio", String.valueOf(submitRatio));
        //提交阅读进度
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject arg0) {
                // Only a non-null response body counts as success; only then do the refreshes run
                // and the pending entry get removed.
                if (arg0 != null) {
                    OnTaskRefreshListener listener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
                    if (listener != null) {
                        listener.onTaskRefresh();
                    }
                    // Task-list refreshes only apply to documents opened as a task. Fire tasks
                    // receive the new ratio and PDF id through onSingleTaskConfigChanged; other
                    // tasks are refreshed by task id. The same choice is repeated for each of the
                    // five task-list holders below.
                    if (!GeneralTools.isEmpty(mTaskId)) {
                        //任务中心全部
                        OnSingleTaskChangedListener singleTaskChangedListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
                        if (singleTaskChangedListener != null) {
                            if (mIsFireTask) {
                                singleTaskChangedListener.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
                            } else {
                                singleTaskChangedListener.onSingleTaskChanged(mTaskId);
                            }
                        }
                        //任务中心全部homeinns
                        OnSingleTaskChangedListener singleTaskChangedListenerForHomeinns = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
                        if (singleTaskChangedListenerForHomeinns != null) {
                            if (mIsFireTask) {
                                singleTaskChangedListenerForHomeinns.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
                            } else {
                                singleTaskChangedListenerForHomeinns.onSingleTaskChanged(mTaskId);
                            }
                        }
                        //任务中心全部lvmi
                        OnSingleTaskChangedListener singleTaskChangedListenerForLvmi = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
                        if (singleTaskChangedListenerForLvmi != null) {
                            if (mIsFireTask) {
                                singleTaskChangedListenerForLvmi.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
                            } else {
                                singleTaskChangedListenerForLvmi.onSingleTaskChanged(mTaskId);
                            }
                        }
                        //课程
                        OnSingleTaskChangedListener singleTaskChangedListenerForCourse = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
                        if (singleTaskChangedListenerForCourse != null) {
                            if (mIsFireTask) {
                                singleTaskChangedListenerForCourse.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
                            } else {
                                singleTaskChangedListenerForCourse.onSingleTaskChanged(mTaskId);
                            }
                        }
                        //任务搜索
                        OnSingleTaskChangedListener singleTaskChangedListenerForSearch = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
                        if (singleTaskChangedListenerForSearch != null) {
                            if (mIsFireTask) {
                                singleTaskChangedListenerForSearch.onSingleTaskConfigChanged(false, true, submitRatio, mPdfId);
                            } else {
                                singleTaskChangedListenerForSearch.onSingleTaskChanged(mTaskId);
                            }
                        }
                    }
                    // Clears any earlier failed submission for this PDF, since the server now
                    // holds the value.
                    NetStateService.removePendingRatio(mPdfId);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // On a failed request, the ratio is kept as pending under the PDF id rather than
                // being dropped.
                NetStateService.putPendingRatio(mPdfId, submitRatio);
            }
        };
        // The URL is the configured host plus "notification/user-task/<pdfId>/", with only "ratio"
        // in the body.
        mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "notification/user-task/" + mPdfId + "/", paramsMap, AppConfig.HTTP_TIMEOUT, true, responseListener, errorListener);
    }

    /**
     * 计算当前的document的进度值
     */
    private void caculatePDFRatio(int curPageNum, int totalPageNum) {
        // The page index is zero-based, so one is added before dividing: page index 4 of 10 gives
        // 5*100/10 = 50. A total of zero or less leaves the ratio unchanged, and a lower result
        // never replaces a higher one.
        int ratio;
        if (totalPageNum > 0) {
            ratio = getRatio(curPageNum + 1, totalPageNum);
            if(submitRatio < ratio) submitRatio=ratio;
        }
    }

    /**
     * Integer division truncates, so 2 of 3 pages gives 66. Division by zero raises an
     * ArithmeticException, which is caught and turned into 0.
     */
    private int getRatio(int numerator, int denominator) {
        int ret = 0;
        try {
            ret = numerator * 100 / denominator;
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mps_pdf_pager);
        mParentLayoutWrapper = (FrameLayout) findViewById(R.id.parent_layout_wrapper);
        mPDFView = (PDFView) findViewById(R.id.pdf_view);
        // A fresh AtomicLong is created on each call, so getAndIncrement returns 0 and the name
        // suffix is always "-0".
        executor = new AsyncTaskExecutor(
                256, 1, 5, 1,
                "BookExecutor-" + new AtomicLong().getAndIncrement());
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        final String accound_name = Preferences.getString("account_name", "");
        // A missing "pdf_params" extra selects the download path in downloadFile and also turns
        // off page saving and cache cleanup.
        PDFParams params1 = (PDFParams) getIntent().getSerializableExtra("pdf_params");
        params= params1;
        if (null != params1) {
            mTaskId = params1.getTaskId();
            mIsFireTask = params1.isFireTask();
            mPdfId = params1.getPdfId();
            mUpdateRatioAble = params1.isUpdateRatioAble();
            mCurrentRatio = params1.getCurrentRatio();
            mShareable = params1.isShareable();
            mModel = params1.getModel();
            mNoticeId = params1.getNoticeId();
            // The segment page is immediately overwritten by the page stored under pdfId +
            // "pdf_adress", so the saved reading position wins, and a first open starts at 0.
            mCachePage=params1.getSegmentPage();
            mCachePage= Preferences.getInt(params1.getPdfId()+"pdf_adress",0);
            Log.e("测试",params1.toString());
            Log.e("测试","mCachePage: "+mCachePage);
        }
        String user_name = Preferences.getString("real_name", "");
        // The watermark falls back to the account name when no real name is stored.
        if (GeneralTools.isEmpty(user_name)) {
            user_name = accound_name;
        }
        //添加水印
        PDFWaterMark markView = new PDFWaterMark(this);
        // Width-limited watermark of "account-org": Chinese characters count 2 and others count 1.
        // Once the running count passes 26, the text is cut before that character and "..." is
        // added. For 30 ASCII characters the count reaches 27 at index 26, giving the first 26
        // characters plus "...". For Chinese-only text the cut comes at index 13, keeping 13
        // characters.
        if (AppConfig.isMIHasWaterMark()) {
            //显示账户名
            String org_name = Preferences.getString("user_org_name", "");
            String markText = accound_name + "-" + org_name;
            int chineseNum = 0;
            for (int i = 0; i < markText.length(); i++) {
                if (GeneralTools.isChinese(markText.charAt(i))) {
                    chineseNum += 2;
                } else {
                    chineseNum++;
                }
                if (chineseNum > 13 * 2) {
                    markText = markText.substring(0, i) + "...";
                    break;
                }
            }
            markView.setMarkText(markText);
        } else {
            markView.setMarkText(user_name);
        }


        // Added to the FrameLayout after the PDF view, so the watermark is drawn on top of the
        // pages.
        mParentLayoutWrapper.addView(markView);

        mPdfBackBtn = (ImageView) findViewById(ralrano.core.R.id.pdf_back_btn);
        mPdfBackBtn.setImageResource(R.drawable.ic_v5_red_back);
        mPdfBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The report target is the host's "social/sharenotice/" endpoint with the notice id and
        // stored token. A share link is built from the notice id and the model's picture only when
        // a model was passed.
        if (mShareable) {
            reportParams = new ReportParams();
            reportParams.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
            reportParams.setId(mNoticeId);
            reportParams.setToken(Preferences.getString("token", ""));
            if (mModel != null) {
                mModel.setShareLink(SharedDialog.getShareLinkUrl("notice", mNoticeId, mModel.getPic()));
            }

            mShareBtn = new ImageView(this);
            mShareBtn.setImageResource(ralrano.core.R.drawable.share_do_red_selector);
            mShareBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            mShareBtn.setPadding(20, 20, 20, 20);
            // A fixed 100x100 pixel button pinned to the top-right corner with 10 pixel margins.
            FrameLayout.LayoutParams paramsF = new FrameLayout.LayoutParams(100, 100, Gravity.RIGHT | Gravity.TOP);
            paramsF.topMargin = 10;
            paramsF.rightMargin = 10;
            mShareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeat taps so that only one share dialog opens.
                    if (GKUtils.isFastDoubleClick()) {
                        return;
                    }
                    // A new SharedDialog is built on every accepted tap and is kept in
                    // shareDialog.
                    shareDialog = new SharedDialog(MPSPDFPager.this, mModel, reportParams, "notice", null, null);
                    shareDialog.show();
                }
            });

            // The final icon depends on the build package: the red selector for the HOMEINNS
            // package and the blue selector for all others.
            if (AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())) {
                mShareBtn.setImageResource(ralrano.core.R.drawable.share_do_red_selector);
            } else {
                mShareBtn.setImageResource(ralrano.core.R.drawable.share_do_blue_selector);
            }

            mParentLayoutWrapper.addView(mShareBtn, paramsF);
        }
        //下载pdf文件
        downloadFile();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Progress is reported only when the parameters allow it. Because onPause runs on every
        // pause, a session may submit several times.
        if (mUpdateRatioAble) {
            if (AppConfig.isHasOpenClass()) {
                //比较本次与上次的进度，取大值
                if (submitRatio < mCurrentRatio) {
                    submitRatio = mCurrentRatio;
                }
                //直播课程pdf
                if(params!=null&&params.isLaunchFromSBCourseDetail()){
                    LogicUtils logicUtils = LogicUtils.getInstance();
                    Map<String, Object> paramsMap = new HashMap<String, Object>();
                    paramsMap.put("course", params.getCourseId());
                    paramsMap.put("section_id", params.getSectionId());
                    paramsMap.put("section_order", params.getSectionOrder());
                    paramsMap.put("ratio", submitRatio);
                    logicUtils.submitCustomRatio(paramsMap, new OnSubmitCustomRatioCallback() {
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
                }else{
                    if (submitRatio >= mCurrentRatio) {
                        submitRatio();
                    }
                }
            } else {
                // Without open classes, nothing is sent when this session's best stays below the
                // previously recorded ratio. For example, reaching 30 against an earlier 60
                // submits nothing.
                if (submitRatio >= mCurrentRatio) {
                    submitRatio();
                }
            }
        }
    }

    /**
     * Divides in whole units before formatting, so fractions are lost: 1536 bytes becomes
     * 1536/1024 = 1, shown as "1.0KB". Values under 1024 are shown as, for example, "500B".
     */
    private String bytes2kb(long bytes) {
        DecimalFormat format = new DecimalFormat("###.0");
        long gb = 1024 * 1024 * 1024;//定义GB的计算常量
        long mb = 1024 * 1024;//定义MB的计算常量
        long kb = 1024;//定义KB的计算常量
        if (bytes / gb >= 1) {
            return format.format(bytes / gb) + "GB";
        }
        if (bytes / mb >= 1) {
            return format.format(bytes / mb) + "MB";
        }
        if (bytes / kb >= 1) {
            return format.format(bytes / kb) + "KB";
        }
        return bytes + "B";
    }

    /**
     * 单一目录下载
     */
    private void downloadFile() {
        // The cache file is named after the last segment of the intent's data URI. This requires
        // the intent to carry a data URI, which is also read by the logs and both branches below.
        final String filePath = getCacheDir().getAbsolutePath() + "/pdf/" + getIntent().getData().getLastPathSegment();//获取缓存目录
        Log.e("测试",getIntent().getData().toString()+"");
        Log.e("测试",filePath+"");
        // The download path is used only when no parameters were passed. The dialog is created
        // here and handed to the local-file viewPdf overload so it can be closed once the document
        // loads.
        if(params==null){
            final AlertDialog dialog=new AlertDialog.Builder(this).create();
            mDownloadTask = FileDownloader.getImpl().create(getIntent().getData().toString())
                    .setPath(filePath)
                    .setListener(new FileDownloadSampleListener() {

                        @Override
                        protected void started(BaseDownloadTask task) {
                            super.started(task);
                            // The dialog appears only once the download actually starts.
                            dialog.setMessage("加载书籍");
                            dialog.show();
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            Log.e("进度","soFarBytes: "+soFarBytes+" totalBytes: "+totalBytes);
                            // Shows progress such as "1.0MB/3.0MB", formatted by bytes2kb.
                            dialog.setMessage("加载书籍:"+bytes2kb(soFarBytes)+"/"+bytes2kb(totalBytes));
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            Log.e("进度","完成 "+filePath);
                            // Opens the finished file with a null password; the dialog stays open
                            // until loadComplete or onError closes it.
                            viewPdf(filePath,dialog,null);

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            e.printStackTrace();
                            Log.e("进度","错误");
                            // The dialog is closed before the one-button network error dialog is
                            // shown, and that dialog finishes the activity.
                            dialog.dismiss();
                            handleOpenHttpException();
                        }
                    });
            mDownloadTask.start();
        }else {
            // When parameters are present, the URI is handed straight to the viewer, with no
            // download and no progress dialog.
            viewPdf(getIntent().getData(), null);
        }
    }

    private void viewPdf(Uri selectedImage, String password){
        // Single-page horizontal paging with snap and fling. Reported pages are zero-based and are
        // turned into "n/total" text before reaching currentPageChanged.
        mPDFView.fromUri(selectedImage)
                .pageSnap(true)
                .pageFling(true)
                .defaultPage(mCachePage==-1?0:mCachePage)
                .swipeHorizontal(true)
                .password(password)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        //暂时没用
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        currentPageChanged((page + 1) + "/" + pageCount, page, pageCount);
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    // Errors on individual pages are ignored; only a failure to open the whole
                    // document reaches onError.
                    @Override
                    public void onPageError(int page, Throwable t) {
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // Any failure to load, including a password error, shows the clear-cache
                        // dialog.
                        handleOpenException();
                        if (t instanceof PdfPasswordException){
                        }
                    }
                })
                .load();
    }

    /**
     * Same viewer settings as the URI overload, but the source is a local file and a progress
     * dialog is attached.
     */
    private void viewPdf(String selectedImage, final AlertDialog dia, String password){
        mPDFView.fromFile(new File(selectedImage))
                .pageSnap(true)
                .pageFling(true)
                .defaultPage(mCachePage==-1?0:mCachePage)
                .swipeHorizontal(true)
                .password(password)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        // The dialog is only closed here when one was given. onError below closes
                        // it without a null check, which relies on its only caller, the download
                        // path, always passing a dialog.
                        if (dia != null) {
                            dia.setMessage("加载书籍大小："+nbPages+"/"+nbPages);
                            dia.dismiss();
                        }
                    }
                })
                .onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                        currentPageChanged((page + 1) + "/" + pageCount, page, pageCount);
                    }
                })
                .onPageError(new OnPageErrorListener() {
                    @Override
                    public void onPageError(int page, Throwable t) {
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        dia.dismiss();
                        handleOpenException();
                        if (t instanceof PdfPasswordException){
                        }
                    }
                })
                .load();
    }

    public void showErrorDlg(int message, Object... args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_dlg_title);
        builder.setMessage(message);
        // The close button finishes the activity, so this dialog ends the viewer.
        builder.setPositiveButton(R.string.error_close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

    public void currentPageChanged(String result, int curr_Page, int totalPage) {
        //保存最后阅读页
        Log.e("测试",result+" "+curr_Page+" "+totalPage);
        // The page is saved only when parameters exist, stored under pdfId + "pdf_adress", which
        // is the key onCreate reads to resume. Downloaded PDFs therefore always reopen at page 0.
        if(params!=null){
            params.setSegmentPage(curr_Page);
            Preferences.putInt(params.getPdfId()+"pdf_adress",curr_Page);
        }
        // Exceptions from the ratio update are logged so that the toast and section checks still
        // run.
        try {
            caculatePDFRatio(curr_Page, totalPage);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPageText = result;
        if (pageNumberToast != null) {
            pageNumberToast.setText(result);
        } else {
            pageNumberToast = Toast.makeText(this, result, Toast.LENGTH_SHORT);
        }
        //设置pdf toast布局
        pageNumberToast.setGravity(Gravity.LEFT | Gravity.TOP, 0, 0);

        pageNumberToast.show();

        // For a one-page document page 0 is also the last page, but because of the else-if only
        // the previous-section handler runs.
        if (curr_Page==0){
            Log.e("测试","page == 0");
            jumpToPreviousSection();
        } else if (curr_Page==totalPage-1){
            Log.e("测试","page == pageCount - 1");
            jumpToNextSection();
        }
    }


    /**
     * Runs when the last page is shown, where mPageText reads "n/n", so the two halves match and
     * the last-page toast appears. Both the synchronized modifier and the flag stop overlapping
     * runs, and the flag is reset before returning.
     */
    protected synchronized void jumpToNextSection() {
        if (!jumpToNextCompleted){
            return;
        }

        jumpToNextCompleted = false;
        try {
            if (mPageText != null) {
                //Toast已经属于不规范情况,因此此处采用尽可能不报错的策略
                try {
                    // Parse failures, such as text with no "/", are caught and logged so the
                    // method never throws.
                    String curPageStr = mPageText.substring(0, mPageText.indexOf("/"));
                    String totalPageStr = mPageText.substring(mPageText.indexOf("/") + 1);
                    if (curPageStr.equals(totalPageStr)){   //当前页就是总页面,跳转后也是最末页
                        GeneralTools.showToast(this,ralrano.core.R.string.pdf_last_page);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        jumpToNextCompleted = true;

    }

    /**
     * 跳转上一个任务
     */
    protected synchronized void jumpToPreviousSection() {
        if (!jumpToPreviousCompleted){
            return;
        }
        jumpToPreviousCompleted = false;
        try {
            if(params!=null){
                int sectionIdx = params.getSegmentIndex();
                if (sectionIdx != 0){
                    isDirectionChanged = true;
                    // The slide direction is recorded globally in PDFConfig before the open
                    // starts, so the helper sees it.
                    PDFConfig.currentSlideMode = PDFConfig.Direct.ToPrevious;
                    params.setSegmentIndex(sectionIdx-1);
                    PDFOpenHelper.openDocument(this,params,true,this,PDFConfig.Direct.ToPrevious,new PDFOpenHelper.OpenedListener() {
                        @Override
                        public void opened() {
                            jumpToPreviousCompleted = true;
                        }
                    });
                }else{
                    GeneralTools.showToast(MPSPDFPager.this, ralrano.core.R.string.pdf_first_page);
                    jumpToPreviousCompleted = true;
                }
            }else{
                // Without parameters there are no segments to move between, so this branch only
                // shows the first-page toast when the text begins with "1".
                if (mPageText != null) {
                    try {
                        String curPageStr = mPageText.substring(0, mPageText.indexOf("/"));    //当前页
                        if ("1".equals(curPageStr)) {   //当前页是第一页
                            GeneralTools.showToast(this,ralrano.core.R.string.pdf_first_page);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                jumpToPreviousCompleted = true;
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    protected void handleOpenException() {
        MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(ralrano.core.R.string.pdf_open_failed);
        // The positive button deletes the whole cache "pdf" directory, not just this file, and
        // then finishes. The result of deleteDir is not checked.
        builder.setOnPositiveClickListener(ralrano.core.R.string.pdf_clear_cache, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                //清理缓存地址
                String filePath = getCacheDir().getAbsolutePath() + "/pdf/";
                File f = new File(filePath);
                deleteDir(f);
                finish();
            }
        });
        builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Shown when the download fails; its only button closes the activity.
     */
    protected void handleOpenHttpException() {
        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
        builder.setTitle(ralrano.core.R.string.dialog_general_title);
        builder.setMessage(ralrano.core.R.string.pdf_open_http_failed);
        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }

    /**
     * Deletes children first and then the directory itself, because a non-empty directory cannot
     * be deleted. It stops and returns false at the first failure or when the listing is null. For
     * a plain file it only calls delete.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            if (children == null) {
                return false;
            }
            for (int i = 0; i < children.length; i++) {
                boolean b = deleteDir(new File(dir, children[i]));
                if (!b) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public void onWindowFocusChanged(boolean flag) {
        super.onWindowFocusChanged(flag);
        boolean hasTip = Preferences.getBoolean("has_tip", false);
        // The page-switch tip shows whenever the window gains focus until "has_tip" is stored.
        // That flag is written only in the button handler, so the tip keeps coming back until the
        // button is pressed.
        if (flag && !hasTip) {
            MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.dialog_general_title);
            builder.setMessage(ralrano.core.R.string.pdf_switch_page_tip);
            builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_know, new MPSAlertInterface.PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    Preferences.putBoolean("has_tip", true);
                }
            });
            builder.create().show();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses a download still in progress when the activity closes, so it does not keep
        // running.
        if (mDownloadTask != null) {
            mDownloadTask.pause();
        }
        //只清理发送的pdf
        clearPdf();

    }

    /**
     * 只清理发送的pdf
     */
    private void clearPdf() {
        // Deletion happens only when parameters were passed. The path is built the same way as in
        // downloadFile, from the last segment of the intent's data URI.
        if(params!=null){
            String filePath = getCacheDir().getAbsolutePath() + "/pdf/" + getIntent().getData().getLastPathSegment();//获取缓存目录
            File f = new File(filePath);
            if (f.exists()){
                f.delete();
            }
        }
    }
}
