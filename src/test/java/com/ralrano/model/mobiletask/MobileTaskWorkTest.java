/*
 * Walks a learner's new work through MobileTaskNewEditPager, the image edit page, PhotoImagePager,
 * CropImageActivity and MobileTaskNewPreviewPager, checking the draft and the data the backend
 * stores on publish. Robolectric does not run the activities an activity starts. Each child is
 * therefore built by hand from the intent its parent started, passed through
 * LocalPickerTest.parceled, and its result is handed back with answer(). Because of this, each
 * request the test answers is only peeked, never taken, until answer() takes it. @Before logs in
 * as the learner on a fresh stub backend, and publish() and conf() read the published work back
 * from its mobiletaskworks, materials and uploads tables. Every tap made through click() waits
 * past the app's double-tap guard first.
 */
package com.ralrano.model.mobiletask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;

import com.ralrano.model.crop.CropImageActivity;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;
import com.ralrano.utils.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A new work — add an image, describe and crop it, keep the draft, preview it and publish it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class MobileTaskWorkTest {

    /**
     * Set for each test in login() and read by publish() and conf().
     */
    private Store store;

    @Before
    public void login() throws Exception {
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        // The user id and account name go into Preferences before any activity is built, because
        // setup() already runs the screens' start-up code.
        Preferences.putString("u_id", "1");
        Preferences.putString("account_name", "learner");
    }

    /**
     * Writes a 400x300 JPEG filled with one color under DCIM. The name may contain a subfolder, as
     * in Camera/IMG_0001.jpg, which is why the parent directories are created. The cropped result
     * expected later, 320x240, keeps the same 4:3 shape.
     */
    private static File photo(String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        f.getParentFile().mkdirs();
        Bitmap bm = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xff3a8ee6);
        try (FileOutputStream os = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f;
    }

    /**
     * The draft check builds a second editor from an identical intent, so the same extras must
     * come back each time.
     */
    private static Intent editorIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), MobileTaskNewEditPager.class)
                .putExtra("title", "门店陈列拍照").putExtra("taskId", "401").putExtra("usertask", "2107")
                .putExtra("usertaskId", "1071").putExtra("ratio_task_id", "107");
    }

    /** Clicks after the app's double-tap guard has passed. */
    private static void click(Activity a, int id) throws Exception {
        // 600 ms is more than the 0.5 s window in which a second tap is dropped.
        Thread.sleep(600);
        a.findViewById(id).performClick();
    }

    /** Hands the result back to the activity for the screen it started last. */
    private static void answer(Activity from, Activity started) {
        // This takes the parent's oldest pending request, so it must be called once for each
        // peeked request, in the order the screens were started.
        Intent req = shadowOf(from).getNextStartedActivityForResult().intent;
        // The child's own result code and intent are replayed into the parent's onActivityResult.
        shadowOf(from).receiveResult(req, shadowOf(started).getResultCode(), LocalPickerTest.parceled(shadowOf(started).getResultIntent()));
    }

    @Test
    public void addCropAndDescribeAnImageKeepTheDraftPreviewAndPublish() throws Exception {
        File photo = photo("shop.jpg");
        MobileTaskNewEditPager editor = Robolectric.buildActivity(MobileTaskNewEditPager.class, editorIntent()).setup().get();

        // The picker returns one image, which goes straight to the image editor.
        click(editor, R.id.btn_add);
        click(editor, R.id.add_image);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The picker's reply is one bean of type 0 pointing at the real photo file, under the same
        // selected_media key the chooser uses.
        SDCardChildBean bean = new SDCardChildBean();
        bean.setType(0);
        bean.setRealPath(photo.getAbsolutePath());
        ArrayList<SDCardChildBean> picked = new ArrayList<>();
        picked.add(bean);
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_media", picked));
        // Only peeked, so that answer(editor, page) at the end of this step can still take this
        // request.
        Intent editPage = shadowOf(editor).peekNextStartedActivityForResult().intent;
        assertEquals(MobileTaskImageEditPager.class.getName(), editPage.getComponent().getClassName());

        // Image editor: open the photo, crop it, come back with the cropped file.
        ActivityController<MobileTaskImageEditPager> pc = Robolectric.buildActivity(MobileTaskImageEditPager.class, LocalPickerTest.parceled(editPage));
        // An AppCompatActivity: the manifest entry is to give it an AppCompat theme; set here as that entry would.
        pc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MobileTaskImageEditPager page = pc.setup().get();
        ((EditText) page.findViewById(R.id.question_input_edit)).setText("主陈列区");
        // Tapping the image opens PhotoImagePager for a result. Peeking leaves that request for
        // answer(page, viewer).
        click(page, R.id.plan_edit_item_image);
        Intent viewIntent = shadowOf(page).peekNextStartedActivityForResult().intent;
        PhotoImagePager viewer = Robolectric.buildActivity(PhotoImagePager.class, LocalPickerTest.parceled(viewIntent)).setup().get();
        click(viewer, R.id.tv_crop);
        Intent cropIntent = shadowOf(viewer).peekNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, LocalPickerTest.parceled(cropIntent)).setup().get();
        crop.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Takes the crop request peeked above and gives the viewer the crop's OK result.
        answer(viewer, crop);
        click(viewer, R.id.tv_save);
        String cropped = shadowOf(viewer).getResultIntent().getStringExtra("img_path");
        Bitmap out = BitmapFactory.decodeFile(cropped);
        // The source photo is 400x300, so these sizes show the cropped file, not the original, was
        // handed on.
        assertEquals(320, out.getWidth());
        assertEquals(240, out.getHeight());
        answer(page, viewer);
        click(page, R.id.btn_save);
        // The image page returns its bean under edit_data, holding both the typed description and
        // the cropped path.
        SDCardChildBean edited = shadowOf(page).getResultIntent().getParcelableExtra("edit_data");
        assertEquals("主陈列区", edited.getDescription());
        assertEquals(cropped, edited.getRealPath());
        answer(editor, page);

        // Leaving keeps the draft; the next visit shows it again.
        ((EditText) editor.findViewById(R.id.question_input_edit)).setText("我的陈列");
        // Leaving with typed text and one page is what stores the draft that the next editor
        // shows.
        editor.onBackPressed();
        MobileTaskNewEditPager again = Robolectric.buildActivity(MobileTaskNewEditPager.class, editorIntent()).setup().get();
        assertEquals("我的陈列", ((EditText) again.findViewById(R.id.question_input_edit)).getText().toString());
        assertEquals(1, ((GridView) again.findViewById(R.id.plan_drag_gridview)).getAdapter().getCount());

        // Preview: a cover page and the image page, with the publish button.
        click(again, R.id.plan_preview_btn);
        // The preview is started for a result but never answered, so the request is taken here.
        Intent previewIntent = shadowOf(again).getNextStartedActivityForResult().intent;
        ActivityController<MobileTaskNewPreviewPager> vc = Robolectric.buildActivity(MobileTaskNewPreviewPager.class, LocalPickerTest.parceled(previewIntent));
        vc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MobileTaskNewPreviewPager preview = vc.setup().get();
        // One image gives two pages: the cover and the image page.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.fragment_vp)).getAdapter().getCount());
        assertTrue(((android.widget.TextView) preview.findViewById(R.id.pager_num)).getText().toString().equals("1/2"));

        // Publish: the files go to Qiniu, the conf file becomes a material and the work is submitted.
        Thread.sleep(600);
        preview.findViewById(R.id.update_page).performClick();
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        // Publishing starts only after the confirmation dialog's button is tapped.
        confirm.findViewById(R.id.alert_btn_1x).performClick();
        // Idling the main looper in 200 ms steps lets posted and delayed callbacks run while the
        // uploads proceed. The wait ends when the works stored for task 401 number two.
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return store.where("mobiletaskworks", "mtask", 401).length() == 2;
        });
        // The work is found by usertask 1071, the usertaskId extra, and its work_resources holds
        // the id of the material row.
        JSONObject work = store.find("mobiletaskworks", "usertask", "1071");
        JSONObject conf = store.byId("materials", work.opt("work_resources"));
        assertEquals("500", conf.optString("type"));
        assertTrue(conf.optString("url").startsWith("http://files.example/"));
        // The upload key is the material's url with the upload host prefix cut off, and the stored
        // body must contain the description typed on the image page.
        JSONObject uploaded = store.find("uploads", "key", conf.optString("url").substring("http://files.example/".length()));
        assertTrue(uploaded.optString("body").contains("主陈列区"));
    }

    @Test
    public void aRecordingCountsWholeSecondsAndIsKeptWhenSavedWhileRunning() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SDCardChildBean bean = new SDCardChildBean();
        bean.setType(0);
        bean.setRealPath(photo("voice.jpg").getAbsolutePath());
        android.os.Bundle data = new android.os.Bundle();
        data.putParcelable("image_data", bean);
        // The image page reads its bean from a Bundle stored under image_data_bundle, holding the
        // bean under image_data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileTaskImageEditPager.class).putExtra("image_data_bundle", data);
        ActivityController<MobileTaskImageEditPager> pc = Robolectric.buildActivity(MobileTaskImageEditPager.class, LocalPickerTest.parceled(intent));
        pc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        MobileTaskImageEditPager page = pc.setup().get();
        // The first tap shows the recorder and the second starts it.
        click(page, R.id.show_record_btn);
        click(page, R.id.plan_record_btn);
        // Advancing the main looper clock by 2 s is what moves the recording timer. The text shows
        // whole seconds, so it reads 00:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("00:02", ((android.widget.TextView) page.findViewById(R.id.plan_record_text)).getText().toString());

        // Saving while it still records hands the recording back at once.
        click(page, R.id.btn_save);
        SDCardChildBean saved = LocalPickerTest.parceled(shadowOf(page).getResultIntent()).getParcelableExtra("edit_data");
        assertTrue(saved.getAudioPath() != null && new File(saved.getAudioPath()).exists());
        // The length handed back is the same whole-second count the timer showed: 2.
        assertEquals(2, saved.getAudoLenth());
    }

    @Test
    public void removingAPageUpdatesThePageCount() throws Exception {
        MobileTaskNewEditPager editor = Robolectric.buildActivity(MobileTaskNewEditPager.class, editorIntent()).setup().get();
        click(editor, R.id.btn_add);
        click(editor, R.id.add_image);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        ArrayList<SDCardChildBean> picked = new ArrayList<>();
        for (String name : new String[] {"p1.jpg", "p2.jpg"}) {
            SDCardChildBean bean = new SDCardChildBean();
            bean.setType(0);
            bean.setRealPath(photo(name).getAbsolutePath());
            picked.add(bean);
        }
        // Two picked images become two pages, and the counter text shows 2.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("selected_media", picked));
        android.widget.TextView count = editor.findViewById(R.id.tv_bg);
        assertEquals("已添加 2 页", count.getText().toString());

        // The image editor's "delete this page" comes back to the editor.
        GridView grid = editor.findViewById(R.id.plan_drag_gridview);
        // Tapping page 0 opens the image page for a result. The test answers it directly with
        // is_delete true, and the editor drops that page.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        shadowOf(editor).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("is_delete", true));
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("已添加 1 页", count.getText().toString());
    }

    /** Publishes the photos from the preview as the editor starts it; gives the conf file stored for the work. */
    private JSONObject publish(String title, File... photos) throws Exception {
        // These beans set only a real path, with no type.
        ArrayList<SDCardChildBean> list = new ArrayList<>();
        for (File f : photos) {
            SDCardChildBean bean = new SDCardChildBean();
            bean.setRealPath(f.getAbsolutePath());
            list.add(bean);
        }
        // The editor's intent with its class swapped keeps all the task extras; only the title and
        // the selected media are added.
        Intent intent = editorIntent().setClass(RuntimeEnvironment.getApplication(), MobileTaskNewPreviewPager.class)
                .putExtra("title", title).putParcelableArrayListExtra("selected_media", list);
        ActivityController<MobileTaskNewPreviewPager> vc = Robolectric.buildActivity(MobileTaskNewPreviewPager.class, LocalPickerTest.parceled(intent));
        vc.get().setTheme(R.style.Theme_AppCompat_Light_NoActionBar);
        click(vc.setup().get(), R.id.update_page);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
        // The row count before publishing is taken after the confirm tap. The wait ends on exactly
        // one more row, and the new work is read at that index, so it is assumed to be appended at
        // the end.
        int works = store.table("mobiletaskworks").length();
        TestSupport.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return store.table("mobiletaskworks").length() == works + 1;
        });
        return store.byId("materials", store.table("mobiletaskworks").getJSONObject(works).opt("work_resources"));
    }

    private JSONObject conf(JSONObject material) throws Exception {
        // The upload key is the material url without the upload host prefix, and the stored body
        // is the conf JSON with cover and result.
        String key = material.getString("url").substring("http://files.example/".length());
        return new JSONObject(store.find("uploads", "key", key).getString("body"));
    }

    @Test
    public void eachPhotoAndEachWorkKeepItsOwnFiles() throws Exception {
        // Two photos with the same file name in different folders, then a second work, show that
        // page urls are separate per file and per work.
        JSONObject first = publish("一号", photo("Camera/IMG_0001.jpg"), photo("WeiXin/IMG_0001.jpg"));
        JSONObject second = publish("二号", photo("c.jpg"));
        assertEquals("一号", conf(first).getJSONObject("cover").getString("title"));
        assertEquals("二号", conf(second).getJSONObject("cover").getString("title"));
        org.json.JSONArray pages = conf(first).getJSONArray("result");
        assertNotEquals(pages.getJSONObject(0).getString("url"), pages.getJSONObject(1).getString("url"));
        assertNotEquals(pages.getJSONObject(0).getString("url"), conf(second).getJSONArray("result").getJSONObject(0).getString("url"));
    }
}
