/*
 * Drives the profile settings screen, MPSUserSettingPager, under Robolectric against the backend
 * whose store TestSupport.backend() returns. Each test is signed in by login, builds the screen,
 * taps views, then polls with TestSupport.idleUntil until a preference or a store row shows the
 * result. The two avatar tests share pickFromTheGallery, which answers the gallery request and
 * returns the crop request the screen starts next. The test then writes the crop output file
 * itself and feeds back a crop result, either OK or cancelled, so only the result code differs
 * between them.
 */
package com.ralrano.model.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;
import com.ralrano.views.SettingUserView;

import ralrano.core.component.MPSWaitDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** The profile saves a new e-mail, and a new avatar picked, cropped and uploaded. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    /**
     * Rows of the backend the screen talks to, read back to check what a tap saved; assigned again
     * in login before each test.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        // Every test starts signed in with the same token and ids; id 1 matches the users row 1
        // that the assertions read back.
        store = TestSupport.backend().store();
        // Done by MPSApplication.initSDK once the privacy consent is given, before the profile shows the head.
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    @Test
    public void showsAttributesAndChangesTheEmail() throws Exception {
        // setup() runs create, start and resume, so the screen's first load is already under way;
        // waiting until user_org_name is in Preferences lets that load finish before any tap.
        MPSUserSettingPager profile = Robolectric.buildActivity(MPSUserSettingPager.class).setup().get();
        TestSupport.idleUntil(() -> Preferences.getString("user_org_name", null) != null);

        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        profile.findViewById(R.id.setting_email_layout).performClick();
        // The e-mail row opens an edit dialog, which is the latest dialog right after the click.
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.change_user_name)).setText("learner@test.example");
        // Confirms the dialog; the new address is then checked in two places, the local email
        // preference and the server's users row, so both the request and the local write must
        // happen.
        edit.findViewById(ralrano.core.R.id.custom_btn_1x).performClick();
        TestSupport.idleUntil(() -> "learner@test.example".equals(Preferences.getString("email", "")));
        assertEquals("learner@test.example", store.byId("users", 1).optString("email"));
    }

    @Test
    public void attributesSetBeforeTheEditableListArrivesAreAllShown() throws Exception {
        MPSUserSettingPager profile = Robolectric.buildActivity(MPSUserSettingPager.class).setup().get();
        // The view asks for the editable attributes; its caller sets the user's values before that answer is in.
        SettingUserView view = new SettingUserView(profile);
        view.setUserAppendAttributes(new JSONArray()
                .put(new JSONObject().put("id", 1).put("attribute_id", 1).put("attribute", "岗位").put("content", "店员")
                        .put("is_user_visible", true).put("is_user_modifible", true))
                .put(new JSONObject().put("id", 2).put("attribute_id", 2).put("attribute", "门店").put("content", "一店")
                        .put("is_user_visible", true).put("is_user_modifible", true)));
        // Both attributes are visible and modifiable, so each must give one child row; a count
        // below 2 would mean values set early were dropped.
        assertEquals(2, ((ViewGroup) view.findViewById(R.id.user_attr_append_layout)).getChildCount());
    }

    @Test
    public void avatarFromTheGalleryIsCroppedUploadedAndSaved() throws Exception {
        MPSUserSettingPager profile = Robolectric.buildActivity(MPSUserSettingPager.class).setup().get();
        // The gallery pick must lead straight to a crop request that uses the camera crop action.
        ShadowActivity.IntentForResult crop = pickFromTheGallery(profile);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to the EXTRA_OUTPUT uri; the test puts a few bytes there itself so that
        // the screen has a file to upload.
        Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // RESULT_OK for the crop request makes the screen read that file and send it.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // The icon preference becomes an http url once the upload has been answered; the users row
        // must then hold the same url, and the uploads table exactly one entry, so one crop gives
        // one upload.
        TestSupport.idleUntil(() -> Preferences.getString("icon", "").startsWith("http"));
        assertEquals(Preferences.getString("icon", ""), store.byId("users", 1).optString("icon"));
        assertEquals(1, store.table("uploads").length());
    }

    @Test
    public void aCancelledCropUploadsNoPicture() throws Exception {
        MPSUserSettingPager profile = Robolectric.buildActivity(MPSUserSettingPager.class).setup().get();
        ShadowActivity.IntentForResult crop = pickFromTheGallery(profile);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the picture an earlier crop left there
        Files.write(new File(out.getPath()).toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        // Cancelled with no data while a file still sits at the output uri, so only the result
        // code can keep the screen from uploading it.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);

        // An upload starts behind the wait dialog, at once.
        Dialog latest = ShadowDialog.getLatestDialog();
        // An upload would show a wait dialog at once, so the latest dialog must not be a showing
        // MPSWaitDialog.
        assertFalse(latest instanceof MPSWaitDialog && latest.isShowing());
    }

    /** Taps the avatar, picks a gallery picture and gives back the crop request that follows. */
    private static ShadowActivity.IntentForResult pickFromTheGallery(MPSUserSettingPager profile) throws Exception {
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        // The head row opens a picker dialog; its gallery button is a separate tap, hence the
        // second sleep.
        profile.findViewById(R.id.setting_head_layout).performClick();
        Thread.sleep(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery_btn).performClick();
        // The gallery button starts an activity for result; the test answers it itself because
        // nothing else would.
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        // A media content uri as the picked picture; the screen reacts by starting the crop, which
        // becomes the next started-for-result intent.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return shadowOf(profile).getNextStartedActivityForResult();
    }
}
