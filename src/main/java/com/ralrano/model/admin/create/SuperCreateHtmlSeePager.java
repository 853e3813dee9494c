/*
 * Hosts a web page inside a WebView that is built at runtime, with a header (close, title, share)
 * and a footer (refresh, back, forward). onCreate reads the URL and flags from the Intent, adds a
 * scheme and token query parameters, may report a completion ratio to the server, then builds the
 * share model and the views and loads the page. Pages on the same host as the starting URL can
 * call the "android" bridge to pick or shoot and crop a photo, scan a code or get a location. The
 * results arrive in onActivityResult or onLocationChanged and go back to page functions through
 * javascript: URLs. mPicJson, mImageUri and mPhotoUri carry state from the bridge call that starts
 * a photo flow to the activity results that finish it.
 */
package com.ralrano.model.admin.create;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.admin.content.SuperCreatQRPager;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.AdvancedWebView;
import com.ralrano.views.SharedDialog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.umeng.socialize.UMShareAPI;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSCustom1BDialog;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements OnClickListener for every toolbar button and the empty view, and
 * TencentLocationListener so that this activity itself receives the location updates the page asks
 * for.
 */
public class SuperCreateHtmlSeePager extends BaseActivity
		implements OnClickListener, TencentLocationListener {
	/**
	 * Also used as the request tag for the Volley helper obtained in onCreate.
	 */
	private static final String TAG = SuperCreateHtmlSeePager.class.getSimpleName();

	/**
	 * Read from Intent extras. mUrl is then rewritten in onCreate with a scheme and tokens, and
	 * isSameHost compares page URLs against its host.
	 */
	private String mTitle, mUrl, mDescription, mIcon;
	private ShareModel mShareModel;
	private TextView mCloseBtn, mHtmlTitle;
	private ProgressBar mProgressbar;
	private AdvancedWebView mWebview;
	/**
	 * Set only for KOOKO_PACKAGE and null otherwise; it is passed to every SharedDialog this
	 * activity builds.
	 */
	private OnShareSuccessListener mShareSucessListener;
	/**
	 * Combined with package checks to force the share button hidden when the page was opened from
	 * tools.
	 */
	private boolean isFromTools;
	private ReportParams mShareReportParams;
	private String mShareReportId;
	/**
	 * Starts from the Intent, is cleared for some packages, and is later set from page meta by
	 * showTagValue; it decides share button visibility each time that is refreshed.
	 */
	private boolean mShareable;

	/**
	 * Spins the refresh icon; started by the refresh button and ended on page finish or on a load
	 * error.
	 */
	private ObjectAnimator mRefreshAnimator;
	private ImageView mShareBtn, mRefreshBtn, mPreviousBtn, mNextBtn;
	private RelativeLayout mBottomLayout;
	private LinearLayout mHeadLayout;
	private RelativeLayout mWebViewEmptyView;
	private LinearLayout mWebViewContainer;
	/**
	 * The chapter id forms the path of the ratio request; a non-empty task id makes a successful
	 * report notify the task list listeners; mIsFireTask picks which listener method is called.
	 */
	private String mTaskId;
	private String mChapterId;
	private boolean mIsFireTask;
	/**
	 * mFromCourse reports ratio 100 on open; mFromLightApp reports 50 on open and asks for
	 * confirmation on close or back.
	 */
	private boolean mFromCourse;
	private boolean mFromLightApp;
	private VolleyRequestHelper mRequestHelper;
	private MPSWaitDialog mWaitDialog;

	/**
	 * Set by the error callbacks and cleared before a user-started reload or retry; onPageFinished
	 * reads it to choose between the empty view and the web content.
	 */
	private boolean mLoadUrlError;
	private SharedDialog mShareDialog;

	/**
	 * Two request code families: PHOTOHRAPH, PHOTOCROP and PHOTORESULT serve the older flow
	 * (system crop, bitmap taken from the result extras); PHOTO_CAMERO, PHOTO_ALBUM and
	 * PHOTO_CROP_RESULT serve the newer flow, sized by mPicJson and cropped into mImageUri.
	 */
	public static final int PHOTOHRAPH = 0;// 拍照
	public static final int PHOTORESULT = 2;// 结果
	public static final int PHOTOCROP = 3;// 裁剪
	public static final int PHOTO_CAMERO = 7;// 拍摄
	public static final int PHOTO_ALBUM = 8;// 相册
	public static final int PHOTO_CROP_RESULT = 9;// 裁剪结果
	/**
	 * Set by doImageNext to the temp file; the newer flow uses it as camera output, crop
	 * destination and the file read back after cropping.
	 */
	private Uri mImageUri;
	/**
	 * Static, so every instance of this activity shares it; it is set only in the older camera
	 * branch of choseImg and read when a PHOTOHRAPH result arrives.
	 */
	private static Uri mPhotoUri;// 用于拍照是，指定图片存储地址，
	/**
	 * Both photo flows write to this one file, so a later flow overwrites the image of an earlier
	 * one.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/gikoo_temp.jpg";// 临时的头像文件
	/**
	 * Parsed from the page's uploadImage argument and read for keys from, orientation, landscape,
	 * portrait and accuracy. It is set only in doImageNext, so the PHOTO_CAMERO, PHOTO_ALBUM and
	 * PHOTO_CROP_RESULT branches depend on a flow having started there.
	 */
	private JSONObject mPicJson;

	/**
	 * Stays null until the page first asks for a location, which is why stopTencentLocation checks
	 * it.
	 */
	private TencentLocationManager mLocationManager;
	/**
	 * Fed every touch on the WebView by the touch listener set in initViews.
	 */
	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_create_html_see_pager);

		mTitle = getIntent().getStringExtra("html_title");
		mUrl = getIntent().getStringExtra("html_url");
		mDescription = getIntent().getStringExtra("html_description");
		mIcon = getIntent().getStringExtra("html_icon");
		if (mUrl != null && !mUrl.startsWith("http")) {
			mUrl = "http://" + mUrl;
		}
		boolean append = getIntent().getBooleanExtra("html_append_token", true);
		if (append) {
			if (mUrl.contains("?")) {
				if (!TextUtils.isEmpty(AppConfig.getToken())) {
					mUrl += ("&token=" + AppConfig.getToken());
				}
			} else {
				if (!TextUtils.isEmpty(AppConfig.getToken())) {
					mUrl += ("?token=" + AppConfig.getToken());
				}
			}
		}

		// KOOKO_PACKAGE also gets the stored access token. The separator is chosen after the token
		// step, so when a token was appended it is always "&".
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			if (append) {
				if (!TextUtils.isEmpty(Preferences.getString("kooko_access_token", ""))) {
					mUrl += ((mUrl.contains("?") ? "&" : "?") + "access_token=" + Preferences.getString("kooko_access_token", ""));
				}
			}
		}

		// For KOOKO or TUANWEI builds opened from tools, sharing starts off; for KOOKO the page's
		// own meta can turn it back on through showTagValue.
		isFromTools = getIntent().getBooleanExtra("html_tools", false);
		mShareable = getIntent().getBooleanExtra("html_shareable", false);
		if ((AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.TUANWEI_PACKAGE.equals(AppConfig.getPackage()))
				&& isFromTools) {
			mShareable = false;
		}
		mTaskId = getIntent().getStringExtra("html_task_id");
		mChapterId = getIntent().getStringExtra("html_chapter_id");
		mIsFireTask = getIntent().getBooleanExtra("html_firetask", false);
		mFromCourse = getIntent().getBooleanExtra("html_fromcourse", false);
		mFromLightApp = getIntent().getBooleanExtra("html_fromlightapp", false);
		mShareReportId = getIntent().getStringExtra("html_share_report_id");
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Shown by submitRatio only when needShow is true and dismissed in both response
		// listeners; the cancel callback does nothing.
		mWaitDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				return;
			}
		});

		// 如果是从微课来,设置提交比例为100
		if (mFromCourse) {
			// Neither shows the wait dialog nor finishes. It can run before the views exist
			// because its listeners touch only the wait dialog, the static listeners and finish.
			submitRatio(false, false, 100);
		} else if (mFromLightApp) {
			submitRatio(false, false, 50);
		}

		// Order matters: WebView callbacks write into mShareModel, so it must exist before
		// initViews, and loading needs mWebview from initViews.
		initShareParams();
		initViews();
		loadSafetyUrl(false);
		showExtraBars();
	}

	private void initViews() {
		mWebViewEmptyView = (RelativeLayout) findViewById(R.id.webview_empty_view);
		mWebViewEmptyView.setOnClickListener(this);

		mBottomLayout = (RelativeLayout) findViewById(R.id.html_bottomer);
		mHeadLayout = (LinearLayout) findViewById(R.id.html_header);
		// Created in code and added to the container so that onDestroy can detach it before
		// destroying it.
		mWebview = new AdvancedWebView(this);
		mWebViewContainer = (LinearLayout) findViewById(R.id.html_content_container);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mWebViewContainer.addView(mWebview, layoutParams);

		mGestureDetector = new GestureDetector(new WebViewGestureListener());

		// JavaScript must be on for the injected javascript: URLs and for the two bridges that
		// follow.
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setBuiltInZoomControls(false);
		// "local_obj" only takes share metadata, called by the scripts injected in onPageFinished;
		// "android" exposes device features, each gated by isSameHost.
		mWebview.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		mWebview.addJavascriptInterface(new HandleJSCallback(), "android");
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// In KOOKO tools mode every new page starts with sharing hidden until that page's
				// meta, read on finish, turns it on again.
				if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()) && isFromTools) {
					mShareable = false;
					mShareBtn.setVisibility(mShareable ? View.VISIBLE : View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mRefreshAnimator.end();
				// An error seen earlier in this load keeps the empty view up instead of the
				// blanked page.
				if (mLoadUrlError) {
					mWebViewEmptyView.setVisibility(View.VISIBLE);
					mWebViewContainer.setVisibility(View.GONE);
				} else {
					mWebViewEmptyView.setVisibility(View.GONE);
					mWebViewContainer.setVisibility(View.VISIBLE);
				}
				checkPreviousNextStatus();
				if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()) && isFromTools) {
					String shareLink = "";
					if (url.contains("?")) {
						shareLink = url + "&isshare=1";
					} else {
						shareLink = url + "?isshare=1";
					}
					mShareModel.setShareLink(shareLink);
					// Each script reads the content of a head element by id (userShare, title,
					// thum, url) and passes it to InJavaScriptLocalObj; if an element is missing,
					// querySelector yields null, the script throws in the page, and that callback
					// is not made.
					view.loadUrl(
							"javascript:window.local_obj.showTagValue(document.querySelector('head #userShare').getAttribute('content'));");
					view.loadUrl(
							"javascript:window.local_obj.shareTitle(document.querySelector('head #title').getAttribute('content'));");
					view.loadUrl(
							"javascript:window.local_obj.shareIcon(document.querySelector('head #thum').getAttribute('content'));");
					view.loadUrl(
							"javascript:window.local_obj.shareUrl(document.querySelector('head #url').getAttribute('content'));");
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Flags the error, stops the spin and empties the page body so the WebView's error
				// content is not seen; onPageFinished then swaps in the empty view.
				mLoadUrlError = true;
				mRefreshAnimator.end();
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// The base implementation cancels the load, so the page is not shown over an SSL
				// error.
				super.onReceivedSslError(view, handler, error);
				mLoadUrlError = true;
				mRefreshAnimator.end();
				view.loadUrl("javascript:document.body.innerHTML=\"\"");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// mailto, geo and tel links go to other apps; if no app can open them the page
				// stays as it is. Every other URL loads in this WebView.
				if (url.startsWith("mailto:") || url.startsWith("geo:") || url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// No installed app handles this link; stay on the page.
					}
				} else {
					view.loadUrl(url);
				}
				// Returning true tells the WebView the app handled the URL, including the loadUrl
				// just made.
				return true;
			}
		});

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar hides at 100 and becomes visible again on the first progress value below
				// 100 of the next load.
				if (newProgress == 100) {
					mProgressbar.setVisibility(View.GONE);
				} else {
					if (mProgressbar.getVisibility() == View.GONE) {
						mProgressbar.setVisibility(View.VISIBLE);
					}
					mProgressbar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The page title is used only when the Intent gave no title.
				if (GeneralTools.isEmpty(mTitle)) {
					mHtmlTitle.setText(title);
				}
				// For KOOKO the share title follows the page title each time one is received.
				if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
					mShareModel.setTitle(title);
				}
			}
		});

		mWebview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the WebView still handle every touch for scrolling and
				// links; the detector only observes.
				mGestureDetector.onTouchEvent(event);
				return false;
			}
		});

		mCloseBtn = (TextView) findViewById(R.id.html_close_btn);
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			mCloseBtn.setTextColor(Color.parseColor("#F56F0E"));
		}
		mHtmlTitle = (TextView) findViewById(R.id.html_title_tv);
		mShareBtn = (ImageView) findViewById(R.id.html_share_btn);
		mRefreshBtn = (ImageView) findViewById(R.id.wb_refresh_btn);
		mPreviousBtn = (ImageView) findViewById(R.id.wb_previous_btn);
		mNextBtn = (ImageView) findViewById(R.id.wb_next_btn);
		mProgressbar = (ProgressBar) findViewById(R.id.html_progress_bar);

		// One full turn from 360 to 0 degrees per second, repeating until end() is called.
		mRefreshAnimator = ObjectAnimator.ofFloat(mRefreshBtn, "rotation", 360, 0);
		mRefreshAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mRefreshAnimator.setDuration(1000);

		if (!GeneralTools.isEmpty(mTitle)) {
			mHtmlTitle.setText(mTitle);
		}
		mCloseBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mPreviousBtn.setOnClickListener(this);
		mNextBtn.setOnClickListener(this);
		mShareBtn.setVisibility(mShareable ? View.VISIBLE : View.GONE);

		// After a successful share in KOOKO builds, tells the page to update its share count.
		if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage())) {
			mShareSucessListener = new OnShareSuccessListener() {
				@Override
				public void onSuccess() {
					mWebview.loadUrl("javascript:window.updateShareNum()");
				}
			};
		}
	}

	private boolean isSameHost(String url) {
		String host = mUrl == null ? null : Uri.parse(mUrl).getHost();
		return host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	/**
	 * A reload refreshes the page currently shown, which may differ from the start page after
	 * navigation; otherwise mUrl, with its tokens, is loaded again.
	 */
	private void loadSafetyUrl(boolean isReload) {
		if (isReload) {
			mWebview.reload();
		} else {
			mWebview.loadUrl(mUrl);
		}
	}

	/**
	 * Default share data taken from the Intent; the description falls back to the title when no
	 * description was given.
	 */
	private void initShareParams() {
		mShareModel = new ShareModel();
		mShareModel.setShareLink(mUrl);
		mShareModel.setTitle(mTitle);
		mShareModel.setResourceId(R.drawable.ic_v4_html_share);
		if (!TextUtils.isEmpty(mIcon)) {
			mShareModel.setPic(mIcon);
		}
		if (TextUtils.isEmpty(mDescription)) {
			mShareModel.setDescription(mTitle);
		} else {
			mShareModel.setDescription(mDescription);
		}

		mShareReportParams = new ReportParams();
		// The report goes to the app host plus a fixed path, with the id from the Intent and the
		// token stored in preferences.
		String report_url = AppConfig.getHost() + "social/sharenotice/";
		mShareReportParams.setReportUrl(report_url);
		mShareReportParams.setId(mShareReportId);
		mShareReportParams.setToken(Preferences.getString("token", ""));
	}

	/**
	 * Sends a PUT to "notification/user-task/<chapterId>/" with body {"ratio": ratio}. needShow
	 * shows the wait dialog; needFinish closes the activity after success or failure alike.
	 */
	private void submitRatio(boolean needShow, final boolean needFinish, int ratio) {
		if (needShow) {
			mWaitDialog.show();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// 完成度
		map.put("ratio", ratio);

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				mWaitDialog.dismiss();
				// A non-null response first notifies the home search listener, then, when a task
				// id exists, six task list listeners. Each one is fetched from a static holder and
				// skipped when null.
				if (jsonObject != null) {
					OnTaskRefreshListener homeInnsTaskListener = (OnTaskRefreshListener) MPSHomeSearchPager.listeners
							.getListener();
					if (homeInnsTaskListener != null) {
						homeInnsTaskListener.onTaskRefresh();
					}

					if (!GeneralTools.isEmpty(mTaskId)) {
						// 刷新各个任务页面的列表
						// 任务fragment刷新
						OnSingleTaskChangedListener onSingleTaskChangedListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners
								.getListener();
						if (onSingleTaskChangedListener != null) {
							// Fire tasks report a config change with completion 100 and the
							// chapter id whatever ratio was sent; other tasks only name the
							// changed task.
							if (mIsFireTask) {
								onSingleTaskChangedListener.onSingleTaskConfigChanged(false, true, 100, mChapterId);
							} else {
								onSingleTaskChangedListener.onSingleTaskChanged(mTaskId);
							}
						}

                        OnSingleTaskChangedListener onSingleTaskChangedListenerForHomeInns = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners
                                .getListener();
                        if (onSingleTaskChangedListenerForHomeInns != null) {
                            if (mIsFireTask) {
								onSingleTaskChangedListenerForHomeInns.onSingleTaskConfigChanged(false, true, 100, mChapterId);
                            } else {
								onSingleTaskChangedListenerForHomeInns.onSingleTaskChanged(mTaskId);
                            }
                        }

						OnSingleTaskChangedListener onSingleTaskChangedListenerForLvmi = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners
								.getListener();
						if (onSingleTaskChangedListenerForLvmi != null) {
							if (mIsFireTask) {
								onSingleTaskChangedListenerForLvmi.onSingleTaskConfigChanged(false, true, 100, mChapterId);
							} else {
								onSingleTaskChangedListenerForLvmi.onSingleTaskChanged(mTaskId);
							}
						}

						// 个人任务列表刷新
						OnSingleTaskChangedListener onSingleTaskChangedListener2 = (OnSingleTaskChangedListener) MPSMineFragment.listeners
								.getListener();
						if (onSingleTaskChangedListener2 != null) {
							if (mIsFireTask) {
								onSingleTaskChangedListener2.onSingleTaskConfigChanged(false, true, 100, mChapterId);
							} else {
								onSingleTaskChangedListener2.onSingleTaskChanged(mTaskId);
							}
						}

						// class course列表刷新
						OnSingleTaskChangedListener onSingleTaskChangedListener3 = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners
								.getListener();
						if (onSingleTaskChangedListener3 != null) {
							if (mIsFireTask) {
								onSingleTaskChangedListener3.onSingleTaskConfigChanged(false, true, 100, mChapterId);
							} else {
								onSingleTaskChangedListener3.onSingleTaskChanged(mTaskId);
							}
						}

						// 搜索列表刷新
						OnSingleTaskChangedListener onSingleTaskChangedListener4 = (OnSingleTaskChangedListener) TaskSearchPager.listeners
								.getListener();
						if (onSingleTaskChangedListener4 != null) {
							if (mIsFireTask) {
								onSingleTaskChangedListener4.onSingleTaskConfigChanged(false, true, 100, mChapterId);
							} else {
								onSingleTaskChangedListener4.onSingleTaskChanged(mTaskId);
							}
						}
					}
				}
				// Finishing waits for the response so that the report is not cut off by leaving.
				if (needFinish) {
					finish();
				}
			}

		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mWaitDialog.dismiss();
				if (needFinish) {
					finish();
				}
			}
		};
		String url = AppConfig.getHost() + "notification/user-task/" + mChapterId + "/";
		mRequestHelper.getJSONObject4Put(url, map, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
	}

    private void hiddleExtraBars() {
    }

    private void showExtraBars() {
    }

	/**
	 * Run after every page finish: each history button is clickable and shows its enabled icon
	 * only when the WebView can move that way.
	 */
	private void checkPreviousNextStatus() {
		if (mWebview.canGoBack()) {
			mPreviousBtn.setClickable(true);
			mPreviousBtn.setImageResource(R.drawable.ic_wb_previous_enable);
		} else {
			mPreviousBtn.setClickable(false);
			mPreviousBtn.setImageResource(R.drawable.ic_wb_previous_disable);
		}
		if (mWebview.canGoForward()) {
			mNextBtn.setClickable(true);
			mNextBtn.setImageResource(R.drawable.ic_wb_next_enable);
		} else {
			mNextBtn.setClickable(false);
			mNextBtn.setImageResource(R.drawable.ic_wb_next_disable);
		}
	}

	/**
	 * Exit confirmation for light apps: the positive button reports 100 with the wait dialog and
	 * finishes once the response or error arrives; the negative button finishes without reporting.
	 */
	private void showAlertWhenBack() {
		AlertHelper.show2BAlert(this, ralrano.core.R.string.lightapp_exit_message,
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						submitRatio(true, true, 100);
					}
				}, ralrano.core.R.string.lightapp_exit_positive, new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						finish();
					}
				}, ralrano.core.R.string.lightapp_exit_negative, ralrano.core.R.string.alert_title);
	}

	@Override
	public void onClick(View view) {
		// The double-click guard covers every view this handler serves.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}

		if (view == mCloseBtn) {
			if (mFromLightApp) {
				showAlertWhenBack();
			} else {
				finish();
			}
		} else if (view == mShareBtn) {
			// CRTC builds replace the share data with the current page URL and fixed strings
			// before each share.
			if (AppConfig.CRTC_PACKAGE.equals(AppConfig.getPackage())) {
				String url = mWebview.getUrl();
				mShareModel.setShareLink(url);
				mShareModel.setTitle(this.getString(R.string.crtc_share_title));
				mShareModel.setResourceId(R.drawable.ic_launcher);
				mShareModel.setDescription(this.getString(R.string.crtc_share_content));
			}
			// A new dialog is built on each tap and kept in mShareDialog so that
			// onConfigurationChanged can rebuild it.
			mShareDialog = new SharedDialog(SuperCreateHtmlSeePager.this, mShareModel, mShareReportParams,
					"lightapp", null, mShareSucessListener);
			mShareDialog.show();
		} else if (view == mRefreshBtn) {
			// Reloads the current page; the error flag is cleared first so that onPageFinished
			// shows content unless a new error arrives.
			mRefreshAnimator.start();
			mLoadUrlError = false;
			loadSafetyUrl(true);
		} else if (view == mPreviousBtn || view == mNextBtn) {
			// In KOOKO tools mode, moving through history hides sharing until the next page's meta
			// turns it on.
			if (AppConfig.KOOKO_PACKAGE.equals(AppConfig.getPackage()) && isFromTools) {
				mShareable = false;
				mShareBtn.setVisibility(mShareable ? View.VISIBLE : View.GONE);
			}
			if (view == mPreviousBtn && mWebview.canGoBack()) {
				mWebview.goBack();
			}
			if (view == mNextBtn && mWebview.canGoForward()) {
				mWebview.goForward();
			}
		} else if (view == mWebViewEmptyView) {
			// Retrying from the empty view goes back to the start URL, not the page that failed.
			mLoadUrlError = false;
			loadSafetyUrl(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 三方登录activity回调
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// File chooser results go to AdvancedWebView. Every other result is tried as a scan result
		// first and then matched against the photo request codes. Every result is also handed to
		// the sharing library first.
		if (requestCode == AdvancedWebView.REQUEST_CODE_FILE_PICKER) {
			mWebview.onActivityResult(requestCode, resultCode, data);
		} else {
			// parseActivityResult returns null for any request code other than the scanner's, so
			// photo results skip this block.
			IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if (intentResult != null) {
				String contents = intentResult.getContents();
				// Backslashes are escaped before quotes so the backslashes added for quotes are
				// not doubled again: a'b\c becomes a\'b\\c inside the single-quoted JavaScript
				// string.
				if (!TextUtils.isEmpty(contents)) {
					// 转义后再放入JS字符串
					String escaped = contents.replace("\\", "\\\\").replace("'", "\\'")
							.replace("\n", "\\n").replace("\r", "\\r");
					String url = "javascript:window.BackQrCode('" + escaped + "')";
					mWebview.loadUrl(url);
				}
			}
			// Cancelled pickers, cameras and crops stop here; a scan result was already delivered
			// above whatever the result code.
			if (resultCode != Activity.RESULT_OK) {
				return;
			}
			// Older camera flow: the photo was written to mPhotoUri and now goes to the system
			// crop, returning as PHOTORESULT.
			if (requestCode == PHOTOHRAPH) {
				if (mPhotoUri != null) {
					GeneralTools.cropSystem(mPhotoUri, PHOTORESULT, this);
				}

			} else if (requestCode == PHOTORESULT) {
				// The cropped bitmap comes back in the "data" extra and is sent to the page as a
				// JPEG data URI at quality 80; NO_WRAP Base64 has no quotes or newlines, so it
				// fits the single-quoted JavaScript literal.
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap photo = extras.getParcelable("data");
						String base64 = bitmapToBase64(photo, 80);
						String valueBase64 = "data:image/jpeg;base64," + base64;
						String url = "javascript:window.doImageBack('" + valueBase64 + "')";
						mWebview.loadUrl(url);
					}
				}

			} else if (requestCode == PHOTOCROP) {
				// Older gallery flow: the picked image goes to the system crop, returning as
				// PHOTORESULT.
				if (data != null) {
					Uri mCutPhoto = data.getData();
					GeneralTools.cropSystem(mCutPhoto, PHOTORESULT, this);
				}

			} else if (requestCode == PHOTO_CAMERO) {
				// Crop size comes from mPicJson: orientation 0 uses "landscape", 1 uses
				// "portrait", 2 picks by the captured image's shape, and anything else is 300 by
				// 300. For example, orientation 2 with a 640 by 480 photo gives type 0 and the
				// landscape sizes.
				int width;
				int height;
				int orientation = mPicJson.optInt("orientation");
				if (orientation == 0) {
					JSONObject landscapeInfo = mPicJson.optJSONObject("landscape");
					width = landscapeInfo.optInt("width");
					height = landscapeInfo.optInt("height");
				} else if (orientation == 1) {
					JSONObject portraitInfo = mPicJson.optJSONObject("portrait");
					width = portraitInfo.optInt("width");
					height = portraitInfo.optInt("height");
				} else if (orientation == 2) {
					if (mImageUri != null) {
						if (getImageType(mImageUri) == 0) {
							JSONObject landscapeInfo = mPicJson.optJSONObject("landscape");
							width = landscapeInfo.optInt("width");
							height = landscapeInfo.optInt("height");
						} else {
							JSONObject portraitInfo = mPicJson.optJSONObject("portrait");
							width = portraitInfo.optInt("width");
							height = portraitInfo.optInt("height");
						}
					} else {
						width = 300;
						height = 300;
					}
				} else {
					width = 300;
					height = 300;
				}
				// The camera file is cropped in place: mImageUri is both source and destination.
				GeneralTools.cropSystem(mImageUri, mImageUri, PHOTO_CROP_RESULT, this, width, height);

			} else if (requestCode == PHOTO_ALBUM) {
				// Same size rules as the camera branch, judged on the picked image; the crop reads
				// the picked URI and writes to mImageUri.
				if (data != null) {
					int width;
					int height;
					int orientation = mPicJson.optInt("orientation");
					if (orientation == 0) {
						JSONObject landscapeInfo = mPicJson.optJSONObject("landscape");
						width = landscapeInfo.optInt("width");
						height = landscapeInfo.optInt("height");
					} else if (orientation == 1) {
						JSONObject portraitInfo = mPicJson.optJSONObject("portrait");
						width = portraitInfo.optInt("width");
						height = portraitInfo.optInt("height");
					} else if (orientation == 2) {
						if (data.getData() != null) {
							if (getImageType(data.getData()) == 0) {
								JSONObject landscapeInfo = mPicJson.optJSONObject("landscape");
								width = landscapeInfo.optInt("width");
								height = landscapeInfo.optInt("height");
							} else {
								JSONObject portraitInfo = mPicJson.optJSONObject("portrait");
								width = portraitInfo.optInt("width");
								height = portraitInfo.optInt("height");
							}
						} else {
							width = 300;
							height = 300;
						}

					} else {
						width = 300;
						height = 300;
					}
					GeneralTools.cropSystem(data.getData(), mImageUri, PHOTO_CROP_RESULT, this, width, height);
				}

			} else if (requestCode == PHOTO_CROP_RESULT) {
				// The crop output file is read back; accuracy, read as a string, sets JPEG
				// quality, for example "0.6" gives 60, and "0.95" gives 95, which bitmapToBase64
				// caps at 80.
				if (mImageUri != null) {
					Bitmap bitmap = decodeUriAsBitmap(mImageUri);
					float accuracy = Float.parseFloat(mPicJson.optString("accuracy"));
					int base = (int) (accuracy * 100);
					GeneralTools.dazhi("accuracy-------" + base);
					String base64 = bitmapToBase64(bitmap, base);
					String valueBase64 = "data:image/jpeg;base64," + base64;
					String url = "javascript:window.doImageBack('" + valueBase64 + "')";
					mWebview.loadUrl(url);
				}
			}
		}
	}

	/**
	 * Returns null when the URI cannot be opened; otherwise it returns whatever BitmapFactory
	 * decodes, which is null for data it cannot decode. The stream is closed in every case.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Returns 1 when the image is taller than wide and 0 otherwise, which includes square images
	 * and any failure to load. The full bitmap is decoded only to read its size and is then
	 * recycled.
	 */
	private int getImageType(Uri url) {
		int bitmapType = 0;
		try {
			Bitmap image = MediaStore.Images.Media.getBitmap(getContentResolver(), url);
			if (image.getWidth() < image.getHeight()) {
				bitmapType = 1;
			}
			image.recycle();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bitmapType;
	}

	/**
	 * Returns null for a null bitmap or a failed compression; otherwise a single-line Base64
	 * string of a JPEG.
	 */
	public String bitmapToBase64(Bitmap bitmap, int basePhoto) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				// Quality is capped at 80: a request of 95 gives 80, and 60 stays 60.
				int desire = basePhoto > 80 ? 80 : basePhoto;
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, desire, baos);

				// Closing a ByteArrayOutputStream has no effect on its data, so toByteArray still
				// works after close.
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Passed to SharedDialog and called back after a successful share; only KOOKO builds supply
	 * one.
	 */
	public interface OnShareSuccessListener {
		void onSuccess();
	}

	/**
	 * Landscape turns full screen on and portrait turns it off; an open share dialog is dismissed
	 * and rebuilt with the same data so it is laid out again for the new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setFullScreen(false);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setFullScreen(true);
		}
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
			mShareDialog = null;
			mShareDialog = new SharedDialog(SuperCreateHtmlSeePager.this, mShareModel, mShareReportParams,
					"lightapp", null, mShareSucessListener);
			mShareDialog.show();
		}
	}

	/**
	 * Switches FLAG_FULLSCREEN through the window attributes and adds or clears
	 * FLAG_LAYOUT_NO_LIMITS to match.
	 */
	private void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	/**
	 * Location updates are stopped before teardown so no callback reaches a destroyed WebView.
	 */
	@Override
	protected void onDestroy() {
		stopTencentLocation();
		try {
			// The WebView is detached from its container before destroy; any exception is caught
			// so that super.onDestroy still runs.
			mWebViewContainer.removeView(mWebview);
			mWebview.removeAllViews();
			mWebview.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back never walks WebView history here; only the previous button does that.
		if (mFromLightApp) {
			showAlertWhenBack();
		} else {
			finish();
		}
	}

	/**
	 * Only onScroll acts: a finger moving up (y1 greater than y2) while mTitlebarIsShowing is true
	 * calls hiddleExtraBars, and moving down while it is false calls showExtraBars. Every method
	 * returns false, so the detector never consumes a gesture.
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
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Either event may be null, so the comparison is skipped then.
			if (e1 == null || e2 == null) {
				return false;
			}
			float y1 = e1.getY();
			float y2 = e2.getY();
			if (y1 > y2 && mTitlebarIsShowing) {
				hiddleExtraBars();
			}
			if (y1 < y2 && !mTitlebarIsShowing) {
				showExtraBars();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}
	}

	/**
	 * 提供在html层调用native代码的方法
	 */
	public class HandleJSCallback {
		/**
		 * Bridge calls arrive on a WebView background thread, so each method moves its work to the
		 * UI thread, where mWebview.getUrl() may be read. Calls from a page whose host differs
		 * from mUrl's host are ignored without notice.
		 */
		@JavascriptInterface
		public void uploadImage(final String pic) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSameHost(mWebview.getUrl())) {
						doImageNext(pic);
					}
				}
			});
		}

		/**
		 * Opens the scanner; the scanned text comes back through window.BackQrCode from
		 * onActivityResult.
		 */
		@JavascriptInterface
		public void openQrcode() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSameHost(mWebview.getUrl())) {
						scanQRcode();
					}
				}
			});
		}

		/**
		 * Starts the older photo flow, whose result reaches the page at quality 80 through
		 * window.doImageBack.
		 */
		@JavascriptInterface
		public void choseLocalImg() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSameHost(mWebview.getUrl())) {
						choseImg(false);
					}
				}
			});
		}

		/**
		 * Asks for one location fix; the answer reaches the page through window.doLocationBack
		 * from onLocationChanged.
		 */
		@JavascriptInterface
		public void getLocation() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isSameHost(mWebview.getUrl())) {
						startTencentLocation();
					}
				}
			});
		}
	}

	/**
	 * Status changes of the location provider are ignored.
	 */
	@Override
	public void onStatusUpdate(String name, int status, String desc) {

	}

	/**
	 * Starts the newer photo flow from the page's JSON; "from" 0 opens the gallery, 1 the camera
	 * and 2 the chooser dialog. Other values do nothing, and a missing "from" reads as 0.
	 */
	private void doImageNext(String param) {
		// Set before anything else so that the camera output and crop target are ready whichever
		// source is chosen.
		mImageUri = Uri.parse(IMAGE_FILE_LOCATION);
		try {
			if (!TextUtils.isEmpty(param)) {
				mPicJson = new JSONObject(param);
				// Empty or malformed JSON shows a toast instead of opening a picker.
				int souce = mPicJson.optInt("from");
				if (souce == 0) {
					GeneralTools.getPicFromGallery(this, PHOTO_ALBUM);
				} else if (souce == 1) {
					GeneralTools.getPicFromCamera(this, mImageUri, PHOTO_CAMERO);
				} else if (souce == 2) {
					choseImg(true);
				}
			} else {
				Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "参数传递错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Scans all code formats with SuperCreatQRPager as the capture screen and the orientation
	 * unlocked; the result arrives in onActivityResult.
	 */
	private void scanQRcode() {
		IntentIntegrator integrator = new IntentIntegrator(this);
		integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
		integrator.setPrompt("将二维码/条码放入框内，即可自动扫描");
		integrator.setOrientationLocked(false);
		integrator.setCaptureActivity(SuperCreatQRPager.class);
		integrator.initiateScan();
	}

	/**
	 * isNewer chooses the request code family: true uses PHOTO_ALBUM or PHOTO_CAMERO with
	 * mImageUri, false uses PHOTOCROP or PHOTOHRAPH with mPhotoUri.
	 */
	private void choseImg(final boolean isNewer) {
		View view = LayoutInflater.from(this).inflate(R.layout.v4_change_head_dialog, null);
		TextView fromGallery = (TextView) view.findViewById(R.id.from_gallery_btn);
		TextView fromCamare = (TextView) view.findViewById(R.id.from_camare_btn);

		MPSCustom1BDialog.Builder builder = new MPSCustom1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.setting_user_selecte_head_photo);
		builder.setCustomView(view);
		// The single button only closes the dialog, acting as cancel.
		builder.setOnPositiveClickListener(ralrano.core.R.string.alert_no1, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
			}
		});

		final MPSCustom1BDialog dialog = builder.create();
		dialog.show();

		fromGallery.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (GKUtils.isFastDoubleClick()) {
					return;
				}

				dialog.dismiss();
				// Each choice dismisses the dialog before opening the picker.
				if (isNewer) {
					GeneralTools.getPicFromGallery(SuperCreateHtmlSeePager.this, PHOTO_ALBUM);
				} else {
					GeneralTools.getPicFromGallery(SuperCreateHtmlSeePager.this, PHOTOCROP);
				}
			}
		});

		fromCamare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (GKUtils.isFastDoubleClick()) {
					return;
				}

				dialog.dismiss();
				// The newer camera path writes to mImageUri, which doImageNext has already set.
				if (isNewer) {
					GeneralTools.getPicFromCamera(SuperCreateHtmlSeePager.this, mImageUri, PHOTO_CAMERO);
				} else {
					mPhotoUri = Uri.parse(IMAGE_FILE_LOCATION);
					GeneralTools.getPicFromCamera(SuperCreateHtmlSeePager.this, mPhotoUri, PHOTOHRAPH);
				}
			}
		});
	}

	/**
	 * The activity itself is the listener; any exception is caught, and then the page gets no
	 * location answer.
	 */
	private void startTencentLocation() {
		try {
			mLocationManager = TencentLocationManager.getInstance(this);
			TencentLocationRequest request = TencentLocationRequest.create();
			request.setRequestLevel(3);
			// Ten seconds between updates, though onLocationChanged removes updates after the
			// first callback.
			request.setInterval(10000);
			if (mLocationManager != null) {
				mLocationManager.requestLocationUpdates(request, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when location was never started.
	 */
	private void stopTencentLocation() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	/**
	 * Sends the coordinates as JSON to window.doLocationBack, for example
	 * {"latitude":31.2,"longitude":121.5}; the JSON uses only double quotes, so it fits the
	 * single-quoted JavaScript string.
	 */
	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
		double latitude = 0;
		double longitude = 0;
		// Only error code 0 takes real coordinates; any other code sends 0 and 0.
		if (error == 0) {
			latitude = tencentLocation.getLatitude();
			longitude = tencentLocation.getLongitude();
		}
		try {
			JSONObject obj = new JSONObject();
			obj.put("latitude", latitude);
			obj.put("longitude", longitude);
			final String url = "javascript:window.doLocationBack('" + obj.toString() + "')";
			// Posting to the WebView runs the loadUrl on the UI thread whatever thread delivered
			// the callback.
			mWebview.post(new Runnable() {
				@Override
				public void run() {
					mWebview.loadUrl(url);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Stops after the first callback, so each getLocation call yields one answer.
		stopTencentLocation();
	}

	/**
	 * Scroll like interface assistance
	 **/
	private boolean mTitlebarIsShowing = true;

	/**
	 * Called by the scripts injected in onPageFinished, on a bridge thread; only the visibility
	 * change is posted to the UI thread.
	 */
	final class InJavaScriptLocalObj {
		@JavascriptInterface
		public void showTagValue(String tag) {
			if (GeneralTools.isEmpty(tag)) {
				mShareable = false;
			} else {
				// Only the exact value "share=1" turns sharing on.
				if ("share=1".equals(tag)) {
					mShareable = true;
				} else {
					mShareable = false;
				}
			}
			SuperCreateHtmlSeePager.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mShareBtn.setVisibility(mShareable ? View.VISIBLE : View.GONE);
				}
			});
		}

		@JavascriptInterface
		public void shareTitle(String title) {
			GeneralTools.dazhi("截取到分享Description--" + title);
			if (!GeneralTools.isEmpty(title)) {
				mShareModel.setDescription(title);
			}
		}

		@JavascriptInterface
		public void shareIcon(String icon) {
			GeneralTools.dazhi("截取到分享Icon--" + icon);
			if (!GeneralTools.isEmpty(icon)) {
				mShareModel.setPic(icon);
			}
		}

		@JavascriptInterface
		public void shareUrl(String url) {
			GeneralTools.dazhi("截取到分享url--" + url);
			if (!GeneralTools.isEmpty(url)) {
				String shareLink = "";
				if (url.contains("?")) {
					shareLink = url + "&isshare=1";
				} else {
					shareLink = url + "?isshare=1";
				}
				mShareModel.setShareLink(shareLink);
			}
		}
	}

	/**
	 * 检查网络和URL地址连通性，如果成功就加载，失败就显示空页面
	 */
	class CheckNetWorkAndUrlTask extends AsyncTask<Void, Void, Boolean> {
		private boolean isReload;

		/**
		 * isReload decides whether a successful check reloads the current page or loads a bundled
		 * asset page.
		 */
		public CheckNetWorkAndUrlTask(boolean isReload) {
			this.isReload = isReload;
		}

		/**
		 * Shows an early 5% progress and hides the empty view while the check runs.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgressbar.setVisibility(View.VISIBLE);
			mProgressbar.setProgress(5);
			mWebViewEmptyView.setVisibility(View.GONE);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			if (!GeneralTools.isNetworkConnected()) {
				return false;
			}
			boolean result = false;
			try {
				URL url = new URL(mUrl);
				InputStream stream = url.openStream();
				byte[] b = new byte[1024];
				stream.read(b);
				String str = new String(b);
				// The check passes unless that first chunk holds an empty body tag pair; the part
				// of the buffer not filled stays zero.
				if (!str.contains("<body></body>")) {
					result = true;
				}
			} catch (Exception e) {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean isOk) {
			super.onPostExecute(isOk);
			try {
				if (!isCancelled()) {
					if (isOk) {
						if (isReload && mWebview != null) {
							mWebview.reload();
						} else {
							// Without reload the check loads a page bundled in the app's assets,
							// not mUrl.
							mWebview.loadUrl("file:///android_asset/test.html");
						}
					} else {
						mWebViewEmptyView.setVisibility(View.VISIBLE);
						mWebViewContainer.setVisibility(View.GONE);
						mProgressbar.setProgress(0);
						mRefreshAnimator.end();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
