/*
 * Shows one notice in a WebView and offers the actions that fit it: viewing an attachment,
 * sharing, praising, commenting, or taking a survey. The notice arrives as JSON in the launching
 * Intent. onCreate copies the extras and the parsed entity into fields, and initViews uses those
 * fields to set up the page and decide which buttons are visible. For type 3 or type 0 notices
 * opened as active with zero progress, onCreate also reports a starting progress. Network calls go
 * through one VolleyRequestHelper. Successful progress reports and completed surveys are passed to
 * task-list listeners kept in static holders on other screens. A gesture detector on the page
 * container slides the bottom quick-return bar in and out. Leaving an active notice that is still
 * incomplete asks the user before finishing.
 */
package com.ralrano.model.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.media.PDFOpenHelper;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.modules.NoticeEntityNew;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.ActNoticeWriteDialog;
import com.ralrano.views.BouncyLinearLayout;
import com.ralrano.views.SharedDialog;
import com.google.gson.Gson;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.umeng.socialize.UMShareAPI;

import gikoomlp.core.pdf.PDFGkp;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSAlertInterface.NegativeClickListener;
import ralrano.core.component.MPSAlertInterface.PositiveClickListener;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.MPSWaitDialog.OnDialogCancelListener;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fields are set once in onCreate and initViews, then read by the click handlers and the network
 * callbacks; later changes come only from those callbacks and onActivityResult.
 */
public class ActionNoticePager extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "ActionNoticePager";

	private TextView mNoticeTitle;
	private ImageView mBackBtn, mShareBtn;
	private LinearLayout mWebviewContainer, mQuickReturnView;
	private BouncyLinearLayout contextPager;
	private WebView mWebView;
	private TextView mAttTitle, mSubmitBtnTitle, mTitleCenterText, mCommentCountTv;
	private LinearLayout mSubmitCommentBtn, mSeeAttachmentBtn, mSeeCommentBtn, mPraiseBtn;
	private ImageView mPraiseIcon;
	private TextView mPraiseCountTv;

	/**
	 * Tracks whether the quick-return bar sits at translationY 0. The fling and tap handlers flip
	 * it together with their animation, so it must stay in step with the bar or a gesture would
	 * animate to where the bar already is.
	 */
	private boolean mBarIsShowing = true;
	/**
	 * True when the entity's share_able is non-zero. It controls the share button, whether a PDF
	 * is opened through the .gkp cover lookup, and whether the PDF pager receives a share model.
	 */
	private boolean mNoticeShareable;

	/**
	 * A value of 4 hides the see-comment, praise and submit buttons in initViews, whatever the
	 * question type.
	 */
	private int mNoticeStatus;
	/**
	 * Stays -1 when no entity is parsed. That value matches no branch in initViews and no
	 * back-prompt condition, so the button visibility from the layout is kept and back simply
	 * finishes.
	 */
	private int mNoticeQuestionType = -1;

	/**
	 * Read from the "notice_editable" extra. When false, the praise button is disabled, the submit
	 * button is hidden, taps do not toggle the bar, no starting progress is sent, and back never
	 * prompts.
	 */
	private boolean mIsActive;
	/**
	 * Selects which callback the task listeners receive: onSingleTaskConfigChanged carrying the
	 * ratio and submit id when true, onSingleTaskChanged with mTaskId when false.
	 */
	private boolean mIsFireTask;
	private String mNoticeId;
	private String mTaskId;
	/**
	 * Used as the path segment of the progress PUT, as the key for pending progress in
	 * NetStateService, and as "pdf_id" for the PDF pager.
	 */
	private String mSubmitRatioId;
	private NoticeEntityNew mNoticeEntity;
	private String mNoticeName;
	private String mNoticePic;
	private String mNoticeDes;
	private String mNoticePdf;
	private String mNoticeVideo;

	/**
	 * Sent as the "task" value in praise and comment requests, while mTaskId drives the list
	 * refresh and the submitted-comment key; the two come from different extras.
	 */
	private String mNoticeTask;
	private String mNoticeResult;

	private GestureDetector mGestureDetector;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mDialog;

	/**
	 * The raw entity JSON, passed unchanged to NoticeSurveyActivity so it can parse the notice
	 * itself.
	 */
	private String mJson;

	private boolean mIsPraise;
	/**
	 * Path segment of the praise toggle PUT.
	 */
	private int mPraiseId;
	/**
	 * Kept locally and adjusted by one after each successful toggle, without reading the count
	 * back from the server.
	 */
	private int mPraiseCount = 0;

	private String mCommentText;

	/**
	 * Request code for NoticeSurveyActivity; onActivityResult only treats results carrying this
	 * code as a finished survey.
	 */
	public static final int SURVEY_COMPLETED = 0;

	/**
	 * Progress percentage from the "ratio" extra. A value of 0 triggers the starting report in
	 * onCreate, and 100 suppresses the back prompts. After onCreate, only onActivityResult changes
	 * it, setting it to 100.
	 */
	private int mRatio = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_pager);

		mIsActive = getIntent().getBooleanExtra("notice_editable", false);
		mIsFireTask = getIntent().getBooleanExtra("task_is_fire", false);
		mNoticeId = getIntent().getStringExtra("notice_id");
		mTaskId = getIntent().getStringExtra("task_id");
		mSubmitRatioId = getIntent().getStringExtra("notice_submit_ratio_id");
		mNoticeTask = getIntent().getStringExtra("notice_task");
		mNoticeResult = getIntent().getStringExtra("notice_result");
		mJson = getIntent().getStringExtra("notice_entity");
		mRatio = getIntent().getIntExtra("ratio", 0);

		// Gson returns null for a null JSON string, so a missing "notice_entity" extra leaves
		// every content field at its default and the question type at -1.
		Gson gson = new Gson();
		mNoticeEntity = gson.fromJson(mJson, NoticeEntityNew.class);
		if (null != mNoticeEntity) {
			mNoticeName = mNoticeEntity.getName();
			mNoticePic = mNoticeEntity.getContent_pic();
			// The literal text "null" counts as no picture, so the share code's emptiness checks
			// treat it as absent.
			if ("null".equals(mNoticePic)) {
				mNoticePic = null;
			}
			mNoticeDes = mNoticeEntity.getContent_txt();
			mNoticePdf = mNoticeEntity.getContent_pdf();
			mNoticeVideo = mNoticeEntity.getContent_vid();
			mNoticeQuestionType = mNoticeEntity.getQuestion_type();
			mNoticeStatus = mNoticeEntity.getStatus();
			mNoticeShareable = (mNoticeEntity.getShare_able() != 0);
			NoticeEntityNew.PraiseStatus praiseStatus = mNoticeEntity.getPraise();
			if (null != praiseStatus) {
				mPraiseId = praiseStatus.getId();
				mIsPraise = praiseStatus.isPraise();
				mPraiseCount = praiseStatus.getPraise_number();
			}
		}

		// Created before initViews, because initViews hands this detector to the page container.
		mGestureDetector = new GestureDetector(new WebViewGestureListener());

		initViews();
		initListener();

		// Starting progress for active notices that have none yet: type 3 reports 50 and type 0
		// reports 100. Passing false keeps the page open after the response. For example, an
		// active type 3 notice opened with ratio 0 sends a PUT with ratio "50"; with ratio 30
		// nothing is sent.
		if (mNoticeQuestionType == 3 && mIsActive) {
			if (mRatio == 0) {
				submitRatio(50, false);
			}
		} else if (mNoticeQuestionType == 0 && mIsActive) {
			if (mRatio == 0) {
				submitRatio(100, false);
			}
		}
	}

	protected void initViews() {
		// The helper is tagged with TAG. The wait dialog's cancel action cancels its request, so
		// cancelling the dialog also aborts the call that showed it.
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});

		mWebviewContainer = (LinearLayout) findViewById(R.id.act_notice_webview_container);
		// The WebView is built in code with the application context and added to the container
		// further down; onDestroy detaches and destroys it.
		mWebView = new WebView(getApplicationContext());
		mSubmitCommentBtn = (LinearLayout) findViewById(R.id.act_notice_edit_btn);
		mAttTitle = (TextView) findViewById(R.id.act_notice_att_title);
		mSubmitBtnTitle = (TextView) findViewById(R.id.act_notice_edit_title);
		mAttTitle.setTextColor(AppColorConfig.TEXT_COLOR);
		mSubmitBtnTitle.setTextColor(AppColorConfig.TEXT_COLOR);

		mTitleCenterText = (TextView) findViewById(R.id.title_center_text);
		mNoticeTitle = (TextView) findViewById(R.id.act_notice_title);
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		mShareBtn = (ImageView) findViewById(R.id.act_notice_share_btn);
		mPraiseIcon = (ImageView) findViewById(R.id.act_notice_praise_icon);
		mQuickReturnView = (LinearLayout) findViewById(R.id.act_notice_quickreturn_view);
		mSeeAttachmentBtn = ((LinearLayout) findViewById(R.id.act_notice_see_attachment_btn));
		mPraiseBtn = (LinearLayout) findViewById(R.id.act_notice_edit_praise_btn);
		mPraiseCountTv = (TextView) findViewById(R.id.act_notice_praise_count);
		mSeeCommentBtn = (LinearLayout) findViewById(R.id.act_notice_see_comment_btn);
		contextPager = (BouncyLinearLayout) findViewById(R.id.context_page);
		mCommentCountTv = (TextView) findViewById(R.id.act_notice_comment_count);

		mWebView.getSettings().setJavaScriptEnabled(true); // 设置支持javascript
		mWebView.getSettings().setSupportZoom(true); // 启用或禁用WebView拥有缩放功能,默认为true
		mWebView.getSettings().setBuiltInZoomControls(true); // 设置是否支持变焦
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); // 设置渲染优先级为高
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY); // 设置滚动条在overlay
		mWebView.setHorizontalScrollBarEnabled(false); // 禁止水平滚动条
		// Returning false lets the WebView load clicked links itself instead of handing them to
		// another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
			}
		});
        // Touches on the page container reach WebViewGestureListener through this detector, which
        // is what drives the quick-return bar.
        contextPager.setExtraGestureDetector(mGestureDetector);
		// Consuming the long click stops the WebView's default long-press handling.
		mWebView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

		// Missing content text renders as an empty page. Text starting with "http" (which covers "https") or "ftp"
		// is loaded as a URL. Anything else is rendered directly as UTF-8 HTML with no base URL,
		// so relative links in it have nothing to resolve against.
		if (mNoticeDes != null && (mNoticeDes.startsWith("http") || mNoticeDes.startsWith("ftp"))) { //网络地址
			mWebView.loadUrl(mNoticeDes);
		} else { //纯文本
			mWebView.loadDataWithBaseURL(null, mNoticeDes == null ? "" : mNoticeDes, "text/html", "utf-8", null);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		mWebviewContainer.addView(mWebView, params);

		// The title is shown only when the name is non-empty and is not the literal "null".
		if (!GeneralTools.isEmpty(mNoticeName) && !"null".equals(mNoticeName)) {
			mNoticeTitle.setVisibility(View.VISIBLE);
			mNoticeTitle.setText(mNoticeName);
		} else {
			mNoticeTitle.setVisibility(View.GONE);
		}

		mPraiseCountTv.setText(mPraiseCount + "");
		// The icon reflects the praise state from the entity; togglePraiseStatus swaps it after
		// each successful change.
		mPraiseIcon.setImageResource(mIsPraise ? R.drawable.ic_v4_favorite_active : R.drawable.ic_v4_favorite_normal);

		if (mNoticeQuestionType == 0) { // 普通公告
			mSeeCommentBtn.setVisibility(View.GONE);
			mPraiseBtn.setVisibility(View.GONE);
			mSubmitCommentBtn.setVisibility(View.GONE);
		} else if (mNoticeQuestionType == 1
				|| mNoticeQuestionType == 2) { //调查和考试类公告
			mSubmitBtnTitle.setText(ralrano.core.R.string.act_notice_write_feedback);
			mSeeCommentBtn.setVisibility(View.GONE);
			mPraiseBtn.setVisibility(View.GONE);
			// For survey and exam notices, the submit button shows only while progress is below
			// 100 and the task id plus notice id key is not in the shared set that
			// showDialogWhenCommentSuccessed fills. For example, task "12" with notice "34" gives
			// the key "1234".
			if (mRatio < 100 && !MPSMainPager.mHasSubmitCommentNoticeIds.contains(mTaskId + mNoticeId)) {
				mSubmitCommentBtn.setVisibility(View.VISIBLE);
			} else {
				mSubmitCommentBtn.setVisibility(View.GONE);
			}
		} else if (mNoticeQuestionType == 3) {
			mSubmitBtnTitle.setText(ralrano.core.R.string.act_notice_write_comment);
			mSeeCommentBtn.setVisibility(View.VISIBLE);
			mSubmitCommentBtn.setVisibility(View.VISIBLE);
			mPraiseBtn.setVisibility(View.VISIBLE);
		}

		// Applied after the per-type setup, so an inactive notice never shows the submit button,
		// even for types 1 to 3.
		if (!mIsActive) {
			mPraiseBtn.setClickable(false);
			mSubmitCommentBtn.setVisibility(View.GONE);
		}

		if (hasAttachment()) mSeeAttachmentBtn.setVisibility(View.VISIBLE);
		else mSeeAttachmentBtn.setVisibility(View.GONE);

		// Runs after the active check and overrides both the type and the active settings.
		if (mNoticeStatus == 4) {
			mSeeCommentBtn.setVisibility(View.GONE);
			mPraiseBtn.setVisibility(View.GONE);
			mSubmitCommentBtn.setVisibility(View.GONE);
		}

		// The bar is dropped when both the attachment and submit buttons are gone; the comment and
		// praise buttons are not counted in this check.
		if (mSeeAttachmentBtn.getVisibility() == View.GONE &&
				mSubmitCommentBtn.getVisibility() == View.GONE) {
			mQuickReturnView.setVisibility(View.GONE);
		}

		if (mNoticeShareable) {
			mShareBtn.setVisibility(View.VISIBLE);
		} else {
			mShareBtn.setVisibility(View.GONE);
		}

		// The centred title text is hidden only for type 3 notices.
		if (mNoticeQuestionType == 3) {
			mTitleCenterText.setVisibility(View.GONE);
		} else {
			mTitleCenterText.setVisibility(View.VISIBLE);
		}
	}

	protected void initListener() {
		mBackBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mSeeAttachmentBtn.setOnClickListener(this);
		mPraiseBtn.setOnClickListener(this);
		mSeeCommentBtn.setOnClickListener(this);
		mSubmitCommentBtn.setOnClickListener(this);
	}

	/**
	 * True when either the PDF or the video field is non-empty and not the literal "null".
	 */
	private boolean hasAttachment() {
		return (!GeneralTools.isEmpty(mNoticePdf) && !"null".equals(mNoticePdf))
				|| (!GeneralTools.isEmpty(mNoticeVideo) && !"null".equals(mNoticeVideo));
	}

	/**
	 * Reports progress with a PUT of {"ratio": "<n>"} to host +
	 * "notification/user-task/<mSubmitRatioId>/". On success it notifies the task lists, clears
	 * any pending entry, and finishes the page when mFinish is true. For example, ratio 100 with
	 * id "7" puts "100" to .../notification/user-task/7/.
	 */
	private void submitRatio(final int ratio, final boolean mFinish) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("ratio", String.valueOf(ratio));

		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A null response notifies no listener, leaves the pending entry in place, and
				// does not finish the page, even when mFinish is true.
				if (response == null) {
					return;
				} else {
					// The home search list is refreshed whether or not there is a task id.
					OnTaskRefreshListener refreshListener = MPSHomeSearchPager.listeners.getListener();
					if (null != refreshListener) {
						refreshListener.onTaskRefresh();
					}

					//课程类刷新单个任务
					if (!GeneralTools.isEmpty(mTaskId)) {
						//通知刷新课程列表
						OnSingleTaskChangedListener sListener = MPSTaskFragment.listeners.getListener();
						if (null != sListener) {
							if (mIsFireTask) {
								sListener.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								sListener.onSingleTaskChanged(mTaskId);
							}
						}

						OnSingleTaskChangedListener onSingleTaskChangedListener = MPSTaskFragmentForHomeinns.listeners.getListener();
						if (null != onSingleTaskChangedListener) {
							if (mIsFireTask) {
								onSingleTaskChangedListener.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								onSingleTaskChangedListener.onSingleTaskChanged(mTaskId);
							}
						}

						OnSingleTaskChangedListener onSingleTaskChangedListener2 = MPSTaskFragmentForLvmi.listeners.getListener();
						if (null != onSingleTaskChangedListener2) {
							if (mIsFireTask) {
								onSingleTaskChangedListener2.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								onSingleTaskChangedListener2.onSingleTaskChanged(mTaskId);
							}
						}

						OnSingleTaskChangedListener mineListener = MPSMineFragment.listeners.getListener();
						if (null != mineListener) {
							if (mIsFireTask) {
								mineListener.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								mineListener.onSingleTaskChanged(mTaskId);
							}
						}

						OnSingleTaskChangedListener lvmiListener = MPSClassCourseFragment.listeners.getListener();
						if (null != lvmiListener) {
							if (mIsFireTask) {
								lvmiListener.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								lvmiListener.onSingleTaskChanged(mTaskId);
							}
						}

						OnSingleTaskChangedListener searchListener = TaskSearchPager.listeners.getListener();
						if (null != searchListener) {
							if (mIsFireTask) {
								searchListener.onSingleTaskConfigChanged(false, true, ratio, mSubmitRatioId);
							} else {
								searchListener.onSingleTaskChanged(mTaskId);
							}
						}
					}

                    // Clears any progress queued by an earlier failed report for the same id.
                    NetStateService.removePendingRatio(mSubmitRatioId);
					// True only when called from the back prompts, so the page closes only after
					// the server answers with a non-null response.
					if(mFinish) {
						ActionNoticePager.this.finish();
					}
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
                // On failure the progress is queued as pending under the submit-ratio id. The success
                // path removes the same entry, so both calls must keep using mSubmitRatioId as the key.
                NetStateService.putPendingRatio(mSubmitRatioId,ratio);
			}
		};
		// The id is followed by a trailing slash, e.g. "7/".
		String tail = mSubmitRatioId + "/";
		String url = AppConfig.getHost() + "notification/user-task/" + tail;
		mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Only fling and single tap do anything. Every method returns false, so the detector never
	 * claims a touch and the page's own scrolling still works.
	 */
	class WebViewGestureListener implements OnGestureListener {

		@Override
        public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Compares the start and end Y of the fling. A finger moving up (for example from 800
			// to 300) slides the bar down by its own height to hide it; moving down slides it back
			// to 0. Nothing happens when the bar is gone.
			if (e1 != null && e2 != null && mQuickReturnView.getVisibility() != View.GONE) {
				float offsetY1 = e1.getY();
				float offsetY2 = e2.getY();
				// Each direction runs only when the state differs, so repeated flings the same way
				// do not restart the animation.
				if (offsetY1 > offsetY2 && mBarIsShowing == true) {
					int height = mQuickReturnView.getHeight();
					ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(height);
					mBarIsShowing = false;
				}
				if (offsetY1 < offsetY2 && mBarIsShowing == false) {
					ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
					mBarIsShowing = true;
				}
			}
			return false;
		}

		@Override
        public void onLongPress(MotionEvent e) {

		}

		@Override
        public void onShowPress(MotionEvent e) {

		}

		@Override
        public boolean onSingleTapUp(MotionEvent e) {
			// A tap toggles the bar only on active notices that still have the bar; inactive pages
			// ignore taps.
			if (mIsActive && mQuickReturnView.getVisibility() != View.GONE) {
				if (mBarIsShowing == true) {
					int height = mQuickReturnView.getHeight();
					ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(height);
					mBarIsShowing = false;
				} else {
					ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
					mBarIsShowing = true;
				}
			}
			return false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched on every resume, so the count also updates after returning from the comment
		// page.
		getCommentCount();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent before it is destroyed, and this happens before
		// the superclass teardown.
		mWebviewContainer.removeView(mWebView);
		mWebView.removeAllViews();
		mWebView.destroy();

		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Taps that follow another tap too quickly are dropped, so a double tap cannot start two
		// dialogs or requests.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (v == mSubmitCommentBtn) {
			// Survey and exam notices open NoticeSurveyActivity for a result. onActivityResult
			// then marks the notice complete when it returns RESULT_OK with data.
			if (mNoticeQuestionType == 2 || mNoticeQuestionType == 1) {
				Intent intent = new Intent(ActionNoticePager.this, NoticeSurveyActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("notice_id", mNoticeId);
				bundle.putString("notice_task_id", mTaskId);
				bundle.putString("notice_entity", mJson);
				bundle.putString("notice_result", mNoticeResult);
				bundle.putBoolean("notice_active", mIsActive);
				intent.putExtras(bundle);
				startActivityForResult(intent, SURVEY_COMPLETED);
			} else if (mNoticeQuestionType == 3) {
				//发表评论
				ActNoticeWriteDialog dialog = new ActNoticeWriteDialog(this,
						new ActNoticeWriteDialog.OnCloseListener() {
							@Override
							public void close(Dialog dialog) {
								dialog.dismiss();
							}
						},
						new ActNoticeWriteDialog.OnDoneListener() {
							@Override
							public void done(Dialog dialog, String text) {
								dialog.dismiss();
								// The text is kept in a field so that the retry in
								// showDialogWhenCommentFailed can resend the same comment.
								mCommentText = text;
								submitComment();
							}
						}, ralrano.core.R.string.act_notice_write_comment, ralrano.core.R.string.act_notice_write_comment_hint);
				dialog.show();
			}
		} else if (v == mBackBtn) {
			// This branch repeats onBackPressed, and the two must be changed together. The
			// positive button reports 100 and closes the page once the server replies; the
			// negative one closes without reporting.
			if (mNoticeQuestionType == 3 && mRatio != 100 && mIsActive) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
				builder.setTitle(ralrano.core.R.string.alert_title2);
				builder.setMessage(ralrano.core.R.string.notice_action_content);
				builder.setOnPositiveClickListener(ralrano.core.R.string.notice_action_content_no, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						submitRatio(100, true);
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.notice_action_content_yes, new NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						ActionNoticePager.this.finish();
					}
				});
				builder.create().show();
			} else if ((mNoticeQuestionType == 2 || mNoticeQuestionType == 1)
					&& mRatio < 100 && mIsActive) {
				MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
				builder.setTitle(ralrano.core.R.string.alert_title2);
				builder.setMessage(ralrano.core.R.string.dont_forget_notice_survey);
				builder.setOnPositiveClickListener(ralrano.core.R.string.SUS_CANCEL, new PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						ActionNoticePager.this.finish();
					}
				});
				builder.setOnNegativeClickListener(ralrano.core.R.string.dont_forget_notice_survey_now, new NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(ActionNoticePager.this, NoticeSurveyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("notice_id", mNoticeId);
						bundle.putString("notice_task_id", mTaskId);
						bundle.putString("notice_entity", mJson);
						bundle.putString("notice_result", mNoticeResult);
						bundle.putBoolean("notice_active", mIsActive);
						intent.putExtras(bundle);
						startActivityForResult(intent, SURVEY_COMPLETED);
					}
				});
				builder.create().show();
			} else {
				finish();
			}
		} else if (v == mShareBtn) {
			doShare();
		} else if (v == mSeeAttachmentBtn) {
			seeAttachment();
		} else if (v == mPraiseBtn) {
			// Checked here as well as by setClickable(false) in initViews, so an inactive notice
			// never sends a praise request.
			if (mIsActive) {
				togglePraiseStatus();
			}
		} else if (v == mSeeCommentBtn) {
			//查看评论
			Intent intent = new Intent(this, ActionNoticeCommentPager.class);
			// The comment page receives the notice, both task ids, the status and the active flag,
			// so it can apply the same rules.
			intent.putExtra("notice_id", mNoticeId);
			intent.putExtra("notice_task_id", mTaskId);
			intent.putExtra("notice_task", mNoticeTask);
			intent.putExtra("notice_status", mNoticeStatus);
			intent.putExtra("notice_active", mIsActive);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the sharing SDK first, so share callbacks still arrive when this
		// page started the share.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK survey result carrying data counts. A cancelled survey leaves progress
		// and the buttons unchanged.
		if (requestCode == SURVEY_COMPLETED && resultCode == Activity.RESULT_OK
				&& data != null) {
			//课程类刷新单个任务
			if (!GeneralTools.isEmpty(mTaskId)) {
				//通知刷新课程列表
				OnSingleTaskChangedListener sListener = MPSTaskFragment.listeners.getListener();
				if (null != sListener) {
					if (mIsFireTask) {
						sListener.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						sListener.onSingleTaskChanged(mTaskId);
					}
				}

				OnSingleTaskChangedListener onSingleTaskChangedListener = MPSTaskFragmentForHomeinns.listeners.getListener();
				if (null != onSingleTaskChangedListener) {
					if (mIsFireTask) {
						onSingleTaskChangedListener.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						onSingleTaskChangedListener.onSingleTaskChanged(mTaskId);
					}
				}

				OnSingleTaskChangedListener onSingleTaskChangedListener2 = MPSTaskFragmentForLvmi.listeners.getListener();
				if (null != onSingleTaskChangedListener2) {
					if (mIsFireTask) {
						onSingleTaskChangedListener2.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						onSingleTaskChangedListener2.onSingleTaskChanged(mTaskId);
					}
				}

				OnSingleTaskChangedListener mineListener = MPSMineFragment.listeners.getListener();
				if (null != mineListener) {
					if (mIsFireTask) {
						mineListener.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						mineListener.onSingleTaskChanged(mTaskId);
					}
				}

				OnSingleTaskChangedListener lvmiListener = MPSClassCourseFragment.listeners.getListener();
				if (null != lvmiListener) {
					if (mIsFireTask) {
						lvmiListener.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						lvmiListener.onSingleTaskChanged(mTaskId);
					}
				}

				OnSingleTaskChangedListener searchListener = TaskSearchPager.listeners.getListener();
				if (null != searchListener) {
					if (mIsFireTask) {
						searchListener.onSingleTaskConfigChanged(false, true, 100, mSubmitRatioId);
					} else {
						searchListener.onSingleTaskChanged(mTaskId);
					}
				}
			}

			// Marking the notice complete locally stops the back prompts and hides the submit
			// button without refetching the notice.
			mRatio = 100;
			mSubmitCommentBtn.setVisibility(View.GONE);

			// Hiding the submit button can leave the bar empty, so the same check used in
			// initViews runs again.
			if (mSeeAttachmentBtn.getVisibility() == View.GONE &&
					mSubmitCommentBtn.getVisibility() == View.GONE) {
				mQuickReturnView.setVisibility(View.GONE);
			}
		}
		// The superclass sees the result after the share SDK and this page have handled it.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
        // Same three-way choice as the back button in onClick: incomplete type 3 asks before
        // reporting 100, an incomplete survey or exam reminds the user, and anything else finishes
        // straight away.
        if (mNoticeQuestionType == 3 && mRatio != 100 && mIsActive) {
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.alert_title2);
            builder.setMessage(ralrano.core.R.string.notice_action_content);
            builder.setOnPositiveClickListener(ralrano.core.R.string.notice_action_content_no, new PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    submitRatio(100, true);
                }
            });
            builder.setOnNegativeClickListener(ralrano.core.R.string.notice_action_content_yes, new NegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                    ActionNoticePager.this.finish();
                }
            });
            builder.create().show();
        } else if ((mNoticeQuestionType == 2 || mNoticeQuestionType == 1)
                && mRatio < 100 && mIsActive) {
            MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
            builder.setTitle(ralrano.core.R.string.alert_title2);
            builder.setMessage(ralrano.core.R.string.dont_forget_notice_survey);
            builder.setOnPositiveClickListener(ralrano.core.R.string.SUS_CANCEL, new PositiveClickListener() {
                @Override
                public void onPositiveClick(Dialog dialog) {
                    dialog.dismiss();
                    ActionNoticePager.this.finish();
                }
            });
            builder.setOnNegativeClickListener(ralrano.core.R.string.dont_forget_notice_survey_now, new NegativeClickListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    dialog.dismiss();
                    Intent intent = new Intent(ActionNoticePager.this, NoticeSurveyActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("notice_id", mNoticeId);
                    bundle.putString("notice_task_id", mTaskId);
                    bundle.putString("notice_entity", mJson);
                    bundle.putString("notice_result", mNoticeResult);
                    bundle.putBoolean("notice_active", mIsActive);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, SURVEY_COMPLETED);
                }
            });
            builder.create().show();
        } else {
            finish();
        }
	}

	/**
	 * Chooses the share form by content. A PDF wins over a video, and with neither the notice
	 * shares as text and picture.
	 */
	private void doShare() {
		if (!GeneralTools.isEmpty(mNoticePdf) && !"null".equals(mNoticePdf)) {
			//pdf
			if (GeneralTools.isEmpty(mNoticePic)) {
				//先获取截图
				mDialog.show();
				Listener<JSONObject> listener = new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mDialog.dismiss();

						if (response == null) {
						} else {
							// If the descriptor or its page list is empty, getFirstPagePic returns
							// null and the PDF is shared without a picture.
							PDFGkp mPdfGkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
							mNoticePic = getFirstPagePic(mPdfGkp);
							doSharePdf();
						}
					}
				};

				ErrorListener errorLisenter = new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError e) {
						mDialog.dismiss();
						doSharePdf();
					}
				};
				// The descriptor URL is the PDF URL with ".gkp" appended, e.g. ".../a.pdf" becomes
				// ".../a.pdf.gkp".
				mRequestHelper.getJSONObject4Get(mNoticePdf + ".gkp", AppConfig.HTTP_TIMEOUT, false, listener, errorLisenter);
			} else {
				doSharePdf();
			}
		} else if (!GeneralTools.isEmpty(mNoticeVideo) && !"null".equals(mNoticeVideo)) {
			//视频
			doShareVideo();
		} else {
			//纯图片
			ShareModel sModel = new ShareModel();
			// The plain share carries the name, the picture and the content text as the
			// description; the text may be HTML or a URL, as loaded in initViews.
			sModel.setTitle(mNoticeName);
			sModel.setPic(mNoticePic);
			sModel.setDescription(mNoticeDes);
			sModel.setAppId(AppConfig.getWXShareAppID(AppConfig.getPackage()));
			sModel.setShareLink(SharedDialog.getShareLinkUrl("notice", mNoticeId, mNoticePic));

			ReportParams report = new ReportParams();
			report.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
			report.setId(mNoticeId);
			// The report uses the stored token, falling back to an empty string when there is
			// none.
			report.setToken(Preferences.getString("token", ""));

			SharedDialog sharedDialog = new SharedDialog(this, sModel, report, "notice", null, null);
			sharedDialog.show();
		}
	}

	/**
	 * Builds the first page image path from the descriptor's prefix and the first detail's file
	 * name, e.g. prefix "a/b" with file name "1.jpg" gives "a/b/1.jpg". Returns null when the
	 * descriptor, its gkp, its detail list is missing, or that list is empty.
	 */
	private static String getFirstPagePic(PDFGkp pdfGkp) {
		if (pdfGkp == null || pdfGkp.getGkp() == null || pdfGkp.getGkp().getDetail() == null
				|| pdfGkp.getGkp().getDetail().isEmpty()) {
			return null;
		}
		return pdfGkp.getGkp().getPre() + "/" + pdfGkp.getGkp().getDetail().get(0).getFn();
	}

	private void doSharePdf() {
		ShareModel sModel = new ShareModel();

		sModel.setUrl(mNoticePdf);
		sModel.setTitle(mNoticeName);
		// The picture is set only when one exists, so a PDF whose cover lookup failed is shared
		// with no picture.
		if (!GeneralTools.isEmpty(mNoticePic)) {
			sModel.setPic(mNoticePic);
		}
		sModel.setDescription(mNoticeDes);
		// isPdf 1 here and 0 in the video and player models.
		sModel.setIsPdf(1);
		sModel.setAppId(AppConfig.getWXShareAppID(AppConfig.getPackage()));
		sModel.setShareLink(SharedDialog.getShareLinkUrl("notice", mNoticeId, mNoticePic));

		ReportParams report = new ReportParams();
		report.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
		report.setId(mNoticeId);
		report.setToken(Preferences.getString("token", ""));

		SharedDialog sharedDialog = new SharedDialog(this, sModel, report, "notice", null, null);

		sharedDialog.show();
	}

	private void doShareVideo() {
		ShareModel sModel = new ShareModel();

		sModel.setUrl(mNoticeVideo);
		// Without a notice picture, the picture becomes the video URL with the fixed frame suffix
		// appended.
		if (!GeneralTools.isEmpty(mNoticePic)) {
			sModel.setPic(mNoticePic);
		} else {
			sModel.setPic(mNoticeVideo + "?vframe/jpg/offset/1/w/120/h/80");
		}
		sModel.setTitle(mNoticeName);
		sModel.setDescription(mNoticeDes);
		sModel.setIsPdf(0);
		sModel.setAppId(AppConfig.getWXShareAppID(AppConfig.getPackage()));
		// The share link is built from the model's picture, so it also uses that fallback.
		sModel.setShareLink(SharedDialog.getShareLinkUrl("notice", mNoticeId, sModel.getPic()));

		ReportParams report = new ReportParams();
		report.setReportUrl(AppConfig.getHost() + "social/sharenotice/");
		report.setId(mNoticeId);
		report.setToken(Preferences.getString("token", ""));

		SharedDialog sharedDialog = new SharedDialog(this, sModel, report, "notice", null, null);

		sharedDialog.show();
	}

	/**
	 * Opens the PDF when there is one, otherwise the video; with neither, nothing happens. The
	 * hasAttachment check in initViews keeps the button hidden in that case.
	 */
	private void seeAttachment() {
		if (!GeneralTools.isEmpty(mNoticePdf) && !"null".equals(mNoticePdf)) {
			openPDFDocument(mNoticeId, mNoticePdf);

		} else if (!GeneralTools.isEmpty(mNoticeVideo) && !"null".equals(mNoticeVideo)) {
			// The player gets its own share model, with the picture only when the notice has one
			// and no frame fallback, together with the shareable flag.
			ShareModel sModel = new ShareModel();

			sModel.setUrl(mNoticeVideo);
			if (!GeneralTools.isEmpty(mNoticePic)) {
				sModel.setPic(mNoticePic);
			}
			sModel.setTitle(mNoticeName);
			sModel.setDescription(mNoticeDes);
			sModel.setIsPdf(0);

			Intent intent = new Intent(this, MPSVideoPlayerPager.class);
			Bundle bundle = new Bundle();
			bundle.putString("video_url", mNoticeVideo);
			bundle.putString("play_type", "network");
			bundle.putBoolean("share_able", mNoticeShareable);
			bundle.putString("notice_id", mNoticeId);
			bundle.putSerializable("share_entity", sModel);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * Sends "0" to remove a praise and "1" to add one, along with the notice and task. After a
	 * success code, the state flips and the count moves by one, e.g. praised with 5 sends "0" and
	 * becomes 4, unpraised.
	 */
	private void togglePraiseStatus() {
		mDialog.show();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("praise", mIsPraise ? "0" : "1");
		params.put("notice", mNoticeId);
		params.put("task", mNoticeTask);

		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();

				if (response == null) {
				} else {
					// optInt returns 0 when "code" is missing, so a response without a code is
					// treated as success.
					int code = response.optInt("code");
					if (code == 0) {
						mIsPraise = !mIsPraise;
						if (mIsPraise) {
							mPraiseCount += 1;
							mPraiseCountTv.setText(mPraiseCount + "");
							mPraiseIcon.setImageResource(R.drawable.ic_v4_favorite_active);

							GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_add, Gravity.CENTER);
						} else {
							mPraiseCount -= 1;
							mPraiseCountTv.setText(mPraiseCount + "");
							mPraiseIcon.setImageResource(R.drawable.ic_v4_favorite_normal);
						}
					} else {
						GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
					}

				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				mDialog.dismiss();
				if (e != null && e.networkResponse != null) {
					// A 401 or 403 shows the expired-token alert. Other status codes show nothing,
					// and only a failure with no network response shows the error toast.
					switch (e.networkResponse.statusCode) {
						case 401:
						case 403:
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(
											ActionNoticePager.this);
						default:
							break;
					}
				} else {
					GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.act_notice_praise_error, Gravity.CENTER);
				}
			}
		};

		// The praise record id plus a slash forms the path under "survey/notice/praise/".
		String subUrl = mPraiseId + "/";
		String url = AppConfig.getHost() + "survey/notice/praise/" + subUrl;
		mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Reads the comment count with a GET filtered by notice and task. optInt gives 0 when "count"
	 * is missing, so the label then shows 0.
	 */
	private void getCommentCount() {
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
				} else {
					int count = response.optInt("count");
					mCommentCountTv.setText(count + "");
				}
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				// Apart from the 401 and 403 token alert, failures leave the previous count on
				// screen without a message.
				if (e != null && e.networkResponse != null) {
					switch (e.networkResponse.statusCode) {
						case 401:
						case 403:
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(
											ActionNoticePager.this);
						default:
							break;
					}
				}
			}
		};

		String url = AppConfig.getHost() + "survey/notice/comment/?notice=" + mNoticeId + "&task=" + mNoticeTask;
		mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	/**
	 * Posts the comment as a JSON body with the text, the stored user id (empty if absent), the
	 * notice and the task; the task also goes in the query string.
	 */
	private void submitComment() {
		mDialog.show();
		Map params = new HashMap();
		params.put("comment", mCommentText);
		params.put("user", Preferences.getString("u_id", ""));
		params.put("notice", mNoticeId);
		params.put("task", mNoticeTask);

		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Any response counts as success here, a null one included, so the count is
				// refetched and the success dialog shown.
				mDialog.dismiss();
				getCommentCount();
				showDialogWhenCommentSuccessed();
			}
		};

		ErrorListener errorListener = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				mDialog.dismiss();
				if (e != null && e.networkResponse != null) {
					switch (e.networkResponse.statusCode) {
						case 401:
						case 403:
							LogicUtils.getInstance()
									.showAlertAfterTokenExpired(
											ActionNoticePager.this);
							// Returning after the token alert keeps the retry dialog from
							// appearing on top of it.
							return;
						default:
							break;
					}
				}
				showDialogWhenCommentFailed();
			}
		};

		String url = AppConfig.getHost() + "survey/notice/comment/?task=" + mNoticeTask;
		mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

	private void showDialogWhenCommentFailed() {
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_comment_failed);
		// Retrying calls submitComment again with the same stored text, which shows the wait
		// dialog once more.
		builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				submitComment();
			}
		});
		// With no listener, the negative button just drops the comment.
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}

	private void showDialogWhenCommentSuccessed() {
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();

				// The key is recorded only when the user confirms this dialog; initViews reads the
				// set on later openings to hide the submit button for survey and exam notices.
				MPSMainPager.mHasSubmitCommentNoticeIds.add(mTaskId + mNoticeId);
			}
		});
		builder.create().show();
	}

	/**
	 * A shareable PDF with no picture goes through openPDFAfterGkp, which looks up a cover for the
	 * share model first; otherwise the PDF opens directly.
	 */
	private void openPDFDocument(String pdfId, String pdfUrl) {
		if (mNoticeShareable && GeneralTools.isEmpty(mNoticePic)) {
			openPDFAfterGkp(pdfId, pdfUrl);
		} else {
			openPDF(pdfId, pdfUrl, true);
		}
	}

	/**
	 * Shows the wait dialog and fetches the descriptor with a fixed 10000 timeout. Both callbacks
	 * continue to openPDF, and the dialog is dismissed later by openGkpDocument's callbacks.
	 */
	private void openPDFAfterGkp(final String pdfId, final String baseUrl) {
		mDialog.show();
		Listener<JSONObject> listener = new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response == null) {
				} else {
					PDFGkp gkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
					// A failed parse sets the picture to null, which openGkpDocument then replaces
					// with its own first-page lookup.
					mNoticePic = getFirstPagePic(gkp);
				}
				// On this path the descriptor is fetched a second time by openGkpDocument.
				openPDF(pdfId, baseUrl, false);
			}
		};

		ErrorListener errorLisenter = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				openPDF(pdfId, baseUrl, false);
			}
		};
		mRequestHelper.getJSONObject4Get(baseUrl + ".gkp", 10000, false, listener, errorLisenter);
	}

	private void openPDF(String pdfId, String pdfUrl, boolean isUrl) {
		// An empty id or URL shows a dialog instead of requesting the descriptor.
		if (GeneralTools.isAnyEmpty(pdfUrl, pdfId)) {
			PDFOpenHelper.showDialog(this, ralrano.core.R.string.pdf_params_null);
			return;
		}
		openGkpDocument(pdfId, pdfUrl);
	}

	/**
	 * Fetches the .gkp descriptor and opens MPSPDFImgPager with it. The pager also gets the submit
	 * id and the active flag for progress updates, plus a share model when the notice is
	 * shareable.
	 */
	protected void openGkpDocument(final String id, final String url) {
		final String gkpUrl = url + ".gkp";

		Response.Listener<JSONObject> listener = new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				if (response == null) {
					// A null response only shows a toast; the pager is not opened.
					GeneralTools.showToast(ActionNoticePager.this, ralrano.core.R.string.pdf_params_null);
				} else {
					PDFGkp gkp = GeneralTools.convertJsonToObject(response.toString(), PDFGkp.class);
					// If the descriptor cannot be parsed, nothing opens and no message is shown.
					if (gkp != null) {
						Intent intent = new Intent(ActionNoticePager.this, MPSPDFImgPager.class);
						intent.putExtra("pdf_gkp", gkp);
						intent.putExtra("pdf_update_ratio_flag", mIsActive);
						intent.putExtra("pdf_id", mSubmitRatioId);
						intent.putExtra("pdf_share_able", mNoticeShareable);
						intent.putExtra("pdf_notice_id", mNoticeId);
						if (mNoticeShareable) {
							ShareModel sModel = new ShareModel();
							sModel.setUrl(url);
							sModel.setTitle(mNoticeName);

							String pic = getFirstPagePic(gkp);
							// The notice picture is preferred, and the descriptor's first page is
							// used only when that picture is empty.
							sModel.setPic((!GeneralTools.isEmpty(mNoticePic)) ? mNoticePic : pic);

							sModel.setDescription(mNoticeDes);
							sModel.setIsPdf(1);
							intent.putExtra("pdf_share_entity", sModel);
						}
						startActivity(intent);
					}
				}
			}
		};

		ErrorListener errorLis = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				mDialog.dismiss();
				if (e != null && e.networkResponse != null) {
					mDialog.dismiss();
					// A 401 or 403 shows the token alert. Any other status falls back to
					// PDFOpenHelper opening the PDF URL itself, and a failure with no network
					// response shows the invalid-URL dialog.
					switch (e.networkResponse.statusCode) {
						case 401:
						case 403:
							LogicUtils.getInstance().showAlertAfterTokenExpired(
									ActionNoticePager.this);
							break;
						default:
							PDFOpenHelper.openPDFByUrl(ActionNoticePager.this, url);
							break;
					}
				} else {
					PDFOpenHelper.showDialog(ActionNoticePager.this, ralrano.core.R.string.invalid_url);
				}
			}
		};

		// Uses the shared timeout rather than the fixed 10000 used in openPDFAfterGkp.
		mRequestHelper.getJSONObject4Get(gkpUrl, AppConfig.HTTP_TIMEOUT, false, listener, errorLis);
	}
}
