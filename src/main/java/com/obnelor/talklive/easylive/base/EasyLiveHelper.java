/*
 * Drives a live video session on the Agora RtcEngine through static state that every method
 * shares. init decodes a launch string into user and room fields. A background thread then asks a
 * doc server for the server address, and a second thread fetches a second protocol that can
 * overwrite those fields. After that, initLiveEngine configures the engine on the UI thread and
 * fires Volley requests for a channel key and a record key, whose replies join the channel and
 * start recording. Engine callbacks reach the caller through the OnListHandlerListener given to
 * init, and helpers encode and decode in-room command strings and react to volume and headset
 * broadcasts.
 */
package com.obnelor.talklive.easylive.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.obnelor.talklive.easylive.config.AppConfig2;
import com.obnelor.talklive.easylive.engine.LiveEngineHandler;
import com.obnelor.talklive.easylive.engine.RendererFactory;
import com.obnelor.talklive.easylive.bean.MessageBean;
import com.obnelor.talklive.easylive.util.ControlCommand;
import com.obnelor.talklive.imsdk.utils.DebugLog;
import com.obnelor.talklive.easylive.util.LiveMediaCommand;
import com.obnelor.talklive.easylive.util.PraiseCommand;
import com.obnelor.talklive.easylive.util.StreamUtils;
import com.obnelor.talklive.easylive.util.TimerCommand;
import com.obnelor.talklive.easylive.crypto.ChecksumCipher;
import com.obnelor.talklive.easylive.crypto.DesCipher;
import com.obnelor.talklive.easylive.interfaces.OnListHandlerListener;

import io.agora.rtc.Constants;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EasyLiveHelper {
    /**
     * The single engine instance. It is null until initLiveEngine creates it and again after
     * destroy, which is why nearly every public method checks it first.
     */
    static RtcEngine mLiveEngine;
    static LiveEngineHandler mLiveHandler;
    static Context mContext;
    /**
     * Filled first from the launch string in init, then possibly overwritten by getSecondProtocol.
     * mRoomID doubles as the channel name and mUserID as the uid when joining.
     */
    static int mUserID, mHostID, mRoomType, mUserType, mRoomID;
    /**
     * Stays -1 unless the second protocol's RoomInfo supplies VideoProfileType; initLiveEngine
     * treats -1 the same as 20.
     */
    static int mVideoProfileType = -1;
    /**
     * mChannelKey starts empty, so a join made before the channel-key reply arrives uses an empty
     * key. mRecordKey stays null until recordKeyListener sets it.
     */
    static String mExtKey, mChannelKey = "", mRecordKey;
    /**
     * Set only by HeadsetPlugReceiver, so it stays false until a headset broadcast arrives;
     * VolumeChangeReceiver reads it.
     */
    private static boolean mSpeakerPhoneOn;
    /**
     * Counts consecutive failures of getSecondProtocol across its retry threads, and is reset to 0
     * when the second failure gives up.
     */
    static int mSecondProtocolCount;
    /**
     * Receives engine callbacks and onLiveInitSuccess. initLiveEngine and its handler call it
     * without a null check, so init must be given a non-null listener.
     */
    static OnListHandlerListener mOnListHandlerListener;

	public static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;

    private static String decodeUri(String encodeStr) {
        String decodeStr;
        String content = encodeStr.toString().split("://")[1];
        byte[] decoded = Base64.decode(content, Base64.DEFAULT);
        try {
            decodeStr = new String(decoded, "utf-8");
            if (decodeStr.contains("UserName")) {
            } else {
                decodeStr = ChecksumCipher.decodeFromString(content, "");
            }

		} catch (Exception e) {
			e.printStackTrace();
			decodeStr = "";
		}

		return decodeStr;
	}

	/**
	 * 初始化SDK入口参数
	 * 
	 * @param appId
	 *            APPID秘钥
	 * @param listener
	 *            初始化完成事件
	 */
	public static void init(Context context, String encodeStr, String appId, OnListHandlerListener listener) {
		DebugLog.enabled = false;

		AppConfig2.setAppId(appId);

		mContext = context;
        mOnListHandlerListener = listener;

        // A decode failure gives an empty string, which makes the JSONObject constructor throw.
        // The catch below swallows that, so the fields keep their old values and the network chain
        // still starts.
        String decodeStr = decodeUri(encodeStr);

		try {
			JSONObject obj = new JSONObject(decodeStr);
			// Only "Run" and "EnterRoom" are acted on. "Run" stores the key later sent as URLID,
			// and "EnterRoom" sets the user fields, plus the room fields when RoomInfo is present.
			// Any other command leaves every field unchanged.
			String command = obj.getString("Command");
			if (command.equals("Run")) {
				mExtKey = obj.getString("");
			} else if (command.equals("EnterRoom")) {
				mUserType = obj.getInt("UserType");
				mUserID = obj.getInt("UserID");

				if (obj.has("RoomInfo")) {
					JSONObject roomInfoObj = obj.getJSONObject("RoomInfo");
					mHostID = roomInfoObj.getInt("HostID");
					mRoomType = roomInfoObj.getInt("RoomType");
					mRoomID = roomInfoObj.getInt("RoomID");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// getDocServer starts a thread that ends by calling getSecondProtocol, which in turn ends
		// in initLiveEngine, so init returns before the engine exists.
		getDocServer();
		registerVolumeChangeReceiver();
	}

    /**
     * Runs the second-protocol exchange on a new thread and ends in initLiveEngine, either after a
     * reply or after giving up. A 200 reply with a true Result has its Command decoded into user
     * and room fields; a false Result changes nothing. Non-200 replies and exceptions share one
     * counter: the first failure starts a fresh thread through a recursive call, and the second
     * resets the count to 0 and carries on with init's values. Example: a 500 then a timeout take
     * the count to 1, then 2.
     */
    public static void getSecondProtocol() {
        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    String authUrl = AppConfig2.getSecondProtocolUrl();
                    URL postUrl = new URL(authUrl);
                    HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
                    connection.setRequestMethod("POST");
                    String requestData = "Version=" + URLEncoder.encode("2.2", "UTF-8");
                    String key = URLEncoder.encode(DesCipher.encryptWithSuffix(AppConfig2.getAppId()), "UTF-8");
                    // mExtKey from the "Run" command becomes URLID and is appended as it is, while
                    // Version and VerificationKey are URL-encoded.
                    requestData += "&URLID=" + mExtKey + "&VerificationKey=" + key;
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setRequestProperty("Content-Length", "" + requestData.length());
                    connection.setDoOutput(true);
                    DebugLog.log("request", requestData);
                    OutputStream writer = connection.getOutputStream();
                    writer.write(requestData.getBytes());

                    // Reading the response code completes the request; connection errors throw
                    // here and go to the catch branch below.
                    if (connection.getResponseCode() == 200) {
                        String jsonResult =
                            StreamUtils.readString(connection.getInputStream());
                        DebugLog.log("getSecondProtocol", jsonResult);

                        JSONObject jsonObject = new JSONObject(jsonResult);
                        if (jsonObject.getBoolean("Result")) {
                            jsonResult = jsonObject.getString("Command");
                            jsonResult = ChecksumCipher.decodeFromString(jsonResult, "");
                            DebugLog.log("getSecondProtocol", jsonResult);

                            jsonObject = new JSONObject(jsonResult);
                            mUserType = jsonObject.getInt("UserType");
                            mUserID = jsonObject.getInt("UserID");
                            if (jsonObject.has("RoomInfo")) {
                                jsonObject = jsonObject.getJSONObject("RoomInfo");
                                 mVideoProfileType = jsonObject.getInt("VideoProfileType");
                                 mHostID =jsonObject.getInt("HostID");
                                 mRoomType= jsonObject.getInt("RoomType");
                                 mRoomID = jsonObject.getInt("RoomID");
                            }
                        }
                    } else {
                        mSecondProtocolCount++;
                        if (mSecondProtocolCount != 2) {
                            getSecondProtocol();
                            return;
                        } else {
                            mSecondProtocolCount = 0;
                        }
                    }
                    // Reached after any 200 reply, or after the second non-200 reply resets the
                    // counter.
                    initLiveEngine();
                } catch (Exception e) {
                    e.printStackTrace();
                    mSecondProtocolCount++;
                    if (mSecondProtocolCount == 2) {
                        mSecondProtocolCount = 0;
                        initLiveEngine();
                    } else {
                        getSecondProtocol();
                    }
                }
            }
        }).start();
    }

	private static void getLiveAppID() {
	}

	/**
	 * 根据国家码选择服务器地址，然后获取第二协议
	 */
	private static void getDocServer() {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// Posts the platform name, version and encrypted app id; the reply's
					// CountryCode picks the server base URL.
					URL hostUrl = new URL(AppConfig2.getDocServerUrl());
					HttpURLConnection connection = (HttpURLConnection) hostUrl.openConnection();
					connection.setRequestMethod("POST");
					String requestData = "";
					String version = "2.2";
					String key = DesCipher.encryptWithSuffix(AppConfig2.getAppId());

					requestData += URLEncoder.encode("Android", "UTF-8");
					requestData += "&Version=" + URLEncoder.encode(version, "UTF-8");
					requestData += "&VerificationKey=" + URLEncoder.encode(key, "UTF-8");

					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					connection.setRequestProperty("Content-Length", "" + requestData.length());
					connection.setDoOutput(true);

					DebugLog.log("request", requestData);

					OutputStream writer = connection.getOutputStream();
					writer.write(requestData.getBytes());

					int responseCode = connection.getResponseCode();
					if (responseCode == 200) {
						// 输出响应
						InputStream inJson = connection.getInputStream();
						String result = StreamUtils.readString(inJson);
						DebugLog.log("livedocserver", result);

						JSONObject jsonObj = new JSONObject(result);
						String countryCode = jsonObj.getString("CountryCode");
						// An empty CountryCode selects one server base URL and any other value
						// selects the other. A non-200 reply or an exception leaves the server URL
						// as AppConfig2 already had it.
						if (countryCode.equals("")) {
							AppConfig2.setServerUrl( "http://203.0.113.1/");
						} else {
							AppConfig2.setServerUrl( "http://203.0.113.2/");
						}

					}
				} catch (Exception e) {

					e.printStackTrace();
				}

				// Placed outside the try so the second-protocol step runs even when this lookup
				// fails.
				getSecondProtocol();
			}
		}).start();
	}

	/**
	 * Asks the API for the recording key of this room and user. The reply goes to
	 * recordKeyListener, which starts recording, while errors are only logged by the shared
	 * channelKeyErrorListener. Each call builds a new Volley queue.
	 */
	static void getRecordKey(String channelID, String uid) {
		String authUrl = AppConfig2.apiBaseUrl + "live/GetRecordKey";

		Response.Listener listener = recordKeyListener;
		Response.ErrorListener errorListener = channelKeyErrorListener;

		EasyLiveHelper.RequestTask t = new EasyLiveHelper.RequestTask(Request.Method.POST, authUrl, listener, errorListener, channelID, uid);

		Volley.newRequestQueue(mContext).add(t);
	}

    /**
     * Handles the start-recording API reply; only Status "OK" starts the engine's recording
     * service with mRecordKey.
     */
    private static Response.Listener startRecordingListener = new Response.Listener<String>() {

        @Override public void onResponse(String response) {
            DebugLog.log("startRecordResponse", response.toString());
            // 判断用户是否录制
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("Status").equals("OK")) {
                    DebugLog.log("mRecordkey", "Start to record");
                    int resultCode;
                    // A negative result schedules a full restart 5 seconds later and zero is
                    // logged as success. A positive result is neither logged nor retried.
                    if ((resultCode = mLiveEngine.startRecordingService(mRecordKey))
                        < 0) {
                        DebugLog.log("mRecordkey", "Failed to record");
                        mHandler.postDelayed(new Runnable() {
                            @Override public void run() {
                                // 录制失败，再调一次录制接口
                                stopRecording();
                                stopRecordService();
                                startRecordService();
                            }
                        }, 5000);
                    } else if (resultCode == 0) {
                        DebugLog.log("mRecordkey", "Success to record");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private static Response.Listener stopRecordingListener = new Response.Listener<String>() {

        @Override public void onResponse(String response) {
            DebugLog.log("stopRecordResponse", response.toString());
        }
    };

	/**
	 * Status "NO" leaves mRecordKey unset and starts nothing. Any other Status decodes Body into
	 * mRecordKey and posts the start-recording request. A reply without Status or Body throws
	 * JSONException, which is only printed.
	 */
	private static Response.Listener recordKeyListener = new Response.Listener<String>() {
		public void onResponse(String s) {
			DebugLog.log("recordkeyresponse", s);
			try {
				JSONObject jsonObject = new JSONObject(s);
				if (jsonObject.getString("Status").equals("NO")) {

				} else {

					mRecordKey = DesCipher.decodeChecksum(jsonObject.getString("Body"));
                    startRecording();
                }
			} catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Joins the channel named by the room ID as mUserID with the current mChannelKey, which is
     * still empty if the channel-key reply has not arrived.
     */
    public static void startLiveChannel() {
        if (mLiveEngine != null) {
            mLiveEngine.joinChannel(mChannelKey, "" + mRoomID,
                    "", mUserID);
        }
    }

    public static void stopLiveChannel() {
        if (mLiveEngine != null) {
            mLiveEngine.leaveChannel();
        }
    }

    /**
     * Starts engine recording with mRecordKey and retries every 5 seconds on mHandler while the
     * result stays negative. startRecording runs on every pass, including each retry and when the
     * engine is null, so each attempt also posts one start-recording API request.
     */
    public static void startRecordService() {
        if (mLiveEngine != null) {
            int resultCode;
            if ((resultCode = mLiveEngine.startRecordingService(mRecordKey)) < 0) {
                DebugLog.log("mRecordkey", "Failed to record");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startRecordService();
                    }
                }, 5000);
            } else if (resultCode== 0) {
                DebugLog.log("mRecordkey", "Success to record");
            }
        }
        startRecording();
    }

    /**
     * Stops engine recording, retrying every 60 seconds while the result is negative. The
     * stop-recording API request is posted on every pass, even without an engine.
     */
    public static void stopRecordService() {
        if (mLiveEngine != null) {
            if (mLiveEngine.stopRecordingService(mRecordKey) < 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopRecordService();
                    }
                }, 60000);
            }
        }
        stopRecording();
    }

    /**
     * Leaves the channel, destroys the shared RtcEngine and clears the reference so a later
     * initLiveEngine creates a new one. The volume receiver is unregistered and its reference
     * cleared, so a second call skips it; exceptions are printed and swallowed.
     */
    public static void destroy() {
        try {
            if (mLiveEngine != null) {
                mLiveEngine.leaveChannel();
                RtcEngine.destroy();
                mLiveEngine = null;
            }

            if (mVolumeReceiver != null) {
                mContext.unregisterReceiver(mVolumeReceiver);
                mVolumeReceiver = null;
            }
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * mContext must be an Activity; the cast happens on the calling thread, while the setup runs
	 * later on the UI thread. If anything inside throws, the exception is printed and
	 * onLiveInitSuccess is not called.
	 */
	static void initLiveEngine() {
		((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Forwards the offline, first-frame, join and error callbacks to
                    // mOnListHandlerListener; size and audio-route changes are only logged. A new
                    // handler is built on each call, but an existing engine keeps the handler it
                    // was created with.
                    mLiveHandler = new LiveEngineHandler() {

                        @Override
                        public void onUserOffline(int uid, int reason) {
                            DebugLog.log("offline", uid+"");
                            mOnListHandlerListener.onUserOffline(uid, reason);
                        }

                        @Override
                        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
                            mOnListHandlerListener.onFirstLocalVideoFrame(width, height, elapsed);
                        }

                        @Override
                        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
                            DebugLog.log("videoSizechanged", "videoSize:" + uid + "-" + width);
                        }

                        @Override
                        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                            DebugLog.log("joinchannel", "Join success" + uid);
                            mOnListHandlerListener.onJoinChannelSuccess(channel, uid, elapsed);
                        }

                        @Override
                        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                            mOnListHandlerListener.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
                        }

                        @Override
                        public void onError(int errorCode) {
                            DebugLog.log("onError",errorCode+"");
                            mOnListHandlerListener.onError(errorCode);
                        }

                        @Override public void onAudioRouteChanged(int routing) {
                            super.onAudioRouteChanged(routing);
                            switch (routing) {
                                case Constants.AUDIO_ROUTE_DEFAULT:
                                    DebugLog.log("Route", "Default");
                                    break;
                                case Constants.AUDIO_ROUTE_HEADSET:
                                    DebugLog.log("Route", "HEADSET");
                                    break;
                                case Constants.AUDIO_ROUTE_HEADSETNOMIC:
                                    DebugLog.log("Route", "HEADSETNOMIC");
                                    break;
                                case Constants.AUDIO_ROUTE_SPEAKERPHONE:
                                    DebugLog.log("Route", "SPEAKERPHONE");
                                    break;
                                case Constants.AUDIO_ROUTE_EARPIECE:
                                    DebugLog.log("Route", "EARPIECE");
                                    break;
                            }
                        }
                    };
                    if (mLiveEngine == null) {
                        DebugLog.log("appid", AppConfig2.getLiveAppId());
                        mLiveEngine = RtcEngine.create(mContext, AppConfig2.getLiveAppId(), mLiveHandler);
                    }
                    // Room types other than 3 keep the default channel profile. Type 3 switches to
                    // live broadcasting and gives each user a role.
                    if (mRoomType != 3) {
                        mLiveEngine.enableVideo();
                        // 用户类型为3或4时不推送本地音视频
                        if (mUserType == 3 || mUserType == 4) {
                            int videoResult = mLiveEngine.muteLocalVideoStream(true);
                            int audioResult = mLiveEngine.muteLocalAudioStream(true);
                            DebugLog.log("muteLocal", "VideoStream : " + videoResult + "===>AudioStream : " + audioResult);
                            // 房间类型为2且不是主持人时静音本地音频
                        } else if (mRoomType == 2 && mUserID != mHostID) {
                            mLiveEngine.muteLocalAudioStream(true);
                        }

                        // 100 is a marker that gets logged when no profile is set. That happens
                        // for non-hosts and for host profile values other than -1, 20, 40 and 50.
                        int videoIndex = 100;
                        DebugLog.log("VideoProfileType", "VideoProfileType : " + mVideoProfileType);
                        if (mUserID == mHostID) {
                            switch (mVideoProfileType) {
                                // -1 means no VideoProfileType came from the second protocol, so
                                // the host falls back to profile 20.
                                case -1:
                                    DebugLog.log("VideoProfileType", "VideoProfileType : 20");
                                    videoIndex = mLiveEngine.setVideoProfile(20, true);
                                    break;
                                case 20:
                                    DebugLog.log("VideoProfileType", "VideoProfileType : 20");
                                    videoIndex = mLiveEngine.setVideoProfile(20, true);
                                    break;
                                case 40:
                                    DebugLog.log("VideoProfileType", "VideoProfileType : 40");
                                    videoIndex = mLiveEngine.setVideoProfile(40, true);
                                    break;
                                case 50:
                                    DebugLog.log("VideoProfileType", "VideoProfileType : 50");
                                    videoIndex = mLiveEngine.setVideoProfile(50, true);
                                    break;
                                default:
                                    break;
                            }
                        }
                        DebugLog.log("VideoProfileType", "VideoProfileType : " + videoIndex);
                        // Runs after the host branch and overrides it for user type 2: room type 1
                        // sets profile 20 and room type 2 sets profile 10, both with false as the
                        // second argument. Example: a host of user type 2 in room type 2 first
                        // gets 20, then 10.
                        if (mUserType == 2) {
                            if (mRoomType == 1) {
                                mLiveEngine.setVideoProfile(20, false);
                            } else if (mRoomType == 2) {
                                mLiveEngine.setVideoProfile(10, false);
                            }
                        }
                    } else {
                        mLiveEngine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
                        mLiveEngine.enableVideo();

                        // Uses the same mapping as the host branch above, but applies it to every
                        // user in room type 3.
                        switch (mVideoProfileType) {
                            case -1:
                                mLiveEngine.setVideoProfile(20, true);
                                break;
                            case 20:
                                mLiveEngine.setVideoProfile(20, true);
                                break;
                            case 40:
                                mLiveEngine.setVideoProfile(40, true);
                                break;
                            case 50:
                                mLiveEngine.setVideoProfile(50, true);
                                break;
                            default:
                                break;
                        }

                        // The host takes role 1 and everyone else role 2; processMsg switches
                        // these roles when the host changes.
                        if (mUserID != mHostID) {
                            mLiveEngine.setClientRole(2, "");
                        } else {
                            mLiveEngine.setClientRole(1, "");
                        }

                        // Dual-stream mode is enabled only on this room-type-3 path.
                        mLiveEngine.enableDualStreamMode(true);
                    }

                    // Any earlier agora.log at this path is deleted so each initialization starts
                    // a new log. The directory created below is a Log folder at the root of
                    // external storage.
                    String logPath =
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/exampledata/Log/" + "agora.log";
                    File logFile = new File(logPath);
                    File logDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "", "Log");
                    if (!logDir.exists()) {
                        logDir.mkdir();
                    }
                    if (logFile.exists()) {
                        logFile.delete();
                    }
                    mLiveEngine.setLogFile(logPath);
                    // Both key requests run asynchronously; their listeners join the channel and
                    // start recording once the replies arrive.
                    getChannelKey(mRoomID + "", mUserID + "");
                    getRecordKey(mRoomID + "", mUserID + "");

                    // Called as soon as the requests are queued, so the channel may not yet be
                    // joined when the listener hears this.
                    mOnListHandlerListener.onLiveInitSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * Replaces whatever is in the container with a new SurfaceView bound as the local view, and
	 * does nothing until the engine exists. isLocalViewTop moves the surface into the
	 * media-overlay layer so it draws above another video surface.
	 */
	public static void setupLocalVideo(FrameLayout container, boolean isLocalViewTop) {
		if (mLiveEngine != null) {
			if(container.getChildCount() >=1){
				container.removeAllViews();
			}

			SurfaceView surface = RendererFactory.CreateRendererView(mContext);
			if (isLocalViewTop) {
				surface.setZOrderMediaOverlay(true);
			}
			container.addView(surface);
			mLiveEngine.setupLocalVideo(new VideoCanvas(surface, 1, 0));
		}
	}

    /**
     * Works like setupLocalVideo for one remote uid, but uses the engine's own renderer factory.
     * The surface is tagged with the uid so callers can tell which user a view shows.
     */
    public static void setupRemoteVideo(int uid, FrameLayout container, boolean isLocalViewTop) {
        if (mLiveEngine != null) {
            if(container.getChildCount() >= 1){
                container.removeAllViews();
            }

            SurfaceView surface = RtcEngine.CreateRendererView(mContext);
            if (isLocalViewTop) {
                surface.setZOrderMediaOverlay(true);
            }
            container.addView(surface);
            mLiveEngine.setupRemoteVideo(new VideoCanvas(surface, 1, uid));
            surface.setTag(uid);
        }
    }

    /**
     * Leaves and rejoins with the stored key, room ID and user ID, without fetching a new channel
     * key.
     */
    public static void restartVideo() {
		if (mLiveEngine != null) {
			mLiveEngine.leaveChannel();
			mLiveEngine.joinChannel(mChannelKey, "" + mRoomID,
					"", mUserID);
		}
	}

	public static void switchCarema() {
		if (mLiveEngine != null) {
			mLiveEngine.switchCamera();
		}
	}

    /**
     * true unmutes the local audio stream and false mutes it.
     */
    public static void toggleLocalAudio(boolean trun) {
        if (mLiveEngine != null) {
            mLiveEngine.muteLocalAudioStream(!trun);
        }
    }

    /**
     * false mutes the outgoing video and also disables local capture; true reverses both.
     */
    public static void toggleLocalVideo(boolean trun) {
        if (mLiveEngine != null) {
            mLiveEngine.muteLocalVideoStream(!trun);
            mLiveEngine.enableLocalVideo(trun);
        }
    }

    private static VolumeChangeReceiver mVolumeReceiver;

    /**
     * Decodes an incoming message and returns the plain JSON whatever it holds. Both "subcommand"
     * and "type" must be present, otherwise getString throws and the role handling is skipped. On
     * "changehost" with an engine, this client takes role 1 and profile 20 if userid is its own
     * ID, and role 2 otherwise.
     */
    public static String processMsg(String str) {
        String jsonStr = DesCipher.decodeChecksum(str);
        DebugLog.log("livemsg", jsonStr);

        MessageBean messageBean = new MessageBean();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String subCmd = jsonObject.getString("subcommand");
            String type = jsonObject.getString("type");
            if (subCmd.equals("changehost")) {
                if (mLiveEngine != null) {
                    int userID = jsonObject.getInt("userid");
                    if (userID == mUserID) {
                        mLiveEngine.setClientRole(1, "");
                        mLiveEngine.setVideoProfile(20, true);
                    } else {
                        mLiveEngine.setClientRole(2, "");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Builds a timer command with TimerCommand and encodes it with DesCipher.encodeChecksum;
     * sending the result is left to the caller.
     */
    public static String doSendTimerCommand(String className, String classId, int currentTime) {
        String ctStr = TimerCommand.build(className, classId, currentTime);
        return DesCipher.encodeChecksum(ctStr);
    }

    /**
     * Same pattern for a control command carrying the point and mic values.
     */
    public static String doSendControlCommand(String className, int point, int mic) {
        String controlStr =
            DesCipher.encodeChecksum(ControlCommand.build(className, point, mic));
        return controlStr;
    }

    /**
     * Same pattern for a media command with player info and the current time.
     */
    public static String doSendLiveMediaCommand(String className, String playerInfo, int currentTime) {
        String jsonStr =
            DesCipher.encodeChecksum(LiveMediaCommand.build(className, playerInfo, currentTime));
        return jsonStr;
    }

    /**
     * Same pattern for a praise command carrying the user ID list as one string.
     */
    public static String doSendPraiseCommand(String className, String useridList) {
        String jsonStr = DesCipher.encodeChecksum(PraiseCommand.build(className, useridList));
        return jsonStr;
    }

    /**
     * Used only through post and postDelayed, for record-service retries and a delayed join, so
     * handleMessage does nothing. The no-argument constructor binds it to the Looper of the thread
     * that initializes this class.
     */
    public static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        };
    };

    /**
     * A POST form request whose body is RoomID, UserID and VerificationKey. The key is
     * encryptWithSuffix applied to the room ID and user ID joined together; for example, room "12"
     * and user "7" give "127" before encryption.
     */
    private static class RequestTask extends StringRequest {

        Map<String, String> mParam;

        public RequestTask(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String channelID, String uid) {
            super(method, url, listener, errorListener);

            StringBuilder builder = new StringBuilder();
            builder.append(channelID);
            builder.append(uid);
            String verificationKey = builder.toString();
            String key = DesCipher.encryptWithSuffix(verificationKey);
            // mParam is still null while the constructor runs, so this returns a fresh HashMap,
            // which is filled and stored. Volley's later getParams calls return that stored map.
            Map<String, String> param = getParams();
            param.put("RoomID", channelID);
            param.put("UserID", uid);
            param.put("VerificationKey", key);

            mParam = param;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> menu = new HashMap<String, String>();

            if (mParam != null) {
                menu = mParam;
            }

            return menu;
        }
    }

    /**
     * Treats every reply as carrying a key: Body is decoded into mChannelKey without checking
     * Status, and a missing Body throws and leaves the old key. With an engine the channel is
     * joined at once. Otherwise one join is posted to mHandler and dropped if the engine still
     * does not exist.
     */
    private static Response.Listener channelKeyListener = new Response.Listener<String>() {
        public void onResponse(String response) {
            DebugLog.log("getKeyResponse", response.toString());
            try {
                JSONObject jsonObject = new JSONObject(response);
                mChannelKey = DesCipher.decodeChecksum(jsonObject.getString("Body"));
                if (mLiveEngine != null) {
                    mLiveEngine.joinChannel(mChannelKey, mRoomID + "", "", mUserID);
                } else {
                    mHandler.post(new Runnable() {
                            @Override public void run() {
                                if (mLiveEngine != null) {
                                    mLiveEngine.joinChannel(mChannelKey, mRoomID + "", "", mUserID);
                                }
                            }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared error listener for the channel-key, record-key and both recording requests. It only
     * logs, so nothing is retried on a Volley error.
     */
    private static Response.ErrorListener channelKeyErrorListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError error) {
			DebugLog.log("GetchannelkeyError", error.toString());
		}
	};

    /**
     * Requests the channel key for this room and user, and channelKeyListener joins the channel
     * with it. A new Volley queue is created per call.
     */
    static void getChannelKey(String roomId, String userId) {
        String authUrl = AppConfig2.apiBaseUrl + "live/GetChannelKey";
        DebugLog.log("getchannelkey", authUrl);
        Response.Listener listener = channelKeyListener;
        Response.ErrorListener errorListener = channelKeyErrorListener;

        EasyLiveHelper.RequestTask t = new EasyLiveHelper.RequestTask(Request.Method.POST, authUrl, listener, errorListener, roomId, userId);

        Volley.newRequestQueue(mContext).add(t);
    }

    /**
     * Posts the start-recording request for the current room and user, and startRecordingListener
     * acts on the reply.
     */
    private static void startRecording() {
        String authUrl = AppConfig2.getStartRecordingUrl();

        Response.Listener listener = startRecordingListener;
        Response.ErrorListener errorListener = channelKeyErrorListener;

        EasyLiveHelper.RequestTask t = new EasyLiveHelper.RequestTask(Request.Method.POST, authUrl, listener, errorListener, mRoomID + "", mUserID + "");

        Volley.newRequestQueue(mContext).add(t);
    }

    /**
     * Posts the stop-recording request for the current room and user; the reply is only logged.
     */
    private static void stopRecording() {
        String authUrl = AppConfig2.getStopRecordingUrl();

        Response.Listener listener = stopRecordingListener;
        Response.ErrorListener errorListener = channelKeyErrorListener;

        EasyLiveHelper.RequestTask t = new EasyLiveHelper.RequestTask(Request.Method.POST, authUrl, listener, errorListener, mRoomID + "", mUserID + "");

        Volley.newRequestQueue(mContext).add(t);
    }

    private static HeadsetPlugReceiver mHeadsetPlugReceiver;

    /**
     * On a volume change, mutes every remote audio stream when the music stream volume is 0 and
     * unmutes them otherwise. The speakerphone volume is set only while mSpeakerPhoneOn is true.
     */
    private static class VolumeChangeReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (mLiveEngine != null) {
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    int originVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    mLiveEngine.muteAllRemoteAudioStreams(originVolume == 0);
                    if (mSpeakerPhoneOn) {
                        mLiveEngine.setSpeakerphoneVolume(originVolume * (maxVolume / 255));
                    }
                }
            }
        }
    }

    /**
     * The headset-plug state extra is 0 when unplugged and 1 when plugged. Unplugging routes audio
     * to the speakerphone and sets mSpeakerPhoneOn, while plugging turns the speakerphone off.
     * Other states, intents without the extra, and broadcasts before the engine exists are
     * ignored.
     */
    public static class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (mLiveEngine != null) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        mLiveEngine.setDefaultAudioRoutetoSpeakerphone(false);
                        mLiveEngine.setEnableSpeakerphone(true);
                        mSpeakerPhoneOn = true;
                    } else if (intent.getIntExtra("state", 0) == 1) {
                        mSpeakerPhoneOn = false;
                        mLiveEngine.setDefaultAudioRoutetoSpeakerphone(true);
                        mLiveEngine.setEnableSpeakerphone(false);
                    }
                }
            }
        }
    }

    /**
     * HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug state to the
     * receiver right away.
     */
    private static void registerHeadsetPlugReceiver() {
        mHeadsetPlugReceiver = new HeadsetPlugReceiver();
        IntentFilter returnFilter = new IntentFilter();
        returnFilter.addAction("android.intent.action.HEADSET_PLUG");
        mContext.registerReceiver(mHeadsetPlugReceiver, returnFilter);
    }

    /**
     * Called from init, and the receiver stays registered until destroy unregisters it.
     */
    private static void registerVolumeChangeReceiver() {
        mVolumeReceiver = new VolumeChangeReceiver();
        IntentFilter returnFilter = new IntentFilter();
        returnFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        mContext.registerReceiver(mVolumeReceiver, returnFilter);
    }
}
