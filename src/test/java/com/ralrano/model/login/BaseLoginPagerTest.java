/*
 * Drives the login screen against the stub backend. Clicking login without the terms box checked
 * shows a reminder toast and opens no dialog. With the box checked, a wrong password shows the
 * server's message in a dialog and stores no token. A correct login stores the token and domain,
 * registers one device whose id is saved, opens the main screen and finishes. A user whose
 * approved_status is 10 is sent to the change-password screen with that value as change_type. Each
 * test clears Preferences and builds a fresh screen.
 */
package com.ralrano.model.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login. Terms box, domain field, the server's detail on a wrong password, device report, password change. */
@RunWith(RobolectricTestRunner.class)
public class BaseLoginPagerTest {
    private Store store;
    private BaseLoginPager pager;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        Preferences.getEditor().clear().commit();
        // The screen is built after the clear, so it starts with no stored user.
        pager = Robolectric.buildActivity(BaseLoginPager.class).setup().get();
    }

    /**
     * click is public and static, so other test classes can reuse the delayed click.
     */
    public static void click(View v) throws InterruptedException {
        Thread.sleep(550); // the screens ignore a second click within 500 ms
        v.performClick();
    }

    /**
     * All three fields are filled; the domain typed here is later expected in Preferences.
     */
    private void fill(String user, String password, String domain) {
        ((EditText) pager.findViewById(R.id.login_user_input)).setText(user);
        ((EditText) pager.findViewById(R.id.login_psd_input)).setText(password);
        ((EditText) pager.findViewById(R.id.login_domain_input)).setText(domain);
    }

    @Test
    public void termsMustBeAcceptedAndWrongPasswordShowsServerDetail() throws Exception {
        fill("learner", "wrong", "test");
        click(pager.findViewById(R.id.login_btn));
        assertEquals(pager.getString(R.string.login_read_tip), ShadowToast.getTextOfLatestToast());
        // No dialog appears because the terms check stops the login before any request.
        assertNull(ShadowDialog.getLatestDialog());

        ((CheckBox) pager.findViewById(R.id.login_terms_checkbox)).setChecked(true);
        click(pager.findViewById(R.id.login_btn));
        // The wait requires the alert_message view as well, so a dialog without the server message
        // is not taken for the answer.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_message) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("用户名或密码错误", ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // An empty value, the default, shows that no token was stored after the failed login.
        assertEquals("", Preferences.getString("token", ""));
    }

    @Test
    public void loginStoresUserReportsDeviceAndOpensMain() throws Exception {
        fill("learner", "learner-pass", "test");
        ((CheckBox) pager.findViewById(R.id.login_terms_checkbox)).setChecked(true);
        click(pager.findViewById(R.id.login_btn));
        // The test waits on the device id and then checks the token, domain and device row
        // together.
        TestSupport.idleUntil(() -> !Preferences.getString("device_id", "").isEmpty());

        assertEquals("learner-token", Preferences.getString("token", ""));
        assertEquals("test", Preferences.getString("domain", ""));
        JSONArray devices = store.table("devices");
        assertEquals(1, devices.length());
        // String.valueOf compares the stored id as text, whatever type the store keeps it in.
        assertEquals(String.valueOf(devices.getJSONObject(0).get("id")), Preferences.getString("device_id", ""));
        assertEquals(MPSMainPager.class.getName(),
                shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void pendingApprovalOpensChangePassword() throws Exception {
        // The status is set before login so that the login answer carries it.
        store.find("users", "username", "learner").put("approved_status", 10);
        fill("learner", "learner-pass", "test");
        ((CheckBox) pager.findViewById(R.id.login_terms_checkbox)).setChecked(true);
        click(pager.findViewById(R.id.login_btn));
        TestSupport.idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(ChangePasswordPager.class.getName(), next.getComponent().getClassName());
        // change_type passes the approval status on to the change-password screen.
        assertEquals(10, next.getIntExtra("change_type", 0));
    }
}
