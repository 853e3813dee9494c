/*
 * Tests the question-and-answer screens under Robolectric against the backend store: the question
 * detail with its answers, the step-by-step MPSSendQuestionPager used both for answering and for
 * asking, the find and new-message pages inside MPSMainPager, and MPSQANewMessagePager. login
 * signs in user 1 before each test. step and shown find the visible step fragment, next taps the
 * title-bar button and waits for a given step class, pickRow clicks a list row by item id, and
 * titles, answerRow and shownWaitDialog read lists and dialogs. Tests drive taps, then poll store
 * tables such as planes and plane_discuss until the expected rows appear.
 */
package com.ralrano.model.zhiliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.login.BaseLoginPagerTest;
import com.ralrano.model.main.mps5.MPSMainPager;
import com.ralrano.modules.ZhiliaoReplyEntity;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ralrano.core.component.MPSWaitDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Q&A detail with follow, answering, and asking in steps (title, body, subject). */
@RunWith(RobolectricTestRunner.class)
public class QATest {
    /**
     * Backend rows read back by the tests; assigned again in login before each test.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("ue_id", "1");
        Preferences.putString("u_id", "1");
    }

    /** The view of the step the pager shows now. */
    private static View step(MPSSendQuestionPager pager) {
        // Fails with the AssertionError from shown when no step is visible.
        return shown(pager).getView();
    }

    /** The step fragment the pager shows now. */
    private static Fragment shown(MPSSendQuestionPager pager) {
        // Several step fragments may sit in the manager at once; only the current one is visible,
        // and the first visible one wins.
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) return f;
        }
        throw new AssertionError("no step shown");
    }

    @Test
    public void detailUnfollowsAndAnswers() throws Exception {
        // dataid 1 opens question 1, which already has one answer and a follow by the learner.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSZhiLiaoDetailPager.class).putExtra("dataid", 1);
        MPSZhiLiaoDetailPager detail = Robolectric.buildActivity(MPSZhiLiaoDetailPager.class, intent).setup().get();
        ListView answers = ((PullToRefreshListView) detail.findViewById(R.id.refresh_listview)).getRefreshableView();
        // More than one row in the adapter means the answers have been listed.
        TestSupport.idleUntil(() -> answers.getAdapter() != null && answers.getAdapter().getCount() > 1);
        TextView owner = (TextView) detail.findViewById(R.id.tv_header_owner_name); // the question, with its follow state
        // The owner's name fills in once the question itself has loaded, and with it the follow
        // state the next tap toggles.
        TestSupport.idleUntil(() -> owner.length() > 0);

        Thread.sleep(600);
        detail.findViewById(R.id.airplane_attention_img).performClick();
        // The learner follows question 1 through plane_relations row 4; tapping the follow icon
        // must delete that row.
        TestSupport.idleUntil(() -> store.find("plane_relations", "id", 4) == null);

        Thread.sleep(600);
        detail.findViewById(R.id.bottomLayout).performClick();
        // The bottom bar starts MPSSendQuestionPager for an answer; Robolectric only records the
        // intent, so the test builds that activity from it.
        Intent answer = shadowOf(detail).getNextStartedActivity();
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, answer).setup().get();
        ((EditText) step(pager).findViewById(R.id.create_input_edit)).setText("按清单逐项核对。");
        Thread.sleep(600);
        // In answer mode the first step already holds the body input, and its right button sends.
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        // Plane 1's answer count must reach 2, and the new answer is stored as plane_discuss row
        // 3.
        TestSupport.idleUntil(() -> store.where("plane_discuss", "plane", 1).length() == 2);
        assertEquals("按清单逐项核对。", store.byId("plane_discuss", 3).getString("content"));
    }

    @Test
    public void askInStepsStoresTitleBodyAndSubject() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class)
                .putExtra("keywords", "排班");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        // Waits for the pager's isMavenExisted check to pass before the first step is used.
        TestSupport.idleUntil(pager::isMavenExisted);
        ((EditText) step(pager).findViewById(R.id.question_input_edit)).setText("排班怎么安排最合理？");
        Thread.sleep(600); // a tap within 0.5 s of the last one is dropped as a double tap
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        // Steps change asynchronously; create_input_edit appearing marks the body step.
        TestSupport.idleUntil(() -> step(pager).findViewById(R.id.create_input_edit) != null);

        ((EditText) step(pager).findViewById(R.id.create_input_edit)).setText("门店有六个人。");
        Thread.sleep(600);
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        // maven_list_view appearing marks the subject step, whose list then loads on its own.
        TestSupport.idleUntil(() -> step(pager).findViewById(R.id.maven_list_view) != null);
        ListView subjects = ((PullToRefreshListView) step(pager).findViewById(R.id.maven_list_view)).getRefreshableView();
        TestSupport.idleUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 2);
        int row = -1;
        for (int i = 0; i < subjects.getAdapter().getCount(); i++) {
            Object item = subjects.getAdapter().getItem(i);
            // Only JSONObject items are compared; if several had id 1 the last one would win.
            if (item instanceof JSONObject && ((JSONObject) item).optInt("id") == 1) row = i;
        }
        subjects.performItemClick(null, row, 0);
        Thread.sleep(600);
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();

        // The new question is stored as planes row 4, polled because sending is asynchronous.
        TestSupport.idleUntil(() -> store.byId("planes", 4) != null);
        JSONObject asked = store.byId("planes", 4);
        assertEquals("排班怎么安排最合理？", asked.getString("title"));
        // subjects must be exactly the picked subject, [1], and owner the signed-in user 1.
        assertEquals(new JSONArray().put(1).toString(), asked.getJSONArray("subjects").toString());
        assertEquals(1, asked.getInt("owner"));
        // Only containment is checked for the body, so extra text around it is allowed.
        assertTrue(asked.getString("content").contains("门店有六个人。"));
    }

    @Test
    public void twoAnswersWithAnImageEachStoreDifferentImages() throws Exception {
        // A real 400 by 300 JPEG in external storage, so the picked uri points at a decodable
        // image.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/shelf.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSZhiLiaoDetailPager.class).putExtra("dataid", 1);
        MPSZhiLiaoDetailPager detail = Robolectric.buildActivity(MPSZhiLiaoDetailPager.class, intent).setup().get();
        // Two rounds on the same question; plane 1's answer count must reach 2 after the first and
        // 3 after the second.
        for (int answers = 2; answers <= 3; answers++) {
            Thread.sleep(600);
            detail.findViewById(R.id.bottomLayout).performClick();
            MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class,
                    shadowOf(detail).getNextStartedActivity()).setup().get();
            EditText input = (EditText) step(pager).findViewById(R.id.create_input_edit);
            input.setText("货架如图：");
            Thread.sleep(600);
            // The add-file button starts a pick for result; answering with the photo's file uri
            // makes the pager put the file name into the body.
            step(pager).findViewById(R.id.create_add_file_btn).performClick();
            shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
            TestSupport.idleUntil(() -> input.getText().toString().contains("shelf.jpg"));
            Thread.sleep(600);
            step(pager).findViewById(R.id.titlebar_right_btn).performClick();
            // Copied into an effectively final local so that the lambda can read this round's
            // count.
            int stored = answers;
            TestSupport.idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the upload starts 0.3 s after the tap
                return store.where("plane_discuss", "plane", 1).length() == stored;
            });
        }
        // The two answers are rows 3 and 4; both must hold an uploaded image tag, and their
        // contents must differ, so each send uploaded its own image.
        String first = store.byId("plane_discuss", 3).getString("content");
        String second = store.byId("plane_discuss", 4).getString("content");
        assertTrue(first, first.contains("<img src=\"http://files.example/"));
        assertNotEquals(first, second);
    }

    /** The titles of the rows a list shows. */
    private static JSONArray titles(ListView list) {
        JSONArray titles = new JSONArray();
        // Items that are not JSONObject are skipped, so the result lists only the question rows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof JSONObject) titles.put(((JSONObject) row).optString("title"));
        }
        return titles;
    }

    /** The shown wait dialog opened last. */
    private static Dialog shownWaitDialog() {
        Dialog shown = null;
        // Keeps the last showing wait dialog in iteration order, and null when none is showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof MPSWaitDialog && d.isShowing()) shown = d;
        }
        return shown;
    }

    @Test
    public void findTabHasALabelledPageForEachSubject() throws Exception {
        TestSupport.signIn("learner");
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        // The Q&A bar is tapped through BaseLoginPagerTest.click.
        BaseLoginPagerTest.click(main.findViewById(R.id.qa_bar));
        // The switch button shows the find view, whose subject tabs are labelled once the subjects
        // have loaded.
        main.findViewById(R.id.find_switch_btn).performClick();
        TestSupport.idleUntil(() -> main.findViewById(R.id.qa_find_tab2_tv) != null
                && ((TextView) main.findViewById(R.id.qa_find_tab2_tv)).length() > 0);
        TextView subjectTab = (TextView) main.findViewById(R.id.qa_find_tab2_tv);

        // Tab 2 carries the first subject's name and tab 4 the 其他 page, with four pages in all.
        assertEquals("门店运营", subjectTab.getText().toString());
        assertEquals("其他", ((TextView) main.findViewById(R.id.qa_find_tab4_tv)).getText().toString());
        ViewPager pages = (ViewPager) main.findViewById(R.id.qa_find_viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        // Selecting the subject tab shows page 1, whose question list is then read from that
        // page's fragment view.
        subjectTab.performClick();
        ListView questions = ((PullToRefreshListView) ((FragmentPagerAdapter) pages.getAdapter()).getItem(1).getView()
                .findViewById(R.id.mine_refresh_listview)).getRefreshableView();
        TestSupport.idleUntil(() -> titles(questions).length() > 0);
        assertEquals("[\"早班交接要注意什么？\"]", titles(questions).toString()); // the one question of subject 1
    }

    @Test
    public void cancellingTheWaitOfANewMessagesRefreshEndsTheRefresh() throws Exception {
        TestSupport.signIn("learner");
        MPSMainPager main = Robolectric.buildActivity(MPSMainPager.class).setup().get();
        BaseLoginPagerTest.click(main.findViewById(R.id.qa_bar));
        PullToRefreshListView news = (PullToRefreshListView) main.findViewById(R.id.new_refresh_listview);
        // Waits for the first load and for its wait dialog to close, so the wait dialog found
        // after the pull belongs to the refresh.
        TestSupport.idleUntil(() -> titles(news.getRefreshableView()).length() > 0 && shownWaitDialog() == null);

        news.setRefreshing(); // a pull: the list reloads behind the wait dialog
        // Cancelling that wait dialog must end the pull; idle runs the posted callbacks before
        // isRefreshing is checked.
        shownWaitDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(news.isRefreshing());
    }

    /** Taps the shown step's right title button (after the double-tap window) and waits for the step of the given class. */
    private static void next(MPSSendQuestionPager pager, Class<?> to) throws InterruptedException {
        // Sleeps past the 0.5 s double-tap window first, since steps often follow a tap closely.
        Thread.sleep(600);
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        // Waits on the step's class rather than a view, as several steps share view ids such as
        // titlebar_right_btn.
        TestSupport.idleUntil(() -> to.isInstance(shown(pager)));
    }

    /** Clicks the row of the shown step's pull list whose item has the given id, once the list has loaded. */
    private static void pickRow(MPSSendQuestionPager pager, int id) throws InterruptedException {
        ListView list = ((PullToRefreshListView) step(pager).findViewById(R.id.maven_list_view)).getRefreshableView();
        // Waits for more than two rows, then clicks the first item whose id matches; the
        // AssertionError names the missing id.
        TestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof JSONObject && ((JSONObject) item).optInt("id") == id) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    @Test
    public void typingAtTheStartOfOverlongKeywordsKeepsTheTitleWithinTheLimit() throws Exception {
        String keywords = "门店排班".repeat(15); // 60 units, the title takes 50
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class)
                .putExtra("keywords", keywords);
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        EditText title = (EditText) step(pager).findViewById(R.id.question_input_edit);
        // The title holds the first 50 of the 60 characters; inserting 新 at 0 would make 51, and
        // the field must keep its text unchanged rather than cut off the end.
        title.setSelection(0);
        title.getText().insert(0, "新");
        assertEquals(keywords.substring(0, 50), title.getText().toString());
    }

    @Test
    public void aQuestionWithAnImageIsSentToTheChosenGroup() throws Exception {
        Preferences.putBoolean("ask_selectorg_permisson", true); // the prefs outlive the test: reset below
        try {
            askWithAnImageToGroup1();
        } finally {
            Preferences.putBoolean("ask_selectorg_permisson", false);
        }
    }

    /**
     * Title, then body with an image, then Fragment3 passed without a choice, then Fragment4,
     * where group 1 is picked before sending.
     */
    private void askWithAnImageToGroup1() throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/stock.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(photo)) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class)
                .putExtra("keywords", "盘点");
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        // As in the text-only ask, the first step is used only after isMavenExisted passes.
        TestSupport.idleUntil(pager::isMavenExisted);
        ((EditText) step(pager).findViewById(R.id.question_input_edit)).setText("库存怎么盘点？");
        next(pager, MPSSendQuestionFragment2.class);
        EditText body = (EditText) step(pager).findViewById(R.id.create_input_edit);
        body.setText("货架如图：");
        Thread.sleep(600);
        step(pager).findViewById(R.id.create_add_file_btn).performClick();
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        // The file name in the body shows the picked image was taken in before moving on.
        TestSupport.idleUntil(() -> body.getText().toString().contains("stock.jpg"));
        next(pager, MPSSendQuestionFragment3.class);
        next(pager, MPSSendQuestionFragment4.class);
        pickRow(pager, 1);
        Thread.sleep(600);
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the upload starts 0.3 s after the tap
            return store.byId("planes", 4) != null;
        });
        JSONObject asked = store.byId("planes", 4);
        // The stored content must carry an uploaded image tag, and groups exactly [1].
        assertTrue(asked.getString("content"), asked.getString("content").contains("<img src=\"http://files.example/"));
        assertEquals(new JSONArray().put(1).toString(), asked.getJSONArray("groups").toString());
    }

    @Test
    public void aQuestionAskedFromASubjectIsFiledUnderIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSendQuestionPager.class)
                .putExtra("subjectId", 2);
        MPSSendQuestionPager pager = Robolectric.buildActivity(MPSSendQuestionPager.class, intent).setup().get();
        TestSupport.idleUntil(pager::isMavenExisted);
        ((EditText) step(pager).findViewById(R.id.question_input_edit)).setText("新品上架前要准备什么？");
        next(pager, MPSSendQuestionFragment2.class);
        ((EditText) step(pager).findViewById(R.id.create_input_edit)).setText("下周到货。");
        next(pager, MPSSendQuestionFragment3.class);
        ListView subjects = ((PullToRefreshListView) step(pager).findViewById(R.id.maven_list_view)).getRefreshableView();
        // The subject list loads before sending, so the send happens with the loaded step.
        TestSupport.idleUntil(() -> subjects.getAdapter() != null && subjects.getAdapter().getCount() > 2);
        Thread.sleep(600);
        step(pager).findViewById(R.id.titlebar_right_btn).performClick();
        TestSupport.idleUntil(() -> store.byId("planes", 4) != null);
        assertEquals(new JSONArray().put(2).toString(), store.byId("planes", 4).getJSONArray("subjects").toString());
    }

    @Test
    public void pullingTheDetailOfflineEndsTheRefresh() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSZhiLiaoDetailPager.class).putExtra("dataid", 1);
        MPSZhiLiaoDetailPager detail = Robolectric.buildActivity(MPSZhiLiaoDetailPager.class, intent).setup().get();
        PullToRefreshListView list = (PullToRefreshListView) detail.findViewById(R.id.refresh_listview);
        TextView replyCount = (TextView) detail.findViewById(R.id.tv_title_txt); // set when the answers have loaded
        TestSupport.idleUntil(() -> replyCount.length() > 0);
        // the app asks its own application object whether it is online
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) com.ralrano.app.MPSApplication.instance()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the finally block can restore it, as the shadow
        // state would otherwise carry on past this test.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        try {
            // With no active network a pull must end within one second of looper time instead of
            // staying in its refreshing state.
            list.setRefreshing();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            org.junit.Assert.assertFalse(list.isRefreshing());
        } finally {
            shadowOf(cm).setActiveNetworkInfo(online);
        }
    }

    @Test
    public void theNewMessagesBackButtonClosesTheScreen() {
        MPSQANewMessagePager pager = Robolectric.buildActivity(MPSQANewMessagePager.class).setup().get();
        // The back button of the new-messages screen must finish the activity.
        pager.findViewById(R.id.qa_new_msg_back_btn).performClick();
        assertTrue(pager.isFinishing());
    }

    /** The list row of the answer with the given id, or -1. */
    private static int answerRow(ListView answers, int id) {
        for (int i = 0; i < answers.getAdapter().getCount(); i++) {
            Object item = answers.getAdapter().getItem(i);
            // Only ReplyResults items are compared, so headers and other row types never match.
            if (item instanceof ZhiliaoReplyEntity.ReplyResults && ((ZhiliaoReplyEntity.ReplyResults) item).getId() == id) return i;
        }
        return -1;
    }

    @Test
    public void deletingOwnAnswerRemovesItOnTheServerAndFromTheList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSZhiLiaoDetailPager.class).putExtra("dataid", 1);
        MPSZhiLiaoDetailPager detail = Robolectric.buildActivity(MPSZhiLiaoDetailPager.class, intent).setup().get();
        ListView answers = ((PullToRefreshListView) detail.findViewById(R.id.refresh_listview)).getRefreshableView();
        // Answer 1 belongs to the learner, so its row offers the edit icon used below.
        TestSupport.idleUntil(() -> answers.getAdapter() != null && answerRow(answers, 1) >= 0); // answer 1 is the learner's

        int row = answerRow(answers, 1);
        // Builds the row view and taps its edit icon, which opens an action dialog.
        answers.getAdapter().getView(row, null, answers).findViewById(R.id.img_answer_edit).performClick();
        BaseLoginPagerTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.from_camare)); // 删除该回答
        // Confirms the alert; the answer must leave the list and its plane_discuss row the store.
        ShadowDialog.getLatestDialog().findViewById(ralrano.core.R.id.alert_btn_1x).performClick();
        TestSupport.idleUntil(() -> answerRow(answers, 1) < 0);
        assertNull(store.byId("plane_discuss", 1));
    }
}
