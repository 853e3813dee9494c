/*
 * Opens the live-course info screen with the extras of a plan item and checks that it shows the
 * course title and a trial link ending in the course id. It then checks that opening the screen
 * reports the item done in the stub store: the item's ratio reaches 100 and the plan's overall
 * ratio becomes 50.
 */
package com.ralrano.model.livecourse;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Live-course info, whose opening reports the item done. */
@RunWith(RobolectricTestRunner.class)
public class CoursVideoTest {

    @Test
    public void showsTheCourseAndReportsTheRatio() throws Exception {
        Store store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        // The extras TaskItemClickListener puts for a livecourse item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursVideoPager.class)
                .putExtra("task_id", "1061").putExtra("live_course_id", "301")
                .putExtra("task_root_id", "106").putExtra("task_is_fire", false);
        CoursVideoPager pager = Robolectric.buildActivity(CoursVideoPager.class, intent).setup().get();
        TextView link = pager.findViewById(R.id.cv_link);
        // The link is filled in after the course answer arrives, so the test waits on its suffix,
        // which carries live_course_id 301.
        TestSupport.idleUntil(() -> link.getText().toString().endsWith("/live/301/trial"));
        assertEquals("新品知识直播课", ((TextView) pager.findViewById(R.id.course_title)).getText().toString());
        // The report is also asynchronous, so the test waits until plan 106's first content item
        // shows 100 before reading the plan total.
        TestSupport.idleUntil(() -> store.byId("learner_plans", 106).optJSONArray("content").optJSONObject(0)
                .optInt("ratio") == 100);
        // One of the plan's two items is done.
        assertEquals(50, store.byId("learner_plans", 106).getInt("ratio"));
    }
}
