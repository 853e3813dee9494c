/*
 * Checks the start-up router activity in Robolectric. With no saved token it launches the login
 * screen and finishes itself. With a signed-in user it launches the main screen, finishes, and
 * later copies the backend's current real name into Preferences. A third test calls the token
 * check directly through a helper whose GET answers at once with a failure code, and checks that
 * the stored name is untouched. Each test starts from cleared Preferences and the stub backend's
 * store, so a token from an earlier test cannot decide the route.
 */
package com.ralrano.model.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.volley.Response;
import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;
import com.ralrano.utils.VolleyRequestHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The router. No token goes to login; a stored token goes to the main screen and refreshes the user. */
@RunWith(RobolectricTestRunner.class)
public class MPSFlowPagerTest {
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        // commit() rather than apply() makes the clear finish before the activity is built and
        // reads the token.
        Preferences.getEditor().clear().commit();
    }

    @Test
    public void withoutTokenOpensLogin() {
        MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        assertEquals(BaseLoginPager.class.getName(),
                shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flow.isFinishing());
    }

    @Test
    public void withTokenOpensMainAndRefreshesUser() throws Exception {
        TestSupport.signIn("learner");
        // The name is changed in the store after sign-in, so it can reach Preferences only through
        // the refresh the router starts; seeing it there proves the refresh ran.
        store.find("users", "username", "learner").put("real_name", "李新名");

        MPSFlowPager flow = Robolectric.buildActivity(MPSFlowPager.class).setup().get();
        assertEquals(MPSMainPager.class.getName(),
                shadowOf(flow).getNextStartedActivity().getComponent().getClassName());
        assertTrue(flow.isFinishing());
        // The name arrives after the launch has already been asserted, so the test waits for it
        // instead of asserting at once.
        TestSupport.idleUntil(() -> "李新名".equals(Preferences.getString("real_name", "")));
        assertEquals("learner-token", Preferences.getString("token", ""));
    }

    @Test
    public void aTokenCheckAnsweredWithAFailureCodeKeepsTheUser() throws Exception {
        TestSupport.signIn("learner");
        String name = Preferences.getString("real_name", "");
        // Because the overridden getJSONObject4Get calls the listener inside the call itself, the
        // outcome is settled when doTokenValidJudgeRequest returns and no wait is needed.
        FlowStrategyImpl.getInstance().doTokenValidJudgeRequest(new VolleyRequestHelper(RuntimeEnvironment.getApplication()) {
            @Override
            public void getJSONObject4Get(String url, int timeout, boolean withToken,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
                try {
                    listener.onResponse(new JSONObject().put("code", 40101).put("detail", new JSONObject()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        // The name read before the call must survive, so a failure answer with an empty detail
        // does not overwrite the signed-in user.
        assertEquals(name, Preferences.getString("real_name", ""));
    }
}
