package com.ralrano.model.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.content.Intent;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The video player — network play with resume, the ratio report, and the share button. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    private static final String URL = "http://test.release.example/media/check.mp4";
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
    }

    /** As the task list opens a course's video chapter. */
    private static Intent chapter() {
        return new Intent(RuntimeEnvironment.getApplication(), MPSVideoPlayerPager.class)
                .putExtra("video_url", URL).putExtra("play_type", "network").putExtra("task_id", "109")
                .putExtra("user_task_id", "10911").putExtra("current_ratio", 0).putExtra("update_ratio_able", true)
                .putExtra("share_able", true);
    }

    private static JSONObject chapterRow(Store store) {
        JSONObject plan = store.byId("learner_plans", 109);
        return plan.optJSONArray("content").optJSONObject(0).optJSONObject("content").optJSONArray("content").optJSONObject(0);
    }

    @Test
    public void resumesFromTheSavedPositionAndReportsCompletion() throws Exception {
        String key = "1" + AppConfig.getDomain() + "10911" + URL;
        Preferences.getVideoPlayPreferences().edit().putLong(key, 65_000).commit();
        ActivityController<MPSVideoPlayerPager> c = Robolectric.buildActivity(MPSVideoPlayerPager.class, chapter());
        // An AppCompatActivity: the manifest entry is to give it an AppCompat theme; set here as that entry would.
        c.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MPSVideoPlayerPager player = c.setup().get();

        // The .gkpm3u8 probe gets 404, so the plain URL is offered with the resume prompt.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog resume = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) resume.findViewById(R.id.alert_message)).getText().toString().contains("01:05"));
        resume.findViewById(R.id.alert_btn_1x).performClick();
        MPSJZVideoPlayerStandard video = player.findViewById(R.id.videoplayer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog answers a little later
        assertEquals(URL, video.getCurrentUrl());
        assertEquals(64_100, video.seekToInAdvance);

        // The player reaching the end reports 100 for the chapter and closes.
        video.onStateAutoComplete();
        TestSupport.idleUntil(() -> chapterRow(store).optInt("ratio") == 100);
        TestSupport.idleUntil(player::isFinishing);
        assertEquals(0, Preferences.getVideoPlayPreferences().getLong(key, -1));

        // share_able shows the share button, which hands the video on to the share screen.
        View share = video.topContainer.getChildAt(video.topContainer.getChildCount() - 2);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent shared = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoSharePager.class.getName(), shared.getComponent().getClassName());
        assertEquals(URL, shared.getStringExtra("share_video_url"));
    }
}
