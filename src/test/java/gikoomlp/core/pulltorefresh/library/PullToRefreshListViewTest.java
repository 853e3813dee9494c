/*
 * Drives a PullToRefreshListView inside a bare Activity with synthetic touch events, counting
 * onRefresh calls in a field. The field starts at zero in each test because JUnit makes a new
 * instance per test. pull sends a down, two moves and an up at one x position, so the final y sets
 * the length of the pull. The last-row test fills the adapter with sixty rows and calls the scroll
 * listener directly instead of flinging.
 */
package gikoomlp.core.pulltorefresh.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The list pull that every list screen uses to reload, and the last-row listener that loads the next page. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
    private PullToRefreshListView ptr;
    private int refreshes;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ptr = new PullToRefreshListView(activity);
        activity.setContentView(ptr);
        ptr.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshes++;
            }
        });
        // Idling runs the queued layout work before any test touches the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 50, y, 0);
        ptr.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private void pull(float to) {
        touch(MotionEvent.ACTION_DOWN, 10);
        // The move to 60 always comes before the target y, so a pull to 40 ends by moving back up,
        // 30 pixels below the down point at 10.
        touch(MotionEvent.ACTION_MOVE, 60);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    @Test
    public void longPullRefreshesUntilCompleteShortPullDoesNot() {
        // A pull ending 30 pixels down must not refresh, while one ending at 600 must refresh.
        pull(40);
        assertEquals(0, refreshes);

        pull(600);
        assertEquals(1, refreshes);
        assertTrue(ptr.isRefreshing());
        // While a refresh is running, a repeated pull must not call onRefresh again.
        pull(600);
        assertEquals("no second refresh while one runs", 1, refreshes);

        ptr.onRefreshComplete();
        assertFalse(ptr.isRefreshing());
        assertEquals(0, ptr.getScrollY());

        // With mode DISABLED, a long pull is ignored and the count stays 1.
        ptr.setMode(PullToRefreshBase.Mode.DISABLED);
        pull(600);
        assertEquals(1, refreshes);
    }

    @Test
    public void restingOnTheLastRowAsksForMore() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 60; i++) rows.add("row " + i);
        ptr.setAdapter(new ArrayAdapter<>(ptr.getContext(), android.R.layout.simple_list_item_1, rows));
        final int[] calls = {0};
        ptr.setOnLastItemVisibleListener(() -> calls[0]++);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ptr.getRefreshableView();
        // With sixty rows the last row is not on screen, so an idle scroll state must not fire the
        // listener.
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("first page on screen: nothing to load", 0, calls[0]);

        // Selecting row 59, the last one, and idling to lay it out puts it on screen, so the next
        // idle scroll state fires the listener once.
        list.setSelection(59);
        shadowOf(Looper.getMainLooper()).idle();
        ptr.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, calls[0]);
    }
}
