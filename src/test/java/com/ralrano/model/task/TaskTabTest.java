/*
 * Tests MPSTaskFragment hosted in a bare FragmentActivity against the backend store, plus the
 * listener handling of MPSTaskFragmentForHomeinns. login signs in user 1 before each test; openTab
 * commits the fragment and waits until 新员工入职学习 is listed. titles, group and child read the list
 * adapter's JSON groups so that tests can find rows by title instead of by position. Tests tap
 * status tabs, favourite icons and child rows, then wait on the list or on store rows, or check
 * the intent or dialog a tap produced. Some edit store rows before openTab so that the first load
 * already returns them.
 */
package com.ralrano.model.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrano.listeners.OnSingleTaskChangedListener;
import com.ralrano.model.applysystem.TaskAttendPager;
import com.ralrano.model.livecourse.CoursVideoPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The task tab (lists, status tabs, favourites) and opening an item by its type. */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    /**
     * Shared with the screen through the backend; tests change rows here before openTab to shape
     * what the tab loads.
     */
    private Store store;
    /**
     * host and root are set by openTab and are null until it runs.
     */
    private FragmentActivity host;
    private View root;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        Preferences.putString("ue_id", "1");
        // Done by MPSApplication.initSDK once the privacy consent is given, before any tab shows.
        com.ralrano.app.MPSApplication.initImageLoader(org.robolectric.RuntimeEnvironment.getApplication());
    }

    /** MPSMainPager shows the task tab as its first page; here it sits in a plain activity. */
    private void openTab() throws Exception {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new MPSTaskFragment()).commitNow();
        root = host.getSupportFragmentManager().getFragments().get(0).getView();
        // 新员工入职学习 is an ongoing plan, so its presence shows the default tab's first load is done.
        TestSupport.idleUntil(() -> titles().contains("新员工入职学习"));
    }

    private ExpandableListView list() {
        return ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        ExpandableListAdapter a = list().getExpandableListAdapter();
        // Empty while the adapter is still null; each group is a JSONObject, and a missing title
        // reads as an empty string.
        for (int i = 0; a != null && i < a.getGroupCount(); i++) out.add(((JSONObject) a.getGroup(i)).optString("title"));
        return out;
    }

    private int group(String title) {
        // -1 when no group has that title; callers use the result straight as a group index.
        return titles().indexOf(title);
    }

    private View child(int group, int child) {
        // Builds a fresh child view with no convertView, so its click listeners are bound for
        // exactly that group and child.
        return list().getExpandableListAdapter().getChildView(group, child, false, null, list());
    }

    @Test
    public void listsOngoingPlansAndSwitchesTabsAndCollects() throws Exception {
        openTab();
        // The default tab shows ongoing plans only, and message tasks are left to the Mine tab.
        assertFalse("finished plans are not in the ongoing tab", titles().contains("服务礼仪"));
        assertFalse("message tasks belong to the Mine tab", titles().contains("门店消息：春节值班安排"));

        Thread.sleep(600);
        // tab2 is the finished tab; once 服务礼仪 shows, it must be the only title.
        root.findViewById(R.id.task_tab2_tv).performClick();
        TestSupport.idleUntil(() -> titles().contains("服务礼仪"));
        assertEquals(1, titles().size());

        Thread.sleep(600);
        // Back to the ongoing tab, waiting for its list before looking up a group.
        root.findViewById(R.id.task_tab1_tv).performClick();
        TestSupport.idleUntil(() -> titles().contains("新员工入职学习"));
        int g = group("安全操作进阶");
        View row = list().getExpandableListAdapter().getGroupView(g, false, null, list());
        // Tapping the favourite icon on the 安全操作进阶 group must set collect to 1 on learner_plans
        // row 109.
        row.findViewById(R.id.group_favorite_status).performClick();
        TestSupport.idleUntil(() -> store.byId("learner_plans", 109).optInt("collect") == 1);
    }

    @Test
    public void uncollectingTheLastFavouriteShowsTheEmptyFavouritesText() throws Exception {
        openTab();
        Thread.sleep(600);
        // tab4 lists favourites, which at first hold only 安全知识考试.
        root.findViewById(R.id.task_tab4_tv).performClick();
        TestSupport.idleUntil(() -> titles().equals(java.util.Collections.singletonList("安全知识考试")));
        Thread.sleep(600);
        list().getExpandableListAdapter().getGroupView(0, false, null, list())
                .findViewById(R.id.group_favorite_status).performClick();
        // Removing the last favourite does not empty the adapter; one placeholder group flagged
        // is_empty takes its place.
        TestSupport.idleUntil(() -> ((JSONObject) list().getExpandableListAdapter().getGroup(0)).optBoolean("is_empty"));
        JSONObject empty = (JSONObject) list().getExpandableListAdapter().getGroup(0);
        // The placeholder also carries is_error, which must stay false, and the text to show for
        // an empty favourites list.
        assertFalse("not a network error", empty.optBoolean("is_error"));
        assertEquals("试试收藏，回头再找很方便~", empty.optString("txt"));
    }

    @Test
    public void aFinishedDependencyInTheListDoesNotBlockItsTask() throws Exception {
        // The exam plan 安全操作进阶 depends on is finished; both are in the favourites.
        store.byId("learner_plans", 102).put("ratio", 100).put("status", 3);
        // Collecting row 109 puts 安全操作进阶 next to its finished exam in the favourites tab.
        store.byId("learner_plans", 109).put("collect", 1);
        openTab();
        Thread.sleep(600);
        root.findViewById(R.id.task_tab4_tv).performClick();
        TestSupport.idleUntil(() -> titles().contains("安全操作进阶") && titles().contains("安全知识考试"));
        Thread.sleep(600);
        int g = group("安全操作进阶");
        // performItemClick at the group's flat position acts as a tap on the group row; the group
        // expands only when nothing blocks the task.
        list().performItemClick(null, list().getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), 0);
        assertTrue("the task opens", list().isGroupExpanded(g));
    }

    /** Records the task changes the shared proxy hands to this tab. */
    public static class RecordingHomeinnsTab extends MPSTaskFragmentForHomeinns {
        /**
         * Task ids in the order they arrive.
         */
        final List<String> changed = new ArrayList<>();

        @Override
        public void onSingleTaskChanged(String taskId) {
            changed.add(taskId);
        }
    }

    /**
     * Each call builds a new tab inside the given controller's activity; commitNow ensures it is
     * attached when this returns.
     */
    private RecordingHomeinnsTab openHomeinnsTab(ActivityController<FragmentActivity> c) {
        FrameLayout box = new FrameLayout(c.get());
        box.setId(View.generateViewId());
        c.get().setContentView(box);
        RecordingHomeinnsTab tab = new RecordingHomeinnsTab();
        c.get().getSupportFragmentManager().beginTransaction().add(box.getId(), tab).commitNow();
        return tab;
    }

    @Test
    public void aDestroyedHomeinnsTabLeavesAnotherOneListening() throws Exception {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        openHomeinnsTab(first);
        RecordingHomeinnsTab second = openHomeinnsTab(Robolectric.buildActivity(FragmentActivity.class).setup());
        // Destroying the first tab's activity runs its teardown while the second is still alive.
        first.pause().stop().destroy();
        ((OnSingleTaskChangedListener) MPSTaskFragmentForHomeinns.listeners.getListener()).onSingleTaskChanged("101");
        assertEquals(Collections.singletonList("101"), second.changed);
    }

    @Test
    public void itemOpensByTypeAndOrderControlBlocksLaterChapters() throws Exception {
        openTab();
        Thread.sleep(600); // a tap within 0.5 s of the last one (another test's too) is dropped as a double tap
        // The enrolment item opens the enrolment screen; the live-course item its info screen.
        child(group("储备干部培训班报名"), 0).findViewById(R.id.child_course_title).performClick();
        // task_id and apply_system_id come from the enrolment item of the 储备干部培训班报名 group.
        Intent attend = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskAttendPager.class.getName(), attend.getComponent().getClassName());
        assertEquals("1051", attend.getStringExtra("task_id"));
        assertEquals("901", attend.getStringExtra("apply_system_id"));
        Thread.sleep(600);
        child(group("新品知识直播"), 0).findViewById(R.id.child_course_title).performClick();
        // The live-course item opens CoursVideoPager with its live_course_id, not the classroom.
        Intent live = shadowOf(host).getNextStartedActivity();
        assertEquals(CoursVideoPager.class.getName(), live.getComponent().getClassName());
        assertEquals("301", live.getStringExtra("live_course_id"));

        // A course shows its outline.
        Thread.sleep(600);
        child(group("新员工入职学习"), 0).findViewById(R.id.child_course_info).performClick();
        // The outline dialog fills after a request, so it is polled until outline_name shows the
        // course name.
        TestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View name = d == null ? null : d.findViewById(R.id.outline_name);
            return name != null && "企业文化与制度".equals(((TextView) name).getText().toString());
        });

        // The course plan is ordered: chapter 3 waits for chapter 2, which is not finished.
        Thread.sleep(600);
        child(group("新员工入职学习"), 2).findViewById(R.id.child_chapter_layout).performClick();
        // The warning names the unfinished chapter 企业文化视频, and the tap starts no activity.
        Dialog warn = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warn.findViewById(ralrano.core.R.id.alert_message)).getText().toString()
                .contains("企业文化视频"));
        assertNull("nothing opens", shadowOf(host).getNextStartedActivity());
    }
}
