/*
 * Runs one video or audio lesson in a full-screen player, offers to resume from a saved position,
 * and reports the watched percentage back to the server. onCreate reads the intent extras, builds
 * the UI, and then either starts an audio-only stream or runs checkUrl. checkUrl picks the
 * playable address: local files are decrypted once, and network addresses are probed on background
 * threads whose results return as messages on myHandler. Every chosen address goes through
 * callToPlay, which may show the resume dialog, and then through initMedia, which starts the
 * player and stores the address in realPath for switching back from audio. Progress is computed in
 * updateRato on pause and on completion, and then sent by submitRatio or by LogicUtils.
 */
package com.ralrano.model.media;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.MPSVideoPlayListener;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrano.listeners.OnCourseDetailRefreshListener;
import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.listeners.OnSubmitCustomRatioCallback;
import com.ralrano.listeners.OnTaskRefreshListener;
import com.ralrano.model.home.MPSHomeSearchPager;
import com.ralrano.model.main.MPSClassCourseFragment;
import com.ralrano.model.openclass.LearnCompleteEvent;
import com.ralrano.model.openclass.SBCourseCatalogFragment;
import com.ralrano.model.task.MPSTaskFragment;
import com.ralrano.model.task.MPSTaskFragmentForHomeinns;
import com.ralrano.model.task.MPSTaskFragmentForLvmi;
import com.ralrano.model.task.TaskSearchPager;
import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.utils.GKUtils;
import com.ralrano.utils.GeneralTools;
import com.ralrano.utils.LogicUtils;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.MPSAlert2BDialog;
import ralrano.core.component.MPSAlertInterface;
import ralrano.core.share.ShareModel;
import ralrano.core.utils.EncryptUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class MPSVideoPlayerPager extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "MPSVideoPlayerPager";
    /**
     * Reads the static Build.MODEL through an instance; checkUrl compares it against one device
     * model to pick a different suffix.
     */
    private final String DEVICE_MODEL = new Build().MODEL;

    private MPSJZVideoPlayerStandard jzVideoPlayerStandard;
    private String videoUrl;
    private String playType;
    private VolleyRequestHelper mRequestHelper;
    private String taskId;
    private String userTaskId;
    private ImageView goBack;
    /**
     * Percentage computed by the most recent updateRato call, 0 to 100.
     */
    private int updateRatio;
    private boolean updateRatioAble;
    /**
     * Progress already recorded for this task as passed in the extras; lower new values are not
     * submitted over it, except in the course-detail branch, which takes the maximum.
     */
    private int currentRatio;
    /**
     * Value actually sent by submitRatio; it is also handed to the task listeners and queued with
     * NetStateService on failure.
     */
    private int submitRatio;
    /**
     * Key for the saved resume position in the video play preferences: user id, domain, the full
     * userTaskId before its semicolon split, and the final videoUrl, concatenated.
     */
    private String mSaveKey;
    private boolean mIsFireTask;
    /**
     * Message codes for myHandler: 2 re-runs updateRato, 3 and 4 report the gkpm3u8 probe, and 5
     * and 6 report the mp3 probe.
     */
    private final int UPDATE_RATIO = 2;

    public final int GKPM3U8_ENABLE = 3;
    public final int GKPM3U8_DISABLE = 4;

    public final int MP3_ENABLE = 5;
    public final int MP3_DISABLE = 6;

    private long mSeekToTime = 0;
    //分享
    private boolean shareable = false;
    private String noticeId;
    private ShareModel shareModel = null;
    private Bundle bundle = null;
    private boolean shouldEncryptVideo;
    private String showname;
    private ImageView mMP3Icon;
    /**
     * Set from the only_mp3 extra; when true, the address is played as audio immediately and no
     * probing or resume prompt happens.
     */
    boolean isOlnyMP3;
    /**
     * Last address passed to initMedia, including any suffix added during probing; switchVideo
     * returns to it after audio mode.
     */
    public String realPath;
    /**
     * Scratch buffer reused by formatTime; mFormatter appends into it, so it must be cleared
     * before each use.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private Animation operatingAnim;
    boolean isOpenClass;
    /**
     * Receives probe results from the worker threads on the main thread, so player calls happen on
     * the UI thread.
     */
    private Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Probe threads can finish after the activity has been closed; ignoring messages then
            // keeps the player and dialogs from being touched on a dead activity.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case UPDATE_RATIO:
                    updateRato(false);
                    break;
                case GKPM3U8_ENABLE:
                    // The encrypted HLS variant answered 200, so play it; otherwise the plain
                    // address is used.
                    callToPlay(videoUrl + ".gkpm3u8");
                    break;
                case GKPM3U8_DISABLE:
                    callToPlay(videoUrl);
                    break;
                case MP3_ENABLE:
                    // An mp3 twin of the video exists, so the player shows its audio/video switch;
                    // a failed probe changes nothing.
                    jzVideoPlayerStandard.setSwitchVisibily(true);
                    break;
                case MP3_DISABLE:
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player_pager);

        // initData must run first because initUI reads isOlnyMP3, shareable, updateRatioAble and
        // currentRatio.
        initData();
        initUI();
        if (isOlnyMP3){
            // Audio-only mode plays the given address as is and skips checkUrl, so there is no
            // resume prompt and realPath stays null.
            jzVideoPlayerStandard.setUp(
                    videoUrl
                    , 0, "");
            // Clicking the start button programmatically begins playback without user action.
            jzVideoPlayerStandard.startButton.performClick();
            jzVideoPlayerStandard.fullscreenButton.setVisibility(View.GONE);
            mMP3Icon.setVisibility(View.VISIBLE);
            mMP3Icon.startAnimation(operatingAnim);
        }else{
            checkUrl();
        }
    }

    /**
     * Copies the launch extras into fields; without a bundle, every field keeps its default and
     * videoUrl stays null.
     */
    private void initData() {
        mRequestHelper = AppConfig.getRequestHelper(TAG);

        bundle = getIntent().getExtras();

        isOpenClass = getIntent().getBooleanExtra("just_startbucks_course_detail", false);

        if (bundle != null) {
            videoUrl = bundle.getString("video_url");
            playType = bundle.getString("play_type");
            taskId = bundle.getString("task_id");
            mIsFireTask = bundle.getBoolean("task_is_fire");
            userTaskId = bundle.getString("user_task_id");
            currentRatio = bundle.getInt("current_ratio");
            updateRatioAble = bundle.getBoolean("update_ratio_able", false);
            shouldEncryptVideo = bundle.getBoolean("should_encrypt_video", true);
            isOlnyMP3 = bundle.getBoolean("only_mp3", false);
            shareable = bundle.getBoolean("share_able");
            noticeId = bundle.getString("notice_id");
            shareModel = (ShareModel) bundle.getSerializable("share_entity");

            // Despite the local name, this is the stored user id; it becomes part of the resume
            // key.
            String url = Preferences.getString("u_id", "");
            String domain = AppConfig.getDomain();
            if (AppConfig.getPackage().equals(AppConfig.LZ_PACKAGE) || AppConfig.getPackage().equals(AppConfig.ZJ_PACKAGE)) {
                // These two packages always play plain m3u8, so any gkpm3u8 suffix in the given
                // address is rewritten first.
                videoUrl = videoUrl.replace(".gkpm3u8", ".m3u8");
            }
            // The key is built before userTaskId is trimmed below, so it contains the full
            // original id, while requests use only the trimmed part.
            mSaveKey = url + domain + userTaskId + videoUrl;
            try {
                //只留下分号后面的id
                if (!GeneralTools.isEmpty(userTaskId)) {
                    // Keeps only the part after the first semicolon, for example "abc;123" becomes
                    // "123"; an id ending in a semicolon throws, is caught, and stays untrimmed.
                    if (userTaskId.contains(";")) {
                        userTaskId = userTaskId.split(";")[1];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the formatter, the audio icon animation, the viewer name used as a watermark, and the
     * player callbacks.
     */
    private void initUI() {
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        goBack = (ImageView) findViewById(R.id.plan_back);
        mMP3Icon = (ImageView)findViewById(R.id.courseImg_mp3);
        if (isOlnyMP3) mMP3Icon.setVisibility(View.VISIBLE); else mMP3Icon.setVisibility(View.GONE);
        operatingAnim = AnimationUtils.loadAnimation(this,R.anim.auto_rotation_play);
        LinearInterpolator lir = new LinearInterpolator();
        // A linear interpolator makes the looping rotation of the audio icon run at a constant
        // speed.
        operatingAnim.setInterpolator(lir);
        jzVideoPlayerStandard = (MPSJZVideoPlayerStandard) findViewById(R.id.videoplayer);
        String name = Preferences.getString("account_name", "");
        String realName = Preferences.getString("real_name", "");
        // The watermark shows the real name when one is stored, otherwise the account name.
        if (GeneralTools.isEmpty(realName)) {
            showname = name;
        } else {
            showname = realName;
        }
        // With watermarking enabled, the text becomes "name-org", trimmed to a display width of
        // 26, where Chinese characters count 2 and others 1.
        if (AppConfig.isMIHasWaterMark()) {
            String test = name + "-" + Preferences.getString("user_org_name", "");
            int len = 0;
            for (int i = 0; i < test.length(); i++) {
                if (GeneralTools.isChinese(test.charAt(i))) {
                    len = len + 2;
                } else {
                    len = len + 1;
                }
                // When the width first passes 26, the current character is dropped and "..." is
                // appended; for example, 30 Latin letters overflow at index 26 and keep 26 letters
                // plus "...".
                if (len > 26) {
                    test = test.substring(0, i);
                    test = test + "...";
                    break;
                }
            }
            showname = test;
        }
        goBack.setOnClickListener(this);
        if (shareable) {
            jzVideoPlayerStandard.setShareBtnVisible();
        }

        if (AppConfig.NJWIWJ_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.XMZ_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.SIMO_PACKAGE.equals(AppConfig.getPackage())
                || AppConfig.HOMEINNS_PACKAGE.equals(AppConfig.getPackage())|| AppConfig.ZIZHU_PACKAGE.equals(AppConfig.getPackage()) || AppConfig.LMDX_PACKAGE.equals(AppConfig.getPackage())) {
            Log.e("测试","updateRatioAble "+updateRatioAble+" isOpenClass "+isOpenClass+" currentRatio "+currentRatio);
            // For these packages, while ratio tracking is on outside the open-class flow and the
            // task is not yet at 100, the player is switched into seekForbidScorll mode.
            if (updateRatioAble && !isOpenClass && currentRatio < 100) {
                jzVideoPlayerStandard.seekForbidScorll();
            }
        }
        // Callbacks from the player back into this activity for sharing, completion, watermark,
        // audio/video switching and play state.
        MPSVideoPlayListener clkShareBtnInterface = new MPSVideoPlayListener() {
            @Override
            public void clickShareBtn() {
                Intent ShareVideoPagerIntent = new Intent(MPSVideoPlayerPager.this, VideoSharePager.class);
                // Writes into the same extras bundle that launched this page, so the share page
                // receives all original extras plus the current position in seconds.
                bundle.putLong("share_video_curpos", jzVideoPlayerStandard.getCurrentPositionWhenPlaying() / 1000);
                bundle.putString("share_video_url", videoUrl);
                bundle.putString("share_notice_id", noticeId);
                bundle.putSerializable("share_entity", shareModel);
                ShareVideoPagerIntent.putExtras(bundle);
                startActivity(ShareVideoPagerIntent);
                finish();
            }

            @Override
            public void videoAutoComlete() {
                // Clears the saved position on natural completion, so the next opening starts at
                // zero without a resume prompt.
                Preferences.getVideoPlayPreferences().edit().putLong(mSaveKey, 0).commit();
                updateRato(true);
            }

            @Override
            public void addUserMark() {
                // Each callback adds another watermark view; addNameMark never removes earlier
                // ones.
                addNameMark();
            }

            @Override
            public void switchMP3() {
                // The position is read before the player is released, since release resets it.
                long currentPosition = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                jzVideoPlayerStandard.backPress();
                JZVideoPlayerStandard.releaseAllVideos();

                jzVideoPlayerStandard.setUp(
                        videoUrl + ".mp3"
                        , 0, "");
                // Resumes 900 ms before the switch point, for example at 41100 for a switch at
                // 42000; the same offset is used for resume in initMedia.
                jzVideoPlayerStandard.seekToInAdvance = currentPosition-900;
                jzVideoPlayerStandard.startButton.performClick();
                jzVideoPlayerStandard.fullscreenButton.setVisibility(View.GONE);
                mMP3Icon.setVisibility(View.VISIBLE);
            }

            @Override
            public void switchVideo() {
                long currentPosition = jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
                jzVideoPlayerStandard.backPress();
                JZVideoPlayerStandard.releaseAllVideos();
                jzVideoPlayerStandard.setUp(
                        realPath
                        , 0, "");
                jzVideoPlayerStandard.seekToInAdvance = currentPosition-900;
                jzVideoPlayerStandard.startButton.performClick();
                mMP3Icon.clearAnimation();
                mMP3Icon.setVisibility(View.GONE);
                jzVideoPlayerStandard.fullscreenButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void pauseVideo() {
                // The rotating icon is shown only in audio mode, so its animation follows pause
                // and play only there.
                if (mMP3Icon.getVisibility() == View.VISIBLE) {
                    mMP3Icon.clearAnimation();
                }
            }

            @Override
            public void playingVideo() {
                if (mMP3Icon.getVisibility() == View.VISIBLE) {
                    mMP3Icon.startAnimation(operatingAnim);
                }
            }
        };
        jzVideoPlayerStandard.setListener(clkShareBtnInterface);
        addNameMark();
    }
    /**
     * Overlays the watermark text on the activity's content root, vertically centred on the right
     * edge, 10 dp from it, in blue at 0x80 alpha (about half opacity).
     */
    private final void addNameMark()
    {
        // Any failure while adding the overlay is swallowed, so playback continues without the
        // watermark.
        try {
            ViewGroup content = (ViewGroup)findViewById(android.R.id.content);

            android.widget.FrameLayout.LayoutParams p =
                    new android.widget.FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            p.setMargins(0, 0, GeneralTools.dip2px(this, 10), 0);
            TextView v = new TextView(this);
            v.setText(showname);
            v.setTextSize(14);
            v.setTextColor(Color.parseColor("#8003a3ff"));
            content.addView(v, p);
        }catch (Throwable error){

        }

    }

    /**
     * Chooses how to play a non-audio-only address from playType; any other playType value starts
     * nothing except the mp3 probe.
     */
    private void checkUrl() {
        // A blank address shows a short error toast and closes the page.
        if ("".equals(videoUrl.toString().trim())) {
            Toast.makeText(getApplicationContext(), "视频地址错误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Probes the mp3 twin for both local and network types; its result only toggles the switch
        // button.
        isUrlAvailableMp3(videoUrl + ".mp3", myHandler);
        if ("local".equals(playType)) {
            Log.v("sample", "play local video");
            // Decryption is skipped when a per-address flag says it was already done, because
            // decrypting again would corrupt the file; the flag is set right after.
            if (shouldEncryptVideo) {
                // 初步效验是否需要解密, 有可能会存在重复解密的可能行，因此先添加了 视频已解密的检测.
                if (!TextUtils.isEmpty(videoUrl) && !GeneralTools.hasDecrypted(this, videoUrl)) {
                    EncryptUtil.decryptVideo(videoUrl);
                    GeneralTools.setDecryptedStatus(this, videoUrl, true);
                }
            }
            callToPlay(videoUrl);
        } else if ("network".equals(playType)) {
            // When offline, a one-button dialog is shown and the page closes on confirm; nothing
            // is played.
            if (!GeneralTools.isNetworkConnected()) {
                MPSAlert1BDialog.Builder finishDialog = new MPSAlert1BDialog.Builder(this);
                finishDialog.setTitle(ralrano.core.R.string.dialog_general_title);
                finishDialog.setMessage(ralrano.core.R.string.common_network_disable);
                finishDialog.setOnPositiveClickListener(ralrano.core.R.string.dialog_btn_confirm,
                        new MPSAlertInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                finishDialog.create().show();
                return;
            }
            // On one device model, mp4 addresses get a ".gkpmp4" suffix and play directly without
            // probing.
            if ("Lenovo K900".equals(DEVICE_MODEL)) {
                if (null != videoUrl && videoUrl.toLowerCase().endsWith(".mp4")) {
                    callToPlay(videoUrl + ".gkpmp4");
                } else {
                    callToPlay(videoUrl);
                }
            } else {
                // The EDUQX package first asks the server for a transcoded copy; one fixed address
                // plays directly; all others probe for the gkpm3u8 variant.
                if (AppConfig.EDUQX_PACKAGE.equals(AppConfig.getPackage())) {
                    checkVideoTranscodeStatus(videoUrl);
                } else if (videoUrl.equals("http://media-cdn.example/3EE897306E36F6FD.mp4")) {
                    callToPlay(videoUrl);
                } else {
                    isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
                }
            }
        }
    }

    /**
     * Asks the transcode-status endpoint for a ready copy and plays detail.res_domain plus the key
     * of items[1]; any other outcome falls back to the gkpm3u8 probe.
     */
    private void checkVideoTranscodeStatus(final String videoUrl) {
        Log.v("tbp", "check video url:" + videoUrl);
        // An empty address shows the error toast and calls finish, but the method continues and
        // still sends the request.
        if (GeneralTools.isEmpty(videoUrl)) {
            Toast.makeText(getApplicationContext(), "视频地址错误", Toast.LENGTH_SHORT).show();
            finish();
        }

        Response.Listener onSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (isDestroyed()) {
                    return;
                }
                Log.v("tbp", "check video res:" + response);
                if (response != null && response.optJSONObject("detail") != null) {
                    JSONObject detail = response.optJSONObject("detail");
                    JSONArray items = detail.optJSONArray("items");
                    // Only the second item is used, so at least two items are required.
                    if (items != null && items.length() >= 2) {
                        JSONObject item1 = items.optJSONObject(1);
                        String key = item1.optString("key");
                        String domain = detail.optString("res_domain");

                        if (!GeneralTools.isEmpty(key) && !GeneralTools.isEmpty(domain)) {
                            callToPlay(domain + key);
                            return;
                        }
                    }
                }
                isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
            }
        };

        Response.ErrorListener onFailed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != error) {
                    NetworkResponse res = error.networkResponse;
                }
                // A failed request falls back to probing, so playback still starts.
                isUrlAvailable(videoUrl + ".gkpm3u8", myHandler);
            }
        };

        String url = null;
        try {
            // The address is URL-encoded so its own query characters do not split the request's
            // query string; if encoding fails, the literal "null" is sent.
            url = URLEncoder.encode(videoUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String res = AppConfig.getHost() + "material/transcode-status/" + "?url=" + url;
        mRequestHelper.getJSONObject4Get(res, AppConfig.HTTP_TIMEOUT, true, onSuccess, onFailed);

    }

    /**
     * Looks up the saved resume position for this page and either asks whether to resume or starts
     * from the beginning.
     */
    private void callToPlay(String url) {
        try {
            // The position is stored as a long; values that were stored as an int throw
            // ClassCastException and are read with getInt instead.
            mSeekToTime = Preferences.getVideoPlayPreferences().getLong(mSaveKey, 0);
        } catch (ClassCastException cce) {
            // 避免前期版本存储seekPosition错误
            mSeekToTime = Preferences.getVideoPlayPreferences().getInt(mSaveKey, 0);
        }
        // 至少播放了一秒才提示继续观看
        if (mSeekToTime >= 1000) {
            showPlayPositionAlert(url);
        } else {
            initMedia(url, false);
        }
    }

    /**
     * Loads and starts the address. With seek, playback starts 900 ms before the saved point, for
     * example 65000 gives 64100; without seek, it starts at 0.
     */
    private void initMedia(String url, boolean seek) {
        // Recorded for switchVideo, so it must hold the address actually played, suffix included.
        realPath = url;
        jzVideoPlayerStandard.setUp(
                url
                , 0, "");

        if(seek) {
            jzVideoPlayerStandard.seekToInAdvance = mSeekToTime-900;
        } else {
            jzVideoPlayerStandard.seekToInAdvance = 0;
            // SAVE_PROGRESS is a static field on the player class, so turning it off here affects
            // every player instance, not only this one.
            JZVideoPlayerStandard.SAVE_PROGRESS = false;
        }
        jzVideoPlayerStandard.startButton.performClick();


    }


    /**
     * Shows a resume prompt with the saved time; continue resumes near that time, and restart
     * plays from 0 and sets mSeekToTime to -1.
     */
    public void showPlayPositionAlert(final String path) {
        String currentPosition = formatTime(mSeekToTime);
        MPSAlert2BDialog.Builder alert = new MPSAlert2BDialog.Builder(MPSVideoPlayerPager.this);
        alert.setTitle(ralrano.core.R.string.continue_watch_title);
        alert.setMessage(String.format(getString(ralrano.core.R.string.continue_watch_message), currentPosition));
        alert.setOnPositiveClickListener(ralrano.core.R.string.continue_watch, new MPSAlertInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                initMedia(path, true);
            }
        });
        alert.setOnNegativeClickListener(ralrano.core.R.string.continue_watch_restart, new MPSAlertInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();

                initMedia(path, false);

                // 清除位置记录
                mSeekToTime = -1;
            }
        });
        // 页面已销毁时不再弹框
        if(!isDestroyed()) {
            alert.create().show();
        }
    }

    /**
     * Formats milliseconds as mm:ss or hh:mm:ss; for example 3725000 gives "01:02:05", and 125000
     * gives "02:05".
     */
    private String formatTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours   = totalSeconds / 3600;

        // Formatter appends to the shared builder, so it is cleared first, or the text would
        // accumulate across calls.
        mFormatBuilder.setLength(0);
        return hours > 0 ?
                mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString() :
                mFormatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Sends submitRatio as a string to notification/user-task/userTaskId/ with a PUT, and finishes
     * the page afterwards when called for completion.
     */
    private void submitRatio(final boolean isComlete) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ratio", String.valueOf(submitRatio));
        Response.Listener onSuccess = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // After a non-null reply, each registered task list is refreshed. Fire tasks
                // receive the new ratio and userTaskId; others are reloaded by taskId.
                if (response != null) {
                    OnTaskRefreshListener fragment = (OnTaskRefreshListener) MPSHomeSearchPager.listeners.getListener();
                    if (fragment != null) {
                        fragment.onTaskRefresh();
                    }

                    if (!GeneralTools.isEmpty(taskId)) {
                        OnSingleTaskChangedListener taskFragment = (OnSingleTaskChangedListener) MPSTaskFragment.listeners.getListener();
                        if (taskFragment != null) {
                            if (mIsFireTask) {
                                taskFragment.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                taskFragment.onSingleTaskChanged(taskId);
                            }
                        }
                        OnSingleTaskChangedListener homeinnstaskFragment = (OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener();
                        if (homeinnstaskFragment != null) {
                            if (mIsFireTask) {
                                homeinnstaskFragment.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                homeinnstaskFragment.onSingleTaskChanged(taskId);
                            }
                        }
                        OnSingleTaskChangedListener lvmitaskFragment = (OnSingleTaskChangedListener) MPSTaskFragmentForLvmi.listeners.getListener();
                        if (lvmitaskFragment != null) {
                            if (mIsFireTask) {
                                lvmitaskFragment.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                lvmitaskFragment.onSingleTaskChanged(taskId);
                            }
                        }
                        OnSingleTaskChangedListener taskFragmentForTile = (OnSingleTaskChangedListener) MPSClassCourseFragment.listeners.getListener();
                        if (taskFragmentForTile != null) {
                            if (mIsFireTask) {
                                taskFragmentForTile.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                taskFragmentForTile.onSingleTaskChanged(taskId);
                            }
                        }
                        OnSingleTaskChangedListener taskFragemntForSearch = (OnSingleTaskChangedListener) TaskSearchPager.listeners.getListener();
                        if (taskFragemntForSearch != null) {
                            if (mIsFireTask) {
                                taskFragemntForSearch.onSingleTaskConfigChanged(false, true, submitRatio, userTaskId);
                            } else {
                                taskFragemntForSearch.onSingleTaskChanged(taskId);
                            }
                        }
                    }
                    // The ratio reached the server, so any copy queued earlier for this user task
                    // is dropped.
                    NetStateService.removePendingRatio(userTaskId);
                }

                if (isComlete) {
                    finish();
                }
            }
        };

        Response.ErrorListener onFailed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the ratio is handed to NetStateService under userTaskId.
                NetStateService.putPendingRatio(userTaskId, submitRatio);
                if (isComlete) {
                    finish();
                }
            }
        };
        String appendUrl = "notification/user-task/" + userTaskId + "/";
        String url = AppConfig.getHost() + appendUrl;
        mRequestHelper.getJSONObject4Put(url, params, AppConfig.HTTP_TIMEOUT, true, onSuccess, onFailed);
    }


    @Override
    public void onClick(View v) {
        // Ignores rapid repeated taps so finish runs once.
        if (GKUtils.isFastDoubleClick()) {
            return;
        }
        if (v == goBack) {
            finish();
        }
    }

    /**
     * Computes the watched percentage and submits it. isComlete forces 100 and closes the page
     * once the submission or fallback finishes.
     */
    protected void updateRato(final boolean isComlete) {
        try {
            int endPercent;
            if (isComlete) {
                updateRatio = 100;
            } else {

                int duration = (int) jzVideoPlayerStandard.getDuration();
                // For videos of 10 s or more, the last 10 s are not required. For example, 600000
                // ms gives 590000 as the denominator, so 560500 ms already yields 95.
                if (duration < 10000) {
                    // Shorter videos use the full length: at 4000 of 8000 ms the result is 50. A
                    // zero duration makes the division throw, and the catch below ends the method
                    // without submitting.
                    endPercent = (int) jzVideoPlayerStandard.getDuration();
                } else {
                    endPercent = (int) jzVideoPlayerStandard.getDuration() - 10000;
                }
                updateRatio = (int) (100 * jzVideoPlayerStandard.getCurrentPositionWhenPlaying() / endPercent);
                // Anything from 95 upward counts as complete.
                if (updateRatio >= 95) {
                    updateRatio = 100;
                }
            }


            if (updateRatioAble) {
                if (AppConfig.isHasOpenClass()) {
                    // 取本次获取的百分比与原来百分比中的较高值进行提交
                    submitRatio = updateRatio < currentRatio ? currentRatio : updateRatio;

                    int courseId = bundle.getInt("courseId", 0);
                    int sectionId = bundle.getInt("sectionId", 0);
                    int sectionOrder = bundle.getInt("sectionOrder", 0);

                    // In the course-detail flow, the maximum of the new and old values is always
                    // sent through LogicUtils, together with the course and section from the
                    // extras; the page closes whether the submission succeeds or fails.
                    if (getIntent().getBooleanExtra("just_startbucks_course_detail", false)) {
                        Map<String, Object> params = new HashMap<String, Object>();
                        params.put("course", courseId);
                        params.put("section_id", sectionId);
                        params.put("section_order", sectionOrder);
                        params.put("ratio", submitRatio);

                        LogicUtils.getInstance().submitCustomRatio(params, new OnSubmitCustomRatioCallback() {
                            @Override
                            public void onSubmitSuccess() {
                                OnCourseDetailRefreshListener openclassFragment = (OnCourseDetailRefreshListener) SBCourseCatalogFragment.listeners.getListener();
                                if (openclassFragment != null) {
                                    openclassFragment.onCourseDetailRefresh();
                                }
                                if (isComlete) {
                                    Log.e("测试", "发送了事件");
                                    EventBus.getDefault().post(new LearnCompleteEvent());
                                    finish();
                                }
                            }

                            @Override
                            public void onSubmitFailed() {
                                if (isComlete) {
                                    Log.e("测试", "发送了事件");
                                    EventBus.getDefault().post(new LearnCompleteEvent());
                                    finish();
                                }

                            }
                        });
                        // 只有大于当前百分比的时候才进行提交，否则直接 finish 或者什么也不做.

                    } else {
                        // Elsewhere, a lower value than currentRatio is not sent; on completion,
                        // the page still posts LearnCompleteEvent and closes.
                        if (updateRatio >= currentRatio) {
                            submitRatio = updateRatio;
                            submitRatio(isComlete);
                        } else if (isComlete) {
                            // Here and in the other completion branches, LearnCompleteEvent is
                            // posted before finish. In the submitRatio path, the page closes from
                            // the request callbacks instead and no event is posted.
                            Log.e("测试", "发送了事件");
                            EventBus.getDefault().post(new LearnCompleteEvent());
                            finish();
                        }
                    }
                } else {
                    if (updateRatio >= currentRatio) {
                        submitRatio = updateRatio;
                        submitRatio(isComlete);
                    } else if (isComlete) {
                        Log.e("测试", "发送了事件");
                        EventBus.getDefault().post(new LearnCompleteEvent());
                        finish();
                    }
                }

            } else {
                // Without ratio tracking, nothing is sent; completion only posts the event and
                // closes the page.
                if (isComlete) {
                    Log.e("测试", "发送了事件");
                    EventBus.getDefault().post(new LearnCompleteEvent());
                    finish();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the probe on its own thread because network calls are not allowed on the main thread.
     * Only status 200 sends GKPM3U8_ENABLE; any other status or exception sends GKPM3U8_DISABLE,
     * so exactly one play message follows.
     */
    private void isUrlAvailable(final String request_url, final Handler handler) {
        new Thread() {
            public void run() {
                URL url;
                HttpURLConnection connection;
                try {
                    url = new URL(request_url);
                    connection = (HttpURLConnection) url.openConnection();
                    int statsCode = connection.getResponseCode();
                    connection.disconnect();
                    if (statsCode != 200) {
                        if (null != handler) {
                            handler.sendEmptyMessage(GKPM3U8_DISABLE);
                        }
                    } else {
                        if (null != handler) {
                            handler.sendEmptyMessage(GKPM3U8_ENABLE);
                        }
                    }
                } catch (Exception e) {
                    if (null != handler) {
                        handler.sendEmptyMessage(GKPM3U8_DISABLE);
                    }
                }
            }
        }.start();
    }

    /**
     * Same probe for the mp3 twin, reporting MP3_ENABLE only for status 200.
     */
    private void isUrlAvailableMp3(final String request_url, final Handler handler) {
        new Thread() {
            public void run() {
                URL url;
                HttpURLConnection connection;
                try {
                    url = new URL(request_url);
                    connection = (HttpURLConnection) url.openConnection();
                    int statsCode = connection.getResponseCode();
                    connection.disconnect();
                    if (statsCode != 200) {
                        if (null != handler) {
                            handler.sendEmptyMessage(MP3_DISABLE);
                        }
                    } else {
                        if (null != handler) {
                            handler.sendEmptyMessage(MP3_ENABLE);
                        }
                    }
                } catch (Exception e) {
                    if (null != handler) {
                        handler.sendEmptyMessage(MP3_DISABLE);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, for example by leaving full screen, the
        // activity stays open.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // A position of 0 is not saved, so an earlier saved position survives a pause before
        // playback starts.
        int currentPosition = (int) jzVideoPlayerStandard.getCurrentPositionWhenPlaying();
        if(currentPosition > 0) {
            Preferences.getVideoPlayPreferences().edit().putLong(mSaveKey, currentPosition).commit();
        }

        // Each pause also submits current progress, so leaving the page mid-video records how far
        // it got.
        updateRato(false);
        if (mMP3Icon.getVisibility()==View.VISIBLE){
            mMP3Icon.startAnimation(operatingAnim);
        }

        super.onPause();
        try {
            // Pausing through the media manager stops audio while the page is hidden.
            if (JZMediaManager.isPlaying()) {
                jzVideoPlayerStandard.onEvent(3);
                Log.d(TAG, "pauseVideo [" + this.hashCode() + "] ");
                JZMediaManager.pause();
                jzVideoPlayerStandard.onStatePause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the static player state so nothing keeps playing after the page is gone.
        JZVideoPlayerStandard.releaseAllVideos();
    }
}
