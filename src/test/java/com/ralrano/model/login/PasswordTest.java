/*
 * Drives password recovery, the reset countdown service, quick-trial login and password change
 * through Robolectric screens against the test backend's Store. Each test fills in fields and
 * clicks, then either polls with TestSupport.idleUntil or moves the main looper clock forward. It
 * then checks started intents, dialogs and the rows the backend wrote. setUp gives every test the
 * backend store and empty Preferences. The countdown tests watch GetPasswdCountDownService through
 * its static observer registry, so each one removes its observer before asserting.
 */
package com.ralrano.model.login;

import static com.ralrano.model.login.BaseLoginPagerTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.oem.controller.com_ralrano_phone;
import com.ralrano.phone.R;
import com.ralrano.services.GetPasswdCountDownService;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

/** Find password (code, 60 s timer, new password), quick trial, change password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * Backend tables, read after each flow to check what the screens' requests wrote.
     */
    private Store store;

    @Before
    public void setUp() throws Exception {
        store = TestSupport.backend().store();
        // Empty preferences mean values asserted later, such as the saved token, can only come
        // from the flow under test.
        Preferences.getEditor().clear().commit();
    }

    @Test
    public void findPasswordSendsCodeRunsTimerAndSetsNewPassword() throws Exception {
        // setup() takes the activity through create, start and resume, so its views are laid out
        // and clickable.
        BaseLoginPager login = Robolectric.buildActivity(BaseLoginPager.class).setup().get();
        ((EditText) login.findViewById(R.id.login_user_input)).setText("learner");
        ((EditText) login.findViewById(R.id.login_domain_input)).setText("test");
        click(login.findViewById(R.id.find_psd_btn));
        // The lookup answers asynchronously. Peeking leaves the intent in place so the next line
        // can still consume it with getNextStartedActivity.
        TestSupport.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(FindPasswordPager.class.getName(), intent.getComponent().getClassName());
        // The recovery address passed on is the phone number the backend holds for user learner in
        // domain test.
        assertEquals("13900000001", intent.getStringExtra("find_password_address"));

        FindPasswordPager pager = Robolectric.buildActivity(FindPasswordPager.class, intent).setup().get();
        Button getCode = pager.findViewById(R.id.get_mask_btn);
        // The countdown starts as soon as the page opens. The regex accepts 60 or 59 because one
        // tick may already have passed, and the button stays unclickable while counting.
        assertTrue(getCode.getText().toString().matches("(60|59)S"));
        assertFalse(getCode.isClickable());
        // Sixty-one simulated seconds cover the whole 60 second count plus one tick, after which
        // the button shows its normal label and is clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(pager.getString(R.string.quick_ex_get_mask), getCode.getText().toString());
        assertTrue(getCode.isClickable());

        // The first reset_codes row holds the code the backend recorded for this request.
        JSONObject sent = store.table("reset_codes").getJSONObject(0);
        ((EditText) pager.findViewById(R.id.password_mask_code_edit)).setText(sent.getString("code"));
        click(pager.findViewById(R.id.password_confirm_btn));
        // Requiring the result label, not just any dialog, makes the wait end on the dialog that
        // carries the address text.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.passwd_lable2) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(pager.getString(R.string.passwd_to_phone) + "13900000001",
                ((TextView) done.findViewById(R.id.passwd_lable2)).getText().toString());
        // The reset must store, as the user's password, the password the backend recorded as sent.
        assertEquals(sent.getString("sent_password"), store.find("users", "username", "learner").getString("password"));
    }

    @Test
    public void aResetCountdownRunsOnAfterTheServiceStops() throws Exception {
        // A copy-on-write list lets observer callbacks from the service's worker thread add values
        // while the test thread reads the list.
        List<Object> seen = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> seen.add(arg);
        // The observer registry is static, so it outlives each service instance. Removing the
        // observer at the end keeps it from seeing later tests.
        GetPasswdCountDownService.addObserver(observer);
        // startCommand(0, 1) delivers the intent carrying the RESET_COUNTERS flag with start id 1.
        ServiceController<GetPasswdCountDownService> service = Robolectric.buildService(GetPasswdCountDownService.class,
                new Intent().setFlags(GetPasswdCountDownService.RESET_COUNTERS)).create().startCommand(0, 1);
        TestSupport.idleUntil(() -> !seen.isEmpty()); // the first tick
        service.destroy(); // an IntentService stops once the command is handled
        // After the service is gone, the count must still run its full 60 seconds on the main
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        GetPasswdCountDownService.deleteObserver(observer);
        // The last value delivered must be the end marker, so the countdown finished rather than
        // stopped silently.
        assertEquals(GetPasswdCountDownService.COUNTDOWN_END, seen.get(seen.size() - 1));
    }

    @Test
    public void aCancelThroughANewServiceStopsTheRunningCountdownAndAStartRunsAgain() throws Exception {
        List<Object> seen = new CopyOnWriteArrayList<>();
        Observer observer = (o, arg) -> seen.add(arg);
        GetPasswdCountDownService.addObserver(observer);
        command(GetPasswdCountDownService.COUNTDOWN_START);
        TestSupport.idleUntil(() -> !seen.isEmpty()); // the first tick
        // The cancel arrives through a different service instance, so the countdown must be
        // reachable beyond the instance that started it.
        command(GetPasswdCountDownService.CANCEL_COUNT);
        // Clearing here means only values delivered after the cancel are counted.
        seen.clear();
        // Three seconds is long enough for a still-running countdown to deliver ticks, so an empty
        // list shows it stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(seen.isEmpty());
        // A new start after a cancel must run to its end again.
        command(GetPasswdCountDownService.COUNTDOWN_START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        GetPasswdCountDownService.deleteObserver(observer);
        assertTrue(seen.contains(GetPasswdCountDownService.COUNTDOWN_END));
    }

    /** One command through a new service instance, which stops when it is handled. */
    private static void command(int flag) {
        // handleIntent runs the intent service's handler synchronously on the test thread, then
        // destroy ends that instance.
        Robolectric.buildIntentService(GetPasswdCountDownService.class, new Intent().setFlags(flag))
                .create().handleIntent().destroy();
    }

    @Test
    public void quickTrialLogsInWithTheCodeSent() throws Exception {
        QuickExperiencePager pager = Robolectric.buildActivity(QuickExperiencePager.class).setup().get();
        ((EditText) pager.findViewById(R.id.experience_phone_edit)).setText("13911112222");
        click(pager.findViewById(R.id.experience_mask_btn));
        // The trial code is written by an asynchronous request, so the test waits until exactly
        // one row exists before reading it.
        TestSupport.idleUntil(() -> store.table("trial_codes").length() == 1);
        String code = store.table("trial_codes").getJSONObject(0).getString("code");

        ((EditText) pager.findViewById(R.id.experience_mask_edt)).setText(code);
        click(pager.findViewById(R.id.experience_start_btn));
        TestSupport.idleUntil(() -> shadowOf(pager).peekNextStartedActivity() != null);
        assertEquals(MPSMainPager.class.getName(),
                shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
        // The trial screen reports RESULT_OK to its caller as well as opening the main screen.
        assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
        // The token saved in Preferences must be the token of the user the backend created for the
        // phone number.
        assertEquals(store.find("users", "username", "13911112222").getString("token"),
                Preferences.getString("token", ""));
        assertEquals("http://ykt.release.example/api/v1/", new com_ralrano_phone().getAppHost()); // next launch
    }

    @Test
    public void changePasswordStoresNewPasswordAndOpensMain() throws Exception {
        // signIn makes learner the current user. The old password typed below must match what the
        // backend holds for learner.
        TestSupport.signIn("learner");
        ChangePasswordPager pager = Robolectric.buildActivity(ChangePasswordPager.class,
                new Intent().putExtra("change_type", 10)).setup().get();
        ((EditText) pager.findViewById(R.id.old_pwd)).setText("learner-pass");
        ((EditText) pager.findViewById(R.id.new_pwd)).setText("new-pass-1");
        ((EditText) pager.findViewById(R.id.renew_pwd)).setText("new-pass-1");
        click(pager.findViewById(R.id.submit_new_pwd));
        // Waiting for the single-button alert, not just any dialog, ensures the success dialog is
        // the one inspected.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(pager.getString(R.string.change_password_success),
                ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        // Only pressing the dialog's button moves on to the main screen, as the next lines
        // confirm.
        dialog.findViewById(R.id.alert_btn_1x).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the dialog acts 10 ms after the click

        // The new password reaches the backend's users table, and the main screen is the next
        // activity started.
        assertEquals("new-pass-1", store.find("users", "username", "learner").getString("password"));
        assertEquals(MPSMainPager.class.getName(),
                shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }
}
