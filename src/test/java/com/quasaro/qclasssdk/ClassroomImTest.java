package com.quasaro.qclasssdk;

import static com.ralrano.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnelor.talklive.imsdk.base.IMHelper;
import com.obnelor.talklive.imsdk.base.IMListener;
import com.obnelor.talklive.imsdk.bean.ChatMsgBean;
import com.obnelor.talklive.imsdk.interfaces.OnIMHistoryListener;
import com.obnelor.talklive.imsdk.interfaces.OnIMListener;
import com.obnelor.talklive.imsdk.parser.SocketClientAdapter;
import com.obnelor.talklive.imsdk.utils.crypto.DesUtils;
import com.ralrano.stub.im.ImServer;
import com.ralrano.testing.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The classroom's IM part: the app's IMHelper against the IM stand-in, with a second member on its own client. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomImTest {
    static {
        System.setProperty("qclass.server.host", "classroom.release.example");
    }

    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final List<String> mHostEvents = new CopyOnWriteArrayList<>();
    private SocketClientAdapter mHost;

    @Before
    public void setUp() throws Exception {
        TestSupport.backend();
        ImServer.start().reset();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IMHelper.init(activity, voucher("501", "1", "learner"), "MFQlAbhVQAZCqaEZTs", recorder());
        idleUntil(() -> has(mEvents, "join"));
        mHost = new SocketClientAdapter(hostCallback());
        mHost.registerForce(2, "admin", 1, "t");
        idleUntil(() -> has(mHostEvents, "register:0"));
        mHost.joinGroup(501, "eclass", 2);
        idleUntil(() -> has(mHostEvents, "join:0"));
    }

    @After
    public void tearDown() {
        IMHelper.destroy();
        mHost.disconnect();
    }

    @Test
    public void memberJoinsAndChatReachesTheOtherSideAndHistory() throws Exception {
        assertTrue(find(mHostEvents, "join:0").contains("\"username\":\"learner\""));
        idleUntil(() -> has(mEvents, "userjoin:2:admin"));

        IMHelper.sendChatMessage("大家好", 2, "learner");
        idleUntil(() -> has(mHostEvents, "group:"));
        JSONObject body = new JSONObject(find(mHostEvents, "group:").substring(6)).getJSONObject("message").getJSONObject("body");
        assertEquals("大家好", body.getString("text"));
        assertEquals("learner", body.getString("user"));

        mHost.sendChatMessage("admin", "</001/>欢迎");
        idleUntil(() -> has(mEvents, "chat:"));
        assertEquals("</001/>欢迎", new JSONObject(find(mEvents, "chat:").substring(5)).getString("text"));

        final List<ChatMsgBean> history = new CopyOnWriteArrayList<>();
        IMHelper.getIMHistory(1, 10, new OnIMHistoryListener() {
            @Override
            public void onSuccess(List<ChatMsgBean> chatMsgs) {
                history.addAll(chatMsgs);
            }

            @Override
            public void onFailure(String msg) {
                mEvents.add("historyfail:" + msg);
            }
        });
        idleUntil(() -> history.size() == 2);
        assertEquals("大家好", history.get(0).getText());
        assertEquals("admin", history.get(1).getUser());
    }

    @Test
    public void whiteboardAndLiveDataAreEncipheredBothWays() throws Exception {
        IMHelper.sendWhiteboardData("{\"whiteboard\":{\"subcommand\":\"removeall\"}}");
        idleUntil(() -> has(mHostEvents, "group:"));
        JSONObject message = new JSONObject(find(mHostEvents, "group:").substring(6)).getJSONObject("message");
        assertEquals("whiteboard", message.getString("type"));
        assertEquals("{\"whiteboard\":{\"subcommand\":\"removeall\"}}", DesUtils.decryptWithKey(message.getString("body")));

        mHost.sendMessage(DesUtils.transcode("{\"subcommand\":\"limittalk\"}"));
        idleUntil(() -> has(mEvents, "live:"));
        assertEquals("live:{\"subcommand\":\"limittalk\"}", find(mEvents, "live:"));
    }

    @Test
    public void anotherLoginKicksAndALockReportsMinus414() throws Exception {
        mHost.lockUserAccount(1, 1);
        idleUntil(() -> has(mEvents, "error:-414"));

        SocketClientAdapter again = new SocketClientAdapter(new Quiet());
        again.registerForce(1, "learner", 2, "t");
        idleUntil(() -> has(mEvents, "reuse:-403"));
        idleUntil(() -> has(mHostEvents, "userleave:1"));
        again.disconnect();
    }

    private static boolean has(List<String> events, String prefix) {
        return find(events, prefix) != null;
    }

    private static String find(List<String> events, String prefix) {
        for (String e : events) if (e.startsWith(prefix)) return e;
        return null;
    }

    /** The voucher as the app gets it: the key call, then the room-entry form. */
    private static String voucher(String roomId, String userId, String userName) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://test.release.example/api/v1/livecourse/key/").openConnection();
        c.setRequestProperty("Authorization", "Token learner-token");
        String key = new JSONObject(read(c.getInputStream())).getJSONObject("detail").getString("key");
        c = (HttpURLConnection) new URL("http://live.release.example/room/enterroom").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        String form = "Key=" + key + "&RoomType=3&RoomID=" + roomId + "&RoomTitle=t&UserType=2&UserID=" + userId
                + "&UserName=" + URLEncoder.encode(userName, "UTF-8");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(read(c.getInputStream())).getString("url");
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), "UTF-8");
    }

    private OnIMListener recorder() {
        return new OnIMListener() {
            public void onIMVoucherVerfity(String code, boolean isSuccess) { mEvents.add("voucher:" + isSuccess); }
            public void onIMJoinGroup(String groupID, String userList) { mEvents.add("join:" + userList); }
            public void onIMGroupUserList(String groupID, String userList) { }
            public void onIMUserJoinGroup(String groupID, String user, int userType) { mEvents.add("userjoin:" + groupID); }
            public void onIMUserLeaveGroup(String groupID, String user, int userType, int status) { mEvents.add("userleave:" + groupID); }
            public void onIMReceiveChatMsg(String msg) { mEvents.add("chat:" + msg); }
            public void onIMReceiveWhiteBoardData(String data) { mEvents.add("wb:" + data); }
            public void onIMReceiveLiveData(String data) { mEvents.add("live:" + data); }
            public void onIMReuse(int errorCode) { mEvents.add("reuse:" + errorCode); }
            public void onIMError(int errorCode) { mEvents.add("error:" + errorCode); }
            public void onNetWorkStatus(boolean isConnected) { }
        };
    }

    private IMListener hostCallback() {
        return new Quiet() {
            public void OnRegister(int flag, int userId, String account) { mHostEvents.add("register:" + flag); }
            public void OnJoinGroup(int flag, String group, String users) { mHostEvents.add("join:" + flag + users); }
            public void OnReceiveGroupMessage(String msg) { mHostEvents.add("group:" + msg); }
            public void OnUserLeaveGroup(int r, String account, String name, int type, int reason) { mHostEvents.add("userleave:" + account); }
        };
    }

    private static class Quiet extends IMListener {
        public void OnReceiveGroupMessage(String msg) { }
        public void OnConnectionError(int error) { }
        public void OnRegister(int flag, int userId, String account) { }
        public void OnJoinGroup(int flag, String group, String users) { }
        public void OnUserJoinGroup(int userId, String account, String name, int type) { }
        public void OnUserLeaveGroup(int r, String account, String name, int type, int reason) { }
        public void OnGroupUserList(int flag, String group, String users) { }
        public void OnServerNotification(int code) { }
        public void onLockUserAccount(int userId, int type, int result) { }
        public void onError(int error) { }
    }
}
