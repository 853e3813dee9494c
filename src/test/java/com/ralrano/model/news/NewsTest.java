/*
 * Runs the news list, the news detail and the comment list against the stub backend's seeded news,
 * logged in as a learner. names() reads the list adapter's NewsEntity rows, skipping rows of other
 * types such as the headline row. Each test waits for the asynchronous load to reach the screen
 * with TestSupport.idleUntil before tapping. It then checks both the screen and the rows the
 * backend stored for praises, comments and shares.
 */
package com.ralrano.model.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.main.MPSNewsPager;
import com.ralrano.modules.NewsEntity;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** News list by category with headlines, detail, praise, comment and share. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Set fresh for each test in login().
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    /**
     * The adapter may still be null before the first load, so the loop checks it on every pass.
     * Rows that are not NewsEntity are skipped.
     */
    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NewsEntity) out.add(((NewsEntity) item).getName());
        }
        return out;
    }

    @Test
    public void listShowsHeadlinesInThePagerAndTheRestBelow() throws Exception {
        MPSNewsPager pager = Robolectric.buildActivity(MPSNewsPager.class).setup().get();
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.news_all_listview)).getRefreshableView();
        // Waits for a news item that is not a headline, which proves the list below the pager has
        // loaded.
        TestSupport.idleUntil(() -> names(list).contains("零售行业数字化趋势"));
        assertFalse("a headline is not repeated in the list", names(list).contains("新版学习平台上线"));
        // Two headlines fill the pager, and neither is repeated among the list rows.
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.header_view_pager)).getAdapter().getCount());
    }

    @Test
    public void detailPraisesCommentsAndReportsTheShare() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSNewsDetailPager.class).putExtra("news_id", 1);
        MPSNewsDetailPager detail = Robolectric.buildActivity(MPSNewsDetailPager.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.news_title);
        TestSupport.idleUntil(() -> "新版学习平台上线".equals(title.getText().toString()));

        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        detail.findViewById(R.id.news_praise_btn).performClick();
        TextView praiseCount = detail.findViewById(R.id.news_praise_count);
        TestSupport.idleUntil(() -> "1".equals(praiseCount.getText().toString())); // the answer reached the screen
        // Exactly one praise row with praise true means the tap stored one praise.
        assertEquals(1, store.where("news_praise", "praise", true).length());

        Thread.sleep(600);
        // Tapping the bottom bar opens the comment dialog, not a new screen.
        detail.findViewById(R.id.news_edit_bottom_layout).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.dialog_input_edit)).setText("写得好");
        Thread.sleep(600);
        write.findViewById(R.id.dialog_done_btn).performClick();
        // News 1 goes from one stored comment to two, so index 0 holds the comment already there
        // and index 1 holds the new one.
        TestSupport.idleUntil(() -> store.where("news_comments", "news", 1).length() == 2);
        JSONArray comments = store.where("news_comments", "news", 1);
        assertEquals("写得好", comments.getJSONObject(1).getString("comment"));

        Thread.sleep(600);
        detail.findViewById(R.id.news_share_btn).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        Thread.sleep(600);
        // The share target's id comes from the core module's R class, not from the phone app's R
        // class.
        share.findViewById(ralrano.core.R.id.shareToWeixin).performClick();
        // The share is reported twice: as the news row's share_num and as one row in shares.
        TestSupport.idleUntil(() -> store.byId("news", 1).optInt("share_num") == 1);
        assertTrue(store.table("shares").length() == 1);
    }

    @Test
    public void aTapOnTheHeadlineRowOfTheListOpensNothing() throws Exception {
        MPSNewsPager pager = Robolectric.buildActivity(MPSNewsPager.class).setup().get();
        ListView list = ((PullToRefreshListView) pager.findViewById(R.id.news_all_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> names(list).contains("零售行业数字化趋势"));
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        // Row 0 is the pull list's own frame; row 1 carries the headline pager and its texts.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // A null result means the tap started no activity at all.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void commentsStillShowWhenTheScreenPausesWhileTheyLoad() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSNewsCommentPager.class).putExtra("news_id", 1);
        ActivityController<MPSNewsCommentPager> controller;
        synchronized (store) { // the backend answers under this lock, so the comments are still loading at the pause
            controller = Robolectric.buildActivity(MPSNewsCommentPager.class, intent).setup();
            controller.pause();
        }
        // Resuming after the lock is released lets the pending answer arrive at a resumed screen.
        controller.resume();
        ListView list = ((PullToRefreshListView) controller.get().findViewById(R.id.news_comment_list)).getRefreshableView();
        // Header and footer rows are subtracted, so exactly one comment row must be left.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
    }
}
