package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ralrano.model.admin.create.SuperCreateAddMatrialPager;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.create.SuperCreateAddHtmlMatrialPager;
import com.ralrano.model.admin.create.SuperCreateCoursePager;
import com.ralrano.model.admin.create.SuperCreateExamPager;
import com.ralrano.model.admin.create.SuperCreateExamPushPager;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.admin.create.SuperCreateSurveyEditFragment;
import com.ralrano.model.admin.create.SuperCreateSurveyPager;
import com.ralrano.model.admin.create.SuperCreateSurveyPushPager;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.create.SuperCreateNoticePager;
import com.ralrano.model.admin.create.SuperCreateSelectWindow1;
import com.ralrano.model.autotask.SuperCreateSelectWindow3;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 to 4 of the console: publish a course, a notice, an exam, a survey, a mobile task, a tool from an HTML material; recipients by conditions. */
@RunWith(RobolectricTestRunner.class)
public class AdminCreateTest {
    private Store store;

    @Before
    public void login() throws Exception {
        store = AdminSession.login();
    }

    private static int rowOf(ListView list, String field, String value) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof JSONObject && value.equals(((JSONObject) item).optString(field))) return i;
        }
        return -1;
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    @Test
    public void courseFromALibraryMaterialIsPublishedToPickedMembers() throws Exception {
        SuperCreateCoursePager pager = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();

        // add a chapter from the material library (PDF tab)
        AdminSession.tap(pager.findViewById(R.id.add_chapter_btn));
        Intent window = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreateSelectWindow1.class.getName(), window.getComponent().getClassName());
        shadowOf(pager).receiveResult(window, Activity.RESULT_OK, new Intent().putExtra("index", 1));
        SuperCreateAddMatrialPager picker = AdminSession.startedFor(pager, SuperCreateAddMatrialPager.class);
        ListView pdfs = ((PullToRefreshListView) picker.findViewById(R.id.matrial_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> rowOf(pdfs, "title", "门店服务手册") >= 0);
        clickRow(pdfs, rowOf(pdfs, "title", "门店服务手册"));
        AdminSession.tap(picker.findViewById(R.id.add_matrial_confirm_btn));
        AdminSession.deliver(pager, picker);

        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("门店服务入门");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));

        // recipients: members, picked in the member list
        AdminSession.tap(pager.findViewById(R.id.create_sendto_btn));
        Intent sendTo = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreateSelectWindow3.class.getName(), sendTo.getComponent().getClassName());
        shadowOf(pager).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 0));
        SuperCreateAddMemberPager members = AdminSession.startedFor(pager, SuperCreateAddMemberPager.class);
        ListView memberList = ((PullToRefreshListView) members.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> rowOf(memberList, "real_name", "王芳") >= 0);
        clickRow(memberList, rowOf(memberList, "real_name", "王芳"));
        AdminSession.tap(members.findViewById(R.id.member_select_complete_btn));
        AdminSession.deliver(pager, members);

        assertTrue(pager.findViewById(R.id.create_push_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);

        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals("门店服务入门", task.getString("name"));
        JSONArray sections = task.getJSONObject("content").getJSONArray("sections");
        assertEquals(1, sections.length());
        assertEquals(101, sections.getJSONObject(0).getInt("material"));
        assertEquals(0, sections.getJSONObject(0).getInt("init_material"));
        assertEquals(1, store.where("admin_task_process", "task_id", task.get("id")).length());
        assertEquals(3, store.where("admin_task_process", "task_id", task.get("id")).getJSONObject(0).getInt("user"));
    }

    /** Picks the recipients in the member picker the screen starts: one group from the group tab. */
    private static void pickGroup(Activity screen, String group) throws Exception {
        pickGroup(screen, R.id.create_sendto_btn, group);
    }

    private static void pickGroup(Activity screen, int sendToBtn, String group) throws Exception {
        AdminSession.tap(screen.findViewById(sendToBtn));
        Intent sendTo = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 0));
        SuperCreateAddMemberPager members = AdminSession.startedFor(screen, SuperCreateAddMemberPager.class);
        AdminSession.tap(members.findViewById(R.id.super_user_tab_group));
        ListView groups = ((PullToRefreshListView) members.findViewById(R.id.super_user_group_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> rowOf(groups, "name", group) >= 0);
        clickRow(groups, rowOf(groups, "name", group));
        AdminSession.tap(members.findViewById(R.id.group_select_complete_btn));
        AdminSession.deliver(screen, members);
    }

    @Test
    public void noticeTextIsPublishedToAGroup() throws Exception {
        SuperCreateNoticePager pager = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        ((EditText) pager.findViewById(R.id.create_input_edit)).setText("周末门店盘点，请提前到岗。");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("盘点通知");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        pickGroup(pager, "店长组");

        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals("周末门店盘点，请提前到岗。", task.getJSONObject("content").getString("content_txt"));
        assertEquals("notice", task.getJSONObject("child_info").getString("child_type"));
        assertEquals("the two members of the group", 2, store.where("admin_task_process", "task_id", task.get("id")).length());
    }

    @Test
    public void toolFromAnHtmlMaterialIsPublished() throws Exception {
        SuperCreateHtmlPager pager = Robolectric.buildActivity(SuperCreateHtmlPager.class).setup().get();
        AdminSession.tap(pager.findViewById(R.id.select_from_matrial_btn));
        SuperCreateAddHtmlMatrialPager picker = AdminSession.startedFor(pager, SuperCreateAddHtmlMatrialPager.class);
        ListView pages = ((PullToRefreshListView) picker.findViewById(R.id.matrial_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> rowOf(pages, "title", "员工手册网页版") >= 0);
        clickRow(pages, rowOf(pages, "title", "员工手册网页版"));
        AdminSession.tap(picker.findViewById(R.id.add_matrial_confirm_btn));
        AdminSession.deliver(pager, picker);
        assertEquals("http://www.release.example/handbook.html",
                ((EditText) pager.findViewById(R.id.html_url_edit)).getText().toString());

        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("员工手册");
        ((CompoundButton) pager.findViewById(R.id.create_tools_switch_btn)).setChecked(true);
        pickGroup(pager, "新员工");

        int before = store.table("admin_tools").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tools").length() == before + 1);
        JSONObject tool = store.table("admin_tools").getJSONObject(before);
        assertEquals("员工手册", tool.getString("name"));
        assertEquals("http://www.release.example/handbook.html",
                tool.getJSONArray("content").getJSONObject(0).getJSONObject("content").getString("url"));
    }

    @Test
    public void noticeByConditionsGoesToTheMembersWithTheAttribute() throws Exception {
        SuperCreateNoticePager pager = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        ((EditText) pager.findViewById(R.id.create_input_edit)).setText("店员请完成新品培训。");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("店员培训通知");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        AdminSession.tap(pager.findViewById(R.id.create_sendto_btn));
        Intent sendTo = shadowOf(pager).getNextStartedActivityForResult().intent;
        shadowOf(pager).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 1));

        // conditions: 岗位 = 店员
        SuperUserConditionsFilterPager conditions = AdminSession.startedFor(pager, SuperUserConditionsFilterPager.class);
        ExpandableListView list = ((PullToRefreshExpandableListView) conditions.findViewById(R.id.filter_attr_refresh_expand_list)).getRefreshableView();
        View option = AdminSession.option(list, "店员");
        AdminSession.tap(option.findViewById(R.id.filter_option_layout));
        AdminSession.tap(conditions.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(pager, conditions);

        ((EditText) pager.findViewById(R.id.create_period_edit)).setText("7");
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals(7 * 86400, task.getJSONObject("auto").getInt("auto_task_period"));
        JSONArray sent = store.where("admin_task_process", "task_id", task.get("id"));
        assertEquals("only the member whose 岗位 is 店员", 1, sent.length());
        assertEquals(1, sent.getJSONObject(0).getInt("user"));
    }

    @Test
    public void examWithOneQuestionIsPublished() throws Exception {
        SuperCreateExamPager pager = Robolectric.buildActivity(SuperCreateExamPager.class).setup().get();
        AdminSession.tap(pager.findViewById(R.id.survey_type_single_btn));
        ((EditText) pager.findViewById(R.id.exam_content_edit)).setText("顾客进店首先应当？");
        AdminSession.tap(pager.findViewById(R.id.exam_add_correct_option_btn));
        ((EditText) ((android.view.ViewGroup) pager.findViewById(R.id.exam_correct_option_container)).getChildAt(0)
                .findViewById(R.id.option_edit)).setText("微笑问好");
        android.view.ViewGroup others = ((com.ralrano.model.admin.create.SuperCreateExamEditFragment) pager.getFragments().get(0)).getOtherOptionContainer();
        AdminSession.tap(pager.findViewById(R.id.exam_add_other_option_btn));
        ((EditText) others.getChildAt(0)
                .findViewById(R.id.option_edit)).setText("继续玩手机");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        SuperCreateExamPushPager push = AdminSession.startedFor(pager, SuperCreateExamPushPager.class);

        ((EditText) push.findViewById(R.id.exam_title_edit)).setText("迎宾考试");
        ((EditText) push.findViewById(R.id.exam_duration_edit)).setText("20");
        AdminSession.tap(push.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        AdminSession.tap(push.findViewById(R.id.exam_pass_condition_btn));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_1x));
        pickGroup(push, R.id.exam_sendto_btn, "店长组");

        assertTrue(push.findViewById(R.id.exam_submit_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(push.findViewById(R.id.exam_submit_btn));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_2x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the dialog posts its listener
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject content = store.table("admin_tasks").getJSONObject(before).getJSONObject("content");
        assertEquals("exam", content.getString("type"));
        assertEquals(20, content.getInt("time_limit"));
        assertEquals(100, content.getInt("passmark"));
        assertEquals("顾客进店首先应当？", content.getJSONArray("questions").getJSONObject(0).getString("text"));
    }

    @Test
    public void surveyIsPublished() throws Exception {
        SuperCreateSurveyPager pager = Robolectric.buildActivity(SuperCreateSurveyPager.class).setup().get();
        AdminSession.tap(pager.findViewById(R.id.survey_type_single_btn));
        SuperCreateSurveyEditFragment single = (SuperCreateSurveyEditFragment) pager.getFragments().get(0);
        ((EditText) single.getView().findViewById(R.id.survey_content_edit)).setText("你最常用的收银方式？");
        for (String option : new String[] {"现金", "扫码"}) {
            AdminSession.tap(single.getView().findViewById(R.id.survey_add_option_btn));
            android.view.ViewGroup options = single.getOptionContainer();
            ((EditText) options.getChildAt(options.getChildCount() - 1).findViewById(R.id.option_edit)).setText(option);
        }
        AdminSession.tap(pager.findViewById(R.id.survey_add_btn));
        AdminSession.tap(pager.findViewById(R.id.survey_type_open_btn));
        ((EditText) pager.getFragments().get(1).getView().findViewById(R.id.survey_content_edit)).setText("还有什么建议？");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        SuperCreateSurveyPushPager push = AdminSession.startedFor(pager, SuperCreateSurveyPushPager.class);

        ((EditText) push.findViewById(R.id.survey_title_edit)).setText("收银调查");
        AdminSession.tap(push.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        pickGroup(push, R.id.survey_sendto_btn, "店长组");

        assertTrue(push.findViewById(R.id.survey_submit_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(push.findViewById(R.id.survey_submit_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        JSONObject content = task.getJSONObject("content");
        assertEquals("survey", content.getString("type"));
        JSONArray questions = content.getJSONArray("questions");
        assertEquals(2, questions.length());
        assertEquals("你最常用的收银方式？", questions.getJSONObject(0).getString("text"));
        assertEquals(1, questions.getJSONObject(0).getInt("type"));
        assertEquals("扫码", questions.getJSONObject(0).getJSONArray("candidates").getJSONObject(1).getString("candidate"));
        assertEquals(3, questions.getJSONObject(1).getInt("type"));
        assertEquals("the two members of the group", 2, store.where("admin_task_process", "task_id", task.get("id")).length());
    }

    @Test
    public void mobileTaskIsPublished() throws Exception {
        SuperCreateMobileTaskPager pager = Robolectric.buildActivity(SuperCreateMobileTaskPager.class).setup().get();
        ((EditText) pager.findViewById(R.id.create_input_edit)).setText("拍一张货架陈列的照片。");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("陈列检查");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        pickGroup(pager, "新员工");

        assertTrue(pager.findViewById(R.id.create_push_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals("陈列检查", task.getString("name"));
        assertEquals("mobiletask", task.getJSONObject("content").getString("type"));
        assertEquals("拍一张货架陈列的照片。", task.getJSONObject("content").getString("description"));
        assertEquals("the two members of the group", 2, store.where("admin_task_process", "task_id", task.get("id")).length());
    }
}
