/*
 * Two Robolectric tests cover how the admin console is entered, each run between
 * AdminSession.login and AdminSession.settle. The first hosts MPSMineFragment in a bare
 * FragmentActivity, taps its admin button and dismisses the dialog that appears. It then drains
 * every activity the host started and fails if either console activity is among them. The second
 * starts both console variants with the push_material extra. It checks that the content tab is
 * checked and, for MPSSuperPager, waits until the material list holds the expected JSONObject row.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.model.admin.main.MPSSuperPagerWiwj;
import com.ralrano.model.task.MPSMineFragment;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The console's gate and its tabs: the licence check stays in force; a material push opens the content tab. */
@RunWith(RobolectricTestRunner.class)
public class AdminConsoleTest {

    /**
     * Runs before each test; the Store that login returns is not kept here, because these tests
     * only look at views and started intents.
     */
    @Before
    public void login() throws Exception {
        AdminSession.login();
    }

    @After
    public void settle() throws Exception {
        AdminSession.settle();
    }

    @Test
    public void mineTabAdminButtonMeetsTheExpiryDialogAndOpensNothing() throws Exception {
        // A plain FragmentActivity host lets the fragment be tested without the activity it
        // normally lives in.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout box = new FrameLayout(host);
        // The container needs an id that the fragment transaction can target; generateViewId gives
        // one that cannot clash with a layout id.
        box.setId(View.generateViewId());
        host.setContentView(box);
        // commitNow attaches the fragment synchronously, so getFragments().get(0) and its view
        // exist on the very next line.
        host.getSupportFragmentManager().beginTransaction().add(box.getId(), new MPSMineFragment()).commitNow();
        View root = host.getSupportFragmentManager().getFragments().get(0).getView();

        AdminSession.tap(root.findViewById(R.id.tab_mine_toadmin));
        // The wait also requires alert_btn_1x inside the dialog, so a different dialog shown first
        // is not mistaken for the expiry one.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x) != null);
        Dialog expiry = ShadowDialog.getLatestDialog();
        AdminSession.tap(expiry.findViewById(R.id.alert_btn_1x));
        Intent next;
        // Reads every queued started activity until the queue is empty, so the test also passes
        // when nothing was started at all. An intent without a component is read as "" and never
        // matches a console class.
        while ((next = shadowOf(host).getNextStartedActivity()) != null) {
            String cls = next.getComponent() == null ? "" : next.getComponent().getClassName();
            assertTrue("the console stays closed", !cls.equals(MPSSuperPager.class.getName()) && !cls.equals(MPSSuperPagerWiwj.class.getName()));
        }
    }

    @Test
    public void materialPushOpensTheContentTabWithTheLibrary() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), MPSSuperPager.class).putExtra("push_material", true);
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class, push).setup().get();
        assertTrue(((RadioButton) console.findViewById(R.id.super_tab_content)).isChecked());
        ListView pdfs = ((PullToRefreshListView) console.findViewById(R.id.matrial_refresh_list)).getRefreshableView();
        // Polls the list until some row is a JSONObject whose title matches. Rows of any other
        // type are skipped, and optString turns a missing title into "", which never matches.
        TestSupport.idleUntil(() -> {
            for (int i = 0; i < pdfs.getCount(); i++) {
                Object item = pdfs.getItemAtPosition(i);
                if (item instanceof JSONObject && "门店服务手册".equals(((JSONObject) item).optString("title"))) return true;
            }
            return false;
        });

        // For the second console variant only the selected tab is checked, not the library list.
        Intent pushWiwj = new Intent(RuntimeEnvironment.getApplication(), MPSSuperPagerWiwj.class).putExtra("push_material", true);
        MPSSuperPagerWiwj wiwj = Robolectric.buildActivity(MPSSuperPagerWiwj.class, pushWiwj).setup().get();
        assertTrue(((RadioButton) wiwj.findViewById(R.id.super_tab_content)).isChecked());
    }
}
