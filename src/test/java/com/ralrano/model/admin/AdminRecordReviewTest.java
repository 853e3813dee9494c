/*
 * Follows two review flows from the admin console's history tab under Robolectric with the stub
 * Store. One rates and comments a learner's mobile-task work; the other resends an exam's question
 * paper as a new exam to a chosen member. openRecord opens the console, clicks the named record
 * and builds the record page from the started intent. The tests then walk the detail screens, hand
 * results back with AdminSession.deliver, and check what the app wrote to Store's tables.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.create.SuperCreateExamPushPager;
import com.ralrano.model.admin.history.SuperRecordExamPager;
import com.ralrano.model.admin.history.SuperRecordMobileTaskDetailPager;
import com.ralrano.model.admin.history.SuperRecordMobileTaskPager;
import com.ralrano.model.admin.history.SuperRecordReviewPager;
import com.ralrano.model.admin.main.MPSSuperPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Reviewing a learner's mobile-task work, and an exam's paper review sent again as a new exam. */
@RunWith(RobolectricTestRunner.class)
public class AdminRecordReviewTest {
    /**
     * Store from AdminSession.login, read after each flow to check the review or task that was
     * written.
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    @After
    public void settle() throws Exception {
        AdminSession.settle();
    }

    /**
     * Unwraps the PullToRefreshListView with the given id to its inner ListView; the cast throws
     * if the view has another type.
     */
    private static ListView listIn(Activity screen, int id) {
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    /** Opens the record page of the named task from the console's history tab. */
    private static <T extends Activity> T openRecord(String name, Class<T> type) throws Exception {
        MPSSuperPager console = Robolectric.buildActivity(MPSSuperPager.class).setup().get();
        AdminSession.tap(console.findViewById(R.id.super_tab_history));
        ListView records = listIn(console, R.id.super_has_publish_listview);
        TestSupport.idleUntil(() -> AdminSession.rowOf(records, "name", name) >= 0);
        AdminSession.clickRow(records, AdminSession.rowOf(records, "name", name));
        Intent open = shadowOf(console).getNextStartedActivity();
        // The target is asserted before the build, so a record of the wrong kind fails here and
        // not in the caller.
        assertEquals(type.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(type, open).setup().get();
    }

    @Test
    public void mobileTaskWorkIsReviewed() throws Exception {
        SuperRecordMobileTaskPager record = openRecord("陈列照片练习", SuperRecordMobileTaskPager.class);
        ListView finished = listIn(record, R.id.super_history_tab_refreshlist);
        TestSupport.idleUntil(() -> AdminSession.rowOf(finished, "real_name", "李学员") >= 0);
        AdminSession.clickRow(finished, AdminSession.rowOf(finished, "real_name", "李学员"));

        SuperRecordMobileTaskDetailPager work = AdminSession.startedFor(record, SuperRecordMobileTaskDetailPager.class);
        ((RatingBar) work.findViewById(R.id.plan_ratingbar)).setRating(4);
        ((EditText) work.findViewById(R.id.plan_comment_edit)).setText("陈列整齐，价签清楚");
        // The good-work toggle is what is_standout 1 is checked against below.
        AdminSession.tap(work.findViewById(R.id.plan_add_good_layout));
        AdminSession.tap(work.findViewById(R.id.plan_complete_btn));
        TestSupport.idleUntil(() -> store.table("admin_work_reviews").length() == 1);
        JSONObject review = store.table("admin_work_reviews").getJSONObject(0);
        // optString compares the ids as text, so numeric and string ids both match: work 1,
        // reviewer 2.
        assertEquals("1", review.optString("work"));
        assertEquals("2", review.optString("reviewer"));
        assertEquals(4, review.getInt("score"));
        assertEquals(1, review.getInt("is_standout"));
        assertEquals("陈列整齐，价签清楚", review.getString("comments"));

        // The confirmation alert appears only after the save answer arrives, so the test waits for
        // a dialog that has the single-button id.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x) != null);
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        // Handing the detail's result back makes the record page reload; the wait ends when the
        // learner's row has review_id inside its extra object.
        AdminSession.deliver(record, work);
        TestSupport.idleUntil(() -> AdminSession.rowOf(finished, "real_name", "李学员") >= 0
                && ((JSONObject) finished.getItemAtPosition(AdminSession.rowOf(finished, "real_name", "李学员"))).optJSONObject("extra").has("review_id"));
        RatingBar stars = finished.getAdapter().getView(AdminSession.rowOf(finished, "real_name", "李学员"), null, finished)
                .findViewById(R.id.super_history_ratingbar);
        // The rebuilt row's rating bar must show the saved score of 4.
        assertEquals(4f, stars.getRating(), 0f);

        // Opening the work again must show the saved comment, so the detail reads the existing
        // review.
        AdminSession.clickRow(finished, AdminSession.rowOf(finished, "real_name", "李学员"));
        SuperRecordMobileTaskDetailPager again = AdminSession.startedFor(record, SuperRecordMobileTaskDetailPager.class);
        assertEquals("陈列整齐，价签清楚", ((EditText) again.findViewById(R.id.plan_comment_edit)).getText().toString());
    }

    @Test
    public void examPaperIsReviewedAndResent() throws Exception {
        SuperRecordExamPager record = openRecord("收银知识测试", SuperRecordExamPager.class);
        AdminSession.tap(record.findViewById(R.id.super_history_head_check_btn));
        Intent open = shadowOf(record).getNextStartedActivity();
        assertEquals(SuperRecordReviewPager.class.getName(), open.getComponent().getClassName());
        SuperRecordReviewPager paper = Robolectric.buildActivity(SuperRecordReviewPager.class, open).setup().get();
        ListView questions = listIn(paper, R.id.record_survey_review_list);
        // The title's right button becoming enabled is taken as the sign that the paper has
        // loaded.
        TestSupport.idleUntil(() -> paper.findViewById(R.id.titlebar_right_btn).isEnabled());
        // Items after the header views are plain strings, the first being the first question's
        // text.
        assertEquals("收银前需要核对什么?", questions.getItemAtPosition(questions.getHeaderViewsCount()));

        AdminSession.tap(paper.findViewById(R.id.titlebar_right_btn));
        Intent resend = shadowOf(paper).getNextStartedActivity();
        assertEquals(SuperCreateExamPushPager.class.getName(), resend.getComponent().getClassName());
        SuperCreateExamPushPager push = Robolectric.buildActivity(SuperCreateExamPushPager.class, resend).setup().get();
        ((EditText) push.findViewById(R.id.exam_title_edit)).setText("收银知识复考");
        ((EditText) push.findViewById(R.id.exam_duration_edit)).setText("15");
        AdminSession.tap(push.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        AdminSession.tap(push.findViewById(R.id.exam_pass_condition_btn));
        // A score is picked from the first dialog, then the pass-condition dialog is confirmed
        // with its button; passmark below reflects that choice.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_1x));
        AdminSession.tap(push.findViewById(R.id.exam_sendto_btn));
        Intent sendTo = shadowOf(push).getNextStartedActivityForResult().intent;
        // The send-to picker is answered directly with index 0 through receiveResult, which leads
        // the push screen to start the member picker.
        shadowOf(push).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 0));
        SuperCreateAddMemberPager members = AdminSession.startedFor(push, SuperCreateAddMemberPager.class);
        ListView memberList = listIn(members, R.id.super_user_member_refresh_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(memberList, "real_name", "王芳") >= 0);
        AdminSession.clickRow(memberList, AdminSession.rowOf(memberList, "real_name", "王芳"));
        AdminSession.tap(members.findViewById(R.id.member_select_complete_btn));
        AdminSession.deliver(push, members);

        int before = store.table("admin_tasks").length();
        AdminSession.tap(push.findViewById(R.id.exam_submit_btn));
        // Submitting raises a two-button dialog whose second button confirms; the listener is
        // posted, hence the idle.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_2x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the dialog posts its listener
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        // The new task is read at index before, relying on new tasks being appended to
        // admin_tasks.
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        JSONArray sent = task.getJSONObject("content").getJSONArray("questions");
        assertEquals(2, sent.length());
        // The resent exam keeps both questions of the paper; the second option of the second
        // question must still read 刷卡.
        assertEquals("刷卡", sent.getJSONObject(1).getJSONArray("optiontext").getJSONObject(1).getString("text"));
        assertEquals(50, task.getJSONObject("content").getInt("passmark"));
        // The assignment lands in admin_task_process, and its first row for the task must name
        // user 3, the member picked.
        assertEquals(3, store.where("admin_task_process", "task_id", task.get("id")).getJSONObject(0).getInt("user"));
    }
}
