/*
 * Shows one mobile task passed in as a LearnRecordEntity.Results extra: title, creator, date,
 * description, an attachment cover, and two fragments that list the learner's own work and the
 * most-liked works. onCreate copies the extras into fields and initViews builds the views and both
 * fragments. initDatas then fetches the task and feeds the two JSON arrays to the fragments and
 * the attachment URL to showAttachment. mCanEdit picks the layout. When it is true, only the liked
 * list and an edit button show. A RESULT_OK reply from the edit screen switches to two tabs,
 * reloads, and notifies the task-list listeners.
 */
package com.ralrano.model.mobiletask;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.app.BaseActivity;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.media.MPSGestureImagePager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.oem.controller.AppColorConfig;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.MPSImageLoader;
import com.ralrano.utils.VolleyRequestHelper;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshScrollView;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPSMobileTaskDetailPager extends BaseActivity implements android.view.View.OnClickListener {
	/**
	 * 日志标识
	 */
	public final static String TAG = "PlanTaskLeanerPager";

	/**
	 * 标题栏返回按钮
	 */
	private ImageView mBack;

	/**
	 * 标题栏标题
	 */
	private TextView mTitle;

	/**
	 * 日期
	 */
	private TextView mDate;

	/**
	 * 作业描述
	 */
	private TextView mDescription;

	/**
	 * 显示正在请求数据的界面
	 */
	private MPSWaitDialog mDialog;

	private RelativeLayout mConverLayout;
	private RoundedImageView mCoverImage;
	private ImageView mPlayIcon;
	private LinearLayout mBottomLayout;

	/**
	 * 我的作业 Tab
	 */
	private LinearLayout tabLay0;
	/**
	 * 点赞最多 Tab
	 */
	private LinearLayout tabLay1;

	private TextView mCreator;
	private String mTaskTitle;
	private String mTaskCreator;
	private String mTaskDate;
	private String mTaskDescription;
	private String mTaskId;
	private Context mContext;
	private String mUserTask;
	private String mUserTaskId;
	/**
	 * When true, the screen opens on the liked-works list with the edit button. It is cleared
	 * after a successful edit.
	 */
	private boolean mCanEdit;
	
	private PullToRefreshScrollView mScrollView;
	/**
	 * HTTP请求封装实现类
	 */
	private VolleyRequestHelper mRequestHelper;
	/**
	 * Passed on to the edit screen. When non-empty, a successful edit notifies the task-list
	 * listeners.
	 */
	private String mRatioTaskId;
	/**
	 * Hold the latest its_works and my_work arrays. mGoodJsonArr is reapplied each time the liked
	 * tab is selected.
	 */
	private JSONArray mGoodJsonArr, mMineJsonArr;

	/**
	 * 我的作业 TextView
	 */
	private TextView mTab0;
	/**
	 * 点赞最多 TextView
	 */
	private TextView mTab1;
    /**
     * 点赞最多 与 我的作业 之间的显示隐藏布局
     */
	private LinearLayout mGoodLayout;
	private TextView mGoodAlone;
	
	/**
	 * 当前tab的Index
	 */
	private int mCurrentStepIndex;
	private LearnRecordEntity.Results mResults;
	/**
	 * 是否是一键触发任务
	 * */
	private boolean mIsFireTask;
	/**
	 * Index 0 is the mine fragment and index 1 the liked fragment. The casts in initDatas and
	 * onClick rely on this order.
	 */
	private List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Set from the last response. The cover's click handler reads mAttachmentUrl, and the cover is
	 * only visible after showAttachment has found a URL.
	 */
	private String mAttachmentUrl, mAttachmentIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_task_detail);
		
		mRatioTaskId = getIntent().getStringExtra("ratio_task_id");
		mIsFireTask = getIntent().getBooleanExtra("is_fire_task", false);

		LearnRecordEntity.Results results = (LearnRecordEntity.Results) getIntent().getSerializableExtra("results");
		this.mResults = results;
        if (results != null) {
        	mTaskTitle = results.getTitle();
        	// Every content-derived field reads the first content entry, so a non-null results
        	// must hold at least one entry.
        	mTaskCreator = results.getContent().get(0).getContent().getCreator();
        	mTaskDate = results.getRelease_time();
        	mTaskDescription = results.getContent().get(0).getContent().getDescription();
        	// Prefixing "" turns the ids into strings. mTaskId is what initDatas uses to build the
        	// request URL, and it stays null when no results extra was passed.
        	mTaskId = "" + results.getContent().get(0).getContent().getId();
        	mUserTask = "" + results.getTask();
        	mUserTaskId = "" + results.getContent().get(0).getId();
        }
		mCanEdit = getIntent().getBooleanExtra("mCanEdit", false);
		// initViews must run first, because initDatas uses the dialog, the request helper and the
		// fragment list that it creates.
		initViews();
		initDatas();
	}


	protected void initViews() {
		mContext = this;

		mRequestHelper = AppConfig.getRequestHelper(TAG);

		// Cancelling the wait dialog also cancels the helper's pending request.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
					@Override
					public void onCancel() {
						mRequestHelper.cancelRequest();
					}
				});

		tabLay0 = (LinearLayout) findViewById(R.id.ll_mine_layout);
		tabLay1 = (LinearLayout) findViewById(R.id.ll_good_layout);
		mConverLayout = (RelativeLayout) findViewById(R.id.plan_do_work_layout);
		mCoverImage = (RoundedImageView) findViewById(R.id.plantask_mediaicon);
		mBack = (ImageView) findViewById(R.id.plan_back);
		mPlayIcon = (ImageView) findViewById(R.id.play_icon);
		mBottomLayout = (LinearLayout)findViewById(R.id.rl_bottom);
		mGoodLayout = (LinearLayout) findViewById(R.id.slidingTabStrip);
		
		mTitle = (TextView) findViewById(R.id.plan_task_title);
		mDate = (TextView) findViewById(R.id.plan_date);
		mCreator = (TextView) findViewById(R.id.plan_creator);
		mDescription = (TextView) findViewById(R.id.plan_description);
		TextView mBottomText = (TextView)findViewById(R.id.tv_bottom);
		mBottomText.setTextColor(AppColorConfig.TEXT_COLOR);
		mScrollView = (PullToRefreshScrollView) findViewById(R.id.refresh_scrollView);
		mScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Pull-to-refresh stamps the current date and time as the last-updated label and
				// then refetches. Both response listeners call onRefreshComplete to end the
				// refresh.
				String label = DateUtils.formatDateTime(
						MPSMobileTaskDetailPager.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				mScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initDatas();
			}
		});

		mTab0 = (TextView) findViewById(R.id.tab0);
		mTab1 = (TextView) findViewById(R.id.tab1);
		mGoodAlone = (TextView) findViewById(R.id.tv_good_alone);
		mGoodAlone.setTextColor(AppColorConfig.TEXT_COLOR);
		// In edit mode the tabs are hidden, and the single liked header and the edit button are
		// shown. Otherwise the tabs show, with the mine tab highlighted.
		if(mCanEdit){
			mGoodLayout.setVisibility(View.GONE);
			mGoodAlone.setVisibility(View.VISIBLE);
			mBottomLayout.setVisibility(View.VISIBLE);
		}else{
			mGoodLayout.setVisibility(View.VISIBLE);
			mGoodAlone.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
			mTab0.setTextColor(AppColorConfig.TEXT_COLOR);
			mTab1.setTextColor(Color.parseColor("#000000"));
		}
		
		if(mResults!=null){	//传递过来的数据不为空才显示标题等作业状态。
			mTitle.setText(mTaskTitle);
			mCreator.setText(getString(ralrano.core.R.string.plantask_from) + mTaskCreator);
			mDate.setText(GKUtils.getFormatDate(this, mTaskDate));
			mDescription.setText(mTaskDescription);
		}
		// Both fragments are added up front in one transaction, and the one that does not match
		// mCurrentStepIndex is hidden. With mCanEdit, index 1 (the liked list) is the one shown.
		mFragments.add(new MobileTaskMineFragment());
		mFragments.add(new MobileTaskGoodFragment());
		if(mCanEdit){
			mCurrentStepIndex = 1;
		}else{
			mCurrentStepIndex = 0;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.ll_contain, mFragments.get(0));
		ft.add(R.id.ll_contain, mFragments.get(1));
		ft.hide(mCanEdit ? mFragments.get(0) : mFragments.get(1));
		ft.commitAllowingStateLoss();
		// 为按钮增加 触击事件监听器
		mBack.setOnClickListener(this);
		tabLay0.setOnClickListener(this);
		tabLay1.setOnClickListener(this);
		mConverLayout.setOnClickListener(this);
		mBottomLayout.setOnClickListener(this);
	}
	
	/**
	 * 切换展示的Fragment
	 * @param stepIndex step单位从第0开始排序，表明第几个tab
	 */
	public void switchToFragment(int stepIndex) {
		// The transaction is built before mCurrentStepIndex changes, so its animation compares
		// against the old index. The current fragment's onPause and the target's onResume are
		// called directly. The target is only added if it was never added.
		Fragment toFragment = mFragments.get(stepIndex);
		FragmentTransaction transaction = getFragmentTransaction(stepIndex);
		mFragments.get(mCurrentStepIndex).onPause();
		if (toFragment.isAdded()) {
			toFragment.onResume();
		} else {
			transaction.add(R.id.ll_contain, toFragment);
		}
		showFragment(stepIndex);
		transaction.commitAllowingStateLoss();
	}
	
	/**
	 * 所有的fragment(非tab)，隐藏其他，只显示一个
	 */
	private void showFragment(int stepIndex) {
		// Each fragment gets its own transaction, with animations chosen against the
		// still-unchanged mCurrentStepIndex. The index is updated only after the loop, so moving
		// from 0 to 1 uses right-in and left-out for both fragments.
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			FragmentTransaction transaction = getFragmentTransaction(stepIndex);
			if (stepIndex == i) {
				transaction.show(fragment);
			} else {
				transaction.hide(fragment);
			}
			transaction.commitAllowingStateLoss();
		}
		mCurrentStepIndex = stepIndex;
	}
	/**
	 * 用来设置Fragment切换的动画
	 */
	private FragmentTransaction getFragmentTransaction(int stepIndex) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Moving to a higher index slides the new fragment in from the right. Moving to the same
		// or a lower index slides it in from the left.
		if (stepIndex > mCurrentStepIndex) {
			transaction.setCustomAnimations(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_left_out_3s);
		} else {
			transaction.setCustomAnimations(R.anim.v4_anim_left_in_3s, R.anim.v4_anim_right_out_3s);
		}
		return transaction;
	}

	/**
	 * 为各个视图赋值
	 *
	 */
	protected void initDatas() {
		// No request is made and no dialog is shown when mTaskId is empty.
		if (!GeneralTools.isEmpty(mTaskId)) {
			mDialog.show();
			Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					// The dialog and the refresh spinner are ended before parsing, so a malformed
					// body still clears them.
					mDialog.dismiss();
					mScrollView.onRefreshComplete();

					if (response != null) {
						try {
							// optJSONArray returns null for a missing key, and that null goes to
							// refreshList as it is.
							mGoodJsonArr = response.optJSONArray("its_works");
							mMineJsonArr = response.optJSONArray("my_work");
							((MobileTaskGoodFragment) mFragments.get(1)).refreshList(mGoodJsonArr);
							((MobileTaskMineFragment)mFragments.get(0)).refreshList(mMineJsonArr);

							// optString returns an empty string for a missing key. showAttachment
							// also treats the literal "null" as absent.
							mAttachmentUrl = response.optString("res_url");
							mAttachmentIcon = response.optString("big_cover");
							showAttachment(mAttachmentUrl, mAttachmentIcon);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			};

			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					mDialog.dismiss();
					mScrollView.onRefreshComplete();

					// A failure without an HTTP response gets a generic toast. A 401 or 403 shows
					// the expired-token alert, and any other status shows nothing.
					if (error == null || error.networkResponse == null) {
						GeneralTools.showToast(MPSMobileTaskDetailPager.this,
								ralrano.core.R.string.plantask_getdata_failed);
					} else {
						int statusCode = error.networkResponse.statusCode;
						if (statusCode == 401 || statusCode == 403) {
							LogicUtils.getInstance().showAlertAfterTokenExpired(MPSMobileTaskDetailPager.this);
						}
					}
				}
			};

			// For example, task id 42 requests <host>mobile/learner/mobiletask/42/.
			mRequestHelper.getJSONObject4Get(AppConfig.getHost()
							+ "mobile/learner/mobiletask/" + mTaskId + "/",
					AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
		}
	}
	
	/**
	 * 显示附件
	 */
	private void showAttachment(String url, String big_cover) {
		// A video shows the placeholder thumb and the play icon, then a network cover. It uses
		// big_cover when present, otherwise an image requested by appending a query to the video
		// URL. An image shows the error placeholder until the URL itself loads.
		if (!GeneralTools.isEmpty(url) && !"null".equals(url)) {
			mConverLayout.setVisibility(View.VISIBLE);
			if (isAttachmentVideo(url)) {
				mCoverImage.setImageResource(R.drawable.plantask_thumb_small);
				mCoverImage.setVisibility(View.VISIBLE);
				mPlayIcon.setVisibility(View.VISIBLE);
				
				if(!GeneralTools.isEmpty(big_cover) && !"null".equals(big_cover)){
					MPSImageLoader.showHttpImage(big_cover, mCoverImage);
				}else{
					MPSImageLoader.showHttpImage(url + "?vframe/jpg/offset/1/w/120/h/80", mCoverImage);
				}
			} else {
				mCoverImage.setImageResource(R.drawable.display_image_onerror);
				mCoverImage.setVisibility(View.VISIBLE);
				mPlayIcon.setVisibility(View.GONE);
				MPSImageLoader.showHttpImage(url, mCoverImage);
			}
		} else {
			mConverLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 判断是否为视频
	 */
	private boolean isAttachmentVideo(String url) {
		// Only URLs ending in .png or .jpg, in any case, count as images. "a.PNG" is an image,
		// while "a.jpeg" or "a.mp4" is treated as video.
		if (!url.toLowerCase().endsWith(".png") && !url.toLowerCase().endsWith(".jpg")) {
			return true;
		}
		return false;
	}


	@Override
	protected void onPause() {
		super.onPause();
		//取消请求库中的请求
		mRequestHelper.cancelRequest();
		// The next pull-to-refresh or successful edit fetches again.
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped before any branch runs.
		if (GKUtils.isFastDoubleClick())
			return;
		if (v == mBack) {
			finish();
		} else if (v == mBottomLayout) {
			Intent intent = new Intent(mContext, MobileTaskNewEditPager.class);
			intent.putExtra("title", mTaskTitle);
			intent.putExtra("description", mTaskDescription);
			intent.putExtra("taskId", mTaskId);
			intent.putExtra("usertask", mUserTask);
			intent.putExtra("usertaskId", mUserTaskId);
			intent.putExtra("ratio_task_id", mRatioTaskId);
			// Request code 14 is the one matched in onActivityResult.
			startActivityForResult(intent, 14);
			
		} else if (v == tabLay0) {
			mTab0.setTextColor(AppColorConfig.TEXT_COLOR);
			mTab1.setTextColor(Color.parseColor("#000000"));
			switchToFragment(0);
		} else if (v == tabLay1) {
			mTab0.setTextColor(Color.parseColor("#000000"));
			mTab1.setTextColor(AppColorConfig.TEXT_COLOR);
			switchToFragment(1);
			// The liked list is refilled from the cached array on every selection, without a new
			// request.
			MobileTaskGoodFragment gf = (MobileTaskGoodFragment) 
					mFragments.get(1);
			if (null != gf) {
				gf.refreshList(mGoodJsonArr);
			}
		} else if (v == mConverLayout) {
			// The attachment URL goes to the video player as a network source, or to the image
			// viewer with image_type 1.
			if (isAttachmentVideo(mAttachmentUrl)) {
				Intent intent =	new Intent(this, MPSVideoPlayerPager.class);
				Bundle bundle = new Bundle();
				bundle.putString("video_url", mAttachmentUrl);
				bundle.putString("play_type", "network");
				bundle.putBoolean("update_ratio_able", false);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, MPSGestureImagePager.class);
				intent.putExtra("image_path", mAttachmentUrl);
                intent.putExtra("image_type", 1);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful edit takes the screen out of edit mode: the tabs return, the mine tab is
		// highlighted and shown, and the task is refetched.
		if(resultCode == RESULT_OK && requestCode == 14){
			mCanEdit = false;
			mCurrentStepIndex = 0;
			mBottomLayout.setVisibility(View.GONE);
			mGoodLayout.setVisibility(View.VISIBLE);
			mGoodAlone.setVisibility(View.GONE);
			mBottomLayout.setVisibility(View.GONE);
			mTab0.setTextColor(AppColorConfig.TEXT_COLOR);
			mTab1.setTextColor(Color.parseColor("#000000"));
			// mCurrentStepIndex was just set to 0, so this switch animates as a move to the same
			// index (left-in). It pauses fragment 0 directly, not the liked fragment that was
			// showing.
			switchToFragment(0);
			initDatas();
			
			// Each of the five task screens exposes a static listener holder. A registered
			// listener hears onSingleTaskConfigChanged(false, true, 100, user task id) for a fire
			// task, or onSingleTaskChanged(mRatioTaskId) otherwise. Empty holders are skipped.
			if (!GeneralTools.isEmpty(mRatioTaskId)){
				//通知MPSTaskFragment改变任务状态
				OnSingleTaskChangedListener taskFraListener = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
				if (null != taskFraListener) {
					if (mIsFireTask){
						taskFraListener.onSingleTaskConfigChanged(false, true, 100, mUserTaskId);
					} else {
						taskFraListener.onSingleTaskChanged(mRatioTaskId);
					}
				}
				
				//通知MPSTaskFragmentForHomeinns改变任务状态
				OnSingleTaskChangedListener taskFraHomeListener = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
				if (null != taskFraHomeListener) {
					if (mIsFireTask){
						taskFraHomeListener.onSingleTaskConfigChanged(false, true, 100, mUserTaskId);
					} else {
						taskFraHomeListener.onSingleTaskChanged(mRatioTaskId);
					}
				}
				
				//通知MPSTaskFragmentForLvmi改变任务状态
				OnSingleTaskChangedListener taskFraLvmiListener = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
				if (null != taskFraLvmiListener) {
					if (mIsFireTask){
						taskFraLvmiListener.onSingleTaskConfigChanged(false, true, 100, mUserTaskId);
					} else {
						taskFraLvmiListener.onSingleTaskChanged(mRatioTaskId);
					}
				}
				
				//通知MPSClassCourseFragment改变任务状态
				OnSingleTaskChangedListener mpsCCToTaskDetailListener = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
				if (null != mpsCCToTaskDetailListener) {
					if (mIsFireTask){
						mpsCCToTaskDetailListener.onSingleTaskConfigChanged(false, true, 100, mUserTaskId);
					} else {
						mpsCCToTaskDetailListener.onSingleTaskChanged(mRatioTaskId);
					}
				}
				
				//通知TaskSearchPager改变任务状态
				OnSingleTaskChangedListener taskSearchListener = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
				if (null != taskSearchListener) {
					if (mIsFireTask){
						taskSearchListener.onSingleTaskConfigChanged(false, true, 100, mUserTaskId);
					} else {
						taskSearchListener.onSingleTaskChanged(mRatioTaskId);
					}
				}
				
			}
		}
		// super runs for every result, including results not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
