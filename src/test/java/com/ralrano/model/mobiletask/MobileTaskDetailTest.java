/*
 * Tests the mobile task detail screen and the work preview it opens, against the stub backend. A
 * helper builds the detail intent as the task tab would: it parses a plan row into
 * LearnRecordEntity.Results, and the mobile task id is put into content[0].content.id. That id
 * decides which works the stub serves and whether the edit bar appears. The tests check the
 * learner's own work, the liked list and its preview launch, the initial shown for an author with
 * no icon, and that the editor is opened with the task and user-task ids.
 */
package com.ralrano.model.mobiletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrano.modules.LearnRecordEntity;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A mobile task's detail with the learner's own work and the most-liked works, each opening a preview. */
@RunWith(RobolectricTestRunner.class)
public class MobileTaskDetailTest {

    @Before
    public void login() throws Exception {
        // The return value is ignored; the call is made only so the stub backend is in place
        // before any screen loads.
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        // The account name is stored alongside the token and user id.
        Preferences.putString("account_name", "learner");
    }

    /** Opens the detail as the task tab does: the plan row parsed into LearnRecordEntity.Results. */
    private static MPSMobileTaskDetailPager open(int mobileTaskId, boolean canEdit) {
        // Two ids matter in this row: mobileTaskId goes into content[0].content.id, and 1071 is
        // the content entry's own id, which the edit test later expects as usertaskId.
        String row = "{\"id\":107,\"task\":2107,\"title\":\"随手拍\",\"release_time\":\"2026-12-07T09:00:00\",\"content\":"
                + "[{\"id\":1071,\"content\":{\"id\":" + mobileTaskId + ",\"creator\":\"管理员\",\"description\":\"拍下陈列\"}}]}";
        // Gson builds the same Results object the task tab would pass, so the detail reads the
        // extra as it would in the app.
        LearnRecordEntity.Results results = new Gson().fromJson(row, LearnRecordEntity.Results.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSMobileTaskDetailPager.class)
                .putExtra("mCanEdit", canEdit).putExtra("ratio_task_id", "107").putExtra("results", results);
        return Robolectric.buildActivity(MPSMobileTaskDetailPager.class, intent).setup().get();
    }

    @Test
    public void mineAndLikedTabsShowTheWorksAndOpenTheirPreview() throws Exception {
        MPSMobileTaskDetailPager detail = open(1, false);
        View mine = detail.findViewById(R.id.rl_mine);
        TestSupport.idleUntil(() -> mine.getVisibility() == View.VISIBLE);
        // The credit text comes from the stub's review of task 1's own work.
        assertTrue(((TextView) detail.findViewById(R.id.plantask_credit)).getText().toString().contains("陈列再整齐些"));

        Thread.sleep(600);
        detail.findViewById(R.id.ll_good_layout).performClick();
        ListView liked = detail.findViewById(R.id.plantask_good_list);
        // Task 1 has two liked works in the stub; the list gets its adapter only after the liked
        // tab is tapped.
        TestSupport.idleUntil(() -> liked.getAdapter() != null && liked.getAdapter().getCount() == 2);

        liked.performItemClick(liked.getChildAt(0), 0, 0);
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(MobileTaskNewPreviewPager.class.getName(), started[0].getComponent().getClassName());
        // net_conf is the work serialized as JSON, so the check looks for the work's text inside
        // it.
        assertTrue(started[0].getStringExtra("net_conf").contains("入口处的陈列"));
    }

    @Test
    public void aWorkWhoseAuthorHasNoIconShowsTheAuthorsInitial() throws Exception {
        String conf = "{\"cover\": {\"authorIcon\": \"\", \"authorName\": \"管理员\", \"title\": \"门店陈列\"}, \"result\": []}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileTaskNewPreviewPager.class).putExtra("net_conf", conf);
        org.robolectric.android.controller.ActivityController<MobileTaskNewPreviewPager> vc = Robolectric.buildActivity(MobileTaskNewPreviewPager.class, intent);
        // The preview is an AppCompat screen, so an AppCompat theme is set before setup, as a
        // manifest entry would set it.
        vc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MobileTaskNewPreviewPager preview = vc.setup().get();
        assertEquals("管理员", ((TextView) preview.findViewById(R.id.tab_mine_username)).getText().toString());
        // With authorIcon empty, the icon text shows the first character of authorName.
        assertEquals("管", ((TextView) preview.findViewById(R.id.tab_mine_icon_tv)).getText().toString());
    }

    @Test
    public void aPendingTaskOffersTheEditBarThatOpensTheEditor() throws Exception {
        MPSMobileTaskDetailPager detail = open(401, true);
        ListView liked = detail.findViewById(R.id.plantask_good_list);
        TestSupport.idleUntil(() -> liked.getAdapter() != null && liked.getAdapter().getCount() == 1);
        // For task 401 with editing allowed, the tab strip is hidden, leaving only the liked list
        // with one work.
        assertEquals(View.GONE, detail.findViewById(R.id.slidingTabStrip).getVisibility());

        Thread.sleep(600); // past the app's double-tap guard
        detail.findViewById(R.id.rl_bottom).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(MobileTaskNewEditPager.class.getName(), edit.getComponent().getClassName());
        // taskId is the mobile task id from content[0].content.id, and usertaskId is the content
        // entry's id, 1071.
        assertEquals("401", edit.getStringExtra("taskId"));
        assertEquals("1071", edit.getStringExtra("usertaskId"));
    }
}
