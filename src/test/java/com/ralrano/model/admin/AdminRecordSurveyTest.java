/*
 * Drives the admin console's history tab under Robolectric against the backend in
 * com.ralrano.stub.backend. Each test signs the admin in through AdminSession before it runs and
 * lets pending responses settle after. A record is opened by finding its row in the history list,
 * clicking it, and building the activity that click started from the intent Robolectric recorded.
 * Survey records are checked for their answer percentages and for the "more" link into the full
 * open-answer list. They are also checked for loads and pull refreshes that are paused mid-flight
 * and must finish once the screen resumes. Light app and mixed records are checked for the detail
 * page or item list they open.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.admin.history.SuperRecordHtmlDetailPager;
import com.ralrano.model.admin.history.SuperRecordHtmlPager;
import com.ralrano.model.admin.history.SuperRecordMixedPager;
import com.ralrano.model.admin.history.SuperRecordNoticePager;
import com.ralrano.model.admin.history.SuperRecordSurveyMoreAnswerPager;
import com.ralrano.model.admin.history.SuperRecordSurveyPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.BackendServer;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The survey, light app and mixed task records opened from the history tab. */
@RunWith(RobolectricTestRunner.class)
public class AdminRecordSurveyTest {

    @Before
    public void login() throws Exception {
        // Runs before every test so the screens find the admin's token and user ids in Preferences
        // when they send their first request.
        AdminSession.login();
    }

    @After
    public void settle() throws Exception {
        AdminSession.settle();
    }

    private static ListView listIn(Activity screen, int id) {
        // The id names a PullToRefreshListView wrapper, so the rows, headers and adapter are on
        // the inner ListView it returns.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Searches the whole window from its decor view, so the id may sit anywhere in the
        // activity's view tree.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Opens the record page of the named task from the console's history tab. */
    private static <T extends Activity> T openRecord(String name, Class<T> type) throws Exception {
        // setup() takes the console through create, start and resume so its tabs exist before the
        // tap.
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = listIn(console, R.id.super_has_publish_listview);
        // The history list fills from the backend in the background, so the row is looked up only
        // once it has appeared. rowOf walks getItemAtPosition, so the position it gives counts any
        // header rows.
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", name) >= 0);
        int row = AdminSession.rowOf(records, "name", name);
        // Keeps this click more than half a second after the tab tap, since the screens drop a
        // second tap that comes within that window.
        Thread.sleep(510);
        // performItemClick needs a row view, so one is built from the adapter for that position.
        // The click only records a started intent; it does not open the record screen itself.
        records.performItemClick(records.getAdapter().getView(row, null, records), row, records.getItemIdAtPosition(row));
        // getNextStartedActivity consumes the recorded intent. The requested type is built with
        // that intent whatever component the intent names, so the caller must pass the class the
        // row opens.
        return Robolectric.buildActivity(type, shadowOf(console).getNextStartedActivity()).setup().get();
    }

    @Test
    public void surveyRecordShowsChartsAndOpenAnswers() throws Exception {
        // The assertions below expect this survey to have four recipients, all of whom answered.
        SuperRecordSurveyPager record = openRecord("服务满意度调查", SuperRecordSurveyPager.class);
        ListView questions = listIn(record, R.id.record_survey_refresh_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(questions, "text", "其他建议") >= 0);
        // The summary header is the last of the list's header views, so its index is the header
        // count minus one.
        View header = questions.getAdapter().getView(questions.getHeaderViewsCount() - 1, null, questions);
        assertTrue("4 of 4 recipients answered", text(header, R.id.record_suervey_detail_percent_tv).contains("100%"));

        // single choice: 3 of the 4 answers chose 满意, 1 一般
        int single = AdminSession.rowOf(questions, "text", "你对培训内容满意吗?");
        ViewGroup options = questions.getAdapter().getView(single, null, questions).findViewById(R.id.record_single_answer_layout);
        assertEquals("满意", text(options.getChildAt(0), R.id.record_choose_option_tv));
        // Percentages are per option in display order: 3/4 = 75% for the first, 1/4 = 25% for the
        // second, and 0/4 = 0% for the third, which nobody chose.
        assertEquals("75%", text(options.getChildAt(0), R.id.record_option_value_tv));
        assertEquals("25%", text(options.getChildAt(1), R.id.record_option_value_tv));
        assertEquals("0%", text(options.getChildAt(2), R.id.record_option_value_tv));

        // open question: three answers shown, the fourth behind "more"
        int open = AdminSession.rowOf(questions, "text", "其他建议");
        ViewGroup answers = questions.getAdapter().getView(open, null, questions).findViewById(R.id.record_open_answer_layout);
        // Only three answer views are inflated although four answers exist; the third carries the
        // more link.
        assertEquals(3, answers.getChildCount());
        View last = answers.getChildAt(2);
        View more = last.findViewById(R.id.record_option_more_layout);
        // Walks from the more link up to the third answer row, not including that row, so a hidden
        // wrapper anywhere in between fails the check, not just a hidden link.
        for (View v = more; v != last; v = (View) v.getParent()) assertEquals(View.VISIBLE, v.getVisibility());
        assertEquals("查看全部4条回答", text(more, R.id.record_option_more_tv));
        AdminSession.tap(more);
        // Tapping more starts the full answer list, built here from the intent the record screen
        // recorded.
        SuperRecordSurveyMoreAnswerPager page = Robolectric.buildActivity(SuperRecordSurveyMoreAnswerPager.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        ListView all = listIn(page, R.id.record_survey_refresh_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(all, "answer", "希望多一些实操练习") >= 0);
        // getCount includes header and footer views, so they are subtracted to count only the four
        // answer rows.
        assertEquals(4, all.getCount() - all.getHeaderViewsCount() - all.getFooterViewsCount());
    }

    /** Answers still loading under the wait dialog when the admin leaves them are loaded on return. */
    @Test
    public void answersLeftWhileLoadingShowOnReturn() throws Exception {
        SuperRecordSurveyPager record = openRecord("服务满意度调查", SuperRecordSurveyPager.class);
        ListView questions = listIn(record, R.id.record_survey_refresh_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(questions, "text", "其他建议") >= 0);
        int open = AdminSession.rowOf(questions, "text", "其他建议");
        ViewGroup answers = questions.getAdapter().getView(open, null, questions).findViewById(R.id.record_open_answer_layout);
        AdminSession.tap(answers.getChildAt(2).findViewById(R.id.record_option_more_layout));
        ActivityController<SuperRecordSurveyMoreAnswerPager> page;
        synchronized (BackendServer.start().store()) { // the backend answers under this lock, so the answers are still loading at the pause
            // setup runs create, start and resume while the lock is held, so the answer request
            // cannot be answered before pause runs.
            page = Robolectric.buildActivity(SuperRecordSurveyMoreAnswerPager.class, shadowOf(record).getNextStartedActivity()).setup();
            page.pause();
        }
        // Resuming after the lock is released must start the cut-off load again or let it finish;
        // the rows are then waited for.
        page.resume();
        ListView all = listIn(page.get(), R.id.record_survey_refresh_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(all, "answer", "希望多一些实操练习") >= 0);
        PullToRefreshListView pull = page.get().findViewById(R.id.record_survey_refresh_list);
        pull.setRefreshing();   // a pull refresh left the same way ends on return too
        // Pausing and resuming right after setRefreshing mimics leaving while the refresh is
        // pending. The wait passes only once the refresh indicator is cleared.
        page.pause().resume();
        TestSupport.idleUntil(() -> !pull.isRefreshing());
    }

    /** A pull refresh still on its way when the admin opens a question's answers ends on return. */
    @Test
    public void surveyRefreshLeftForTheAnswersEndsOnReturn() throws Exception {
        SuperRecordSurveyPager first = openRecord("服务满意度调查", SuperRecordSurveyPager.class);
        TestSupport.idleUntil(() -> AdminSession.rowOf(listIn(first, R.id.record_survey_refresh_list), "text", "其他建议") >= 0);
        // A second screen for the same record is built from the first screen's intent, so the test
        // holds an ActivityController that can pause and resume it. openRecord returns only the
        // activity.
        ActivityController<SuperRecordSurveyPager> screen = Robolectric.buildActivity(SuperRecordSurveyPager.class, first.getIntent()).setup();
        PullToRefreshListView pull = screen.get().findViewById(R.id.record_survey_refresh_list);
        // The new screen loads its own questions, so the wait repeats before the refresh is
        // started.
        TestSupport.idleUntil(() -> AdminSession.rowOf(pull.getRefreshableView(), "text", "其他建议") >= 0);
        pull.setRefreshing();    // the admin pulls the list
        screen.pause().resume(); // and opens a question's answers before it comes back
        TestSupport.idleUntil(() -> !pull.isRefreshing());
        // The questions must still be listed after the refresh ends.
        assertTrue(AdminSession.rowOf(pull.getRefreshableView(), "text", "其他建议") >= 0);
    }

    @Test
    public void lightAppRecordOpensItsDetail() throws Exception {
        SuperRecordHtmlPager record = openRecord("员工手册网页版", SuperRecordHtmlPager.class);
        // The head title is filled from the backend, so the test waits for it before tapping.
        TestSupport.idleUntil(() -> "员工手册网页版".equals(text(record, R.id.super_history_head_title)));

        // The check button starts the light app's detail screen, which is built from the recorded
        // intent.
        AdminSession.tap(record.findViewById(R.id.super_history_head_check_btn));
        SuperRecordHtmlDetailPager detail = Robolectric.buildActivity(SuperRecordHtmlDetailPager.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        // The detail screen shows the page address and title the backend holds for this light app.
        assertEquals("http://www.release.example/handbook.html", text(detail, R.id.html_address_tv));
        assertEquals("员工手册网页版", text(detail, R.id.html_title_tv));
    }

    @Test
    public void mixedRecordOpensItsItems() throws Exception {
        SuperRecordMixedPager record = openRecord("新店开业准备", SuperRecordMixedPager.class);
        ViewGroup items = record.findViewById(R.id.detail_itme_layout);
        // Items are added as child views once the record loads; this mixed task is expected to
        // have two.
        TestSupport.idleUntil(() -> items.getChildCount() == 2);
        assertEquals("开业须知", text(items.getChildAt(0), R.id.record_item_title_tv));
        assertEquals("开业手册网页版", text(items.getChildAt(1), R.id.record_item_title_tv));

        AdminSession.tap(items.getChildAt(0));
        // The row tap may start its activity only after posted work runs, so the test waits until
        // an intent is recorded before consuming it.
        TestSupport.idleUntil(() -> shadowOf(record).peekNextStartedActivity() != null);
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(SuperRecordNoticePager.class.getName(), open.getComponent().getClassName());
        // detail_id carries the tapped item's id as a string, here 8 for 开业须知.
        assertEquals("8", open.getStringExtra("detail_id"));
        SuperRecordNoticePager notice = Robolectric.buildActivity(SuperRecordNoticePager.class, open).setup().get();
        // The notice screen loads its own title from that id, which shows the id reached it.
        TestSupport.idleUntil(() -> "开业须知".equals(text(notice, R.id.super_history_head_title)));
    }
}
