package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.history.SuperRecordNoticePager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5: the task records in the history tab, a record page with its report, and deleting a failed task. */
@RunWith(RobolectricTestRunner.class)
public class AdminHistoryTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    @Test
    public void noticeRecordShowsReadersAndMailsTheReport() throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.super_has_publish_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "元旦排班通知") >= 0);

        AdminSession.clickRow(records, AdminSession.rowOf(records, "name", "元旦排班通知"));
        Intent open = shadowOf(console).getNextStartedActivity();
        assertEquals(SuperRecordNoticePager.class.getName(), open.getComponent().getClassName());
        assertEquals("2", open.getStringExtra("detail_id"));
        SuperRecordNoticePager record = Robolectric.buildActivity(SuperRecordNoticePager.class, open).setup().get();
        TextView read = record.findViewById(R.id.history_tab_hasread);
        TestSupport.idleUntil(() -> read.getText().toString().contains("1"));

        AdminSession.tap(record.findViewById(R.id.history_export_report_btn));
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
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        TestSupport.idleUntil(() -> store.byId("admin_tasks", 7) == null);
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "转码失败的课程") < 0);
        assertTrue(AdminSession.rowOf(records, "name", "元旦排班通知") >= 0);
    }
}
