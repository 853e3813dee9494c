/*
 * Shows two dashboard charts in a swipeable pager: a donut of task states and a liveness chart of
 * member engagement. Both are filled from one dashboard request sent when the activity is created.
 * onActivityCreated runs initViews, initShare and then getChartDatas in that order, because the
 * response callbacks draw into the page views that initViews inflates. The share button calls the
 * same endpoint with a share flag, builds a link from the returned key, and opens a share dialog
 * on the ShareModel that initShare prepared. Both requests go through one request helper, and
 * cancelling the wait dialog cancels the pending request.
 */
package com.ralrano.model.admin.home;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.graph.GraphDountChart;
import com.ralrano.graph.GraphLivenessChart;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.ralrano.views.SharedDialog;
import com.nineoldandroids.animation.ObjectAnimator;

import ralrano.core.component.MPSWaitDialog;
import ralrano.core.component.viewpager.CirclePageIndicator;
import ralrano.core.share.ReportParams;
import ralrano.core.share.ShareModel;

import java.math.BigDecimal;

import org.json.JSONObject;

public class SuperTabHomeFragment extends Fragment implements
        View.OnClickListener {
    public static final String TAG = "SuperTabHomeFragment";

    /**
     * Created in initViews with TAG. The chart load, the share request and the wait dialog's
     * cancel callback all use this one helper.
     */
    private VolleyRequestHelper mRequestHelper;

    private MPSWaitDialog mDialog;

    private ImageView mBack;
    private ImageButton mShareIbt;
    private TextView mGraphName;

    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    private GraphPagerAdapter mGraphAdapter;
    /**
     * Both page views are inflated once and kept. The show methods find their children through
     * these fields, so the fields must be set before any response arrives.
     */
    private View mDountView, mLivenessView;

    private ReportParams reportParams;
    private SharedDialog shareDialog;
    private ShareModel mModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is inflated with no parent. The child views are looked up through getView()
        // in initViews, which is why that setup waits for onActivityCreated.
        return inflater.inflate(R.layout.v4_super_tab_home_frame, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here: the charts need the pager pages from initViews, and the share flow
        // needs mModel from initShare.
        initViews();
        initShare();
        getChartDatas();
    }

    private void initShare() {
        mModel = new ShareModel();
        mModel.setTitle(getString(ralrano.core.R.string.share_platform_running));
        mModel.setDescription(getString(ralrano.core.R.string.share_platform_running_des));
    }

    protected void initViews() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        mDialog = new MPSWaitDialog(getActivity(),
                ralrano.core.R.string.aq_wait_msg, true,
                new MPSWaitDialog.OnDialogCancelListener() {
                    @Override
                    public void onCancel() {
                        // If the user cancels the wait dialog, the request in flight is cancelled,
                        // so neither share listener should run.
                        mRequestHelper.cancelRequest();
                    }
                });

        mBack = (ImageView) getView().findViewById(R.id.title_back);
        mShareIbt = (ImageButton) getView().findViewById(R.id.share_ibt);

        // About 1.5 seconds after setup, a tada animation plays on the share button and repeats 10
        // times. The Handler posts to the thread that creates it, here the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ObjectAnimator oa = GKUtils.tada(mShareIbt, 2.0F);
                oa.setRepeatCount(10);
                oa.start();
            }
        }, 1500L);

        mGraphName = (TextView) getView().findViewById(R.id.graph_name);
        mBack.setOnClickListener(this);
        mShareIbt.setOnClickListener(this);

        mViewPager = (ViewPager) getView().findViewById(ralrano.core.R.id.view_pager);
        // With only two pages, a limit of 3 keeps both pages attached. A chart filled while its
        // page is off screen is therefore not destroyed and re-added.
        mViewPager.setOffscreenPageLimit(3);
        mDountView = getActivity().getLayoutInflater().inflate(
                R.layout.v4_graph_chart_dount, null);
        mLivenessView = getActivity().getLayoutInflater().inflate(
                R.layout.v4_graph_chart_liveness, null);
        // The array order fixes the page indexes: the donut is page 0 and liveness is page 1.
        // onPageSelected uses the same numbering to pick the title.
        View[] views = new View[] { mDountView, mLivenessView };
        mGraphAdapter = new GraphPagerAdapter(views);
        mViewPager.setAdapter(mGraphAdapter);

        mIndicator = (CirclePageIndicator) getView().findViewById(
                R.id.pager_indicator);
        mIndicator.setViewPager(mViewPager, 0);

        // The title for page 0 is set here directly, because ViewPager does not report the initial
        // page through onPageSelected.
        mGraphName.setText(ralrano.core.R.string.home_task_completed_rate);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions map to titles 0 → task completion rate and 1 → member active rate. Any
                // other position leaves the title unchanged.
                if (position == 0) {
                    mGraphName.setText(ralrano.core.R.string.home_task_completed_rate);
                } else if (position == 1) {
                    mGraphName.setText(ralrano.core.R.string.home_member_active_rate);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Taps that GKUtils treats as a fast double click are dropped, which keeps the share
        // request from firing twice.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }

        if (v == mBack) {
            // The transition override follows finish() so that it applies to this activity's exit
            // animation.
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.v4_anim_zoomin_100p_3s,
                    R.anim.v4_anim_right_out_3s);
        } else if (v == mShareIbt) {
            doChartShare();
        }

    }

    private void doChartShare() {
        // The wait dialog stays up until the success or error listener dismisses it.
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before the lifecycle check, so it closes even when the
                // fragment is no longer attached.
                mDialog.dismiss();
                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded()) {
                    return;
                }

                if (response == null) {
                    GeneralTools.showToast(getActivity(),
                            ralrano.core.R.string.get_data_fail);
                    return;
                }

                // The share link is built from the "key" inside "detail". If the key is empty,
                // nothing is shown and the user gets no message.
                JSONObject detailObj = response.optJSONObject("detail");
                String key = detailObj.optString("key");
                if (!GeneralTools.isEmpty(key)) {
                    String name = Preferences.getString("company_name", "");
                    String url = AppConfig.getHost();
                    // The host is cut just before "api/v1". For a host ending in "/api/v1/",
                    // everything up to and including the slash before "api" is kept as the web
                    // prefix.
                    url = url.substring(0, url.indexOf("api/v1"));
                    // The company name is URI-encoded because it may hold spaces or non-ASCII
                    // text. The key is appended exactly as the server returned it.
                    String shareLink = url + "wechat/share/user-share.html?name=" + Uri.encode(name) + "&key=" + key;
                    mModel.setShareLink(shareLink);
                    // The WeChat app id is looked up by the running package.
                    mModel.setAppId(AppConfig.getWXShareAppID(AppConfig.getPackage()));
                    shareDialog = new SharedDialog(getActivity(), mModel,
                            reportParams, "platform_running",
                            null, null);
                    // Report sharing is turned off on this dialog instance before it is shown.
                    shareDialog.SHARE_REPORT_ENABLE = false;
                    shareDialog.show();
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                // A 401 or 403 shows the token-expired alert instead of the toast. Any other
                // error, or an error with no network response, falls through to the generic toast.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                getActivity());
                        return;
                    }
                }
                GeneralTools
                        .showToast(getActivity(), ralrano.core.R.string.get_data_fail);
            }
        };

        // This is the same dashboard endpoint as getChartDatas, with share=1 added to the query.
        String url = AppConfig.getHostV3() + "statistic/dashboard/?share=1";

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
                successListener, errorListener);
    }

    private void getChartDatas() {

        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Drops the response if the fragment has left its activity, since getString and
                // the views need an attached fragment.
                if (getActivity() == null || getActivity().isFinishing()
                        || !isAdded()) {
                    return;
                }

                // A null response is ignored without a toast, so the charts keep their layout
                // defaults.
                if (response == null) {
                    return;
                }

                showDountChart(response);
                showLivenessChart(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only 401 and 403 give feedback. Other failures are silent, which differs from
                // the share flow.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(
                                getActivity());
                        return;
                    }
                }
            }
        };

        String url = AppConfig.getHostV3() + "statistic/dashboard/";

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true,
                successListener, errorListener);
    }

    /**
     * Turns the four task counts under detail.progress into percentages with one decimal place. It
     * feeds them to the donut view and the legend texts, and switches between the empty tip and
     * the legend.
     */
    private void showDountChart(JSONObject response) {
        try {
            JSONObject detailObj = response.optJSONObject("detail");
            JSONObject progressObj = detailObj.optJSONObject("progress");
            // With no progress object, the donut page is left as it was.
            if (progressObj == null) {
                return;
            }

            // optDouble returns NaN for a missing key. NaN carries into totalCount, new BigDecimal
            // rejects it with NumberFormatException, and the catch below ends the update.
            double finishedTasks = progressObj.optDouble("finished");
            double underwayTasks = progressObj.optDouble("underway");
            double initialTasks = progressObj.optDouble("initial");
            double expiredTasks = progressObj.optDouble("expired");

            double totalCount = finishedTasks + underwayTasks + initialTasks + expiredTasks;

            // The zero check avoids 0/0. Example: finished 2, underway 1, initial 0, expired 3
            // gives a total of 6. The shares are 33.3, 16.7 and 0.0, and expired is 100 − 50.0 =
            // 50.0.
            float finishedValue = new BigDecimal(totalCount == 0 ? 0 : finishedTasks / totalCount * 100)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float underwayValue = new BigDecimal(totalCount == 0 ? 0 : underwayTasks / totalCount * 100)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float initialValue = new BigDecimal(totalCount == 0 ? 0 : initialTasks / totalCount * 100)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // the expired share takes the remainder so the four parts add up to 100
            float expiredValue = new BigDecimal(totalCount == 0 ? 0 : 100 - (finishedValue + underwayValue + initialValue))
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            GraphDountChart dountView = (GraphDountChart) mDountView
                    .findViewById(R.id.dount_chart_view);
            // The argument order is finished, underway, initial, expired, the same order as the
            // legend texts below.
            dountView.setScales(finishedValue, underwayValue, initialValue, expiredValue);

            TextView dountChartValue = (TextView) mDountView
                    .findViewById(R.id.dount_chart_value);
            // The centre label shows only the finished percentage, with no percent sign.
            dountChartValue.setText("" + finishedValue);

            TextView dountCompleteText = (TextView) mDountView
                    .findViewById(R.id.dount_completed_text);
            String des = getString(ralrano.core.R.string.home_task_completed) + ":  " + finishedValue + "%";
            dountCompleteText.setText(des);

            TextView dountInProgressText = (TextView) mDountView
                    .findViewById(R.id.dount_inprogress_text);
            String inProgressDes = getString(ralrano.core.R.string.home_task_doing) + ":  " + underwayValue + "%";
            dountInProgressText.setText(inProgressDes);

            TextView dountNotStartText = (TextView) mDountView
                    .findViewById(R.id.dount_notstart_text);
            String notStartDes = getString(ralrano.core.R.string.home_task_unstart) + ":  " + initialValue + "%";
            dountNotStartText.setText(notStartDes);

            TextView dountExpiredText = (TextView) mDountView
                    .findViewById(R.id.dount_expired_text);
            String expiredDes = getString(ralrano.core.R.string.home_task_expried) + ":  " + expiredValue + "%";
            dountExpiredText.setText(expiredDes);

            TextView emptyTips = (TextView) mDountView.findViewById(R.id.dount_chart_empty_tips);
            RelativeLayout desLayout = (RelativeLayout) mDountView.findViewById(R.id.dount_chart_des_layout);

            // On an empty dataset, the legend is replaced by the empty tip. The texts above are
            // still set, to zeros.
            if (totalCount == 0) {
                emptyTips.setVisibility(View.VISIBLE);
                desLayout.setVisibility(View.GONE);
            } else {
                emptyTips.setVisibility(View.GONE);
                desLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Any failure is only printed. Views updated before the failure keep their new values.
            e.printStackTrace();
        }
    }

    /**
     * Turns the counts under detail.engagement into low, middle and high liveness percentages with
     * one decimal place. It fills the liveness chart and its legend.
     */
    private void showLivenessChart(JSONObject response) {
        try {
            JSONObject detailObj = response.optJSONObject("detail");
            JSONObject engagementObj = detailObj.optJSONObject("engagement");
            if (engagementObj == null) {
                return;
            }

            double inactiveCount = engagementObj.optDouble("inactive");
            double activeCount = engagementObj.optDouble("active");
            double engagedCount = engagementObj.optDouble("engaged");
            // Like the donut, any missing count makes the total NaN, and BigDecimal's exception is
            // caught below.
            double totalCount = inactiveCount + activeCount + engagedCount;

            // Example: inactive 1, active 2, engaged 5 gives a total of 8. Low is 12.5, middle is
            // 25.0, and high is 100 − 37.5 = 62.5.
            float lowLiveValue = new BigDecimal(totalCount == 0 ? 0 : inactiveCount / totalCount * 100)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            float middleValue = new BigDecimal(totalCount == 0 ? 0 : activeCount / totalCount * 100)
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            // The engaged count is used only through the total. The high share is the remainder,
            // so the three shares add to 100.
            float highLiveValue = new BigDecimal(totalCount == 0 ? 0 : 100 - (lowLiveValue + middleValue))
                    .setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

            GraphLivenessChart livenessView = (GraphLivenessChart) mLivenessView
                    .findViewById(R.id.liveness_chart_view);
            // The int casts truncate, so 62.5 reaches the chart as 62. The argument order is high,
            // middle, low.
            livenessView.setUserLivenessValue((int) highLiveValue, (int) middleValue, (int) lowLiveValue);

            TextView highLivenessText = (TextView) mLivenessView
                    .findViewById(R.id.high_liveness_text);
            TextView middleLivenessText = (TextView) mLivenessView
                    .findViewById(R.id.middle_liveness_text);
            TextView lowLivenessText = (TextView) mLivenessView
                    .findViewById(R.id.low_liveness_text);

            String des = getString(ralrano.core.R.string.home_active) + ": " + highLiveValue + "%";
            highLivenessText.setText(des);
            String middleDes = getString(ralrano.core.R.string.home_general) + ": " + middleValue + "%";
            middleLivenessText.setText(middleDes);
            String lowDes = getString(ralrano.core.R.string.home_unactive) + ": " + lowLiveValue + "%";
            lowLivenessText.setText(lowDes);

            RelativeLayout middleLayout = (RelativeLayout) mLivenessView.
                    findViewById(R.id.des_middle_liveness);
            RelativeLayout lowLayout = (RelativeLayout) mLivenessView.
                    findViewById(R.id.des_low_liveness);
            TextView emptyTips = (TextView) mLivenessView.findViewById(R.id.liveness_empty_tips);
            // On empty data, only the middle and low legend rows are hidden. The high row stays
            // visible beside the empty tip.
            if (totalCount == 0) {
                emptyTips.setVisibility(View.VISIBLE);
                middleLayout.setVisibility(View.GONE);
                lowLayout.setVisibility(View.GONE);
            } else {
                emptyTips.setVisibility(View.GONE);
                middleLayout.setVisibility(View.VISIBLE);
                lowLayout.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            // Errors are only printed, so a partly updated liveness page can remain.
            e.printStackTrace();
        }
    }

    /**
     * Serves the fixed, pre-inflated chart views as pages, without creating views per position.
     */
    class GraphPagerAdapter extends PagerAdapter {
        private View[] views;

        public GraphPagerAdapter(View[] views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            // The count is fixed at 2, so the views array must hold at least two entries.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Each page's key object is its view, which instantiateItem returns.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view object is reused every time. destroyItem removes it from the
            // container, so it has no parent when it is added again.
            View view = views[position];
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

}
