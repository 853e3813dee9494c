package com.ralrano.model.settings;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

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

/** Job 9: the profile shows the organisation and attributes from the server and saves a new e-mail. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    @Test
    public void showsAttributesAndChangesTheEmail() throws Exception {
        MPSUserSettingPager profile = Robolectric.buildActivity(MPSUserSettingPager.class).setup().get();
        TestSupport.idleUntil(() -> Preferences.getString("user_org_name", null) != null);

        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        profile.findViewById(R.id.setting_email_layout).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.change_user_name)).setText("learner@test.example");
        edit.findViewById(ralrano.core.R.id.custom_btn_1x).performClick();
        TestSupport.idleUntil(() -> "learner@test.example".equals(Preferences.getString("email", "")));
        assertEquals("learner@test.example", store.byId("users", 1).optString("email"));
    }
}
