/*
 * Puts a three-row DragSortListView into an activity, wired to a DragSortController and a drop
 * listener that reorders an ArrayAdapter. It sends a raw touch gesture from the first row's centre
 * to the third row's centre, then checks the adapter order. The list only reports from and to
 * positions; the drop listener is what changes the data, so without it the order would stay A, B,
 * C.
 */
package ralrano.core.component.dragsortlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** Reordering chapters/questions: dragging a row by its handle and dropping it moves it in the adapter. */
@RunWith(RobolectricTestRunner.class)
public class DragSortListViewTest {

    @Test
    public void dragByHandleMovesTheRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragSortListView list = new DragSortListView(activity);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                new ArrayList<>(Arrays.asList("A", "B", "C")));
        list.setAdapter(adapter);
        // Set up as the admin create screens do.
        DragSortController controller = new DragSortController(list);
        // android.R.id.text1 is the TextView inside simple_list_item_1, so each row's text serves
        // as the drag handle.
        controller.setDragHandleId(android.R.id.text1);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(1);
        list.setFloatViewManager(controller);
        list.setOnTouchListener(controller);
        list.setDragEnabled(true);
        // from and to are adapter positions. For from 0 and to 2, removing A leaves [B, C], and
        // inserting A at 2 gives [B, C, A], as the assertion expects.
        list.setDropListener((from, to) -> {
            String item = adapter.getItem(from);
            adapter.remove(item);
            adapter.insert(item, to);
        });
        activity.setContentView(list);
        // Runs pending main-looper work so the list is laid out before getChildAt and the row
        // bounds are read below.
        shadowOf(Looper.getMainLooper()).idle();

        View first = list.getChildAt(0);
        View last = list.getChildAt(2);
        // Row centres in the list's own coordinates; for example, a row spanning 0 to 48 gives 24.
        float fromY = (first.getTop() + first.getBottom()) / 2f;
        float toY = (last.getTop() + last.getBottom()) / 2f;
        send(list, MotionEvent.ACTION_DOWN, fromY);
        // An intermediate move 40 pixels below the start comes between the down event and the move
        // onto the target row, so the drag progresses rather than jumping straight to the drop
        // point.
        send(list, MotionEvent.ACTION_MOVE, fromY + 40);
        send(list, MotionEvent.ACTION_MOVE, toY);
        send(list, MotionEvent.ACTION_UP, toY);

        assertEquals(Arrays.asList("B", "C", "A"),
                Arrays.asList(adapter.getItem(0), adapter.getItem(1), adapter.getItem(2)));
    }

    private static void send(View v, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, x is fixed at 20, and meta state is 0. recycle
        // returns the event to the pool, so it must not be used after dispatch.
        MotionEvent ev = MotionEvent.obtain(now, now, action, 20, y, 0);
        v.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
