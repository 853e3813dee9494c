/*
 * Shows a pull-to-refresh list of live sessions, fetched as JSON with Volley and parsed with Gson.
 * Page one loads when the view is created or pulled, and further pages are appended from the
 * server's next URL once the list rests at its end. Tapping a row posts the webinar id to a role
 * endpoint. Role 0 is refused; other roles either watch through VhallSDK or, for role 10, fetch a
 * signed token and open the broadcast screen. mIsLoading, the footer and the pull mode change
 * together, so at most one load-more request runs at a time.
 */
package com.ralrano.model.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.adapters.LiveListAdapter;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;
import com.google.gson.Gson;
import com.vhall.business.VhallSDK;
import com.vhall.business.data.UserInfo;
import com.vhall.business.data.WebinarInfo;
import com.vhall.business.data.source.UserInfoDataSource;
import com.vhall.business.data.source.WebinarInfoDataSource;
import com.vhall.uilibs.Param;
import com.vhall.uilibs.broadcast.BroadcastActivity;
import com.vhall.uilibs.watch.WatchActivity;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播
 */

public class LiveFragment extends Fragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {
    private static final String TAG = "LiveFragment";
    private Context mContext;
    private PullToRefreshListView mLiveListView;
    private ListView mListView;
    private LiveListAdapter mAdapter;
    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private View mFooterView;
    /**
     * True while a load-more request is in flight; onScrollStateChanged checks it so a second page
     * request is not started before the first one finishes or is cancelled.
     */
    private boolean mIsLoading;
    /**
     * Next-page URL from the last successful response; null, empty or the literal text "null"
     * means there are no more pages.
     */
    private String mNextUrl;
    /**
     * Rows shown by the adapter, in list order; adapter position p maps to index p - 1 here.
     */
    private List<LiveEntity.DetailBean.ResultsBean> mLiveResults = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab_live, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // mContext must be set before initView, which needs it for the dialog and the footer
        // inflater; listeners are attached after the views exist, and the first load runs last.
        super.onViewCreated(view, savedInstanceState);
        mContext = getActivity();
        initView();
        initListener();
        initData(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Volley does not deliver callbacks for cancelled requests, so the load-more state is
        // reset here by hand; otherwise mIsLoading could stay true and block every later page
        // load.
        mRequestHelper.cancelRequest();
        mDialog.dismiss();
        mIsLoading = false;
        mFooterView.setVisibility(View.GONE);
        mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void initView() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog aborts the request and restores the same idle state as
        // onPause.
        mDialog = new MPSWaitDialog(mContext, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        });
        mLiveListView = (PullToRefreshListView) getView().findViewById(R.id.live_list_view);
        mListView = mLiveListView.getRefreshableView();
        mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);
        mFooterView = LayoutInflater.from(mContext).inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer is added as a non-selectable row and kept hidden until a page load starts.
        mListView.addFooterView(mFooterView, null, false);
        mEmptyView = getView().findViewById(R.id.act_notice_live_empty);
        mListView.setEmptyView(mEmptyView);
        mFooterView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void initListener() {
        mLiveListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeneralTools.dazhi("直播列表元素点击position -----》" + position);
                // Subtracts one from the adapter position to index mLiveResults, so a tap on
                // position 1 opens element 0.
                LiveEntity.DetailBean.ResultsBean bean = mLiveResults.get(position - 1);
                GeneralTools.dazhi("直播列表元素点击resultsBean -----》" + bean);
                checkLiveDetail(bean);
            }
        });
    }

    private void initData(boolean showDialog) {
        // Pull-to-refresh passes false, so the dialog does not cover the pull indicator.
        if (mDialog != null && showDialog) {
            mDialog.show();
        }
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("直播列表数据 -----》" + response);
                // Dialog and refresh indicator are cleared before parsing, so they stop even when
                // the code is non-zero.
                mDialog.dismiss();
                mLiveListView.onRefreshComplete();
                LiveEntity liveEntity = new Gson().fromJson(response.toString(), LiveEntity.class);
                // A non-zero code leaves the current rows and mNextUrl unchanged.
                if (liveEntity.getCode() == 0) {
                    mNextUrl = liveEntity.getDetail().getNext();
                    // Page one replaces the whole list rather than appending, so a refresh drops
                    // every page loaded earlier.
                    mLiveResults.clear();
                    mLiveResults.addAll(liveEntity.getDetail().getResults());
                    // The adapter is created on the first successful load and only notified of
                    // changes afterwards.
                    if (mAdapter == null) {
                        mAdapter = new LiveListAdapter(mContext, mLiveResults);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mLiveListView.onRefreshComplete();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 401 and 403 are treated as an expired login; other failures leave the list
                    // as it was, with no message.
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    }
                }
            }
        };
        // Always requests page 1; later pages come only from the next URL the server returns.
        String url = AppConfig.getLiveHost() + "live/app/list/?page=1";
        url += "&user_id=" + Preferences.getString("u_id", "");
        url += "&domain=" + AppConfig.getDomain();
        GeneralTools.dazhi("获取直播列表数据url -----》" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * Precondition: mNextUrl holds a usable URL, which onScrollStateChanged checks before calling.
     */
    private void loadingMore() {
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("直播列表数据 -----》" + response);
                LiveEntity liveEntity = new Gson().fromJson(response.toString(), LiveEntity.class);
                if (liveEntity.getCode() == 0) {
                    mNextUrl = liveEntity.getDetail().getNext();
                    // Appends to the rows already shown instead of replacing them.
                    mLiveResults.addAll(liveEntity.getDetail().getResults());
                    if (mAdapter == null) {
                        mAdapter = new LiveListAdapter(mContext, mLiveResults);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // Success and error both restore the idle state, even when the code is non-zero,
                // so scrolling can trigger the next page again.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                    }
                }
            }
        };
        String url = new StringBuilder(mNextUrl).toString();
        // The server's next URL may already carry these parameters; each one is added only when
        // its name is missing, to avoid duplicates.
        if (!url.contains("user_id")) {
            url += "&user_id=" + Preferences.getString("u_id", "");
        }
        if (!url.contains("domain")) {
            url += "&domain=" + AppConfig.getDomain();
        }
        GeneralTools.dazhi("获取直播列表数据url -----》" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);
    }

    /**
     * The row's webinar id is sent in a JSON POST body with the app key, and the user id goes in
     * the query string.
     */
    private void checkLiveDetail(final LiveEntity.DetailBean.ResultsBean resultsBean) {
        mDialog.show();
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("获取直播详情数据 -----》" + response);
                mDialog.dismiss();
                final LiveDetailEntity liveDetailEntity = new Gson().fromJson(response.toString(), LiveDetailEntity.class);
                if (liveDetailEntity.getCode() == 0) {
                    // Role 0 means the user may not join; a toast is shown and nothing opens.
                    if (liveDetailEntity.getDetail().getRole() == 0) {
                        Toast.makeText(mContext, "不在指定观众分组，无法进入。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // With liveType 1, or any role other than 40, a VhallSDK login comes first;
                    // role 40 with another liveType opens the watch screen straight away.
                    if (resultsBean.getLiveType() == 1 || liveDetailEntity.getDetail().getRole() != 40) {
                        vhallLogin(new LiveListPager.VHallLoginCallback() {

                            @Override
                            public void onVHallLogined() {
                                if (liveDetailEntity.getDetail().getRole() == 10) {
                                    getVHallToken(resultsBean.getWebinarId());
                                } else {
                                    // Status 1 or 2 gives isVod false (watch type 1); any other
                                    // status, for example 3, gives isVod true (type 2).
                                    boolean isVod = liveDetailEntity.getDetail().getStatus() == 1 || liveDetailEntity.getDetail().getStatus() == 2 ? false : true;
                                    watchLive(resultsBean.getWebinarId() + "", "", 6, isVod);
                                }
                            }

                            @Override
                            public void onVHallLoginFailed() {
                                Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        boolean isVod = liveDetailEntity.getDetail().getStatus() == 1 || liveDetailEntity.getDetail().getStatus() == 2 ? false : true;
                        watchLive(resultsBean.getWebinarId() + "", "", 6, isVod);
                    }
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(mContext);
                        // Returning here keeps the generic failure toast from showing on top of
                        // the expiry alert.
                        return;
                    }
                }
                Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        String url = AppConfig.getLiveHost() + "live/get_role_key/";
        url += "?user_id=" + Preferences.getString("u_id", "");
        GeneralTools.dazhi("获取直播详情数据url -----》" + url);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("webinar_id", resultsBean.getWebinarId());
        params.put("appkey", AppConfig.getVhallAppKey());
        mRequestHelper.getJSONObject4PostWithJsonParam(url, params, AppConfig.HTTP_TIMEOUT, true, successListener, errorListener);

    }

    /**
     * 直播观看
     *
     * @param watchid    直播id
     * @param key        口令
     * @param bufferTime 视频播放缓冲时长
     * @param isVod      是否回播
     */
    private void watchLive(String watchid, String key, int bufferTime, boolean isVod) {
        try {
            Intent intent = new Intent(mContext, WatchActivity.class);
            Param param = new Param();
            param.watchId = watchid;
            param.webinar_id = watchid;
            param.key = key;
            param.bufferSecond = bufferTime;
            intent.putExtra("param", param);
            // Passes 2 for playback of a recording and 1 for a live watch.
            intent.putExtra("type", isVod ? 2 : 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始直播
     *
     * @param id         直播id
     * @param token      直播token
     * @param pixel_type 像素类型
     * @param mBitrate   视频码率
     * @param mFrameRate 视频帧率
     * @param direction  屏幕方向
     */
    public void startBroadCast(String id, String token, int pixel_type, int mBitrate, int mFrameRate, int direction) {
        // The activity starts only after initBroadcast returns the webinar info, so the vss token,
        // room id and join id can be copied into param first.
        try {
            final Intent intent = new Intent(mContext, BroadcastActivity.class);
            final Param param = new Param();
            param.broId = id;
            param.broToken = token;
            param.pixel_type = pixel_type;
            param.videoBitrate = mBitrate;
            param.videoFrameRate = mFrameRate;
            param.screenOri = direction;
            VhallSDK.initBroadcast(param.broId, param.broToken, param.broName, new WebinarInfoDataSource.LoadWebinarInfoCallback() {

                @Override
                public void onWebinarInfoLoaded(String s, WebinarInfo webinarInfo) {
                    param.vssToken = webinarInfo.vss_token;
                    param.vssRoomId = webinarInfo.vss_room_id;
                    param.join_id = webinarInfo.join_id;
                    param.webinar_id = webinarInfo.webinar_id;
                    intent.putExtra("param", param);
                    intent.putExtra("webinarInfo", webinarInfo);
                    startActivity(intent);
                }

                @Override
                public void onError(int i, String s) {
                    GeneralTools.dazhi("initBroadcast -----》 errorCode " + i + " errorMsg " + s);
                    // The SDK's error message is shown as is, and no screen opens.
                    Toast.makeText(mContext, s, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getVHallToken(final String webinarId) {
        // The timestamp is in milliseconds and goes both into the query string and into the signed
        // text, so both must use this same value.
        long signedAt = System.currentTimeMillis();
        String url = "https://e.vhall.com/api/vhallapi/v2/verify/access-token?app_key=" + AppConfig.getVhallAppKey();
        url += "&auth_type=2";
        url += "&signed_at=" + signedAt;
        // Signed text is the secret key, then each name directly followed by its value in the
        // order app_key, auth_type, signed_at, then the secret key again; signed_at 1000
        // contributes "signed_at1000".
        url += "&sign=" + md5Decode32(AppConfig.getVhallSecretKey()
                + "app_key" + AppConfig.getVhallAppKey()
                + "auth_type" + 2
                + "signed_at" + signedAt
                + AppConfig.getVhallSecretKey());
        Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("获取VHall Token -----》" + response);
                VhallTokenEntity vhallTokenEntity = new Gson().fromJson(response.toString(), VhallTokenEntity.class);
                // Opens the broadcast screen with the fetched token and fixed settings: pixel type
                // 1, bitrate 800000, 15 frames per second and direction 9.
                startBroadCast(webinarId + "", vhallTokenEntity.getData().getAccessToken(), 1, 800_000, 15, 9);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };
        GeneralTools.dazhi("获取VHall Token url -----》" + url);
        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, false, successListener, errorListener);
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters; both checked exceptions
     * are wrapped as unchecked.
     */
    private String md5Decode32(String content) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Pads values below 0x10 with a zero, so byte 5 becomes "05" and byte -1 (255 once
            // masked) becomes "ff".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    private void vhallLogin(final LiveListPager.VHallLoginCallback vHallLoginCallback) {
        // Once a login succeeds, the flag stays stored in Preferences and later calls skip the SDK
        // login.
        if (Preferences.getBoolean("vhall_logined", false)) {
            vHallLoginCallback.onVHallLogined();
        } else {
            // Logs in with the stored user id and reports success or failure through the callback.
            VhallSDK.login(Preferences.getString("u_id", ""), "YOUR_VHALL_PASSWORD", new UserInfoDataSource.UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    GeneralTools.dazhi("VHall登陆后-----》" + userInfo.account + " " + userInfo.avatar + " " + userInfo.nick_name + " " + userInfo.user_id);
                    Preferences.putBoolean("vhall_logined", true);
                    vHallLoginCallback.onVHallLogined();
                }

                @Override
                public void onError(int i, String s) {
                    GeneralTools.dazhi("Vhall登陆失败-----》" + i + " " + s);
                    vHallLoginCallback.onVHallLoginFailed();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        GKUtils.isFastDoubleClick();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The last-updated label shows the refresh time, with date and time in abbreviated form.
        String label = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mLiveListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        initData(false);
    }

    private boolean mLastItemVisible;
    private View mEmptyView;

    /**
     * 开始滑动时ListView最后一个可见的条目
     */
    int startIndex;


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                // A page load starts only when the list has stopped with its last rows in view, a
                // next URL exists and no load is already running.
                if (mLastItemVisible) {
                    boolean isHasNext = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
                    if (isHasNext && !mIsLoading) {
                        mIsLoading = true;
                        // Pull-to-refresh is turned off during load-more, so a page-1 reload
                        // cannot clear the list while a page is being appended.
                        mLiveListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mFooterView.setVisibility(View.VISIBLE);
                        loadingMore();
                    } else if (!mIsLoading) {
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                startIndex = view.getLastVisiblePosition();
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counts as near the end when the last or next-to-last row is visible; with 21 items,
        // first 15 and 5 visible, 20 >= 20 is true.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    /**
     * Reports the outcome of a login attempt: one method for success and one for failure.
     */
    public interface VHallLoginCallback {
        void onVHallLogined();

        void onVHallLoginFailed();
    }
}
