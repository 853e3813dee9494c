/*
 * Shows a searchable, filterable and paged list of live sessions, and sends a tapped session to
 * watching, replay or broadcasting. initData fetches page one with the current keyword, time and
 * status filters and replaces the list. When scrolling reaches the bottom, loadingMore follows the
 * stored next-page link and appends to the same list. Both methods fill mLiveResults, which the
 * adapter reads directly. A tap calls checkLiveDetail to get the user's role, then either opens
 * WatchActivity through watchLive, or logs in through vhallLogin and, for role 10, gets a token in
 * getVHallToken before startBroadCast opens BroadcastActivity.
 */
package com.ralrano.model.live;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.TimePickerView;
import com.ralrano.adapters.LiveListAdapter;
import com.ralrano.app.BaseActivity;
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
import com.yanzhenjie.alertdialog.AlertDialog;

import gikoomlp.core.pulltorefresh.library.PullToRefreshBase;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import ralrano.core.component.MPSWaitDialog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播列表页面
 */
public class LiveListPager extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

    /**
     * Passed to AppConfig.getRequestHelper, so the helper and its cancelRequest calls are tied to
     * this screen's tag.
     */
    private static final String TAG = LiveListPager.class.getSimpleName();

    private VolleyRequestHelper mRequestHelper;
    private MPSWaitDialog mDialog;
    private ImageView mTitleBackBtn; // 返回按钮
    private EditText mLiveSearchEdt; // 搜索编辑框
    private ImageView mLiveSearchBtn; // 搜索按钮
    private LinearLayout mBtnStartTime; // 开始时间
    private LinearLayout mBtnEndTime; // 结束时间
    private LinearLayout mBtnLiveStatus; // 直播状态

    private PullToRefreshListView mLiveListView; // 直播列表
    private ListView mListView; // 直播列表
    private LiveListAdapter mAdapter; // 直播列表适配器
    /**
     * The adapter holds this same list instance. It is only cleared and refilled in place, never
     * reassigned, so notifyDataSetChanged is enough to show new rows.
     */
    private List<LiveEntity.DetailBean.ResultsBean> mLiveResults = new ArrayList<>();
    /**
     * Next-page link taken from the last successful response. When it is empty, null or the
     * literal text "null", onScrollStateChanged treats it as no more pages.
     */
    private String mNextUrl; // 下一页链接
    private View mFooterView; // 列表底部布局
    private View mEmptyView; // 列表为空提示视图
    /**
     * Written by onScroll on every scroll event and read by onScrollStateChanged once scrolling
     * stops.
     */
    private boolean mLastItemVisible; // 是否滑动到底部标识
    /**
     * Set just before loadingMore runs and cleared in both of its callbacks, so only one next-page
     * request is started at a time.
     */
    private boolean mIsLoading; // 是否正在加载数据
    /**
     * These filters are null or empty when unset, and initData then leaves the matching query
     * parameter out of the URL.
     */
    private String mKeywordStr; // 搜索关键字
    private String mStartTimeStr; // 开始时间
    private String mEndTimeStr; // 结束时间
    /**
     * Holds "1" to "4": the index chosen in the status dialog in onClick, plus one.
     */
    private String mLiveStatusStr; // 直播状态

    private TimePickerView mTimePickerViewStart;
    private TimePickerView mTimePickerViewEnd;
    private boolean mIsActive;


    /**
     * Views, pickers, mDialog and mRequestHelper must exist before listeners are attached and
     * before initData runs, so these three calls must stay in this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        initView();
        initListener();
        initData(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops outstanding requests so their callbacks do not touch a paused screen. A load in
        // flight is lost, and the user must pull or search again to reload.
        mRequestHelper.cancelRequest();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);
        // Cancelling the wait dialog also cancels the pending request, so a slow call can be
        // abandoned by the user.
        mDialog = new MPSWaitDialog(this, ralrano.core.R.string.aq_wait_msg, true, new MPSWaitDialog.OnDialogCancelListener() {
            @Override
            public void onCancel() {
                mRequestHelper.cancelRequest();
            }
        });
        mTitleBackBtn = (ImageView) findViewById(R.id.title_back_btn);
        mLiveSearchEdt = (EditText) findViewById(R.id.live_search_edt);
        mLiveSearchBtn = (ImageView) findViewById(R.id.live_search_btn);
        mBtnStartTime = (LinearLayout) findViewById(R.id.btn_start_time);
        mBtnEndTime = (LinearLayout) findViewById(R.id.btn_end_time);
        mBtnLiveStatus = (LinearLayout) findViewById(R.id.btn_live_status);
        mLiveListView = (PullToRefreshListView) findViewById(R.id.live_list_view);
        // The pull-to-refresh wrapper holds the real ListView. The selector, footer, empty view,
        // scroll listener and adapter are all set on that inner view.
        mListView = mLiveListView.getRefreshableView();
        mListView.setSelector(ralrano.core.R.drawable.mps_drawable_transparent);
        mFooterView = LayoutInflater.from(this).inflate(ralrano.core.R.layout.mps_list_footer, null);
        // The footer is added as non-selectable and starts hidden. It is shown only while a next
        // page is loading.
        mListView.addFooterView(mFooterView, null, false);
        mEmptyView = findViewById(R.id.act_notice_live_empty);
        mListView.setEmptyView(mEmptyView);
        mFooterView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);

        // The upper bound of each picker is the clock time when the screen was built, and there is
        // no lower bound. The type mask shows year to minute and hides seconds.
        Calendar selectedDateStart = Calendar.getInstance();
        //时间选择器
        mTimePickerViewStart = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // Stored as epoch milliseconds in text: a Date whose getTime() is 1500000000000
                // becomes "1500000000000". The list then reloads with the dialog, and the other
                // filters stay as they are.
                mStartTimeStr = date.getTime() + "";
                initData(true);
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("开始时间")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRangDate(null, selectedDateStart)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .build();

        // Same setup as the start picker, with its own upper bound read from the clock at build
        // time.
        Calendar selectedDateEnd = Calendar.getInstance();
        //时间选择器
        mTimePickerViewEnd = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The end-time choice is stored the same way and at once triggers a fresh
                // first-page load.
                mEndTimeStr = date.getTime() + "";
                initData(true);
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText("取消")
                .setSubmitText("确定")
                .setContentSize(18)
                .setTitleSize(20)
                .setTitleText("结束时间")
                .setOutSideCancelable(true)
                .isCyclic(false)
                .setRangDate(null, selectedDateEnd)
                .setLabel("年", "月", "日", "时", "分", "秒")
                .isCenterLabel(true)
                .build();
    }

    /**
     * 添加监听
     */
    private void initListener() {
        mTitleBackBtn.setOnClickListener(this);
        mLiveSearchBtn.setOnClickListener(this);
        mBtnStartTime.setOnClickListener(this);
        mBtnEndTime.setOnClickListener(this);
        mBtnLiveStatus.setOnClickListener(this);
        mLiveListView.setOnRefreshListener(this);
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GeneralTools.dazhi("直播列表元素点击position -----》" + position);
                // The code treats the adapter position as offset by one leading row, so position 1
                // maps to index 0 of mLiveResults.
                LiveEntity.DetailBean.ResultsBean resultsBean = mLiveResults.get(position - 1);
                checkLiveDetail(resultsBean);
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData(boolean isShowDialog) {
        // Pull-to-refresh passes false, because the pull header already shows progress.
        if (mDialog != null && isShowDialog) {
            mDialog.show();
        }

        Response.Listener<JSONObject> onSuccessCallBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("直播列表数据 -----》" + response);
                // The dialog and the pull header are both closed before the body is checked, so
                // they close even when the server reports a non-zero code.
                mDialog.dismiss();
                mLiveListView.onRefreshComplete();
                LiveEntity liveEntity = new Gson().fromJson(response.toString(), LiveEntity.class);
                // Only code 0 changes the list. Any other code leaves the previous results on
                // screen.
                if (liveEntity.getCode() == 0) {
                    mNextUrl = liveEntity.getDetail().getNext();
                    // The first page replaces everything, so a new search or filter never mixes
                    // old rows with new ones.
                    mLiveResults.clear();
                    mLiveResults.addAll(liveEntity.getDetail().getResults());
                    // The adapter is created on the first successful load and reused after that.
                    if (mAdapter == null) {
                        mAdapter = new LiveListAdapter(LiveListPager.this, mLiveResults);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        Response.ErrorListener onErrorCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                mLiveListView.onRefreshComplete();
                // Errors with no HTTP response, such as timeouts, end quietly here. Only status
                // 401 or 403 leads to the expired-login alert.
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 检测token是否过期
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(LiveListPager.this);
                    }
                }
            }
        };

        // Always asks for page 1, because later pages come only from the server's next link. For
        // example, keyword "a b" with status "1" adds "&keyword=a%20b&status=1" after user_id and
        // domain.
        String url = AppConfig.getLiveHost() + "live/app/list/?page=1";
        url += "&user_id=" + Preferences.getString("u_id", "");
        url += "&domain=" + AppConfig.getDomain();
        // Only the keyword is URL-encoded. The time and status values are digit strings and are
        // appended as they are.
        if (!GeneralTools.isEmpty(mKeywordStr)) url += "&keyword=" + Uri.encode(mKeywordStr);
        if (!GeneralTools.isEmpty(mStartTimeStr)) url += "&start_time=" + mStartTimeStr;
        if (!GeneralTools.isEmpty(mEndTimeStr)) url += "&end_time=" + mEndTimeStr;
        if (!GeneralTools.isEmpty(mLiveStatusStr)) url += "&status=" + mLiveStatusStr;

        GeneralTools.dazhi("获取直播列表数据url -----》" + url);

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, onSuccessCallBack, onErrorCallBack);
    }

    /**
     * 加载更多
     */
    private void loadingMore() {
        // Runs only from onScrollStateChanged, after that method has checked mNextUrl, set
        // mIsLoading, disabled pull mode and shown the footer.
        Response.Listener<JSONObject> onSuccessCallBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("直播列表数据 -----》" + response);
                LiveEntity liveEntity = new Gson().fromJson(response.toString(), LiveEntity.class);
                if (liveEntity.getCode() == 0) {
                    mNextUrl = liveEntity.getDetail().getNext();
                    // Appends instead of clearing, so rows build up across pages until the next
                    // initData replaces them.
                    mLiveResults.addAll(liveEntity.getDetail().getResults());
                    if (mAdapter == null) {
                        mAdapter = new LiveListAdapter(LiveListPager.this, mLiveResults);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // The loading flag, footer and pull mode are reset on success and on error alike.
                // This lets later scrolls load again and brings back pull-to-refresh, which was
                // turned off for the load.
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        };

        Response.ErrorListener onErrorCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mIsLoading = false;
                mFooterView.setVisibility(View.GONE);
                mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 检测token是否过期
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(LiveListPager.this);
                    }
                }
            }
        };

        // Starts from the server's link and adds user_id and domain only when they are missing.
        // They are joined with '&', so the link is expected to carry a query string already.
        String url = new StringBuilder(mNextUrl).toString();

        if (!url.contains("user_id")) {
            url += "&user_id=" + Preferences.getString("u_id", "");
        }

        if (!url.contains("domain")) {
            url += "&domain=" + AppConfig.getDomain();
        }

        GeneralTools.dazhi("获取直播列表数据url -----》" + url);

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, true, onSuccessCallBack, onErrorCallBack);
    }


    /**
     * 直播检测
     */
    private void checkLiveDetail(final LiveEntity.DetailBean.ResultsBean resultsBean) {
        // Gets the user's role for the tapped session, then chooses a path. Role 0 is refused with
        // a toast. Role 40 on a session whose liveType is not 1 opens the player without login.
        // Role 10 logs in and broadcasts. Any other role logs in and watches.
        mDialog.show();

        Response.Listener<JSONObject> onSuccessCallBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GeneralTools.dazhi("获取直播详情数据 -----》" + response);
                mDialog.dismiss();
                final LiveDetailEntity liveDetaiEntity = new Gson().fromJson(response.toString(), LiveDetailEntity.class);
                if (liveDetaiEntity.getCode() == 0) {
                    if (liveDetaiEntity.getDetail().getRole() == 0) {
                        Toast.makeText(LiveListPager.this, "不在指定观众分组，无法进入。", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (resultsBean.getLiveType() != 1 && liveDetaiEntity.getDetail().getRole() == 40) {
                        boolean isPlayBack;
                        // Status 1 or 2 opens the player live. Any other status opens it as
                        // replay: role 40, liveType 2 and status 3 give isPlayBack true, so
                        // WatchActivity gets type 2.
                        if (liveDetaiEntity.getDetail().getStatus() != 1 && liveDetaiEntity.getDetail().getStatus() != 2) {
                            isPlayBack = true;
                        } else {
                            isPlayBack = false;
                        }
                        watchLive(resultsBean.getWebinarId() + "", "", 6, isPlayBack);
                        return;
                    }

                    // 登录微吼
                    vhallLogin(new VHallLoginCallback() {
                        @Override
                        public void onVHallLogined() {

                            // Role 10 leads to broadcasting through an access token. Every other
                            // role that reaches this point only watches, using the same status
                            // rule as above.
                            if (liveDetaiEntity.getDetail().getRole() == 10) { // 如果是讲师 开始直播
                                getVHallToken(resultsBean.getWebinarId());
                            } else {
                                boolean isPlayBack;
                                if (liveDetaiEntity.getDetail().getStatus() != 1 && liveDetaiEntity.getDetail().getStatus() != 2) {
                                    isPlayBack = true;
                                } else {
                                    isPlayBack = false;
                                }
                                watchLive(resultsBean.getWebinarId() + "", "", 6, isPlayBack);
                            }

                        }

                        @Override
                        public void onVHallLoginFailed() {
                            // A failed login shows only a toast. The wait dialog was already
                            // closed when the role response arrived.
                            Toast.makeText(LiveListPager.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        Response.ErrorListener onErrorCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mDialog.dismiss();
                Toast.makeText(LiveListPager.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                if (error != null && error.networkResponse != null) {
                    int statusCode = error.networkResponse.statusCode;
                    // 检测token是否过期
                    if (statusCode == 401 || statusCode == 403) {
                        LogicUtils.getInstance().showAlertAfterTokenExpired(LiveListPager.this);
                    }
                }
            }
        };

        String url = AppConfig.getLiveHost() + "live/get_role_key/";

        // user_id goes in the query string, while webinar_id and the app key are sent in the JSON
        // body below.
        url += "?user_id=" + Preferences.getString("u_id", "");

        GeneralTools.dazhi("获取直播详情数据url -----》" + url);

        HashMap<String, Object> jsonParams = new HashMap<>();
        jsonParams.put("webinar_id", resultsBean.getWebinarId());
        jsonParams.put("appkey", AppConfig.getVhallAppKey());

        mRequestHelper.getJSONObject4PostWithJsonParam(url, jsonParams, AppConfig.HTTP_TIMEOUT, true, onSuccessCallBack, onErrorCallBack);
    }

    /**
     * 观看直播
     *
     * @param watchId  直播id
     * @param key      加入直播的key
     * @param bufferSecond  缓冲大小
     * @param isPlayBack  是否回放
     */
    private void watchLive(final String watchId, final String key, final int bufferSecond, final boolean isPlayBack) {
        // Launch errors are printed and swallowed, so the user stays on the list with no message.
        try {
            Intent intent = new Intent(LiveListPager.this, WatchActivity.class);
            Param param = new Param();
            param.watchId = watchId;
            // The same id fills both watchId and webinar_id. Both callers in this class pass an
            // empty key and a bufferSecond of 6.
            param.webinar_id = watchId;
            param.key = key;
            param.bufferSecond = bufferSecond;
            intent.putExtra("param", param);
            intent.putExtra("type", isPlayBack ? 2 : 1); // 直播类型 1直播 2回放
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始直播
     *
     * @param broId 直播id
     * @param broToken accessToken
     * @param pixel_type 清晰度
     * @param videoBitrate 视频码率
     * @param videoFrameRate 视频帧率
     * @param screenOri 横竖屏设置
     */
    public void startBroadCast(final String broId, final String broToken, final int pixel_type, final int videoBitrate, final int videoFrameRate, final int screenOri) {
        // BroadcastActivity starts only after VhallSDK.initBroadcast returns the webinar info, and
        // its token and room fields are copied into param first. On an SDK error, only a toast
        // with the SDK message appears.
        try {
            final Intent intent = new Intent(this, BroadcastActivity.class);
            final Param param = new Param();
            param.broId = broId;
            param.broToken = broToken;
            param.pixel_type = pixel_type;
            param.videoBitrate = videoBitrate;
            param.videoFrameRate = videoFrameRate;
            param.screenOri = screenOri;
            VhallSDK.initBroadcast(param.broId, param.broToken, param.broName, new WebinarInfoDataSource.LoadWebinarInfoCallback() {
                @Override
                public void onWebinarInfoLoaded(String webinarId, WebinarInfo webinarInfo) {
                    // The callback captures the final param and intent, so the values set above
                    // travel with them into the started activity.
                    param.vssToken = webinarInfo.vss_token;
                    param.vssRoomId = webinarInfo.vss_room_id;
                    param.join_id = webinarInfo.join_id;
                    param.webinar_id = webinarInfo.webinar_id;
                    intent.putExtra("param", param);
                    intent.putExtra("webinarInfo", webinarInfo);
                    startActivity(intent);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    GeneralTools.dazhi("initBroadcast -----》 errorCode " + errorCode + " errorMsg " + errorMsg);
                    Toast.makeText(LiveListPager.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * 获取微吼token
     */
    private void getVHallToken(final String webinarId) {
        // One timestamp is read once and used in both the URL and the signature, so the two always
        // match.
        long signed_at = System.currentTimeMillis();

        String url = "https://e.vhall.com/api/vhallapi/v2/verify/access-token?app_key=" + AppConfig.getVhallAppKey();
        url += "&auth_type=2";
        url += "&signed_at=" + signed_at;

        // Logged before the sign is appended, so the signature never reaches the log.
        GeneralTools.dazhi("获取VHall Token url -----》" + url);

        // The signature is the lowercase MD5 hex of: the secret, then each parameter name and
        // value in alphabetical order with no separators, then the secret again. That is secret +
        // "app_key" + key + "auth_type" + "2" + "signed_at" + time + secret.
        url += "&sign=" + md5Decode32(AppConfig.getVhallSecretKey() + "app_key" + AppConfig.getVhallAppKey() + "auth_type2signed_at" + signed_at + AppConfig.getVhallSecretKey());

        Response.Listener<JSONObject> onSuccessCallBack = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // 响应中含有token，不写入日志
                GeneralTools.dazhi("获取VHall Token -----》");

                // The token is read from data.accessToken in the response. The broadcast then
                // starts with fixed values for quality, bitrate, frame rate and orientation.
                VhallTokenEntity vhallTokenEntity = new Gson().fromJson(response.toString(), VhallTokenEntity.class);
                startBroadCast(webinarId + "", vhallTokenEntity.getData().getAccessToken(), 1, 800000, 15, 9);
            }
        };

        Response.ErrorListener onErrorCallBack = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LiveListPager.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
            }
        };

        mRequestHelper.getJSONObject4Get(url, AppConfig.HTTP_TIMEOUT, false, onSuccessCallBack, onErrorCallBack);
    }


    /**
     * Returns the 32-character lowercase hex of the MD5 of the UTF-8 bytes. Both checked
     * exceptions become RuntimeException, since every Java platform must provide MD5 and UTF-8.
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
            // Integer.toHexString drops leading zeros, so byte 0x0A would give "a". Adding "0"
            // turns it into "0a" and keeps every byte at two characters.
            if ((b & 0xFF) < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    //登录微吼
    private void vhallLogin(final VHallLoginCallback vHallLoginCallback) {
        // A stored flag skips the SDK login after the first success. The flag is written only in
        // onSuccess, so a failed login is tried again on the next tap.
        boolean logined = Preferences.getBoolean("vhall_logined", false);
        if (logined) {
            vHallLoginCallback.onVHallLogined();
        } else {
            VhallSDK.login(Preferences.getString("u_id", ""), "YOUR_VHALL_PASSWORD", new UserInfoDataSource.UserInfoCallback() {
                @Override
                public void onSuccess(UserInfo data) {
                    GeneralTools.dazhi("VHall登陆后-----》" + data.account + " " + data.avatar + " " + data.nick_name + " " + data.user_id);
                    Preferences.putBoolean("vhall_logined", true);
                    vHallLoginCallback.onVHallLogined();
                }

                @Override
                public void onError(int code, String msg) {
                    GeneralTools.dazhi("Vhall登陆失败-----》" + code + " " + msg);
                    vHallLoginCallback.onVHallLoginFailed();
                }
            });
        }

    }

    /**
     * Reports the result of vhallLogin. onVHallLogined is called directly when the stored flag is
     * set, or otherwise from the SDK's success callback. onVHallLoginFailed comes from the SDK's
     * error callback.
     */
    public interface VHallLoginCallback {
        void onVHallLogined();

        void onVHallLoginFailed();
    }

    @Override
    public void onClick(View v) {
        // Ignores taps that GKUtils reports as a fast double click, so one tap cannot start two
        // loads or two dialogs.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == mTitleBackBtn) {
            finish();
        } else if (v == mLiveSearchBtn) {
            // A new search keeps only the keyword. It clears the time and status filters before
            // reloading.
            mKeywordStr = mLiveSearchEdt.getText().toString().trim();
            this.mStartTimeStr = null;
            this.mEndTimeStr = null;
            this.mLiveStatusStr = null;
            initData(true);
        } else if (v == mBtnStartTime) {
            mTimePickerViewStart.show();
        } else if (v == mBtnEndTime) {
            mTimePickerViewEnd.show();
        } else if (v == mBtnLiveStatus) {
            AlertDialog.build(this).setSingleChoiceItems(new String[]{"直播中", "预约中", "已结束", "可回放"}, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog index starts at 0 but is sent starting at 1: choosing "已结束"
                        // at index 2 sends status=3.
                        mLiveStatusStr = (which + 1) + "";
                        initData(true);
                    }
                }
            ).show();
        }


    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Puts the refresh time into the pull header, then reloads page 1 without the wait dialog.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mLiveListView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        initData(false);
    }

    int startIndex;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {

            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Checked only when scrolling stops, so one fling to the bottom starts at most one
                // next-page load.
                if (mLastItemVisible) {
                    // The server's next link may be empty, null or the text "null", and all three
                    // mean there is no further page.
                    boolean hasMore = !GeneralTools.isEmpty(mNextUrl) && !"null".equals(mNextUrl);
                    if (hasMore && !mIsLoading) {
                        mIsLoading = true;
                        mLiveListView.setMode(PullToRefreshBase.Mode.DISABLED);
                        mFooterView.setVisibility(View.VISIBLE);
                        loadingMore();
                    } else {
                        // Reached when there is no next page or a load is already running. The
                        // footer is hidden and pull-to-refresh is turned back on.
                        mIsLoading = false;
                        mFooterView.setVisibility(View.GONE);
                        mLiveListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                break;

            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                startIndex = view.getLastVisiblePosition();
                break;

            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The bottom test allows one row of slack. With totalItemCount 12, firstVisibleItem 5 and
        // 6 visible rows, 5 + 6 = 11 is at least 11, so the flag is set.
        mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1); // 是否滑动到列表底部
    }


    /**
     * Static entry point that starts this screen from the caller's context.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, LiveListPager.class);
        context.startActivity(intent);

    }

}
