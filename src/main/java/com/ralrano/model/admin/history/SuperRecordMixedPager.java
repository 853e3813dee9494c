/*
 * Shows the history of one mixed task, which is a parent task made of child tasks. onCreate reads
 * the detail id and status from the intent. It builds one tab fragment per status group: three
 * groups when the task is expired and four otherwise. It then fetches the parent record to fill
 * the header and a collapsible list of child tasks. Tapping a child row fetches that child task
 * and opens the record screen for its type. initHttpRequestHelper must run before any fetch,
 * because it creates the shared mDialog and mRequestHelper. mRecordFetching and
 * mRecordFetchCancelled let a fetch cut off by onPause start again in onResume.
 */
package com.ralrano.model.admin.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.LogicUtils;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperRecordMixedPager extends SuperHistoryBaseActivity implements View.OnClickListener {
	public static final String TAG = "SuperRecordMixedPager"; // log 标签
	public static final String MIXED_ITEM = "mixedItem";
	public static final String FROM_MIXED_CREATOR = "FromMixedCreator";
	
	private ImageView mBackBtn;
	private ImageView mDetailIcon;
	
	private LinearLayout mDetailLayout;
	private LinearLayout mItmelayout;
	private LinearLayout mTabContainer;
	
	private TextView mExportBtn;
	private TextView mTabFinished, mTabOnGoing, mTabUnStart, mTabExpired, mTabUnFetch;
	
	private SuperHistoryHeadView mHeadView;
	private SlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	
	/**
	 * Child task rows in server order, minus the livecourse and applysystem types;
	 * handleNetworkResponse appends to it and setItemLayout reads all of it.
	 */
	private List<JSONObject> mChildListDatas = new ArrayList<JSONObject>();
	/**
	 * Pager fragments in page order; this order must match the tab labels left in mTabContainer
	 * after initViews removes the unused ones.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	
	private String mDetailId;
	private String mTitle;
	private String mStartTime;
	private String mCreator;
	private String mExpireTime;
	/**
	 * Defaults to -1 when the extra is absent; only the value 3 counts as expired in isExpired.
	 */
	private int mDetailStatus;
	/**
	 * True from the moment a parent record request is sent until its response, its error or a user
	 * cancel clears it.
	 */
	private boolean mRecordFetching;
	/**
	 * Set in onPause from mRecordFetching and consumed once in onResume to restart the interrupted
	 * fetch.
	 */
	private boolean mRecordFetchCancelled;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_history_mixed_pager);		
		// Must come before getRecordDatas, which uses mDialog and mRequestHelper straight away.
		initHttpRequestHelper();
		
		mDetailId = getIntent().getStringExtra("detail_id");
		// The extras are read before initViews because initViews calls isExpired, which depends on
		// mDetailStatus.
		mDetailStatus = getIntent().getIntExtra("detail_status", -1);
		
		initViews();
		getRecordDatas(true);
	}
	
	protected void initViews() {
		mBackBtn = (ImageView) findViewById(R.id.history_back_btn);
		mExportBtn = (TextView) findViewById(R.id.history_export_report_btn);
		mDetailIcon = (ImageView) findViewById(R.id.detail_icon);
		mItmelayout = (LinearLayout) findViewById(R.id.detail_itme_layout);
		mDetailLayout = (LinearLayout) findViewById(R.id.detail_layout);
		
		mBackBtn.setOnClickListener(this);
		mExportBtn.setOnClickListener(this);
		mDetailLayout.setOnClickListener(this);
		
		mHeadView = (SuperHistoryHeadView) findViewById(R.id.super_history_head_view);
		mHeadView.setCheckBtnVisibility(View.GONE); // 不显示确认按钮

		mTabContainer = (LinearLayout) findViewById(R.id.history_tabs_container);
		mTabFinished = (TextView) findViewById(R.id.history_tab_finish);
		mTabOnGoing = (TextView) findViewById(R.id.history_tab_ongoing);
		mTabUnStart = (TextView) findViewById(R.id.history_tab_unstart);
		mTabExpired = (TextView) findViewById(R.id.history_tab_expired);
		mTabUnFetch = (TextView) findViewById(R.id.history_tab_unfetch);
		// Labels start at a count of 0; the count callbacks at the end of the class overwrite them
		// later.
		mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, 0));
		mTabOnGoing.setText(getString(ralrano.core.R.string.super_history_tab_ongoing, 0));
		mTabUnStart.setText(getString(ralrano.core.R.string.super_history_tab_unstart, 0));
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));
		
		mSlidingTabStrip = (SlidingTabStrip) findViewById(R.id.history_tab_slidingtab);
		mViewPager = (ViewPager) findViewById(R.id.history_tab_viewpager);
		mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
		mSlidingTabStrip.setViewPager(mViewPager);
		
		// 根据状态已经截止，则显示已过期
		if(isExpired()){
			mTabContainer.removeView(mTabUnStart);
			mTabContainer.removeView(mTabOnGoing);
			
			// With three pages, a limit of 3 keeps every fragment alive while it is off screen, so
			// each fragment stays attached for the whole session.
			mViewPager.setOffscreenPageLimit(3);
			for(int i = 0; i < 3; i++){
				SuperHistoryTabFragment fragment = new SuperHistoryTabFragment();
				Bundle bundle = new Bundle();
				// Every fragment gets the MIXED model, plus a feature value chosen by its position
				// in the loop.
				bundle.putInt("model", HistoryUtils.Model.MIXED);
				if (i == 0){
					bundle.putInt("feature", HistoryUtils.Feature.FINISH);
				} else if(i == 1){
					bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
				} else if(i == 2){
					bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
				}
				fragment.setArguments(bundle);
				mTabs.add(fragment);
			}
		} else {
			// A task that is not expired keeps Finished, OnGoing, UnStart and Unfetched, in that
			// order, so only the Expired label is removed.
			mTabContainer.removeView(mTabExpired);
			mViewPager.setOffscreenPageLimit(4);
			for(int i = 0; i < 4; i++){
				SuperHistoryTabFragment fragment = new SuperHistoryTabFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("model", HistoryUtils.Model.MIXED);
				if (i == 0){
					bundle.putInt("feature", HistoryUtils.Feature.FINISH);
				} else if(i == 1){
					bundle.putInt("feature", HistoryUtils.Feature.ONGOING);
				} else if(i == 2){
					bundle.putInt("feature", HistoryUtils.Feature.UNSTART);
				} else if(i == 3){
					bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
				}
				fragment.setArguments(bundle);
				mTabs.add(fragment);
			}
		}
		
		// The adapter hands back the fragments already built in mTabs rather than creating new
		// ones, so the arguments set above are the ones shown.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return mTabs.size();
			}
			
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
		};
		
		mViewPager.setAdapter(mAdapter);
	}	
	
	/**
	 * 获取记录数据
	 */
	private void getRecordDatas(boolean needShowDialog) {
		// Closing any open dialog first avoids stacking two wait dialogs. With needShowDialog false, the
		// fetch runs without showing one.
		if (mDialog.isShowing()) mDialog.dismiss();
		if (needShowDialog) mDialog.show();
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The flag is cleared before anything else, so an onPause that follows a completed
				// response does not schedule a refetch.
				mRecordFetching = false;
				mDialog.dismiss();
				// A null body is treated like a network failure and offers the retry alert.
				if(response == null){
					showGetNetworkFailedAlert();
					return;
				}
				handleNetworkResponse(response);
				
			}
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mRecordFetching = false;
				mDialog.dismiss();
				// A 401 or 403 status shows the token-expired alert and skips the retry prompt.
				// Any other status, or an error with no network response, falls through to the
				// retry alert.
				if(volleyError != null && volleyError.networkResponse != null){
					int resultCode = volleyError.networkResponse.statusCode;
					if(resultCode == 401
							|| resultCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordMixedPager.this);
						return;
					}
				}
				showGetNetworkFailedAlert();
			}
		};
		
		// The parent record is requested with multi=1&is_plan=1; child tasks use the same path
		// with multi=0&is_plan=0.
		String url = "notification/task/new/" + mDetailId + "/?multi=1&is_plan=1";
		mRecordFetching = true;
		mRequestHelper.getJSONObject4Get(AppConfig.getHostV3()+ url, AppConfig.HTTP_TIMEOUT, true, listener, errorListener);	
	}
	
	private void handleNetworkResponse(JSONObject response) {
		try{
			// optString returns an empty string for a missing key, so absent header fields show as
			// blank and do not throw.
			mTitle = response.optString("name");
			mStartTime = GKUtils.getFormatDate(this, response.optString("start_time"));
			mCreator = response.optString("creater");
			mExpireTime = GKUtils.getFormatDate(this, response.optString("expired_time"));
			
			mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.MIXED, mTitle, mStartTime, mCreator, mExpireTime);
			// Any exception thrown while parsing is caught and printed below; the header keeps
			// whatever was already set, and no item rows are added.
			JSONObject contentJson = response.optJSONObject("content");
			JSONArray childTasks = contentJson.optJSONArray("child_tasks");
		
			// A missing or empty child_tasks array leaves the item list empty, and setItemLayout
			// is not called.
			if(childTasks != null && childTasks.length() > 0){
				int length = childTasks.length();
				for(int i = 0; i < length; i++){
					JSONObject item = childTasks.optJSONObject(i);
					String childType = item.optString("child_type");
					// 不显示 applysystem 和 livecourse 类型的子任务
					if("livecourse".equals(childType) || "applysystem".equals(childType)) {
						continue;
					}
					mChildListDatas.add(item);
				}
				setItemLayout();
			}
		}catch(Exception e){e.printStackTrace();}
	}
	
	
	/**
	 * The positive button retries the parent fetch with the wait dialog shown. The negative button
	 * closes the screen with the same exit animation as the back button.
	 */
	private void showGetNetworkFailedAlert() {
		AlertHelper.show2BAlert(this,
				getString(ralrano.core.R.string.super_history_get_mixed_failed),
				new MPSAlertInterface.PositiveClickListener() {

					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						getRecordDatas(true); // 重新获取记录列表
					}
				}, Integer.valueOf(ralrano.core.R.string.act_notice_getcomment_again),
				new MPSAlertInterface.NegativeClickListener() {

					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
								R.anim.v4_anim_right_out_3s);
					}
				}, Integer.valueOf(ralrano.core.R.string.dialog_btn_cancel),
				Integer.valueOf(ralrano.core.R.string.dialog_general_title));
	}
	
	/**
	 * 加载item数据
	 */
	private void setItemLayout(){
		// Builds one row per entry in mChildListDatas and adds it to mItmelayout, whose visibility
		// onClick toggles.
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		for(int i = 0; i < mChildListDatas.size(); i++){
			final JSONObject item = mChildListDatas.get(i);
			// The row is inflated with no parent; the addView call below attaches it to the list.
			View itemView = mInflater.inflate(R.layout.v4_super_history_mixed_item, null);
			ImageView iconImage = (ImageView) itemView.findViewById(R.id.record_item_icon_img);
			TextView titleText = (TextView) itemView.findViewById(R.id.record_item_title_tv);
			titleText.setText(item.optString("content_name"));
			final String child_type = item.optString("child_type");
			// A child type not listed here keeps the icon set in the item layout.
			if("mobiletask".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_super_record_mobile);
			} else if("notice".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_super_record_notice);
			} else if("survey".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_super_record_servey);
			} else if("course".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_super_record_course);
			} else if("newexam".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_super_record_test);
			} else if("lightapp".equals(child_type)){
				iconImage.setImageResource(R.drawable.ic_v4_record_light_app);
			}
			mItmelayout.addView(itemView);
			itemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Fast repeated taps are dropped so that one tap does not start two child
					// fetches.
					if (GKUtils.isFastDoubleClick()) {
						return;
					}
					// optInt yields 0 when child_task_id is missing, and the request is then sent
					// for id 0.
					int taskId = item.optInt("child_task_id");
					handleRecordItemClick(taskId, child_type, item);
				}
			});
		}
	}
	
	/**
	 * Fetches the tapped child task by id, then chooses the destination screen by child_type.
	 */
	private void handleRecordItemClick(int taskId, final String child_type, final JSONObject item) {
		if(mDialog.isShowing()) mDialog.dismiss();
		mDialog.show();
		
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if(response != null){
					mDialog.dismiss();
					Intent intent = null;
					// Course, mobiletask and notice pass the whole child response as
					// mixed_item_json. Survey and lightapp pass fields taken from the list item
					// instead.
					if("course".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordCoursePager.class);
						intent.putExtra("from_mixed", true);
						intent.putExtra("detail_id", mDetailId);
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("mixed_item_json", response.toString());
					} else if("mobiletask".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordMobileTaskPager.class);
						intent.putExtra("from_mixed", true);
						intent.putExtra("detail_id", mDetailId);
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("mixed_item_json", response.toString());
					} else if("notice".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordNoticePager.class);
						intent.putExtra("from_mixed", true);
						intent.putExtra("detail_id", mDetailId);
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("mixed_item_json", response.toString());
					} else if("survey".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordSurveyPager.class);
						intent.putExtra("from_mixed", true);
						intent.putExtra("detail_id", mDetailId);
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("survey_id", item.optString("content_id"));
						intent.putExtra("survey_task_id", item.optString("child_task_id"));
						intent.putExtra("mixed_item_title", item.optString("content_name"));
					} else if("newexam".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordExamPager.class);
						intent.putExtra("from_mixed", true);
						// Here detail_id is the id from the child response, not the parent's
						// mDetailId as in the other branches.
						intent.putExtra("detail_id", response.optString("id"));
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("exam_id", item.optString("content_id"));
						intent.putExtra("mixed_item_creator", mCreator);
						intent.putExtra("mixed_item_title", item.optString("content_name"));
					} else if("lightapp".equals(child_type)){
						intent = new Intent(SuperRecordMixedPager.this, SuperRecordHtmlPager.class);
						intent.putExtra("from_mixed", true);
						intent.putExtra("detail_id", mDetailId);
						intent.putExtra("detail_status", mDetailStatus);
						intent.putExtra("mixed_item_title", item.optString("content_name"));
					}
					
					// 未知类型没有对应页面
					if(intent != null){
						startActivity(intent);
					}

				}
			}
		};

		// For child fetches an error only closes the dialog and handles 401/403; no retry alert is
		// offered.
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				mDialog.dismiss();
				if(volleyError != null && volleyError.networkResponse != null) {
					int resultCode = volleyError.networkResponse.statusCode;
					if(resultCode == 401
							|| resultCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordMixedPager.this);
					}
				}
			}
		};
		
		String url = "notification/task/new/" + taskId + "/?multi=0&is_plan=0";
		mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + url, AppConfig.HTTP_TIMEOUT, true,
				listener, errorListener);
	}

	@Override
	public void onClick(View v) {
		// The same debounce covers the back, export and expand controls.
		if(GKUtils.isFastDoubleClick()) return;
		
		if(v == mBackBtn){
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if(v == mExportBtn){
			exportReport(mDetailId);
		} else if(v == mDetailLayout){
			// Each tap flips the child list between shown and hidden and swaps the arrow icon to
			// match.
			if(mItmelayout.getVisibility() == View.GONE){
				mItmelayout.setVisibility(View.VISIBLE);
				mDetailIcon.setImageResource(R.drawable.ic_v4_record_mixed_up);
			} else {
				mItmelayout.setVisibility(View.GONE);
				mDetailIcon.setImageResource(R.drawable.ic_v4_record_mixed_down);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Applies the same exit animation as the back button in onClick.
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}	
	
	@Override
	public void onPause() {
		super.onPause();
		// Pending requests are cancelled when the screen leaves the foreground. A record fetch
		// cancelled here is started again on resume.
		mRecordFetchCancelled = mRecordFetching;
		// This cancels every pending request of this helper, including a child item fetch;
		// onResume only restarts the parent record fetch.
		mRequestHelper.cancelRequest();
		mDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mRecordFetchCancelled) {
			mRecordFetchCancelled = false;
			getRecordDatas(true);
		}
	}
	
	@Override
	public void initHttpRequestHelper() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// If the user cancels the wait dialog, mRecordFetching is cleared so that the next onPause
		// and onResume do not restart a fetch the user chose to abandon.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
				mRecordFetching = false;
				mRequestHelper.cancelRequest();
			}
		});
	}
	
	@Override
	public String getDetailId() {
		return mDetailId;
	}

	@Override
	public boolean isExpired() {
		// Decided once from the intent extra; it does not change after the response arrives.
		return mDetailStatus == 3;
	}

	@Override
	public void finishCountCallback(int count) {
		// Each count callback reformats its tab label with the new count. Labels removed from the
		// container in initViews still take the text but are never shown.
		mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, count));
	}

	@Override
	public void onGoingCountCallback(int count) {
		mTabOnGoing.setText(getString(ralrano.core.R.string.super_history_tab_ongoing, count));
	}

	@Override
	public void unStartCountCallback(int count) {
		mTabUnStart.setText(getString(ralrano.core.R.string.super_history_tab_unstart, count));
	}

	@Override
	public void expireCountCallback(int count) {
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, count));
	}

	@Override
	public void unFetchCountCallback(int count) {
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, count));
	}

}
