/*
 * Robolectric tests for the open-class screens, checked against the backend's Store. They cover
 * the tab fragment's newest, liked and category lists, the course detail page with its catalogue
 * and collect button, removal in the collection's edit mode, chapter progress, and a document
 * chapter opened offline. Each test builds activities, waits with TestSupport.idleUntil until
 * asynchronous loads reach the list adapters, and then clicks views. Results are read either from
 * the shown rows, through the classes and firstName helpers, or from the sb_records rows the Store
 * holds. Two tests set http.proxyPort to 1 so that requests fail and only kept lists or stored
 * pages can be shown.
 */
package com.ralrano.model.openclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ralrano.app.MPSApplication;
import com.ralrano.model.main.TabOpenFragment;
import com.ralrano.model.media.MPSJZVideoPlayerStandard;
import com.ralrano.model.media.MPSPDFImgPager;
import com.ralrano.model.media.MPSVideoPlayerPager;
import com.ralrano.modules.SBCollectEntity;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Open classes: the newest list, detail with catalogue and collect, the collection with remove. */
@RunWith(RobolectricTestRunner.class)
public class OpenClassTest {
    /**
     * Backend data read after actions to see what the server side recorded, such as collect flags
     * and progress ratios; it is refreshed before every test.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        // The backend is fetched first so its store is ready, then the session keys that the
        // screens send with their requests are written.
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
        // Initialises the app's image loader on the Robolectric application before any screen that
        // binds covers is built.
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
    }

    /**
     * Counts only the CollectResults items in the adapter and skips items of any other type; for
     * example, items [other, A, B] give 2.
     */
    private static int classes(ListView list) {
        int n = 0;
        // The adapter null check is part of the loop condition, so a list whose adapter is not set
        // yet counts 0 instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SBCollectEntity.CollectResults) n++;
        }
        return n;
    }

    /**
     * Name of the first CollectResults item, or null when there is no adapter or no such item;
     * callers treat null as "not loaded yet".
     */
    private static String firstName(ListView list) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof SBCollectEntity.CollectResults) return ((SBCollectEntity.CollectResults) item).getName();
        }
        return null;
    }

    @Test
    public void newListShowsTheNewestClassFirst() throws Exception {
        // A plain FragmentActivity hosts the tab fragment in its content view, and commitNow
        // attaches it synchronously so its views exist before the waiting starts.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        // The pull-to-refresh view is only unwrapped to its inner ListView once it has been found.
        TestSupport.idleUntil(() -> host.findViewById(R.id.refresh_listview) != null);
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.refresh_listview)).getRefreshableView();
        // The list fills asynchronously, so this waits for a course row before checking which
        // course comes first.
        TestSupport.idleUntil(() -> firstName(list) != null);
        assertEquals("咖啡豆的产地", firstName(list));
    }

    /** The list of the open-class tab of the given course type, once its page is built. */
    private static ListView tab(FragmentActivity host, int type) {
        // Returns the refreshable list of the SBCourseFragment whose COURSE_TYPE argument matches
        // and whose view exists; it stays null until that page is built, so callers poll it.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            // The && order means getArguments is read only for a SBCourseFragment with a created
            // view.
            if (f instanceof SBCourseFragment && f.getView() != null && f.getArguments().getInt(SBCourseFragment.COURSE_TYPE) == type)
                return ((PullToRefreshListView) f.getView().findViewById(R.id.refresh_listview)).getRefreshableView();
        }
        return null;
    }

    @Test
    public void eachTabShowsItsOwnListWhenTheListIsRefused() throws Exception {
        // The controller is kept so this first visit's lifecycle can be driven down afterwards.
        ActivityController<FragmentActivity> visit = Robolectric.buildActivity(FragmentActivity.class).setup();
        visit.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        // Both the newest and the liked tab must show rows before teardown, so each has a list of
        // its own to keep.
        TestSupport.idleUntil(() -> tab(visit.get(), SBCourseFragment.COURSE_TYPE_LIKE) != null
                && firstName(tab(visit.get(), SBCourseFragment.COURSE_TYPE_NEW)) != null
                && firstName(tab(visit.get(), SBCourseFragment.COURSE_TYPE_LIKE)) != null);
        visit.pause().stop().destroy(); // the tabs store their lists

        System.setProperty("http.proxyPort", "1"); // no network: the list request fails (the next set-up points it back)
        // A fresh activity and a new fragment; with requests failing, the names checked below can
        // only come from the lists the tabs kept.
        FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        TestSupport.idleUntil(() -> tab(again, SBCourseFragment.COURSE_TYPE_LIKE) != null);
        // Each tab must show its own first course, not the other tab's list.
        assertEquals("咖啡豆的产地", firstName(tab(again, SBCourseFragment.COURSE_TYPE_NEW)));
        assertEquals("微笑服务十步法", firstName(tab(again, SBCourseFragment.COURSE_TYPE_LIKE)));
    }

    @Test
    public void categoryPickedAfterTheScreenIsRebuiltFiltersTheShownList() throws Exception {
        ActivityController<FragmentActivity> visit = Robolectric.buildActivity(FragmentActivity.class).setup();
        visit.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new TabOpenFragment()).commitNow();
        visit.get().findViewById(R.id.tv_all).performClick(); // the category page
        // The category page exists only after the click, so the test waits for it before the
        // screen is rebuilt.
        TestSupport.idleUntil(() -> tab(visit.get(), SBCourseFragment.COURSE_TYPE_CATEGORY) != null);
        visit.recreate(); // e.g. a rotation: the tab and its pages are restored
        // recreate swaps in a new activity instance, so views are looked up again from the
        // controller's current activity.
        FragmentActivity again = visit.get();
        ListView categories = again.findViewById(R.id.lv_fenlei);
        // Waits for the unfiltered state, two categories and two courses, so that a drop to one
        // after the pick shows the filter applied to the restored page.
        TestSupport.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() == 2
                && tab(again, SBCourseFragment.COURSE_TYPE_CATEGORY) != null
                && classes(tab(again, SBCourseFragment.COURSE_TYPE_CATEGORY)) == 2);
        categories.performItemClick(null, 1, 0); // 咖啡知识
        // Picking position 1 must filter the shown list from two courses down to one.
        TestSupport.idleUntil(() -> classes(tab(again, SBCourseFragment.COURSE_TYPE_CATEGORY)) == 1);
        assertEquals("咖啡豆的产地", firstName(tab(again, SBCourseFragment.COURSE_TYPE_CATEGORY)));
    }

    @Test
    public void detailCollectsAndTheCollectionRemoves() throws Exception {
        // Course JSON passed in the data extra; id 1 ties the page to the Store's sb_records row
        // for course 1.
        JSONObject course = new JSONObject().put("id", 1).put("name", "微笑服务十步法").put("big_cover", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SBCourseDetailPager.class)
                .putExtra("data", course.toString());
        SBCourseDetailPager detail = Robolectric.buildActivity(SBCourseDetailPager.class, intent).setup().get();
        TestSupport.idleUntil(() -> store.find("sb_records", "course", 1) != null); // the catalogue was read
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        // The right title-bar button collects the course, and the wait below sees is_collect turn
        // true in the store.
        detail.findViewById(R.id.titlebar_right_btn).performClick();
        TestSupport.idleUntil(() -> store.find("sb_records", "course", 1).optBoolean("is_collect"));

        // The collection shows two courses: course 1, just collected, and course 2, which the
        // removal check below shows was collected too.
        SBCollectionPager box = Robolectric.buildActivity(SBCollectionPager.class).setup().get();
        ListView list = ((PullToRefreshListView) box.findViewById(R.id.refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> classes(list) == 2);
        // Same double-tap guard as before the collect tap, because the edit tap follows the last
        // click closely.
        Thread.sleep(600);
        // Edit mode, then select all, then confirm: both collected courses should be removed.
        box.findViewById(R.id.tv_edit).performClick();
        box.findViewById(R.id.tv_all).performClick();
        box.findViewById(R.id.tv_check).performClick();
        // Course 2's flag turning false shows the removal ran, and the same confirm must have
        // cleared course 1.
        TestSupport.idleUntil(() -> !store.find("sb_records", "course", 2).optBoolean("is_collect"));
        assertFalse(store.find("sb_records", "course", 1).optBoolean("is_collect"));
    }

    @Test
    public void chapterProgressIsPostedForItsCourse() throws Exception {
        Preferences.putBoolean("has_open_class", true); // as the login stores it for a company with open classes
        SBCourseDetailPager detail = openCourse1();
        ListView chapters = detail.findViewById(R.id.course_catalog_listview);
        // The first chapter row is built straight from the adapter and its chapter layout is
        // tapped, which queues the player's start.
        chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.child_chapter_layout).performClick();

        // The player is built from the intent the detail page started, so it carries the chosen
        // chapter.
        ActivityController<MPSVideoPlayerPager> c = Robolectric.buildActivity(MPSVideoPlayerPager.class,
                shadowOf(detail).getNextStartedActivity());
        // The theme is set on the instance before setup so that it is in place when the player's
        // views are created.
        c.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        ((MPSJZVideoPlayerStandard) c.setup().get().findViewById(R.id.videoplayer)).onStateAutoComplete();
        // Finishing playback must post progress, which the store keeps as a ratios object on
        // course 1's record.
        TestSupport.idleUntil(() -> store.find("sb_records", "course", 1).optJSONObject("ratios") != null);
        // The finished chapter is recorded with the full value 100.
        assertEquals(100, store.find("sb_records", "course", 1).getJSONObject("ratios").getInt("11"));
    }

    @Test
    public void aRowTappedAfterEditModeIsLeftAndEnteredAgainIsRemoved() throws Exception {
        store.insert("sb_records", new JSONObject().put("course", 1).put("user", 1).put("is_collect", true));
        SBCollectionPager box = Robolectric.buildActivity(SBCollectionPager.class).setup().get();
        ListView list = ((PullToRefreshListView) box.findViewById(R.id.refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> classes(list) == 2);
        box.findViewById(R.id.tv_edit).performClick();
        box.findViewById(R.id.tv_all).performClick();
        box.findViewById(R.id.tv_edit).performClick(); // done, nothing removed
        box.findViewById(R.id.tv_edit).performClick(); // edit again: nothing is selected
        list.performItemClick(null, 1, 0); // the first row, 微笑服务十步法
        box.findViewById(R.id.tv_check).performClick();
        TestSupport.idleUntil(() -> !store.find("sb_records", "course", 1).optBoolean("is_collect"));
        assertTrue(store.find("sb_records", "course", 2).optBoolean("is_collect"));
        TestSupport.idleUntil(() -> classes(list) == 1); // the reload after the removal is in before the next test
    }

    @Test
    public void aDocumentChapterOpenedOfflineUsesItsStoredPages() throws Exception {
        // The stored class is edited before the page loads, so the catalogue is read with the
        // changed section.
        store.byId("sb_classes", 1).getJSONArray("sections").getJSONObject(0).put("media_type", 1); // a document
        // commit writes synchronously, so the stored pages are in place before the detail page
        // opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("11", "{\"gkp\":{\"pre\":\"http://res.release.example/class/1/\",\"detail\":[]}}").commit(); // its pages, as an earlier opening stored them
        SBCourseDetailPager detail = openCourse1();
        ListView chapters = detail.findViewById(R.id.course_catalog_listview);

        System.setProperty("http.proxyPort", "1"); // offline now (the next set-up points it back)
        chapters.getAdapter().getView(0, null, chapters).findViewById(R.id.child_chapter_layout).performClick();
        // The start may follow asynchronous work, so the test waits until it is queued before
        // taking it.
        TestSupport.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Reaching the page viewer while requests fail shows that the stored pages were used.
        assertEquals(MPSPDFImgPager.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the detail of course 1 and waits for its two chapters. */
    private static SBCourseDetailPager openCourse1() throws Exception {
        JSONObject course = new JSONObject().put("id", 1).put("name", "微笑服务十步法").put("big_cover", "");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SBCourseDetailPager.class)
                .putExtra("data", course.toString());
        SBCourseDetailPager detail = Robolectric.buildActivity(SBCourseDetailPager.class, intent).setup().get();
        ListView chapters = detail.findViewById(R.id.course_catalog_listview);
        // Waits until the catalogue adapter reports both chapters, so callers can build row 0 at
        // once.
        TestSupport.idleUntil(() -> chapters.getAdapter() != null && chapters.getAdapter().getCount() == 2);
        return detail;
    }
}
