/*
 * Drives the admin console's history tab under Robolectric against the stub backend's Store. Each
 * test opens the console, switches to the history tab, waits for the named record in the
 * pull-to-refresh list and clicks it. What the click does depends on the record: a notice opens
 * its record page and can mail a report, a course opens its record page and then its material
 * detail, and a task whose transcoding failed raises a dialog that deletes it. Store is taken from
 * the login before each test, and the tests read it to check what the screens wrote.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.history.SuperActivityCourseNoticeDetail;
import com.ralrano.model.admin.history.SuperRecordCoursePager;
import com.ralrano.model.admin.history.SuperRecordNoticePager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The task records in the history tab, a record page with its report, and deleting a failed task. */
@RunWith(RobolectricTestRunner.class)
public class AdminHistoryTest {
    /**
     * Store handed back by AdminSession.login before each test; assertions read its tables to see
     * what the app sent.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    @After
    public void settle() throws Exception {
        AdminSession.settle();
    }

    @Test
    public void noticeRecordShowsReadersAndMailsTheReport() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.super_has_publish_listview)).getRefreshableView();
        // Records load asynchronously, so the looper is idled until the row exists; rowOf gives a
        // negative index while the row is absent.
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "元旦排班通知") >= 0);

        AdminSession.clickRow(records, AdminSession.rowOf(records, "name", "元旦排班通知"));
        // Under Robolectric the click only records the intent; the record page is then built from
        // that same intent so it receives the extras.
        Intent open = shadowOf(console).getNextStartedActivity();
        assertEquals(SuperRecordNoticePager.class.getName(), open.getComponent().getClassName());
        // The notice record travels to its page as the string extra detail_id, here the record
        // with id "2".
        assertEquals("2", open.getStringExtra("detail_id"));
        SuperRecordNoticePager record = Robolectric.buildActivity(SuperRecordNoticePager.class, open).setup().get();
        TextView read = record.findViewById(R.id.history_tab_hasread);
        // The read tab's label carries the reader count, so the wait ends once the single reader
        // has been bound.
        TestSupport.idleUntil(() -> read.getText().toString().contains("1"));

        AdminSession.tap(record.findViewById(R.id.history_export_report_btn));
        // The export is written to the report_exports table; exactly one row must appear, and its
        // email_list must hold the logged-in admin's address.
        TestSupport.idleUntil(() -> store.table("report_exports").length() == 1);
        assertEquals("admin@test.example", store.table("report_exports").getJSONObject(0).getString("email_list"));
    }

    @Test
    public void taskWhoseTranscodingFailedIsDeleted() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.super_has_publish_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "转码失败的课程") >= 0);

        AdminSession.clickRow(records, AdminSession.rowOf(records, "name", "转码失败的课程"));
        // A failed task opens no page; the click shows a dialog, and its single button confirms
        // the deletion.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        TestSupport.idleUntil(() -> store.byId("admin_tasks", 7) == null);
        // The task with id 7 must leave the store and then its row must leave the list, while
        // another record stays, so the list was reloaded and not simply emptied.
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "转码失败的课程") < 0);
        assertTrue(AdminSession.rowOf(records, "name", "元旦排班通知") >= 0);
    }

    @Test
    public void courseRecordShowsItsLearners() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.super_has_publish_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "新员工服务规范课程") >= 0);

        AdminSession.clickRow(records, AdminSession.rowOf(records, "name", "新员工服务规范课程"));
        Intent open = shadowOf(console).getNextStartedActivity();
        assertEquals(SuperRecordCoursePager.class.getName(), open.getComponent().getClassName());
        SuperRecordCoursePager record = Robolectric.buildActivity(SuperRecordCoursePager.class, open).setup().get();
        TextView title = record.findViewById(R.id.super_history_head_title);
        TextView finished = record.findViewById(R.id.history_tab_finish);
        TextView ongoing = record.findViewById(R.id.history_tab_underway);
        TextView unfetched = record.findViewById(R.id.history_tab_unfetch);
        // All four labels are waited on together, so no assertion runs against a partly bound
        // header; each tab label carries its count in parentheses.
        TestSupport.idleUntil(() -> title.getText().toString().equals("新员工服务规范课程") && finished.getText().toString().equals("已完成(1)")
                && ongoing.getText().toString().equals("进行中(1)") && unfetched.getText().toString().equals("未获取(1)"));
        assertEquals("张管理", ((TextView) record.findViewById(R.id.super_history_head_creator)).getText().toString());
        assertEquals("2027-01-10 23:59", ((TextView) record.findViewById(R.id.super_history_head_expire)).getText().toString());
        assertEquals("未开始(0)", ((TextView) record.findViewById(R.id.history_tab_unstart)).getText().toString());
        // The course record page has no expired tab, so the lookup must return null.
        assertNull(record.findViewById(R.id.history_tab_expired));

        AdminSession.tap(record.findViewById(R.id.super_history_head_check_btn));
        Intent detail = shadowOf(record).getNextStartedActivity();
        assertEquals(SuperActivityCourseNoticeDetail.class.getName(), detail.getComponent().getClassName());
        // The check button starts the material detail, whose list must hold exactly one section
        // whose row shows the material's title.
        ListView sections = Robolectric.buildActivity(SuperActivityCourseNoticeDetail.class, detail).setup().get().findViewById(R.id.list_view);
        assertEquals(1, sections.getCount());
        View row = sections.getAdapter().getView(0, null, sections);
        assertEquals("门店服务手册", ((TextView) row.findViewById(R.id.matrial_title)).getText().toString());
    }
}
