/*
 * Static facade for one instant-messaging session, with every method reading and writing the
 * shared static fields below. init decodes a voucher URI and takes user and room details from it,
 * or fetches them from a web endpoint. It then starts a chain on background threads: getDocServer
 * picks the socket host and port, verifyConnectionTime checks the voucher age and builds the
 * socket listener, and the socket adapter registers and then joins the room group. Events reach
 * the app through the OnIMListener given to init, on background threads. A connectivity receiver
 * disconnects when the network drops and re-registers when it returns. init must run before the
 * send methods, which need the thread pool it creates; destroy leaves the group and unregisters
 * the receiver.
 */
package com.obnelor.talklive.imsdk.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.bean.CommandInfoBean;
import com.obnelor.talklive.imsdk.bean.CourseRoomInfo;
import com.obnelor.talklive.imsdk.bean.DocServerBean;
import com.quasaro.qclasssdk.bean.FileInfo;
import com.obnelor.talklive.imsdk.bean.HistoryChatMsgBean;
import com.obnelor.talklive.imsdk.bean.IMHistoryInfoBean;
import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.interfaces.OnIMCommandListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.obnelor.talklive.imsdk.parser.SocketClientAdapter;
import com.obnelor.talklive.imsdk.utils.LogUtils;
import com.obnelor.talklive.imsdk.utils.StreamUtil;
import com.obnelor.talklive.imsdk.utils.ZipUtils;
import com.obnelor.talklive.imsdk.utils.crypto.ChecksumCipher;
import com.obnelor.talklive.imsdk.utils.crypto.DesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用该类进行IM初始化,以及传递请求参数的方法
 */
public class IMHelper {
    //当前网络类型
    private static final int NETWORKTYPE_WIFI = 0;
    /**
     * These codes are matched in the receiver's switch. getNetWorkType returns -1 for a connected
     * network that is neither Wi-Fi nor mobile, which matches no case, so such a broadcast does
     * nothing.
     */
    private static final int NETWORKTYPE_MOBILE = 1;
    private static final int NETWORKTYPE_NONE = 3;
    /**
     * Set when the receiver starts a reconnect thread and cleared when the network is lost.
     * Repeated connected broadcasts therefore start at most one reconnect per outage.
     */
    private static boolean registerTag;
    private static Context mContext;

    /**
     * Set only when a broadcast reports no network. Reconnection waits until a loss has been seen,
     * so a connected broadcast with no earlier loss does not start a second registration.
     */
    private static boolean cutNet;
    private static WifiChangeBroadcastReceiver mWifiChangeBroadcastReceiver;

    /**
     * True after the receiver starts a reconnect, false after it sees the network drop.
     */
    static boolean isIMReconnect;
    private static String mRourseUrl;
    /**
     * The single socket adapter. It is created lazily by verifyConnectionTime and by the reconnect
     * paths, and set back to null after a disconnect. The send methods and lockUserAccount do
     * nothing while it is null.
     */
    static SocketClientAdapter mImInstance;
    /**
     * Room key from a Run voucher, sent as URLID by getCourseRoomInfo.
     */
    static String mExtKey;
    static File mLogZipFile;//生成的日志文件路径
    static Gson mGson;
    /**
     * init and getPassword replace this list with a new empty one. getCourseRoomInfo appends to it
     * from its background thread.
     */
    static List<FileInfo> mFileInfoLists;
    /**
     * OnConnectionError re-registers only while this is true. It starts true, and both a
     * successful OnRegister and destroy set it to false, so later connection errors are only
     * reported, not retried here.
     */
    static boolean isConnectionError = true;
    static OnIMListener mOnIMListener;
    static IMListener imListener;
    /**
     * Voucher time from an EnterRoom voucher. It is 0 for a Run voucher, and 0 turns off the age
     * check in verifyConnectionTime.
     */
    static long timestamp;
    static String mUserAccount;
    static String mIMToken;
    static int mUserType;
    static int mUserID;
    static int mRoomID;
    static String mGroupID;
    static int mRoomType;
    static String mRoomName;
    static int mHostID;
    static String mPassword;
    static boolean mNeedPassword;
    static String mUserName;
    private static ExecutorService mCachedThreadPool;
    /**
     * Time in milliseconds of the last weak-signal toast, used to show it at most once per minute.
     */
    private static long mShowWifiMsgTime;


    /**
     * 初始化方法
     *
     * @param context       上下文
     * @param voucherKey    VoucherKey
     * @param serverAddress 账户授权标识
     * @param listener      回调IM信息监听事件。
     */
    public static void init(Context context, String voucherKey, String serverAddress, OnIMListener listener) {
        // Sets the listener and server name, then fills the static fields from the voucher. Both
        // voucher paths then reach getDocServer, which starts the connection chain, and finally
        // register the connectivity receiver.
        LogUtils.setDebug(false);
        mContext = context;
        mOnIMListener = listener;
        ImConfig.setServerName(serverAddress);
        String str = voucherKey.toString().split("://")[1];
        String dataStr = decodeUri(str);
        LogUtils.d("voucher", dataStr);
        // The send methods queue work on this pool, so calling them before init throws
        // NullPointerException.
        mCachedThreadPool = Executors.newCachedThreadPool();
        // Reset so that a Run voucher, which carries no timestamp, passes the age check.
        timestamp = 0;
        try {
            JSONObject mJSONObject = new JSONObject(dataStr);
            // The Command value picks the path: Run fetches room data over HTTP, and EnterRoom
            // reads it from the voucher itself.
            String serverVersion = mJSONObject.getString("Command");
            // Files from an earlier session are dropped here.
            mFileInfoLists = new ArrayList<>();
            if (serverVersion.equals("Run")) {

                mExtKey = mJSONObject.getString("");
                // The room request runs on its own thread at the same time as getDocServer below,
                // and nothing orders them. The empty listener means its results reach the rest of
                // the class only through the static fields it sets.
                getCourseRoomInfo(new OnIMCommandListener() {
                    @Override
                    public void onSuccess(CourseRoomInfo info) {

                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
            } else if (serverVersion.equals("EnterRoom")) {
                // Every key read with get* is required. A missing one throws JSONException, which
                // skips the rest of the parsing, but getDocServer and the receiver setup below
                // still run.
                mUserID = mJSONObject.getInt("UserID");
                mUserName = mJSONObject.getString("UserName");
                mUserType = mJSONObject.getInt("UserType");
                timestamp = mJSONObject.getLong("Timestamp");
                mIMToken = mJSONObject.getString("IMToken");
                // Without RoomInfo the room fields keep whatever values they held before.
                if (mJSONObject.has("RoomInfo")) {
                    JSONObject mRoomInfo = mJSONObject.getJSONObject("RoomInfo");
                    mHostID = mRoomInfo.getInt("HostID");
                    mRoomType = mRoomInfo.getInt("RoomType");
                    mRoomID = mRoomInfo.getInt("RoomID");
                    mRoomName = mRoomInfo.getString("RoomName");
                    mNeedPassword = mRoomInfo.getBoolean("NeedPassword");
                    mPassword = mRoomInfo.getString("Password");
                }
                if (mJSONObject.has("FileInfo")) {
                    JSONArray mFileInfo = mJSONObject.getJSONArray("FileInfo");
                    for (int i = 0; i < mFileInfo.length(); i++) {
                        JSONObject mJSONObject2 = mFileInfo.getJSONObject(i);
                        String FileDir = mJSONObject2.getString("FileDir");
                        int FileID = mJSONObject2.getInt("FileID");
                        String FileName = mJSONObject2.getString("FileName");
                        String PageNums = mJSONObject2.getString("PageNums");
                        // The page count is kept as the string the voucher sent.
                        mFileInfoLists.add(new FileInfo(FileID, PageNums, FileName, FileDir));
                    }
                }
                if (mJSONObject.has("HtmlFileInfo")) {
                    JSONArray mHtmlFileInfo = mJSONObject.getJSONArray("HtmlFileInfo");
                    LogUtils.d("html", mHtmlFileInfo.length() + "");
                    for (int i = 0; i < mHtmlFileInfo.length(); i++) {
                        JSONObject mJSONObject2 = mHtmlFileInfo.getJSONObject(i);
                        String FileDir = mJSONObject2.getString("FileDir");
                        int FileID = mJSONObject2.getInt("FileID");
                        String FileName = mJSONObject2.getString("FileName");
                        // HTML documents carry no page count, so they are stored with "0".
                        mFileInfoLists.add(new FileInfo(FileID, "0", FileName, FileDir));
                    }
                }

            }
        } catch (JSONException e) {
            // Parse errors are only printed, and init goes on with whatever fields were filled.
            e.printStackTrace();
        }
        // Only starts a thread. The host choice, voucher check and socket registration all happen
        // later on background threads.
        getDocServer();
        //注册网络状态监听
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // mContext must be an Activity, or the cast above throws ClassCastException. The
                // receiver is registered on the UI thread.
                registerWifiStrenghtReceiver();
            }
        });
    }

    /**
     * 获取某房间的历史IM列表
     */
    public static void getIMHistory(final int pageNow, final int pageSize, final OnIMHistoryListener historyLister) {
        // Each call uses a new thread, and the listener is called on that thread, not the UI
        // thread. It needs mRoomID and mUserID from init.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL mURL = new URL(ImConfig.getOfflineMessageUrl());
                    HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
                    mURLConnection.setRequestMethod("POST");
                    String data = "";
                    // Values are URL-encoded strings or integers, so the body is ASCII and its
                    // character count below equals its byte count.
                    data += "Version=" + URLEncoder.encode("2.2", "UTF-8");
                    data += "&RoomID=" + mRoomID;
                    data += "&UserID=" + mUserID;
                    data += "&PageNow=" + pageNow;
                    data += "&PageSize=" + pageSize;
                    // The same VerificationKey, derived from the server name by DesUtils, goes
                    // into every form request in this class.
                    data += "&VerificationKey=" + URLEncoder.encode(DesUtils.encryptWithAppKey(ImConfig.getServerName()), "UTF-8");
                    mURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    mURLConnection.setRequestProperty("Content-Length", "" + data.length());
                    mURLConnection.setDoOutput(true);
                    LogUtils.d("request", data);
                    mURLConnection.getOutputStream().write(data.getBytes());
                    // Only HTTP 200 is read. Any other status gives onFailure with "error:" plus
                    // the code, for example "error:500".
                    if (mURLConnection.getResponseCode() == 200) {
                        InputStream mInputStream = mURLConnection.getInputStream();
                        String imHistory = StreamUtil.readToString(mInputStream);
                        LogUtils.d("imhistory", imHistory);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        // The Gson instance is created lazily and shared with the other requests.
                        IMHistoryInfoBean mImHistoryInfoBean = mGson.fromJson(imHistory, IMHistoryInfoBean.class);
                        if (mImHistoryInfoBean.isResult()) {
                            List<IMHistoryInfoBean.MessageBean> message = mImHistoryInfoBean.getMessage();
                            List<ChatMsgBean> chatMsgs = new ArrayList<>();
                            for (IMHistoryInfoBean.MessageBean mMessageBean : message) {
                                ChatMsgBean chatMsg = new ChatMsgBean();
                                String messageText = mMessageBean.getMessageText();
                                // Each MessageText is Base64 of a JSON chat record. It is decoded
                                // as UTF-8, trimmed and parsed, and only time, user, text and user
                                // type are copied.
                                byte[] mDecode = Base64.decode(messageText, Base64.DEFAULT);
                                String mHistoryStr = new String(mDecode, "utf-8").trim();
                                HistoryChatMsgBean fullMsg = mGson.fromJson(mHistoryStr, HistoryChatMsgBean.class);
                                chatMsg.setTime(fullMsg.getMessage().getBody().getTime());
                                chatMsg.setUser(fullMsg.getMessage().getBody().getUser());
                                chatMsg.setText(fullMsg.getMessage().getBody().getText());
                                chatMsg.setUsertype(fullMsg.getMessage().getBody().getUsertype());
                                chatMsgs.add(chatMsg);
                            }
                            // Messages keep the order the server returned them in.
                            historyLister.onSuccess(chatMsgs);
                        } else {
                            historyLister.onFailure(mImHistoryInfoBean.getCode());
                        }
                    } else {
                        historyLister.onFailure("error:" + mURLConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including one bad entry, fails the whole page with the
                    // exception message.
                    historyLister.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 向WEB服务器发送请求获取房间内容信息
     */
    public static void getCourseRoomInfo(final OnIMCommandListener roomListener) {
        // Fetches the room command for mExtKey. It updates the token, room fields and file list,
        // and reports a room summary to the listener on the background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL mURL = new URL(ImConfig.getEnterRoomCommandUrl());
                    HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
                    mURLConnection.setRequestMethod("POST");
                    String data = "";
                    data += "Version=" + URLEncoder.encode("2.2", "UTF-8");
                    // mExtKey is appended as it is, without URL encoding.
                    data += "&URLID=" + mExtKey;
                    data += "&VerificationKey=" + URLEncoder.encode(DesUtils.encryptWithAppKey(ImConfig.getServerName()), "UTF-8");
                    mURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    mURLConnection.setRequestProperty("Content-Length", "" + data.length());
                    mURLConnection.setDoOutput(true);
                    LogUtils.d("request", data);
                    mURLConnection.getOutputStream().write(data.getBytes());
                    if (mURLConnection.getResponseCode() == 200) {
                        InputStream mInputStream = mURLConnection.getInputStream();
                        String str = StreamUtil.readToString(mInputStream);
                        LogUtils.d("enterroomcommand", str);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        CommandInfoBean mCommandInfoBean = new Gson().fromJson(str, CommandInfoBean.class);
                        if (mCommandInfoBean.isResult()) {
                            String mCommandEncode = mCommandInfoBean.getCommand();
                            // The Command field is hex text that ChecksumCipher decrypts into JSON
                            // with the same layout as an EnterRoom voucher.
                            String mDecode = ChecksumCipher.decryptHex(mCommandEncode, "");
                            LogUtils.d("enterroomcommand1", mDecode);
                            JSONObject mJSONObject = new JSONObject(mDecode);
                            // Overwrites the token used by every later registerForce call.
                            mIMToken = mJSONObject.getString("IMToken");
                            // onSuccess is called only when RoomInfo exists. Without it the
                            // listener gets no callback at all, even though the file lists below
                            // may still be filled.
                            if (mJSONObject.has("RoomInfo")) {
                                JSONObject mRoomInfo = mJSONObject.getJSONObject("RoomInfo");
                                mRoomID = mRoomInfo.getInt("RoomID");
                                String mRoomExternalId = mRoomInfo.getString("");
                                mHostID = mRoomInfo.getInt("HostID");
                                mRoomType = mRoomInfo.getInt("RoomType");
                                mRoomName = mRoomInfo.getString("RoomName");
                                String startTime = mRoomInfo.getString("StartTime");
                                String stopTime = mRoomInfo.getString("StopTime");
                                mNeedPassword = mRoomInfo.getBoolean("NeedPassword");
                                mPassword = mRoomInfo.getString("Password");

                                CourseRoomInfo mCourseRoomInfo = new CourseRoomInfo();
                                mCourseRoomInfo.setRoomName(mRoomName);
                                mCourseRoomInfo.setRoomExId(mRoomExternalId);
                                mCourseRoomInfo.setStartTime(startTime);
                                mCourseRoomInfo.setStopTime(stopTime);
                                mCourseRoomInfo.setNeedPassword(mNeedPassword);
                                mCourseRoomInfo.setPassword(mPassword);
                                // Called before the file loops below, so at this point the
                                // listener may still see an incomplete file list.
                                roomListener.onSuccess(mCourseRoomInfo);
                            }
                            if (mJSONObject.has("FileInfo")) {
                                JSONArray mFileInfo = mJSONObject.getJSONArray("FileInfo");
                                for (int i = 0; i < mFileInfo.length(); i++) {
                                    JSONObject mJSONObject2 = mFileInfo.getJSONObject(i);
                                    String FileDir = mJSONObject2.getString("FileDir");
                                    int FileID = mJSONObject2.getInt("FileID");
                                    String FileName = mJSONObject2.getString("FileName");
                                    String PageNums = mJSONObject2.getString("PageNums");
                                    // Appends to the list created by init or getPassword. If
                                    // neither has run, the list is null, and the
                                    // NullPointerException goes to the catch and then to
                                    // onFailure.
                                    mFileInfoLists.add(new FileInfo(FileID, PageNums, FileName, FileDir));
                                }
                            }
                            if (mJSONObject.has("HtmlFileInfo")) {
                                JSONArray mHtmlFileInfo = mJSONObject.getJSONArray("HtmlFileInfo");
                                LogUtils.d("html", mHtmlFileInfo.length() + "");
                                for (int i = 0; i < mHtmlFileInfo.length(); i++) {
                                    JSONObject mJSONObject2 = mHtmlFileInfo.getJSONObject(i);
                                    String FileDir = mJSONObject2.getString("FileDir");
                                    int FileID = mJSONObject2.getInt("FileID");
                                    String FileName = mJSONObject2.getString("FileName");
                                    mFileInfoLists.add(new FileInfo(FileID, "0", FileName, FileDir));
                                }
                            }
                        } else {
                            // The server accepted the request but reported a failure, so its code
                            // is passed on.
                            roomListener.onFailure("error:" + mCommandInfoBean.getCode());
                        }
                    } else {
                        roomListener.onFailure("error:" + mURLConnection.getResponseCode());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    roomListener.onFailure(e.getMessage());
                }
            }
        }).start();
    }

    /**
     * 解析uri协议,获取VoucherKey
     */
    public static String decodeUri(String keyCode) {
        // First treats the input as Base64. If the decoded text has no "UserName", it treats the
        // original input as hex ciphertext for ChecksumCipher. Base64 decoding runs outside the
        // try, so input that is not valid Base64 throws IllegalArgumentException to the caller. A
        // failure inside the try gives an empty result, which the callers' JSON parsing then
        // rejects.
        String data = null;
        byte[] mDecode = Base64.decode(keyCode, Base64.DEFAULT);
        try {
            data = new String(mDecode, "utf-8");
            if (!data.contains("UserName"))
                data = ChecksumCipher.decryptHex(keyCode, "");
        } catch (Exception e) {
            e.printStackTrace();
            data = "";
        }
        return data;
    }

    /**
     * Fetches the server list, sets the socket address and port, and then calls
     * verifyConnectionTime exactly once on every outcome: success, a false Result, a non-200
     * status or an exception. If anything fails, the address set in ImConfig stays as it was.
     */
    private static void getDocServer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    URL mURL = new URL(ImConfig.getServerInfoUrl());
                    HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
                    mURLConnection.setRequestMethod("POST");
                    String data = "";
                    data += "" + URLEncoder.encode("Android", "UTF-8");
                    data += "&Version=" + URLEncoder.encode("2.2", "UTF-8");
                    data += "&VerificationKey=" + URLEncoder.encode(DesUtils.encryptWithAppKey(ImConfig.getServerName()), "UTF-8");
                    mURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    mURLConnection.setRequestProperty("Content-Length", "" + data.length());
                    mURLConnection.setDoOutput(true);
                    LogUtils.d("request", data);
                    mURLConnection.getOutputStream().write(data.getBytes());
                    if (mURLConnection.getResponseCode() == 200) {
                        InputStream mInputStream = mURLConnection.getInputStream();
                        String docServer = StreamUtil.readToString(mInputStream);
                        LogUtils.d("imdocserver", docServer);
                        if (mGson == null) {
                            mGson = new Gson();
                        }
                        DocServerBean mDocServerBean = mGson.fromJson(docServer, DocServerBean.class);
                        if (mDocServerBean.isResult()) {
                            String countryCode;
                            List<DocServerBean.IMIPListBean.IPBean> iplist = null;
                            countryCode = mDocServerBean.getCountryCode();
                            if (countryCode.equals("")) {
                                ImConfig.setHttpHost(ImConfig.getServerHost());
                                iplist = mDocServerBean.getIMIPList().getCN();
                            } else if (countryCode.equals("")) {
                                ImConfig.setHttpHost(ImConfig.getServerHost());
                                iplist = mDocServerBean.getIMIPList().getEN();
                            }
                            String mClientIP = "";
                            String mCourseIpAndPort = "";
                            // If neither country branch matched, iplist is still null and this
                            // loop throws NullPointerException. That is caught below, so
                            // verification still runs with the earlier address.
                            for (DocServerBean.IMIPListBean.IPBean iPBean : iplist) {
                                // Only priority-1 entries count. Type 1 gives the client address
                                // and type 3 the course address, and a later match replaces an
                                // earlier one: entries "a:1" and then "b:2", both of type 1, leave
                                // "b:2".
                                if (iPBean.getPriority() == 1 && iPBean.getType() == 1) {
                                    mClientIP = iPBean.getIP();
                                } else if (iPBean.getPriority() == 1 && iPBean.getType() == 3) {
                                    mCourseIpAndPort = iPBean.getIP();
                                }
                            }
                            String[] imHost;
                            // Room type 3 uses the course address and every other type uses the
                            // client address. In the Run path mRoomType may not yet be set from
                            // the room request at this point.
                            if (mRoomType == 3) {
                                imHost = mCourseIpAndPort.split(":");
                            } else {
                                imHost = mClientIP.split(":");
                            }
                            if (!TextUtils.isEmpty(imHost[0]) && !TextUtils.isEmpty(imHost[1])) {
                                ImConfig.setAddress(imHost[0]);
                                ImConfig.setPort(Integer.parseInt(imHost[1]));
                            }
                        }
                        IMHelper.verifyConnectionTime(IMHelper.timestamp, ImConfig.getServerName());
                    } else {
                        IMHelper.verifyConnectionTime(IMHelper.timestamp, ImConfig.getServerName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    IMHelper.verifyConnectionTime(IMHelper.timestamp, ImConfig.getServerName());
                }
            }
        }).start();
    }

    /**
     * Asks the server for its current Unix time and compares it with the voucher time. If the
     * voucher passes, it builds the listener that turns socket events into OnIMListener calls,
     * then creates or reuses the adapter and registers with it. Any exception is only printed, and
     * no callback is made.
     */
    static void verifyConnectionTime(final long timeMilli, final String clientKey) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL mURL = new URL(ImConfig.getTimestampUrl());
                    HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
                    mURLConnection.setRequestMethod("POST");
                    String data = "";
                    data += "" + URLEncoder.encode("Android", "UTF-8");
                    data += "&Version=" + URLEncoder.encode("2.2", "UTF-8");
                    data += "&VerificationKey=" + URLEncoder.encode(DesUtils.encryptWithAppKey(clientKey), "UTF-8");
                    mURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    mURLConnection.setRequestProperty("Content-Length", "" + data.length());
                    mURLConnection.setDoOutput(true);
                    LogUtils.d("request", data);
                    mURLConnection.getOutputStream().write(data.getBytes());
                    if (mURLConnection.getResponseCode() == 200) {
                        InputStream mInputStream = mURLConnection.getInputStream();
                        String mContentBack = StreamUtil.readToString(mInputStream);
                        LogUtils.d("timestamp", mContentBack);
                        JSONObject mJSONObject = new JSONObject(mContentBack);
                        // Result is compared as the text "true".
                        boolean result = mJSONObject.getString("Result").equals("true");
                        if (result) {
                            String unix = mJSONObject.getString("Unix");
                            LogUtils.d("timestamp", unix + "||" + timeMilli);
                            // A timeMilli of 0 always passes. Otherwise, server time 1000000 with
                            // a voucher time of 998000 differs by 2000, which is more than 1800,
                            // so the voucher is rejected.
                            if (timeMilli != 0 && Long.parseLong(unix) - timeMilli > 1800) {
                                // On rejection only the callback runs: no listener is built and no
                                // socket is created.
                                mOnIMListener.onIMVoucherVerfity(unix, false);
                            } else {
                                mOnIMListener.onIMVoucherVerfity(unix, true);
                                // Replaced on every successful check. The reconnect paths build
                                // new adapters with whatever this field holds at that moment.
                                imListener = new IMListener() {
                                    @Override
                                    public void onError(int errCode) {
                                        LogUtils.d("OnError", "||" + errCode);
                                        mOnIMListener.onIMError(errCode);
                                    }

                                    @Override
                                    public void OnServerNotification(int errCode) {
                                        LogUtils.d("OnServerNotification", "||" + errCode);
                                        // Code -403 means the user was signed in elsewhere and is
                                        // reported through onIMReuse. Every other code goes to
                                        // onIMError.
                                        if (errCode == -403) {
                                            Log.i("", "OnServerNotification: " + errCode + "用户在其他地方登记被迫下线");
                                            mOnIMListener.onIMReuse(errCode);
                                        } else {
                                            mOnIMListener.onIMError(errCode);
                                        }
                                    }

                                    @Override
                                    public void OnGroupUserList(int errCode, String groupExtID, String userStr) {
                                        LogUtils.i("IMHelper", "OnJoinGroup: group =" + groupExtID + ", userList" + userStr);
                                        if (errCode == 0) {
                                            mOnIMListener.onIMGroupUserList(groupExtID, userStr);
                                        } else {
                                            mOnIMListener.onIMError(errCode);
                                        }
                                    }

                                    @Override
                                    public void OnJoinGroup(int errCode, String groupExtID, String userStr) {
                                        LogUtils.i("IMHelper", "OnJoinGroup: errcode =" + errCode);
                                        if (errCode == 0) {
                                            LogUtils.d("OnJoinGroup", groupExtID + "||" + userStr);
                                            // Records the joined group's external ID.
                                            mGroupID = groupExtID;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                }
                                            }).start();
                                            mOnIMListener.onIMJoinGroup(groupExtID, userStr);
                                        } else {
                                            mOnIMListener.onIMError(errCode);
                                        }
                                    }

                                    @Override
                                    public void OnRegister(int errCode, int userType, String userAccount) {
                                        LogUtils.i("IMHelper", "OnRegister: errcode =" + errCode);
                                        // After a successful registration the client joins the
                                        // room group with the user type the server returned. A
                                        // failure reports 10000 and immediately forces another
                                        // registration, and each further failure repeats this.
                                        if (errCode == 0) {
                                            isConnectionError = false;
                                            mUserAccount = userAccount;
                                            mImInstance.joinGroup(mRoomID, "eclass", userType);
                                        } else {
                                            mOnIMListener.onIMError(10000);
                                            mImInstance.registerForce(mUserID, mUserName, mUserType, mIMToken);
                                        }
                                    }

                                    @Override
                                    public void OnUserJoinGroup(int errCode, String groupExternalId, String userStr, int joinTime) {
                                        LogUtils.d("OnUserJoinGroup", groupExternalId + "||" + userStr + "||" + joinTime);
                                        if (errCode == 0) {
                                            mOnIMListener.onIMUserJoinGroup(groupExternalId, userStr, joinTime);
                                        } else {
                                            mOnIMListener.onIMError(errCode);
                                        }
                                    }

                                    @Override
                                    public void OnUserLeaveGroup(int errCode, String groupExternalId, String userStr, int leaveTime, int leaveType) {
                                        LogUtils.d("OnUserLeaveGroup", groupExternalId + "||" + userStr + "||" + leaveTime + "||" + leaveType);
                                        if (errCode == 0) {
                                            mOnIMListener.onIMUserLeaveGroup(groupExternalId, userStr, leaveTime, leaveType);
                                        } else {
                                            mOnIMListener.onIMError(errCode);
                                        }
                                    }

                                    @Override
                                    public void OnReceiveGroupMessage(String message) {
                                        try {
                                            LogUtils.d("ReceiveGroupMsg", message);
                                            // The expected shape is
                                            // {"message":{"type":...,"body":...}}. Chat bodies are
                                            // passed on as they are. Whiteboard bodies and bodies
                                            // of any other type are decrypted with DesUtils first
                                            // and go to separate callbacks. A parse or decrypt
                                            // error drops the message after printing it.
                                            JSONObject mMsgJSONObject = new JSONObject(message);
                                            JSONObject mJSONObject = (JSONObject) mMsgJSONObject.get("message");
                                            String messageid = mJSONObject.getString("body");
                                            if (mJSONObject.getString("type").equals("chat")) {
                                                String body = mJSONObject.getString("body");
                                                mOnIMListener.onIMReceiveChatMsg(body);
                                            } else if (mJSONObject.getString("type").equals("whiteboard")) {
                                                String decryptWithKey = DesUtils.decryptWithKey(messageid);
                                                mOnIMListener.onIMReceiveWhiteBoardData(decryptWithKey);
                                            } else {
                                                String decryptWithKey = DesUtils.decryptWithKey(messageid);
                                                mOnIMListener.onIMReceiveLiveData(decryptWithKey);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void OnConnectionError(int errCode) {
                                        try {
                                            // Reports 10000 and re-registers only before the first
                                            // successful registration and before destroy, as set
                                            // out at isConnectionError.
                                            if (isConnectionError) {
                                                mOnIMListener.onIMError(10000);
                                                //重连IM服务器
                                                LogUtils.d("onConnection", "OnConnectionError:" + errCode);
                                                // The adapter may have been set to null by destroy
                                                // or by the receiver, so a new one is built from the
                                                // current listener.
                                                if (mImInstance == null) {
                                                    LogUtils.d("onConnection", "new");
                                                    mImInstance = new SocketClientAdapter(imListener);
                                                }
                                                mImInstance.registerForce(mUserID, mUserName, mUserType, mIMToken);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onLockUserAccount(int appId, int opType, int lockAcountStatus) {
                                        LogUtils.d("onLockUserAccount", appId + "||" + opType + "||" + lockAcountStatus);
                                    }
                                };
                                LogUtils.d("IMIP", ImConfig.getAddress());
                                LogUtils.d("IMPORT", ImConfig.getPort() + "");
                                // An adapter left from an earlier session is reused rather than
                                // replaced.
                                if (mImInstance == null) {
                                    mImInstance = new SocketClientAdapter(imListener);
                                }
                                mImInstance.registerForce(mUserID, mUserName, mUserType, mIMToken);
                                LogUtils.i("IMHelper", "");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取房间密码
     */
    public static String getPassword(String courseUrl) {
        // Parses the voucher again and refreshes the password fields, and also resets
        // mFileInfoLists and, for Run, mExtKey. For a Run voucher the fetch is asynchronous and
        // the return value is computed at once, so it reflects the fields as they were before the
        // response.
        String str = courseUrl.toString().split("://")[1];
        String keyCode = decodeUri(str);
        try {
            JSONObject mJSONObject = new JSONObject(keyCode);
            String serverVersion = mJSONObject.getString("Command");
            mFileInfoLists = new ArrayList<>();
            if (serverVersion.equals("Run")) {
                mExtKey = mJSONObject.getString("");
                getCourseRoomInfo(new OnIMCommandListener() {
                    @Override
                    public void onSuccess(CourseRoomInfo info) {
                        mNeedPassword = info.isNeedPassword();
                        mPassword = info.getPassword();
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });

            } else if (serverVersion.equals("EnterRoom")) {
                if (mJSONObject.has("RoomInfo")) {
                    JSONObject mRoomInfo = mJSONObject.getJSONObject("RoomInfo");
                    mNeedPassword = mRoomInfo.getBoolean("NeedPassword");
                    mPassword = mRoomInfo.getString("Password");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns an empty string when the room needs no password.
        return mNeedPassword ? mPassword : "";
    }

    /**
     * 发送IM聊天信息
     */
    public static void sendChatMessage(final String message, final int messageNumber, final String userAccount) {
        // The message is queued on the pool and dropped silently if no adapter exists. When
        // messageNumber equals the local user ID, the account from OnRegister replaces the given
        // one.
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mImInstance != null) {
                    String account = userAccount;
                    if (messageNumber == mUserID) {
                        account = mUserAccount;
                    }
                    mImInstance.sendChatMessage(account, message);
                }
            }
        });
    }

    /**
     * 发送直播数据
     */
    public static void sendLiveData(final String messageData) {
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mImInstance != null) {
                    // Live data goes through DesUtils.transcode and the plain send method, while
                    // whiteboard data below uses the whiteboard send method. The receiving side
                    // tells them apart by message type.
                    mImInstance.sendMessage(DesUtils.transcode(messageData));
                }
            }
        });
    }

    /**
     * 发送白板数据
     */
    public static void sendWhiteboardData(final String messageData) {
        mCachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mImInstance != null) {
                    mImInstance.sendMessageWithWB(DesUtils.transcode(messageData));
                }
            }
        });
    }

    /**
     * 获取房间信息
     */
    public static CourseRoomInfo getRoomDetailInfo() {
        // Builds a new snapshot of the static fields on each call. The room ID and group ID are
        // not included.
        CourseRoomInfo mCourseRoomInfo = new CourseRoomInfo();
        mCourseRoomInfo.setUserName(mUserName);
        mCourseRoomInfo.setUserID(mUserID);
        mCourseRoomInfo.setUserType(mUserType);
        mCourseRoomInfo.setRoomName(mRoomName);
        mCourseRoomInfo.setRoomType(mRoomType);
        mCourseRoomInfo.setHostID(mHostID);
        mCourseRoomInfo.setNeedPassword(mNeedPassword);
        mCourseRoomInfo.setPassword(mPassword);
        return mCourseRoomInfo;
    }

    /**
     * 获取房间文件信息
     */
    public static List<FileInfo> getFileInfoList() {
        // Returns the shared list itself, which getCourseRoomInfo may still be appending to.
        return mFileInfoLists;
    }

    /**
     * IM断开连接
     */
    public static void destroy() {
        // Cleared first so that a connection-error callback arriving during or after the
        // disconnect does not force a new registration.
        isConnectionError = false;
        //断开IMserver连接
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mImInstance != null) {
                        // Leaves the group, then disconnects, then clears the adapter so the send
                        // methods become no-ops.
                        mImInstance.leaveGroup(mRoomID);
                        mImInstance.disconnect();
                        mImInstance = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Unregistered at once on the calling thread. Clearing the field makes a second destroy
        // skip this step.
        if (mWifiChangeBroadcastReceiver != null) {
            mContext.unregisterReceiver(mWifiChangeBroadcastReceiver);
            mWifiChangeBroadcastReceiver = null;
        }
    }

    /**
     * 锁定用户账户
     */
    public static void lockUserAccount(final int userID, final int lockState) {
        // Passed to the adapter on a new thread, and ignored when there is no adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mImInstance != null) {
                        mImInstance.lockUserAccount(userID, lockState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 生成并打包日志文件
     */
    public static void setLogFile(String msg) {
        //重命名
        String CrashPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/EclassSDKCrash/";
        File crashFile = new File(CrashPath + "crash-eclass_SDK.log");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date();
        String time = formatter.format(curDate);
        // The new name is the time in yyyy-MM-dd-HH-mm-ss form, a dash, msg, and the original log
        // name.
        String newName = time + "-" + msg + "-" + "crash-eclass_SDK.log";
        File oldn = new File(CrashPath + "crash-eclass_SDK.log");
        String name = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
        // The log is renamed into the target folder only when the folder already exists. Otherwise
        // the folder is created and the log stays where it is.
        if (oldn.exists() && oldn.isFile()) {
            File file = new File(name);
            if (!file.exists()) {
                file.mkdirs();
            } else {
                File newn = new File(name + File.separator + newName);
                oldn.renameTo(newn);
            }
        }
        //压缩打包日志文件
        File folder = new File(name);
        if (folder.exists()) {
            try {
                String srcFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
                String dstFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + time + "-" + msg + ".zip";
                String uploadFileName = time + "-" + msg + ".zip";
                // When the folder holds more than two entries, the upload name gets the "CRASH--"
                // prefix.
                if (folder.listFiles().length > 2) {
                    uploadFileName = "CRASH--" + time + "-" + msg + ".zip";
                }
                // After zipping, every plain file directly in the folder is deleted. The folder
                // itself is removed only if that leaves it empty.
                ZipUtils.zipFile(srcFileName, dstFileName);
                //删除未打包日志
                File[] files = folder.listFiles();
                for (File f : files) {
                    if (f.isFile()) f.delete();
                }
                folder.delete();
                // Kept so that uploadForm can delete the archive after a successful upload.
                mLogZipFile = new File(dstFileName);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将指定的文件通过post请求上传上去
     */
    static void uploadForm(Map<String, String> params, String fieldName, File uploadFile, String newFileName, String url)
            throws IOException {
        // Builds a multipart body: one part per entry in params, then one file part, then a
        // closing marker.
        String BOUNDARY = ""; // 边界标识
        String PREFIX = "--", LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; // 内容类型
        // A null or blank name falls back to the uploaded file's own name.
        if (newFileName == null || newFileName.trim().equals("")) {
            newFileName = uploadFile.getName();
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append("");
            sb.append("Content-Disposition: form-data; name=\"" + key + "\"" + "\r\n");
            sb.append("\r\n");
            sb.append(params.get(key) + "\r\n");
        }
        sb.append("");
        sb.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + newFileName + "\""
                + "\r\n");
        // The file part is always declared as image/jpeg, whatever the file holds.
        sb.append("Content-Type: image/jpeg" + "\r\n");
        sb.append("\r\n");
        byte[] head = sb.toString().getBytes("UTF-8");
        // 获得输出流
        OutputStream out = null;
        // 获得结尾的类容
        byte[] foot = (LINE_END + "--" + BOUNDARY + PREFIX + LINE_END).getBytes("UTF-8");
        System.out.println(sb.toString());
        URL mURL = new URL(url);
        HttpURLConnection mURLConnection = (HttpURLConnection) mURL.openConnection();
        mURLConnection.setRequestMethod("POST");
        mURLConnection.setRequestProperty("Content-Type", CONTENT_TYPE + "; " + "boundary=" + BOUNDARY);
        // The length is the header bytes plus the file size plus the footer bytes, which is
        // exactly what the loop below writes.
        mURLConnection.setRequestProperty("Content-Length",
                String.valueOf(head.length + uploadFile.length() + foot.length));
        mURLConnection.setDoOutput(true);
        out = mURLConnection.getOutputStream();
        InputStream in = new FileInputStream(uploadFile);
        try {
            out.write(head);
            int len;// 读取的长度
            byte[] buf = new byte[1024];
            // 文件写入
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.write(foot);
        } finally {
            // The file stream is closed even if a write fails. The output stream is closed only
            // after every write has succeeded.
            in.close();
        }
        out.close();
        if (mURLConnection.getResponseCode() == 200) {
            System.out.println("日志上传成功");
            // Deletes the archive recorded by setLogFile, not the uploadFile parameter.
            if (mLogZipFile.exists()) {
                mLogZipFile.delete();
            }
        }
    }

    /**
     * 网络状态改变广播接收器
     */
    public static class WifiChangeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Shadows the outer mContext and is replaced by the receiver's context on every broadcast.
         */
        private Context mContext;

        @Override
        public void onReceive(Context context, Intent intent) {
            mContext = context;
            Log.e("ContentValues", "");
            //断网连网
            int netWorkType = getNetWorkType(mContext);
            switch (netWorkType) {
                case IMHelper.NETWORKTYPE_WIFI:
                    getWifiInfo();
                    // Reconnects only when there is no adapter, the user ID, name and type are
                    // known, no reconnect is already running, and a loss was seen earlier. The
                    // flags are changed before the thread starts, so later broadcasts do not start
                    // another one.
                    if (null == mImInstance && mUserID != 0 && !TextUtils.isEmpty(mUserName) && mUserType != 0 && !IMHelper.registerTag && cutNet) {
                        mOnIMListener.onNetWorkStatus(true);
                        IMHelper.registerTag = true;
                        cutNet = false;
                        isIMReconnect = true;
                        //重连IM服务器
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mImInstance == null) {
                                    mImInstance = new SocketClientAdapter(imListener);
                                }
                                mImInstance.registerForce(mUserID, mUserName, mUserType, mIMToken);
                            }
                        }).start();
                    }
                    break;
                case IMHelper.NETWORKTYPE_MOBILE:
                    // Shown on every broadcast while on a mobile network, including
                    // signal-strength changes.
                    Toast.makeText(mContext, "当前网络为移动网络，可能会产生流量费用，建议切换WIFI网络", Toast.LENGTH_SHORT).show();
                    if (null == mImInstance && mUserID != 0 && !TextUtils.isEmpty(mUserName) && mUserType != 0 && !IMHelper.registerTag && cutNet) {
                        mOnIMListener.onNetWorkStatus(true);
                        IMHelper.registerTag = true;
                        cutNet = false;
                        isIMReconnect = true;
                        //重连IM服务器
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (mImInstance == null) {
                                    mImInstance = new SocketClientAdapter(imListener);
                                }
                                mImInstance.registerForce(mUserID, mUserName, mUserType, mIMToken);
                            }
                        }).start();
                    }
                    break;
                case IMHelper.NETWORKTYPE_NONE:
                    // Marks the loss so the next connected broadcast can reconnect, reports it,
                    // and disconnects on a background thread.
                    cutNet = true;
                    isIMReconnect = false;
                    mOnIMListener.onNetWorkStatus(false);
                    Toast.makeText(mContext, "", Toast.LENGTH_SHORT).show();
                    if (null != mImInstance) {
                        //断开IMserver连接
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (mImInstance != null) {
                                        mImInstance.leaveGroup(mRoomID);
                                        mImInstance.disconnect();
                                        mImInstance = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // Allows the next connected broadcast to start one reconnect.
                    IMHelper.registerTag = false;
                    break;
            }
        }

        /**
         * Returns Wi-Fi or mobile for a connected network of that type, "none" when no network is
         * connected, and -1 for any other connected type.
         */
        public int getNetWorkType(Context context) {
            int netWorkType = -1;
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                String connType = networkInfo.getTypeName();
                if (connType.equalsIgnoreCase("WIFI")) {
                    netWorkType = IMHelper.NETWORKTYPE_WIFI;
                } else if (connType.equalsIgnoreCase("MOBILE")) {
                    netWorkType = IMHelper.NETWORKTYPE_MOBILE;
                }
            } else {
                netWorkType = IMHelper.NETWORKTYPE_NONE;
            }
            return netWorkType;
        }

        /**
         * Shows a weak-signal toast at most once per minute. It returns early when the device is
         * not joined to an access point, which shows as a null BSSID.
         */
        private void getWifiInfo() {
            WifiManager mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
            if (mWifiInfo.getBSSID() == null) {
                return;
            }
            String ssid = mWifiInfo.getSSID();
            //连接速度,信号强度
            int signalLevel = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 5);
            Log.e("---", "ssid=" + ssid + ",signalLevel=" + signalLevel + ",speed=" + mWifiInfo.getLinkSpeed() + "");
            long currenttime = System.currentTimeMillis();
            if (signalLevel < 3) {
                // A toast at time t blocks another one at t+30 s, while one at t+61 s is shown.
                if (currenttime - mShowWifiMsgTime > 60000) {
                    mShowWifiMsgTime = currenttime;
                    Toast.makeText(mContext, "您的网络质量较差，有可能影响音视频通话效果，请保证信号满格!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 注册WIFI信号强度监听
     */
    static void registerWifiStrenghtReceiver() {
        // Each call creates a new receiver and replaces the field, so if init runs twice, destroy
        // unregisters only the latest receiver. It listens for connectivity, Wi-Fi state and
        // signal-strength changes.
        mWifiChangeBroadcastReceiver = new WifiChangeBroadcastReceiver();
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 监听网络连接
        mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // 监听wifi是打开还是关闭
        mFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        mContext.registerReceiver(mWifiChangeBroadcastReceiver, mFilter);
    }
}
