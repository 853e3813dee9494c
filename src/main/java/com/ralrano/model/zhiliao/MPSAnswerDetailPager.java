/*
 * Shows one reply passed in the launching Intent: the author's name, avatar or a default header,
 * the like count, the time, and the reply's HTML body in a WebView that hands links to other apps.
 * onCreate runs initViews, then init, then loadDataToWebView, and this order matters: init writes
 * into the views that initViews finds, and it also fills mContentHtml, which the WebView then
 * loads. Tapping the like area sends a PUT request. On success, the like is recorded locally on
 * the shared replay object, and RESULT_OK is returned to the caller.
 */
package com.ralrano.model.zhiliao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MPSAnswerDetailPager extends BaseActivity implements View.OnClickListener {
	private ImageView mBackImv;
	private RoundedImageView mHeadPhoto;
	private TextView mHeadDefault;
	private TextView mAnswerName;
	private TextView mAnswerNum;
	private TextView mTime;
	private TextView mImg_zan;
	private LinearLayout mAnswer_zan;
	private WebView mWebview;
	private String mContentHtml;
	/**
	 * Reply read from the "data" extra; init, onClick and addApprove all read it, and a successful
	 * like updates its approved flag and count in place.
	 */
	private ZhiliaoReplyEntity.ReplyResults replay;
	private MPSWaitDialog mDialog;
	private VolleyRequestHelper mRequestHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v4_activity_airplane_answer_detail);
		initViews();
		init();
		loadDataToWebView();
	}
	private void initViews() {
		mBackImv = (ImageView) findViewById(R.id.titlebar_left_btn);
		mAnswerName = (TextView) findViewById(R.id.tv_answer_owner_name);
		mAnswerNum = (TextView) findViewById(R.id.tv_answer_owner_count);
		mHeadDefault = (TextView) findViewById(R.id.tv_answer_owner_img_default);
		mTime = (TextView) findViewById(R.id.tv_answer_owner_time);
		mImg_zan = (TextView)findViewById(R.id.img_answer_zan);
		mHeadPhoto = (RoundedImageView) findViewById(R.id.answer_owner_img);
		mAnswer_zan = (LinearLayout)findViewById(R.id.ll_answer_zan);
		mBackImv.setOnClickListener(this);
		mAnswer_zan.setOnClickListener(this);
		mWebview = (WebView) findViewById(ralrano.core.R.id.webview);
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebview.invalidate();
			}
		});
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		 
		mWebview.getSettings().setJavaScriptEnabled(false);
		mWebview.getSettings().setAppCacheEnabled(false);
		mWebview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Setting the cache mode again overrides the LOAD_DEFAULT set above, so the page is never
		// served from cache.
		mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebview.setHorizontalScrollBarEnabled(false);
		// Replaces the client set above, since a WebView keeps only one; this one repeats the
		// invalidate on page finish and also intercepts links.
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// No installed app handles this link; stay on the page.
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mWebview.invalidate();
			}
		}); // 显示链接网页
		mWebview.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Consuming the long press keeps the WebView's default text-selection behaviour
				// from appearing.
				return true;
			}
		});
	}

	private void loadDataToWebView() {
		mWebview.setVisibility(View.GONE);
		mWebview.loadDataWithBaseURL(null, mContentHtml, "text/html", "utf-8", null);
		mWebview.setVisibility(View.VISIBLE);
	}
	private void init() {
		Bundle b = this.getIntent().getExtras();
		replay = (ZhiliaoReplyEntity.ReplyResults) b.getSerializable("data");
		if (null != replay) {
			if (null != replay.getContent()) {
				// HTML collapses raw newlines, so each one becomes a break tag; for example "a\nb"
				// renders as two lines from "a</br>b".
				mContentHtml = replay.getContent().replace("\n", "</br>");
			}
		}
		mAnswerNum.setText("" + replay.getUp_number());
		String realName = replay.getUser_info().getReal_name();
		String nickName = replay.getUser_info().getAccount_name();
		String headImgUrl = replay.getUser_info().getIcon();
		// 如果真实姓名为空
		if (GeneralTools.isEmpty(realName) || "null".equals(realName)) {
			realName = nickName;
		}
		mAnswerName.setText(realName);
		// With no usable avatar URL, the default header is drawn from the display name chosen
		// above.
		if (GeneralTools.isEmpty(headImgUrl) || "null".equals(headImgUrl)) { // 如果该评论人的头像返回回来的是null 显示灰色头像
			mHeadPhoto.setVisibility(View.GONE);
			mHeadDefault.setVisibility(View.VISIBLE);
			GeneralTools.showDefaultHeader(mHeadDefault, realName, true);
		} else {
			mHeadPhoto.setVisibility(View.VISIBLE);
			mHeadDefault.setVisibility(View.GONE);
			MPSImageLoader.showHttpImageNotAnim(headImgUrl, mHeadPhoto);
		}
		 mTime.setText(GKUtils.getFormatDate(this, replay.getCreate_time())); 
		// The like icon is red if the current user already liked the reply, grey otherwise.
		if (replay.getHas_approved()) {
			mImg_zan.setBackgroundResource(R.drawable.ic_v4_airplane_good_red);
		} else {
			mImg_zan.setBackgroundResource(R.drawable.ic_v4_airplane_good_grey);
		}
	}
	
	public void addApprove() {
		// The dialog's cancel action cancels requests on this helper, so the helper must be
		// fetched before the dialog is created.
		mRequestHelper = AppConfig.getRequestHelper(MPSZhiLiaoDetailPager.TAG);
		// 等待
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});
		mDialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		// The request body is always {"approve": true}; unliking is never sent from this screen.
		Boolean isApprove = true;// true 为赞 false 为不赞
		map.put("approve", isApprove);
		Response.Listener<JSONObject> respListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// Any non-null JSON response counts as success, and the count is raised locally
				// without refetching; for example, 4 likes becomes 5.
				if (null != response) {
					setResult(Activity.RESULT_OK);// 操作成功后结果返回给上一级
					replay.setHas_approved(true);
					replay.setUp_number(replay.getUp_number()+1);
					mImg_zan.setBackgroundResource(R.drawable.ic_v4_airplane_good_red);
					mAnswerNum.setText(""+replay.getUp_number());
				} else {
					Toast.makeText(MPSAnswerDetailPager.this,
							ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if(null != error){
					if(null != error.networkResponse){
						int stateCode = error.networkResponse.statusCode;
						// A 401 or 403 shows the token-expired alert instead of the toast; any
						// other status, or an error with no network response, falls through to the
						// generic error toast.
						if (401 == stateCode || 403 == stateCode) {// token过期
							LogicUtils.getInstance().showAlertAfterTokenExpired(MPSAnswerDetailPager.this);
							return;
						}
					}
				}
				Toast.makeText(MPSAnswerDetailPager.this,
						ralrano.core.R.string.zhiliao_http_error, Toast.LENGTH_SHORT)
						.show();
			}
		};
		 
		// The URL is built as host + "social/plane/discuss/" + reply id + "/"; for example, id 42
		// gives a URL ending in "social/plane/discuss/42/".
		String url = AppConfig.getHostV2()
				+ "social/plane/discuss/"
				+ replay.getId() +"/";
		mRequestHelper.getJSONObject4Put(url, map, AppConfig.HTTP_TIMEOUT, true,
				respListener, errListener);
	}
	
	@Override
	public void onClick(View view) {
		// Rapid repeated taps are dropped, which prevents a second like request from being sent
		// while the first is pending.
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if (view == mBackImv) {
			this.finish();
			this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
					R.anim.v4_anim_right_out_3s);
		} else if (view == mAnswer_zan) {
			// If the reply is already liked, only a toast is shown and no request is made.
			if (replay.getHas_approved()) { // true 为赞 false 为不赞 已经赞过了
				Toast.makeText(this, ralrano.core.R.string.zhiliao_answer_zan,
						Toast.LENGTH_SHORT).show();
			} else {
				// The stored user id is compared as a string with the reply author's id. Liking is
				// allowed when the stored id is empty or differs from the author's, and refused
				// with a toast when they match, so users cannot like their own replies.
				String ue_id = Preferences.getString("ue_id", "");

				if (TextUtils.isEmpty(ue_id) || !ue_id.equals(""+replay.getUser_info().getId())) {
					addApprove();
				} else {
					Toast.makeText(this, ralrano.core.R.string.zhiliao_not_able, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, the same exit animation as the title-bar back button is
		// applied.
		super.onBackPressed();
		this.finish();
		this.overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
				R.anim.v4_anim_right_out_3s);
	}

	@Override
	public boolean isUseGestureView() {
		return true;
	}
}
