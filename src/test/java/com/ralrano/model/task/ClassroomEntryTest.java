/*
 * Checks that tapping the live-classroom child in the task list starts the classroom activity with
 * a voucher. The test signs in, hosts MPSTaskFragment in a bare FragmentActivity, waits until the
 * list holds the group titled 新品知识直播, taps that group's second child and polls until an activity
 * is started.
 */
package com.ralrano.model.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import com.quasaro.qclasssdk.activity.ClassroomActivity;
import com.ralrano.app.MPSApplication;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** A task item of type newlivecourse enters the live classroom: key, room entry over https, voucher. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomEntryTest {

    @Test
    public void liveClassroomItemOpensTheRoomWithItsVoucher() throws Exception {
        TestSupport.backend();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
        // A plain FragmentActivity with a generated container id stands in for the main pager's
        // page, which is enough to attach the fragment.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new MPSTaskFragment()).commitNow();
        // The pull-to-refresh wrapper holds the real ExpandableListView, reached through
        // getRefreshableView.
        ExpandableListView list = ((PullToRefreshExpandableListView) host.getSupportFragmentManager().getFragments()
                .get(0).getView().findViewById(R.id.refreshExpandList)).getRefreshableView();
        // -1 until a poll finds the group, so the wait below ends only once the title is present.
        AtomicReference<Integer> group = new AtomicReference<>(-1);
        TestSupport.idleUntil(() -> {
            ExpandableListAdapter a = list.getExpandableListAdapter();
            // The adapter may still be null while the list loads, hence the null check in the loop
            // condition.
            for (int i = 0; a != null && i < a.getGroupCount(); i++) {
                if ("新品知识直播".equals(((JSONObject) a.getGroup(i)).optString("title"))) group.set(i);
            }
            return group.get() >= 0;
        });
        Thread.sleep(600); // the app drops a tap within 0.5 s of the last one
        // Child 1 of that group, built with no convertView; clicking its title starts the room
        // entry, which involves more requests before anything opens.
        list.getExpandableListAdapter().getChildView(group.get(), 1, false, null, list)
                .findViewById(R.id.child_course_title).performClick();

        AtomicReference<Intent> started = new AtomicReference<>();
        TestSupport.idleUntil(() -> {
            // getNextStartedActivity is null until the entry finishes, so the poll keeps asking;
            // compareAndSet keeps the first intent found.
            started.compareAndSet(null, shadowOf(host).getNextStartedActivity());
            return started.get() != null;
        });
        assertEquals(ClassroomActivity.class.getName(), started.get().getComponent().getClassName());
        assertTrue(started.get().getStringExtra("agreement").startsWith("eclass://"));
    }
}
