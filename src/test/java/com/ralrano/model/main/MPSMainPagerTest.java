/*
 * Checks the main screen of a signed-in learner: its tab bar, badges, update dialog, daily alarm,
 * tool list and plugin page. Badges are located by walking the view tree (badgeWithText) or by
 * scanning a tab's siblings (badgeBeside), because they are added beside existing views. The QA
 * badge test edits the backend's relation rows, then pauses and resumes the screen to make it
 * reload. The leave-early test holds the store's lock so the tool click stays unanswered while the
 * screen is destroyed. It then checks that the late answer starts no page.
 */
package com.ralrano.model.main;

import static com.ralrano.model.login.BaseLoginPagerTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.create.SuperCreateHtmlSeePager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.R;
import com.ralrano.receivers.AlarmsReceiver;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import ralrano.core.component.BadgeView;

/** The main screen. Tabs, badges, update dialog, daily alarm; the tools tab opens the in-app page. */
@RunWith(RobolectricTestRunner.class)
public class MPSMainPagerTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Preferences.getEditor().clear().commit();
        // Every test begins with learner signed in on empty Preferences, since the main screen
        // loads that user's data.
        TestSupport.signIn("learner");
    }

    /**
     * Depth-first search for a visible BadgeView showing the given text. It returns null when
     * there is none, so callers can poll.
     */
    private static BadgeView badgeWithText(View v, String text) {
        if (v instanceof BadgeView && v.getVisibility() == View.VISIBLE && text.contentEquals(((BadgeView) v).getText())) {
            return (BadgeView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                BadgeView b = badgeWithText(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    /** The badge setTargetView put beside the tab, or null before it is placed. */
    private static BadgeView badgeBeside(View tab) {
        // The badge sits in the tab's own parent, so only the tab's siblings are searched.
        ViewGroup box = (ViewGroup) tab.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BadgeView) return (BadgeView) box.getChildAt(i);
        }
        return null;
    }

    private static boolean updateDialogShown() {
        // All shown dialogs are scanned, not just the latest, because another dialog may open
        // after the update dialog. A dialog counts only while it is still showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView m = d.findViewById(R.id.alert_message);
            if (d.isShowing() && m != null && m.getText().toString().startsWith("版本：2.0.0")) return true;
        }
        return false;
    }

    @Test
    public void showsTabsBadgesUpdateAndSetsAlarm() throws Exception {
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        // task, open class (the user may), Q&A, tools, mine
        assertEquals(5, ((ViewGroup) main.findViewById(R.id.bottom_layout)).getChildCount());

        // A badge showing 8 appears once the counts arrive, anywhere in the window.
        TestSupport.idleUntil(() -> badgeWithText(main.getWindow().getDecorView(), "8") != null);
        TestSupport.idleUntil(() -> updateDialogShown());

        // The screen saves the id of the alarm it scheduled under my_alarm_id.
        assertEquals(1260, Preferences.getInt("my_alarm_id", -1));
        // The next scheduled alarm's PendingIntent must target AlarmsReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmsReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void qaDotShowsAgainWhenANewAnswerComesAfterTheLastWasRead() throws Exception {
        ActivityController<MPSMainPager> screen = Robolectric.buildActivity(MPSMainPager.class).setup();
        View qaTab = screen.get().findViewById(R.id.qa_bar);
        // Relation 2: the learner's question has an unread answer.
        TestSupport.idleUntil(() -> badgeBeside(qaTab) != null && badgeBeside(qaTab).getVisibility() == View.VISIBLE);

        // Setting the relation's unread count to 0, then pausing and resuming, makes the screen
        // reload the count and hide the dot.
        store.byId("plane_relations", 2).put("new_messages_num", 0);
        screen.pause().resume();
        TestSupport.idleUntil(() -> badgeBeside(qaTab).getVisibility() == View.GONE);

        // A new unread answer after the dot was hidden must show it again on the next resume.
        store.byId("plane_relations", 2).put("new_messages_num", 1);
        screen.pause().resume();
        TestSupport.idleUntil(() -> badgeBeside(qaTab).getVisibility() == View.VISIBLE);
    }

    @Test
    public void toolTabOpensTheToolPageAndCountsTheClick() throws Exception {
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        click(main.findViewById(R.id.tool_bar));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Rows arrive asynchronously. The wait needs at least two rows after the headers, so
        // position headers + 1 is the second tool row.
        TestSupport.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);
        int position = list.getHeaderViewsCount() + 1;
        // performItemClick is given the row view built by the adapter, as a real tap on that row
        // would be.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        TestSupport.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(SuperCreateHtmlSeePager.class.getName(), page.getComponent().getClassName());
        assertEquals("http://test.release.example/tools/daily/", page.getStringExtra("html_url"));
        assertEquals("销售日报", page.getStringExtra("html_title"));
        // The click is reported to the backend as a tool_clicks row and raises tool 2's
        // click_count to 4.
        assertNotNull(store.find("tool_clicks", "tool", 2));
        assertEquals(4, store.byId("tools", 2).getInt("click_count"));
    }

    @Test
    public void leavingBeforeTheToolClickIsAnsweredOpensNothing() throws Exception {
        ActivityController<MPSMainPager> screen = Robolectric.buildActivity(MPSMainPager.class).setup();
        MPSMainPager main = screen.get();
        click(main.findViewById(R.id.tool_bar));
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getCount() >= list.getHeaderViewsCount() + 2);
        int position = list.getHeaderViewsCount() + 1;
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        synchronized (store) { // the backend answers under this lock, so the click report is unanswered while the user leaves
            list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
            // The screen is destroyed while the backend still cannot answer the click report.
            screen.pause().stop().destroy();
        }
        // After the lock is released, the backend records the click, showing the request was still
        // pending.
        TestSupport.idleUntil(() -> store.find("tool_clicks", "tool", 2) != null);
        Thread.sleep(500); // the answer reaches the main looper
        // Running the main looper delivers the late answer, which must not start the tool page.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void pluginPageGetsTheTokenAndUserEncoded() {
        // The token contains +, / and =, which must be percent-encoded in the URL.
        Preferences.putString("token", "a+b/c=");
        FornetPluginPager page = Robolectric.buildActivity(FornetPluginPager.class).setup().get();
        // The page loads the plugin URL with the token encoded as %2B, %2F and %3D and the user id
        // appended.
        assertEquals("http://plugin-order.example/?token=a%2Bb%2Fc%3D&ue_id=" + Preferences.getString("ue_id", ""),
                shadowOf((WebView) page.findViewById(R.id.plugin_list)).getLastLoadedUrl());
    }
}
