/*
 * Runs the learner's exam and survey screen under Robolectric against the backend store: choosing
 * options, typing answers and confirming alerts, then reading the stored results. Each screen is
 * opened with the extras a plan item passes. The test waits until its two question pages exist,
 * and every controller is kept so it can be torn down after the test. Online, a submit goes
 * straight to the backend. Offline, it is kept in the ACache entry under EXAM_SURVEY_CACHE_KEY and
 * resent by NetStateService on a connectivity broadcast, and a successful submit empties that
 * entry. Other tests cover an option picture, the countdown around a cancelled gallery pick, and
 * two uploaded images.
 */
package com.ralrano.model.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.cache.ACache;
import com.ralrano.persistence.Constants;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Taking an exam or a survey, its answers review, and the offline resend of a submit. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * The backend's tables, read to check stored results and changed before a screen opens to
     * alter a question.
     */
    private Store store;
    private Application app;
    /**
     * Every screen opened in a test, so closeScreens can take each through pause, stop and
     * destroy.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> screens = new java.util.ArrayList<>();

    /** Leaving a screen ends its exam helper (a single instance shared by the screens). */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : screens) c.pause().stop().destroy();
    }

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        app = RuntimeEnvironment.getApplication();
        // Signs in as user 1 with the learner token before any screen opens.
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
    }

    /** The extras TaskItemClickListener puts when the learner starts the exam or survey of a plan. */
    private MPSExamAndSurveyPager open(int type, String plan, String dataId, String result) throws Exception {
        // As the tests below use it, type 0 is the exam, 1 the survey, 2 the review and 3 my
        // answers. left_spent_time 3 is the value the exam test later sees stored as 2.
        Intent intent = new Intent(app, MPSExamAndSurveyPager.class)
                .putExtra("fire_task", false).putExtra("single_task_id", plan).putExtra("data_id", dataId)
                .putExtra("result", result).putExtra("left_spent_time", 3).putExtra("left_abandon_time", 2)
                .putExtra("expired_date", "2027-02-01T00:00:00").putExtra("exam_filter_type", type)
                .putExtra("exam_filter_is_show_answer", true);
        org.robolectric.android.controller.ActivityController<MPSExamAndSurveyPager> screen =
                Robolectric.buildActivity(MPSExamAndSurveyPager.class, intent).setup();
        screens.add(screen);
        MPSExamAndSurveyPager pager = screen.get();
        ViewPager questions = pager.findViewById(R.id.exam_detail_viewpager);
        // Both papers used here have two questions, so the wait ends once the pager adapter
        // reports two pages.
        TestSupport.idleUntil(() -> questions.getAdapter() != null && questions.getAdapter().getCount() == 2);
        return pager;
    }

    private static Fragment page(MPSExamAndSurveyPager pager, int i) {
        ViewPager questions = pager.findViewById(R.id.exam_detail_viewpager);
        // Takes the fragment for page i from the FragmentPagerAdapter; callers read its view, so
        // that view must already exist.
        return ((android.support.v4.app.FragmentPagerAdapter) questions.getAdapter()).getItem(i);
    }

    /** Taps the option row (0-based, below the question header) of a choice page. */
    private static void choose(Fragment page, int option) throws Exception {
        Thread.sleep(600);
        ListView options = page.getView().findViewById(R.id.exam_single_lv);
        // The row view is built from the adapter and clicked itself, not through the list's item
        // click.
        options.getAdapter().getView(option + 1, null, options).performClick();
    }

    private static void click(View v) throws Exception {
        // Each tap waits 600 ms first, past the screens' half-second guard against repeat taps.
        Thread.sleep(600);
        v.performClick();
        // The alert buttons act through a short delayed post.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    /**
     * Waits until the latest dialog is showing an alert message that contains the text, so an
     * earlier dialog still recorded cannot satisfy it.
     */
    private static Dialog alert(String text) throws Exception {
        TestSupport.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            View msg = d == null ? null : d.findViewById(ralrano.core.R.id.alert_message);
            return msg != null && d.isShowing() && ((TextView) msg).getText().toString().contains(text);
        });
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void takesTheExamWithCountdownSubmitsAndReviewsTheAnswers() throws Exception {
        // Plan 102, exam 601 and result 7001 are the records the backend holds for this exam.
        MPSExamAndSurveyPager pager = open(0, "102", "601", "7001");
        TextView countdown = pager.findViewById(R.id.exam_countdown_tv);
        assertEquals(View.VISIBLE, countdown.getVisibility());

        choose(page(pager, 0), 0); // right
        choose(page(pager, 1), 0); // half of the right answer: wrong
        click(pager.findViewById(R.id.exam_submit_btn));
        // Submitting first asks for confirmation; the score alert follows only after the backend
        // has answered.
        click(alert("已全部作答").findViewById(ralrano.core.R.id.alert_btn_1x));
        Dialog done = alert("得分50分");
        JSONObject result = store.byId("learner_exam_results", 7001);
        // With the first answer right and the second wrong, the score is 50 and is_passed is
        // false; left_spent_time drops from the 3 passed in to 2.
        assertEquals(50, result.getInt("score"));
        assertEquals(2, result.getInt("left_spent_time"));
        assertFalse(result.getBoolean("is_passed"));
        click(done.findViewById(ralrano.core.R.id.alert_btn_1x));
        // Confirming the score alert closes the screen.
        assertTrue(pager.isFinishing());

        // The review (exam_filter_type 2) finds question 2 wrong and offers the wrong-only view.
        MPSExamAndSurveyPager review = open(2, "102", "601", "7001");
        assertEquals(View.VISIBLE, review.findViewById(R.id.exam_worng_btn).getVisibility());
    }

    @Test
    public void surveyIsAnsweredAndMyAnswersShowIt() throws Exception {
        MPSExamAndSurveyPager pager = open(1, "103", "701", "8001");
        choose(page(pager, 0), 1); // 满意
        ((android.widget.EditText) page(pager, 1).getView().findViewById(R.id.answer_content)).setText("多安排实操");
        click(pager.findViewById(R.id.exam_submit_btn));
        click(alert("已全部作答").findViewById(ralrano.core.R.id.alert_btn_1x));
        click(alert("问卷提交成功").findViewById(ralrano.core.R.id.alert_btn_1x));
        // The survey result keeps one entry per question: the chosen option is stored with order 2
        // for the option at index 1, and the text answer is stored as typed.
        org.json.JSONArray answers = store.byId("learner_survey_results", 8001).getJSONArray("answers");
        assertEquals(2, answers.getJSONObject(0).getInt("order"));
        assertEquals("多安排实操", answers.getJSONObject(1).getString("answers"));
        // Finishing the survey sets plan 103's ratio to 100.
        assertEquals(100, store.byId("learner_plans", 103).getInt("ratio"));

        // "My answers" (exam_filter_type 3) shows the chosen option as answered.
        MPSExamAndSurveyPager mine = open(3, "103", "701", "8001");
        // Passes once the choice page reports its question as answered from the stored result.
        TestSupport.idleUntil(() -> ((MPSExamChoiceFragment) page(mine, 0)).getQuestionHasDo());
    }

    @Test
    public void anExamSubmittedOfflineIsCachedAndSentWhenTheNetworkReturns() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored; setting null makes the screen see no
        // connection.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MPSExamAndSurveyPager pager = open(0, "102", "601", "7001");
        choose(page(pager, 0), 0);
        choose(page(pager, 1), 0);
        click(pager.findViewById(R.id.exam_submit_btn));
        click(alert("当前没有网络").findViewById(ralrano.core.R.id.alert_btn_2x)); // 稍后提交
        ExamOrSurveyCacheEntity cached = (ExamOrSurveyCacheEntity) ACache.get(app).getAsObject(Constants.EXAM_SURVEY_CACHE_KEY);
        // The submit is cached as one entry, and result 7001 in the backend still holds no
        // answers.
        assertEquals(1, cached.getCacheObjects().size());
        assertEquals(0, store.byId("learner_exam_results", 7001).getJSONArray("answers").length());

        // The service must exist before the broadcast to receive it.
        Robolectric.buildService(NetStateService.class).create();
        // Uses the saved network, or a connected Wi-Fi one when there was none.
        shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The resend is confirmed first by the backend score and then by the cache entry emptying.
        TestSupport.idleUntil(() -> store.byId("learner_exam_results", 7001).optInt("score") == 50);
        TestSupport.idleUntil(() -> ((ExamOrSurveyCacheEntity) ACache.get(app)
                .getAsObject(Constants.EXAM_SURVEY_CACHE_KEY)).getCacheObjects().isEmpty());
    }

    @Test
    public void aSuccessfulSubmitDropsTheExamsCachedAnswers() throws Exception {
        ExamOrSurveyCacheEntity cached = new ExamOrSurveyCacheEntity();
        // A pending cached submit for result 7001 with no answers, as an offline submit would
        // leave.
        cached.addCacheObject(new JSONObject().put("json_data", new org.json.JSONArray()).put("result_id", "7001").put("type", 0).toString());
        ACache.get(app).put(Constants.EXAM_SURVEY_CACHE_KEY, cached);
        MPSExamAndSurveyPager pager = open(0, "102", "601", "7001");
        choose(page(pager, 0), 0);
        choose(page(pager, 1), 0);
        click(pager.findViewById(R.id.exam_submit_btn));
        click(alert("已全部作答").findViewById(ralrano.core.R.id.alert_btn_1x));
        click(alert("得分50分").findViewById(ralrano.core.R.id.alert_btn_1x));
        // After the online submit succeeds, the pending entry for the same result has been
        // removed.
        assertTrue(((ExamOrSurveyCacheEntity) ACache.get(app).getAsObject(Constants.EXAM_SURVEY_CACHE_KEY)).getCacheObjects().isEmpty());
    }

    @Test
    public void theOptionsPictureShowsUnderIt() throws Exception {
        // Gives the first question's first option an image before the screen loads the paper.
        store.byId("learner_exams", 601).getJSONArray("questions").getJSONObject(0).getJSONArray("candidate").getJSONObject(0)
                .put("images", new org.json.JSONArray().put(new JSONObject().put("id", "91").put("category", 3).put("url", "http://files.example/hydrant.jpg")));
        // Initialises the image loader so the option row can load its picture.
        com.ralrano.app.MPSApplication.initImageLoader(app);
        MPSExamAndSurveyPager pager = open(0, "102", "601", "7001");
        ListView options = page(pager, 0).getView().findViewById(R.id.exam_single_lv);
        // Row 1 is that first option, below the header row.
        assertEquals(View.VISIBLE, options.getAdapter().getView(1, null, options).findViewById(R.id.answer_pics).getVisibility());
    }

    @Test
    public void theCountdownRunsOnWhenPickingAPhotoForAnOpenAnswerIsCancelled() throws Exception {
        // Changes the second question's type and removes its candidates, so its page offers the
        // image_upload control used below.
        store.byId("learner_exams", 601).getJSONArray("questions").getJSONObject(1).put("type", 3).remove("candidate");
        MPSExamAndSurveyPager pager = open(0, "102", "601", "7001");
        TextView countdown = pager.findViewById(R.id.exam_countdown_tv);
        View answer = page(pager, 1).getView();
        click(answer.findViewById(R.id.image_upload));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery)); // the countdown stops while the gallery is up
        // The countdown text is captured while the gallery is up.
        String stopped = countdown.getText().toString();
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
        // Three seconds of looper time after the cancel must change the text, showing the
        // countdown has resumed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertTrue(stopped, !stopped.equals(countdown.getText().toString()));
    }

    @Test
    public void twoImagesOnAnOpenAnswerAreBothKept() throws Exception {
        MPSExamAndSurveyPager pager = open(1, "103", "701", "8001");
        View answer = page(pager, 1).getView();
        com.ralrano.app.MPSApplication.initImageLoader(app);
        // Counted first so the check at the end measures only this test's uploads.
        int uploads = store.table("uploads").length();
        click(answer.findViewById(R.id.image_upload));
        View gallery = ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery); // the chooser stays up for the next image
        for (int i = 1; i <= 2; i++) {
            click(gallery);
            // Each round answers the gallery pick with a different image URI.
            shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.parse("content://media/external/images/media/" + i)));
            // The crop result below carries no data; the crop writes its image to this temp file,
            // which gets a different byte each round.
            java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), "gikoo_temp.jpg").toPath(), new byte[]{(byte) i});
            shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent()); // the crop wrote its file
            String shown = String.valueOf(i);
            // The uploaded count shown on the page must reach 1 and then 2.
            TestSupport.idleUntil(() -> shown.equals(((TextView) answer.findViewById(R.id.uploaded_img_num)).getText().toString()));
        }
        // Both images reached the backend's uploads table.
        assertEquals(uploads + 2, store.table("uploads").length());
    }
}
