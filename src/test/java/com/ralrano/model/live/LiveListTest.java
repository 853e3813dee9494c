/*
 * Checks the live list screen against the stub backend. As a learner, tapping a public live starts
 * the watch screen with its webinar id in a Param extra. Tapping a private live instead shows a
 * refusal toast and starts nothing. As a lecturer, with the admin token and user id 2, tapping
 * that same row starts the broadcast screen with the token from the store's vhall_tokens table. A
 * search test types a keyword and checks that the list narrows to one live. login sets the
 * learner's identity before each test, and the lecturer test overrides it.
 */
package com.ralrano.model.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;
import com.vhall.uilibs.Param;
import com.vhall.uilibs.broadcast.BroadcastActivity;
import com.vhall.uilibs.watch.WatchActivity;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The live list opens a public live to watch, keeps a learner out of a private one, lets its lecturer broadcast. */
@RunWith(RobolectricTestRunner.class)
public class LiveListTest {

    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
    }

    @Test
    public void publicLiveOpensTheWatchScreenPrivateOneIsRefused() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // open starts the screen from a caller; the test captures that intent and builds the
        // screen from it, so the screen sees exactly the extras open adds.
        LiveListPager.open(caller);
        Intent start = shadowOf(caller).getNextStartedActivity();
        LiveListPager lives = Robolectric.buildActivity(LiveListPager.class, start).setup().get();
        ListView list = ((PullToRefreshListView) lives.findViewById(R.id.live_list_view)).getRefreshableView();
        // Position 0 is the header, so at least three items means rows 1 and 2, the two lives, are
        // in place.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        list.performItemClick(null, 1, 0);
        TestSupport.idleUntil(() -> shadowOf(lives).peekNextStartedActivity() != null);
        Intent watch = shadowOf(lives).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        // The watch id comes from row 1's live, and type 1 is passed alongside it.
        assertEquals("700001", ((Param) watch.getSerializableExtra("param")).watchId);
        assertEquals(1, watch.getIntExtra("type", 0));

        list.performItemClick(null, 2, 0);
        TestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("不在指定观众分组，无法进入。", ShadowToast.getTextOfLatestToast());
        // The watch intent was already taken off the queue, so null here shows the refused tap
        // started nothing.
        assertNull(shadowOf(lives).getNextStartedActivity());
    }

    @Test
    public void lecturerBroadcastsWithTheVHallToken() throws Exception {
        // These values override the learner set in login and must be in place before the screen is
        // built.
        Preferences.putString("token", "admin-token");
        Preferences.putString("u_id", "2");
        LiveListPager lives = Robolectric.buildActivity(LiveListPager.class).setup().get();
        ListView list = ((PullToRefreshListView) lives.findViewById(R.id.live_list_view)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);

        Thread.sleep(600);
        // Row 2 is the live the learner was refused.
        list.performItemClick(null, 2, 0);
        TestSupport.idleUntil(() -> shadowOf(lives).peekNextStartedActivity() != null);
        Intent broadcast = shadowOf(lives).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
        Param param = (Param) broadcast.getSerializableExtra("param");
        assertEquals("700002", param.broId);
        // Comparing with the stored token, not a literal, keeps the check tied to whatever the
        // store holds.
        assertEquals(store.table("vhall_tokens").getJSONObject(0).getString("token"), param.broToken);
    }

    @Test
    public void searchSendsTheKeywordAndNarrowsTheList() throws Exception {
        LiveListPager lives = Robolectric.buildActivity(LiveListPager.class).setup().get();
        ListView list = ((PullToRefreshListView) lives.findViewById(R.id.live_list_view)).getRefreshableView();
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5); // header, 2 lives, 2 footers

        ((EditText) lives.findViewById(R.id.live_search_edt)).setText("店长");
        Thread.sleep(600);
        lives.findViewById(R.id.live_search_btn).performClick();
        // Four items are the header, the one matching live and the two footers.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 4);
        // Position 1 is the first live after the header.
        assertEquals("700002", ((LiveEntity.DetailBean.ResultsBean) list.getAdapter().getItem(1)).getWebinarId());
    }
}
