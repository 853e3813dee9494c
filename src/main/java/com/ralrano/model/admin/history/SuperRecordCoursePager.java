/*
 * Shows the record of one course task: a header with the task's title, times and creator, and a
 * swipeable set of tab pages that each list members in one state. onCreate reads the intent
 * extras, builds the header and tabs, then fetches the task detail from the v3 notification
 * endpoint. The response fills the header and, outside mixed mode, supplies the course content
 * later handed to the detail screen. initHttpRequestHelper must run before any fetch, because it
 * creates the wait dialog and request helper that getNetworkDatas uses. mLoading and
 * mReloadOnResume carry an interrupted load from onPause to onResume.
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
 * 课程的记录页面
 */
public class SuperRecordCoursePager extends SuperHistoryBaseActivity implements View.OnClickListener {
    /**
     * Passed to AppConfig.getRequestHelper, so the helper this page cancels is keyed by this name.
     */
    public static final String TAG = SuperRecordCoursePager.class.getSimpleName();
    private ImageView mBackBtn;
    private TextView mExportBtn;
    private SuperHistoryHeadView mHeadView;
    private LinearLayout mTabContainer;
    private TextView mTabOnGoing;
    private TextView mTabUnStart;
    private TextView mTabExpired;
    private TextView mTabFinished;
    private TextView mTabUnFetch;
    private SlidingTabStrip mSlidingTabStrip;
    private ViewPager mViewPager;
    private FragmentPagerAdapter mAdapter;
    /**
     * Tab fragments in page order; the adapter's count and items come straight from this list.
     */
    private List<Fragment> mTabs = new ArrayList<>();
    private String mDetailId;
    /**
     * The course "content" object. In mixed mode it comes from the intent; otherwise it comes from
     * the response. It is serialised for the detail screen.
     */
    private JSONObject mDetailJson;
    /**
     * Status from the intent, -1 when absent; only the value 3 counts as expired.
     */
    private int mDetailStatus;
    private boolean mIsFromMixed;
    /**
     * True from the start of a request until a listener runs or the wait dialog is cancelled.
     */
    private boolean mLoading;
    /**
     * Set in onPause when a load was cut off, so onResume issues it again.
     */
    private boolean mReloadOnResume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v4_super_history_course_pager);
        // Must come before getNetworkDatas, which calls mDialog and mRequestHelper created here.
        initHttpRequestHelper();
        mDetailId = getIntent().getStringExtra("detail_id");
        mDetailStatus = getIntent().getIntExtra("detail_status", -1);
        mIsFromMixed = getIntent().getBooleanExtra("from_mixed", false);
        // In mixed mode the course content is taken from the passed item's "content" object.
        // Malformed JSON leaves mDetailJson null, so the header title falls back to the response's
        // name.
        if (mIsFromMixed) {
            String itemStr = getIntent().getStringExtra("mixed_item_json");
            if (!GeneralTools.isEmpty(itemStr)) {
                try {
                    JSONObject json = new JSONObject(itemStr);
                    mDetailJson = json.optJSONObject("content");
                } catch (Exception e) {
                    mDetailJson = null;
                }
            }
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
                Intent intent = new Intent(SuperRecordCoursePager.this, SuperActivityCourseNoticeDetail.class);
                // Sends an empty string when no content is known yet, for example before the first
                // response arrives outside mixed mode.
                intent.putExtra("course_detail_json", null == mDetailJson ? "" : mDetailJson.toString());
                startActivity(intent);
                overridePendingTransition(R.anim.v4_anim_right_in_3s, R.anim.v4_anim_zoomout_95p_3s);
            }
        });

        mTabContainer = (LinearLayout) findViewById(R.id.history_tabs_container);
        mTabOnGoing = (TextView) findViewById(R.id.history_tab_underway);
        mTabUnStart = (TextView) findViewById(R.id.history_tab_unstart);
        mTabExpired = (TextView) findViewById(R.id.history_tab_expired);
        mTabFinished = (TextView) findViewById(R.id.history_tab_finish);
        mTabUnFetch = (TextView) findViewById(R.id.history_tab_unfetch);
        // Every tab label starts at a count of 0 until the matching count callback supplies the
        // real number.
        mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, 0));
        mTabOnGoing.setText(getString(ralrano.core.R.string.super_history_tab_ongoing, 0));
        mTabUnStart.setText(getString(ralrano.core.R.string.super_history_tab_unstart, 0));
        mTabExpired.setText(getString(ralrano.core.R.string.super_history_tab_expire, 0));
        mTabUnFetch.setText(getString(ralrano.core.R.string.super_history_tab_unfetch, 0));

        mSlidingTabStrip = (SlidingTabStrip) findViewById(R.id.history_tab_slidingtab);
        mViewPager = (ViewPager) findViewById(R.id.history_tab_viewpager);
        // There are at most four pages, so a limit of four keeps every page's fragment alive while
        // the user swipes between tabs.
        mViewPager.setOffscreenPageLimit(4);
        // 设置滑动块的图片
        mSlidingTabStrip.setSlidingBlockDrawable(getResources().getDrawable(R.drawable.v4_sliding_tab_cursor));
        mSlidingTabStrip.setViewPager(mViewPager);

        // For an expired task the ongoing and not-started tab views are removed. Three pages are
        // built, in order: finished, expired, not fetched.
        if (isExpired()) {
            mTabContainer.removeView(mTabOnGoing);
            mTabContainer.removeView(mTabUnStart);
            for (int i = 0; i < 3; i++) {
                SuperHistoryTabFragment tabFrag = new SuperHistoryTabFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("model", HistoryUtils.Model.COURSE);
                if (0 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.FINISH);
                } else if (1 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.EXPIRE);
                } else if (2 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
                }
                tabFrag.setArguments(bundle);
                mTabs.add(tabFrag);
            }
        } else {
            // For a task that is not expired, the expired tab view is removed. Four pages are
            // built, in order: finished, ongoing, not started, not fetched.
            mTabContainer.removeView(mTabExpired);
            for (int i = 0; i < 4; i++) {
                SuperHistoryTabFragment tabFrag = new SuperHistoryTabFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("model", HistoryUtils.Model.COURSE);
                if (0 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.FINISH);
                } else if (1 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.ONGOING);
                } else if (2 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.UNSTART);
                } else if (3 == i) {
                    bundle.putInt("feature", HistoryUtils.Feature.UNFETCH);
                }
                tabFrag.setArguments(bundle);
                mTabs.add(tabFrag);
            }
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
            // exportReport is inherited from SuperHistoryBaseActivity and receives the task id
            // from the intent.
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
    public void onPause() {
        super.onPause();
        // Any request still running is cancelled when the page leaves the foreground, so neither
        // listener runs after that. onResume loads it again.
        if (mLoading) {
            // After the cancel below, neither listener will run, so the dialog is dismissed here
            // and the reload is deferred to onResume.
            mReloadOnResume = true;
            mDialog.dismiss();
        }
        mRequestHelper.cancelRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A load that completed before the pause is not repeated; only an interrupted one is.
        if (mReloadOnResume) {
            mReloadOnResume = false;
            getNetworkDatas(true);
        }
    }

    /**
     * Dismisses any visible wait dialog first, and shows a fresh one only when needDialog is true.
     * It then marks loading and issues the GET; both listeners clear mLoading and dismiss the
     * dialog before acting.
     */
    private void getNetworkDatas(boolean needDialog) {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (needDialog) {
            mDialog.show();
        }
        mLoading = true;
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mLoading = false;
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
                mLoading = false;
                mDialog.dismiss();
                // A 401 or 403 status goes to the token-expired alert. An error without a network
                // response, such as a timeout, falls through to the retry alert.
                if (null != error && null != error.networkResponse) {
                    int errorCode = error.networkResponse.statusCode;
                    if (errorCode == 401 || errorCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(SuperRecordCoursePager.this);
                        return;
                    }
                }
                showGetNetworkFailedAlert();
            }
        };
        // With mDetailId "42", a normal task requests host +
        // "notification/task/new/42/?multi=0&is_plan=1". Mixed mode asks for the same path with
        // multi=1&is_plan=0.
        if (!mIsFromMixed) {
            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/" + mDetailId + "/?multi=0&is_plan=1", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        } else {
            mRequestHelper.getJSONObject4Get(AppConfig.getHostV3() + "notification/task/new/" + mDetailId + "/?multi=1&is_plan=0", AppConfig.HTTP_TIMEOUT, true, listener, errorListener);
        }
    }

    private void handleNetworkResponse(JSONObject response) {
        // The mixed item's own name wins when its content parsed; otherwise the response name is
        // used.
        String title = mIsFromMixed && null != mDetailJson ? mDetailJson.optString("name") : response.optString("name");
        String beginTime = GKUtils.getFormatDate(this, response.optString("start_time"));
        String creator = response.optString("creater");
        String endTime = GKUtils.getFormatDate(this, response.optString("expired_time"));
        mHeadView.setHeadViewConfig(SuperHistoryHeadView.TypeConfig.COURSE, title, beginTime, creator, endTime);
        // Mixed mode keeps the content from the intent, so only normal mode takes it from the
        // response.
        if (!mIsFromMixed) {
            mDetailJson = response.optJSONObject("content");
        }
    }

    /***
     * 弹框提示获取网络数据失败
     */
    private void showGetNetworkFailedAlert() {
        // Retry calls getNetworkDatas(true) again with a wait dialog. Cancel closes the page with
        // the same exit animation as the back button.
        AlertHelper.show2BAlert(this, getString(ralrano.core.R.string.super_history_get_course_failed),
                new MPSAlertInterface.PositiveClickListener() {
                    @Override
                    public void onPositiveClick(Dialog dialog) {
                        dialog.dismiss();
                        getNetworkDatas(true);
                    }
                }, ralrano.core.R.string.act_notice_getcomment_again,
                new MPSAlertInterface.NegativeClickListener() {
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
        // The wait dialog is cancelable. Cancelling clears mLoading, so a later onPause will not
        // schedule a reload, and it stops the pending request.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        mLoading = false;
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
     * Each count callback rewrites one tab label with the given number. In expired mode the
     * ongoing and not-started labels are detached from the container, but their text can still be
     * set.
     */
    @Override
    public void finishCountCallback(int num) {
        mTabFinished.setText(getString(ralrano.core.R.string.super_history_tab_finish, num));
    }

    @Override
    public void onGoingCountCallback(int num) {
        mTabOnGoing.setText(getString(ralrano.core.R.string.super_history_tab_ongoing, num));
    }

    @Override
    public void unStartCountCallback(int num) {
        mTabUnStart.setText(getString(ralrano.core.R.string.super_history_tab_unstart, num));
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
