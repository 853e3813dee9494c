/*
 * Drives the manager's mobile-task list and the SD-card chooser as Robolectric activities, with a
 * stub backend behind the list and a fake media index behind the chooser. The list tests store an
 * admin token, build MPSMobileTaskPager and read its rows as JSONObjects through the
 * HeaderViewListAdapter that the pull-to-refresh list puts around its own adapter. Pages arrive
 * asynchronously, so every check first waits in TestSupport.idleUntil. The chooser tests mark
 * external storage as mounted, write real files under it and register them with FakeMediaStore.
 * They then open SDCardFileChoosePager with max_select and auto_callback extras, tap groups and
 * cells, and read the beans returned under selected_media.
 */
package com.ralrano.model.mobiletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.ralrano.model.admin.history.SuperRecordMobileTaskPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The manager's list of mobile tasks, and the SD-card file chooser the admin screens use. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MobileTaskManagerTest {

    @Test
    public void listsMobileTasksNewestFirstAndOpensTheirRecord() throws Exception {
        // Only the backend's own data is used here, so the list is expected to settle at exactly
        // two rows.
        TestSupport.backend();
        // Stored before the activity is built, because setup() runs onCreate and onResume and the
        // first page request is made from there.
        Preferences.putString("token", "admin-token");
        MPSMobileTaskPager pager = Robolectric.buildActivity(MPSMobileTaskPager.class).setup().get();
        // The pull-to-refresh view wraps a plain ListView. Once its header is added, that
        // ListView's adapter is a HeaderViewListAdapter, so the wait checks the type before
        // casting.
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        JSONObject first = (JSONObject) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals("新品上架随手拍", first.optString("name"));

        // List positions count header rows first, so the first task sits at position
        // getHeaderViewsCount(). With one header, that is position 1; position 0 would be the pull
        // header.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        // The tap starts the record screen without asking for a result, so it shows up as a plain
        // started activity carrying the row's id as detail_id.
        Intent record = shadowOf(pager).getNextStartedActivity();
        assertEquals(SuperRecordMobileTaskPager.class.getName(), record.getComponent().getClassName());
        assertEquals("2", record.getStringExtra("detail_id"));
    }

    @Test
    public void stoppingAtTheEndAgainWhileAPageLoadsAddsNoRowTwice() throws Exception {
        // The backend starts with two plans; adding ids 3 to 15 makes 15 in all. A first page of
        // 10 then leaves 5 for the next page.
        com.ralrano.stub.backend.Store store = TestSupport.backend().store();
        for (int i = 3; i <= 15; i++) {
            // Each plan gets a start_time built from its own id, so no two plans start at the same
            // time.
            store.insert("mobiletask_plans", new JSONObject().put("id", i).put("name", "巡店拍照 " + i)
                    .put("start_time", String.format("2026-11-%02dT09:00:00", i)).put("finish_rate", "0").put("creater", "admin").put("status", 1));
        }
        Preferences.putString("token", "admin-token");
        MPSMobileTaskPager pager = Robolectric.buildActivity(MPSMobileTaskPager.class).setup().get();
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 10);
        // The pager's scroll listener is read from AbsListView's private mOnScrollListener field,
        // so the test can call it exactly as a real scroll would.
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        // The end of the list is on screen; it stops there three times before the next page has come back.
        scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
        // Each idle stop at the end could ask for the next page. The assertions below check that
        // three stops still add the remaining 5 rows only once.
        for (int i = 0; i < 3; i++) {
            scroll.onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Reaching 15 rows shows that one page came back. The sleep and the second idle give any
        // later duplicate response time to land before counting.
        TestSupport.idleUntil(() -> rows.getCount() >= 15);
        Thread.sleep(500);
        TestSupport.idleUntil(() -> true);
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (int i = 0; i < rows.getCount(); i++) ids.add(((JSONObject) rows.getItem(i)).getInt("id"));
        // A set of 15 distinct ids together with a row count of 15 proves that no row is missing
        // and none is doubled.
        assertEquals(15, ids.size());
        assertEquals(15, rows.getCount());
    }

    @Test
    public void chooserGroupsFilesByFolderAndReturnsTheChosenOnes() throws Exception {
        // The chooser checks the storage state, so it is set before the activity scans.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore media = FakeMediaStore.install();
        for (String p : new String[]{"DCIM/Camera/a.jpg", "DCIM/Camera/b.jpg", "Pictures/Shop/c.jpg"}) {
            File f = new File(Environment.getExternalStorageDirectory(), p);
            f.getParentFile().mkdirs();
            try (FileOutputStream os = new FileOutputStream(f)) {
                // Each file is a real 40x30 JPEG, so it exists on disk and decodes as an image.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
            }
            media.add(f, "image/jpeg", 0);
        }
        // With auto_callback false, the result is only returned when the finish button is tapped,
        // which is how this test collects it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardFileChoosePager.class)
                .putExtra("max_select", 2).putExtra("auto_callback", false);
        SDCardFileChoosePager chooser = Robolectric.buildActivity(SDCardFileChoosePager.class, intent).setup().get();
        GridView groups = chooser.findViewById(R.id.sdcard_group_grid);
        // The three files lie in two folders, Camera with two files and Shop with one, so two
        // groups are expected.
        TestSupport.idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);

        // The test does not fix the group order, so it finds the Camera group's index from item
        // 0's folder.
        int camera = "Camera".equals(((com.ralrano.modules.SDCardGroupBean) groups.getAdapter().getItem(0)).getFolder()) ? 0 : 1;
        // No row view is passed; only the position and id pick the group.
        groups.performItemClick(null, camera, camera);
        GridView files = chooser.findViewById(R.id.sdcard_child_grid);
        assertEquals(2, files.getAdapter().getCount());
        Thread.sleep(600);
        // getView builds a fresh cell for the second file, and tapping its image selects that
        // file. The sleep before it clears the 0.5 s double-tap window.
        files.getAdapter().getView(1, null, files).findViewById(R.id.sdcard_child_image).performClick();

        Thread.sleep(600);
        chooser.findViewById(R.id.choose_finish_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        ArrayList<SDCardChildBean> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("selected_media");
        // Only one file was tapped, so exactly one bean comes back, even though max_select allows
        // two.
        assertEquals(1, chosen.size());
        assertEquals("Camera", chosen.get(0).getFolder());
    }

    @Test
    public void chooserListsTheFilesWhenAnImageHasNoPathInTheIndex() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore media = FakeMediaStore.install();
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/a.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        media.add(f, "image/jpeg", 0);
        // Adds an index entry in Camera that has no file path next to the real a.jpg.
        media.addWithoutPath("Camera");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardFileChoosePager.class)
                .putExtra("max_select", 1).putExtra("auto_callback", true);
        SDCardFileChoosePager chooser = Robolectric.buildActivity(SDCardFileChoosePager.class, intent).setup().get();
        GridView groups = chooser.findViewById(R.id.sdcard_group_grid);
        TestSupport.idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 1);
        // The Camera group counts only a.jpg, so the entry without a path does not inflate its
        // size.
        assertEquals(1, ((com.ralrano.modules.SDCardGroupBean) groups.getAdapter().getItem(0)).getSize());
    }

    @Test
    public void chooserGivesSameNamedVideosInTwoFoldersTheirOwnThumbnails() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FakeMediaStore media = FakeMediaStore.install();
        for (String p : new String[]{"DCIM/Camera/VID_0001.mp4", "Pictures/WeiXin/VID_0001.mp4"}) {
            File f = new File(Environment.getExternalStorageDirectory(), p);
            f.getParentFile().mkdirs();
            // Empty files are enough here, because only each file's path and index entry are used.
            new FileOutputStream(f).close();
            media.add(f, "video/mp4", 12000);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SDCardFileChoosePager.class)
                .putExtra("max_select", 2).putExtra("auto_callback", false);
        SDCardFileChoosePager chooser = Robolectric.buildActivity(SDCardFileChoosePager.class, intent).setup().get();
        GridView groups = chooser.findViewById(R.id.sdcard_group_grid);
        TestSupport.idleUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        GridView files = chooser.findViewById(R.id.sdcard_child_grid);
        // Picks the first cell of each group in turn. Both selections must survive the group
        // switch for two beans to come back.
        for (int g = 0; g < 2; g++) {
            groups.performItemClick(null, g, g);
            Thread.sleep(600);
            files.getAdapter().getView(0, null, files).findViewById(R.id.sdcard_child_image).performClick();
        }

        Thread.sleep(600);
        chooser.findViewById(R.id.choose_finish_btn).performClick();
        ArrayList<SDCardChildBean> chosen = shadowOf(chooser).getResultIntent().getParcelableArrayListExtra("selected_media");
        assertEquals(2, chosen.size());
        // Both videos are named VID_0001.mp4, so differing thumbnail paths show that each
        // thumbnail is tied to its folder and not only to its file name.
        assertNotEquals(chosen.get(0).getThumbPath(), chosen.get(1).getThumbPath());
    }
}
