/*
 * Tests the Mine tab fragment hosted alone in a FragmentActivity. openTab signs in the given user
 * through TestSupport and commits MPSMineFragment, and list() reaches the tab's expandable list,
 * inside which the card, score and buttons are found. The learner test waits for the card, score
 * and message tasks and opens the customer chat; the admin test checks that the admin button stops
 * at an expired-licence alert.
 */
package com.ralrano.model.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab: user card and score, message tasks, customer chat, and the admin licence check. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    /**
     * Set by openTab, so every test must call it before touching host or root.
     */
    private FragmentActivity host;
    private View root;

    /** MPSMainPager shows the Mine tab as a page; here it sits in a plain activity. */
    private void openTab(String user) throws Exception {
        // The backend is set up before signing in, and both run before the fragment is created, so
        // its first load sees the signed-in user.
        TestSupport.backend();
        TestSupport.signIn(user);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        box.setId(View.generateViewId());
        host.setContentView(box);
        // commitNow makes the fragment's view exist before root is read on the next line.
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new MPSMineFragment()).commitNow();
        root = host.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private ExpandableListView list() {
        // The card and the buttons are looked up inside this list, not directly in root.
        return ((PullToRefreshExpandableListView) root.findViewById(R.id.refreshExpandList)).getRefreshableView();
    }

    @Test
    public void showsTheCardTheScoreAndTheMessageTasksAndOpensTheChat() throws Exception {
        openTab("learner");
        // The score view is taken once and polled; its text fills in only after the score request
        // is answered.
        TextView score = list().findViewById(R.id.tab_mine_gei_score);
        TestSupport.idleUntil(() -> score.getText().length() > 0);
        assertEquals("李学员", ((TextView) list().findViewById(R.id.tab_mine_username)).getText().toString());
        TestSupport.idleUntil(() -> {
            ExpandableListAdapter a = list().getExpandableListAdapter();
            // Exactly one group must remain, the message task, and it must be the one with this
            // title.
            return a != null && a.getGroupCount() == 1
                    && "门店消息：春节值班安排".equals(((JSONObject) a.getGroup(0)).optString("title"));
        });

        Thread.sleep(600);
        list().findViewById(R.id.go_to_customer).performClick();
        // The chat start is read at once, with no polling, so the click must start it
        // synchronously.
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1", chat.getStringExtra("customizedId"));
    }

    @Test
    public void theAdminButtonMeetsTheExpiredLicence() throws Exception {
        openTab("admin");
        Thread.sleep(600);
        list().findViewById(R.id.tab_mine_toadmin).performClick();
        // The licence check answers asynchronously, so the latest dialog is polled until its
        // message mentions 到期; before that it may be null or another dialog.
        TestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View m = d == null ? null : d.findViewById(ralrano.core.R.id.alert_message);
            return m != null && ((TextView) m).getText().toString().contains("到期");
        });
        // Confirming the alert must leave no started activity, so the admin console stays closed.
        ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.alert_btn_1x).performClick();
        assertNull("the admin console stays closed", shadowOf(host).getNextStartedActivity());
    }
}
