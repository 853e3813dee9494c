/*
 * Shows the record of one exam task: a header with the exam's title, times and creator, and four
 * swipeable tab pages, each listing members in one result state. onCreate reads the intent extras,
 * builds the header and tabs, then fetches the task detail from the v3 notification endpoint to
 * fill the header. In mixed mode, the title and creator come from intent extras instead of the
 * response. The header's detail action opens the review screen for the exam id from the intent.
 * initHttpRequestHelper must run before any fetch, because it creates the wait dialog and request
 * helper that getNetworkDatas uses.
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
import com.ralrano.utils.LogicUtils;

import ralrano.core.component.MPSAlertInterface;
import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.SlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 考试的记录页面
 */
public class SuperRecordExamPager extends SuperHistoryBaseActivity implements View.OnClickListener {
	public static final String TAG = SuperRecordExamPager.class.getSimpleName();
	private ImageView mBackBtn;
	private TextView mExportBtn;
	private SuperHistoryHeadView mHeadView;
	private LinearLayout mTabContainer;
	private TextView mTabPassed;
	private TextView mTabUnPass;
	private TextView mTabUnFinish;
	private TextView mTabExpired;
	private TextView mTabUnFetch;
	private SlidingTabStrip mSlidingTabStrip;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private List<Fragment> mTabs = new ArrayList<Fragment>();
	private String mDetailId;
	/**
	 * Read from the "exam_id" extra and sent to the review screen as "exam_review_id".
	 */
	private String mExamReviewId;
	/**
	 * -1 when the extra is absent; only 3 counts as expired.
	 */
	private int mDetailStatus;
	private boolean mIsFromMixed;
	/**
	 * Mixed-mode values for the header; in mixed mode they replace the response's name and creator
	 * even if the extras were missing.
	 */
	private String mExamName;
	private String mExamCreator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.v4_super_history_exam_pager);
		initHttpRequestHelper();
		mDetailId = getIntent().getStringExtra("detail_id");
		mDetailStatus = getIntent().getIntExtra("detail_status", -1);
		mExamReviewId = getIntent().getStringExtra("exam_id");
		mIsFromMixed = getIntent().getBooleanExtra("from_mixed", false);
		if (mIsFromMixed) {
			mExamName = getIntent().getStringExtra("mixed_item_title");
			mExamCreator = getIntent().getStringExtra("mixed_item_creator");
		}
		// Views are built before the fetch because handleNetworkResponse writes into mHeadView.
		initViews();
		getNetworkDatas(true);
	}

	protected void initViews() {
		mBackBtn = (ImageView) findViewById(R.id.history_back_btn);
		mExportBtn = (TextView) findViewById(R.id.history_export_report_btn);
		mBackBtn.setOnClickListener(this);
		mExportBtn.setOnClickListener(this);

		mHeadView = (SuperHistoryHeadView) findViewById(R.id.super_history_head_view);
		mHeadView.setOnCheckDetailDelegate(new SuperHistoryHeadView.OnCheckDetailDelegate() {
			@Override
			public void doCheckDetail() {
				Intent intent = new Intent(SuperRecordExamPager.this, SuperRecordReviewPager.class);
				// The extra keys are spelled exactly as the review screen reads them, including
				// "reivew_type_code".
				intent.putExtra("reivew_type_code", HistoryUtils.TYPE_EXAM_REVIEW);
				intent.putExtra("exam_review_id", mExamReviewId);
				startActivity(intent);
				overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
			}
		});

		mTabContainer = (LinearLayout) findViewById(R.id.history_tabs_container);
		mTabPassed = (TextView) findViewById(R.id.history_tab_pass);
		mTabUnPass = (TextView) findViewById(R.id.history_tab_unpass);
		mTabUnFinish = (TextView) findViewById(R.id.history_tab_unfinish);
		mTabExpired = (TextView) findViewById(R.id.history_tab_expire);
		mTabUnFetch = (TextView) findViewById(R.id.history_tab_unfetch);
		// Every tab label starts at a count of 0 until the matching count callback supplies the
		// real number.
		mTabPassed.setText(getString(ralrano.core.R.string.super_history_tab_pass, 0));
		mTabUnPass.setText(getString(ralrano.core.R.string.super_history_tab_unpass, 0));
		mTabUnFinish.setText(getString(ralrano.core.R.string.super_history_tab_unfinish, 0));
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));

		mSlidingTabStrip = (SlidingTabStrip) findViewById(R.id.history_tab_slidingtab);
		mViewPager = (ViewPager) findViewById(R.id.history_tab_viewpager);
		// With exactly four pages, a limit of four keeps every page's fragment alive while the
		// user swipes.
		mViewPager.setOffscreenPageLimit(4);
		// 设置滑动块的图片
		mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
		mSlidingTabStrip.setViewPager(mViewPager);

		// Pages are passed, not passed, a third page, and not fetched. The third page is the
		// expired list when the task is expired, or the unfinished list otherwise. The tab view
		// for the other case is removed from the container once, on that iteration.
		for (int i = 0; i < 4; i++) {
			SuperHistoryTabFragment tabFrag = new SuperHistoryTabFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("model", HistoryUtils.Model.EXAM);
			if (0 == i) {
				bundle.putInt("feature", HistoryUtils.Feature.PASSED);
			} else if (1 == i) {
				bundle.putInt("feature", HistoryUtils.Feature.UNPASS);
			} else if (2 == i) {
				if (isExpired()) {
					mTabContainer.removeView(mTabUnFinish);
					bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
				} else {
					mTabContainer.removeView(mTabExpired);
					bundle.putInt("feature", HistoryUtils.Feature.UNFINISH);
				}
			} else if (3 == i) {
				bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
			}
			tabFrag.setArguments(bundle);
			mTabs.add(tabFrag);
		}

		// The adapter's count and items come straight from mTabs.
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

	@Override
	public void onClick(View v) {
		// Ignores a click that follows the previous one too closely, so a fast double tap cannot
		// finish the page twice or export twice.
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

	/**
	 * Dismisses any visible wait dialog, shows a new one only when needDialog is true, then issues
	 * the GET. Both listeners dismiss the dialog before acting.
	 */
	private void getNetworkDatas(boolean needDialog) {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
		if (needDialog) {
			mDialog.show();
		}
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mDialog.dismiss();
				// A null body is handled like a failed request and offers a retry.
				if (null == response) {
					showGetNetworkFailedAlert();
					return;
				}
				handleNetworkResponse(response);
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mDialog.dismiss();
				// A 401 or 403 status goes to the token-expired alert. An error without a network
				// response, such as a timeout, gets the retry alert.
				if (null != error && null != error.networkResponse) {
					int errorCode = error.networkResponse.statusCode;
					if (errorCode == 401 || errorCode == 403) {
						LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordExamPager.this);
						return;
					}
				}
				showGetNetworkFailedAlert();
			}
		};
		// With mDetailId "42", a normal task requests host +
		// "notification/task/new/42/?multi=0&is_plan=1". Mixed mode asks for multi=1&is_plan=0.
		if (!mIsFromMixed) {
			mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/" + mDetailId
					+ "/?multi=0&is_plan=1", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		} else {
			mRequestHelper.getJSONObject4Get(
					AppConfig.getHostV3() + "notification/task/new/" + mDetailId + "/?multi=1&is_plan=0",
					AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
		}
	}

	private void handleNetworkResponse(JSONObject response) {
		// Any exception while formatting dates or filling the header is printed and swallowed, so
		// the header keeps its earlier content.
		try {
			String title = mIsFromMixed ? mExamName : response.optString("name");
			String beginTime = GKUtils.getFormatDate(this, response.optString("start_time"));
			String creator = mIsFromMixed ? mExamCreator : response.optString("creater");
			String endTime = GKUtils.getFormatDate(this, response.optString("expired_time"));
			mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.NEWEXAM, title, beginTime, creator, endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/****
	 * 弹框提示获取网络数据失败
	 */
	private void showGetNetworkFailedAlert() {
		// Retry issues the request again with a wait dialog. Cancel closes the page with the back
		// button's exit animation.
		AlertHelper.show2BAlert(this, getString(ralrano.core.R.string.super_history_get_exam_failed),
				new MPSAlertInterface.PositiveClickListener() {
					@Override
					public void onPositiveClick(Dialog dialog) {
						dialog.dismiss();
						getNetworkDatas(true);
					}
				}, ralrano.core.R.string.act_notice_getcomment_again, new MPSAlertInterface.NegativeClickListener() {
					@Override
					public void onNegativeClick(Dialog dialog) {
						dialog.dismiss();
						finish();
						overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s, R.anim.v4_anim_right_out_3s);
					}
				}, ralrano.core.R.string.dialog_btn_cancel, ralrano.core.R.string.dialog_general_title);
	}

	@Override
	public void initHttpRequestHelper() {
		mRequestHelper = AppConfig.getRequestHelper(TAG);
		// The wait dialog is cancelable, and cancelling it stops the pending request.
		mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
				new MPSWaitDialog.OnDialogCancelListener() {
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
		return (mDetailStatus == 3);
	}

	/**
	 * Each count callback rewrites one tab label with the given number. The label for the unused
	 * third-page state is detached from the container, but its text can still be set.
	 */
	@Override
	public void passedCountCallback(int num) {
		mTabPassed.setText(getString(ralrano.core.R.string.super_history_tab_pass, num));
	}

	@Override
	public void unPassCountCallback(int num) {
		mTabUnPass.setText(getString(ralrano.core.R.string.super_history_tab_unpass, num));
	}

	@Override
	public void unFinishCountCallback(int num) {
		mTabUnFinish.setText(getString(ralrano.core.R.string.super_history_tab_unfinish, num));
	}

	@Override
	public void expireCountCallback(int num) {
		mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, num));
	}

	@Override
	public void unFetchCountCallback(int num) {
		mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, num));
	}
}
