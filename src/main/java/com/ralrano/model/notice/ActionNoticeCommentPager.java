/*
 * Shows the comment list for one notice, loads it page by page from the server and lets the user
 * post a new comment. onCreate reads the notice identifiers from the launching intent, builds the
 * views and fetches the first page. Pull-to-refresh and a successful post both reload that first
 * page, while stopping at the list end follows the server's "next" URL and appends. mListDatas,
 * mNextUrl and mIsLoading are shared by the refresh path, the paging path and the scroll
 * callbacks. A bottom bar opens the write dialog and, for an active notice, slides out of sight
 * while the user scrolls further down.
 */
package com.ralrano.model.notice;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.ActionNoticeCommentAdapter;
import com.ralrano.app.BaseActivity;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.ActNoticeWriteDialog;
import com.nineoldandroids.view.ViewPropertyAnimator;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionNoticeCommentPager extends BaseActivity implements
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>,
		AbsListView.OnScrollListener
{
	
	private static final String TAG = "ActionNoticeCommentPager";

	private PullToRefreshListView mPullRefreshView;
	private ListView mListView;
	private View mFooterView;
	private View mEmptyView;
	private ImageView mBackBtn;
	private TextView  mCommentName;
	private TextView  mCommentTitle;
	private LinearLayout mQuickReturnView;
	
	/**
	 * Backing rows for the adapter: a first-page load clears and refills it, while paging only
	 * appends to it.
	 */
	private List<JSONObject> mListDatas = new ArrayList<JSONObject>();
	private ActionNoticeCommentAdapter mAdapter;
	private MPSWaitDialog    mDialog;
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Sent as the "notice" parameter of both the list request and the post.
	 */
	private String mNoticeId;
	/**
	 * Used only to build the key recorded on MPSMainPager once a posted comment is confirmed.
	 */
	private String mTaskId;
	/**
	 * Sent as the "task" query and body parameter of both requests.
	 */
	private String mNoticeTask;
	/**
	 * Holds the text from the write dialog so a retry from the failure dialog can resend it
	 * unchanged.
	 */
	private String mCommentText;
	private int    mNoticeStatus;
	private boolean mIsActive;
	/**
	 * Last visible position recorded when a touch scroll begins; compared with the position at
	 * rest to tell scroll direction.
	 */
	int startIndex;
	//将要加载的分页URL
	private String mNextUrl;
	/**
	 * Guards against starting a second page request while one is pending; cleared by both paging
	 * callbacks and by cancelling the wait dialog.
	 */
	private boolean  mIsLoading;
	//是否滑到list末端
	private boolean  mLastItemVisible;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_notice_comment_pager);
		mNoticeId = getIntent().getStringExtra("notice_id");
		mTaskId = getIntent().getStringExtra("notice_task_id");
		mNoticeTask = getIntent().getStringExtra("notice_task");
		// Missing extras fall back to status 0 and an inactive notice, which keeps the comment bar
		// hidden.
		mNoticeStatus = getIntent().getIntExtra("notice_status", 0);
		mIsActive = getIntent().getBooleanExtra("notice_active", false);
		// Order matters: initViews creates the request helper and the wait dialog that initDatas
		// uses.
		initViews();
		initListeners();
		initDatas(true);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels every request made through this screen's helper so no callback touches the views
		// after the screen is destroyed.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
	}
	
	protected void initViews()
	{
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog drops every pending request through the helper and clears the
		// paging flag, so scrolling can trigger a load again.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener()
		{
			@Override
			public void onCancel()
			{
				mRequestHelper.cancelRequest();
				mIsLoading = false;
			}
		});
		mBackBtn = (ImageView) findViewById(R.id.title_back_btn);
		mCommentTitle = (TextView) findViewById(R.id.act_notice_title);
		mCommentName = (TextView) findViewById(R.id.comment_btn_txt);
		mCommentName.setTextColor(AppColorConfig.TEXT_COLOR);
		mQuickReturnView = (LinearLayout) findViewById(R.id.act_notice_quickreturn_view);
		mPullRefreshView = (PullToRefreshListView) findViewById(R.id.act_notice_comment_list);
		mListView = mPullRefreshView.getRefreshableView();
		mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);
		mFooterView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
		// The footer is not selectable and stays hidden until a next page is being fetched.
		mListView.addFooterView(mFooterView, null, false);
		mEmptyView = findViewById(R.id.act_notice_comment_empty);
		mListView.setEmptyView(mEmptyView);
		mFooterView.setVisibility(View.GONE);
		// Hidden after setEmptyView because ListView shows the empty view while no adapter is set;
		// it appears only once a response has installed an adapter with no rows.
		mEmptyView.setVisibility(View.GONE);
		
		// The write bar is offered only for an active notice whose status is not 4.
		if (mIsActive && mNoticeStatus != 4) {
			mQuickReturnView.setVisibility(View.VISIBLE);
		}else {
			mQuickReturnView.setVisibility(View.GONE);
		}
		
	}
	
	protected void initListeners()
	{
		mBackBtn.setOnClickListener(this);
		mQuickReturnView.setOnClickListener(this);
		mPullRefreshView.setOnRefreshListener(this);
		mListView.setOnScrollListener(this);
	}
	
	/**
	 * Fetches the first page and replaces all rows; showDialog is false for pull-to-refresh and
	 * the reload after posting, which have their own feedback.
	 */
	private void initDatas(boolean showDialog)
	{
		if(mDialog != null && showDialog)
		{
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				mDialog.dismiss();
				mPullRefreshView.onRefreshComplete();
				if(response != null)
				{
					int count = response.optInt("count");
					// A count of 0 or 1 uses the singular string, e.g. 1 becomes the
					// single-feedback title and 3 the plural one.
					if (count > 1) {
						mCommentTitle.setText(String.format(ActionNoticeCommentPager.this.getString(ralrano.core.R.string.act_notice_midh_feedbacks), count));
					}else {
						mCommentTitle.setText(String.format(ActionNoticeCommentPager.this.getString(ralrano.core.R.string.act_notice_midh_feedback), count));
					}
					
					mNextUrl = response.optString("next");
					JSONArray resultArray = response.optJSONArray("results");
					// Clearing before refilling makes a refresh replace rows instead of
					// duplicating them.
					mListDatas.clear();
					if (resultArray != null) {
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject dataTemp = resultArray.optJSONObject(i);
							mListDatas.add(dataTemp);
						}
						// The adapter is built once over mListDatas; later responses refill that
						// list and only notify.
						if (mAdapter == null) {
							mAdapter = new ActionNoticeCommentAdapter(ActionNoticeCommentPager.this, mListDatas);
							mListView.setAdapter(mAdapter);
						}else {
							mAdapter.notifyDataSetChanged();
						}
					}else if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mDialog.dismiss();
				mPullRefreshView.onRefreshComplete();
				// With no HTTP response, such as a timeout or no network, a retry dialog appears;
				// 401 or 403 shows the expired-token alert; other status codes show nothing.
				if(error == null || error.networkResponse == null)
				{
					showDialogWhenGetCommentFailed();
				}else {
					int statusCode = error.networkResponse.statusCode;
					if(statusCode == 401 || statusCode == 403)
					{
						LogicUtils.getInstance().showAlertAfterTokenExpired(ActionNoticeCommentPager.this);
					}
				}
			}
		};
		String commentUrl = AppConfig.getHost() + "survey/notice/comment/?" + "notice=" + mNoticeId + "&" + "task=" + mNoticeTask;
		mRequestHelper.getJSONObject4Get(commentUrl, AppConfig.HTTP_TIMEOUT, true, listener, errListener);
	}

	/**
	 * Requests mNextUrl and appends its rows; it runs only from onScrollStateChanged after that
	 * method has set mIsLoading, shown the footer and disabled pull mode.
	 */
	private void loadingMore() {
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>()
		{
			@Override
			public void onResponse(JSONObject response)
			{
				if(response != null)
				{
					mNextUrl = response.optString("next");
					JSONArray resultArray = response.optJSONArray("results");
					if (resultArray != null) {
						for (int i = 0; i < resultArray.length(); i++) {
							JSONObject dataTemp = resultArray.optJSONObject(i);
							mListDatas.add(dataTemp);
						}		
						if (mAdapter == null) {
							mAdapter = new ActionNoticeCommentAdapter(ActionNoticeCommentPager.this, mListDatas);
							mListView.setAdapter(mAdapter);
						}else {
							mAdapter.notifyDataSetChanged();
						}
					}				
				}
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				// Pull mode is restored only here and in the error path, so a refresh cannot clear
				// mListDatas while a page is being appended.
				mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				mIsLoading = false;
				mFooterView.setVisibility(View.GONE);
				mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				if(error != null && error.networkResponse != null)
				{
					int statusCode = error.networkResponse.statusCode;
					if(statusCode == 401 || statusCode == 403)
					{
						LogicUtils.getInstance().showAlertAfterTokenExpired(ActionNoticeCommentPager.this);
					}
				}
			}
		};
		mRequestHelper.getJSONObject4Get(mNextUrl, AppConfig.HTTP_TIMEOUT, true,
				listener, errListener);
	}
	
	/**
	 * Posts the comment as JSON with the user id from preferences, which falls back to an empty
	 * string.
	 */
	private void submitComment() {
		mDialog.show();	
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("comment", mCommentText);
		extraParams.put("user", Preferences.getString("u_id",""));
		extraParams.put("notice", mNoticeId);
		extraParams.put("task", mNoticeTask);
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// The list is reloaded without the spinner so the new comment appears behind the
				// success dialog.
				initDatas(false);
				showDialogWhenCommentSuccessed();
			}
		};
		Response.ErrorListener errListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				if(error == null || error.networkResponse == null)
				{
					showDialogWhenCommentFailed();
				}else {
					int statusCode = error.networkResponse.statusCode;
					if(statusCode == 401 || statusCode == 403)
					{
						LogicUtils.getInstance().showAlertAfterTokenExpired(ActionNoticeCommentPager.this);
					}
				}
			}
		};
		// The task id goes both in the query string and in the body.
		mRequestHelper.getJSONObject4PostWithJsonParam(AppConfig.getHost() + "survey/notice/comment/?" + "task=" + mNoticeTask,
				extraParams, AppConfig.HTTP_TIMEOUT, true, listener, errListener);
	}
	
	
	
	private void showDialogWhenGetCommentFailed()
	{
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_midh_getcomment_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_getcomment_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				initDatas(true);
				
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}
	
	private void showDialogWhenCommentFailed()
	{
		MPSAlert2BDialog.Builder builder = new MPSAlert2BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_failed);
		builder.setOnPositiveClickListener(ralrano.core.R.string.act_notice_comment_again, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				ActionNoticeCommentPager.this.submitComment();
				
			}
		});
		builder.setOnNegativeClickListener(ralrano.core.R.string.dialog_btn_cancel, null);
		builder.create().show();
	}
	
	private void showDialogWhenCommentSuccessed()
	{
		MPSAlert1BDialog.Builder builder = new MPSAlert1BDialog.Builder(this);
		builder.setTitle(ralrano.core.R.string.dialog_general_title);
		builder.setMessage(ralrano.core.R.string.act_notice_midh_comment_success);
		builder.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm, new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				// The key is the task id and notice id joined with no separator, e.g. "12" and "7"
				// become "127".
				MPSMainPager.mHasSubmitCommentNoticeIds.add(mTaskId + mNoticeId);
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v)
	{
		// Ignores a tap that follows another too closely, so the write dialog or the finish call
		// cannot fire twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if(v == mBackBtn)
		{
			finish();
		}else if (v  == mQuickReturnView) {
			ActNoticeWriteDialog dlg = new ActNoticeWriteDialog(this, new ActNoticeWriteDialog.OnCloseListener() {
				
				@Override
				public void close(Dialog dialog)
				{
					dialog.dismiss();
				}
			},new ActNoticeWriteDialog.OnDoneListener() {
				@Override
				public void done(Dialog dialog, String content) {
					dialog.dismiss();
					mCommentText = content;				
					submitComment();
				}
			}, ralrano.core.R.string.act_notice_comment_title, ralrano.core.R.string.act_notice_write_comment_hint);
			dlg.show();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView)
	{
		// Stamps the header label with the current date and time, then reloads the first page
		// silently.
		String formattedTime = DateUtils.formatDateTime(ActionNoticeCommentPager.this,
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
		mPullRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel(formattedTime);
		initDatas(false);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		switch(scrollState)
		{
			case SCROLL_STATE_IDLE:
			{
				if (mIsActive) {
					int endIndex = view.getLastVisiblePosition();	
					// Example: a touch scroll starting with position 12 visible last and resting
					// at 20 slides the bar down by its own height; resting at 5 brings it back to
					// 0; an equal position leaves it in place.
					if (endIndex > startIndex) {
						int defHeight = mQuickReturnView.getHeight();
						ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(defHeight);
					}else if (endIndex < startIndex) {
						ViewPropertyAnimator.animate(mQuickReturnView).setDuration(300).translationY(0);
					}
				}
				if(mLastItemVisible)
				{
					// optString yields the text "null" when the server sends a JSON null, so that
					// text counts as no next page just like an empty value.
					boolean nextPageExist = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
					if(nextPageExist && !mIsLoading)
					{
						mIsLoading = true;
						mPullRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
						mFooterView.setVisibility(View.VISIBLE);
						loadingMore();
					}else if (!mIsLoading) {
						mIsLoading = false;
						mFooterView.setVisibility(View.GONE);
						mPullRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
				
				break;
			}
			case SCROLL_STATE_TOUCH_SCROLL:
			{
				startIndex = view.getLastVisiblePosition();

				break;
			}
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// The "- 1" flags the end one row early, e.g. first 10, visible 8, total 19 gives 18 >= 18
		// and sets the flag; an empty list never sets it.
		if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1))
		{
			mLastItemVisible = true;
		}else {
			mLastItemVisible = false;
		}
	}
	
}
