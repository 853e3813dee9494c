/*
 * Runs one side of a shared class whiteboard. A background thread resolves the server, parses the
 * voucher's room and file list, and opens the first file. Each loaded page image reaches
 * uploadHandler, which caches the old canvas's strokes under a "fileId-page" key and builds a new
 * GraffitiView. Incoming commands are unwrapped in whiteBoardProcessData and handed to
 * WhiteBoardPresenter, which was built with this object as its view; local actions become command
 * JSON passed through DesCipher to onWhiteBoardData. Web slides run in a DrawableWebView through
 * JavaScript after enableWebMode, and audio keeps one MediaPlayer per path; mFileID, mFileDir,
 * mCurrentPage and mPageNums are shared by all of these paths.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.obnelor.graffitiview.api.IdGenerator;
import com.obnelor.graffitiview.api.PhotoUploader;
import com.obnelor.graffitiview.api.TextBookApi;
import com.obnelor.graffitiview.bean.AddFileInfoCommandBean;
import com.obnelor.graffitiview.bean.AddGraffitiBean;
import com.obnelor.graffitiview.bean.CatalogBean;
import com.obnelor.graffitiview.bean.ColorType;
import com.obnelor.graffitiview.bean.FileInfo;
import com.obnelor.graffitiview.bean.GraffitiInfo;
import com.obnelor.graffitiview.bean.GraffitiOrdermsgBean;
import com.obnelor.graffitiview.bean.GraffitiPaintmsgBean;
import com.obnelor.graffitiview.bean.GraffitiPathPage;
import com.obnelor.graffitiview.bean.GraffitiShapeBean;
import com.obnelor.graffitiview.bean.LockBean;
import com.obnelor.graffitiview.bean.MusicOrderBean;
import com.obnelor.graffitiview.bean.OpenWebCommandBean;
import com.obnelor.graffitiview.bean.PositionXYBean;
import com.obnelor.graffitiview.bean.TextWhiteBoardBean;
import com.obnelor.graffitiview.bean.WebTurnCommandBean;
import com.obnelor.graffitiview.bean.WhiteBoardBean;
import com.obnelor.graffitiview.bean.WhiteBoardBody;
import com.obnelor.graffitiview.command.ClearCommand;
import com.obnelor.graffitiview.command.LockCommand;
import com.obnelor.graffitiview.command.MusicCommand;
import com.obnelor.graffitiview.command.OpenFileCommand;
import com.obnelor.graffitiview.command.TextBookPageCommand;
import com.obnelor.graffitiview.graffitiHandleInterface.OnAttachTextBookListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnCheckFileHashListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetRemarksListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGetTextBookStateListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnGraffitiHandleListener;
import com.obnelor.graffitiview.graffitiHandleInterface.OnUpLoadTextBookListener;
import com.obnelor.graffitiview.image.ImagePresenter;
import com.obnelor.graffitiview.image.LoadImagePresenter;
import com.obnelor.graffitiview.image.WhiteBoardCallback;
import com.obnelor.graffitiview.interfaces.OnDrawTouchListener;
import com.obnelor.graffitiview.interfaces.OnWBModeChangedListener;
import com.obnelor.graffitiview.music.MusicDownloadPresenter;
import com.obnelor.graffitiview.util.ColorUtils;
import com.obnelor.graffitiview.util.CrashHandler;
import com.obnelor.graffitiview.util.Logger;
import com.obnelor.graffitiview.util.SharedPrefs;
import com.obnelor.talklive.imsdk.utils.StreamUtil;
import com.obnelor.graffitiview.util.ThreadManager;
import com.obnelor.graffitiview.util.crypto.DesCipher;
import com.obnelor.graffitiview.util.crypto.StringDecoder;
import com.obnelor.graffitiview.view.DrawableWebView;
import com.obnelor.graffitiview.whiteboard.WhiteBoardPresenter;
import com.obnelor.graffitiview.whiteboard.WhiteBoardView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both callback interfaces, so the image and music presenters and WhiteBoardPresenter,
 * each constructed with this object, report back to the one place that owns all whiteboard state.
 * Create it on a thread with a Looper, normally the main thread, because uploadHandler binds to
 * the creating thread's Looper and the canvas is rebuilt there.
 */
public class GraffitiInstance implements WhiteBoardCallback, WhiteBoardView {
    /**
     * Static, so every instance shares it. It is filled from the voucher's UserID in
     * parsingRoomInfo and is 0 before that; isTeacher treats 0 as unknown, and the value is
     * compared with mHostID to decide who may cache and send drawing and page commands.
     */
    public static int mUserID = 0;
    /**
     * Filled from UserName in parsingRoomInfo and static like mUserID, so it is shared by every
     * instance.
     */
    public static String mUserName = "";
    private static final Class<GraffitiInstance> TAG = GraffitiInstance.class;
    /**
     * Animation step of the current web slide, passed as the first argument of
     * Presentation.JumpToAnim. switchAndShareWeb restores it from the slide catalog, and
     * addGraffiti resets it to 0 when following a received stroke onto another slide.
     */
    int mCurrentaction;
    /**
     * Snapshots of serialized canvas orders, one per page, keyed by fileId + "-" + page, so file
     * 12 on page 3 gives "12-3". They are written when a canvas is torn down for a page change and
     * read back in onReady, together with mGraffitiPathPageMap under the same key, when that page
     * is shown again.
     */
    public List<GraffitiPaintmsgBean> mGraffitiPaintData = new ArrayList<>();
    /**
     * 获取到教材数据的标记
     */
    boolean isReady = false;
    /**
     * Directory segment placed between the image base URL and "/<page>.jpg", or before "/1.html"
     * for web files; dir "d" with page 3 gives imageBaseUrl() + "d/3.jpg". It is empty for the
     * plain whiteboard.
     */
    String mFileDir;
    /**
     * Id of the open file as text. Most commands run Integer.parseInt on it, so once a file is
     * open it must hold a decimal integer. parsingRoomInfo sets "0" when the room has no document
     * files, and uploadHandler skips the page-number callback for null or "0".
     */
    String mFileID;
    /**
     * 设置最大放大倍数
     */
    private final float mMaxScale = 3.5f;
    /**
     * 设置最小放大倍数
     */
    private final float mMinScale = 0.25f;
    /**
     * 时间间隔
     */
    private final int TIME_SPAN = 40;
    /**
     * Working scale of the press-and-hold zoom in scalePic, which updateScale applies to the
     * canvas. The pinch path reads the canvas's own scale instead.
     */
    float mScale = 1f;
    /**
     * Canvas coordinates of the point under the view's centre, from toX and toY. updateScale turns
     * it back into a translation, so that this point stays at the centre of the view while the
     * scale changes.
     */
    float mCenterXOnGraffiti,//图片矩阵变化时的中点
            mCenterYOnGraffiti;
    /**
     * Canvas coordinates of the latest down or pointer-down event, truncated to whole units by the
     * int cast.
     */
    float mToucheCentreXOnGraffiti, mToucheCentreYOnGraffiti;
    /**
     * Number of fingers the touch listener is tracking: plus one on DOWN and POINTER_DOWN, minus
     * one on UP and POINTER_UP, clamped at 0. ACTION_MOVE pans and pinches only while it is 2 or
     * more.
     */
    int mTouchMode;
    /**
     * Screen position the next pan delta is measured from. After a touch-down it only moves once
     * the finger has travelled at least mTouchSlop, so small jitter never pans the page.
     */
    float mTouchLastX,
            mTouchLastY,
            mTouchCentreX,
            mTouchCentreY;
    /**
     * Finger distance at the previous pinch step; the scale factor comes from the change between
     * it and mNewDist.
     */
    float mOldDist;
    float mNewDist;
    /**
     * Set when a MOVE is handled in move mode. An UP in move mode with no handled MOVE before it
     * is reported to the host as a tap through onWhiteBoardOperation with code 10000.
     */
    boolean isActionMove;
    /**
     * Canvas for the page now shown. uploadHandler sets it to null and empties the layout before
     * initCreatView builds the next one, so it is null before the first page image arrives and
     * between a load finishing and the rebuild. doPaintLine, refreshGraffitiView, revokeGraffiti
     * and others read it without a null check and need a loaded page.
     */
    GraffitiView mGraffitiView;
    /**
     * Host callbacks: outgoing command strings go through onWhiteBoardData, while loading state,
     * page numbers, lock state, music progress and file announcements use the other methods.
     */
    OnGraffitiHandleListener mOnGraffitiHandleListener;
    // 涂鸦画布参数
    private GraffitiParams mGraffitiParams;

    private MediaPlayer mMediaPlayer;
    /**
     * Player last created or resumed by musicPlay. Every player also lives in map under its file
     * path, and that map is what pause, stop and release work on.
     */
    MediaPlayer mediaPlayer;

    /**
     * Host container that holds the current canvas. It is emptied with removeAllViews before a new
     * canvas is added at full size.
     */
    ViewGroup mGraffitiLayout;
    /**
     * Loads page images and calls downLoadImageSuc with the bitmap and the page number that was
     * passed to loadImage, which is how stale results get dropped.
     */
    ImagePresenter mLoadImagePresenter;

    /**
     * True while touches pan and zoom the page. When false, ACTION_MOVE returns false at once and
     * the GraffitiView handles the gesture itself; that is the writing state changeGraffitiMode
     * reports. doLock sets it back to true on its unlock paths.
     */
    boolean mIsMovingPic = true;

    /**
     * Keeps scalePic from starting a second zoom loop while one runs. It is cleared when a zoom
     * button is released, and when the loop finds the scale already at mMaxScale or above.
     */
    boolean mIsScaling = false;
    /**
     * String变量中传出的Json字符串
     */
    private String mVoucher;
    /**
     * What-code for uploadHandler. downLoadImageSuc sends it once the bitmap for the current page
     * is stored in mGraffitiBitmap.
     */
    private final int GET_TEACHING_MATERIAL_SUC = 100;
    private final int GET_TEACHING_MATERIAL_FAL = 101;
    /**
     * Handler bound to the creating thread's Looper. It swaps canvases after an image load, runs
     * the music progress loop, repeats the zoom steps and is given to PhotoUploader. Posting the
     * swap here keeps view changes on that thread, whatever thread the image loader calls back on.
     */
    Handler uploadHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_TEACHING_MATERIAL_SUC:
                    // The outgoing canvas is saved first. Its GraffitiPathPage still describes the
                    // page it showed, while mCurrentPage already names the page just loaded, so
                    // the snapshot key must come from the path page.
                    if (mGraffitiView != null) {
                        Logger.errorTagged("graffiti", "size:" + mGraffitiView.mPathStackBackup.size());
                        GraffitiPathPage graffitiPathPage = mGraffitiView.getGraffitiPathPage();
                        // Snapshot key: file "12" on page 3 gives "12-3". onReady, doRemoveAll and
                        // doSendCurrentFilePage build the same format.
                        String curPageString = graffitiPathPage.getFileid() + "-" + graffitiPathPage.getCurrentPage();
                        int i = 0;
                        // Older snapshots stored under this key are dropped, so the one added
                        // below is the one onReady finds.
                        while (i < mGraffitiPaintData.size()) {
                            if (mGraffitiPaintData.get(i).getFileId().equals(curPageString)) {
                                mGraffitiPaintData.remove(i);
                            }
                            i++;
                        }
                        if (mGraffitiPathPageMap.containsKey(curPageString)) {
                            mGraffitiPathPageMap.remove(curPageString);
                        }
                        // Only a canvas with at least one active, not undone, order is cached.
                        if (mGraffitiView.mPathStackBackup.size() > 0) {
                            /**获取offLineData,还有多少操作是RedoStack*/
                            int offLineStackSize = mGraffitiView.mGraffitiOrderData.size() - mGraffitiView.mPathStackBackup.size();
                            // mGraffitiOrderData holds the active orders followed by the undone
                            // ones, and mPathStackBackup counts the active ones, so trimming the
                            // tail drops the redo entries before caching. With 5 orders and 3
                            // active, offLineStackSize is 2 and the last two are removed.
                            for (i = 0; i < offLineStackSize; i++) {
                                mGraffitiView.mGraffitiOrderData.remove(mGraffitiView.mGraffitiOrderData.size() - 1);
                            }
                            // Gson serializes the remaining orders; onReady hands this text to
                            // restoreDrawPath together with the cached path page.
                            String jsonString = new Gson().toJson(mGraffitiView.mGraffitiOrderData);
                            // The page is cached only when this user is on the teacher's page, the
                            // room type is 1, the user acts as anchor, or the user is the host.
                            // Otherwise its strokes are not kept.
                            if (mTeacherCurrentPage == mCurrentPage || mRoomType == 1 || mAnchor || mUserID == mHostID) {
                                mGraffitiPaintData.add(new GraffitiPaintmsgBean(curPageString, jsonString));
                                mGraffitiPathPageMap.put(curPageString, graffitiPathPage);
                            }
                        } else {
                            // With no active orders, any cached paths for this page are forgotten,
                            // so revisiting it starts blank.
                            mGraffitiPathPageMap.remove(curPageString);
                            mGraffitiPaintData.remove(curPageString);
                        }
                        // The old canvas is dropped; initCreatView below adds its replacement to
                        // the now empty layout.
                        mGraffitiView = null;
                        mGraffitiLayout.removeAllViews();
                    }
                    // A page turn made with nextPage or previousPage is written into
                    // mWhiteBoardBean only now, after its image has arrived. The flag is then
                    // cleared so later loads do not repeat it.
                    if (isTurnPage && mWhiteBoardBean != null) {
                        mWhiteBoardBean.setCurrentpage(mCurrentPage);
                        isTurnPage = false;
                    }
                    // The new position is reported to the host unless no real file is open; "0" is
                    // the id parsingRoomInfo gives the plain whiteboard.
                    if (mFileID != null && !mFileID.equals("0")) {
                        Logger.errorTagged("pageturn", mCurrentPage + "||" + mPageNums);
                        mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                    }
                    initializeSet();
                    // Builds the new canvas over mGraffitiBitmap, which downLoadImageSuc stored
                    // just before sending this message.
                    initCreatView();
                    break;
                case GET_TEACHING_MATERIAL_FAL:
                    // A failed load only ends a pending local page turn; the current canvas stays
                    // in place.
                    if (isTurnPage) {
                        isTurnPage = false;
                    }
                    break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });
    /**
     * Direction flag for scalePic: 1 runs the multiplying loop and 0 the additive one.
     */
    private int zoom = 1;
    /**
     * 房间id
     */
    private int mRoomID;
    private String mRoomName;
    /**
     * URL of page 1 of the default file. parsingRoomInfo computes it and loads it there when the
     * room has no web files.
     */
    private String mRourseUrl;
    /**
     * Description of the open file (id, dir, name, page and page count) handed to each canvas
     * through setWhiteBoardBeanInfo. parsingRoomInfo creates it when null, doPageturn replaces it
     * with the received bean, and onReady refreshes its dir and id.
     */
    WhiteBoardBean mWhiteBoardBean;
    /**
     * Stroke for another page, held while that page loads. onReady replays it once the new canvas
     * exists, provided differentPage is set.
     */
    WhiteBoardBean whiteBoardBeanPaint;
    /**
     * Canvas scale at the previous pinch step, paired with mOldDist.
     */
    float mOldScale;
    /**
     * 1-based page of the open file or web slide, and 0 before room info is parsed. It changes
     * before each image load, so downLoadImageSuc can drop a bitmap whose page no longer matches.
     */
    int mCurrentPage = 0;
    /**
     * Page the teacher is on. It is taken from received page-turn and web commands, and from local
     * turns when the user type is 1. Local strokes are cached and sent only while it equals
     * mCurrentPage, unless the user is host or anchor or the room type is 1.
     */
    int mTeacherCurrentPage = 1;
    /**
     * Page count of the open file. nextPage stops at it, turnPage with a page number rejects
     * targets above it, and parsingRoomInfo uses 10 for the plain whiteboard.
     */
    int mPageNums = 0;
    /**
     * Every file from the room info, including document, audio and web files, in FileInfo order
     * and then HtmlFileInfo order. It is null until parsingRoomInfo runs.
     */
    private List<FileInfo> FileInfo_list;
    /**
     * User type from room info. Type 1 does not follow received strokes onto other pages and moves
     * mTeacherCurrentPage with its own turns; types 3 and 4 change how doLock routes lock
     * commands.
     */
    private int mUserType;
    /**
     * Host user id from RoomInfo. It stays 0 when that block is absent, which makes isTeacher
     * false.
     */
    int mHostID = 0;
    /**
     * Room type from RoomInfo; type 1 lets every user cache strokes on any page.
     */
    int mRoomType;
    /**
     * Host context. parsingRoomInfo casts it to Activity to open the first web file on the UI
     * thread, and dialogs and toasts are built with it.
     */
    Context mContext;
    /**
     * System touch slop in pixels, read in initCreatView; a finger that moves less than this does
     * not pan.
     */
    int mTouchSlop;
    private WhiteBoardPresenter mMsgOrderPresenter;
    /**
     * Set when received text belongs to another page; onReady then replays whiteBoardBeanTextPaint
     * and clears the flag.
     */
    boolean differentPageText = false;
    /**
     * Set from the host's argument by both turnPage methods, backToForward and filePicture. When
     * true, this user sends page and web commands as the teacher would.
     */
    boolean mAnchor;
    /**
     * Set when a received stroke belongs to another page; onReady replays whiteBoardBeanPaint and
     * clears the flag.
     */
    boolean differentPage = false;
    TextWhiteBoardBean.MessageBean whiteBoardBeanTextPaint;
    SimpleDateFormat timeFormat = new SimpleDateFormat("");
    SimpleDateFormat secondFormat = new SimpleDateFormat("ss");
    /**
     * Told which layer to show: "IMG" for the image canvas, another value for the web view; it
     * also hears when a web frame is being written.
     */
    OnWBModeChangedListener mOnWBModeChangedListener;
    /**
     * Pending local page turn. nextPage, previousPage and webTurnOperate set it, and uploadHandler
     * clears it when it handles the next load result.
     */
    boolean isTurnPage = false;
    DrawableWebView mWebView;
    /**
     * True while the web view is the active layer. doRemoveAll, doLock, revokeGraffiti,
     * reverseRevocationGraffiti, eraseAll, changeGraffitiMode and turnPage with a page number take
     * the web path on it.
     */
    boolean isWebViewShow;
    /**
     * Set only by enableWebMode. Every web method checks it and otherwise just shows a toast, and
     * the image-layer methods use it to hide the web layer first.
     */
    boolean isWebModeEnable;
    /**
     * One CatalogBean per web file, holding its page count and last slide and step, so switching
     * back to a file resumes where it was. parsingRoomInfo builds it, and it is null before that.
     */
    List<CatalogBean> mH5CatlogLists;
    /**
     * Cached GraffitiPathPage per "fileId-page" key, paired with the entries in
     * mGraffitiPaintData.
     */
    Map<String, GraffitiPathPage> mGraffitiPathPageMap = new HashMap<String, GraffitiPathPage>();
    /**
     * Non-audio files from FileInfo; the first one becomes the default open file.
     */
    private List<FileInfo> bookList;
    // 音乐部分
    private List<String> mp3list;
    private MusicDownloadPresenter mDownLoadMusicPresenter;
    /**
     * Id of the audio file last turned to in doPageturn. sendMusicBasicCommand stores a file name
     * under "music" + this id, which doMusic reads back.
     */
    private String mMusicFileId;
    /**
     * One MediaPlayer per file path, in the form musicFilePath returns. Entries leave on
     * completion, musicStop or musicRelease, and musicPlay pauses every other entry so only one
     * plays.
     */
    Map<String, MediaPlayer> map = new HashMap<String, MediaPlayer>();
    /**
     * Bitmap of the page just loaded, kept until initCreatView builds the canvas over it.
     */
    private Bitmap mGraffitiBitmap;
    /**
     * 播放中定时回传音乐进度
     */
    public Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            for (Map.Entry<String, MediaPlayer> stringMediaPlayerEntry : map.entrySet()) {
                MediaPlayer value = stringMediaPlayerEntry.getValue();
                if (value.isPlaying()) {
                    mOnGraffitiHandleListener.onMusicOperation("play", value.getCurrentPosition(), value.getDuration());
                    uploadHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Stores the host objects, sets up crash logging and the presenters, then starts getDocServer.
     * Room parsing and the first page load happen later on that background thread, so no file or
     * page state is ready when the constructor returns.
     */
    public GraffitiInstance(final Context context, final ViewGroup graffitiLayout, String voucher, String deviceId, OnGraffitiHandleListener onGraffitiHandleListener) {
        this.mGraffitiLayout = graffitiLayout;
        mContext = context;
        mOnGraffitiHandleListener = onGraffitiHandleListener;
        mVoucher = voucher;
        // Static device id; getDocServer and getRemarks derive their VerificationKey from it.
        ServerConfig.deviceId = deviceId;

        // 初始化
        Logger.enabled = false;
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(mContext);
        Logger.verboseTagged("CrashHandlerUtil", crashHandler.collectDeviceInfo());

        mLoadImagePresenter = new LoadImagePresenter(context, this);

        mMsgOrderPresenter = new WhiteBoardPresenter(context, this);
        mDownLoadMusicPresenter = new MusicDownloadPresenter(context, this);
        mGraffitiParams = GraffitiParams.getInstance();

        // The voucher goes to the server lookup thread and is then decoded by parsingRoomInfo on
        // that same thread.
        getDocServer(voucher);
        // Puts the device audio into normal mode with the microphone unmuted.
        initMediaPlayer();
        SharedPrefs.put(mContext, "1", "");
        SharedPrefs.put(mContext, "", 10);
    }

    /**
     * Draws a stroke received for a web slide. A receiver whose user type is not 1 first follows
     * the sender to its slide at step 0. The stroke is then drawn either as freehand graffiti from
     * its objdata or, for the other object types, as a shape bounded by its rect with its colour
     * and text.
     */
    @Override
    public void addGraffiti(AddGraffitiBean.MessageBean messageBean) {
        if (isWebModeEnable) {
            AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = messageBean
                    .getWhiteboard();
            final int currentpage = whiteboardBean.getCurrentpage();
            if (currentpage != mCurrentPage) {
                if (mUserType != 1) {
                    mCurrentaction = 0;
                    mCurrentPage = currentpage;
                    // The JavaScript call is posted so it runs on the web view's UI thread,
                    // whichever thread delivered the command.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:" + "Presentation.JumpToAnim(" + mCurrentaction + "," + mCurrentPage + ",1)");
                        }
                    });
                }
            }
            if (whiteboardBean.getObjtype().equals("")) {
                GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean =

                new GraffitiInfo.GraffitiPageBean.GraffitiDataBean();
                graffitiDataBean.setCoordinates(whiteboardBean.getObjdata());
                graffitiDataBean.setGraffitiId(messageBean.getWhiteboard().getObjid());
                graffitiDataBean.setGraffitiColor(messageBean.getWhiteboard().getColour());
                mWebView.drawGraffiti(graffitiDataBean);
            } else {
                GraffitiShapeBean shapeBean = new GraffitiShapeBean();
                AddGraffitiBean.MessageBean.WhiteboardBean.RectBean rectBean =
                        whiteboardBean.getRect();
                shapeBean.setShape(whiteboardBean.getObjtype());
                shapeBean.setColor(whiteboardBean.getColour());
                shapeBean.setText(whiteboardBean.getString());
                shapeBean.setLeft(rectBean.getLeft());
                shapeBean.setTop(rectBean.getTop());
                shapeBean.setRight(rectBean.getRight());
                shapeBean.setBottom(rectBean.getBottom());
                mWebView.drawGraffitiShape(whiteboardBean.getFileid(), shapeBean);
            }
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Follows a received web page turn: shows the web layer, adopts the sender's file and slide as
     * both the local and the teacher's page, jumps the presentation to the sent step, and reports
     * the new page to the host.
     */
    @Override
    public void webTurn(WebTurnCommandBean.MessageBean messageBean) {
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("");
            isWebViewShow = true;
            WebTurnCommandBean.MessageBean.WhiteboardBean whiteboardBean = messageBean.getWhiteboard();
            // The sender's file id replaces mFileID, so the parseInt calls below and elsewhere now
            // work on it.
            mFileID = String.valueOf(whiteboardBean.getFileid());
            mTeacherCurrentPage = mCurrentPage = whiteboardBean.getCurrentpage();
            final int currentaction = whiteboardBean.getCurrentaction();
            Logger.errorTagged("webturn", "currentaction" + currentaction + "currentpage" + mCurrentPage);
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("javascript:" + "Presentation.JumpToAnim(" + currentaction + "," + mCurrentPage + ",1)");
                }
            });
            // The slide and step are recorded in the catalog, so a later switchAndShareWeb back to
            // this file resumes here.
            for (CatalogBean catBean : mH5CatlogLists) {
                if (mFileID.equals("" + catBean.getFileId())) {
                    catBean.setCurrentaction(currentaction);
                    catBean.setCurrentpage(mCurrentPage);
                }
            }
            mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);
            mOnGraffitiHandleListener.onPageNumberChange(whiteboardBean.getFileid(), mCurrentPage, mPageNums);
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 描述：　根据文件ＭＤ5检测是否需要上传白板类文件
     *
     * @param fileMD5
     * @param checkFileHashListener
     */
    public void checkFileExist(String fileMD5, OnCheckFileHashListener checkFileHashListener) {
        // The MD5 check is delegated to TextBookApi; the answer arrives on the listener.
        TextBookApi.checkFileHash(fileMD5, checkFileHashListener);
    }

    /**
     * 销毁音乐资源
     */
    public void destroy() {
        // Releases every audio player and stops the progress reports; the canvas and web view stay
        // with the host.
        musicRelease();
    }

    /**
     * 生成清除当前页涂鸦的指令
     */
    public String doClearGraffito(String voucher) {
        // Builds the clear command for the current file and page and returns it without sending.
        // mFileID must be numeric or Integer.parseInt throws.
        String jsonStr = DesCipher.decryptSimple(ClearCommand.create(mCurrentPage, Integer.parseInt(mFileID), mPageNums));
        return jsonStr;
    }

    /**
     * 班课锁屏
     *
     * @param lockBean
     */
    @Override
    public void doLock(LockBean lockBean) {
        // Routes a lock command. userid 0 with a user type other than 3 or 4 locks this user, type
        // 3 receives every lock together with its userid, and anyone else reacts only to commands
        // naming its own id. A "true" status locks and returns, so mIsMovingPic is reset only on
        // unlock paths: userid 0, status "false", type 2 reaches it.
        Logger.infoFor(TAG, "");
        final int userid = lockBean.getUserid();
        final String status = lockBean.getStatus();
        // A web layer on screen is switched to scale mode before the lock state is passed on.
        if (isWebViewShow) {
            mWebView.setMode(DrawableWebView.Mode.SCALE);
        }
        if (userid == 0 && mUserType != 3 && mUserType != 4) {
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true);
                return;
            }
            mOnGraffitiHandleListener.onWhiteBoardLock(false);
        } else if (mUserType == 3) {
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true, userid);
                return;
            }
            mOnGraffitiHandleListener.onWhiteBoardLock(false, userid);
        } else {
            if (userid != mUserID) {
                return;
            }
            if (status.equals("true")) {
                mOnGraffitiHandleListener.onWhiteBoardLock(true);
                return;
            }
            mOnGraffitiHandleListener.onWhiteBoardLock(false);
        }
        mIsMovingPic = true;
    }

    /**
     * 音乐播放
     */
    @Override
    public void doMusic(MusicOrderBean musicOrderBean) {
        // Plays, pauses or stops a received audio file after switching to the image layer. The
        // file name comes from the "music" + fileid preference written by parsingRoomInfo or
        // sendMusicBasicCommand, and a name that musicFilePath rejects ends the command.
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        String action = musicOrderBean.getAction();
        String fileid = musicOrderBean.getFileid() + "";
        float time = musicOrderBean.getTime();
        String fileName = SharedPrefs.get(mContext, "music" + fileid, "").toString();
        final String path = musicFilePath(fileName);
        if (path == null) {
            return;
        }
        Logger.info("播放音乐 的路径 " + path);
        Logger.infoTagged("", "播放音乐 的路径 " + path);
        Logger.infoTagged("", "播放音乐 的时间 " + time);
        if ("play".equals(action)) {
            // time arrives in seconds and musicPlay expects milliseconds, so 12.5 becomes 12500.
            musicPlay(path, time * 1000);
        } else if ("pause".equals(action)) {
            musicPause(path);
        } else if ("stop".equals(action)) {
            musicStop(path);
        }
    }

    /**
     * 打开文件并发送打开文件指令
     */
    public void doOpenFileCommand(String fileId, String fileName, String fileDir, int pageNums) {
        // The open-file command is built from the arguments before the fields change. The instance
        // then moves to page 1 of that file, starts the image load and sends the command; the
        // canvas is swapped when the image arrives.
        String jsonStr = DesCipher.decryptSimple(OpenFileCommand.create(mContext, fileId, fileName, fileDir, pageNums));
        mCurrentPage = 1;
        mFileDir = fileDir;
        mPageNums = pageNums;
        mFileID = fileId;

        String url = ServerConfig.imageBaseUrl() + fileDir + "/1.jpg";
        Logger.errorTagged("uploadimg", url);
        mLoadImagePresenter.loadImage(url, 1);
        mOnGraffitiHandleListener.onWhiteBoardData(jsonStr);
        // With a canvas present, its file description is updated at once instead of waiting for
        // the reload.
        if (mGraffitiView != null && mWhiteBoardBean != null) {
            mWhiteBoardBean.setFileid(mFileID);
            mWhiteBoardBean.setFiledir(fileDir);
            mWhiteBoardBean.setCurrentpage(mCurrentPage);
            mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
        }
    }

    /**
     * (班课)
     * <p>
     * 外部课件接入
     *
     * @param userid
     * @param fileid
     * @param filedir
     * @param listener
     */
    public void doOutAttachTextBook(int userid, String fileid, String filedir, final OnAttachTextBookListener listener) {
        // Attaches an existing file to this room through TextBookApi, adding mRoomID to the
        // request.
        TextBookApi.attachTextBook(userid, mRoomID, fileid, filedir, listener);
    }

    /**
     * 实时获取翻页指令
     */
    @Override
    public void doPageturn(int fromPage, int pageNums, String fileDir, WhiteBoardBean whiteBoardBean) {
        // Follows a received page turn to an image or audio file. It switches to the image layer,
        // makes the sent page both the local and the teacher's page, and resolves the file's
        // directory from FileInfo_list, falling back to the fileDir argument when the id is not
        // listed.
        Logger.errorTagged("LiveRoomActivity收到翻页指令", fileDir + "||" + whiteBoardBean.getFiledir());
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        mMediaPlayer = null;
        mCurrentPage = fromPage;
        mTeacherCurrentPage = mCurrentPage;
        try {
            // 设置fileDir
            boolean hasFile = false;
            // The last listed file whose id matches decides mFileDir.
            if (FileInfo_list != null)
                for (FileInfo info : FileInfo_list) {
                    if (info.getFileID().equals(whiteBoardBean.getFileid())) {
                        mFileDir = info.getFileDir();
                        hasFile = true;
                    }
                }
            if (!hasFile) {
                mFileDir = fileDir;
            }

            mWhiteBoardBean = whiteBoardBean;
            mPageNums = pageNums;
            mFileID = mWhiteBoardBean.getFileid();
            Logger.infoTagged("", "翻页 指令,currentPage = " + mCurrentPage + ",  mPageNums = " + mPageNums);
            // onWhiteBoardUpLoad fires once for every listed file whose dir differs from fileDir:
            // with three listed files of which one matches, it fires twice. Without a list it
            // fires once.
            if (FileInfo_list != null) {
                for (FileInfo info : FileInfo_list) {
                    if (!info.getFileDir().equals(fileDir)) {
                        mOnGraffitiHandleListener.onWhiteBoardUpLoad(whiteBoardBean.getFileid(), whiteBoardBean.getFilename(), fileDir, fromPage, mPageNums);
                    }
                }

            } else {
                mOnGraffitiHandleListener.onWhiteBoardUpLoad(whiteBoardBean.getFileid(), whiteBoardBean.getFilename(), fileDir, fromPage, mPageNums);
            }
            // Audio file: no image is loaded. If nothing is playing, the host is told about the
            // file, and then either the existing player's position is reported or playback is
            // reported as stopped.
            if (mp3list != null && mp3list.contains(whiteBoardBean.getFileid())) {
                mMusicFileId = whiteBoardBean.getFileid();
                //判断音乐当中有没有播放的音乐(获取存放音乐 当中 正在播放的音乐的数量)
                boolean isplay = false;
                for (Map.Entry<String, MediaPlayer> stringMediaPlayerEntry : map.entrySet()) {
                    if (stringMediaPlayerEntry.getValue().isPlaying()) {
                        isplay = true;
                        break;
                    }
                }
                if (!isplay) {
                    mOnGraffitiHandleListener.onWhiteBoardOperation(10001, mMusicFileId);
                    String musicName = "";
                    // FileInfo_list is set here, because parsingRoomInfo creates mp3list only
                    // after FileInfo_list.
                    for (FileInfo info : FileInfo_list) {
                        if (info.getFileID().equals(mMusicFileId)) {
                            musicName = info.getFileName();
                        }
                    }
                    // Same form as musicFilePath's result, so it matches the keys musicPlay puts
                    // in map.
                    String musicPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/" + musicName;
                    if (map.containsKey(musicPath)) {
                        MediaPlayer mediaPlayer = map.get(musicPath);
                        mOnGraffitiHandleListener.onMusicOperation("play", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        return;
                    }
                    mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
                }
            } else {
                // Image file: show loading, announce the whiteboard and load the page image;
                // uploadHandler swaps the canvas when the image arrives.
                mOnGraffitiHandleListener.onLoadingStatus(false);
                mOnGraffitiHandleListener.onWhiteBoardOperation(10001, "whiteboard");
                String imgUrl = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
                Logger.errorTagged("imgUrl", imgUrl);
                mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 画笔绘制监听
     */
    @Override
    public void doPaintLine(WhiteBoardBean wbb) {
        // Records the received stroke with the current canvas, then draws it. For a stroke on
        // another page, doPaintGraffiti loads that page instead, and onReady records and draws it
        // again on the new canvas. A canvas must exist.
        mGraffitiView.storeGraffitiLineData(wbb);
        doPaintGraffiti(wbb);
    }

    /**
     * 画笔绘制监听
     */
    @Override
    public void doPaintShape(WhiteBoardBean wbb) {
        // Shapes take the same record-then-draw path as lines; doPaintGraffiti picks the drawing
        // by shapetype.
        mGraffitiView.storeGraffitiLineData(wbb);
        doPaintGraffiti(wbb);
    }

    /**
     * 画笔绘制监听
     */
    @Override
    public void doPaintText(TextWhiteBoardBean.MessageBean messageBean) {
        // Text takes the same route through doPaintTextGraffiti, including the switch to another
        // page.
        mGraffitiView.storeGraffitiTextData(messageBean);
        doPaintTextGraffiti(messageBean);
    }

    @Override
    public void doPaintTextChange(int objectid, String str) {
        Logger.info(str + "");
        // Ignored while no canvas exists, for example between an image load and the rebuild.
        if (mGraffitiView != null) {
            mGraffitiView.undoTextChangeServer(objectid, str);
        }
    }

    /**
     * 点位器绘制
     */
    @Override
    public void doPointer(PositionXYBean positionXYBean) {
        // Moves the pointer marker: "show" places it at (50, 50), "moving" at the sent coordinates
        // and "hide" at (-50, -50). Other statuses, or a missing canvas, change nothing.
        Logger.info(positionXYBean.toString() + "");
        if (mGraffitiView == null) {
            return;
        }
        if ("show".equals(positionXYBean.getStatus())) {
            mGraffitiView.setLocation(50, 50);
        } else if ("moving".equals(positionXYBean.getStatus())) {
            mGraffitiView.setLocation(positionXYBean.getPositionx(), positionXYBean.getPositiony());
        } else if ("hide".equals(positionXYBean.getStatus())) {
            mGraffitiView.setLocation(-50, -50);
        }
    }

    /**
     * Applies a received clear-all to the active layer. On the image layer the cached snapshot for
     * mCurrentPage is dropped as well, so returning to the page does not restore the cleared
     * strokes.
     */
    @Override
    public void doRemoveAll() {
        Logger.errorTagged("removeall", isWebViewShow + "");
        if (isWebViewShow) {
            mWebView.clearGraffiti(Integer.parseInt(mFileID), mCurrentPage);
        } else {
            if (mGraffitiView != null) {
                /**
                 * 清除服务器下发的清除数据
                 */
                Logger.errorTagged("removeall", mFileID);
                mGraffitiView.clearService();
                String fileId = mFileID + "-" + mCurrentPage;
                mGraffitiPathPageMap.remove(fileId);
                mGraffitiPaintData.remove(fileId);
            }
        }

    }

    @Override
    public void doRemoveobject(String jsonStr) {
        // Removes the object whose id is the first element of the "objid" array; malformed JSON is
        // only logged.
        try {// 删除某一条记录
            JSONObject jsonObject = new JSONObject(jsonStr);
            try {
                // org.json returns an Integer for ids that fit in an int and a Long for larger
                // ones, such as 3000000000, so the cast is retried as long.
                int objid = (int) jsonObject.getJSONArray("objid").get(0);
                if (mGraffitiView != null) {
                    mGraffitiView.undoServer(String.valueOf(objid));
                }
            } catch (ClassCastException e) {
                long objid = (long) jsonObject.getJSONArray("objid").get(0);
                if (mGraffitiView != null) {
                    mGraffitiView.undoServer(String.valueOf(objid));

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * (班课)
     * <p>
     * 主播切换带回白板图层中当前的文件
     */
    public void doSendCurrentFilePage(String fileDir, int fileId, int currentPage, int pageNums) {
        // Opens the given file and page locally and tells the others. The outgoing canvas is
        // cached under its own "fileId-page" key by the same rules as uploadHandler and then
        // removed. After that the target is set, the new page image loads and the page command is
        // sent.
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        if (mGraffitiView != null) {
            GraffitiPathPage graffitiPathPage = mGraffitiView.getGraffitiPathPage();// 获取当前前的对象

            String key = graffitiPathPage.getFileid() + "-" + graffitiPathPage.getCurrentPage();
            //移除多余的数据
            for (int i = 0; i < mGraffitiPaintData.size(); i++) {
                // Earlier snapshots with the same key are dropped.
                if (mGraffitiPaintData.get(i).getFileId().equals(key)) {
                    mGraffitiPaintData.remove(i);
                }
            }

            // 取消撤销需要 处理 map 当中的数据
            if (mGraffitiPathPageMap.containsKey(key)) {
                mGraffitiPathPageMap.remove(key);
            }

            int size = mGraffitiView.mPathStackBackup.size();
            if (size > 0) {
                //移除掉多余的数据
                int mfcount = 0;
                // Undone orders are trimmed from the tail: 6 orders with 4 active leave 4.
                mfcount = mGraffitiView.mGraffitiOrderData.size() - mGraffitiView.mPathStackBackup.size();
                for (int i = 0; i < mfcount; i++) {
                    mGraffitiView.mGraffitiOrderData.remove(mGraffitiView.mGraffitiOrderData.size() - 1);
                }
                String graffitiOrderData = new Gson().toJson(mGraffitiView.mGraffitiOrderData);
                //判断是不是老师 或者允许学生带入白板
                if (mTeacherCurrentPage == mCurrentPage || mRoomType == 1 || mAnchor || mUserID == mHostID) {
                    mGraffitiPaintData.add(new GraffitiPaintmsgBean(key, graffitiOrderData));
                    // 存储上 一个 页面的缓存数据
                    mGraffitiPathPageMap.put(key, graffitiPathPage);
                }
            }

            mGraffitiView = null;
            mGraffitiLayout.removeAllViews();
        }

        // Normalizes the target: a null or empty dir becomes "", and page 0 becomes page 1.
        mFileDir = fileDir == null || TextUtils.isEmpty(fileDir) ? "" : fileDir;
        mCurrentPage = currentPage == 0 ? 1 : currentPage;
        mPageNums = pageNums;
        mFileID = fileId + "";

        if (mGraffitiView != null && mWhiteBoardBean != null) {
            mWhiteBoardBean.setFileid(mFileID);
            mWhiteBoardBean.setFiledir(mFileDir);
            mWhiteBoardBean.setCurrentpage(mCurrentPage);
            mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
        }

        final String currentPageUrl = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("currentPage", "→自己手动翻页地址  " + currentPageUrl);
        mOnGraffitiHandleListener.onLoadingStatus(false);
        mLoadImagePresenter.loadImage(currentPageUrl, mCurrentPage);
        // Unlike nextPage and previousPage, this sends the page command without checking isTeacher
        // or mAnchor.
        upLoadCurrentTextBook(mFileDir, mCurrentPage);
    }

    /**
     * (班课)
     * <p>
     * 上传锁屏状态指令
     *
     * @param isLock
     * @param userid
     * @return
     */
    public String doSendLockCommand(boolean isLock, int userid) {
        // Builds the lock command and returns it unsent. userid 0 addresses the whole class, which
        // is the case doLock handles first.
        String jsonStr = DesCipher.decryptSimple(LockCommand.create(isLock, userid));
        return jsonStr;
    }

    /**
     * (班课)
     * <p>
     * 上传音乐播放
     *
     * @return
     */
    public String doSendMusicCommand(int currentPage, int pageNums, String fileDir) {
        // Builds the music command from the arguments and returns it unsent.
        String jsonStr = DesCipher.decryptSimple(MusicCommand.create(currentPage, pageNums, fileDir));
        return jsonStr;
    }

    /**
     * WhiteBoardCallback下载图片失败
     */
    @Override
    public void downLoadImageFal() {

    }

    /**
     * WhiteBoardCallback 下载图片成功
     */
    @Override
    public void downLoadImageSuc(Bitmap bitmap, final int page) {

        // Accepts only the bitmap of the page now wanted. After turning 3 to 4 to 5 quickly, a
        // late page-4 result arrives while mCurrentPage is 5 and is ignored. The canvas swap is
        // posted to uploadHandler rather than done here.
        if (mCurrentPage == page) {
            mGraffitiBitmap = bitmap;
            uploadHandler.sendEmptyMessage(GET_TEACHING_MATERIAL_SUC);
            mOnGraffitiHandleListener.onLoadingStatus(true);
            Logger.info("图片下载完了");
        }
    }

    /**
     * WhiteBoardCallback 下载音频失败
     */
    @Override
    public void downLoadMusicFal() {
    }

    /**
     * WhiteBoardCallback 下载音频成功
     */
    @Override
    public void downLoadMusicSuc() {
    }

    /**
     * （班课）
     * <p>
     * 开启web模式
     *
     * @param webView
     * @param changedListener
     */
    public void enableWebMode(final DrawableWebView webView, OnWBModeChangedListener changedListener) {
        // Must run before any web method. It records the web view and listener, allows JavaScript
        // and pinch zoom without on-screen controls, prefers cached content, and routes drawing
        // frames back into the page and out as addgraffiti commands.
        try {
            isWebModeEnable = true;
            this.mWebView = webView;
            mOnWBModeChangedListener = changedListener;
            WebSettings mWebSettings = webView.getSettings();
            mWebSettings.setJavaScriptEnabled(true);
            mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            // 设置可以支持缩放
            mWebSettings.setSupportZoom(true);
            // 设置出现缩放工具
            mWebSettings.setBuiltInZoomControls(true);
            mWebSettings.setDisplayZoomControls(false);
            // Cached copies are used even when expired; the network is used only when nothing is
            // cached.
            mWebSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.setOnDrawTouchListener(new OnDrawTouchListener() {
                @Override
                public void onWrite(String frame, int valueType) {
                    mOnWBModeChangedListener.onWriting(true);
                    // "{}" is an empty frame and is not forwarded. Any other frame goes to the
                    // page's drawPage function, and happenTochFlag is set in the page.
                    if (!"{}".equals(frame)) {
                        mWebView.loadUrl("javascript:drawPage(" + frame + ")");
                        mWebView.loadUrl("javascript:happenTochFlag=true;");
                    }

                }

                @Override
                public void onEndWrite(String frame) {
                    mOnWBModeChangedListener.onWriting(false);
                    Logger.errorTagged("onEndWrite", frame);
                    if ("{}".equals(frame)) {
                        return;
                    } else {
                        // The finished frame is stored for the current file and slide.
                        mWebView.drawFrame(mFileID, mCurrentPage, frame);
                    }
                    Logger.errorTagged("onEndWrite", mFileID + "||" + mCurrentPage + "||" + frame);
                }

                @Override
                public void onDrawData(GraffitiInfo.GraffitiPageBean.GraffitiDataBean graffitiDataBean) {
                    // Wraps a finished stroke as an addgraffiti command on the current file and
                    // slide, typed "pen" with a fixed colour, then passes it through DesCipher.
                    AddGraffitiBean addGraffitiBean = new AddGraffitiBean();
                    AddGraffitiBean.MessageBean messageBean = new AddGraffitiBean.MessageBean();
                    AddGraffitiBean.MessageBean.WhiteboardBean whiteboardBean = new AddGraffitiBean.MessageBean.WhiteboardBean();
                    whiteboardBean.setCurrentpage(mCurrentPage);
                    whiteboardBean.setSubcommand("addgraffiti");
                    whiteboardBean.setFileid(Integer.parseInt(mFileID));
                    whiteboardBean.setObjid(graffitiDataBean.getGraffitiId());
                    whiteboardBean.setObjtype("pen");
                    whiteboardBean.setColour("0XFF9000");
                    whiteboardBean.setObjdata(graffitiDataBean.getCoordinates());
                    messageBean.setType("whiteboard");
                    messageBean.setWhiteboard(whiteboardBean);
                    addGraffitiBean.setMessage(messageBean);
                    String beanData = new Gson().toJson(addGraffitiBean);
                    Logger.errorTagged("touchdata", beanData);
                    String originalData = DesCipher.decryptSimple(beanData);
                    // Nothing is sent when this user is neither host nor anchor and is on a
                    // different slide from the teacher.
                    if (mUserID != mHostID && !mAnchor && mTeacherCurrentPage != mCurrentPage) {
                        return;
                    }
                    mOnGraffitiHandleListener.onWhiteBoardData(originalData);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * （班课）
     * <p>
     * 备注接口
     */
    public void getRemarks(final OnGetRemarksListener getRemarksListener) {
        // Posts Version, RoomID and a device-derived key as form fields with Volley, using a new
        // request queue for each call. Status 1 yields BoardUrl and BoardId; any other status, or
        // a network error, goes to onFailed.
        final Map<String, String> params = new HashMap<>();
        params.put("Version", "2.2");
        params.put("RoomID", String.valueOf(mRoomID));
        params.put("VerificationKey", DesCipher.encryptWithDeviceId(ServerConfig.deviceId));
        Logger.errorTagged("getRemarks", "Version=2.2&RoomID=" + mRoomID);
        Logger.errorTagged("getRemarks", "url:" + ServerConfig.remarksUrl());
        final JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
            @Override
            protected void loadSucess(JSONObject response) {
                if (response.optInt("status") == 1) {
                    getRemarksListener.onSuccess(response.optString("BoardUrl"), response.optInt("BoardId"));
                } else {
                    getRemarksListener.onFailed(response.optInt("status"), "服务器传回状态码不正确，状态码   " + response.optInt("status") + "   message  " + response.optString("message"));
                }
            }

            @Override
            protected void loadFailed(int statusCode, String error) {
                getRemarksListener.onFailed(statusCode, error);
            }
        };
        Volley.newRequestQueue(mContext).add(new StringRequest(Request.Method.POST, ServerConfig.remarksUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handler.onResult(200, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -1 is passed as the status when the error carries no network response.
                handler.onResult(error.networkResponse == null ? -1 : error.networkResponse.statusCode, String.valueOf(error.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        });
    }

    public String getSDKVersion() {
        return "1.4.0";
    }

    /**
     * (班课)
     * <p>
     * 查询教材转换状态
     *
     * @param userid
     * @param listener
     */
    public void getTextBookState(int userid, final OnGetTextBookStateListener listener) {
        // Asks for the conversion state with output type "JPG", passing userid in the first slot.
        TextBookApi.getTextBookState(userid, "JPG", listener);
    }

    public void getTextBookState(int fileId, String outputtype, final OnGetTextBookStateListener listener) {
        TextBookApi.getTextBookState(fileId, outputtype, listener);
    }

    /**
     * Pauses the path's player only if it is playing, and stops the progress loop. The player
     * stays in map, so a later musicPlay resumes it.
     */
    public void musicPause(String path) {
        if (map.containsKey(path)) {
            MediaPlayer mediaPlayer = map.get(path);
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                uploadHandler.removeCallbacks(mRunnable);
            }
        }

    }

    /**
     * Pauses every other playing player first, so at most one plays after this call.
     */
    public void musicPlay(final String path, float time) {
        for (Map.Entry<String, MediaPlayer> stringMediaPlayerEntry : map.entrySet()) {
            if (!stringMediaPlayerEntry.getKey().equals(path)) {
                MediaPlayer value = stringMediaPlayerEntry.getValue();
                if (value.isPlaying()) {
                    value.pause();
                }
            }
        }
        // Announces the audio file to the host when one is known.
        if (mMusicFileId != null && !TextUtils.isEmpty(mMusicFileId)) {
            mOnGraffitiHandleListener.onWhiteBoardOperation(10001, mMusicFileId);
        }
        // For a new path, a player is created, keyed by path and prepared asynchronously, and it
        // starts at the given millisecond offset once prepared. A known path is resumed where it
        // stopped, and the offset is ignored.
        if (!map.containsKey(path)) {
            Logger.infoFor(TAG, "" + map.size());
            mediaPlayer = new MediaPlayer();//重新创建
            map.put(path, mediaPlayer);
            try {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setVolume(1, 1);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(final MediaPlayer mediaPlayer) {
                        // The offset is truncated: 12500.7 ms seeks to 12500.
                        mediaPlayer.seekTo((int) time);
                        mediaPlayer.start();
                        mOnGraffitiHandleListener.onMusicOperation("play", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        uploadHandler.post(mRunnable);
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On completion the player is released and removed, so the next play of
                        // the path builds a fresh one; the host is told playback stopped.
                        mp.stop();
                        mp.release();
                        if (map.containsKey(path)) {
                            map.remove(path);
                            uploadHandler.removeCallbacks(mRunnable);
                            mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Logger.infoFor(TAG, "" + map.size());
            mediaPlayer = map.get(path);
            mediaPlayer.start();
            mOnGraffitiHandleListener.onMusicOperation("play", mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            uploadHandler.post(mRunnable);
        }
    }

    /**
     * Stops and releases every player, empties map and cancels the progress loop; later plays
     * create new players.
     */
    public void musicRelease() {
        for (Map.Entry<String, MediaPlayer> stringMediaPlayerEntry : map.entrySet()) {
            MediaPlayer value = stringMediaPlayerEntry.getValue();
            if (value != null) {
                value.stop();
                value.release();
            }
        }
        map.clear();
        uploadHandler.removeCallbacks(mRunnable);
    }

    /**
     * Stops and releases the path's player, removes it from map and reports stop; an unknown path
     * does nothing.
     */
    public void musicStop(String path) {
        if (map.containsKey(path)) {
            MediaPlayer mediaPlayer = map.get(path);
            if (mediaPlayer == null) {
                return;
            }
            //改变音频控件的状态  停止
            mediaPlayer.stop();
            mediaPlayer.release();
            map.remove(path);
            uploadHandler.removeCallbacks(mRunnable);
            mOnGraffitiHandleListener.onMusicOperation("stop", 0, 0);
        }

    }

    /**
     * （班课）
     * <p>
     * 分享带入web
     *
     * @param title
     * @param fileDir
     */
    public void openAndShareWeb(final String title, final String fileDir, final int currentpage, final String fileid) {
        // Opens a web file chosen locally. It shows the web layer and loads fileDir + "/1.html";
        // once the page finishes it announces the file, sends an addfile entry and, after 200 ms,
        // asks the presentation for its size and slide count.
        if (isWebModeEnable) {
            /** 隐藏画布*/
            mOnWBModeChangedListener.onWhiteBoardModeChange("");
            isWebViewShow = true;

            final String webUrl = ServerConfig.htmlBaseUrl() + fileDir + "/1.html";
            mWebView.loadUrl(webUrl);
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    mOnGraffitiHandleListener.onWhiteBoardOperation(Constants.WHITE_BOARD_OPERATION_TYPE_WEB, title);
                    AddFileInfoCommandBean.MessageBean.WhiteboardBean whiteboardBean = new AddFileInfoCommandBean.MessageBean.WhiteboardBean();
                    whiteboardBean.setFileid(fileid);
                    whiteboardBean.setCurrentpage(1);
                    whiteboardBean.setSubcommand("addfile");
                    whiteboardBean.setType(2);
                    String jsopn = new Gson().toJson(whiteboardBean);
                    mOnGraffitiHandleListener.onWhiteBoardData(jsopn);
                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The query repeats while the answer is null or the size is 0x0. run()
                            // here is the enclosing Runnable's, so it re-issues the query at once,
                            // without another delay.
                            mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String contentDetails) {
                                    Logger.errorTagged("js2", "contentDetails:" + contentDetails);
                                    if (contentDetails == null) {
                                        run();
                                        return;
                                    }
                                    try {
                                        JSONObject jsonObject = new JSONObject(contentDetails);
                                        // 获取需要设置的总页数
                                        mPageNums = jsonObject.getInt("TotalSlides");
                                        int width = jsonObject.getInt("Width");
                                        int height = jsonObject.getInt("Height");
                                        if (width == 0 && height == 0) {
                                            run();
                                            return;
                                        }
                                        OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                                        mFileID = fileid;
                                        mFileDir = fileDir;
                                        mCurrentPage = 1;
                                        mTeacherCurrentPage = mCurrentPage;
                                        mPageNums = currentpage;
                                        whiteboardBean.setFileid(mFileID);
                                        whiteboardBean.setFiledir(mFileDir);
                                        whiteboardBean.setFilename(title);
                                        whiteboardBean.setPagenum(mPageNums);
                                        whiteboardBean.setDocserver(ServerConfig.getDocServer());
                                        whiteboardBean.setCurrentaction(0);
                                        whiteboardBean.setCurrentpage(mCurrentPage);
                                        whiteboardBean.setSubcommand("openweb");
                                        OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
                                        messageBean.setType("whiteboard");
                                        messageBean.setWhiteboard(whiteboardBean);

                                        mOnGraffitiHandleListener.onWhiteBoardUpLoad(mFileID, title, mFileDir, mCurrentPage, mPageNums);
                                        // Only host or anchor sends the openweb command to the
                                        // others; every user reports the file through
                                        // onWhiteBoardUpLoad.
                                        if (isTeacher() || mAnchor) {
                                            OpenWebCommandBean openWebCommandBean = new OpenWebCommandBean();
                                            openWebCommandBean.setMessage(messageBean);
                                            String beanData = new Gson().toJson(openWebCommandBean);
                                            beanData = DesCipher.decryptSimple(beanData);
                                            mOnGraffitiHandleListener.onWhiteBoardData(beanData);
                                        }
                                        CatalogBean libraryStoreBean = new CatalogBean();
                                        libraryStoreBean.setCurrentaction(0);
                                        libraryStoreBean.setFileId(Integer.parseInt(mFileID));
                                        libraryStoreBean.setPageNums(String.valueOf(mPageNums));
                                        libraryStoreBean.setCurrentpage(mCurrentPage);
                                        // The file is registered in the slide catalog, so later
                                        // switches can resume it.
                                        mH5CatlogLists.add(libraryStoreBean);
                                        // Gives the web view the file, slide and presentation
                                        // size.
                                        mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, width, height);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }, 200);
                }
            });
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 实时获取WEB白板指令，根据不同指令控制WEB同屏
     */
    @Override
    public void openWeb(final OpenWebCommandBean.MessageBean messageBean) {
        // Opens a web file named by a received openweb command, or by parsingRoomInfo for the
        // room's first web file. When loading reaches 100 it announces the file and sends addfile.
        // If the web layer is still shown, it waits 200 ms and queries size and slide count as
        // openAndShareWeb does.
        if (isWebModeEnable) {
            /**隐藏画布*/
            mOnWBModeChangedListener.onWhiteBoardModeChange("");
            isWebViewShow = true;
            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = messageBean.getWhiteboard();
            String webUrl = ServerConfig.htmlBaseUrl() + whiteboardBean.getFiledir() + "/1.html";
            Logger.errorTagged("weburl", webUrl);
            mWebView.loadUrl(webUrl);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.errorTagged("progress", newProgress + "");
                    if (newProgress == 100) {
                        // The title is the third "/"-separated part of filedir, so "a/b/c" gives
                        // "c"; fewer parts throw.
                        mOnGraffitiHandleListener.onWhiteBoardOperation(Constants.WHITE_BOARD_OPERATION_TYPE_WEB, messageBean.getWhiteboard().getFiledir().split("/")[2]);
                        AddFileInfoCommandBean.MessageBean.WhiteboardBean whiteboardBean = new AddFileInfoCommandBean.MessageBean.WhiteboardBean();
                        whiteboardBean.setFileid(messageBean.getWhiteboard().getFileid());
                        whiteboardBean.setCurrentpage(1);
                        whiteboardBean.setSubcommand("addfile");
                        whiteboardBean.setType(2);
                        String jsopn = new Gson().toJson(whiteboardBean);
                        mOnGraffitiHandleListener.onWhiteBoardData(jsopn);
                        if (isWebViewShow) {
                            mWebView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String contentDetails) {
                                            Logger.errorTagged("openweb", "contentDetails:" + contentDetails);
                                            if (contentDetails == null) {
                                                run();
                                                return;
                                            }
                                            try {
                                                JSONObject jsonObject = new JSONObject(contentDetails);
                                                mPageNums = jsonObject.getInt("TotalSlides");
                                                int width = jsonObject.getInt("Width");
                                                int height = jsonObject.getInt("Height");
                                                if (width == 0 && height == 0) {
                                                    run();
                                                    return;
                                                }
                                                // The slide count read from the page is written back
                                                // into the command bean. File, slide, teacher slide
                                                // and dir come from the command itself.
                                                messageBean.getWhiteboard().setPagenum(mPageNums);
                                                mFileID = String.valueOf(messageBean.getWhiteboard().getFileid());
                                                mCurrentPage = messageBean.getWhiteboard().getCurrentpage();
                                                mTeacherCurrentPage = mCurrentPage;
                                                mFileDir = messageBean.getWhiteboard().getFiledir();
                                                final int currentAction = messageBean.getWhiteboard().getCurrentaction();
                                                Logger.errorTagged("openjs", "currentaction:" + currentAction + "currentPage" + mCurrentPage);
                                                // The jump is posted for 200 ms later, so it runs
                                                // after initData below has set the page up.
                                                mWebView.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + currentAction + "," + mCurrentPage + ",1)");
                                                    }
                                                }, 200);

                                                CatalogBean libraryStoreBean;
                                                mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                                                mOnGraffitiHandleListener.onWhiteBoardUpLoad(mFileID, messageBean.getWhiteboard().getFilename(), mFileDir, mCurrentPage, mPageNums);
                                                // A catalog entry is added only if this file id is
                                                // not listed yet.
                                                boolean isExtist = false;
                                                for (CatalogBean name : mH5CatlogLists) {
                                                    if (mFileID.equals("" + name.getFileId())) {
                                                        isExtist = true;
                                                    }
                                                }
                                                if (!isExtist) {
                                                    libraryStoreBean = new CatalogBean();
                                                    libraryStoreBean.setCurrentaction(0);
                                                    libraryStoreBean.setFileId(Integer.parseInt(mFileID));
                                                    libraryStoreBean.setPageNums(String.valueOf(mPageNums));
                                                    libraryStoreBean.setCurrentpage(mCurrentPage);
                                                    mH5CatlogLists.add(libraryStoreBean);
                                                }
                                                mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, width, height);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, 200);
                        }
                    }
                }
            });
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reloads the current page image. The canvas swap in uploadHandler caches the current strokes,
     * and onReady restores them on the new canvas.
     */
    public void recoverGraffiti() {
        String imgUrl = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("recoverGraffiti", imgUrl);
        mLoadImagePresenter.loadImage(imgUrl, mCurrentPage);
    }

    /**
     * （班课）
     * <p>
     * 刷新画板
     */
    public void refreshGraffitiView(String tips) {

        // Reloads the current page after clearing the canvas. With active strokes the user first
        // confirms in a dialog showing tips, and Cancel leaves everything as it is. A canvas must
        // exist.
        final String url = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("refresh_url", url);
        if (mGraffitiView.mPathStackBackup != null && mGraffitiView.mPathStackBackup.size() > 0) {
            Logger.errorTagged("refresh_url", "yes");
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Tips");
            builder.setMessage(tips);
            builder.setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    mGraffitiView.clearService();
                    mLoadImagePresenter.loadImage(url, mCurrentPage);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            AlertDialog alertDialog = builder.show();
            //点击返回键能否关闭
            alertDialog.setCancelable(true);
            //点击空白处能否关闭
            alertDialog.setCanceledOnTouchOutside(true);
        } else {
            Logger.errorTagged("refresh_url", "");
            mGraffitiView.clearService();
            mLoadImagePresenter.loadImage(url, mCurrentPage);
        }
    }

    /**
     * mWebView 刷新
     */
    public void refreshWeb(final int fileid) {
        // Passes the open and the given file ids to the web view's refresh on its UI thread.
        if (isWebModeEnable) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.refresh(mFileID,fileid);
                }
            });
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * （班课）
     * <p>
     * 撤销web图层中的指定图形
     *
     * @param userid
     */
    @Override
    public void removeGraffiti(int userid, int fileid, int graffitiId) {
        // Withdraws a received web stroke by id; on the image layer nothing happens.
        if (isWebViewShow) {
            mWebView.revokeGraffiti(graffitiId);
        }
    }

    /**
     * （班课）
     * <p>
     * 反撤销
     */
    public String reverseRevocationGraffiti() {
        // Redo. Returns the command to send, or "" when nothing can be redone, which backToForward
        // skips.
        String reverseStr = "";
        if (isWebViewShow) {
            // On the web layer, the web view hands back the last withdrawn stroke, if there is
            // one.
            AddGraffitiBean addGraffiti = mWebView.restoreGraffiti();
            if (addGraffiti != null) {
                String reverseJsonStr = new Gson().toJson(addGraffiti);
                Logger.errorTagged("reverse", reverseJsonStr);
                reverseStr = DesCipher.decryptSimple(reverseJsonStr);
            }
        } else {
            // On the image layer, the first undone order sits right after the active ones, at
            // index mPathStackBackup.size(); with 5 orders and 3 active that is index 3. Its
            // stored command is returned and redrawn according to its type.
            if (mGraffitiView.mGraffitiOrderData.size() > 0 && mGraffitiView.mGraffitiOrderData.size() > mGraffitiView.mPathStackBackup.size()) {
                GraffitiOrdermsgBean graffitiOrdermsgbean = mGraffitiView.mGraffitiOrderData.get(mGraffitiView.mPathStackBackup.size());
                String s = graffitiOrdermsgbean.getOrderMsg();
                Logger.errorTagged("revoke", s);
                reverseStr = DesCipher.decryptSimple(s);
                String type = graffitiOrdermsgbean.getType();
                if (type.equals("")) {
                    WhiteBoardBody whiteBoardBody = new Gson().fromJson(s, WhiteBoardBody.class);
                    WhiteBoardBean whiteBoardBean = mGraffitiView.getGraffitiLineData(whiteBoardBody);
                    doPaintGraffiti(whiteBoardBean);
                } else if (type.equals("")) {
                    TextWhiteBoardBean textWhiteBoardBean = new Gson().fromJson(s, TextWhiteBoardBean.class);
                    TextWhiteBoardBean.MessageBean messageBean = textWhiteBoardBean.getMessage();
                    doPaintTextGraffiti(messageBean);
                }

            }

        }
        return reverseStr;
    }

    /**
     * （班课）
     * <p>
     * 撤销图形
     */
    public String revokeGraffiti() {
        // Undo. Returns the command to send, or "" when there is nothing to undo.
        String commandStr = "";
        if (isWebViewShow) {
            int graffitiId = mWebView.revokeGraffiti();
            // An id of 0 from the web view means no stroke was withdrawn.
            if (graffitiId != 0) {
                String jsonStr = ClearCommand.createRevoke(mCurrentPage, Integer.parseInt(mFileID), graffitiId);
                Logger.errorTagged("revoke", jsonStr);
                commandStr = DesCipher.decryptSimple(jsonStr);
            }
        } else {
            // On the image layer, the newest active order is at index mPathStackBackup.size() - 1,
            // and its objId must be numeric. The undo command is built before undoServer removes
            // the order locally.
            if (mGraffitiView.mPathStackBackup.size() > 0) {
                String objId = mGraffitiView.mGraffitiOrderData.get(mGraffitiView.mPathStackBackup.size() - 1).getObjId();
                Logger.errorTagged("revoke", "objectid:" + objId);
                String jsonStr = ClearCommand.createUndo(mCurrentPage, Integer.parseInt(mFileID), mPageNums, Integer.parseInt(objId));
                Logger.errorTagged("revoke", jsonStr);
                commandStr = DesCipher.decryptSimple(jsonStr);
                /**移除集合中当中的撤销的数据*/
                mGraffitiView.undoServer(objId);
            }
        }
        return commandStr;


    }

    /**
     * （班课)
     * <p>
     * 发送当前网页的url
     */
    public void sendCurrentWeb(final int fileid, final String title, final String fileDir) {
        // Reads the shown slide and step from the presentation and makes the given file current,
        // with its page count from the catalog. It then reports the page, and if this user is host
        // or anchor it sends an openweb command carrying the slide and step.
        if (isWebModeEnable) {
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            try {
                                // A parse failure is only logged. mCurrentPage is set before
                                // "step" is read, so a missing step still leaves the new slide in
                                // place.
                                JSONObject jsonObject = new JSONObject(s);
                                mCurrentPage = jsonObject.getInt("slide");
                                int step = jsonObject.getInt("step");
                                mFileID = String.valueOf(fileid);
                                mFileDir = fileDir;
                                for (CatalogBean catalogBean : mH5CatlogLists) {
                                    if (mFileID.equals(catalogBean.getFileId() + "")) {
                                        if (catalogBean.getPageNums() != null) {
                                            mPageNums = Integer.parseInt(catalogBean.getPageNums());
                                        }
                                    }
                                }

                                mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                                OpenWebCommandBean.MessageBean.WhiteboardBean bean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                                bean.setFileid(mFileID);
                                bean.setFiledir(mFileDir);
                                bean.setFilename(title);
                                bean.setPagenum(mPageNums);
                                bean.setDocserver(ServerConfig.getDocServer());
                                bean.setCurrentaction(step);
                                bean.setCurrentpage(mCurrentPage);
                                bean.setSubcommand("openweb");
                                OpenWebCommandBean.MessageBean msg = new OpenWebCommandBean.MessageBean();
                                msg.setType("whiteboard");
                                msg.setWhiteboard(bean);
                                if (isTeacher() || mAnchor) {
                                    OpenWebCommandBean openwbBean = new OpenWebCommandBean();
                                    openwbBean.setMessage(msg);
                                    String desString = DesCipher.decryptSimple(new Gson().toJson(openwbBean));
                                    mOnGraffitiHandleListener.onWhiteBoardData(desString);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    public void setChooseShapeType(int index) {
        // Ignored until a canvas has reported ready. Index 1 to 4 selects hand-write, line, hollow
        // rect or hollow oval, and the choice is also stored in GraffitiParams; other values
        // change nothing.
        if (mGraffitiView == null || !isReady) {
            return;
        }
        switch (index) {
            case 4:
                mGraffitiParams.shapeType = ShapeType.HOLLOW_OVAL;
                mGraffitiView.setShape(ShapeType.HOLLOW_OVAL);
                break;

            case 3:
                mGraffitiParams.shapeType = ShapeType.HOLLOW_RECT;
                mGraffitiView.setShape(ShapeType.HOLLOW_RECT);
                break;
            case 2:
                mGraffitiParams.shapeType = ShapeType.LINE;
                mGraffitiView.setShape(ShapeType.LINE);
                break;
            case 1:
                mGraffitiParams.shapeType = ShapeType.HAND_WRITE;
                mGraffitiView.setShape(ShapeType.HAND_WRITE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置画笔颜色
     */
    public void setDrawColor(ColorType colorType) {
        // Ignored until a canvas has reported ready; only the four ColorType values handled below
        // change the colour.
        if (mGraffitiView == null || !isReady) {
            return;
        }
        if (ColorType.Red == colorType) {
            mGraffitiParams.colorValue = "";
            mGraffitiView.setColor(Color.parseColor(""), "");
        } else if (ColorType.Black == colorType) {
            mGraffitiParams.colorValue = "";
            mGraffitiView.setColor(Color.parseColor(""), "");
        } else if (ColorType.Blue == colorType) {
            mGraffitiParams.colorValue = "";
            mGraffitiView.setColor(Color.parseColor(""), "");
        } else if (ColorType.Orange == colorType) {
            mGraffitiParams.colorValue = "";
            mGraffitiView.setColor(Color.parseColor(""), "");
        }
    }

    /**
     * Sets move mode directly; false hands the gestures to the canvas for writing.
     */
    public void setWhiteBroadModel(boolean isMovingPic) {
        mIsMovingPic = isMovingPic;
    }

    /**
     * For a zoom button: pressing starts scalePic and marks the button selected, and release or
     * cancel clears mIsScaling and the selection, so a later press can start again. Every event is
     * consumed.
     */
    private class ScaleTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    scalePic(v);
                    v.setSelected(true);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    mIsScaling = false;
                    v.setSelected(false);
                    break;
                }
            }
            return true;// 自己处理完毕
        }
    }

    /**
     * 切换并且webView 显示页面
     * （班课）
     * <p>
     * 切换带入webView
     *
     * @param fileid
     * @param fileDir
     */
    public void switchAndShareWeb(String fileid, String fileDir, final String fileName) {
        // Switches the web layer to a listed web file and resumes it. Slide, step and page count
        // come from its catalog entry and the page loads. At 100 percent the file is announced and
        // its details polled as in openAndShareWeb; host or anchor sends openweb, and the
        // presentation jumps to the saved step.
        if (isWebModeEnable) {
            //隐藏画布
            mOnWBModeChangedListener.onWhiteBoardModeChange("");
            isWebViewShow = true;
            mFileID = fileid;
            mFileDir = fileDir;
            for (CatalogBean catBean : mH5CatlogLists) {
                if (fileid.equals("" + catBean.getFileId())) {
                    mCurrentPage = catBean.getCurrentpage();
                    mCurrentaction = catBean.getCurrentaction();
                    if (catBean.getPageNums() != null) {
                        mPageNums = Integer.parseInt(catBean.getPageNums());
                    }
                    Logger.errorTagged("swtich", mCurrentPage + " ," + mCurrentaction + " ," + mPageNums);
                }
            }
            final String webUrl = ServerConfig.htmlBaseUrl() + fileDir + "/1.html";
            Logger.errorTagged("webUrl", webUrl);
            mWebView.loadUrl(webUrl);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    Logger.errorTagged("js2", "newProgress:" + newProgress);
                    if (newProgress == 100) {
                        mOnGraffitiHandleListener.onWhiteBoardOperation(Constants.WHITE_BOARD_OPERATION_TYPE_WEB, fileName);
                        AddFileInfoCommandBean.MessageBean.WhiteboardBean whiteboardBean = new AddFileInfoCommandBean.MessageBean.WhiteboardBean();
                        whiteboardBean.setFileid(mFileID);
                        // The addfile entry carries the resumed slide, not slide 1.
                        whiteboardBean.setCurrentpage(mCurrentPage);
                        whiteboardBean.setSubcommand("addfile");
                        whiteboardBean.setType(2);
                        String jsopn = new Gson().toJson(whiteboardBean);
                        mOnGraffitiHandleListener.onWhiteBoardData(jsopn);
                        mWebView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mWebView.evaluateJavascript("javascript:Presentation.GetContentDetails()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String contentDetails) {
                                        Logger.errorTagged("js2", "contentDetails:" + contentDetails);
                                        if (contentDetails == null) {
                                            // page not ready yet, ask again
                                            run();
                                            return;
                                        }
                                        try {
                                            JSONObject jsonObject = new JSONObject(contentDetails);
                                            mPageNums = jsonObject.getInt("TotalSlides");
                                            int width = jsonObject.getInt("Width");
                                            int height = jsonObject.getInt("Height");
                                            if (width == 0 && height == 0) {
                                                run();
                                                return;
                                            }
                                            mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                                            mOnGraffitiHandleListener.onWhiteBoardUpLoad(mFileID, fileName, mFileDir, mCurrentPage, mPageNums);
                                            OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                                            whiteboardBean.setFileid(mFileID);
                                            whiteboardBean.setFiledir(mFileDir);
                                            whiteboardBean.setFilename(fileName);
                                            whiteboardBean.setPagenum(mPageNums);
                                            whiteboardBean.setDocserver(ServerConfig.getDocServer());
                                            whiteboardBean.setCurrentaction(mCurrentaction);
                                            whiteboardBean.setCurrentpage(mCurrentPage);
                                            whiteboardBean.setSubcommand("openweb");
                                            OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
                                            messageBean.setType("whiteboard");
                                            messageBean.setWhiteboard(whiteboardBean);
                                            if (isTeacher() || mAnchor) {
                                                OpenWebCommandBean openwebBean = new OpenWebCommandBean();
                                                openwebBean.setMessage(messageBean);
                                                String desString = DesCipher.decryptSimple(new Gson().toJson(openwebBean));
                                                mOnGraffitiHandleListener.onWhiteBoardData(desString);
                                            }
                                            // The fresh slide count is stored in the catalog.
                                            for (CatalogBean catalogBean : mH5CatlogLists) {
                                                if (mFileID.equals(catalogBean.getFileId() + "")) {
                                                    catalogBean.setPageNums(mPageNums + "");
                                                }
                                            }
                                            Logger.errorTagged("openandshare", mFileID);
                                            mWebView.initData(Integer.parseInt(mFileID), mCurrentPage, width, height);
                                            mWebView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Logger.errorTagged("swtich1", mCurrentPage + "" + " ," + mCurrentaction + " ," + mPageNums);
                                                    // The jump is posted, so it runs after initData.
                                                    mWebView.loadUrl("javascript:Presentation.JumpToAnim(" + mCurrentaction + "," + mCurrentPage + ",1)");
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }, 200);
                    }
                }
            });

        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * (班课)
     * <p>
     * 上一页 ，下一页
     *
     * @param turnType
     */
    public void turnPage(String turnType, boolean anchor) {
        // The anchor flag is kept for later sends.
        mAnchor = anchor;
        // An empty type only shows a toast.
        if (TextUtils.isEmpty(turnType)) {
            Toast.makeText(mContext, "请选择翻页类型（上一页或下一页）", Toast.LENGTH_SHORT).show();
            return;
        }
        if ("".equals(turnType)) {
            previousPage();
        } else if ("down".equals(turnType)) {
            nextPage();
        } else {
            String webTurnType = "";
            if (!"webprev".equals(turnType)) {
                webTurnType = "";
                if (!"webnext".equals(turnType)) {
                    return;
                }
            }
            webTurnOperate(webTurnType);
        }
    }

    /**
     * （班课）
     * <p>
     * 上传并且 课件接入
     *
     * @param filePath
     * @param fileIdentifiedCode
     * @param listener
     */
    public void uploadAndAttachTextBook(String filePath, String fileIdentifiedCode, final OnUpLoadTextBookListener listener) {
        // Uploads with this room's id, so the file is attached to the room; the output type is
        // "JPG" unless the overload below is given one.
        TextBookApi.upload(filePath, fileIdentifiedCode, mUserID + "", mRoomID + "", "JPG", listener);
    }

    public void uploadAndAttachTextBook(String filePath, String fileIdentifiedCode, String output, final OnUpLoadTextBookListener listener) {
        TextBookApi.upload(filePath, fileIdentifiedCode, mUserID + "", mRoomID + "", output, listener);
    }

    /**
     * (班课)
     * <p>
     * 上传照片
     *
     * @param context
     * @param bitmap
     */
    public void uploadPhoto(Context context, Bitmap bitmap) {
        // Generates a fresh file identifier and hands the upload to PhotoUploader, with
        // uploadHandler for its messages.
        String fileIdentifiedCode = IdGenerator.generateId();

        // 上传图片到服务器
        new PhotoUploader(uploadHandler).upload(context, bitmap, fileIdentifiedCode, mUserID);
    }

    /**
     * （班课）
     * <p>
     * 上传素材
     *
     * @param filePath
     * @param fileIdentifiedCode
     * @param listener
     */
    public void uploadTextBook(String filePath, String fileIdentifiedCode, final OnUpLoadTextBookListener listener) {
        // Uploads with room "0", so the file is not attached to this room.
        TextBookApi.upload(filePath, fileIdentifiedCode, mUserID + "", "0", "JPG", listener);
    }

    public void uploadTextBook(String filePath, String fileIdentifiedCode, String output, final OnUpLoadTextBookListener listener) {
        TextBookApi.upload(filePath, fileIdentifiedCode, mUserID + "", "0", output, listener);
    }

    /**
     * （班课）
     * <p>
     * web 翻页
     */
    public void webJump(int currentpage) {
        // Jumps the presentation to a slide. The jump is posted, but mCurrentPage changes at once;
        // the catalog records the slide with step 0, the page is reported, and host or anchor
        // sends a webturn command with action 0.
        if (isWebModeEnable) {
            final int page = currentpage;
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    mWebView.gotoPage(page);
                }
            });
            mCurrentPage = page;
            mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);

            for (CatalogBean catBean : mH5CatlogLists) {
                if (mFileID.equals("" + catBean.getFileId())) {
                    catBean.setCurrentaction(0);
                    catBean.setCurrentpage(mCurrentPage);
                }
            }
            mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
            if (isTeacher() || mAnchor) {
                String jsonStr = DesCipher.decryptSimple(sendWebTurnCommand(Integer.parseInt(mFileID), mCurrentPage,
                        0));
                mOnGraffitiHandleListener.onWhiteBoardData(jsonStr);
            }
        } else {
            Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * (班课)
     * <p>
     * 跳到某页：网页课件跳页，图片课件翻到该页
     */
    public void turnPage(String turnType, String page, boolean anchor) {
        mAnchor = anchor;
        // page must be a decimal number or Integer.parseInt throws. The web layer jumps to it
        // directly; the image layer accepts only 1 to mPageNums, so with 8 pages "9" is ignored.
        int target = Integer.parseInt(page);
        if (isWebViewShow) {
            webJump(target);
        } else if (target >= 1 && target <= mPageNums) {
            // An empty mFileID is sent as file 0.
            doSendCurrentFilePage(mFileDir, TextUtils.isEmpty(mFileID) ? 0 : Integer.parseInt(mFileID), target, mPageNums);
        }
    }

    /**
     * (班课)
     * <p>
     * 撤销（forward 为 false）或反撤销（true），并把指令发出
     */
    public void backToForward(boolean forward, boolean anchor) {
        mAnchor = anchor;
        // forward redoes and otherwise undoes; an empty result means nothing changed, so nothing
        // is sent.
        String command = forward ? reverseRevocationGraffiti() : revokeGraffiti();
        if (!TextUtils.isEmpty(command)) {
            mOnGraffitiHandleListener.onWhiteBoardData(command);
        }
    }

    /**
     * (班课)
     * <p>
     * 清除当前页的涂鸦，并把清屏指令发出
     */
    public void eraseAll() {
        // Clears the active layer locally, then sends the clear command for the current file and
        // page in either case.
        if (isWebViewShow) {
            mWebView.clearGraffiti(Integer.parseInt(mFileID), mCurrentPage);
        } else if (mGraffitiView != null) {
            mGraffitiView.clear();
        }
        mOnGraffitiHandleListener.onWhiteBoardData(doClearGraffito(mVoucher));
    }

    /**
     * (班课)
     * <p>
     * 在书写与移动/缩放之间切换，返回是否处于书写状态
     */
    public boolean changeGraffitiMode() {
        if (isWebViewShow) {
            // On the web layer it toggles between DRAW and SCALE and returns true when DRAW is now
            // set. On the image layer it flips mIsMovingPic and returns true when writing: moving
            // before the call returns true.
            boolean draw = mWebView.getMode() != DrawableWebView.Mode.DRAW;
            mWebView.setMode(draw ? DrawableWebView.Mode.DRAW : DrawableWebView.Mode.SCALE);
            return draw;
        }
        mIsMovingPic = !mIsMovingPic;
        return !mIsMovingPic;
    }

    /**
     * Class-wide lock state last sent by isLock; it starts unlocked.
     */
    private boolean mWhiteBoardLocked;

    /**
     * (班课)
     * <p>
     * 切换全体白板的锁定状态并发出锁屏指令，发出后返回 true
     */
    public boolean isLock(boolean toggle) {
        // toggle flips the state before sending, and false resends the current state. The method
        // always returns true.
        if (toggle) {
            mWhiteBoardLocked = !mWhiteBoardLocked;
        }
        mOnGraffitiHandleListener.onWhiteBoardData(doSendLockCommand(mWhiteBoardLocked, 0));
        return true;
    }

    /**
     * 重新载入当前页
     */
    public void restore() {
        recoverGraffiti();
    }

    /**
     * (班课)
     * <p>
     * 打开目录中的文件：isDefault 为默认白板（文件 1），否则按目录查文件
     */
    public void filePicture(int currentPage, String fileName, String fileDir, boolean isDefault, boolean anchor) {
        mAnchor = anchor;
        // The default whiteboard is file 1 with 10 pages. Otherwise the last listed file with the
        // same dir supplies the id and page count, and the defaults remain if none matches.
        int fileId = 1;
        int pageNums = 10;
        if (!isDefault && FileInfo_list != null) {
            for (FileInfo info : FileInfo_list) {
                if (info.getFileDir().equals(fileDir)) {
                    fileId = Integer.parseInt(info.getFileID());
                    pageNums = Integer.parseInt(info.getPageNums());
                }
            }
        }
        doSendCurrentFilePage(fileDir, fileId, currentPage, pageNums);
    }

    /**
     * (班课)
     * <p>
     * 上传了音频文件：记下文件名，供之后的音频指令找到本地文件
     */
    public void sendMusicBasicCommand(String fileName) {
        // Does nothing until doPageturn has chosen an audio file id.
        if (mMusicFileId != null) {
            SharedPrefs.put(mContext, "music" + mMusicFileId, fileName);
        }
    }

    /**
     * (班课)
     * <p>
     * 课件转换完成后重新取房间课件（重新解析凭证）
     */
    public void refreshFileCatalog() {
        // Re-runs the server lookup and the whole voucher parse on a new thread. That rebuilds the
        // file lists and returns to page 1 of the first file.
        getDocServer(mVoucher);
    }

    /**
     * Decodes incoming text with DesCipher.decryptFixed and hands it to WhiteBoardPresenter.
     */
    public void whiteBoardProcessData(String jsonStr) {
        String content = DesCipher.decryptFixed(jsonStr);
        try {
            // commands travel as {"message":{"type":"whiteboard","whiteboard":{...}}}; the dispatcher reads the message
            JSONObject wrapped = new JSONObject(content);
            if (wrapped.has("message")) {
                // Text that is not a JSON object, or has no "message" key, is passed on unchanged;
                // a parse error is only logged.
                content = wrapped.getJSONObject("message").toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMsgOrderPresenter.handleMessage(content);
        Logger.infoTagged("",
                "onIMReceiveMessage处理接收到的数据信息" + content);
    }

    /**
     * 中心图片
     */
    private void centrePic() {
        // Called on UP when the finger count is 2; requires a canvas.
        mGraffitiView.centrePic();
    }

    /**
     * @param type 画笔类别
     */
    private void choosePenType(PenType type) {
        mGraffitiView.setPen(type);
    }

    /**
     * 清屏
     * <p>
     * //1.open 弹出一个对话框确认是否清屏
     * //2.close        直接清
     */
    private void clearScreen(boolean isOpen) {
        if (isOpen) {
            new AlertDialog.Builder(mContext)
                    .setTitle("")
                    .setMessage("清屏后不可撤销")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mGraffitiView.clear();
                        }
                    }).setNegativeButton("", null).show();
        } else {
            mGraffitiView.clear();
        }
    }

    /**
     * 获取文档服务器地址
     */
    private void getDocServer(final String peerId) {
        // On a new thread, posts UA, Version and a device-derived key to live/GetServerInfo. On
        // HTTP 200 the response's CountryCode picks one of two server pairs, "CN" or any other,
        // and sets the base URL and the document server.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) new URL(ServerConfig.getApiUrl() + "live/GetServerInfo").openConnection();
                    httpUrlConnection.setRequestMethod("POST");
                    String params = "UA=" + URLEncoder.encode("Android", "UTF-8") + "&Version=" + URLEncoder.encode("2.2", "UTF-8") + "&VerificationKey=" + URLEncoder.encode(DesCipher.encryptWithDeviceId(ServerConfig.deviceId), "UTF-8");
                    httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // params.length() counts characters, which equals the byte count because
                    // URLEncoder output is ASCII.
                    httpUrlConnection.setRequestProperty("Content-Length", "" + params.length());
                    httpUrlConnection.setDoOutput(true);
                    // the verification key is left out of the log
                    Logger.errorTagged("request", params.substring(0, params.indexOf("&VerificationKey=")));
                    OutputStream outputStream = httpUrlConnection.getOutputStream();
                    outputStream.write(params.getBytes());
                    if (httpUrlConnection.getResponseCode() == 200) {
                        String countryCode = StreamUtil.readToString(httpUrlConnection.getInputStream());
                        Logger.errorTagged("whiteboardserver", countryCode);
                        String docServer;
                        String countryStr = new JSONObject(countryCode).getString("CountryCode");
                        if (countryStr.equals("CN")) {
                            ServerConfig.setBaseUrl("http://203.0.113.1");
                            docServer = "http://203.0.113.1:8081/";
                        } else {
                            ServerConfig.setBaseUrl("http://203.0.113.2");
                            docServer = "http://203.0.113.2:8081/";
                        }
                        ServerConfig.setDocServer(docServer);
                    }
                } catch (Exception e) {
                    // Lookup failures are only logged. parsingRoomInfo runs afterwards in every
                    // case, using whatever server settings are then in place.
                    e.printStackTrace();
                }
                // 解析服务器返回的信息
                parsingRoomInfo(peerId);
            }
        }).start();
    }

    /**
     * 重复撤销的数据恢复
     */
    final void doPaintGraffiti(final WhiteBoardBean whiteBoardBean) {
        // Draws a received stroke or shape. For another page, users whose type is not 1 switch to
        // it: the bean is kept in whiteBoardBeanPaint, differentPage is set and that page's image
        // loads, so onReady draws it later. For user type 1, a stroke on another page is not
        // drawn.
        if (whiteBoardBean.getCurrentpage() != mCurrentPage) {
            if (mUserType != 1) {
                differentPage = true;
                String url;
                // File "1" builds its URL without the bean's filedir.
                if ("1".equals(whiteBoardBean.getFileid())) {
                    url = ServerConfig.imageBaseUrl() + "" + "/" + whiteBoardBean.getCurrentpage() + ".jpg";
                } else {
                    url = ServerConfig.imageBaseUrl() + whiteBoardBean.getFiledir() + "/" + whiteBoardBean.getCurrentpage() + ".jpg";
                }
                mCurrentPage = whiteBoardBean.getCurrentpage();
                if (whiteBoardBeanPaint != null) {
                    whiteBoardBeanPaint = null;
                }
                whiteBoardBeanPaint = whiteBoardBean;
                Logger.errorTagged("url", url);
                mLoadImagePresenter.loadImage(url, mCurrentPage);
            }
        } else {
            int objid = whiteBoardBean.getObjid();
            // Without a rect, the bounding box of objdata is computed: points (10,40), (30,20) and
            // (5,25) give left 5, top 20, right 30 and bottom 40. objdata must hold at least one
            // point.
            if (whiteBoardBean.getRect() == null) {
                WhiteBoardBean.RectBean rect = new WhiteBoardBean.RectBean();
                int top = 0;
                int left = 0;
                int bottom = 0;
                int right = 0;
                top = whiteBoardBean.getObjdata().get(0).getY();
                left = whiteBoardBean.getObjdata().get(0).getX();
                bottom = whiteBoardBean.getObjdata().get(0).getY();
                right = whiteBoardBean.getObjdata().get(0).getX();
                for (WhiteBoardBean.ObjdataBean o : whiteBoardBean.getObjdata()) {
                    if (o.getY() < top) {
                        top = o.getY();
                    }
                    if (o.getX() < left) {
                        left = o.getX();
                    }
                    if (o.getY() > bottom) {
                        bottom = o.getY();
                    }
                    if (o.getX() > right) {
                        right = o.getX();
                    }
                }
                rect.setTop(top);
                rect.setLeft(left);
                rect.setBottom(bottom);
                rect.setRight(right);
                whiteBoardBean.setRect(rect);

            }
            // Freehand strokes are drawn as connected segments, each starting where the previous
            // one ended.
            if (whiteBoardBean
                    .getSubcommand()
                    .equals("addobject")
                    && whiteBoardBean.getObjtype().equals("")) {
                float startx = whiteBoardBean.getObjdata().get(0).getX();
                float starty = whiteBoardBean.getObjdata().get(0).getY();
                String mcolor = whiteBoardBean.getColour();
                int linecolor = Color.parseColor(ColorUtils.toHexColor(mcolor));
                Logger.infoTagged("", "color = " + linecolor);
                // The line width is widened by half a unit, so 2 becomes 2.5.
                float linesize = whiteBoardBean.getLinewidth() + 0.5f;
                float stopx;
                float stopy;
                mGraffitiView.setPaintSizePost(linesize);
                // The first segment runs from point 0 to itself; len and i tell the canvas where
                // in the stroke each segment falls.
                for (int i = 0, len = whiteBoardBean.getObjdata().size(); i < len; i++) {
                    stopx = whiteBoardBean.getObjdata().get(i).getX();
                    stopy = whiteBoardBean.getObjdata().get(i).getY();
                    mGraffitiView.setDrawPaint(startx, starty, stopx,
                            stopy, len, i, linecolor, linesize, objid
                    );
                    startx = stopx;
                    starty = stopy;
                }
            } else if (whiteBoardBean
                    .getSubcommand()
                    .equals("addobject")
                    && whiteBoardBean.getShapetype()
                    .equals("emptyrect")) {
                // emptyrect, emptyellipse and line all pass the rect corners, colour and objid to
                // setDrawPaintEmptyRect.
                int color = Color.parseColor(ColorUtils
                        .toHexColor(whiteBoardBean
                                .getColour()));
                float left = whiteBoardBean
                        .getRect().getLeft();
                float top = whiteBoardBean.getRect()
                        .getTop();
                float right = whiteBoardBean
                        .getRect().getRight();
                float bottom = whiteBoardBean
                        .getRect().getBottom();
                mGraffitiView
                        .setDrawPaintEmptyRect(left,
                                top, right, bottom,
                                color, "", null, objid);
            } else if (whiteBoardBean
                    .getSubcommand()
                    .equals("addobject")
                    && whiteBoardBean.getShapetype()
                    .equals("emptyellipse")) {
                int color = Color.parseColor(ColorUtils
                        .toHexColor(whiteBoardBean
                                .getColour()));
                float left = whiteBoardBean
                        .getRect().getLeft();
                float top = whiteBoardBean.getRect()
                        .getTop();
                float right = whiteBoardBean
                        .getRect().getRight();
                float bottom = whiteBoardBean
                        .getRect().getBottom();
                mGraffitiView
                        .setDrawPaintEmptyRect(left,
                                top, right, bottom,
                                color, "", null, objid);
            } else if (whiteBoardBean
                    .getSubcommand()
                    .equals("addobject")
                    && whiteBoardBean.getShapetype()
                    .equals("line")) {
                int color = Color.parseColor(ColorUtils
                        .toHexColor(whiteBoardBean
                                .getColour()));
                float left = whiteBoardBean
                        .getRect().getLeft();
                float top = whiteBoardBean.getRect()
                        .getTop();
                float right = whiteBoardBean
                        .getRect().getRight();
                float bottom = whiteBoardBean
                        .getRect().getBottom();
                mGraffitiView
                        .setDrawPaintEmptyRect(left,
                                top, right, bottom,
                                color, "", null, objid);
            }
        }
    }

    /**
     * 重复撤销文本撤销数据的恢复
     */
    final void doPaintTextGraffiti(final TextWhiteBoardBean.MessageBean messageBean) {
        // Text for another page is handled as in doPaintGraffiti: the message is kept, the page
        // switched and loaded, and onReady draws it. Any pending line stroke is dropped, so only
        // the text replays.
        if (messageBean.getWhiteboard()
                .getCurrentpage() != mCurrentPage) {
            if (mUserType != 1) {
                differentPageText = true;
                String url;
                if (1 == messageBean.getWhiteboard().getFileid()) {
                    url = ServerConfig.imageBaseUrl() + "" + "/" + messageBean.getWhiteboard().getCurrentpage() + ".jpg";
                } else {
                    url = ServerConfig.imageBaseUrl() + messageBean.getWhiteboard().getFiledir() + "/" + messageBean.getWhiteboard().getCurrentpage() + ".jpg";
                }
                if (whiteBoardBeanPaint != null) {
                    whiteBoardBeanPaint = null;
                    differentPage = false;
                }
                whiteBoardBeanTextPaint = messageBean;
                mCurrentPage = messageBean.getWhiteboard().getCurrentpage();
                mLoadImagePresenter.loadImage(url, mCurrentPage);
            }

        } else {
            // On the same page, the text is drawn inside its rect with its font size, colour and
            // object id.
            float top = messageBean.getWhiteboard().getRect().getTop();
            float bottom = messageBean.getWhiteboard().getRect().getBottom();
            float left = messageBean.getWhiteboard().getRect().getLeft();
            float right = messageBean.getWhiteboard().getRect().getRight();
            String str = messageBean.getWhiteboard().getObjdata().getString();
            int size = messageBean.getWhiteboard().getObjdata().getFontsize();
            int textcolor = Color.parseColor(ColorUtils.
                    toHexColor(messageBean.getWhiteboard().getObjdata().getColour()));
            int objid = messageBean.getWhiteboard().getObjid();
            mGraffitiView
                    .setDrawPaintText(left, top,
                            right, bottom, str,
                            textcolor, size, objid);

        }
    }

    /**
     * Builds the canvas for the loaded bitmap. onReady runs once it can draw: it marks isReady,
     * hands the canvas the current file info, restores this page's cached strokes and replays any
     * stroke or text held for this page. onSend forwards the canvas's own commands through
     * DesCipher.
     */
    final void initCreatView() {
        mGraffitiView = new GraffitiView(mContext, mGraffitiBitmap, new GraffitiListener() {
            @Override
            public void onReady() {
                // 画布初始化完成
                isReady = true;

                // The bean gets the current dir and id before being handed over, so the canvas
                // describes the page just loaded.
                if (mWhiteBoardBean != null) {
                    mWhiteBoardBean.setFiledir(mFileDir);
                    mWhiteBoardBean.setFileid(mFileID);
                    mGraffitiView.setWhiteBoardBeanInfo(mWhiteBoardBean);
                }

                // Restores only when a snapshot exists: file "7" on page 2 looks up "7-2", and if
                // several paint messages match, the last one wins.
                if (mWhiteBoardBean != null && !TextUtils.isEmpty(mWhiteBoardBean.getFileid()) && mGraffitiPathPageMap.size() != 0) {
                    String curPageString = mWhiteBoardBean.getFileid();
                    if (mGraffitiPathPageMap.containsKey(curPageString + "-" + String.valueOf(mCurrentPage))) {
                        GraffitiPathPage curGraffitiPathPage = mGraffitiPathPageMap.get(curPageString + "-" + String.valueOf(mCurrentPage));
                        String jsonString = "";
                        for (GraffitiPaintmsgBean paintmsgBean : mGraffitiPaintData) {
                            if (paintmsgBean.getFileId().equals(curPageString + "-" + String.valueOf(mCurrentPage))) {
                                jsonString = paintmsgBean.getPaintMsg();
                            }
                        }
                        mGraffitiView.restoreDrawPath(curGraffitiPathPage.getmPathMap(), jsonString);
                    }
                }

                // mCurrentPage now equals the held stroke's page, so doPaintGraffiti draws it
                // instead of switching pages again.
                if (differentPage) {
                    differentPage = false;
                    mGraffitiView.storeGraffitiLineData(whiteBoardBeanPaint);
                    doPaintGraffiti(whiteBoardBeanPaint);
                }

                if (differentPageText) {
                    differentPageText = false;
                    mGraffitiView.storeGraffitiTextData(whiteBoardBeanTextPaint);
                    doPaintTextGraffiti(whiteBoardBeanTextPaint);
                }
            }

            @Override
            public void onSend(String jsonStr) {
                mOnGraffitiHandleListener.onWhiteBoardData(DesCipher.decryptSimple(jsonStr));
            }
        });
        // Paint size and outside drawing come from the shared GraffitiParams.
        mGraffitiView.setPaintSize(mGraffitiParams.paintSize);
        mGraffitiView.setIsDrawableOutside(mGraffitiParams.drawableOutside);
        mGraffitiLayout.addView(mGraffitiView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The canvas gets the teacher's page so it can compare it with its own.
        mGraffitiView.mTeacherCurrentPage = mTeacherCurrentPage;
        mOnGraffitiHandleListener.onLoadingStatus(true);
        mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        // The touch listener reads mGraffitiView, so it is attached only after the canvas exists.
        initDrawViewListener();
    }

    /**
     * 初始化画板手触效果监听
     */
    private void initDrawViewListener() {
        // Handles pan and pinch on the image layer while in move mode.
        mGraffitiView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        isActionMove = false;
                        mTouchMode++;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        mTouchCentreX = event.getX();
                        mTouchCentreY = event.getY();
                        // Down remembers the start position and the centre point in canvas
                        // coordinates; in move mode, an UP with no MOVE in between counts as a
                        // tap.
                        mToucheCentreXOnGraffiti = (int) mGraffitiView.toX(event.getX());
                        mToucheCentreYOnGraffiti = (int) mGraffitiView.toY(event.getY());
                        mCenterXOnGraffiti = mGraffitiView.toX(mGraffitiView.getWidth() / 2);
                        mCenterYOnGraffiti = mGraffitiView.toY(mGraffitiView.getHeight() / 2);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (mIsMovingPic && !isActionMove) {
                            mOnGraffitiHandleListener.onWhiteBoardOperation(10000, "");
                        }
                        isActionMove = false;
                        if (mTouchMode == 2) {
                            centrePic();
                        }
                        mTouchMode--;
                        mTouchMode = Math.max(0, mTouchMode);
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mTouchMode--;
                        mTouchMode = Math.max(0, mTouchMode);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger sets the pinch baseline distance and scale.
                        mOldDist = spacing(event);
                        mOldScale = mGraffitiView.getScale();
                        mTouchMode++;
                        mTouchLastX = event.getX();
                        mTouchLastY = event.getY();
                        mTouchCentreX = event.getX();
                        mTouchCentreY = event.getY();
                        mToucheCentreXOnGraffiti = (int) mGraffitiView.toX(event.getX());
                        mToucheCentreYOnGraffiti = (int) mGraffitiView.toY(event.getY());
                        mCenterXOnGraffiti = mGraffitiView.toX(mGraffitiView.getWidth() / 2);
                        mCenterYOnGraffiti = mGraffitiView.toY(mGraffitiView.getHeight() / 2);
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Outside move mode, returning false leaves the gesture to the canvas for
                        // writing.
                        if (!mIsMovingPic) {
                            return false;
                        }
                        isActionMove = true;
                        mCenterXOnGraffiti = mGraffitiView.toX(mGraffitiView.getWidth() / 2);
                        mCenterYOnGraffiti = mGraffitiView.toY(mGraffitiView.getHeight() / 2);

                        final float dis;
                        if (mTouchMode >= 2) {
                            mNewDist = spacing(event);
                            dis = (mNewDist - mOldDist);

                            if (Math.abs(event.getX() - mTouchLastX) < mTouchSlop && Math.abs(event.getY() - mTouchLastY) < mTouchSlop) {
                                // 防抖动: 只有当移动超过mTouchSlop才认为是涂鸦
                            } else {
                                // Pans by the finger's movement since the last applied position.
                                mGraffitiView.setTrans(mGraffitiView.getTransX() - (mTouchLastX - event.getX()), mGraffitiView.getTransY() - (mTouchLastY - event.getY()));
                                mTouchLastX = event.getX();
                                mTouchLastY = event.getY();
                            }

                            float scale = mGraffitiView.getScale(), tempScale;
                            if (Math.abs(dis) < 50) {
                                // 防抖动: 双指距离变化需要大于50
                            } else {
                                // Scale step from the distance change: with old and current scale
                                // 1 and distance going from 200 to 300, (1*100*100)/(1*200) + 100
                                // = 150, so the factor is 1.5. The result is capped at mMaxScale.
                                tempScale = (mOldScale * 100f * (mNewDist - mOldDist)) / (mGraffitiView.getScale() * mOldDist) + 100f;
                                tempScale /= 100f;

                                scale *= tempScale;
                                if (scale > mMaxScale) {
                                    scale = mMaxScale;
                                }
                            }

                            mGraffitiView.setScale(scale);

                            // The baseline moves to this step, so each MOVE applies only its own
                            // change.
                            mOldDist = mNewDist;
                            mOldScale = mGraffitiView.getScale();
                        }
                        break;
                }
                return false;// 返回false允许同时处理多个onTouch()
            }
        });
    }

    /**
     * Resolves a file name inside the download folder of external storage. A name whose canonical
     * path leaves that folder, such as "../x.mp3", or one that cannot be resolved returns null.
     * Otherwise baseDir + fileName is returned without canonicalizing, the form used as map keys.
     */
    private static String musicFilePath(String fileName) {
        String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/";
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(baseDir, fileName).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return baseDir + fileName;
    }

    /**
     * Changes device-wide audio state: microphone unmuted and normal audio mode.
     */
    private void initMediaPlayer() {
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        am.setMicrophoneMute(false);
        am.setMode(AudioManager.MODE_NORMAL);
    }

    // 初始化画笔参数
    private void initializeSet() {
        // Defaults for a new canvas are hand pen, hand-write shape and size 3; nothing happens
        // without a canvas.
        if (mGraffitiView == null) {
            return;
        }
        choosePenType(PenType.HAND);
        /**
         * 画笔默认都是自线,线条默认尺寸3
         */
        mGraffitiView.setShape(ShapeType.HAND_WRITE);
        mGraffitiView.setPaintSize(3);
        mGraffitiView.setColor(Color.parseColor(""), "");
    }

    /**
     * Passes -1 when magnification is off, otherwise the shared amplifierScale.
     */
    private void isAmplifierScale(boolean bool) {
        mGraffitiView.setAmplifierScale(bool ? mGraffitiParams.amplifierScale : -1);
    }

    /**
     * True only for a parsed, nonzero host id equal to this user's id; before room info both ids
     * are 0 and the result is false.
     */
    final boolean isTeacher() {
        return mHostID != 0 && mUserID != 0 && mHostID == mUserID;
    }

    private void justDrawOriginal(boolean bool) {
        mGraffitiView.setJustDrawOriginal(bool);
    }

    /**
     * Moves to the next page of the image layer, hiding the web layer first. It stops at
     * mPageNums, so with 10 pages page 10 stays. Host or anchor also sends the page command.
     */
    private void nextPage() {
        Logger.errorTagged("page", mCurrentPage + "||" + mPageNums);
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        if (mCurrentPage >= 0 && mCurrentPage < mPageNums) {
            isTurnPage = true;
            mCurrentPage++;
            // Type 1 users move the teacher's page with their own turns.
            if (mUserType == 1) {
                mTeacherCurrentPage = mCurrentPage;
            }
            final String currentPageUrl = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
            Logger.errorTagged("pagenum", currentPageUrl);
            Logger.infoFor(TAG, "→自己手动翻页地址  " + currentPageUrl);
            mLoadImagePresenter.loadImage(currentPageUrl, mCurrentPage);
            mOnGraffitiHandleListener.onLoadingStatus(false);
            if (isTeacher() || mAnchor) {
                upLoadCurrentTextBook(mFileDir, mCurrentPage);
            }
        }
    }

    /**
     * Opens a single-page image file as page 1 of 1. It remembers the dir under "filedir" + id,
     * loads the image, and sends the open command and the upload notice.
     */
    final void openTeachResourcesImage(String fileID, String fileName, String fileDir) {
        mCurrentPage = 1;
        mFileDir = fileDir;
        mPageNums = 1;
        mFileID = fileID;

        if (mWhiteBoardBean == null) {
            mWhiteBoardBean = new WhiteBoardBean();
        }
        mWhiteBoardBean.setFiledir(fileDir);
        mWhiteBoardBean.setFileid(fileID);
        mWhiteBoardBean.setFilename(fileName);
        SharedPrefs.put(mContext, "filedir" + fileID, fileDir);
        final String currentPageUrl = ServerConfig.imageBaseUrl() + fileDir + "/" + mCurrentPage + ".jpg";
        Logger.errorTagged("uploadimg", currentPageUrl);
        mLoadImagePresenter.loadImage(currentPageUrl, mCurrentPage);
        String str = OpenFileCommand.create(mContext, fileID, fileName, fileDir,
                1);
        String content = DesCipher.decryptSimple(str);
        mOnGraffitiHandleListener.onWhiteBoardData(content);
        mOnGraffitiHandleListener.onWhiteBoardUpLoad(fileID, fileName, fileDir, mCurrentPage, mPageNums);
    }

    /**
     * 解析房间信息：用户、房间、教材与音频文件
     *
     * @param responsestr
     */
    final void parsingRoomInfo(String responsestr) {
        // 获取所有信息
        JSONObject root;
        try {
            // StringDecoder turns the voucher given to the constructor into the room JSON text.
            String str = StringDecoder.decode(responsestr);
            Logger.errorTagged("wbvoucher", str);
            root = new JSONObject(str);
            {
                // UserID, UserName and UserType are required: a missing one throws and ends the
                // whole parse in the catch below. RoomInfo is optional.
                mUserID = root.getInt("UserID");
                mUserName = root.getString("UserName");
                mUserType = root.getInt("UserType");
                if (root.has("RoomInfo")) {
                    JSONObject o = root.getJSONObject("RoomInfo");
                    {
                        mHostID = o.getInt("HostID");
                        mRoomType = o.getInt("RoomType");
                        mRoomID = o.getInt("RoomID");
                        mRoomName = o.getString("RoomName");
                    }
                }
            }// 获取房间消息:教师ID,房间型号(小班房间型号),房间ID,房间名称
            if (mWhiteBoardBean == null) {
                mWhiteBoardBean = new WhiteBoardBean();
            }
            // The lists are recreated on every parse, so refreshFileCatalog replaces rather than
            // appends.
            FileInfo_list = new ArrayList<FileInfo>();
            bookList = new ArrayList<FileInfo>();
            if (root.has("FileInfo")) {
                JSONArray array = root.getJSONArray("FileInfo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    FileInfo fileInfo = new Gson().fromJson(object.toString(), FileInfo.class);
                    FileInfo_list.add(fileInfo);
                    // Each file's dir is saved under "filedir" + id.
                    SharedPrefs.put(mContext, "filedir" + FileInfo_list.get(i).getFileID()
                            , FileInfo_list.get(i).getFileDir());

                    Logger.infoFor(TAG, "" + FileInfo_list.get(i).getFileID() + "---" + FileInfo_list.get(i).getFileDir());
                }
                mp3list = new ArrayList<String>();

                // Audio files, recognised by name, go into mp3list with their names saved under
                // "music" + id, and are downloaded when not already on disk; every other file goes
                // to bookList.
                for (int i = 0; i < FileInfo_list.size(); i++) {
                    //如果是音频文件 下载到指定的文件夹当中去
                    if (FileInfo_list.get(i).getFileName().contains("") ||
                            FileInfo_list.get(i).getFileName().contains(".wav") ||
                            FileInfo_list.get(i).getFileName().contains("")) {
                        String musicBaseUrl = ServerConfig.musicBaseUrl();
                        String url = musicBaseUrl + FileInfo_list.get(i).getFileDir() + "";
                        mp3list.add(FileInfo_list.get(i).getFileID());
                        SharedPrefs.put(mContext, "music" + FileInfo_list.get(i).getFileID()
                                , FileInfo_list.get(i).getFileName());
                        //直接判断文件是否存在
                        String filePath = musicFilePath(FileInfo_list.get(i).getFileName());
                        // Names that musicFilePath rejects are neither checked on disk nor
                        // downloaded.
                        if (filePath == null) {
                            continue;
                        }
                        File file = new File(filePath);
                        Logger.info("filepath " + file.toString());
                        if (!file.exists()) {
                            Logger.error("filepath不存在 要下载");
                            mDownLoadMusicPresenter.download(mContext, url, FileInfo_list.get(i).getFileName());
                        } else {
                            Logger.error("filepath存在 无需下载");
                            mOnGraffitiHandleListener.onLoadingStatus(true);
                        }
                    } else {
                        //如果不是音乐时 才需要添加到bookList
                        bookList.add(FileInfo_list.get(i));
                        mOnGraffitiHandleListener.onLoadingStatus(true);
                    }
                }
                Logger.infoFor(TAG, "" + mp3list.size());
                Logger.info("" + mp3list.size());
                // The first book becomes the open file. With none, the plain whiteboard is used:
                // id "0", an empty dir and 10 pages.
                if (bookList != null && bookList.size() != 0) {
                    mPageNums = Integer.parseInt(bookList.get(0).getPageNums());
                    mFileDir = bookList.get(0).getFileDir();
                    mFileID = bookList.get(0).getFileID();
                    mWhiteBoardBean.setFilename(bookList.get(0).getFileName());
                } else {
                    mFileDir = "";
                    mFileID = "0";
                    mPageNums = 10;
                    mWhiteBoardBean.setFilename("WhiteBoard");
                }
                mWhiteBoardBean.setFiledir(mFileDir);
                mWhiteBoardBean.setCurrentpage(1);
                mWhiteBoardBean.setPagenum(mPageNums);
                mWhiteBoardBean.setFileid(mFileID);
                mRourseUrl = ServerConfig.imageBaseUrl() + mFileDir + "/1.jpg";
            } else {
                mRourseUrl = ServerConfig.defaultUrl;
                mPageNums = 10;
                mFileDir = "";
                mFileID = "0";
                mWhiteBoardBean.setFiledir(mFileDir);
                mWhiteBoardBean.setCurrentpage(1);
                mWhiteBoardBean.setPagenum(mPageNums);
                mWhiteBoardBean.setFileid(mFileID);
                mWhiteBoardBean.setFilename("WhiteBoard");
                mRourseUrl = ServerConfig.imageBaseUrl() + mFileDir + "/1.jpg";
            }
            Logger.info("第一个教材地址fileDir: " + mRourseUrl);
            mCurrentPage = 1;
            Logger.errorTagged("", mRourseUrl);
            List<FileInfo> list = new ArrayList<>();
            mH5CatlogLists = new ArrayList<>();
            // Web files join FileInfo_list too, and each gets a catalog entry at slide 1, step 0.
            if (root.has("HtmlFileInfo")) {
                JSONArray array = root
                        .getJSONArray("HtmlFileInfo");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array
                            .getJSONObject(i);
                    FileInfo fileInfo = new Gson().fromJson(object.toString(), FileInfo.class);
                    list.add(fileInfo);
                    FileInfo_list.add(fileInfo);
                    CatalogBean catBean = new CatalogBean();
                    catBean.setCurrentaction(0);
                    catBean.setFileId(Integer.parseInt(fileInfo.getFileID()));
                    catBean.setFileDir(fileInfo.getFileDir());
                    catBean.setPageNums(fileInfo.getPageNums());
                    catBean.setCurrentpage(1);
                    mH5CatlogLists.add(catBean);
                }
            }
            // With any web file, the first one is opened through openWeb on the UI thread, which
            // needs mContext to be an Activity and web mode enabled. Otherwise page 1 of the open
            // file loads, and its arrival builds the first canvas.
            if (list.size() > 0) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        OpenWebCommandBean.MessageBean messageBean = new OpenWebCommandBean.MessageBean();
                        OpenWebCommandBean.MessageBean.WhiteboardBean whiteboardBean = new OpenWebCommandBean.MessageBean.WhiteboardBean();
                        whiteboardBean.setFilename(mH5CatlogLists.get(0).getFileName());
                        whiteboardBean.setFiledir(mH5CatlogLists.get(0).getFileDir());
                        whiteboardBean.setDocserver(ServerConfig.getDocServer());
                        whiteboardBean.setSubcommand("openweb");
                        whiteboardBean.setCurrentpage(1);
                        whiteboardBean.setCurrentaction(0);
                        whiteboardBean.setPagenum(0);
                        whiteboardBean.setFileid(String.valueOf(mH5CatlogLists.get(0).getFileId()));
                        messageBean.setType("whiteboard");
                        messageBean.setWhiteboard(whiteboardBean);
                        openWeb(messageBean);
                    }
                });
            } else {
                mLoadImagePresenter.loadImage(mRourseUrl, mCurrentPage);
            }


        } catch (Exception e) {

            // Any parse failure is only logged, leaving the fields set so far.
            e.printStackTrace();
        }

    }

    /**
     * Moves back one page on the image layer, and page 1 stays. The sending rule is the same as in
     * nextPage.
     */
    private void previousPage() {
        if (isWebModeEnable) {
            mOnWBModeChangedListener.onWhiteBoardModeChange("IMG");
            isWebViewShow = false;
        }
        if (mCurrentPage <= mPageNums && mCurrentPage > 1) {
            isTurnPage = true;
            mCurrentPage--;
            if (mUserType == 1) {
                mTeacherCurrentPage = mCurrentPage;
            }
            final String currentPageUrl = ServerConfig.imageBaseUrl() + mFileDir + "/" + mCurrentPage + ".jpg";
            Logger.infoFor(TAG, "←自己手动翻页地址  " + currentPageUrl);
            mLoadImagePresenter.loadImage(currentPageUrl, mCurrentPage);
            mOnGraffitiHandleListener.onLoadingStatus(false);
            if (isTeacher() || mAnchor) {
                upLoadCurrentTextBook(mFileDir, mCurrentPage);
            }
        }
    }

    /**
     * 以画布中心点为原点缩放
     *
     * @param v
     */
    private void scalePic(View v) {
        // Starts a repeating zoom for a held button, unless one already runs. The first step runs
        // on a worker thread and later steps every 40 ms on uploadHandler's thread; each step
        // applies mScale through updateScale.
        if (mIsScaling) {
            return;
        }
        mIsScaling = true;
        mScale = mGraffitiView.getScale();

        // 拿到当前相对于屏幕中心点的屏幕位置，除以mScale得出在原图的位置
        mCenterXOnGraffiti = mGraffitiView.toX(mGraffitiView.getWidth() / 2);
        mCenterYOnGraffiti = mGraffitiView.toY(mGraffitiView.getHeight() / 2);
        final Handler handler = uploadHandler;
        // 触摸放大或缩小
        if (zoom == 1) {
            // 尝试限制图片放大大小
            ThreadManager.getInstance().postWorker(new Runnable() {
                @Override
                public void run() {
                    float tempSale = mGraffitiView.getScale();
                    if (tempSale >= mMaxScale) {
                        mIsScaling = false;
                        return;
                    }
                    // Multiplying zoom: mScale is raised to at least 0.85, increased by 0.8 and
                    // multiplied by the current scale, so from scale 1.0 the first step gives 1.8.
                    // The loop ends when a step starts at mMaxScale or above.
                    mScale = (mScale < 0.85f ? 0.85f : mScale);

                    //修正图片的大小
                    mScale += 0.8;
                    //最后的结果是画布当中心是固定不动的
                    mScale = tempSale * mScale;
                    mGraffitiView.setScale(mScale);
                    // 更新scale
                    updateScale();
                    handler.postDelayed(this, TIME_SPAN);
                }
            });

        } else if (zoom == 0) {
            ThreadManager.getInstance().postWorker(new Runnable() {
                @Override
                public void run() {
                    // Additive zoom: 0.4 per step, so 1.0 becomes 1.4, capped at 5.
                    double temp = 100f * mScale + 40;
                    mScale = (float) (temp / 100f);
                    mScale = (mScale > 5f ? 5f : mScale);
                    mGraffitiView.setScale(mScale);
                    updateScale();
                    handler.postDelayed(this, TIME_SPAN);
                }
            });
        }
    }

    /**
     * 负责发送web翻页指令
     */
    final String sendWebTurnCommand(int fileid, int currentpage, int action) {
        // Builds the webturn command JSON for a file, slide and animation step; callers pass it
        // through DesCipher and send it.
        WebTurnCommandBean webTurnCommandBean = new WebTurnCommandBean();
        WebTurnCommandBean.MessageBean messageBean = new WebTurnCommandBean.MessageBean();
        WebTurnCommandBean.MessageBean.WhiteboardBean whiteboardBean = new WebTurnCommandBean.MessageBean.WhiteboardBean();
        whiteboardBean.setFileid(fileid);
        whiteboardBean.setCurrentpage(currentpage);
        whiteboardBean.setCurrentaction(action);
        whiteboardBean.setSubcommand("webturn");
        messageBean.setType("whiteboard");
        messageBean.setWhiteboard(whiteboardBean);
        webTurnCommandBean.setMessage(messageBean);
        return new Gson().toJson(webTurnCommandBean);

    }

    /**
     * Distance between the first two pointers: (0,0) and (30,40) give 50. It needs at least two
     * pointers and is called on POINTER_DOWN and while mTouchMode is 2 or more.
     */
    final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 课件翻页发送指令对方；
     *
     * @param currentpage
     */
    private void upLoadCurrentTextBook(String fileDir, int currentpage) {
        // Builds and sends the page command for the given dir and page, with the current file id
        // and page count; mFileID must be numeric.
        String getCommand = TextBookPageCommand.create(fileDir, Integer.parseInt(mFileID), currentpage, mPageNums);
        String content = DesCipher.decryptSimple(getCommand);
        mOnGraffitiHandleListener.onWhiteBoardData(content);
    }

    /**
     * One Runnable is created lazily and reused. Posted to the main thread, it applies mScale and
     * then sets the translation that keeps mCenterXOnGraffiti and mCenterYOnGraffiti at the view
     * centre.
     */
    final void updateScale() {

        if (null == mUpdateScale) {
            mUpdateScale = new Runnable() {
                @Override
                public void run() {
                    mGraffitiView.setScale(mScale);
                    float middleTransX = mGraffitiView.toTransX(mGraffitiView.getWidth() / 2, mCenterXOnGraffiti);
                    float middleTransY = mGraffitiView.toTransY(mGraffitiView.getHeight() / 2, mCenterYOnGraffiti);
                    mGraffitiView.setTrans(middleTransX, middleTransY);
                }
            };
        }
        ThreadManager.getInstance().postMain(mUpdateScale);
    }

    private Runnable mUpdateScale;

    /**
     * For "webprev" or "webnext" the turn is posted to the web view. 300 ms later the slide is
     * read back, first from the web view and then from CurrentStatus; the catalog entry gets the
     * slide and step, and host or anchor sends a webturn command.
     */
    private void webTurnOperate(String turnType) {
        try {
            if (isWebModeEnable) {
                if ("webprev".equals(turnType)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.prevPage();
                        }
                    });
                } else if ("webnext".equals(turnType)) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.nextPage();
                        }
                    });
                }
                mWebView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Marks a pending turn and adopts the web view's page; type 1 users also
                        // move the teacher's page.
                        isTurnPage = true;
                        mCurrentPage = mWebView.getCurrentPage();
                        if (mUserType == 1) {
                            mTeacherCurrentPage = mCurrentPage;
                        }
                        /*翻页*/
                        mWebView.evaluateJavascript("javascript:Presentation.CurrentStatus()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);
                                    // The slide from CurrentStatus overrides the one just read
                                    // from the web view.
                                    mCurrentPage = jsonObject.getInt("slide");
                                    int step = jsonObject.getInt("step");
                                    mOnGraffitiHandleListener.onPageNumberChange(Integer.parseInt(mFileID), mCurrentPage, mPageNums);
                                    for (CatalogBean catalogBean : mH5CatlogLists) {
                                        if (mFileID.equals(catalogBean.getFileId() + "")) {
                                            catalogBean.setCurrentaction(step);
                                            catalogBean.setCurrentpage(mCurrentPage);
                                        }
                                    }
                                    mWebView.changePage(Integer.parseInt(mFileID), mCurrentPage);

                                    /**
                                     * HTml翻页的处理 和H5翻页的处理
                                     */
                                    if (isTeacher() || mAnchor) {
                                        String ss = sendWebTurnCommand(Integer.valueOf(mFileID), mCurrentPage, step);
                                        String desString = DesCipher.decryptSimple(ss);
                                        Logger.errorTagged("webmsg", ss);
                                        mOnGraffitiHandleListener.onWhiteBoardData(desString);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, 300);
            } else {
                Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
