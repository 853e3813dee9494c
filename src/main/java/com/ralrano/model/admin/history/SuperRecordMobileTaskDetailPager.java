/*
 * Shows one mobile-task work for review, with its author's name, cover image, star score, comment
 * and a recommend flag. When the screen is editable, it lets the signed-in user rate the work and
 * send the review. onCreate picks one data source from the launching intent: a push payload, an
 * editable JSON string or a serialized record. initViews then fills the widgets from that source,
 * and initListeners wires the comment length limit and keeps the scroll position in step with
 * layout changes. onClick either fetches the work's config URL and opens a preview screen, or
 * sends the review. mIsStandOut carries the recommend state from the loaded data through user
 * toggles into the submitted payload.
 */
package com.ralrano.model.admin.history;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperRecordMobileTaskDetailPager extends BaseActivity implements View.OnClickListener {

	/**
	 * Passed to AppConfig.getRequestHelper, so it is the tag of the request helper that the wait
	 * dialog's cancel later aborts.
	 */
	private static final String TAG = "RichTaskMark4Manager";
	private ScrollView mRootView;
	private ImageView mBack, mPicture, mPlayIcon, mAddGoodBtn;
	private LinearLayout mGoodLayout;
	private TextView mUsername, mGoodTv, mMarking, mCompletedBtn;
	private RatingBar mRatingBar;
	/** 评论框 */
	private EditText mComment;
	/** 当前评论已输入的字数 */
	private TextView mInputCountTip;
	/** 评论框输入的最大数 */
	private final int MAX_COUNT = 300;
	/**
	 * mIsfromJpush is checked first and wins; mCanEdit is only read when mIsfromJpush is false;
	 * mIsStandOut starts false and is then set from the loaded data or flipped by taps.
	 */
	private boolean mIsfromJpush, mCanEdit, mIsStandOut;
	/**
	 * mJpushObj is used only in push mode; mJsonObj serves editable mode and is the read-only
	 * fallback when no serialized record arrived.
	 */
	private JSONObject mJpushObj, mJsonObj;
	private LearnRecordEntity.Results mResults;
	private String mJsonStr;
	private MPSWaitDialog mDialog = null;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * True from the moment a review request is sent until either of its callbacks runs, so
	 * repeated taps on the complete button send nothing more.
	 */
	private boolean mSubmiting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_comment_manager);
		// Selects one of three modes (push, editable, read-only); the rest of the class branches
		// on the same two flags in the same order.
		mIsfromJpush = getIntent().getBooleanExtra("isFromeJpush", false);
		if(mIsfromJpush){
			String detail = getIntent().getStringExtra("mobiletask_detail");
			if(!TextUtils.isEmpty(detail)) {
				try {
					mJpushObj = new JSONObject(detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			mCanEdit = getIntent().getBooleanExtra("plantask_editable", false);
			if(mCanEdit){
				mJsonStr = getIntent().getStringExtra("edit_json_detail");

				if(!GeneralTools.isEmpty(mJsonStr)){
					try {
						mJsonObj = new JSONObject(mJsonStr);
					} catch (JSONException e) {
						mJsonObj = null;
					}
				}
			}else{
				// The same extra key is read two ways: the instanceof test yields null rather than
				// a cast failure when the extra is not a Results record, and the string form is
				// parsed as a fallback for the case where mResults is null.
				mResults = getIntent().getSerializableExtra("broswer_bean_detail") instanceof LearnRecordEntity.Results
						? (LearnRecordEntity.Results) getIntent().getSerializableExtra("broswer_bean_detail") : null;
				mJsonStr = getIntent().getStringExtra("broswer_bean_detail");

				if(!GeneralTools.isEmpty(mJsonStr)){
					try {
						mJsonObj = new JSONObject(mJsonStr);
					} catch (JSONException e) {
						mJsonObj = null;
					}
				}
			}
		}
		// initViews must come first, since initListeners uses the widgets it finds and counts the
		// comment text that the show methods have already filled in.
		initViews();
		initListeners();
	}


	protected void initViews() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog aborts the in-flight request through the shared helper.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, false, new MPSWaitDialog.OnDialogCancelListener() {

			@Override
			public void onCancel() {
				mRequestHelper.cancelRequest();
			}
		});
		mRootView = (ScrollView) findViewById(R.id.plantask_comment_root_view);
		mBack = (ImageView) findViewById(R.id.plan_back);
		mPicture = (ImageView) findViewById(R.id.plan_picture);
		mPlayIcon = (ImageView) findViewById(R.id.plan_play_icon);
		mAddGoodBtn = (ImageView) findViewById(R.id.plan_add_good_btn);
		mUsername = (TextView) findViewById(R.id.plan_username);
		mGoodTv = (TextView) findViewById(R.id.tv_ratingbar_good);
		mGoodLayout = (LinearLayout) findViewById(R.id.plan_add_good_layout);
		mMarking = (TextView) findViewById(R.id.plan_ismarking);
		mCompletedBtn = (TextView) findViewById(R.id.plan_complete_btn);
		mRatingBar = (RatingBar) findViewById(R.id.plan_ratingbar);
		mComment = (EditText) findViewById(R.id.plan_comment_edit);
		mInputCountTip = (TextView) findViewById(R.id.plan_comment_count_tip);

		mGoodLayout.setOnClickListener(this);
		//如果是从Jpush过来
		if(mIsfromJpush){
			showJpushCommentDetail();
			// Returning here skips both the editable and the read-only widget setup, so in push
			// mode those widgets keep their layout defaults.
			return;
		}
		// 可编辑时，允许评论
		if(mCanEdit) {
			mCompletedBtn.setVisibility(View.VISIBLE);
			mMarking.setVisibility(View.GONE);

			mGoodLayout.setEnabled(true);
			mRatingBar.setIsIndicator(false);
			mComment.setEnabled(true);
			mComment.setHint(ralrano.core.R.string.plantask_comment_edit_hint);
			showCommentDetail();

			// 不可编辑时，不允许评论
		} else {
			mCompletedBtn.setVisibility(View.GONE);

			mGoodLayout.setEnabled(false);
			mRatingBar.setIsIndicator(true);
			mComment.setEnabled(false);
			mComment.setHint("");

			// Every lookup goes through the first entry of each nested list, so any missing level
			// throws; the catch below stops filling, but widgets already set keep their values.
			if(mResults != null){
				try {
					// 设置用户名
					String realName = mResults.getContent().get(0).getContent().getMy_work().get(0).getUser_info().getReal_name();
					String accountName = mResults.getContent().get(0).getContent().getMy_work().get(0).getUser_info().getAccount_name();
					String name = realName;
					if(GeneralTools.isEmpty(realName)) {
						name = accountName;
					}
					mUsername.setText(name);
					// 设置截图
					String bigCover = mResults.getContent().get(0).getContent().getMy_work().get(0).getBig_cover();

					if(GeneralTools.isEmpty(bigCover)){
						mPicture.setImageResource(R.drawable.plantask_thumb_large);
					}else{
						MPSImageLoader.showHttpImage(bigCover, mPicture, 320, 240);
					}
					// 设置评分、评论、是否值得推荐
					List<LearnRecordEntity.ItsReviews> itsReviewsList = mResults.getContent().get(0).getContent().getMy_work().get(0).getIts_reviews();
					// With no review, only the marking label is shown, and the rating, comment and
					// recommend badge keep their defaults.
					if(itsReviewsList != null && itsReviewsList.size() > 0){
						mMarking.setVisibility(View.GONE);

						int score = itsReviewsList.get(0).getScore();
						mRatingBar.setRating(score);

						String comments = itsReviewsList.get(0).getComments();
						mComment.setText(comments);

						int isStand = itsReviewsList.get(0).getIs_standout();
						// A value other than 0 or 1 leaves the badge as it is and mIsStandOut
						// unchanged.
						if(isStand == 0){
							mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_grey);
							mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_grey_bg);
							mGoodTv.setTextColor(Color.parseColor("#666666"));
							mIsStandOut = false;

						}else if(isStand == 1){
							mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_red);
							mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_red_bg);
							mGoodTv.setTextColor(Color.parseColor("#F56F0E"));
							mIsStandOut = true;
						}

					}else{//如果用户没有点评，显示去点评

						mMarking.setVisibility(View.VISIBLE);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				showCommentDetail();
			}
		}
	}

	private void showJpushCommentDetail() {
		if(mJpushObj != null)
		{
			try {
				// optJSONObject returns null when "user_info" is absent, so the next call throws
				// and the catch at the end skips every field that follows.
				JSONObject userInfo = mJpushObj.optJSONObject("user_info");
				String realName = userInfo.optString("real_name");
				String accountName = userInfo.optString("account_name");
				String name = realName;
				if(GeneralTools.isEmpty(realName)) {
					name = accountName;
				}
				mUsername.setText(name);
				String bigCover = mJpushObj.optString("big_cover");
				if(GeneralTools.isEmpty(bigCover)){
					mPicture.setImageResource(R.drawable.plantask_thumb_large);
				}else{
					MPSImageLoader.showHttpImage(bigCover, mPicture, 300, 300);
				}

				// Only the first review is shown; a missing "its_reviews" array gives null and
				// throws, and an empty array throws JSONException, and both are caught below.
				JSONObject itsReviewsObj = mJpushObj.optJSONArray("its_reviews").getJSONObject(0);
				int score = itsReviewsObj.optInt("score");
				mRatingBar.setRating(score);

				String comments = itsReviewsObj.optString("comments");
				mComment.setText(comments);

				// 'is_standout':1, # 是否值得推荐，0：否  1：是
				int isStand = itsReviewsObj.optInt("is_standout");
				if(isStand == 0){
					mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_grey);
					mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_grey_bg);
					mGoodTv.setTextColor(Color.parseColor("#666666"));
					mIsStandOut = false;

				}else if(isStand == 1){
					mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_red);
					mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_red_bg);
					mGoodTv.setTextColor(Color.parseColor("#F56F0E"));
					mIsStandOut = true;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads the name from the top level and everything else from the nested "extra" object, whose
	 * keys are "scored" and "comment" rather than the push payload's "score" and "comments".
	 */
	private void showCommentDetail() {
		if(mJsonObj != null){
			try{
				// 名字
				String realName = mJsonObj.optString("real_name");
				String accountName = mJsonObj.optString("account_name");

				String name = realName;
				if(GeneralTools.isEmpty(realName)) {
					name = accountName;
				}
				mUsername.setText(name);

				String bigCover = mJsonObj.optJSONObject("extra").optString("big_cover");

				if(GeneralTools.isEmpty(bigCover)){
					mPicture.setImageResource(R.drawable.plantask_thumb_large);
				}else{
					// 封面
					MPSImageLoader.showHttpImage(bigCover, mPicture, 300, 300);
				}
				// 分数
				int score = mJsonObj.optJSONObject("extra").optInt("scored");
				mRatingBar.setRating(score);
				// 评论
				String comments = mJsonObj.optJSONObject("extra").optString("comment");
				mComment.setText(comments);

				// 是否推荐
				// 'is_standout':1, # 是否值得推荐，0：否  1：是
				int isStand = mJsonObj.optJSONObject("extra").optInt("is_standout");
				if(isStand == 0){
					mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_grey);
					mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_grey_bg);
					mGoodTv.setTextColor(Color.parseColor("#666666"));
					mIsStandOut = false;

				}else if(isStand == 1){
					mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_red);
					mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_red_bg);
					mGoodTv.setTextColor(Color.parseColor("#F56F0E"));
					mIsStandOut = true;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	protected void initListeners() {
		mComment.addTextChangedListener(mTextWatcher);
		// Puts the cursor after any prefilled comment and shows the remaining count for that text
		// before the user types.
		mComment.setSelection(mComment.length());
		calculateLeftCount();

		mBack.setOnClickListener(this);
		mPlayIcon.setOnClickListener(this);
		mAddGoodBtn.setOnClickListener(this);

		mCompletedBtn.setOnClickListener(this);

		// On each layout pass, the root view's height is compared with the last one seen, so the
		// scroll position follows resizes.
		mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				int newRootViewHeight = mRootView.getHeight();

				// For example, a height going from 1200 to 700 scrolls to the bottom, and going
				// back to 1200 scrolls to the top; an equal height leaves the scroll alone.
				if(newRootViewHeight > mOldRootViewHeight){
					mRootView.scrollTo(0, 0);
				}else if(newRootViewHeight < mOldRootViewHeight) {
					mRootView.scrollTo(0, Integer.MAX_VALUE);
				}
				mOldRootViewHeight = newRootViewHeight;
			}
		});
		
	}
	/**
	 * Starts at 0, so the first layout with any height scrolls to the top.
	 */
	private int mOldRootViewHeight;
	/** 评论输入框的回调函数 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The selection is captured before trimming, because deletions shift it and the cursor
			// is restored from editStart afterwards.
			editStart = mComment.getSelectionStart();
			editEnd = mComment.getSelectionEnd();
			// Editing s inside this callback would call it again, so the watcher is detached
			// during the trim and reattached after.
			mComment.removeTextChangedListener(mTextWatcher);
			// Removes one character before the cursor per pass until the weighted length is at
			// most 300. For example, 601 ASCII characters weigh 300.5, which floors to 300 and is
			// kept, while 602 weigh 301 and lose one.
			while (calculateLength(s.toString()) > MAX_COUNT) {
				if (editStart > 0) {
					s.delete(editStart - 1, editEnd);
					editStart--;
					editEnd--;
				} else {
					// With the cursor at the start, characters are cut from the end instead, and
					// editStart stays 0 for the setSelection below.
					s.delete(s.length() - 1, s.length());
				}
			}
			mComment.setSelection(editStart);
			mComment.addTextChangedListener(mTextWatcher);
			calculateLeftCount();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};
	/** 计算文本长度，ASCII字符按半个计算 */
	private long calculateLength(CharSequence c) {
		double lenCN = 0;
		for (int i = 0; i < c.length(); i++) {
			char tmp = c.charAt(i);
			if ((tmp > 0) && (tmp < 127)) {
				lenCN += 0.5;
			} else {
				++lenCN;
			}
		}
		return (long) Math.floor(lenCN);
	}
	/** 在被输入时动态调用，计算剩余字数 */
	private void calculateLeftCount() {
		// For example, 20 Chinese characters plus 10 ASCII letters weigh 25, so the tip shows 275.
		mInputCountTip.setText(String.valueOf(MAX_COUNT - calculateInputCount()));
	}
	/** 计算已输入的字数 */
	private long calculateInputCount() {
		return calculateLength(mComment.getText().toString());
	}

	@Override
	public void onClick(View v) {
		// Ignores a tap that GKUtils treats as a fast double click, before any branch runs.
		if(GKUtils.isFastDoubleClick()) {
			return;
		}
		if(v == mBack) {
			finish();
		}else if(v == mPlayIcon) {
			//点击播放的时候弹出进度条
			String confUrl = null;
			// The config URL comes from the same source that filled the view: the push object's
			// top level, the "extra" object in editable mode, or the first work of the record in
			// read-only mode.
			if(mIsfromJpush){
				if(mJpushObj != null)
				{
					confUrl = mJpushObj.optString("conf_url"); 
				}
			}else{
				if(mCanEdit){
					if(mJsonObj != null){
						confUrl = mJsonObj.optJSONObject("extra").optString("conf_url");
					}
				}else{
					if(mResults != null){
						try {
							confUrl = mResults.getContent().get(0).getContent().getMy_work().get(0).getConf_url();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}

			// Android's optString turns a JSON null into the text "null", so that text is rejected
			// here along with an empty string.
			if(GeneralTools.isEmpty(confUrl) || "null".equals(confUrl)) {
				GeneralTools.showToast(this, ralrano.core.R.string.plantask_comment_conf_invalid);
				return;
			}
			if(mDialog != null) {
				mDialog.show();
			}

			Response.Listener<String> listener = new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					if(mDialog != null) {
						mDialog.dismiss();
					}

					// The raw response body is handed to the preview screen as "net_conf",
					// together with the title resource.
					if(response != null) {
						Intent intent = new Intent(SuperRecordMobileTaskDetailPager.this, MobileTaskNewPreviewPager.class);
						intent.putExtra("title_res_id", ralrano.core.R.string.plantask_see_title);
						intent.putExtra("net_conf", response);
						startActivity(intent);
					} else {
						GeneralTools.showToast(SuperRecordMobileTaskDetailPager.this, ralrano.core.R.string.plantask_comment_conf_invalid);
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					if(mDialog != null) {
						mDialog.dismiss();
					}

					// A 401 or 403 shows the token-expired alert instead of the generic toast;
					// other errors, including those without a network response, fall through to
					// the toast.
					if(error != null && error.networkResponse != null){
						int statusCode = error.networkResponse.statusCode;
						if(statusCode == 401 || statusCode == 403){
							LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordMobileTaskDetailPager.this);
							return;
						}
					}
					GeneralTools.showToast(SuperRecordMobileTaskDetailPager.this, ralrano.core.R.string.plantask_comment_conf_invalid);
				}
			};
			mRequestHelper.getStringObject4Get(confUrl, AppConfig.HTTP_TIMEOUT, false, listener, errorListener);
		}else if(v == mGoodLayout){
			// This branch is reachable only while the layout is enabled; read-only mode disables
			// it, so the loaded badge cannot be changed there.
			mIsStandOut = !mIsStandOut;
			if(mIsStandOut){
				mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_red);
				mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_red_bg);
				mGoodTv.setTextColor(Color.parseColor("#F56F0E"));
				GeneralTools.showToast(this, ralrano.core.R.string.plantask_comment_add_good, Gravity.CENTER);
			}else{
				mAddGoodBtn.setImageResource(R.drawable.ic_v4_mobile_do_grey);
				mGoodLayout.setBackgroundResource(R.drawable.ic_v4_mobile_grey_bg);
				mGoodTv.setTextColor(Color.parseColor("#666666"));
				GeneralTools.showToast(this, ralrano.core.R.string.plantask_comment_remove_good, Gravity.CENTER);
			}
		}else if(v == mCompletedBtn){
			// Blocks a second submission while one is pending.
			if(mSubmiting){
				return;
			}
			submitComment();
		}
	}

	private void submitComment() {
		int error = 0;
		// Only an empty comment blocks submission; a zero rating and an unset recommend flag are
		// both accepted.
		if (GeneralTools.isEmpty(mComment.getText().toString())) {
			++error;
		}
		if (error > 0) {
			MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
			builder.setTitle(ralrano.core.R.string.dialog_general_title);
			builder.setMessage(ralrano.core.R.string.plantask_comment_edit_tip);
			builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, null);
			builder.create().show();
			return;
		}

		// Set before the request is queued, and cleared again in both the success and the error
		// listener.
		mSubmiting = true;

		// Both modes take the reviewer id from the stored "u_id" preference: the signed-in admin.
		Map postData = new HashMap<>();
		if(mIsfromJpush){
			postData.put("work", mJpushObj.optString("id"));
			postData.put("reviewer", Preferences.getString("u_id", ""));
		}else{
			postData.put("work", mJsonObj.optJSONObject("extra").optString("id"));
			postData.put("reviewer", Preferences.getString("u_id", ""));
		}
		// The rating is truncated to an int, so 3.5 stars are sent as "3".
		postData.put("score", (int)mRatingBar.getRating() + "");
		postData.put("is_standout", mIsStandOut ? "1" : "0");
		postData.put("comments", mComment.getText().toString());

		if(mDialog != null) {
			mDialog.show();
		}

		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) { 
				mSubmiting = false;
				if(mDialog != null) {
					mDialog.dismiss();
				}

				MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(SuperRecordMobileTaskDetailPager.this);
				builder.setTitle(ralrano.core.R.string.dialog_general_title);
				builder.setMessage(ralrano.core.R.string.plantask_comment_success);
				builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent();
						// RESULT_OK with an empty intent is reported only after the user confirms
						// the success dialog, and the screen then closes.
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				});
				builder.create().show();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mSubmiting = false;
				if(mDialog != null) {
					mDialog.dismiss();
				}

				if(error != null && error.networkResponse != null){
					int statusCode = error.networkResponse.statusCode;
					if(statusCode == 401 || statusCode == 403){
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordMobileTaskDetailPager.this);
						return;
					}
				}

				GeneralTools.showToast(SuperRecordMobileTaskDetailPager.this, ralrano.core.R.string.plantask_comment_failed);
			}
		};
		// In push mode the review id is always empty, so that path always creates a new review.
		String reviewId = "";
		if(mIsfromJpush)
		{
			reviewId = "";
		} else {
			reviewId = mJsonObj.optJSONObject("extra").optString("review_id");
		}
		// An empty or "null" review id sends a POST to the review collection; otherwise a PUT
		// updates that review at the collection path plus the id and a trailing slash.
		if(GeneralTools.isEmpty(reviewId) || "null".equals(reviewId)){
			mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "mobile/mobiletaskworkreview/", postData, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		}else{
			mRequestHelper.getJSONObject4Put(AppConfig.getHost() + "mobile/mobiletaskworkreview/" + reviewId + "/", postData, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		}
	}
}
