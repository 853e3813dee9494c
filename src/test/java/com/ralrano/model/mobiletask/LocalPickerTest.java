/*
 * Tests the local media picker against a FakeMediaStore seeded with real files: two JPEGs in
 * Camera, one in Shop, and a zero-filled clip in a Video folder indexed as 12 s long. Each test
 * builds the picker activity, waits for its grid adapter to reach a count, and then drives taps on
 * grid cells and folder rows. Preview screens are built from the picker's recorded start intent,
 * and their results are fed back through receiveResult. Intents are marshalled through a Parcel in
 * both directions, so the picker only sees copies. Results are checked through the Done button
 * label and the picker's result intent.
 */
package com.ralrano.model.mobiletask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrano.model.exam.MPSSelectLocalResourcePager;
import com.ralrano.modules.SDCardChildBean;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The local media picker — folders of images and videos, preview, and the selection it returns. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LocalPickerTest {
    /**
     * Each test gets its own index from setUp; one test adds rows before building the picker, and
     * another holds and releases queries.
     */
    private FakeMediaStore media;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media = FakeMediaStore.install();
        // The buckets come from the parent folder names: Camera holds a and b, Shop holds c, and
        // Video holds the clip.
        media.add(image("DCIM/Camera/a.jpg"), "image/jpeg", 0);
        media.add(image("DCIM/Camera/b.jpg"), "image/jpeg", 0);
        media.add(image("Pictures/Shop/c.jpg"), "image/jpeg", 0);
        File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Video/clip.mp4");
        clip.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(clip)) {
            // The clip's bytes are all zero; only its indexed mime type and 12000 ms duration
            // matter to the picker.
            os.write(new byte[2048]);
        }
        media.add(clip, "video/mp4", 12000);
    }

    private static File image(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        // A real 40×30 bitmap is compressed so the file is a decodable JPEG; the class runs in
        // LEGACY graphics mode, so compress writes actual image data.
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream os = new FileOutputStream(f)) {
            bm.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return f;
    }

    /** The intent as another activity gets it: marshalled, so lists are copies as on a device. */
    static Intent parceled(Intent intent) {
        // A null intent passes through, so a preview that sets no result intent does not throw
        // here.
        if (intent == null) return null;
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        // The read position is rewound to 0 after writing; without this, createFromParcel would
        // read from the end of the data.
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        // The extras hold SDCardChildBean parcelables, which need an app class loader to unmarshal
        // once the extras are read.
        copy.setExtrasClassLoader(LocalPickerTest.class.getClassLoader());
        return copy;
    }

    private static void tapSelect(GridView grid, int position) {
        // This builds a fresh row with no convertView rather than finding an on-screen child, so
        // it works before the grid lays out; the click reaches whatever listener getView attached
        // to the check image.
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.imageView2).performClick();
    }

    @Test
    public void picksImagesFromTheGridAndThePreviewAndReturnsThem() throws Exception {
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        ListView folders = picker.findViewById(R.id.listView1);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        // Image mode lists "All" first, then Camera and Shop; the Video folder holds no images.
        assertEquals("All plus the two folders", 3, folders.getAdapter().getCount());

        tapSelect(grid, 0);
        Button done = picker.findViewById(R.id.btn_save);
        // One tap on cell 0 selects it, and the label shows a count of 1.
        assertEquals("完成(已选1)", done.getText().toString());

        // The preview screen selects the image shown and returns the whole list.
        grid.performItemClick(null, 1, 1);
        // The start is only peeked here and left queued; the later getNext call consumes the same
        // request so receiveResult can match it.
        Intent previewIntent = shadowOf(picker).peekNextStartedActivityForResult().intent;
        PhotoImageChoosePager preview = Robolectric.buildActivity(PhotoImageChoosePager.class, parceled(previewIntent)).setup().get();
        // This 600 ms real-time pause comes before the clicks, the same spacing the detail test
        // uses.
        Thread.sleep(600);
        preview.findViewById(R.id.imageView_choose).performClick();
        preview.findViewById(R.id.tv_save).performClick();
        Intent req = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The preview's result intent is parceled, so the picker merges copies of the beans rather
        // than shared objects; the count goes from 1 to 2.
        shadowOf(picker).receiveResult(req, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        assertEquals("完成(已选2)", done.getText().toString());

        Thread.sleep(600);
        done.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // selected_media carries both picks, the one tapped in the grid and the one checked in the
        // preview.
        ArrayList<SDCardChildBean> picked = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_media");
        assertEquals(2, picked.size());
    }

    @Test
    public void anImageWithNoPathInTheIndexIsLeftOut() throws Exception {
        // This adds a Camera row with no _data; the wait passes only if the grid stays at the
        // three images that have paths.
        media.addWithoutPath("Camera");
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
    }

    @Test
    public void aVideoIsPreviewedThenReturnedWithItsLength() throws Exception {
        // With isVideo set, the picker lists video rows only, so the grid holds just the clip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSelectLocalResourcePager.class).putExtra("isVideo", true);
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        Intent previewIntent = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(clipPath(), previewIntent.getStringExtra("video_url"));
        LocalVideoPreviewPager preview = Robolectric.buildActivity(LocalVideoPreviewPager.class, parceled(previewIntent)).setup().get();
        preview.findViewById(R.id.crop_save).performClick();
        Intent req = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(req, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));

        SDCardChildBean video = shadowOf(picker).getResultIntent().getParcelableExtra("video");
        assertEquals(clipPath(), video.getRealPath());
        // The clip was indexed with 12000 ms, and the bean reports 12, its length in whole
        // seconds.
        assertEquals(12, video.getVideoLenth());
    }

    private static String clipPath() {
        return new File(Environment.getExternalStorageDirectory(), "DCIM/Video/clip.mp4").getAbsolutePath();
    }

    @Test
    public void aDeviceWithOnlyVideosListsThem() throws Exception {
        // A second install gives a fresh index holding only the clip; the test expects the picker
        // to read this index, in which no image rows exist.
        FakeMediaStore.install().add(new File(clipPath()), "video/mp4", 12000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPSSelectLocalResourcePager.class).putExtra("isVideo", true);
        GridView grid = Robolectric.buildActivity(MPSSelectLocalResourcePager.class, intent).setup().get().findViewById(R.id.selsect_list_gv);
        TestSupport.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void aSelectionChangedInThePreviewIsMarkedInAnotherFolderAndUnchecksThere() throws Exception {
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        ListView folders = picker.findViewById(R.id.listView1);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // From "All" (Camera's two, then Shop's one) the preview checks the Shop image.
        grid.performItemClick(null, 2, 2);
        Intent previewIntent = shadowOf(picker).peekNextStartedActivityForResult().intent;
        PhotoImageChoosePager preview = Robolectric.buildActivity(PhotoImageChoosePager.class, parceled(previewIntent)).setup().get();
        preview.findViewById(R.id.imageView_choose).performClick();
        preview.findViewById(R.id.tv_save).performClick();
        Intent req = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(req, shadowOf(preview).getResultCode(), parceled(shadowOf(preview).getResultIntent()));
        Button done = picker.findViewById(R.id.btn_save);
        assertEquals("完成(已选1)", done.getText().toString());

        // In the Shop folder the image is checked, so a tap unchecks it and the selection is empty.
        folders.performItemClick(null, 2, 2);
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 1);
        tapSelect(grid, 0);
        // With nothing selected, the label drops the count suffix.
        assertEquals("完成", done.getText().toString());
    }

    @Test
    public void aFolderLoadEndingAfterTheNextSwitchNeitherShowsNorCachesItsListThere() throws Exception {
        // Only listing queries for Shop block, meaning those whose args contain "Shop" and whose
        // projection asks for the size; Camera's queries run straight through.
        media.hold("Shop");
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        ListView folders = picker.findViewById(R.id.listView1);
        TestSupport.idleUntil(() -> media.held() == 1); // the "All" load has cached Camera and waits at Shop
        folders.performItemClick(null, 2, 2);
        TestSupport.idleUntil(() -> media.held() == 2); // Shop's own load waits too
        // Switching to Camera while both Shop loads still wait makes those loads stale.
        folders.performItemClick(null, 1, 1);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);

        // release opens the gate and joins each waiting thread for up to 10 s, so both Shop
        // queries have returned before the main looper runs their posted results.
        media.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Camera is still shown", 2, grid.getAdapter().getCount());
        folders.performItemClick(null, 0, 0);
        // "All" finally shows all three, so the late loads left correct lists cached rather than a
        // Shop list in the wrong place.
        TestSupport.idleUntil(() -> grid.getAdapter().getCount() == 3); // Camera's two and Shop's one
    }

    @Test
    public void uncheckingInThePreviewAnImageChosenBeforeTakesItOffTheCount() throws Exception {
        MPSSelectLocalResourcePager picker = Robolectric.buildActivity(MPSSelectLocalResourcePager.class).setup().get();
        GridView grid = picker.findViewById(R.id.selsect_list_gv);
        TestSupport.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        tapSelect(grid, 0);

        grid.performItemClick(null, 0, 0);
        Intent previewIntent = shadowOf(picker).peekNextStartedActivityForResult().intent;
        PhotoImageChoosePager preview = Robolectric.buildActivity(PhotoImageChoosePager.class, parceled(previewIntent)).setup().get();
        preview.findViewById(R.id.imageView_choose).performClick();
        // Unchecking in the preview an image already picked in the grid brings the preview's own
        // count to 0.
        assertEquals("完成(0/9)", ((TextView) preview.findViewById(R.id.tv_save)).getText().toString());
    }
}
