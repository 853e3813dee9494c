/*
 * Walks the app's real start path end to end against the seeded backend: consent, the flow page,
 * login with the seeded learner, then the main screen. next() takes each queued activity start,
 * checks its target, and builds that activity from the same intent, so every step starts from the
 * screen the previous one launched. taskTitles reads the group titles from the task tab's
 * expandable list so the test can wait for the seeded plan.
 */
package com.ralrano.model.privacy;

import static com.ralrano.model.login.BaseLoginPagerTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import com.ralrano.model.flow.MPSFlowPager;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** From the launcher: consent, login with the seeded user, and the main screen's task tab with the seeded tasks. */
@RunWith(RobolectricTestRunner.class)
public class LauncherFlowTest {

    /**
     * Takes the start queued on the given activity and checks its class; if nothing was started,
     * the component lookup fails with a NullPointerException.
     */
    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The plan titles the task tab lists. */
    private static List<String> taskTitles(Activity main) {
        // Returns an empty list while the view or its adapter is missing, so the test can poll it
        // until the tasks arrive.
        List<String> out = new ArrayList<>();
        PullToRefreshExpandableListView list = main.findViewById(R.id.refreshExpandList);
        ExpandableListAdapter a = list == null ? null : list.getRefreshableView().getExpandableListAdapter();
        // Each group item is a JSONObject, and a missing title adds an empty string.
        for (int i = 0; a != null && i < a.getGroupCount(); i++) out.add(((JSONObject) a.getGroup(i)).optString("title"));
        return out;
    }

    @Test
    public void consentLoginAndTasks() throws Exception {
        TestSupport.backend();
        // Cleared preferences mean no stored consent or session from an earlier test carries over.
        Preferences.getEditor().clear().commit();

        PrivacyActivity consent = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        consent.findViewById(R.id.tv_privacy_agree).performClick();
        // Agreeing leads to the flow page, and the flow page in turn starts the login page.
        MPSFlowPager flow = next(consent, MPSFlowPager.class);
        BaseLoginPager login = next(flow, BaseLoginPager.class);

        ((EditText) login.findViewById(R.id.login_user_input)).setText("learner");
        ((EditText) login.findViewById(R.id.login_psd_input)).setText("learner-pass");
        ((EditText) login.findViewById(R.id.login_domain_input)).setText("test");
        ((CheckBox) login.findViewById(R.id.login_terms_checkbox)).setChecked(true);
        click(login.findViewById(R.id.login_btn));
        // The login request finishes asynchronously, so the test waits until the next start is
        // queued.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        MPSMainPager main = next(login, MPSMainPager.class);

        // Waits for the seeded plan title in the task tab, then checks that the tab pager sits on
        // its first page.
        TestSupport.idleUntil(() -> taskTitles(main).contains("新员工入职学习"));
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }
}
