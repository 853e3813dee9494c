/*
 * Drives the app's notification and broadcast paths under Robolectric against the local backend.
 * Before each test, setUp reseeds that backend, clears Preferences and signs in the seeded
 * learner. The push tests post a notification through JPushInterface, fire its content intent and
 * run the main looper until an activity start is queued. Which screen starts depends on whether
 * one of the app's screens is reported as the top task. Other tests trigger the study alarm
 * through AlarmsReceiver, and send a connectivity broadcast so NetStateService sends a pending
 * progress ratio to the backend.
 */
package com.ralrano.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.services.NetStateService;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

/** A tapped push opens its screen, the study alarm posts its notification, reconnecting resends. */
@RunWith(RobolectricTestRunner.class)
public class PushAndAlarmTest {
    private Store store;
    private Application app;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        // Preferences are wiped after the store reset and before signIn, so each test starts from
        // only the seeded user's login state.
        Preferences.getEditor().clear().commit();
        TestSupport.signIn("learner");
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the first posted notification is tapped, so each test calls this once. The wait uses
     * peek, which leaves the queued start in place for the caller to take with
     * getNextStartedActivity.
     */
    private void tapPush(String extras) throws Exception {
        JPushInterface.showNotification(app, "新消息", "您有一条新资讯", extras);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        shown.contentIntent.send();
        TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void tappedPushInBackgroundOpensTheScreenItsTypeNames() throws Exception {
        // With no running task set, the tap of a news push with id 301 opens the news detail
        // directly, carrying the id as news_id and the news_re_start flag.
        tapPush("{\"type\":\"news\",\"id\":301}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MPSNewsDetailPager.class.getName(), next.getComponent().getClassName());
        assertEquals(301, next.getIntExtra("news_id", 0));
        assertTrue(next.getBooleanExtra("news_re_start", false));
    }

    @Test
    public void tappedPushInFrontAsksFirst() throws Exception {
        // The main pager of this package is reported as the top activity, so the tap opens the
        // confirmation alert instead of the target screen. The alert gets the running screen's
        // simple class name and the raw push extras.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app.getPackageName(), MPSMainPager.class.getName());
        shadowOf(am).setTasks(Collections.singletonList(top));

        tapPush("{\"type\":\"task\",\"is_msg\":false}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GikooJPushAlert.class.getName(), next.getComponent().getClassName());
        assertEquals("MPSMainPager", next.getStringExtra("running_name"));
        assertEquals("task", new JSONObject(next.getStringExtra("jpush_info")).getString("type"));
    }

    @Test
    public void examResultPushWithoutScoreShowsNoScoreLine() throws Exception {
        // The extras carry show_score but no score field, so the message must equal the passed
        // text resource alone.
        Intent intent = new Intent(app, GikooJPushAlert.class).putExtra("jpush_info",
                "{\"type\":\"newexamresult\",\"exam_name\":\"门店考试\",\"is_passed\":true,\"show_score\":true,\"show_pass\":true}");
        Robolectric.buildActivity(GikooJPushAlert.class, intent).setup();
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.alert_message);
        assertEquals(app.getString(ralrano.core.R.string.test_task_passed), message.getText().toString());
    }

    @Test
    public void alarmPostsStudyNotificationAndRingsAgainTomorrow() throws Exception {
        // An alarm id is stored first. The receiver posts its notification asynchronously, hence
        // the wait until exactly one exists. The text must give a count of tasks in progress and
        // one task title, and the next scheduled alarm must target AlarmsReceiver again.
        Preferences.putInt("my_alarm_id", 1260);
        new AlarmsReceiver().onReceive(app, new Intent(AlarmsReceiver.ACTION_ALARM_RECEIVER));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestSupport.idleUntil(() -> shadowOf(nm).size() == 1);
        String text = shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(text, text.matches("您有\\d+个学习任务进行中，如「.+」，快去学习吧！"));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void reconnectResendsPendingRatio() throws Exception {
        // The service is created first so it is running when the connectivity broadcast arrives.
        Robolectric.buildService(NetStateService.class).create();
        // The ratio waits in the ratio_cache prefs. The wait ends when that file is empty, and
        // then plan 101 in the backend must show ratio 100 on the second entry of the nested
        // content list of its first section.
        NetStateService.putPendingRatio("10112", 100);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> app.getSharedPreferences("ratio_cache", Context.MODE_PRIVATE).getAll().isEmpty());
        JSONObject chapter = store.byId("learner_plans", 101).getJSONArray("content").getJSONObject(0)
                .getJSONObject("content").getJSONArray("content").getJSONObject(1);
        assertEquals(100, chapter.getInt("ratio"));
    }
}
