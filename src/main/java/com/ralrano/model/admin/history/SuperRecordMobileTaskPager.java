/*
 * Shows the history of one mobile task: a header with its name, dates and creator, and a
 * three-page tab pager whose pages are SuperHistoryTabFragment instances, each told by its bundle
 * arguments which model and feature to list. onCreate reads the detail id, status and optional
 * mixed-item JSON from the intent, builds the views, then requests the task from the server. The
 * response fills the header and, unless the screen came from a mixed item, supplies the content
 * JSON that the header's detail button forwards. Failed requests offer a retry alert, and the
 * count callbacks rewrite the tab labels with the numbers they receive.
 */
package com.ralrano.model.admin.history;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.model.mobiletask.SuperActivityMobileTaskDetail;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.AlertHelper;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SuperRecordMobileTaskPager extends SuperHistoryBaseActivity implements View.OnClickListener {
	
	public static final String TAG = "SuperRecordMobileTaskPager";
	
	private ImageView mBackBtn;
	private TextView mExportBtn;
	
	private SuperHistoryHeadView mHeadView;

	private LinearLayout mTabContainer;
	private TextView mTabFinished;
	private TextView mTabUnFinish;
	private TextView mTabUnFetch;
	private TextView mTabExpired;
	private SlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	
	/**
	 * Pages in pager order: index 0 finished, 1 unfinished or expired, 2 unfetched; filled once in
	 * initViews and read by the adapter.
	 */
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	
	private String mDetailId;
	/**
	 * Taken from the intent; -1 when the extra is absent, which isExpired treats as not expired.
	 */
	private int mDetailStatus;
	private boolean mIsFromMixed;
	/**
	 * Content object forwarded by the detail button, set from the intent in mixed mode and from
	 * the server response otherwise; null until then, or when the mixed JSON fails to parse.
	 */
	private JSONObject mDetailJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_history_mobiletask_pager);
		// Must run before getNetworkDatas, which uses the wait dialog and request helper created
		// here.
		initHttpRequestHelper();
		mDetailId = getIntent().getStringExtra("detail_id");
		mDetailStatus = getIntent().getIntExtra("detail_status", -1);
		
		mIsFromMixed = getIntent().getBooleanExtra("from_mixed", false);
		if (mIsFromMixed) {
			String mixedJsonString = getIntent().getStringExtra("mixed_item_json");
			if (!GeneralTools.isEmpty(mixedJsonString)) {
				try {
					// Only the nested content object is kept; optJSONObject gives null when that
					// key is missing or is not an object.
					mDetailJson = new JSONObject(mixedJsonString).optJSONObject("content");
				} catch (Exception e) {
					mDetailJson = null;
				}
			}
		}
		
		// Views are built before the request so the header view exists when the response arrives.
		initViews();
		getNetworkDatas(true);
	}
	
	protected void initViews() {
		mBackBtn = (ImageView) findViewById(R.id.history_back_btn);
		mExportBtn = (TextView) findViewById(R.id.history_export_report_btn);
		mBackBtn.setOnClickListener(this);
		mExportBtn.setOnClickListener(this);
		
		mHeadView = (SuperHistoryHeadView)findViewById(R.id.super_history_head_view);
		mHeadView.setOnCheckDetailDelegate(new SuperHistoryHeadView.OnCheckDetailDelegate() {
			@Override
			public void doCheckDetail() {
				Intent intent = new Intent(SuperRecordMobileTaskPager.this, SuperActivityMobileTaskDetail.class);
				// Empty strings are sent while no content JSON is available, for example before
				// the response arrives.
				intent.putExtra("coverUrlString", mDetailJson == null ? "" : mDetailJson.optString("big_cover"));
				intent.putExtra("contentString", mDetailJson == null ? "" : mDetailJson.optString("description"));
				intent.putExtra("res_url", mDetailJson == null ? "" : mDetailJson.optString("res_url"));
				startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
		
		mTabContainer = (LinearLayout)findViewById(R.id.history_tabs_container);
		mTabFinished = (TextView)findViewById(R.id.history_tab_finish);
		mTabExpired = (TextView)findViewById(R.id.history_tab_expired);
		mTabUnFinish = (TextView)findViewById(R.id.history_tab_unfinish);
		mTabUnFetch = (TextView)findViewById(R.id.history_tab_unfetch);
		// All four labels start at zero until the count callbacks report real values.
		mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, 0));
		mTabUnFinish.setText(getString(ralrano.core.R.string.super_history_tab_unfinish, 0));
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
		
		mSlidingTabStrip = (SlidingTabStrip)findViewById(R.id.history_tab_slidingtab);
		mViewPager = (ViewPager)findViewById(R.id.history_tab_viewpager); 
		
        // With three pages, a limit of 3 keeps every fragment alive, so switching tabs does not
        // recreate them.
        mViewPager.setOffscreenPageLimit(3);
        
        mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
        mSlidingTabStrip.setViewPager(mViewPager);
        
		// The layout has four tab labels but only three pages are built; the middle page lists
		// either unfinished or expired items, and the unused label is removed from the container
		// so the remaining labels line up with the pages.
		for (int i=0; i<3; i++) {
			SuperHistoryTabFragment fragment = new SuperHistoryTabFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("model", HistoryUtils.Model.MOBILETASK);
			if (i == 0) {
				bundle.putInt("feature", HistoryUtils.Feature.FINISH);
			} else if (i == 1) {
				if (isExpired()) {
					// Removing the view leaves the field set, so unFinishCountCallback can still
					// write text to the detached label.
					mTabContainer.removeView(mTabUnFinish);
					bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
				} else {
					mTabContainer.removeView(mTabExpired);
					bundle.putInt("feature", HistoryUtils.Feature.UNFINISH);
				}
			} else if (i == 2) {
				bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
			}
			fragment.setArguments(bundle);
			mTabs.add(fragment);
		}
		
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
	 * Any open wait dialog is dismissed first so a retry does not stack dialogs; needShowDialog
	 * only controls whether it is shown again while the request runs.
	 */
	private void getNetworkDatas(boolean needShowDialog) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (needShowDialog) {
			mDialog.show();
		}
		
		Response.Listener listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// A null body is handled like a failure and gets the retry alert.
				if (response == null) {
					showGetNetworkFailedAlert();
				} else {
					handleNetworkResponse(response);
				}
			}
		};
		
		Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	mDialog.dismiss();
            	if (error != null && error.networkResponse != null) {
        			int statusCode = error.networkResponse.statusCode;
        			// 401 and 403 go to the token-expired alert instead of the retry alert; any
        			// other status, or an error with no network response, falls through to the
        			// retry alert.
        			if (statusCode == 401 || statusCode == 403) {
        				LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordMobileTaskPager.this);
        				return;
        			}
        		}
        		showGetNetworkFailedAlert();
            }
		};
		
		// Both branches request the same path for mDetailId; only the multi and is_plan query
		// flags change with whether the screen was opened from a mixed item.
		if (!mIsFromMixed) {
			mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/"+ mDetailId + "/?multi=0&is_plan=1", AppConfig.HTTP_TIMEOUT, true, listener, errListener);
		} else {
			mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/"+ mDetailId + "/?multi=1&is_plan=0", AppConfig.HTTP_TIMEOUT, true, listener, errListener);
		}
	}
	
	private void handleNetworkResponse(JSONObject response) {
		try {
			String title;
			String strDate;
			String creater;
			String endDate;
			// In mixed mode the title comes from the intent's content JSON; if that JSON was
			// missing or unparsable, mDetailJson is null, the call throws, the catch below absorbs
			// it and the header stays unset.
			if (mIsFromMixed) {
				title = mDetailJson.optString("name");
			} else {
				title = response.optString("name");
			}
			strDate = GKUtils.getFormatDate(this, response.optString("start_time"));
			creater = response.optString("creater");
			endDate = GKUtils.getFormatDate(this, response.optString("expired_time"));
			mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.MOBILETASK, title, strDate, creater, endDate);
			
			// Outside mixed mode this is the only place mDetailJson is set, so the detail button
			// forwards empty strings until a response succeeds.
			if (!mIsFromMixed) {
				mDetailJson = response.optJSONObject("content");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Retry re-runs the request with the wait dialog shown; cancel closes the screen with the same
	 * exit animation as the back button.
	 */
	private void showGetNetworkFailedAlert() {
		AlertHelper.show2BAlert(this, getString(ralrano.core.R.string.super_history_get_mobiletask_failed), new MPSAlertInterface.PositiveClickListener() {
			@Override
			public void onPositiveClick(Dialog dialog) {
				dialog.dismiss();
				getNetworkDatas(true);
			}
		}, Integer.valueOf(ralrano.core.R.string.act_notice_getcomment_again), new MPSAlertInterface.NegativeClickListener() {
			@Override
			public void onNegativeClick(Dialog dialog) {
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
			}
		}, Integer.valueOf(ralrano.core.R.string.dialog_btn_cancel), Integer.valueOf(ralrano.core.R.string.dialog_general_title));
	}
	
	@Override
	public void onClick(View v) {
		// Taps that GKUtils reports as too soon after the previous one are ignored, so a double
		// tap does not run the action twice.
		if (GKUtils.isFastDoubleClick()) {
			return;
		}
		if (v == mBackBtn) {
			finish();
			overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
		} else if (v == mExportBtn) {
			exportReport(mDetailId);
		} 
	}
	
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void initHttpRequestHelper() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// Cancelling the wait dialog also cancels the pending request through the helper.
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
		// True only for a status of 3; initViews calls it once to decide which middle page and
		// label to keep.
		return mDetailStatus == 3;
	}

	@Override
	public void finishCountCallback(int count) {
		// Replaces the label text with the formatted count; the same pattern applies to the other
		// three callbacks below.
		mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, count));
	}

	@Override
	public void unFinishCountCallback(int count) {
		mTabUnFinish.setText(getString(ralrano.core.R.string.super_history_tab_unfinish, count));
	}

	@Override
	public void unFetchCountCallback(int count) {
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, count));
	}

	@Override
	public void expireCountCallback(int count) {
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, count));
	}

}
