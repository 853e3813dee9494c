/*
 * End-to-end Robolectric tests drive the admin publishing screens (course, notice, exam, survey,
 * mobile task, tool) through their real activities and the pickers those activities start. Choice
 * windows started for a result are either answered with a hand-built Intent carrying an "index"
 * extra, or built with AdminSession.startedFor, tapped, and handed back with AdminSession.deliver.
 * Each test records a table's length in the backend Store before the final push, then waits until
 * that length grows by one. It then inspects the row at the old length: the stored task or tool,
 * its admin_task_process rows per recipient, and its uploads rows. Device files are written to
 * Robolectric's external storage so that the video, PDF and photo pickers can find them.
 */
package com.ralrano.model.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.EditText;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.ralrano.model.admin.create.SuperCreateAddHtmlPager;
import com.ralrano.model.admin.create.SuperCreateAddMatrialPager;
import com.ralrano.model.admin.create.SuperCreateAddPDFPager;
import com.ralrano.model.admin.create.SuperCreateAddTypePager;
import com.ralrano.model.admin.create.SuperCreateAddVideoPager;
import com.ralrano.model.admin.create.SuperCreateAddMemberPager;
import com.ralrano.model.admin.create.SuperCreateAddHtmlMatrialPager;
import com.ralrano.model.admin.create.SuperCreateCoursePager;
import com.ralrano.model.admin.create.SuperCreateExamPager;
import com.ralrano.model.admin.create.SuperCreateExamPreviewPager;
import com.ralrano.model.admin.create.SuperCreateExamPushPager;
import com.ralrano.model.admin.create.SuperCreateMobileTaskPager;
import com.ralrano.model.admin.create.SuperCreateSurveyEditFragment;
import com.ralrano.model.admin.create.SuperCreateSurveyPager;
import com.ralrano.model.admin.create.SuperCreateSurveyPushPager;
import com.ralrano.model.admin.create.SuperCreateHtmlPager;
import com.ralrano.model.admin.create.SuperCreateNoticePager;
import com.ralrano.model.admin.create.SuperCreateSelectWindow1;
import com.ralrano.model.admin.create.SuperCreateSelectWindow2;
import com.ralrano.model.autotask.SuperCreateSelectWindow3;
import com.ralrano.model.autotask.SuperUserConditionsFilterPager;
import com.ralrano.model.admin.member.SuperUserMemberOrgFragment;
import com.ralrano.model.mobiletask.MobileTaskNewEditPager;
import com.ralrano.model.mobiletask.MobileTaskNewPreviewPager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import gikoomlp.core.pulltorefresh.library.PullToRefreshExpandableListView;
import gikoomlp.core.pulltorefresh.library.PullToRefreshListView;
import ralrano.core.component.MPSAlert1BDialog;
import ralrano.core.component.dragsortlist.DragSortListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The console: publish a course, a notice (text, image), an exam, a survey, a mobile task, a tool (HTML material, URL with icon); recipients by conditions (attribute, organisation). */
@RunWith(RobolectricTestRunner.class)
public class AdminCreateTest {
    /**
     * Set anew for each test by login; tests read its tables by name and rely on appended rows, so
     * a row added by a push sits at index `before`.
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

    @Test
    public void courseFromALibraryMaterialIsPublishedToPickedMembers() throws Exception {
        // The course pager here is only set up, without adding chapters first, so the tap below is
        // its first source choice.
        SuperCreateCoursePager pager = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();

        // add a chapter from the material library (PDF tab)
        AdminSession.tap(pager.findViewById(R.id.add_chapter_btn));
        // The source choice window is not built; its start intent is taken from the queue and
        // answered directly. Answering with index 1 makes the pager start the material picker, as
        // the next line expects.
        Intent window = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreateSelectWindow1.class.getName(), window.getComponent().getClassName());
        shadowOf(pager).receiveResult(window, Activity.RESULT_OK, new Intent().putExtra("index", 1));
        SuperCreateAddMatrialPager picker = AdminSession.startedFor(pager, SuperCreateAddMatrialPager.class);
        ListView pdfs = ((PullToRefreshListView) picker.findViewById(R.id.matrial_refresh_list)).getRefreshableView();
        // The picker's rows come from the backend asynchronously; rowOf gives a negative index
        // until the titled row appears.
        TestSupport.idleUntil(() -> AdminSession.rowOf(pdfs, "title", "门店服务手册") >= 0);
        AdminSession.clickRow(pdfs, AdminSession.rowOf(pdfs, "title", "门店服务手册"));
        AdminSession.tap(picker.findViewById(R.id.add_matrial_confirm_btn));
        // Hands the picker's finished result back to the course pager, which adds the material as
        // a chapter.
        AdminSession.deliver(pager, picker);

        // The title-bar right button moves to the publish page, where create_title_edit exists;
        // looking it up earlier would fail.
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("门店服务入门");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        // Picks the task_score1 option in the dialog that create_gei_pick just opened.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));

        // recipients: members, picked in the member list
        AdminSession.tap(pager.findViewById(R.id.create_sendto_btn));
        // The send-to button starts SuperCreateSelectWindow3; answering it with index 0 leads to
        // the member picker.
        Intent sendTo = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals(SuperCreateSelectWindow3.class.getName(), sendTo.getComponent().getClassName());
        shadowOf(pager).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 0));
        SuperCreateAddMemberPager members = AdminSession.startedFor(pager, SuperCreateAddMemberPager.class);
        ListView memberList = ((PullToRefreshListView) members.findViewById(R.id.super_user_member_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(memberList, "real_name", "王芳") >= 0);
        AdminSession.clickRow(memberList, AdminSession.rowOf(memberList, "real_name", "王芳"));
        AdminSession.tap(members.findViewById(R.id.member_select_complete_btn));
        AdminSession.deliver(pager, members);

        // Checked before tapping, so a failure here points at the form state rather than at the
        // request.
        assertTrue(pager.findViewById(R.id.create_push_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        // The push is asynchronous; waiting for exactly one more row also catches a double
        // submission, which would skip past before + 1.
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);

        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals("门店服务入门", task.getString("name"));
        JSONArray sections = task.getJSONObject("content").getJSONArray("sections");
        assertEquals(1, sections.length());
        // The chapter refers to the picked library material by its id (101 for that row in the
        // Store), with init_material 0 as asserted.
        assertEquals(101, sections.getJSONObject(0).getInt("material"));
        assertEquals(0, sections.getJSONObject(0).getInt("init_material"));
        // Exactly one recipient row is expected for the new task, and it must be user 3, the
        // member picked above.
        assertEquals(1, store.where("admin_task_process", "task_id", task.get("id")).length());
        assertEquals(3, store.where("admin_task_process", "task_id", task.get("id")).getJSONObject(0).getInt("user"));
    }

    /** Back on the send-to choice window (no choice made) leaves the course, exam, tool, notice and mobile-task screens open to choose again. */
    @Test
    public void backOnTheSendToChoiceKeepsThePublishScreens() throws Exception {
        SuperCreateCoursePager course = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();
        // The course pager starts its source window on its own at setup. That intent is consumed
        // here so that the helper's later getNextStartedActivityForResult reads the send-to window
        // instead.
        shadowOf(course).getNextStartedActivityForResult(); // the source window it opens by itself, left as it is
        // Jumps straight to the publish page without any chapter; idling runs the fragment
        // transaction, so create_sendto_btn is in the view tree.
        course.switchToFragment(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        backOnSendToChoice(course, R.id.create_sendto_btn);
        // The exam push page shows its send-to button at once, so it needs no preparation.
        backOnSendToChoice(Robolectric.buildActivity(SuperCreateExamPushPager.class).setup().get(), R.id.exam_sendto_btn);
        SuperCreateHtmlPager tool = Robolectric.buildActivity(SuperCreateHtmlPager.class).setup().get();
        tool.switchToFragment(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        backOnSendToChoice(tool, R.id.create_sendto_btn);
        // Notice and mobile-task screens need body text before Next moves them to the page with
        // the send-to button.
        SuperCreateNoticePager notice = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        ((EditText) notice.findViewById(R.id.create_input_edit)).setText("周末门店盘点，请提前到岗。");
        AdminSession.tap(notice.findViewById(R.id.titlebar_right_btn));
        backOnSendToChoice(notice, R.id.create_sendto_btn);
        SuperCreateMobileTaskPager task = Robolectric.buildActivity(SuperCreateMobileTaskPager.class).setup().get();
        ((EditText) task.findViewById(R.id.create_input_edit)).setText("拍一张货架陈列的照片。");
        AdminSession.tap(task.findViewById(R.id.titlebar_right_btn));
        backOnSendToChoice(task, R.id.create_sendto_btn);
    }

    /**
     * Taps send-to, builds the started choice window and presses back on it, so it finishes with
     * no chosen index. It delivers that empty result and checks that the screen stays open. A
     * second tap must start SuperCreateSelectWindow3 again, which proves that send-to still works
     * after the cancelled choice.
     */
    private static void backOnSendToChoice(Activity screen, int sendToBtn) throws Exception {
        AdminSession.tap(screen.findViewById(sendToBtn));
        Activity window = AdminSession.startedFor(screen, SuperCreateSelectWindow3.class);
        window.onBackPressed();
        AdminSession.deliver(screen, window);
        assertFalse(screen.isFinishing());
        AdminSession.tap(screen.findViewById(sendToBtn));
        assertEquals(SuperCreateSelectWindow3.class.getName(),
                shadowOf(screen).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** The admin switches to another app and back while the course goes out: it is still published. */
    @Test
    public void courseIsPublishedWhenTheAdminSwitchesAwayAndBackMeanwhile() throws Exception {
        // The controller is kept so the activity can be paused and resumed while the push is in
        // flight.
        ActivityController<SuperCreateCoursePager> screen = Robolectric.buildActivity(SuperCreateCoursePager.class).setup();
        SuperCreateCoursePager pager = screen.get();
        // The pager's own start-up source window is answered with the HTML button, making the
        // first chapter a web page.
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_html_btn);
        SuperCreateAddHtmlPager page = AdminSession.startedFor(pager, SuperCreateAddHtmlPager.class);
        ((EditText) page.findViewById(R.id.html_url_edit)).setText("http://www.release.example/promo.html");
        AdminSession.tap(page.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(pager, page);
        DragSortListView chapters = (DragSortListView) pager.findViewById(R.id.create_sort_list_view);
        // Advances the main looper by 100 ms so the DragSortListView lays out its row; without it
        // getChildAt(0) can be null.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        EditText chapterTitle = (EditText) chapters.getChildAt(0).findViewById(R.id.item_title_input);
        // Focuses the row's title field before typing, as a user would, before the text is set.
        chapterTitle.requestFocus();
        chapterTitle.setText("促销页面");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("促销培训");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        pickGroup(pager, "店长组");

        int before = store.table("admin_tasks").length();
        // Lets just over half a second of wall-clock time pass before the click, as
        // tryToDeleteTheOnlyPage also does before its touch.
        Thread.sleep(510);
        pager.findViewById(R.id.create_push_btn).performClick(); // the page goes to the material library first
        // Pausing and resuming while the publish request runs is the point of the test; the wait
        // below shows the task still lands with its name.
        screen.pause().resume();
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        assertEquals("促销培训", store.table("admin_tasks").getJSONObject(before).getString("name"));
    }

    /** A file on the device's storage, where the pickers look for it. */
    private static File deviceFile(String path, byte[] body) throws Exception {
        // Resolved under Robolectric's external storage directory. mkdirs creates nested folders
        // such as Movies/2024.05, and Files.write truncates any file already at that path, so a
        // second call with the same path replaces its body.
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), body);
        return f;
    }

    /** Taps a button of the choice window the screen just started and hands the choice back. */
    private static void choose(Activity screen, Class<? extends Activity> window, int button) throws Exception {
        // startedFor yields the window the screen started; after the tap, deliver returns the
        // window's result to the screen.
        Activity w = AdminSession.startedFor(screen, window);
        AdminSession.tap(w.findViewById(button));
        AdminSession.deliver(screen, w);
    }

    /** Waits until the picker has finished (token, upload) and hands its result back. */
    private static void deliverWhenDone(Activity screen, Activity picker) throws InterruptedException {
        // Each poll advances the main looper by 200 ms so that posted upload and token callbacks
        // run. The wait ends only once the picker has called finish, which is when its result is
        // ready.
        TestSupport.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            return picker.isFinishing();
        });
        AdminSession.deliver(screen, picker);
    }

    @Test
    public void courseFromVideoPdfWebPageAndMobileTaskIsSortedAndPublishedInACategory() throws Exception {
        // Storage is reported as mounted before any file is written, so the pickers' scans of
        // external storage see the files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4096 zero bytes are enough for a file the video picker lists and uploads; the content is
        // never played.
        deviceFile("Movies/tour.mp4", new byte[4096]);
        // A minimal PDF: a header line and an end-of-file marker.
        deviceFile("Download/prices.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        // A 40 by 30 bitmap compressed to JPEG at quality 90 gives a small real image file for the
        // mobile task's media picker.
        Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = deviceFile("DCIM/shelf.jpg", jpeg.toByteArray());
        SuperCreateCoursePager pager = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();

        // video: the screen opens the source window itself; then a PDF from the same file window
        videoChapter(pager);
        // Once a chapter exists, further chapters are added with the double layout's add button,
        // which starts the source window again.
        AdminSession.tap(pager.findViewById(R.id.double_layout_add_chapter_btn));
        pdfChapter(pager);

        // web page: a typed address
        AdminSession.tap(pager.findViewById(R.id.double_layout_add_chapter_btn));
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_html_btn);
        SuperCreateAddHtmlPager page = AdminSession.startedFor(pager, SuperCreateAddHtmlPager.class);
        ((EditText) page.findViewById(R.id.html_url_edit)).setText("http://www.release.example/promo.html");
        AdminSession.tap(page.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(pager, page);

        // mobile task: one photo from the media picker, previewed and uploaded
        AdminSession.tap(pager.findViewById(R.id.double_layout_add_chapter_btn));
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_mobiletask_btn);
        MobileTaskNewEditPager editor = AdminSession.startedFor(pager, MobileTaskNewEditPager.class);
        AdminSession.tap(editor.findViewById(R.id.btn_add));
        AdminSession.tap(editor.findViewById(R.id.add_image));
        SDCardChildBean bean = new SDCardChildBean();
        bean.setRealPath(photo.getAbsolutePath());
        ArrayList<SDCardChildBean> picked = new ArrayList<>();
        picked.add(bean);
        // The media picker's result is faked with a selected_media list holding the one photo
        // bean.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selected_media", picked));
        shadowOf(editor).getNextStartedActivityForResult(); // the photo's edit page, left as it is
        ((EditText) editor.findViewById(R.id.question_input_edit)).setText("陈列拍照");
        // The preview button starts MobileTaskNewPreviewPager for a result; peek leaves that
        // intent queued, so the editor can still receive the preview's result later.
        AdminSession.tap(editor.findViewById(R.id.plan_preview_btn));
        ActivityController<MobileTaskNewPreviewPager> pc = Robolectric.buildActivity(MobileTaskNewPreviewPager.class,
                shadowOf(editor).peekNextStartedActivityForResult().intent);
        pc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar); // an AppCompatActivity, as its manifest theme
        MobileTaskNewPreviewPager preview = pc.setup().get();
        // Uploading from the preview first asks for confirmation; alert_btn_1x confirms, and
        // deliverWhenDone waits until the upload has finished.
        AdminSession.tap(preview.findViewById(R.id.update_page));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x));
        deliverWhenDone(editor, preview);
        // The editor, now holding the uploaded task, hands it back to the course pager as the
        // fourth chapter.
        AdminSession.deliver(pager, editor);

        // titles typed into the rows, then the mobile task dragged by its handle to the top
        DragSortListView chapters = (DragSortListView) pager.findViewById(R.id.create_sort_list_view);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Four rows in the order added: video, PDF, web page, mobile task. The titles below are
        // typed row by row in that order.
        assertEquals(4, chapters.getChildCount());
        String[] titles = {"门店导览", "价目表", "促销页面", "陈列拍照"};
        for (int i = 0; i < titles.length; i++) {
            EditText title = (EditText) chapters.getChildAt(i).findViewById(R.id.item_title_input);
            title.requestFocus();
            title.setText(titles[i]);
        }
        // Edit mode shows the drag handles that the touch sequence below grabs.
        AdminSession.tap(pager.findViewById(R.id.double_layout_edit_chapter_btn));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        View last = chapters.getChildAt(3);
        View handle = last.findViewById(R.id.item_sort_icon);
        // The handle's centre in list coordinates: x from the handle's own left edge, and y as row
        // top plus handle top plus half the handle's height. For a row at top 300 with a 20 px
        // handle at top 10, y is 320.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = last.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // The drop point is 5 px below the first row's top, so the dragged row lands in first
        // place.
        float top = chapters.getChildAt(0).getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        // Down on the handle, a short 40 px move that starts the drag, a jump to the drop point,
        // then up. The timestamps step 50 ms apart.
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 40, 0));
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, top, 0));
        chapters.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, top, 0));
        // Leaving edit mode re-enables the title-bar right button, which the next assertion checks
        // before moving on.
        AdminSession.tap(pager.findViewById(R.id.edit_finish_btn));
        assertTrue(pager.findViewById(R.id.titlebar_right_btn).isEnabled());
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));

        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("新店开业培训");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        // This course picks the task_score2 option, unlike the other tests.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score2));
        AdminSession.tap(pager.findViewById(R.id.create_type_btn));
        // The category picker lists rows from the backend; the one named 安全生产 is picked and handed
        // back.
        SuperCreateAddTypePager types = AdminSession.startedFor(pager, SuperCreateAddTypePager.class);
        ListView typeList = (ListView) types.findViewById(R.id.type_list);
        TestSupport.idleUntil(() -> AdminSession.rowOf(typeList, "name", "安全生产") >= 0);
        AdminSession.clickRow(typeList, AdminSession.rowOf(typeList, "name", "安全生产"));
        AdminSession.deliver(pager, types);
        pickGroup(pager, "店长组");

        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        // The task's category must be the id of the learner_plan_categories row with that name.
        assertEquals(store.find("learner_plan_categories", "name", "安全生产").get("id"), task.get("category"));
        JSONArray sections = task.getJSONObject("content").getJSONArray("sections");
        // Expected order after the drag: the mobile task first, then the other three in the order
        // they were added. kinds[i] is the media_type asserted for names[i]'s row.
        String[] names = {"陈列拍照", "门店导览", "价目表", "促销页面"};
        int[] kinds = {100, 2, 1, 6};
        assertEquals(4, sections.length());
        for (int i = 0; i < 4; i++) {
            JSONObject s = sections.getJSONObject(i);
            assertEquals(names[i], s.getString("name"));
            assertEquals(kinds[i], s.getInt("media_type"));
            // Every chapter's url must equal the url of the materials row it points to, so each
            // chapter was stored as a material before the task.
            assertEquals("stored in the material library first", s.getString("url"),
                    store.byId("materials", s.get("material")).getString("url"));
        }
        // After the drag the web page is the last section, and its url is the address typed
        // earlier.
        assertEquals("http://www.release.example/promo.html", sections.getJSONObject(3).getString("url"));
        for (int i = 0; i < 3; i++) { // the mobile task's page file, the video and the PDF went up to Qiniu
            String key = sections.getJSONObject(i).getString("url").replace("http://files.example/", "");
            assertTrue(key, store.find("uploads", "key", key) != null);
        }
    }

    @Test
    public void anOverLongChapterTitleIsPublishedAsTheRowShowsIt() throws Exception {
        SuperCreateCoursePager pager = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_html_btn);
        SuperCreateAddHtmlPager page = AdminSession.startedFor(pager, SuperCreateAddHtmlPager.class);
        ((EditText) page.findViewById(R.id.html_url_edit)).setText("http://www.release.example/promo.html");
        AdminSession.tap(page.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(pager, page);

        // a 40-character title pasted into the row, which keeps its first 32
        DragSortListView chapters = (DragSortListView) pager.findViewById(R.id.create_sort_list_view);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        EditText title = (EditText) chapters.getChildAt(0).findViewById(R.id.item_title_input);
        title.requestFocus();
        // The text is inserted at the cursor, as a paste would be, rather than set whole.
        title.getText().insert(title.getSelectionStart(), "新品促销活动页面说明新品促销活动页面说明新品促销活动页面说明新品促销活动页面说明");
        // The pasted text is ten characters repeated four times, 40 in all. The field keeps three
        // repeats plus the first two characters of the fourth, which makes 32.
        assertEquals("新品促销活动页面说明新品促销活动页面说明新品促销活动页面说明新品", title.getText().toString());
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));

        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("促销培训");
        pickGroup(pager, "店长组");
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONArray sections = store.table("admin_tasks").getJSONObject(before).getJSONObject("content").getJSONArray("sections");
        // The stored chapter name must equal the truncated 32-character text the row shows, not
        // the 40 characters that were pasted.
        assertEquals(title.getText().toString(), sections.getJSONObject(0).getString("name"));
    }

    /** Adds a chapter from the device's video: file window -> latest video -> new video -> pick the file, upload. */
    private static void videoChapter(SuperCreateCoursePager pager) throws Exception {
        // On the first call this answers the pager's own start-up window; on later calls it
        // answers the window opened by the add-chapter button.
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_video_btn);
        choose(pager, SuperCreateSelectWindow2.class, R.id.create_add_video_btn);
        SuperCreateAddVideoPager videos = AdminSession.startedFor(pager, SuperCreateAddVideoPager.class);
        GridView grid = (GridView) videos.findViewById(R.id.add_video_grid);
        // Waits until the grid lists exactly one video, so this helper only works when a single
        // video file is on storage.
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getCount() == 1);
        // getView with a null convertView inflates a fresh row for position 0; tapping its
        // thumbnail selects that video through the row's own listener.
        AdminSession.tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.ic_video_thumb));
        AdminSession.tap(videos.findViewById(R.id.add_video_confirm_btn));
        deliverWhenDone(pager, videos);
    }

    /** Adds a chapter from the device's PDF: file window -> new PDF -> pick the file, upload. */
    private static void pdfChapter(SuperCreateCoursePager pager) throws Exception {
        choose(pager, SuperCreateSelectWindow1.class, R.id.from_video_btn);
        choose(pager, SuperCreateSelectWindow2.class, R.id.create_add_pdf_btn);
        SuperCreateAddPDFPager pdfs = AdminSession.startedFor(pager, SuperCreateAddPDFPager.class);
        ListView pdfList = (ListView) pdfs.findViewById(R.id.add_pdf_list);
        // Like the video grid, this requires exactly one PDF on storage before its single row is
        // tapped.
        TestSupport.idleUntil(() -> pdfList.getAdapter() != null && pdfList.getCount() == 1);
        AdminSession.tap(pdfList.getAdapter().getView(0, null, pdfList).findViewById(R.id.root_layout));
        AdminSession.tap(pdfs.findViewById(R.id.add_pdf_confirm_btn));
        deliverWhenDone(pager, pdfs);
    }

    @Test
    public void videosAndPdfsUploadedInOneSessionEachKeepTheirOwnFile() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        deviceFile("Movies/tour.mp4", new byte[4096]);
        deviceFile("Download/prices.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        SuperCreateCoursePager pager = Robolectric.buildActivity(SuperCreateCoursePager.class).setup().get();
        // Counted after setup, so only uploads made by the chapters below are measured.
        int before = store.table("uploads").length();
        videoChapter(pager);
        // With i = 0, 1, 2 the loop adds a PDF, a video and a PDF. Together with the first video
        // that makes two of each kind, so four uploads.
        for (int i = 0; i < 3; i++) {
            AdminSession.tap(pager.findViewById(R.id.double_layout_add_chapter_btn));
            if (i == 1) videoChapter(pager); else pdfChapter(pager);
        }
        // The same two device files are uploaded twice each; four new uploads rows show that each
        // chapter made its own upload.
        assertEquals("two videos and two PDFs, none stored over another", before + 4, store.table("uploads").length());
    }

    /** The video and PDF pickers list files whose names hold more dots and files in folders with a dot in their name. */
    @Test
    public void pickersListDottedNamesAndFilesInDottedFolders() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Files with extra dots in their names, and files inside folders whose names contain a
        // dot, are the cases the pickers must list.
        deviceFile("Movies/store.tour.mp4", new byte[4096]);
        deviceFile("Movies/2024.05/opening.mp4", new byte[4096]);
        deviceFile("Download/prices.v2.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));
        deviceFile("Download/2024.05/menu.pdf", "%PDF-1.4\n%%EOF\n".getBytes("US-ASCII"));

        SuperCreateAddVideoPager videos = Robolectric.buildActivity(SuperCreateAddVideoPager.class).setup().get();
        GridView grid = (GridView) videos.findViewById(R.id.add_video_grid);
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        // A TreeSet sorts the names, so the comparison with a fixed string does not depend on the
        // order the picker lists files in.
        java.util.Set<String> found = new java.util.TreeSet<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // The video picker's items expose a full path, so only the file name is kept.
            found.add(new File(((SuperCreateAddVideoPager.VideoInfo) grid.getAdapter().getItem(i)).getVideoPath()).getName());
        }
        assertEquals("[opening.mp4, store.tour.mp4]", found.toString());

        SuperCreateAddPDFPager pdfs = Robolectric.buildActivity(SuperCreateAddPDFPager.class).setup().get();
        ListView pdfList = (ListView) pdfs.findViewById(R.id.add_pdf_list);
        TestSupport.idleUntil(() -> pdfList.getAdapter() != null);
        // The set is reused for the PDF picker, whose items already give a bare name.
        found.clear();
        for (int i = 0; i < pdfList.getCount(); i++) {
            found.add(((SuperCreateAddPDFPager.PDFInfo) pdfList.getAdapter().getItem(i)).getPdfName());
        }
        assertEquals("[menu.pdf, prices.v2.pdf]", found.toString());
    }

    /** Picks the recipients in the member picker the screen starts: one group from the group tab. */
    private static void pickGroup(Activity screen, String group) throws Exception {
        // Most screens use create_sendto_btn; exam and survey push pages pass their own button to
        // the overload.
        pickGroup(screen, R.id.create_sendto_btn, group);
    }

    private static void pickGroup(Activity screen, int sendToBtn, String group) throws Exception {
        AdminSession.tap(screen.findViewById(sendToBtn));
        Intent sendTo = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Index 0 of the send-to choice opens the member picker, where the group tab is chosen
        // next.
        shadowOf(screen).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 0));
        SuperCreateAddMemberPager members = AdminSession.startedFor(screen, SuperCreateAddMemberPager.class);
        AdminSession.tap(members.findViewById(R.id.super_user_tab_group));
        ListView groups = ((PullToRefreshListView) members.findViewById(R.id.super_user_group_refresh_list)).getRefreshableView();
        // Group rows load asynchronously; the wait ends once a row's name matches.
        TestSupport.idleUntil(() -> AdminSession.rowOf(groups, "name", group) >= 0);
        AdminSession.clickRow(groups, AdminSession.rowOf(groups, "name", group));
        // The group tab has its own completion button, separate from the member tab's
        // member_select_complete_btn.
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
        // Notices in these tests use the task_score0 option.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        pickGroup(pager, "店长组");

        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject task = store.table("admin_tasks").getJSONObject(before);
        assertEquals("周末门店盘点，请提前到岗。", task.getJSONObject("content").getString("content_txt"));
        // The task row marks a notice through child_info.child_type rather than content.type.
        assertEquals("notice", task.getJSONObject("child_info").getString("child_type"));
        // The group is expected to hold two members, so two recipient rows must be created.
        assertEquals("the two members of the group", 2, store.where("admin_task_process", "task_id", task.get("id")).length());
    }

    @Test
    public void noticesWithAnImageArePublishedEachWithItsOwnImage() throws Exception {
        // Both notices load the same path, DCIM/store.jpg; the second write replaces the first
        // file. Each publish must still produce its own upload key.
        assertNotEquals(noticeWithAnImage(), noticeWithAnImage());
    }

    /** Publishes a notice with a photo inline and gives the key its image went up under. */
    private String noticeWithAnImage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A 1280 by 960 bitmap is large enough that the notice shows a resized copy rather than
        // the file itself.
        Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        File photo = deviceFile("DCIM/store.jpg", jpeg.toByteArray());
        SuperCreateNoticePager pager = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        EditText input = (EditText) pager.findViewById(R.id.create_input_edit);
        input.setText("新品陈列如图：");
        // The add-file button starts a chooser for a result, which is answered with a file Uri to
        // the photo.
        AdminSession.tap(pager.findViewById(R.id.create_add_file_btn));
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(photo)));
        // Waits until the inline copy's path appears in the text; publishing before that would not
        // carry the image.
        TestSupport.idleUntil(() -> input.getText().toString().contains("/00gikoo/bitmap/")); // the resized copy, shown inline
        String text = publishNotice(pager);
        java.util.regex.Matcher img = NOTICE_IMAGE.matcher(text);
        assertTrue(text, text.contains("新品陈列如图：") && img.find());
        // The key must exist in uploads, so the image in the stored text points at a real upload.
        assertTrue("the resized copy went up to Qiniu", store.find("uploads", "key", img.group(1)) != null);
        return img.group(1);
    }

    /**
     * The key group stops at the first double quote, so it captures exactly the src value after
     * the host.
     */
    private static final java.util.regex.Pattern NOTICE_IMAGE = java.util.regex.Pattern.compile("<img src=\"http://files.example/([^\"]+)\"");

    /** Goes on from the notice's text (Next uploads its images) to publishing it to 店长组; gives the stored text. */
    private String publishNotice(SuperCreateNoticePager pager) throws Exception {
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        // Next uploads the inline images before it shows the publish page, so the title field
        // appears only after those uploads.
        TestSupport.idleUntil(() -> pager.findViewById(R.id.create_title_edit) != null); // after the uploads
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("陈列通知");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        pickGroup(pager, "店长组");
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        // Returns the stored HTML text, which holds the img tags whose keys the callers check.
        return store.table("admin_tasks").getJSONObject(before).getJSONObject("content").getString("content_txt");
    }

    @Test
    public void noticeWithTwoPhotosOfOneNameUploadsEachPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SuperCreateNoticePager pager = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        EditText input = (EditText) pager.findViewById(R.id.create_input_edit);
        // The same file name, IMG_0001.png, sits in two folders, and the two photos differ only in
        // colour, so their bytes differ.
        String[] folders = {"DCIM/Camera", "Pictures/WeiXin"}; // two photos of one name in two folders, green and blue
        int[] colors = {android.graphics.Color.GREEN, android.graphics.Color.BLUE};
        for (int i = 0; i < 2; i++) {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            photo.eraseColor(colors[i]);
            photo.compress(Bitmap.CompressFormat.PNG, 90, png);
            AdminSession.tap(pager.findViewById(R.id.create_add_file_btn));
            shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(android.net.Uri.fromFile(deviceFile(folders[i] + "/IMG_0001.png", png.toByteArray()))));
            // Copied into a final local so the lambda can read it.
            int shown = i + 1;
            // Splitting with limit -1 keeps trailing empty parts, so the piece count is always the
            // number of inline copies plus one. After the second photo, 3 pieces means 2 copies
            // shown.
            TestSupport.idleUntil(() -> input.getText().toString().split("/00gikoo/bitmap/", -1).length == shown + 1);
        }
        String text = publishNotice(pager);
        java.util.regex.Matcher img = NOTICE_IMAGE.matcher(text);
        String[] bytes = new String[2];
        // Reads the stored bytes for each of the first two img keys in turn; if a second tag is
        // missing, its slot stays null.
        for (int i = 0; i < 2; i++) bytes[i] = img.find() ? store.find("uploads", "key", img.group(1)).getString("bytes") : null;
        // bytes[1] being non-null means both tags were found. Different bytes mean each photo was
        // uploaded with its own content.
        assertTrue(text, bytes[1] != null && !bytes[0].equals(bytes[1]));
    }

    @Test
    public void toolFromAnHtmlMaterialIsPublished() throws Exception {
        SuperCreateHtmlPager pager = Robolectric.buildActivity(SuperCreateHtmlPager.class).setup().get();
        // The HTML material picker fills the tool's URL field from the picked row instead of typed
        // text.
        AdminSession.tap(pager.findViewById(R.id.select_from_matrial_btn));
        SuperCreateAddHtmlMatrialPager picker = AdminSession.startedFor(pager, SuperCreateAddHtmlMatrialPager.class);
        ListView pages = ((PullToRefreshListView) picker.findViewById(R.id.matrial_refresh_list)).getRefreshableView();
        TestSupport.idleUntil(() -> AdminSession.rowOf(pages, "title", "员工手册网页版") >= 0);
        AdminSession.clickRow(pages, AdminSession.rowOf(pages, "title", "员工手册网页版"));
        AdminSession.tap(picker.findViewById(R.id.add_matrial_confirm_btn));
        AdminSession.deliver(pager, picker);
        // The delivered material must have filled the URL field before the tool is published.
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
        // The tool's address is nested as content[0].content.url in the admin_tools row.
        assertEquals("http://www.release.example/handbook.html",
                tool.getJSONArray("content").getJSONObject(0).getJSONObject("content").getString("url"));
    }

    @Test
    public void toolsFromAUrlWithAnIconArePublishedEachWithItsOwnIcon() throws Exception {
        // Two tools, each with an icon uploaded in the same way, must store different icon urls.
        assertNotEquals(toolWithIcon("库存查询").getString("icon"), toolWithIcon("门店巡检").getString("icon"));
    }

    private JSONObject toolWithIcon(String name) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SuperCreateHtmlPager pager = Robolectric.buildActivity(SuperCreateHtmlPager.class).setup().get();
        EditText url = (EditText) pager.findViewById(R.id.html_url_edit);
        url.setText("www.release.example/stock.html");
        shadowOf(pager).setCurrentFocus(url); // Robolectric's activity reports no focus by itself
        // The icon area opens a source dialog; choosing the gallery starts a picker, which is
        // answered with a media content Uri.
        AdminSession.tap(pager.findViewById(R.id.html_icon_layout));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.from_gallery));
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        // The gallery answer makes the page start a crop intent; its result carries the cropped
        // bitmap in the "data" extra, which the page then uploads.
        Intent crop = shadowOf(pager).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(pager).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888)));
        // The count is taken before the icon upload, so the new row at index uploads is the
        // icon's.
        int uploads = store.table("uploads").length();
        TestSupport.idleUntil(() -> store.table("uploads").length() == uploads + 1);

        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText(name);
        ((CompoundButton) pager.findViewById(R.id.create_tools_switch_btn)).setChecked(true);
        pickGroup(pager, "新员工");

        int before = store.table("admin_tools").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tools").length() == before + 1);
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MPSAlert1BDialog); // the answer has come
        JSONObject tool = store.table("admin_tools").getJSONObject(before);
        JSONObject inner = tool.getJSONArray("content").getJSONObject(0).getJSONObject("content");
        assertEquals("http://www.release.example/stock.html", inner.getString("url"));
        // The icon url is the files host followed by the key of the upload made for the cropped
        // icon.
        assertEquals("http://files.example/" + store.table("uploads").getJSONObject(uploads).getString("key"), tool.getString("icon"));
        return tool;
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
        // Index 1 of the send-to choice opens the conditions filter instead of the member picker.
        shadowOf(pager).receiveResult(sendTo, Activity.RESULT_OK, new Intent().putExtra("index", 1));

        // conditions: 岗位 = 店员
        SuperUserConditionsFilterPager conditions = AdminSession.startedFor(pager, SuperUserConditionsFilterPager.class);
        ExpandableListView list = ((PullToRefreshExpandableListView) conditions.findViewById(R.id.filter_attr_refresh_expand_list)).getRefreshableView();
        // Finds the option view for 店员 in the attribute list and taps it. The title-bar button
        // then confirms the conditions.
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
        // Only user 1 has that attribute value among the members, so exactly one recipient row is
        // expected.
        assertEquals(1, sent.getJSONObject(0).getInt("user"));
    }

    @Test
    public void recipientsByOrganisation() throws Exception {
        SuperCreateNoticePager pager = Robolectric.buildActivity(SuperCreateNoticePager.class).setup().get();
        ((EditText) pager.findViewById(R.id.create_input_edit)).setText("上海一店周五闭店盘点。");
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        ((EditText) pager.findViewById(R.id.create_title_edit)).setText("闭店通知");
        AdminSession.tap(pager.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score0));
        AdminSession.tap(pager.findViewById(R.id.create_sendto_btn));
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("index", 1));

        // conditions: the organisation row, then 总部 > 华东区 > 上海一店 ticked, confirmed on both pages
        SuperUserConditionsFilterPager conditions = AdminSession.startedFor(pager, SuperUserConditionsFilterPager.class);
        ExpandableListView list = ((PullToRefreshExpandableListView) conditions.findViewById(R.id.filter_attr_refresh_expand_list)).getRefreshableView();
        // Waits for the attribute groups to load; group 0 is the organisation row, which is
        // clicked through performItemClick with its flat list position.
        TestSupport.idleUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0);
        list.performItemClick(list.getExpandableListAdapter().getGroupView(0, false, null, list),
                list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        // Moves down two levels of the tree through each row's next area, then ticks the
        // third-level row with its check image.
        tapOrg(conditions, "总部", R.id.orga_next_layout);
        tapOrg(conditions, "华东区", R.id.orga_next_layout);
        tapOrg(conditions, "上海一店", R.id.orga_check_img);
        // The organisation page and the filter page each need their own confirmation, in this
        // order.
        AdminSession.tap(conditions.getOrgParentFragment().getView().findViewById(R.id.titlebar_right_btn));
        AdminSession.tap(conditions.findViewById(R.id.titlebar_right_btn));
        AdminSession.deliver(pager, conditions);

        ((EditText) pager.findViewById(R.id.create_period_edit)).setText("7");
        int before = store.table("admin_tasks").length();
        AdminSession.tap(pager.findViewById(R.id.create_push_btn));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONArray sent = store.where("admin_task_process", "task_id", store.table("admin_tasks").getJSONObject(before).get("id"));
        assertEquals("the two members of 上海一店", 2, sent.length());
        // Recipient rows are expected in user order: user 1, then user 3.
        assertEquals(1, sent.getJSONObject(0).getInt("user"));
        assertEquals(3, sent.getJSONObject(1).getInt("user"));
    }

    /** Taps a part of the organisation row with that name, once a level of the tree shows it. */
    private static void tapOrg(SuperUserConditionsFilterPager conditions, String name, int part) throws Exception {
        // A one-element array lets the lambda record the list it found.
        ListView[] level = new ListView[1];
        TestSupport.idleUntil(() -> {
            for (android.support.v4.app.Fragment f : conditions.getSupportFragmentManager().getFragments()) {
                // Only organisation fragments whose views exist are searched. If several levels
                // show the name, the one that comes last in the fragment list wins.
                if (!(f instanceof SuperUserMemberOrgFragment) || f.getView() == null) continue;
                ListView l = (ListView) f.getView().findViewById(R.id.filter_member_orga_list);
                if (AdminSession.rowOf(l, "name", name) >= 0) level[0] = l;
            }
            return level[0] != null;
        });
        int row = AdminSession.rowOf(level[0], "name", name);
        // A freshly inflated row view for that position is used, and only the given part (next
        // area or check image) is tapped.
        AdminSession.tap(level[0].getAdapter().getView(row, null, level[0]).findViewById(part));
    }

    @Test
    public void examWithOneQuestionIsPublished() throws Exception {
        SuperCreateExamPager pager = Robolectric.buildActivity(SuperCreateExamPager.class).setup().get();
        // Choosing the single-choice type fills the page with its correct and other option areas.
        AdminSession.tap(pager.findViewById(R.id.survey_type_single_btn));
        ((EditText) pager.findViewById(R.id.exam_content_edit)).setText("顾客进店首先应当？");
        AdminSession.tap(pager.findViewById(R.id.exam_add_correct_option_btn));
        ((EditText) ((android.view.ViewGroup) pager.findViewById(R.id.exam_correct_option_container)).getChildAt(0)
                .findViewById(R.id.option_edit)).setText("微笑问好");
        // The "other" options container is reached through the fragment, not through findViewById
        // on the activity.
        android.view.ViewGroup others = ((com.ralrano.model.admin.create.SuperCreateExamEditFragment) pager.getFragments().get(0)).getOtherOptionContainer();
        AdminSession.tap(pager.findViewById(R.id.exam_add_other_option_btn));
        ((EditText) others.getChildAt(0)
                .findViewById(R.id.option_edit)).setText("继续玩手机");
        // Next on the question page starts SuperCreateExamPushPager, which holds title, duration,
        // score, pass condition and recipients.
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        SuperCreateExamPushPager push = AdminSession.startedFor(pager, SuperCreateExamPushPager.class);

        ((EditText) push.findViewById(R.id.exam_title_edit)).setText("迎宾考试");
        ((EditText) push.findViewById(R.id.exam_duration_edit)).setText("20");
        AdminSession.tap(push.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        AdminSession.tap(push.findViewById(R.id.exam_pass_condition_btn));
        // The pass-condition dialog's custom_btn_1x choice is stored as the passmark of 100
        // checked below.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_1x));
        pickGroup(push, R.id.exam_sendto_btn, "店长组");

        assertTrue(push.findViewById(R.id.exam_submit_btn).isEnabled());
        int before = store.table("admin_tasks").length();
        AdminSession.tap(push.findViewById(R.id.exam_submit_btn));
        // Submitting asks for confirmation first; alert_btn_2x confirms.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_2x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the dialog posts its listener
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONObject content = store.table("admin_tasks").getJSONObject(before).getJSONObject("content");
        assertEquals("exam", content.getString("type"));
        // The duration typed as 20 is stored unchanged as time_limit.
        assertEquals(20, content.getInt("time_limit"));
        assertEquals(100, content.getInt("passmark"));
        assertEquals("顾客进店首先应当？", content.getJSONArray("questions").getJSONObject(0).getString("text"));
    }

    @Test
    public void examQuestionsAreReorderedBeforePublishing() throws Exception {
        SuperCreateExamPager pager = Robolectric.buildActivity(SuperCreateExamPager.class).setup().get();
        String[][] questions = {{"顾客进店首先应当？", "微笑问好", "继续玩手机"}, {"收银后应当？", "双手递还小票", "转身就走"}};
        for (int q = 0; q < 2; q++) {
            // The first page exists from the start; every further question needs survey_add_btn,
            // which adds a fragment at index q.
            if (q > 0) AdminSession.tap(pager.findViewById(R.id.survey_add_btn));
            AdminSession.tap(pager.findViewById(R.id.survey_type_single_btn));
            com.ralrano.model.admin.create.SuperCreateExamEditFragment f =
                    (com.ralrano.model.admin.create.SuperCreateExamEditFragment) pager.getFragments().get(q);
            ((EditText) f.getView().findViewById(R.id.exam_content_edit)).setText(questions[q][0]);
            AdminSession.tap(f.getView().findViewById(R.id.exam_add_correct_option_btn));
            ((EditText) f.getCorrentOptionContainer().getChildAt(0).findViewById(R.id.option_edit)).setText(questions[q][1]);
            AdminSession.tap(f.getView().findViewById(R.id.exam_add_other_option_btn));
            ((EditText) f.getOtherOptionContainer().getChildAt(0).findViewById(R.id.option_edit)).setText(questions[q][2]);
        }
        AdminSession.tap(pager.findViewById(R.id.titlebar_right_btn));
        SuperCreateExamPushPager push = AdminSession.startedFor(pager, SuperCreateExamPushPager.class);

        // the push page's preview: edit, drag the second question by its handle to the top, done, back
        AdminSession.tap(push.findViewById(R.id.titlebar_right_btn));
        Activity preview = Robolectric.buildActivity(SuperCreateExamPreviewPager.class, shadowOf(push).getNextStartedActivity()).setup().get();
        DragSortListView list = (DragSortListView) preview.findViewById(R.id.survey_sort_list);
        // The first right-button tap enters edit mode and shows the handles; the second, after the
        // drag, finishes editing.
        AdminSession.tap(preview.findViewById(R.id.titlebar_right_btn));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        View handle = second.findViewById(R.id.item_sort_icon);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = second.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // As in the course test, the drop point is 5 px below the first row's top, and the first
        // move is 20 px.
        float top = list.getChildAt(0).getTop() + 5;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, top, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, top, 0));
        AdminSession.tap(preview.findViewById(R.id.titlebar_right_btn));
        AdminSession.tap(preview.findViewById(R.id.titlebar_left_btn));
        // Back on the preview must close it, returning to the push page with the new order.
        assertTrue(preview.isFinishing());

        ((EditText) push.findViewById(R.id.exam_title_edit)).setText("服务规范考试");
        ((EditText) push.findViewById(R.id.exam_duration_edit)).setText("20");
        AdminSession.tap(push.findViewById(R.id.create_gei_pick));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.task_score1));
        AdminSession.tap(push.findViewById(R.id.exam_pass_condition_btn));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.custom_btn_1x));
        pickGroup(push, R.id.exam_sendto_btn, "店长组");
        int before = store.table("admin_tasks").length();
        AdminSession.tap(push.findViewById(R.id.exam_submit_btn));
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_2x));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TestSupport.idleUntil(() -> store.table("admin_tasks").length() == before + 1);
        JSONArray stored = store.table("admin_tasks").getJSONObject(before).getJSONObject("content").getJSONArray("questions");
        assertEquals(2, stored.length());
        for (int i = 0; i < 2; i++) {
            // The drag swapped the two questions, so stored row i holds questions[1 - i]. Each has
            // a score of 50, which is 100 shared by 2.
            assertEquals(questions[1 - i][0], stored.getJSONObject(i).getString("text"));
            assertEquals("100 shared out evenly", 50, stored.getJSONObject(i).getInt("score"));
        }
        // The second question's correct option moved with it, so it stays attached to its question
        // after the reorder.
        assertEquals(questions[1][1], stored.getJSONObject(0).getJSONArray("optiontext").getJSONObject(0).getString("text"));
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
        // The second page uses the open-answer type, so it has a question text but no options.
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
        // As asserted, the single-choice question is stored with type 1 and the open question with
        // type 3.
        assertEquals(1, questions.getJSONObject(0).getInt("type"));
        // Candidates keep the order the options were typed in, so index 1 is the second option.
        assertEquals("扫码", questions.getJSONObject(0).getJSONArray("candidates").getJSONObject(1).getString("candidate"));
        assertEquals(3, questions.getJSONObject(1).getInt("type"));
        assertEquals("the two members of the group", 2, store.where("admin_task_process", "task_id", task.get("id")).length());
    }

    @Test
    public void theOnlyPageOfANewSurveyOrExamIsNotDeleted() throws Exception {
        SuperCreateSurveyPager survey = Robolectric.buildActivity(SuperCreateSurveyPager.class).setup().get();
        tryToDeleteTheOnlyPage(survey);
        // Whatever the delete attempt did, one visible page must remain.
        assertEquals(1, survey.getFragments().size());
        assertTrue(survey.getFragments().get(0).isVisible());

        SuperCreateExamPager exam = Robolectric.buildActivity(SuperCreateExamPager.class).setup().get();
        tryToDeleteTheOnlyPage(exam);
        assertEquals(1, exam.getFragments().size());
        assertTrue(exam.getFragments().get(0).isVisible());
    }

    /** A finger on "delete", which a disabled button ignores; if it asks, the page is deleted. */
    private static void tryToDeleteTheOnlyPage(Activity pager) throws Exception {
        // Choosing a type first gives the only page content and a delete button to try.
        AdminSession.tap(pager.findViewById(R.id.survey_type_single_btn));
        View delete = pager.findViewById(R.id.survey_delete_btn);
        Thread.sleep(510);
        long now = android.os.SystemClock.uptimeMillis();
        // Raw down and up events are sent instead of performClick, because performClick runs the
        // listener even on a disabled view; touches do not click a disabled one.
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        delete.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        // If deleting is allowed at all, a confirmation appears and is accepted, so the assertions
        // then see any deletion that really happened.
        if (asked != null && asked.isShowing()) {
            AdminSession.tap(asked.findViewById(R.id.alert_btn_2x));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the dialog posts its listener
        }
    }

    @Test
    public void mobileTasksArePublishedEachWithItsOwnAttachment() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // Both photos get identical PNG bytes under one file name in two folders, so only their
        // paths tell them apart.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 90, png);
        // two photos of one name in two folders
        assertNotEquals(mobileTaskWith(deviceFile("DCIM/Camera/IMG_0001.png", png.toByteArray())),
                mobileTaskWith(deviceFile("Pictures/WeiXin/IMG_0001.png", png.toByteArray())));
    }

    /** Publishes a mobile task with the photo as its attachment and gives the attachment's stored URL. */
    private String mobileTaskWith(File photo) throws Exception {
        SuperCreateMobileTaskPager pager = Robolectric.buildActivity(SuperCreateMobileTaskPager.class).setup().get();
        ((EditText) pager.findViewById(R.id.create_input_edit)).setText("拍一张货架陈列的照片。");
        AdminSession.tap(pager.findViewById(R.id.create_add_file_btn));
        SDCardChildBean bean = new SDCardChildBean();
        bean.setRealPath(photo.getAbsolutePath());
        ArrayList<SDCardChildBean> picked = new ArrayList<>();
        picked.add(bean);
        shadowOf(pager).receiveResult(shadowOf(pager).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selected_media", picked));
        // Picking a file leads to a prompt that must be accepted before the attachment uploads.
        AdminSession.tap(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x)); // the size prompt: upload
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the dialog posts its listener
        // The publish page needs the attachment's url, which is set only after the upload
        // finishes.
        TestSupport.idleUntil(() -> pager.getAttachmentUrl() != null);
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
        // Returns the stored attachment url; the caller checks that two tasks do not share one.
        return task.getJSONObject("content").getString("res_url");
    }
}
