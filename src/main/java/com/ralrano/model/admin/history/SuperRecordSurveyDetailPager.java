/*
 * Shows one survey's history: a header built from intent extras and three swipeable tabs of
 * SuperHistoryTabFragment. Each tab is given the SURVEY model and a feature, in this order:
 * submitted; then expired or unsubmitted depending on whether detail_status is 3; then unfetched.
 * The tab labels start at a count of 0 and are rewritten by the four count callbacks overridden
 * from SuperHistoryBaseActivity. getDetailId and isExpired expose the intent data through the base
 * class. Pending requests are cancelled when the screen pauses.
 */
package com.ralrano.model.admin.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 调研详情
 * 
 *
 */
public class SuperRecordSurveyDetailPager extends SuperHistoryBaseActivity implements View.OnClickListener{
	public static final String TAG = SuperRecordSurveyDetailPager.class.getSimpleName();
	private ImageView mBackBtn;
	private SuperHistoryHeadView mHeadView;
	
	private LinearLayout mTabContainer;
	private TextView mTabHasSubmit;
	private TextView mTabNotSubmit;
	private TextView mTabExpired;
	private TextView mTabUnFetch;
	private SlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	/**
	 * Filled once in initViews; its order must match the order of the tab labels left in the
	 * container.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	
	private String mSurveyName;
	private String mSurveyStartTime;
	private String mSurveyCreator;
	private String mSurveyExpireTime;
	
	private String mDetailId;
	/**
	 * Read with -1 as the default when the extra is missing; only 3 counts as expired.
	 */
	private int mDetailStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_history_survey_detail_pager);
		// The request helper is created before initViews, and onPause cancels its requests.
		initHttpRequestHelper();
		mSurveyName = getIntent().getStringExtra("survey_name");
		mSurveyStartTime = getIntent().getStringExtra("survey_starttime");
		mSurveyCreator = getIntent().getStringExtra("survey_creator");
		mSurveyExpireTime = getIntent().getStringExtra("survey_expiretime");
		mDetailId = getIntent().getStringExtra("detail_id");
		mDetailStatus = getIntent().getIntExtra("detail_status", -1);
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mRequestHelper.cancelRequest();
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}
	
	private void initViews() {
		mBackBtn = (ImageView) findViewById(R.id.history_back_btn);
		mBackBtn.setOnClickListener(this);
		mHeadView = (SuperHistoryHeadView) findViewById(R.id.super_history_head_view);
		mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.SURVEY, mSurveyName, 
				mSurveyStartTime, mSurveyCreator, mSurveyExpireTime);
		// The header's check button is hidden on this screen.
		mHeadView.setCheckBtnVisibility(View.GONE);
		mTabContainer = (LinearLayout) findViewById(R.id.history_tabs_container);
		mTabHasSubmit = (TextView) findViewById(R.id.history_tab_has_submit);
		mTabNotSubmit = (TextView) findViewById(R.id.history_tab_not_submit);
		mTabExpired = (TextView) findViewById(R.id.history_tab_expired);
		mTabUnFetch = (TextView) findViewById(R.id.history_tab_unfetch);
		// Every label starts at count 0 until its callback reports a real number.
		mTabHasSubmit.setText(getString(ralrano.core.R.string.super_history_tab_hassubmit, 0));
		mTabNotSubmit.setText(getString(ralrano.core.R.string.super_history_tab_notsubmit, 0));
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));
		
		mSlidingTabStrip = (SlidingTabStrip) findViewById(R.id.history_tab_slidingtab);
		mViewPager = (ViewPager) findViewById(R.id.history_tab_viewpager);
		// There are only three pages, so a limit of 3 keeps every fragment alive while swiping.
		mViewPager.setOffscreenPageLimit(3);
		mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
		mSlidingTabStrip.setViewPager(mViewPager);
		for(int i = 0; i < 3; i++){
			SuperHistoryTabFragment fragment = new SuperHistoryTabFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("model", HistoryUtils.Model.SURVEY);
			if(i == 0){
				bundle.putInt("feature", HistoryUtils.Feature.SUBMIT);
			} else if(i == 1){
				// One of the two middle labels is removed, so the container keeps three labels
				// that line up with the three fragments.
				if(isExpired()){
					mTabContainer.removeView(mTabNotSubmit);
					bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
				} else{
					mTabContainer.removeView(mTabExpired);
					bundle.putInt("feature", HistoryUtils.Feature.UNSUBMIT);
				}
			} else if(i == 2){
				bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
			}
			fragment.setArguments(bundle);
			mTabs.add(fragment);
		}
		// Returns the prebuilt fragments; the adapter does not create new ones.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public Fragment getItem(int position) {
				return mTabs.get(position);
			}
			
			@Override
			public int getCount() {
				return mTabs.size();
			}
		};
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		if(GKUtils.isFastDoubleClick()){
			return;
		}
		if(v == mBackBtn){
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		}
	}

	@Override
	public void initHttpRequestHelper() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog aborts this screen's pending requests.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
			@Override
			public void onCancel() {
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
		// Status 3 marks the survey as expired; it picks the middle tab in initViews and is also
		// exposed to the base class.
		return mDetailStatus == 3;
	}
	
	@Override
	public void submitCountCallback(int count) {
		mTabHasSubmit.setText(getString(ralrano.core.R.string.super_history_tab_hassubmit, count));
	}

	@Override
	public void unSubmitCountCallback(int count) {
		// This updates the unsubmitted label, which is removed from the container when the survey
		// is expired.
		mTabNotSubmit.setText(getString(ralrano.core.R.string.super_history_tab_notsubmit, count));
	}

	@Override
	public void expireCountCallback(int count) {
		// This updates the expired label, which is removed from the container when the survey is
		// not expired.
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, count));
	}

	@Override
	public void unFetchCountCallback(int count) {
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, count));
	}
}
