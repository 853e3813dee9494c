/*
 * Shows the history of one light-app task. onCreate reads the intent's detail_id, detail_status
 * and from_mixed, sets up the request helper and wait dialog, builds the header and three tab
 * fragments, and then fetches the task. A successful response fills the header and keeps the
 * task's "content" object, which the header's detail button later sends on to
 * SuperRecordHtmlDetailPager. The tab fragments report their row counts back through the
 * HistoryStatusIf callbacks at the end of the class, which rewrite the tab labels. Any failure
 * other than 401 or 403 offers a retry or closing the screen.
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

/**
 * History screen for one light app (网页/轻应用): a server-filled header, whose detail button opens
 * SuperRecordHtmlDetailPager (address, preview, resend), and three tabs counting read, unread or
 * expired, and unfetched recipients.
 */
public class SuperRecordHtmlPager extends SuperHistoryBaseActivity implements View.OnClickListener {

	public static final String TAG = "SuperRecordHtmlPager";
	
	private ImageView mBackBtn;
	private TextView mExportBtn;
	
	private SuperHistoryHeadView mHeadView;
	
	private LinearLayout mTabContainer;
	private TextView mTabHasRead;
	private TextView mTabUnRead;
	private TextView mTabUnFetch;
	private TextView mTabExpired;
	private SlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private FragmentPagerAdapter mAdapter;
	
	private String mDetailId;
	private int mDetailStatus;
	private boolean mIsFromMixed;
	private JSONObject mDetailJson;
	private String mDetailTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v4_super_history_notice_pager);
		// This has to run before getNetworkDatas, because it creates mRequestHelper and mDialog,
		// which the fetch uses.
		initHttpRequestHelper();
		mDetailId = getIntent().getStringExtra("detail_id");
		// The default is -1 when the extra is missing, so isExpired (status == 3) is false and the
		// second tab becomes the unread tab.
		mDetailStatus = getIntent().getIntExtra("detail_status", -1);
		
		mIsFromMixed = getIntent().getBooleanExtra("from_mixed", false);
		// A mixed list passes the item's own title.
		if (mIsFromMixed) {
			mDetailTitle = getIntent().getStringExtra("mixed_item_title");
		}
		
		// This has to come after mDetailStatus is set, because the tab set-up calls isExpired. It
		// also has to come before the fetch, because the response handler writes into mHeadView.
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
				// Nothing to show before the task's content has loaded.
				if (mDetailJson == null) {
					return;
				}
				Intent intent = new Intent(SuperRecordHtmlPager.this, SuperRecordHtmlDetailPager.class);
				intent.putExtra("html_address", mDetailJson.optString("url"));
				intent.putExtra("html_title", mDetailTitle);
				intent.putExtra("html_material", mDetailJson.optString("material_id"));
				intent.putExtra("html_shareable", mDetailJson.optInt("share_able") == 1);
				intent.putExtra("html_share_report_id", mDetailId);
				startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});
		
		mTabContainer = (LinearLayout)findViewById(R.id.history_tabs_container);
		mTabHasRead = (TextView)findViewById(R.id.history_tab_hasread);
		mTabUnRead = (TextView)findViewById(R.id.history_tab_unread);
		mTabExpired = (TextView)findViewById(R.id.history_tab_expire);
		mTabUnFetch = (TextView)findViewById(R.id.history_tab_unfetch);
		mTabHasRead.setText(getString(ralrano.core.R.string.super_history_tab_hasread, 0));
		mTabUnRead.setText(getString(ralrano.core.R.string.super_history_tab_unread, 0));
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));
		
		mSlidingTabStrip = (SlidingTabStrip)findViewById(R.id.history_tab_slidingtab);
		mViewPager = (ViewPager)findViewById(R.id.history_tab_viewpager); 
		
        // With three pages and a limit of 3, every tab fragment stays alive while the user swipes
        // between them.
        mViewPager.setOffscreenPageLimit(3);
        mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
        mSlidingTabStrip.setViewPager(mViewPager);
        
		// Only the second tab depends on status. For an expired task the unread label is removed
		// and the fragment gets EXPIRE; otherwise the expired label is removed and it gets UNREAD.
		// This leaves three labels for the three fragments.
		for (int i=0; i<3; i++) {
			SuperHistoryTabFragment fragment = new SuperHistoryTabFragment();
			Bundle bundle = new Bundle();
			// "model" 5 tells the tab fragment to load light-app data, with the notice's features:
			// 6 read, 7 unread, 1 expired, 3 unfetched.
			bundle.putInt("model", HistoryUtils.Model.LIGHTAPP);
			if (i == 0) {
				bundle.putInt("feature", HistoryUtils.Feature.HASREAD);
			} else if (i == 1) {
				if (isExpired()) {
					mTabContainer.removeView(mTabUnRead);
					bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
				} else {
					mTabContainer.removeView(mTabExpired);
					bundle.putInt("feature", HistoryUtils.Feature.UNREAD);
				}
			} else if (i == 2) {
				bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
			}
			fragment.setArguments(bundle);
			mTabs.add(fragment);
		}
		
		// Position i serves mTabs[i], so page order matches the order of the remaining labels:
		// read, unread or expired, then unfetched.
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
	
	private void getNetworkDatas(boolean needShowDialog) {
		// Closing any open dialog first keeps a retry from stacking a second wait dialog on the
		// first.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (needShowDialog && mDialog != null) {
			mDialog.show();
		}
		
		Response.Listener listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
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
            	if (mDialog != null) {
            		mDialog.dismiss();
            	}
            	// A 401 or 403 goes to the token-expired alert instead of the retry alert. Errors
            	// without a network response, such as timeouts or no connection, fall through to
            	// the retry alert.
            	if (error != null && error.networkResponse != null) {
        			int statusCode = error.networkResponse.statusCode;
        			if (statusCode == 401 || statusCode == 403) {
        				LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordHtmlPager.this);
        				return;
        			}
        		}
        		showGetNetworkFailedAlert();
            }
		};
		
		// Same endpoint as the other record pages. Only the multi and is_plan flags depend on
		// whether the item came from a mixed list.
		if (!mIsFromMixed) {
			// For example, detail id "42" from a normal list requests host +
			// "notification/task/new/42/?multi=0&is_plan=1".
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
			// For mixed items the title comes from the intent.
			if (mIsFromMixed && !GeneralTools.isEmpty(mDetailTitle)) {
				title = mDetailTitle;
			} else {
				title = response.optString("name");
			}
			// The shown title is stored so the detail page receives the same title as the header.
			mDetailTitle = title;
			strDate = GKUtils.getFormatDate(this, response.optString("start_time"));
			creater = response.optString("creater");
			endDate = GKUtils.getFormatDate(this, response.optString("expired_time"));
			mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.LIGHTAPP, title, strDate, creater, endDate);
			
			// This is null when "content" is missing or is not an object, and then the detail
			// button does nothing.
			mDetailJson = response.optJSONObject("content");
		} catch (Exception e) {
			// Failures are only printed, with no alert shown. The header may stay as it was before
			// the call.
			e.printStackTrace();
		}
	}
	
	private void showGetNetworkFailedAlert() {
		// The positive button reloads with the wait dialog, and the negative button closes the
		// screen with the usual exit animation.
		AlertHelper.show2BAlert(this, getString(ralrano.core.R.string.super_history_get_lightapp_failed), new MPSAlertInterface.PositiveClickListener() {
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
		// Taps that come too quickly after the previous one are ignored, so a double tap cannot
		// close the screen twice or export twice.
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
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
	}

	@Override
	public void initHttpRequestHelper() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog can be cancelled; cancelling it cancels the helper's pending request, so
		// no response handler runs afterwards.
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
		// Status 3 marks an expired task. It is read while the tabs are built and by the tab
		// fragments through HistoryStatusIf.
		return mDetailStatus == 3;
	}

	@Override
	public void hasReadCountCallback(int count) {
		// Each count callback formats its tab's label string with the count a fragment reports.
		// The labels start at 0 in initViews.
		mTabHasRead.setText(getString(ralrano.core.R.string.super_history_tab_hasread, count));
	}

	@Override
	public void unReadCountCallback(int count) {
		mTabUnRead.setText(getString(ralrano.core.R.string.super_history_tab_unread, count));
	}

	@Override
	public void expireCountCallback(int count) {
		// Only one of the expired and unread labels stays in the container, but both views still
		// exist, so either callback can safely set its text.
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, count));
	}

	@Override
	public void unFetchCountCallback(int count) {
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, count));
	}

}
