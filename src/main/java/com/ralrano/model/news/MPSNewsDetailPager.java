/*
 * Shows one news item fetched from the server by its id, with a like control, comments and
 * sharing. onCreate reads the launch extras, initViews builds the views (including a WebView added
 * to a container in code), and initData sends a GET whose success handler, updateView, fills the
 * header, loads the body into the WebView, decides whether commenting and sharing are allowed, and
 * finally calls initShare. togglePraiseStatus (PUT) and submitComment (POST) share the same
 * request helper and wait dialog, and each error handler treats HTTP 401 or 403 as an expired
 * token. A touch listener slides the bottom bar away while scrolling, tracked by mBarIsShowing.
 */
package com.ralrano.model.news;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.ActNoticeWriteDialog;
import com.ralrano.views.SharedDialog;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.socialize.UMShareAPI;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新闻详情页面
 */
public class MPSNewsDetailPager extends BaseActivity implements View.OnClickListener {
    
    private static final String TAG = "MPSNewsDetailPager";
    /**
     * Static reference set to the current page in initViews and read by updateView for date
     * formatting; onDestroy clears it only when it still points at the page being destroyed.
     */
    public static Context mContext;
    private ImageView mBackBtn;
    private MPSWaitDialog mDialog;
    private ImageView mShareBtn;
    private TextView mCommentName;
    private LinearLayout mPraiseBtn;
    private LinearLayout mCommentBtn;
    private ImageView mPraiseIcon;
    private TextView mPraiseCountTv;
    private TextView mCommentCountTv;
    private LinearLayout mWebContainer;
    
    private WebView mWebView;
    private LinearLayout mQuickReturnView;
    /**
     * True while the bottom bar sits at translationY 0. Each hide or show path checks it first, so
     * a running animation is not restarted on every move event.
     */
    private boolean mBarIsShowing = true;
    
    private VolleyRequestHelper mRequestHelper;
    private int mNewsId;
    /**
     * Stays -1 until updateView finds a "praise" object with an "id", and this value is placed in
     * the praise URL as is.
     */
    private int mPraiseId = -1;
    /**
     * Set from the detail response. It controls whether the comment, like and bottom-bar views are
     * visible and whether the gesture listener moves the bar.
     */
    private boolean mCommentAble;
    private boolean mShareAble;
    private boolean mIsPraise;
    private int mPraiseCount;
    private int mCommentCount;
    private String mNewsTitle;
    private String mNewsLable;
    private String mNewsTime;
    private String mNewsThumb;
    private NestedScrollView mScroll;
    private ShareModel mModel;
    private SharedDialog shareDialog;
    private ReportParams reportParams;
    private LinearLayout mRightMenuLay;
    private TextView mNewsTitleTv;
    private TextView mNewsLabelTv;
    private TextView mNewsTimeTv;
    private ImageView mNewsThumbIv;
    /**
     * Taken from the "news_re_start" extra. When true, leaving this page by either back path first
     * starts MPSMainPager.
     */
    private boolean mReStartApp;
    /**
     * Keeps the last text entered in the write dialog, so the retry button in submitComment sends
     * the same text again.
     */
    private String mCommentText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_news_detail_pager);
        Bundle bundle = this.getIntent().getExtras();
        // Without extras, mNewsId stays 0 and the detail URL becomes "news/0/".
        if (bundle != null) {
            mNewsId = bundle.getInt("news_id");
            // The comment count comes from the caller, not from the detail response; updateView
            // shows this value.
            mCommentCount = bundle.getInt("news_comment_count", 0);
            mReStartApp = bundle.getBoolean("news_re_start", false);
        }
        initViews();
        // Must run after initViews, because initData uses mDialog and mRequestHelper, which
        // initViews creates.
        initData(true);
    }
    
    private void initViews() {
        mContext = this;
        // The helper is tagged with this page's TAG. Both the dialog's cancel callback and
        // onDestroy call cancelRequest on it.
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mBackBtn = (ImageView) this.findViewById(R.id.title_back_btn);
        mShareBtn = (ImageView) this.findViewById(R.id.news_share_btn);
        mPraiseIcon = (ImageView) this.findViewById(R.id.news_praise_icon);
        mPraiseBtn = (LinearLayout) this.findViewById(R.id.news_praise_btn);
        mPraiseCountTv = (TextView) this.findViewById(R.id.news_praise_count);
        mCommentName = (TextView) this.findViewById(R.id.news_comment_name);
        mCommentName.setTextColor(AppColorConfig.TEXT_COLOR);
        mCommentBtn = (LinearLayout) this.findViewById(R.id.news_comment_btn);
        mCommentCountTv = (TextView) this.findViewById(R.id.news_comment_count);
        mWebContainer = (LinearLayout) this.findViewById(R.id.news_webview_container);
        mQuickReturnView = (LinearLayout) this.findViewById(R.id.news_edit_bottom_layout);
        mRightMenuLay = (LinearLayout) findViewById(R.id.right_menu_lay);
        
        mBackBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
        mPraiseBtn.setOnClickListener(this);
        mCommentBtn.setOnClickListener(this);
        mQuickReturnView.setOnClickListener(this);
        
        mNewsTitleTv = (TextView) this.findViewById(R.id.news_title);
        mNewsLabelTv = (TextView) this.findViewById(R.id.news_label);
        mNewsTimeTv = (TextView) this.findViewById(R.id.news_time);
        mNewsThumbIv = (ImageView) this.findViewById(R.id.news_thumb);
        
        // Built from the application context and added to mWebContainer at the end of initViews;
        // onDestroy destroys it.
        mWebView = new WebView(getApplicationContext());
        
        mScroll = (NestedScrollView) this.findViewById(R.id.news_page_scroll);
        
        // Compares the oldest batched Y of this move event with the current Y. For example, 500
        // then 480 means the finger moved up, so the bar slides down by its own height and hides.
        // Movement the other way brings it back to 0. The listener returns false, so the scroll
        // view still scrolls.
        mScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only move events carry historical samples; down and up events have none and are
                // ignored here.
                if (event.getHistorySize() > 0) {
                    if (event.getHistoricalY(0) > event.getY()) {
                        if (mBarIsShowing) {
                            int toScrollY = mQuickReturnView.getHeight();
                            ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(
                                    toScrollY);
                            mBarIsShowing = false;
                        }
                    } else {
                        if (!mBarIsShowing) {
                            ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(0);
                            mBarIsShowing = true;
                        }
                    }
                }
                return false;
            }
        });
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Returning false lets the WebView load followed links itself instead of passing them to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            };
        });
        // Consuming the long click stops the WebView's default long-press handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Wrap-content height lets the WebView grow to fit its content inside the outer
        // NestedScrollView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mWebContainer.addView(mWebView, params);
        
    }
    
    /**
     * Writes only the label. mCommentCount is left as it was, so a later updateView shows the
     * launch value again.
     */
    public void refreshCommentCount(int count) {
        mCommentCountTv.setText("" + count);
    }
    
    /**
     * The flag only decides whether the wait dialog is shown. Both callbacks dismiss it either
     * way.
     */
    private void initData(boolean showDialog) {
        if (showDialog) {
            if (mDialog != null) {
                mDialog.show();
            }
        }
        // For example, mNewsId 42 gives the host followed by "news/42/".
        String url = AppConfig.getHost() + "news/" + mNewsId + "/";
        Response.Listener<JSONObject> onSuccessListener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject json) {
                mDialog.dismiss();
                // A null body leaves every view unchanged.
                if (json != null) {
                    updateView(json);
                }
            }
        };
        Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        int code = response.statusCode;
                        // HTTP 401 or 403 shows the expired-token alert. Any other failure just
                        // closes the dialog, with no message.
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSNewsDetailPager.this);
                        }
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, onSuccessListener, onErrorListener);
    }
    
    private void initShare() {
        // When sharing is off, mModel and reportParams are not built here. In that case updateView
        // has already hidden the share button.
        if (mShareAble) {
            reportParams = new ReportParams();
            // Report data for the share-notice endpoint: the news id as a string and the token
            // stored in preferences.
            String service = AppConfig.getHost() + "social/sharenotice/";
            reportParams.setReportUrl(service);
            reportParams.setId(mNewsId + "");
            String token = Preferences.getString("token", "");
            reportParams.setToken(token);
            
            mModel = new ShareModel();
            // Relative path that matches the detail request path.
            mModel.setUrl("news/" + mNewsId + "/");
            mModel.setTitle(mNewsTitle);
            mModel.setDescription(mNewsLable);
            if (mNewsThumb != null) {
                mModel.setPic(mNewsThumb);
            }
            mModel.setAppId(AppConfig.getWXShareAppID(AppConfig.getPackage()));
            // The link is built from the type "news", the id and whatever picture was set on the
            // model above.
            String linkurl = SharedDialog.getShareLinkUrl("news", reportParams.getId(), mModel.getPic());
            mModel.setShareLink(linkurl);
        }
    }
    
    /**
     * Gesture handler that moves the bottom bar only when commenting is allowed. A vertical fling
     * hides or shows the bar, and a single tap toggles it. Every method returns false, so no event
     * is consumed.
     */
    class WebViewGestureListener implements GestureDetector.OnGestureListener {
        
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The first event of a fling can be null, and without both points there is no
            // direction to compare.
            if (e1 == null || e2 == null || !mCommentAble) return false;
            float start = e1.getY();
            float end = e2.getY();
            // A start Y above the end Y means an upward fling, which hides the bar. If start and
            // end are equal, neither branch runs.
            if (start > end) {
                if (mBarIsShowing) {
                    int toScrollY = mQuickReturnView.getHeight();
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(toScrollY);
                    mBarIsShowing = false;
                }
            }
            if (start < end) {
                if (!mBarIsShowing) {
                    ViewPropertyAnimator.animate(mQuickReturnView).setDuration(200).translationY(0);
                    mBarIsShowing = true;
                }
            }
            return false;
        }
        
        @Override
        public void onLongPress(MotionEvent e) {
            
        }
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            
            return false;
        }
        
        @Override
        public void onShowPress(MotionEvent e) {
            
        }
        
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap flips the bar's state with a slower 300 ms animation.
            if (!mCommentAble) return false;
            if (mBarIsShowing) {
                int toScrollY = mQuickReturnView.getHeight();
                ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(toScrollY);
                mBarIsShowing = false;
            } else {
                ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
                mBarIsShowing = true;
            }
            return false;
        }
    }
    
    @Override
    public void onClick(View v) {
        // Repeated taps within the debounce window are dropped, so one tap cannot start two
        // requests or dialogs.
        if (GKUtils.isFastDoubleClick()) return;
        if (v == mBackBtn) {
            // Behaves the same as onBackPressed.
            if (mReStartApp) {
                Intent intent = new Intent(MPSNewsDetailPager.this, MPSMainPager.class);
                startActivity(intent);
            }
            setResult(RESULT_OK);
            finish();
            
        } else if (v == mShareBtn) {
            // A new share dialog is built on each tap from the current mModel and reportParams.
            shareDialog = new SharedDialog(this, mModel, reportParams, "news", null, null);
            shareDialog.show();
            
        } else if (v == mPraiseBtn) {
            togglePraiseStatus();
        } else if (v == mCommentBtn) {
            Intent intent = new Intent(this, MPSNewsCommentPager.class);
            intent.putExtra("news_id", mNewsId);
            startActivity(intent);
        } else if (v == mQuickReturnView) {
            // Tapping the bottom bar opens the write dialog. On done, the text is stored in
            // mCommentText before submitComment reads it.
            final ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(this, new ActNoticeWriteDialog.OnCloseListener() {
                
                @Override
                public void close(Dialog dialog) {
                    dialog.dismiss();
                }
            }, new ActNoticeWriteDialog.OnDoneListener() {
                @Override
                public void done(Dialog dialog, String content) {
                    dialog.dismiss();
                    mCommentText = content;
                    submitComment();
                }
            }, ralrano.core.R.string.act_notice_comment_title, ralrano.core.R.string.act_notice_write_comment_hint);
            dialog.show();
        }
    }
    
    @Override
    public void onBackPressed() {
        // super is not called; the page finishes directly with RESULT_OK after the optional
        // restart of the main page.
        if (mReStartApp) {
            Intent intent = new Intent(MPSNewsDetailPager.this, MPSMainPager.class);
            startActivity(intent);
        }
        setResult(RESULT_OK);
        finish();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any in-flight request of this page once it is gone.
        mRequestHelper.cancelRequest();
        // Closes the wait dialog so it does not outlive the page.
        mDialog.dismiss();
        // A newer detail page may already have replaced the static reference, so it is cleared
        // only when it still points at this page.
        if (mContext == this) {
            mContext = null;
        }
        // The WebView is removed from its child views and destroyed, since it was created in code
        // and this page owns it.
        mWebView.removeAllViews();
        mWebView.destroy();
    }
    
    /**
     * Sends a PUT to "news/praise/<mPraiseId>/" with praise "1" to add a like or "0" to remove
     * one. Local state changes only after a success reply. For example, a count of 5 with no like
     * becomes 6 with the active icon.
     */
    private void togglePraiseStatus() {
        mDialog.show();
        String url = AppConfig.getHost() + "news/praise/" + mPraiseId + "/";
        Map<String, String> params = new HashMap<String, String>();
        params.put("praise", mIsPraise ? "0" : "1");
        Response.Listener<JSONObject> onSuccessListener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject json) {
                mDialog.dismiss();
                if (json != null) {
                    // optInt returns 0 when "code" is missing, so a reply with no code counts as
                    // success.
                    int code = json.optInt("code");
                    if (code == 0) {
                        mIsPraise = !mIsPraise;
                        if (mIsPraise) {
                            mPraiseIcon.setImageResource(R.drawable.ic_v4_favorite_active);
                            mPraiseCount++;
                            mPraiseCountTv.setText("" + mPraiseCount);
                            GeneralTools.showToast(MPSNewsDetailPager.this,
                                    ralrano.core.R.string.act_notice_praise_add, Gravity.CENTER);
                        } else {
                            mPraiseCount--;
                            mPraiseCountTv.setText("" + mPraiseCount);
                            mPraiseIcon.setImageResource(R.drawable.ic_v4_favorite_normal);
                        }
                    } else {
                        GeneralTools.showToast(MPSNewsDetailPager.this,
                                ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
                    }
                }
            }
        };
        Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // An error toast is shown for every failure, and 401 or 403 also shows the
                // expired-token alert.
                GeneralTools.showToast(MPSNewsDetailPager.this, ralrano.core.R.string.act_notice_praise_error,
                        Gravity.CENTER);
                if (error != null) {
                    NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        int code = response.statusCode;
                        if (code == 401 || code == 403) {
                            LogicUtils.getInstance().showAlertAfterTokenExpired(MPSNewsDetailPager.this);
                        }
                    }
                }
            }
        };
        mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, onSuccessListener, onErrorListener);
    }
    
    /**
     * Sends a POST with a JSON body {"comment": mCommentText} to "news/comment/?news=<id>". The
     * result is shown in a one-button dialog, or a two-button retry dialog when no response came
     * back.
     */
    private void submitComment() {
        mDialog.show();
        String url = AppConfig.getHost() + "news/comment/?news=" + mNewsId;
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment", mCommentText);
        Response.Listener<JSONObject> onSuccessListener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject json) {
                mDialog.dismiss();
                if (json != null) {
                    // Only the string code "40201" is treated as rejected input. Any other reply,
                    // including one without a code, is handled as success.
                    String code = json.optString("code");
                    if ("40201".equals(code)) {
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MPSNewsDetailPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.send_question_input_error);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                        builder.create().show();
                    } else {
                        //评论
                        int comment = json.optInt("comment_num");
                        mCommentCountTv.setText("" + comment);
                        MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(MPSNewsDetailPager.this);
                        builder.setTitle(ralrano.core.R.string.dialog_general_title);
                        builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_success);
                        builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
                        builder.create().show();
                    }
                }
            }
        };
        Response.ErrorListener onErrorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // When a status code is present, only 401 or 403 triggers an action and other
                // codes close silently. When no response arrived at all, a retry dialog is offered
                // that calls submitComment again with the same text.
                NetworkResponse response = error != null ? error.networkResponse : null;
                if (response != null) {
                    int code = response.statusCode;
                    if (code == 401 || code == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(MPSNewsDetailPager.this);
                    }
                } else {
                    MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(MPSNewsDetailPager.this);
                    builder.setTitle(ralrano.core.R.string.dialog_general_title);
                    builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_failed);
                    builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again,
                            new MPSAlertInterface.PositiveClickListener() {
                                @Override
                                public void onPositiveClick(Dialog dialog) {
                                    dialog.dismiss();
                                    submitComment();
                                }
                            });
                    builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
                    builder.create().show();
                }
            }
        };
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, onSuccessListener, onErrorListener);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results to the UMeng share SDK so it can finish callbacks from share
        // targets.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
    
    private void updateView(JSONObject json) {
        GeneralTools.dazhi("新闻----" + json.toString());
        // Content that starts with "http" (which also covers "https") or "ftp" is loaded as a URL.
        // Anything else is rendered as inline HTML with a null base URL.
        String file = json.optString("content").trim();
        if (file.startsWith("http") || file.startsWith("ftp")) {
            mWebView.loadUrl(file);
        } else {
            mWebView.loadDataWithBaseURL(null, file, "text/html", "utf-8", null);
        }
        JSONObject praiseObject = json.optJSONObject("praise");
        // Without a "praise" object, the earlier praise id, state and count stay as they were.
        if (praiseObject != null) {
            mPraiseId = praiseObject.optInt("id", -1);
            mIsPraise = praiseObject.optBoolean("praise", false);
            mPraiseCount = praiseObject.optInt("praise_number", 0);
        }
        mPraiseIcon.setImageResource(mIsPraise ? R.drawable.ic_v4_favorite_active
                : R.drawable.ic_v4_favorite_normal);
        mNewsTitle = json.optString("name");
        mNewsLable = json.optString("category_name");
        mNewsTime = json.optString("release_time");
        // An empty release_time falls back to create_time.
        if (TextUtils.isEmpty(mNewsTime)) {
            mNewsTime = json.optString("create_time");
        }
        mNewsThumb = json.optString("big_cover");
        mNewsTitleTv.setText(mNewsTitle);
        mNewsLabelTv.setText(mNewsLable);
        // Date formatting uses the static mContext set in initViews.
        mNewsTimeTv.setText(GKUtils.getFormatDate(mContext, mNewsTime));
        // An empty cover URL shows the loading placeholder instead of requesting an image.
        if (GeneralTools.isEmpty(mNewsThumb)) {
            mNewsThumbIv.setImageResource(R.drawable.display_image_onloading_small);
        } else {
            MPSImageLoader.showHttpImage(mNewsThumb, mNewsThumbIv, true);
        }
        mCommentCountTv.setText("" + mCommentCount);
        mPraiseCountTv.setText("" + mPraiseCount);
        
        // Missing fields default to no comments (false) and no sharing (share_able 0).
        mCommentAble = json.optBoolean("is_comment", false);
        int shareAble = json.optInt("share_able");
        // Sharing needs a non-empty WeChat share app id for this package and share_able equal to
        // 1. For example, share_able 1 with an empty app id still gives false.
        mShareAble = TextUtils.isEmpty(AppConfig.getWXShareAppID(AppConfig.getPackage())) ? false : (shareAble == 1) ? true : false;
        
        // mRightMenuLay is only ever set visible here, never hidden, so it keeps its layout
        // default when both features are off.
        if (mCommentAble) {
            mRightMenuLay.setVisibility(View.VISIBLE);
            mCommentBtn.setVisibility(View.VISIBLE);
            mPraiseBtn.setVisibility(View.VISIBLE);
            mQuickReturnView.setVisibility(View.VISIBLE);
        } else {
            mCommentBtn.setVisibility(View.GONE);
            mPraiseBtn.setVisibility(View.GONE);
            mQuickReturnView.setVisibility(View.GONE);
        }
        
        if (mShareAble) {
            mRightMenuLay.setVisibility(View.VISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
        } else {
            mShareBtn.setVisibility(View.GONE);
        }
        // Runs last because the share model reads mShareAble, mNewsTitle, mNewsLable and
        // mNewsThumb, which are set above.
        initShare();
        
    }
    
}
