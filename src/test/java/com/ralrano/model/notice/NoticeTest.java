/*
 * Opens ActionNoticePager the way a notice item in the task list would. notice() first fetches the
 * notice JSON from the stub host with the learner token, then packs it into the intent with the
 * ids of the task, the plan item and the result. itemRatio() reads the ratio the backend stored
 * for one item of a learner plan. The tests use it to check the ratio reported on opening, after
 * reading a PDF attachment, and after a failed report is resent. Praise, comments and survey
 * feedback are checked through the backend's tables.
 */
package com.ralrano.model.notice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrano.oem.controller.AppConfig;
import com.ralrano.phone.R;
import com.ralrano.services.NetStateService;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** A notice is read (its ratio reported), praised, commented on, and answered by feedback. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private Store store;
    /**
     * Kept so that the intents and the ratio_cache preferences use the same application instance.
     */
    private Application app;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        app = RuntimeEnvironment.getApplication();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
    }

    /** What TaskItemClickListener does for a notice item: fetch the notice, then start the pager. */
    private ActionNoticePager open(String noticeId, String userTaskId, String task, String plan, String result,
                                   boolean fire) throws Exception {
        return Robolectric.buildActivity(ActionNoticePager.class, notice(noticeId, userTaskId, task, plan, result, fire))
                .setup().get();
    }

    private Intent notice(String noticeId, String userTaskId, String task, String plan, String result,
                          boolean fire) throws Exception {
        // A real HTTP request to AppConfig.getHost(), answered by the stub backend. The task id
        // goes in the query.
        HttpURLConnection c = (HttpURLConnection) new URL(AppConfig.getHost() + "survey/notice/" + noticeId
                + "/?task=" + task).openConnection();
        // This token matches the one stored in Preferences by login().
        c.setRequestProperty("Authorization", "Token learner-token");
        String json;
        try (InputStream in = c.getInputStream()) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // userTaskId becomes notice_submit_ratio_id, plan is sent as both task_id and
        // task_root_id, the starting ratio is 0, and fire becomes task_is_fire.
        Intent intent = new Intent(app, ActionNoticePager.class).putExtra("notice_editable", true)
                .putExtra("notice_entity", json).putExtra("notice_result", result).putExtra("notice_id", noticeId)
                .putExtra("notice_task", task).putExtra("notice_submit_ratio_id", userTaskId)
                .putExtra("task_id", plan).putExtra("ratio", 0).putExtra("task_root_id", plan)
                .putExtra("task_is_fire", fire);
        return intent;
    }

    /**
     * Returns the ratio of the content item whose id matches, or -1 if plan has no such item.
     */
    private static int itemRatio(Store store, int plan, int item) throws Exception {
        org.json.JSONArray items = store.byId("learner_plans", plan).getJSONArray("content");
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("id") == item) return items.getJSONObject(i).getInt("ratio");
        }
        return -1;
    }

    @Test
    public void readingReportsTheRatioAndThePraiseAndCommentAreStored() throws Exception {
        // Notice 801 is item 1041 of plan 104, opened with task_is_fire true.
        ActionNoticePager pager = open("801", "1041", "2104", "104", "9001", true);
        // A notice to read through reports 50 on opening.
        TestSupport.idleUntil(() -> {
            // The plan lookup can throw a checked JSONException, which the wait's lambda cannot
            // throw, so a failed lookup just counts as not yet.
            try { return itemRatio(store, 104, 1041) == 50; } catch (Exception e) { return false; }
        });

        Thread.sleep(600);
        pager.findViewById(R.id.act_notice_edit_praise_btn).performClick();
        TextView praiseCount = pager.findViewById(R.id.act_notice_praise_count);
        TestSupport.idleUntil(() -> "1".equals(praiseCount.getText().toString())); // the answer reached the screen
        // Only one praise row with praise true means one praise was stored.
        assertEquals(1, store.where("learner_notice_praises", "praise", true).length());

        Thread.sleep(600);
        pager.findViewById(R.id.act_notice_edit_btn).performClick();
        Dialog write = ShadowDialog.getLatestDialog();
        ((EditText) write.findViewById(R.id.dialog_input_edit)).setText("收到，马上安排");
        Thread.sleep(600);
        write.findViewById(R.id.dialog_done_btn).performClick();
        // Notice 801 goes from one stored comment to two, so the new comment is read at index 1.
        TestSupport.idleUntil(() -> store.where("learner_notice_comments", "notice", 801).length() == 2);
        assertEquals("收到，马上安排", store.where("learner_notice_comments", "notice", 801).getJSONObject(1).getString("comment"));
    }

    @Test
    public void aPlainNoticeIsDoneOnOpening() throws Exception {
        // With task_is_fire false, opening alone is expected to set plan 112's status to 3 and
        // item 1121's ratio to 100.
        open("802", "1121", "2112", "112", "9002", false);
        TestSupport.idleUntil(() -> store.byId("learner_plans", 112).optInt("status") == 3);
        assertEquals(100, itemRatio(store, 112, 1121));
    }

    @Test
    public void feedbackIsAnsweredOnItsOwnScreen() throws Exception {
        ActionNoticePager pager = open("803", "1042", "2104", "104", "9003", true);
        Thread.sleep(600);
        // For notice 803, the edit button starts NoticeSurveyActivity instead of opening a comment
        // dialog.
        pager.findViewById(R.id.act_notice_edit_btn).performClick();
        Intent next = shadowOf(pager).getNextStartedActivity();
        assertEquals(NoticeSurveyActivity.class.getName(), next.getComponent().getClassName());
        NoticeSurveyActivity survey = Robolectric.buildActivity(NoticeSurveyActivity.class, next).setup().get();
        RadioGroup choices = survey.findViewById(R.id.survey_radiogroup_rg);
        assertEquals(2, choices.getChildCount());
        ((android.widget.RadioButton) choices.getChildAt(1)).setChecked(true);
        Thread.sleep(600);
        survey.findViewById(R.id.survey_submit_tv).performClick();
        TestSupport.idleUntil(() -> store.byId("learner_notice_results", 9003).optInt("choice") == 2);
        TestSupport.idleUntil(survey::isFinishing);
    }

    @Test
    public void aNoticeWithoutTextOpens() throws Exception {
        // The text is removed from the stored notice before notice() fetches it, so the pager
        // receives JSON without content_txt.
        store.byId("learner_notices", 802).remove("content_txt");
        open("802", "1121", "2112", "112", "9002", false);
        TestSupport.idleUntil(() -> store.byId("learner_plans", 112).optInt("status") == 3);
    }

    /** Gives notice a PDF attachment of the given pages, opens it from the notice and closes it at page 1. */
    private void readAttachment(int notice, String item, String result, String... pages) throws Exception {
        // The attachment is given by two backend rows. The notice gets a PDF url, and a
        // media_files entry at that url plus .gkp holds a JSON body listing the pages under
        // gkp.detail, with their url prefix under pre.
        String pdf = "http://media.release.example/pdf/" + notice + ".pdf";
        store.byId("learner_notices", notice).put("content_pdf", pdf);
        org.json.JSONArray detail = new org.json.JSONArray();
        for (String page : pages) detail.put(new org.json.JSONObject().put("fn", page));
        store.insert("media_files", new org.json.JSONObject().put("url", pdf + ".gkp").put("type", "application/json")
                .put("body", new org.json.JSONObject().put("gkp", new org.json.JSONObject()
                        .put("pre", "http://media.release.example/pdf").put("detail", detail)).toString()));
        ActionNoticePager pager = open(String.valueOf(notice), item, "2104", "104", result, true);
        Thread.sleep(600);
        pager.findViewById(R.id.act_notice_see_attachment_btn).performClick();
        // A one-slot array lets the lambda hand the started intent out of the wait.
        Intent[] viewer = new Intent[1];
        TestSupport.idleUntil(() -> (viewer[0] = shadowOf(pager).getNextStartedActivity()) != null);
        // Backing out right after setup closes the viewer on its first page.
        Robolectric.buildActivity(com.ralrano.model.media.MPSPDFImgPager.class, viewer[0]).setup().get().onBackPressed();
    }

    @Test
    public void readingThePdfAttachmentReportsItsRatio() throws Exception {
        // One page closed at page 1 means the whole file was read: a ratio of 100.
        readAttachment(801, "1041", "9001", "1.jpg");
        TestSupport.idleUntil(() -> {
            try { return itemRatio(store, 104, 1041) == 100; } catch (Exception e) { return false; }
        });
    }

    @Test
    public void theNextPdfStartsFromNothing() throws Exception {
        readAttachment(801, "1041", "9001", "1.jpg");
        TestSupport.idleUntil(() -> {
            try { return itemRatio(store, 104, 1041) == 100; } catch (Exception e) { return false; }
        });
        // Opening this second PDF right after the first must not carry over the first one's
        // progress.
        readAttachment(803, "1042", "9003", "1.jpg", "2.jpg"); // closed at page 1 of 2
        TestSupport.idleUntil(() -> {
            // Waits for any report first, then checks the exact value: page 1 of 2 gives 50.
            try { return itemRatio(store, 104, 1042) != 0; } catch (Exception e) { return false; }
        });
        assertEquals(50, itemRatio(store, 104, 1042));
    }

    @Test
    public void aRefusedRatioIsResentAsSubmitted() throws Exception {
        // The service is created before the failure, so it is already running when the
        // connectivity broadcast goes out.
        Robolectric.buildService(NetStateService.class).create();
        Intent notice = notice("801", "1041", "2104", "104", "9001", true); // a notice to read through reports 50
        // The current proxy port is kept so it can be restored once the failure has been recorded.
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // no network: the ratio PUT fails
        Robolectric.buildActivity(ActionNoticePager.class, notice).setup();
        SharedPreferences pending = app.getSharedPreferences("ratio_cache", Context.MODE_PRIVATE);
        // The failed report is kept in the ratio_cache preferences under its item id, 1041.
        TestSupport.idleUntil(() -> pending.contains("1041"));
        System.setProperty("http.proxyPort", port); // the network is back
        // The connectivity broadcast should resend every kept report. An empty cache and a stored
        // ratio of 50 show that the resend went through.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.idleUntil(() -> pending.getAll().isEmpty());
        assertEquals(50, itemRatio(store, 104, 1041));
    }
}
