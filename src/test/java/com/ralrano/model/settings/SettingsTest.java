package com.ralrano.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.ralrano.model.login.BaseLoginPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Settings keep the push and alarm switches, and logout tells the server and goes back to login. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
        Preferences.putString("device_id", "7");
        Preferences.putBoolean("do_token_expired", false); // as a login stores it; a refused token in an earlier test sets it
    }

    @Test
    public void switchesAreKeptAndLogoutReturnsToLogin() throws Exception {
        MPSSettingPager settings = Robolectric.buildActivity(MPSSettingPager.class).setup().get();
        ((CompoundButton) settings.findViewById(R.id.setting_push_switch)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.setting_alarm_switch)).setChecked(false);
        assertFalse(Preferences.getBoolean("can_push", true));
        assertFalse(Preferences.getBoolean("can_alarm", true));

        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        settings.findViewById(R.id.setting_logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
        TestSupport.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(BaseLoginPager.class.getName(), next.getComponent().getClassName());
        assertEquals("7", store.table("logouts").getJSONObject(0).getString("device"));
        assertEquals("", Preferences.getString("token", ""));
    }
}
