/*
 * Drives the home search screen against the stub backend. Typing into the input fills the result
 * list, which mixes rows typed "news", "notice" and "plane". Tapping a row opens the matching
 * detail screen with its id as an int extra. rowOf finds a row by its JSON "type", so the tests do
 * not depend on result order. The last test seeds 55 news rows, scrolls to the bottom three times,
 * and checks that loading more adds the next page until each row appears exactly once. Each test
 * destroys its screen at the end.
 */
package com.ralrano.model.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.news.MPSNewsDetailPager;
import com.ralrano.model.zhiliao.MPSZhiLiaoDetailPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.HashSet;
import java.util.Set;

/** Home search finds news and questions as the user types and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        // These values are stored before each screen is built, so its requests run as the learner.
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    private static int rowOf(ListView list, String type) {
        // The adapter may still be null before the first answer; the check on each pass makes
        // rowOf return -1 instead of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject && type.equals(((JSONObject) item).optString("type"))) return i;
        }
        // -1 means no row of that type, which is why the waits test for >= 0.
        return -1;
    }

    @Test
    public void opensTheQuestionAndTheNewsFound() throws Exception {
        org.robolectric.android.controller.ActivityController<MPSHomeSearchPager> screen =
                Robolectric.buildActivity(MPSHomeSearchPager.class).setup();
        MPSHomeSearchPager search = screen.get();
        ListView list = search.findViewById(R.id.home_search_list);

        ((EditText) search.findViewById(R.id.home_search_input)).setText("早班");
        // Results arrive after the text changes, so the test waits until a "plane" row is present.
        TestSupport.idleUntil(() -> rowOf(list, "plane") >= 0);
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        list.performItemClick(null, rowOf(list, "plane"), 0);
        TestSupport.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent question = shadowOf(search).getNextStartedActivity();
        assertEquals(MPSZhiLiaoDetailPager.class.getName(), question.getComponent().getClassName());
        // The question detail receives the tapped row's id under "dataid"; 0 is only the default
        // returned when the extra is missing.
        assertEquals(2, question.getIntExtra("dataid", 0));

        ((EditText) search.findViewById(R.id.home_search_input)).setText("学习平台");
        // Waiting also for the "plane" row to vanish ensures the list holds the new keyword's
        // results and not stale ones.
        TestSupport.idleUntil(() -> rowOf(list, "news") >= 0 && rowOf(list, "plane") < 0);
        list.performItemClick(null, rowOf(list, "news"), 0);
        Intent news = shadowOf(search).getNextStartedActivity();
        assertEquals(MPSNewsDetailPager.class.getName(), news.getComponent().getClassName());
        assertEquals(1, news.getIntExtra("news_id", 0));
        // Leaving the screen drops its task-refresh listener; left registered, its refresh would cancel later requests.
        screen.pause().stop().destroy();
    }

    @Test
    public void newsAndNoticesFoundShowTheirTitles() throws Exception {
        ActivityController<MPSHomeSearchPager> screen = Robolectric.buildActivity(MPSHomeSearchPager.class).setup();
        ListView list = screen.get().findViewById(R.id.home_search_list);
        ((EditText) screen.get().findViewById(R.id.home_search_input)).setText("学习平台");
        // getChildAt covers only visible rows, so the wait also requires the news row to be on
        // screen, and its index is shifted by getFirstVisiblePosition.
        TestSupport.idleUntil(() -> rowOf(list, "news") >= 0 && list.getLastVisiblePosition() >= rowOf(list, "news"));
        TextView title = list.getChildAt(rowOf(list, "news") - list.getFirstVisiblePosition()).findViewById(R.id.item_title_text);
        assertEquals("新版学习平台上线", title.getText().toString());
        ((EditText) screen.get().findViewById(R.id.home_search_input)).setText("年终工作");
        TestSupport.idleUntil(() -> rowOf(list, "notice") >= 0 && list.getLastVisiblePosition() >= rowOf(list, "notice"));
        title = list.getChildAt(rowOf(list, "notice") - list.getFirstVisiblePosition()).findViewById(R.id.item_title_text);
        assertEquals("关于年终工作安排的通知", title.getText().toString());
        screen.pause().stop().destroy();
    }

    @Test
    public void loadMoreFollowsNextToTheLastPage() throws Exception {
        // Ids 1001 to 1055 give 55 rows that all match the keyword typed below.
        for (int i = 1001; i <= 1055; i++) {
            store.insert("news", new JSONObject().put("id", i).put("name", "门店周报 " + i).put("create_time", "2026-12-20 09:00:00"));
        }
        ActivityController<MPSHomeSearchPager> screen = Robolectric.buildActivity(MPSHomeSearchPager.class).setup();
        ListView list = screen.get().findViewById(R.id.home_search_list);
        ((EditText) screen.get().findViewById(R.id.home_search_input)).setText("门店周报");
        // More than 20 items means the first page has arrived.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 20);
        for (int rows = 40; rows <= 80; rows += 20) { // three scrolls to the bottom
            list.setSelection(list.getAdapter().getCount() - 1);
            TestSupport.idleUntil(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
            // Once the last row is visible, the test calls onScrollStateChanged directly with
            // SCROLL_STATE_IDLE to set off the load.
            screen.get().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // Capping at 55 gives targets of 40, 55 and 55, so the third pass checks that
            // scrolling past the last page adds nothing.
            int shown = Math.min(rows, 55);
            TestSupport.idleUntil(() -> list.getAdapter().getCount() - 1 >= shown); // the rows and the footer
        }
        Set<Integer> ids = new HashSet<>();
        // The last adapter item is the footer, so the loop stops one short of getCount.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) ids.add(((JSONObject) list.getAdapter().getItem(i)).getInt("id"));
        // Together with the count check below, a set of 55 distinct ids means no row is duplicated
        // or missing.
        assertEquals(55, ids.size());
        assertEquals(55, list.getAdapter().getCount() - 1);
        screen.pause().stop().destroy();
    }
}
