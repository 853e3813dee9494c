/*
 * Drives ClassroomActivity under Robolectric against the test backend and the IM test server, with
 * a second member on its own SocketClientAdapter. That member's received events are kept as
 * prefixed strings in mOther. A typical case fetches a room voucher as the app does, opens the
 * activity with it, and waits for the member count. It then joins the other member and acts on
 * either side, while helpers decode what that member received, from chat text to DES-wrapped live
 * and whiteboard commands. Two cases feed PacketParser directly without the activity, and set-up
 * and tear-down reset every shared piece between cases.
 */
package com.quasaro.qclasssdk;

import static com.ralrano.testing.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelor.graffitiview.graffitiViewDraw.GraffitiView;
import com.obnelor.graffitiview.util.crypto.DesCipher;
import com.obnelor.talklive.imsdk.base.IMHelper;
import com.obnelor.talklive.imsdk.base.IMListener;
import com.obnelor.talklive.imsdk.parser.PacketHeader;
import com.obnelor.talklive.imsdk.parser.PacketParser;
import com.obnelor.talklive.imsdk.parser.SocketClientAdapter;
import com.obnelor.talklive.imsdk.utils.crypto.DesUtils;
import com.quasaro.qclasssdk.activity.ClassroomActivity;
import com.ralrano.stub.backend.BackendServer;
import com.ralrano.stub.im.ImServer;
import com.ralrano.testing.TestSupport;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The classroom screen as TaskItemClickListener opens it, with a second member on its own IM client. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomActivityTest {
    /**
     * Written from the IM client's callbacks and read by the test thread, hence a copy-on-write
     * list. Entries start with group:, register: or join:.
     */
    private final List<String> mOther = new CopyOnWriteArrayList<>();
    private SocketClientAdapter mClient;
    /**
     * Kept so tear-down can destroy whichever activity open created.
     */
    private ActivityController<ClassroomActivity> mController;
    /** GraffitiInstance installs a crash handler that ends the process; the other tests keep the JVM's own. */
    private Thread.UncaughtExceptionHandler mJvmHandler;

    @Before
    public void setUp() throws Exception {
        // Saved before the activity can replace the handler, so tear-down can put it back.
        mJvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        TestSupport.backend();
        // Starts each case from a fresh IM server state, so rooms and members from earlier cases
        // do not count.
        ImServer.start().reset();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mJvmHandler);
        // the room's threads stop with it, and post nothing into the next test's set-up
        if (mController != null) mController.pause().stop().destroy();
        IMHelper.destroy();
        if (mClient != null) mClient.disconnect();
    }

    @Test
    public void learnerEntersWithPasswordSeesMembersAndChats() throws Exception {
        // Room 502 is entered as RoomType 2 by voucher, which brings up the password dialog first.
        ClassroomActivity activity = open("502", "1", "learner");
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("1234");
        pwd.findViewById(R.id.tv_input_sure).performClick();
        // A wrong password keeps the dialog open and shows the error toast; the right one is then
        // entered in the same dialog.
        assertEquals("密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("8866");
        pwd.findViewById(R.id.tv_input_sure).performClick();

        TextView members = activity.findViewById(R.id.tv_member_number);
        // The member-count label reads one member once the learner is in the room.
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        // The host joins as user 2 of type 1 on its own client.
        join(502, 2, "admin", 1);

        ((EditText) activity.findViewById(R.id.et_body)).setText("老师好");
        activity.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> find("group:") != null);
        // substring(6) drops the six-character group: prefix, leaving the raw JSON the other
        // member received.
        JSONObject body = new JSONObject(find("group:").substring(6)).getJSONObject("message").getJSONObject("body");
        assertEquals("老师好", body.getString("text"));
        assertEquals("learner", body.getString("user"));

        mClient.sendChatMessage("admin", "欢迎</002/>");
        ListView chat = activity.findViewById(R.id.lv_chat_member);
        idleUntil(() -> chat.getAdapter().getCount() == 3); // header + the two messages

        // history comes from the offline-message call: the room's two messages, put above
        activity.findViewById(R.id.tv_load_history_chat).performClick();
        // Two history messages raise the count from 3 to 5. Row 0 is the header, so row 1 is the
        // first loaded message, and its second child holds the text.
        idleUntil(() -> chat.getAdapter().getCount() == 5);
        View first = chat.getAdapter().getView(1, null, chat);
        assertEquals("老师好", ((TextView) ((ViewGroup) first).getChildAt(1)).getText().toString());
    }

    @Test
    public void aChatMessageLongerThanFiveKilobytesReachesTheOtherMember() throws Exception {
        ClassroomActivity activity = open("502", "1", "learner");
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("8866");
        pwd.findViewById(R.id.tv_input_sure).performClick();
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(502, 2, "admin", 1);

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) text.append('好'); // 6000 bytes in UTF-8
        ((EditText) activity.findViewById(R.id.et_body)).setText(text);
        activity.findViewById(R.id.btn_send).performClick();
        idleUntil(() -> find("group:") != null);
        JSONObject body = new JSONObject(find("group:").substring(6)).getJSONObject("message").getJSONObject("body");
        // The whole 2000-character text must arrive intact, not cut at any packet size.
        assertEquals(text.toString(), body.getString("text"));
    }

    @Test
    public void packetsSplitInTheirLengthOrFollowedByABadOneAreEachHandedOnOnce() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        mClient = new SocketClientAdapter(new Quiet());
        PacketParser parser = new PacketParser(mClient, new Quiet() {
            public void OnReceiveGroupMessage(String msg) { got.add(msg); }
        });
        byte[] m1 = groupPacket("m1"), m2 = groupPacket("m2"), m3 = groupPacket("m3");
        byte[] first = Arrays.copyOf(m1, m1.length + 2); // m1, then two bytes of m2's length
        System.arraycopy(m2, 0, first, m1.length, 2);
        byte[] second = Arrays.copyOfRange(m2, 2, m2.length + 4); // the rest of m2, then a bad length
        // copyOfRange past the end pads the last four bytes with zeros; this fill turns them into
        // 0xFF, the bad length.
        Arrays.fill(second, m2.length - 2, second.length, (byte) 0xFF);
        // m1 and m2 each end up split across two reads, and m3 arrives in a read of its own after
        // the bad bytes.
        parser.feed(first, first.length);
        parser.feed(second, second.length);
        parser.feed(m3, m3.length);
        parser.start();
        // Stops waiting at m3 or at five messages, so a parser that repeats messages fails the
        // assertion instead of hanging.
        idleUntil(() -> got.contains("m3") || got.size() >= 5);
        assertEquals(Arrays.asList("m1", "m2", "m3"), got);
    }

    @Test
    public void aPacketOfNineAndAHalfKilobytesReadInPiecesIsHandedOnWithTheNextOne() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        mClient = new SocketClientAdapter(new Quiet());
        PacketParser parser = new PacketParser(mClient, new Quiet() {
            public void OnReceiveGroupMessage(String msg) { got.add(msg); }
        });
        String big = "a".repeat(9767), next = "b".repeat(600); // packets of 9800 and 633 bytes
        // Each body is its text plus a NUL, 9768 and 601 bytes, so with the packet sizes above the
        // header takes 32 bytes.
        byte[] m1 = groupPacket(big), m2 = groupPacket(next);
        byte[] stream = Arrays.copyOf(m1, m1.length + m2.length);
        System.arraycopy(m2, 0, stream, m1.length, m2.length);
        // a first read of 512 bytes, then full reads of 1024, as SdkClient hands them on
        for (int from = 0, to = 512; from < stream.length; from = to, to = Math.min(to + 1024, stream.length)) {
            // The 10433 bytes become eleven reads: 0 to 512, then steps of 1024 up to 9728. The
            // last read of 705 bytes holds m1's final 72 bytes and all of m2.
            byte[] read = Arrays.copyOfRange(stream, from, to);
            parser.feed(read, read.length);
        }
        parser.start();
        idleUntil(() -> got.contains(next));
        assertEquals(Arrays.asList(big, next), got);
    }

    @Test
    public void theRoomIsJoinedAgainAfterTheImConnectionDrops() throws Exception {
        ClassroomActivity activity = open("501", "1", "learner");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        ImServer.start().reset(); // the server drops every connection and room

        // The other member joins after the reset, so the count reaching two shows the activity
        // rejoined the room on its own.
        join(501, 2, "admin", 1);
        idleUntil(() -> members.getText().toString().equals("成员(2)"));
        mClient.sendChatMessage("admin", "欢迎");
        ListView chat = activity.findViewById(R.id.lv_chat_member);
        idleUntil(() -> chat.getAdapter().getCount() == 2); // header + the message
    }

    @Test
    public void earlierMessagesAreLoadedAboveTenShownOnes() throws Exception {
        ClassroomActivity activity = open("502", "1", "learner");
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("8866");
        pwd.findViewById(R.id.tv_input_sure).performClick();
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(502, 2, "admin", 1);

        ListView chat = activity.findViewById(R.id.lv_chat_member);
        // Ten chat messages from the host, numbered 1 to 10.
        for (int i = 1; i <= 10; i++) mClient.sendChatMessage("admin", "第" + i + "条</002/>");
        idleUntil(() -> chat.getAdapter().getCount() == 11); // header + the ten messages
        activity.findViewById(R.id.tv_load_history_chat).performClick();
        // Loading history adds ten more rows, 21 with the header.
        idleUntil(() -> chat.getAdapter().getCount() == 21);
    }

    @Test
    public void hostExpelsAMemberAndLimitsTalkForAll() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 1, "learner", 2);
        idleUntil(() -> members.getText().toString().equals("成员(2)"));
        // a member joining a large room is told the room's talk state
        idleUntil(() -> live() != null);
        assertEquals("allowtalk", liveCommand(live()).getString("subcommand"));
        // Clearing mOther makes live() and find() see only what the next action causes.
        mOther.clear();

        // The limit-all menu item is found by its tag, not by an id.
        activity.findViewById(R.id.container).findViewWithTag("menu_limitall").performClick();
        idleUntil(() -> live() != null);
        JSONObject limit = liveCommand(live());
        assertEquals("limittalk", limit.getString("subcommand"));
        // userid -1 addresses the command to every member.
        assertEquals(-1, limit.getInt("userid"));
        mOther.clear();

        // The menu is opened for user 1, the learner who is expelled below.
        activity.onMenuClick("1");
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.listView);
        // Item 2 must be the expel entry before it is clicked; the confirm dialog's positive
        // button then sends the command.
        assertEquals("请出课堂", items.getAdapter().getItem(2));
        shadowOf(items).performItemClick(2);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> live() != null);
        JSONObject goout = liveCommand(live());
        assertEquals("goout", goout.getString("subcommand"));
        assertEquals(1, goout.getInt("userid"));
    }

    @Test
    public void theFirstOfThreeLearnersLeavingLeavesTheHostInTheRoom() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 1, "learner", 2);
        List<SocketClientAdapter> others = new ArrayList<>();
        // Users 3 and 4 join as extra learners on their own clients, making four members with the
        // host and learner 1.
        for (int uid = 3; uid <= 4; uid++) {
            SocketClientAdapter other = new SocketClientAdapter(new Quiet());
            others.add(other);
            other.registerForce(uid, "learner" + uid, 2, "t");
            other.joinGroup(501, "eclass", uid);
        }
        idleUntil(() -> members.getText().toString().equals("成员(4)"));

        // Only learner 1 leaves; the count falling to three and no lower shows the host is still
        // counted in the room.
        mClient.leaveGroup(501);
        idleUntil(() -> members.getText().toString().equals("成员(3)"));
        // Lets pending main-thread work finish before the extra clients disconnect.
        shadowOf(Looper.getMainLooper()).idle();
        for (SocketClientAdapter other : others) other.disconnect();
    }

    @Test
    public void whiteboardLockFromTheHostReachesTheLearner() throws Exception {
        ClassroomActivity activity = open("502", "1", "learner");
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("8866");
        pwd.findViewById(R.id.tv_input_sure).performClick();
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        // The whiteboard tool bar is the parent of the file menu item, and it starts hidden for a
        // learner.
        View tools = (View) activity.findViewById(R.id.container).findViewWithTag("menu_file").getParent();
        assertEquals(View.GONE, tools.getVisibility());
        join(502, 2, "admin", 1);

        String lock = "{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"lock\",\"userid\":0,\"status\":\"true\"}}}";
        sendWhiteboard(lock);
        // The learner's tool bar becomes visible once the lock command arrives.
        idleUntil(() -> tools.getVisibility() == View.VISIBLE);
    }

    @Test
    public void anotherLoginEndsTheClassAndALockIsShown() throws Exception {
        ClassroomActivity activity = open("501", "1", "learner");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 2, "admin", 1);

        // The other client locks account 1, the learner, and the activity answers with the lock
        // dialog.
        mClient.lockUserAccount(1, 1);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        assertEquals("账号已被锁定", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        SocketClientAdapter again = new SocketClientAdapter(new Quiet());
        // A second registration as user 1 ends the learner's class; the tip must be showing before
        // its button is pressed.
        again.registerForce(1, "learner", 2, "t");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        android.support.v7.app.AlertDialog tip = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("你的账号在其他地方登录，已退出课堂", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the tip finishes the activity.
        idleUntil(activity::isFinishing);
        again.disconnect();
    }

    @Test
    public void hostOpensACoursewareFromTheCatalogForEveryone() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 1, "learner", 2);
        idleUntil(() -> whiteboard("pageturn") != null); // the talk state and the open page sent to the newcomer
        mOther.clear();

        activity.findViewById(R.id.container).findViewWithTag("menu_file").performClick();
        // The catalog dialog's list is the first ListView found under its decor view.
        ListView catalog = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        // The catalog holds two entries, and item 1 is the one opened.
        assertEquals(2, catalog.getAdapter().getCount());
        shadowOf(catalog).performItemClick(1);
        idleUntil(() -> find("group:") != null);
        JSONObject message = new JSONObject(find("group:").substring(6)).getJSONObject("message");
        assertEquals("whiteboard", message.getString("type"));
        // A whiteboard body is unwrapped twice: the IM layer first with decryptWithKey, then the
        // whiteboard layer with decryptFixed.
        JSONObject page = new JSONObject(DesCipher.decryptFixed(DesUtils.decryptWithKey(message.getString("body"))))
                .getJSONObject("message").getJSONObject("whiteboard");
        assertEquals("pageturn", page.getString("subcommand"));
        assertEquals("docs/31", page.getString("filedir"));
        assertEquals(3, page.getInt("pagenum"));
    }

    @Test
    public void hostOfARoomWithoutFilesHandsTheNewcomerItsBlankPage() throws Exception {
        ClassroomActivity activity = open("502", "2", "admin");
        Dialog pwd = ShadowDialog.getLatestDialog();
        ((EditText) pwd.findViewById(R.id.edt_pwd)).setText("8866");
        pwd.findViewById(R.id.tv_input_sure).performClick();
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(502, 1, "learner", 2);
        idleUntil(() -> whiteboard("pageturn") != null);
        // fileid 0 is what the host sends for the blank page of a room without files.
        assertEquals(0, whiteboard("pageturn").getInt("fileid"));
        letTheRecordingRepliesLand();
    }

    @Test
    public void hostVideoBoxAndAudioModeFromTheSettings() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        FrameLayout hostBox = activity.findViewById(R.id.fl_remote_video_view_container);
        // The host's own video is placed in the remote container as its single SurfaceView.
        idleUntil(() -> hostBox.getChildCount() == 1 && hostBox.getChildAt(0) instanceof SurfaceView);
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 1, "learner", 2);
        // Waits for the host's first group message to the newcomer, then clears it so only the
        // settings action counts.
        idleUntil(() -> find("group:") != null);
        mOther.clear();

        ArrayList<View> found = new ArrayList<>();
        // The settings button is found by its text inside the timer view.
        activity.findViewById(R.id.timerView).findViewsWithText(found, "设置", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertEquals("1.4.0", ((TextView) settings.findViewById(R.id.tv_version_info)).getText().toString());
        settings.findViewById(R.id.iv_audio).performClick();
        idleUntil(() -> live() != null);
        JSONObject media = liveCommand(live());
        assertEquals("switchToAudio", media.getString("subcommand"));
        assertEquals("yes", media.getString("switch"));
    }

    @Test
    public void hostsStrokeOnATurnedPageCarriesTheOpenFileToTheOtherMember() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        ViewGroup board = hostShowsTheCourseFile(activity);
        // Page 1's view is kept to tell when the right arrow has replaced it.
        View page1 = board.getChildAt(0);
        activity.findViewById(R.id.arrow_right).performClick();
        // The new page must also be laid out, with a width above 0, before a stroke can land on
        // it.
        idleUntil(() -> board.getChildCount() == 1 && board.getChildAt(0) != page1 && board.getChildAt(0).getWidth() > 0);

        View canvas = board.getChildAt(0);
        drawAStroke(canvas);
        idleUntil(() -> whiteboard("addobject") != null);
        JSONObject stroke = whiteboard("addobject");
        // The stroke carries the host's open file and the page it turned to.
        assertEquals(31, stroke.getInt("fileid"));
        assertEquals(2, stroke.getInt("currentpage"));
        assertEquals("docs/31", stroke.getString("filedir"));
    }

    @Test
    public void theHostTurnsToAPageALearnerDrewOn() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        ViewGroup board = hostShowsTheCourseFile(activity);
        GraffitiView page1 = (GraffitiView) board.getChildAt(0);

        // the learner draws on page 2 while the host shows page 1
        String stroke = "{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"addobject\",\"objtype\":\"pen\","
                + "\"fileid\":\"31\",\"filedir\":\"docs/31\",\"currentpage\":2,\"objid\":7,\"colour\":\"255\",\"linewidth\":2,"
                + "\"objdata\":[{\"x\":10,\"y\":10},{\"x\":40,\"y\":30}]}}}";
        sendWhiteboard(stroke);
        // Waits until page 1's view has recorded the learner's page 2 stroke; turning to page 2
        // must then succeed.
        idleUntil(() -> page1.mGraffitiOrderData.size() == 1);
        activity.findViewById(R.id.arrow_right).performClick();
        idleUntil(() -> board.getChildCount() == 1 && board.getChildAt(0) != page1 && board.getChildAt(0).getWidth() > 0);
        letTheRecordingRepliesLand();
    }

    @Test
    public void aLocalUndoTakesBackOnlyTheOwnStroke() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        ViewGroup board = hostShowsTheCourseFile(activity);
        GraffitiView canvas = (GraffitiView) board.getChildAt(0);

        // the learner writes a text on the host's page, then the host draws and undoes a stroke
        String text = "{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"addobject\",\"objtype\":\"text\","
                + "\"fileid\":31,\"filedir\":\"docs/31\",\"currentpage\":1,\"objid\":7,\"rect\":{\"left\":10,\"top\":10,\"right\":60,"
                + "\"bottom\":30},\"objdata\":{\"string\":\"好\",\"fontsize\":12,\"colour\":\"0XFF0000\"}}}}";
        sendWhiteboard(text);
        // The learner's text object is stored under its objid 7.
        idleUntil(() -> canvas.mPathStackBackup.containsKey("7"));
        drawAStroke(canvas);
        // Two entries: the learner's text and the host's stroke.
        assertEquals(2, canvas.mPathStackBackup.size());
        canvas.undo();
        // Undo removes only the host's own stroke; the learner's text stays.
        assertEquals(Collections.singleton("7"), canvas.mPathStackBackup.keySet());
        letTheRecordingRepliesLand();
    }

    @Test
    public void aSmallTwoFingerMoveKeepsThePinchedZoomAndTheNextPinchZoomsFromIt() throws Exception {
        ClassroomActivity activity = open("501", "2", "admin");
        ViewGroup board = hostShowsTheCourseFile(activity);
        GraffitiView canvas = (GraffitiView) board.getChildAt(0);

        // the first finger stays at (100, 100); the second starts 100 px to its right
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_DOWN, 1, 0));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 2, 300)); // 100 px apart -> 200
        // Scale follows the ratio of finger distances: 200 / 100 = 2.
        assertEquals(2f, canvas.getScale(), 0.001f);
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 2, 320)); // 200 -> 220, under 50 px
        // The scale stays 2, yet the next pinch measures from 220 rather than 200.
        assertEquals(2f, canvas.getScale(), 0.001f);
        canvas.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 2, 430)); // 220 -> 330, half again
        // The next pinch zooms from the kept scale: 330 / 220 = 1.5, and 2 × 1.5 = 3.
        assertEquals(3f, canvas.getScale(), 0.001f);
        letTheRecordingRepliesLand();
    }

    @Test
    public void theHostsVideoLeavingStartsTheLeaveTimer() throws Exception {
        ClassroomActivity activity = open("501", "1", "learner");
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        List<Integer> seen = new CopyOnWriteArrayList<>();
        // A second RTC engine joins channel 501 as uid 2, the host's id in these tests; seeing uid
        // 1 shows the learner is already in the channel.
        RtcEngine host = RtcEngine.create(activity, "", new IRtcEngineEventHandler() {
            @Override
            public void onUserJoined(int uid, int elapsed) { seen.add(uid); }
        });
        host.joinChannel(null, "501", "", 2);
        idleUntil(() -> seen.contains(1));
        // The host leaving makes the activity schedule its close on the main looper.
        host.leaveChannel();
        shadowOf(Looper.getMainLooper()).idle();
        // the class closes once the host has stayed away 25 minutes
        assertTrue(shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().compareTo(Duration.ofMinutes(25)) >= 0);
        letTheRecordingRepliesLand();
    }

    @Test
    public void aStoppedMusicFileReleasesItsPlayer() throws Exception {
        // the room carries a music file, as the learner's voucher lists it
        JSONObject v = voucherJson("501", "1", "learner");
        // A wav file with FileID 32 in music/32 is added to the voucher before the room opens.
        v.getJSONArray("FileInfo").put(new JSONObject().put("FileID", 32).put("FileName", "song.wav").put("FileDir", "music/32").put("PageNums", "1"));
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/song.wav";
        // Registers 60 000 ms of media for the path the app plays from, so the shadow player can
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // Collects every player the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ClassroomActivity activity = open(v);
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 2, "admin", 1);

        String audio = "{\"message\":{\"type\":\"whiteboard\",\"whiteboard\":{\"subcommand\":\"audio\",\"fileid\":32,\"action\":\"%s\",\"time\":0}}}";
        sendWhiteboard(String.format(audio, "play"));
        idleUntil(() -> players.size() == 1 && players.get(0).isPlaying());
        sendWhiteboard(String.format(audio, "stop"));
        idleUntil(() -> shadowOf(players.get(0)).getState() != ShadowMediaPlayer.State.STARTED);
        // A stop must release the player into END, not merely stop or pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        letTheRecordingRepliesLand();
    }

    @Test
    public void hostOfARoomWithoutANameOpensTheBlankWhiteboard() throws Exception {
        JSONObject v = voucherJson("501", "2", "admin");
        // Without RoomName the host is offered the blank whiteboard.
        v.getJSONObject("RoomInfo").remove("RoomName");
        // the doc server has the blank whiteboard's pages
        BackendServer.start().store().insert("classroom_rooms", new JSONObject().put("FileInfo",
                new JSONArray().put(new JSONObject().put("FileDir", "IdHYwoLGnCVXctW").put("PageNums", "10"))));
        ClassroomActivity activity = open(v);
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));

        activity.findViewById(R.id.container).findViewWithTag("menu_file").performClick();
        // Item 0 of the catalog is the blank whiteboard here.
        shadowOf(first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(0);
        ViewGroup board = activity.findViewById(R.id.graffiti_container);
        idleUntil(() -> board.getChildCount() == 1 && board.getChildAt(0).getWidth() > 0);
        GraffitiView canvas = (GraffitiView) board.getChildAt(0);
        drawAStroke(canvas);
        // The one stroke drawn is recorded on the blank board.
        assertEquals(1, canvas.mPathStackBackup.size());
        letTheRecordingRepliesLand();
    }

    /** The room's recording replies (GetRecordKey, then StartRecording) land while it is still open, not in the next case. */
    private static void letTheRecordingRepliesLand() throws InterruptedException {
        // Half a second of wall time, passed through idleUntil rather than a plain sleep.
        long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
    }

    /** A whiteboard command from the other member, ciphered as the app sends one. */
    private void sendWhiteboard(String command) throws Exception {
        // The plain command is wrapped with decryptSimple and then transcode before it is sent;
        // whiteboard() reads received commands by unwrapping with decryptWithKey and decryptFixed.
        mClient.sendMessageWithWB(DesUtils.transcode(DesCipher.decryptSimple(command)));
    }

    /** One stroke of one finger across the canvas. */
    private static void drawAStroke(View canvas) {
        long t = android.os.SystemClock.uptimeMillis();
        // All three events share the down time t; the stroke runs from (40, 40) to (120, 100) over
        // 40 ms.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 40, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 90, 70, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 100, 0));
    }

    /** A touch of one or two fingers: the first at (100, 100), the second at (secondX, 100). */
    private static MotionEvent twoFingers(int action, int count, float secondX) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the index, so pointer index 1 in the pointer-down action is the
            // second finger.
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? 100 : secondX;
            coords[i].y = 100;
        }
        long t = android.os.SystemClock.uptimeMillis();
        // After the pointer arrays come meta state, button state, precision 1 × 1, device, edge
        // flags, source and flags, all 0.
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A group message as the IM server sends it: header, then the text and its NUL. */
    private static byte[] groupPacket(String text) {
        // A NUL ends the text as the IM server sends it; the cases here pass ASCII text only.
        byte[] body = (text + "\0").getBytes();
        // toBytes fills the header with the total length, 2016106 and the body length; copyOf then
        // widens it to the full packet.
        byte[] packet = Arrays.copyOf(PacketHeader.toBytes(PacketHeader.HEADER_SIZE + body.length, 0, 2016106, body.length, 0, 0, 0, 0),
                PacketHeader.HEADER_SIZE + body.length);
        System.arraycopy(body, 0, packet, PacketHeader.HEADER_SIZE, body.length);
        return packet;
    }

    /** The first live command the other member received. */
    private String live() {
        for (String e : mOther) {
            try {
                // Strings that are not group entries fail to parse and are skipped.
                if ("live".equals(new JSONObject(e.substring(6)).getJSONObject("message").getString("type"))) return e;
            } catch (Exception notAGroupMessage) {
                // register and join events
            }
        }
        return null;
    }

    /** The first whiteboard command of that subcommand the other member received. */
    private JSONObject whiteboard(String subcommand) {
        for (String e : mOther) {
            try {
                JSONObject message = new JSONObject(e.substring(6)).getJSONObject("message");
                JSONObject wb = new JSONObject(DesCipher.decryptFixed(DesUtils.decryptWithKey(message.getString("body"))))
                        .getJSONObject("message").getJSONObject("whiteboard");
                if (subcommand.equals(wb.getString("subcommand"))) return wb;
            } catch (Exception notAWhiteboardCommand) {
                // chat, live or join events
            }
        }
        return null;
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Searches depth first, parent before children, so the outermost match wins.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = first(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aVoucherOlderThanHalfAnHourEndsTheClass() throws Exception {
        JSONObject v = voucherJson("501", "1", "learner");
        // 1801 seconds back puts the voucher one second past half an hour.
        v.put("Timestamp", v.getLong("Timestamp") - 1801);
        ClassroomActivity activity = open(v);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog tip = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        // In this dialog the expiry text is the title, not the message.
        assertEquals("课堂凭证已过期，请重新进入", ((TextView) tip.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        letTheRecordingRepliesLand();
    }

    /** A live command as another member receives it: IM layer deciphered, then the live layer. */
    private static JSONObject liveCommand(String event) throws Exception {
        JSONObject message = new JSONObject(event.substring(6)).getJSONObject("message");
        assertEquals("live", message.getString("type"));
        // A live body is unwrapped by decryptWithKey and then decoded by the live layer's
        // decodeChecksum.
        return new JSONObject(com.obnelor.talklive.easylive.crypto.DesCipher.decodeChecksum(DesUtils.decryptWithKey(message.getString("body"))));
    }

    private ClassroomActivity open(String room, String userId, String userName) throws Exception {
        return open(voucher(room, userId, userName));
    }

    /** The voucher's content, to be changed before {@link #open(JSONObject)}. */
    private static JSONObject voucherJson(String room, String userId, String userName) throws Exception {
        String url = voucher(room, userId, userName);
        // The voucher is a scheme, then ://, then Base64 of the JSON; everything after :// is
        // decoded.
        return new JSONObject(new String(Base64.getDecoder().decode(url.substring(url.indexOf("://") + 3)), "UTF-8"));
    }

    private ClassroomActivity open(JSONObject voucher) throws Exception {
        // Re-encodes the changed JSON under the eclass scheme, the form the activity reads.
        return open("eclass://" + Base64.getEncoder().encodeToString(voucher.toString().getBytes("UTF-8")));
    }

    private ClassroomActivity open(String voucher) {
        // The activity reads the voucher from the agreement extra.
        Intent intent = new Intent().putExtra("agreement", voucher);
        mController = Robolectric.buildActivity(ClassroomActivity.class, intent);
        // The theme is set before setup creates the views.
        mController.get().setTheme(R.style.ClassroomTheme);
        // setup creates, starts and resumes the activity and makes it visible.
        mController.setup();
        return mController.get();
    }

    /** The learner joins room 501 and the host opens the course file for both; returns the host's board. */
    private ViewGroup hostShowsTheCourseFile(ClassroomActivity activity) throws Exception {
        TextView members = activity.findViewById(R.id.tv_member_number);
        idleUntil(() -> members.getText().toString().equals("成员(1)"));
        join(501, 1, "learner", 2);
        idleUntil(() -> whiteboard("pageturn") != null); // the host hands the newcomer its open page
        activity.findViewById(R.id.container).findViewWithTag("menu_file").performClick();
        // Item 1 is the course file 31 of room 501.
        shadowOf(first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class)).performItemClick(1);
        ViewGroup board = activity.findViewById(R.id.graffiti_container);
        idleUntil(() -> board.getChildCount() == 1 && board.getChildAt(0).getWidth() > 0);
        return board;
    }

    /** The other member: registers and joins the room on its own IM client. */
    private void join(int room, int uid, String name, int type) throws Exception {
        mClient = new SocketClientAdapter(new Quiet() {
            public void OnReceiveGroupMessage(String msg) { mOther.add("group:" + msg); }
            public void OnRegister(int flag, int userId, String account) { mOther.add("register:" + flag); }
            public void OnJoinGroup(int flag, String group, String users) { mOther.add("join:" + users); }
        });
        mClient.registerForce(uid, name, type, "t");
        // Waits for register:0, a registration with flag 0, before joining.
        idleUntil(() -> find("register:0") != null);
        mClient.joinGroup(room, "eclass", uid);
        // join: is logged once the join reply arrives with the member list.
        idleUntil(() -> find("join:") != null);
    }

    /**
     * Does nothing on every callback, so each subclass overrides only what a case records.
     */
    private static class Quiet extends IMListener {
        public void OnReceiveGroupMessage(String msg) { }
        public void OnConnectionError(int error) { }
        public void OnRegister(int flag, int userId, String account) { }
        public void OnJoinGroup(int flag, String group, String users) { }
        public void OnUserJoinGroup(int userId, String account, String n, int t) { }
        public void OnUserLeaveGroup(int r, String account, String n, int t, int reason) { }
        public void OnGroupUserList(int flag, String group, String users) { }
        public void OnServerNotification(int code) { }
        public void onLockUserAccount(int userId, int t, int result) { }
        public void onError(int error) { }
    }

    private String find(String prefix) {
        for (String e : mOther) if (e.startsWith(prefix)) return e;
        return null;
    }

    /** The voucher as TaskItemClickListener gets it: the key call, then the room-entry form. */
    static String voucher(String roomId, String userId, String userName) throws Exception {
        // The key call authenticates with a fixed token.
        HttpURLConnection c = (HttpURLConnection) new URL("http://test.release.example/api/v1/livecourse/key/").openConnection();
        c.setRequestProperty("Authorization", "Token learner-token");
        String key = new JSONObject(read(c.getInputStream())).getJSONObject("detail").getString("key");
        c = (HttpURLConnection) new URL("http://live.release.example/room/enterroom").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Room 502 goes in as RoomType 2 and any other room as 3; user 2 is UserType 1, the host
        // in these cases, and others are 2.
        String form = "Key=" + key + "&RoomType=" + ("502".equals(roomId) ? 2 : 3) + "&RoomID=" + roomId + "&RoomTitle=t&UserType="
                + ("2".equals(userId) ? 1 : 2) + "&UserID=" + userId + "&UserName=" + URLEncoder.encode(userName, "UTF-8");
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(read(c.getInputStream())).getString("url");
    }

    private static String read(InputStream in) throws Exception {
        return new String(in.readAllBytes(), "UTF-8");
    }
}
