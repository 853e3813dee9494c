/*
 * Opens an enrolment task's screen as a learner and drives a join and then a withdraw. Each step
 * is confirmed in its alert, and the backend's stored apply value is checked after each.
 */
package com.ralrano.model.applysystem;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Joining an enrolment and withdrawing from it. */
@RunWith(RobolectricTestRunner.class)
public class TaskAttendTest {

    /**
     * Reads the apply value of user 1's first apply record, or 0 when there is no record yet.
     */
    private static int myApply(Store store) throws Exception {
        JSONArray rows = store.where("learner_apply_records", "user", 1);
        return rows.length() == 0 ? 0 : rows.getJSONObject(0).getInt("apply");
    }

    @Test
    public void joinsThenWithdraws() throws Exception {
        Store store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        // The extras TaskItemClickListener puts for an applysystem item.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaskAttendPager.class)
                .putExtra("task_id", "1051").putExtra("task_root_id", "105")
                .putExtra("apply_system_id", "901").putExtra("task_is_fire", false);
        TaskAttendPager pager = Robolectric.buildActivity(TaskAttendPager.class, intent).setup().get();
        TextView count = pager.findViewById(R.id.attend_num);
        // The count is filled from the backend; 1/30 shows the task loaded before any join.
        TestSupport.idleUntil(() -> "1/30".equals(count.getText().toString()));

        // Waits past the screens' half-second guard against quick repeat taps before the button is
        // clicked.
        Thread.sleep(600);
        pager.findViewById(R.id.attend_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.alert_btn_1x).performClick();
        // Store reads can throw, so a failed read counts as not yet, and the wait goes on until
        // the value becomes 300.
        TestSupport.idleUntil(() -> {
            try { return myApply(store) == 300; } catch (Exception e) { return false; }
        });
        // Joining also sets the ratio of plan 105, the task_root_id passed in the intent, to 100.
        assertEquals(100, store.byId("learner_plans", 105).getInt("ratio"));

        Thread.sleep(600);
        pager.findViewById(R.id.cancel_task).performClick();
        ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.alert_btn_1x).performClick();
        // Withdrawing is expected to change the same record's apply value to 20.
        TestSupport.idleUntil(() -> {
            try { return myApply(store) == 20; } catch (Exception e) { return false; }
        });
    }
}
