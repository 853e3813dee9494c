/*
 * Robolectric tests drive the admin console's history tab against a stub backend store that is set
 * up by a login before each test and settled after it. Each test builds the console activity, taps
 * the history tab and waits for seeded rows to load before acting. Screens the console opens are
 * obtained through AdminSession.startedFor, and their results are handed back with
 * AdminSession.deliver, so each step follows the order tap, start, deliver. One test searches and
 * then filters task records; the other opens a published tool's action window to edit it and then
 * delete it.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.history.SuperRecordFilterPager;
import com.ralrano.model.admin.history.SuperRecordSearchPager;
import com.ralrano.model.admin.history.ToolActionSelectWindow;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The history tab's filter and search of the task records, and editing and deleting a published tool. */
@RunWith(RobolectricTestRunner.class)
public class AdminHistoryListTest {
    /**
     * Kept from login so that the delete test can check the backing data as well as the list.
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

    /** The rows shown, each as "child_type:name". */
    private static List<String> rows(ListView list) {
        // Items that are not JSONObject are skipped, so the result can be shorter than getCount().
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (!(item instanceof JSONObject)) continue;
            JSONObject info = ((JSONObject) item).optJSONObject("child_info");
            // An item without child_info gives ":name", for example {"name":"X"} becomes ":X", so
            // that row fails any type-prefix check such as startsWith("newexam:").
            out.add((info == null ? "" : info.optString("child_type")) + ":" + ((JSONObject) item).optString("name"));
        }
        return out;
    }

    private static MPSSuperPager historyTab() throws InterruptedException {
        // setup() carries the activity through creation to the resumed state, so its views exist
        // before the tab is tapped.
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        return console;
    }

    @Test
    public void historyIsFilteredByTypeAndSearched() throws Exception {
        MPSSuperPager console = historyTab();
        ListView records = ((PullToRefreshListView) console.findViewById(R.id.super_has_publish_listview)).getRefreshableView();
        // The seeded notice must appear first, so that its later absence means it was filtered out
        // and not that it had not loaded yet.
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "元旦排班通知") >= 0);

        AdminSession.tap(console.findViewById(R.id.search_icon));
        // Robolectric only records the intent the console starts, so the search screen is built
        // from that intent.
        SuperRecordSearchPager search = Robolectric.buildActivity(SuperRecordSearchPager.class,
                shadowOf(console).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.titlebar_input_edit)).setText("服务");
        AdminSession.tap(search.findViewById(R.id.titlebar_right_btn));
        ListView found = search.findViewById(R.id.matrial_list);
        TestSupport.idleUntil(() -> rows(found).contains("survey:服务满意度调查"));
        assertTrue(rows(found).contains("course:新员工服务规范课程"));
        // A row passes if "服务" appears in either its type or its name, because each row is
        // "type:name".
        assertTrue(rows(found).stream().allMatch(r -> r.contains("服务")));

        AdminSession.tap(console.findViewById(R.id.chose));
        SuperRecordFilterPager filter = AdminSession.startedFor(console, SuperRecordFilterPager.class);
        // Selects the test-type option, then the filter_canle_tv button closes the filter screen.
        AdminSession.tap(filter.findViewById(R.id.filter_content_test_tv));
        AdminSession.tap(filter.findViewById(R.id.filter_canle_tv));
        AdminSession.deliver(console, filter);
        // Waiting for the notice to disappear shows that the filtered reload has finished before
        // the rows are checked.
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", "元旦排班通知") < 0);
        assertTrue(rows(records).contains("newexam:收银知识测试"));
        // Each remaining row must carry the newexam type.
        assertTrue(rows(records).stream().allMatch(r -> r.startsWith("newexam:")));
    }

    @Test
    public void toolHistoryEditAndDelete() throws Exception {
        MPSSuperPager console = historyTab();
        // Switches the tab to the published-tool records, which use a separate list.
        AdminSession.tap(console.findViewById(R.id.super_record_tool_switch_btn));
        ListView tools = ((PullToRefreshListView) console.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(tools, "name", "排班查询") >= 0);

        AdminSession.clickRow(tools, AdminSession.rowOf(tools, "name", "排班查询"));
        ToolActionSelectWindow actions = AdminSession.startedFor(console, ToolActionSelectWindow.class);
        AdminSession.tap(actions.findViewById(R.id.edit_btn));
        AdminSession.deliver(console, actions);
        SuperCreateHtmlPager editor = AdminSession.startedFor(console, SuperCreateHtmlPager.class);
        // The editor opens filled with the stored tool's URL and description.
        assertEquals("http://www.release.example/schedule.html",
                ((EditText) editor.findViewById(R.id.html_url_edit)).getText().toString());
        assertEquals("排班查询工具", ((EditText) editor.findViewById(R.id.html_description_edit)).getText().toString());
        AdminSession.deliver(console, editor);

        // The row index is looked up again because the list can change after the editor returns.
        AdminSession.clickRow(tools, AdminSession.rowOf(tools, "name", "排班查询"));
        actions = AdminSession.startedFor(console, ToolActionSelectWindow.class);
        AdminSession.tap(actions.findViewById(R.id.delete_btn));
        AdminSession.deliver(console, actions);
        // Confirms the deletion in the dialog that the delete action opened.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        // Moves the main looper's clock forward one second so that delayed posted tasks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> AdminSession.rowOf(tools, "name", "排班查询") < 0);
        // The tool with id 1 must also be gone from the store, not just from the list.
        assertNull(store.byId("admin_tools", 1));
        // The other tool stays, so exactly one tool was deleted.
        assertTrue(AdminSession.rowOf(tools, "name", "门店巡检表") >= 0);
    }
}
