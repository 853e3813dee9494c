/*
 * Checks the image viewers and the video capture page. Native graphics mode gives Bitmaps real
 * pixels, so a JPEG can be written to storage and decoded by the gesture viewer. The capture tests
 * start recording through startRecording, which gives the page the recording profile its camera
 * preview would set, then press the record button again to stop. In the normal case, shadow
 * metadata for the recorder's output path supplies the duration and a frame for the thumbnail. A
 * shadow whose stop() throws covers the case where the recorder has no data yet.
 */
package com.ralrano.model.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralrano.app.MPSApplication;
import com.ralrano.phone.R;
import com.ralrano.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The image viewers (gesture, images show) and video capture returning path, duration and thumbnail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageViewersAndCaptureTest {

    @Test
    public void viewersShowALocalImageAndAListOfImages() throws Exception {
        // The image loader is set up on the application before either viewer loads images through
        // it.
        MPSApplication.initImageLoader(RuntimeEnvironment.getApplication());
        // Marking storage as mounted lets the test write the image under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File f = new File(Environment.getExternalStorageDirectory(), "DCIM/answer.jpg");
        f.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(f)) {
            // A 64 by 48 bitmap is written as a JPEG at quality 90, giving the viewer a real file
            // to decode.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        Intent gesture = new Intent(RuntimeEnvironment.getApplication(), MPSGestureImagePager.class)
                .putExtra("image_path", f.getAbsolutePath()).putExtra("image_type", 0);
        MPSGestureImagePager g = Robolectric.buildActivity(MPSGestureImagePager.class, gesture).setup().get();
        // A non-null drawable shows the local file was decoded into the view.
        assertNotNull(((ImageView) g.findViewById(R.id.gesture_image)).getDrawable());

        Intent show = new Intent(RuntimeEnvironment.getApplication(), MPSImagesShowPager.class).putExtra("isPreview", true)
                .putStringArrayListExtra("imgList", new ArrayList<>(Arrays.asList("http://files.example/a.jpg", "http://files.example/b.jpg")));
        MPSImagesShowPager s = Robolectric.buildActivity(MPSImagesShowPager.class, show).setup().get();
        // One page for each of the two image URLs. In preview mode the delete button is hidden.
        assertEquals(2, ((ViewPager) s.findViewById(R.id.images_show)).getAdapter().getCount());
        assertEquals(android.view.View.GONE, s.findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void captureRecordsAndReturnsPathDurationAndThumbnail() throws Exception {
        TestSupport.backend();
        MPSVideoCapturePager capture = startRecording();
        // The recorder is read from the page's mRecorder field to learn the output path it was
        // given.
        MediaRecorder recorder = ReflectionHelpers.getField(capture, "mRecorder");
        String path = shadowOf(recorder).getOutputPath();
        // The metadata is keyed by that path, so the capture page's retriever finds a 36 by 36
        // video lasting 2000 ms.
        DataSource source = DataSource.toDataSource(path);
        Bitmap frame = Bitmap.createBitmap(36, 36, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "36");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "36");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // The frame time is in microseconds, so 1,000,000 puts the thumbnail frame one second in.
        ShadowMediaMetadataRetriever.addFrame(source, 1_000_000, frame);
        // 2.1 simulated seconds of recording pass before the stop.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));

        // Real time passes between the two taps on the record button, as before the first tap in
        // startRecording.
        Thread.sleep(600);
        capture.findViewById(R.id.capture_record_btn).performClick();
        TestSupport.idleUntil(capture::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals(path, result.getStringExtra("video-path"));
        // The duration extra is in seconds: the 2000 ms from the metadata gives 2.
        assertEquals(2, result.getLongExtra("video-duration", -1));
        // The thumbnail extra names a file that was actually written.
        assertTrue(new File(result.getStringExtra("video-thumb")).exists());
    }

    /** A device's MediaRecorder.stop() throws when no audio or video data was received yet. */
    @Implements(MediaRecorder.class)
    public static class ShadowMediaRecorderStoppedEarly extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Throws the exception the page must handle when stopped before any data arrived.
            throw new RuntimeException("stop failed.");
        }
    }

    private static MPSVideoCapturePager startRecording() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MPSVideoCapturePager capture = Robolectric.buildActivity(MPSVideoCapturePager.class).setup().get();
        // The camera preview configures the recording profile once it has a real surface, which
        // Robolectric's SurfaceView never gets; the test puts in the profile the preview would set.
        ReflectionHelpers.setField(capture, "mCamcorderProfile",
                ShadowCamcorderProfile.createProfile(600, CamcorderProfile.QUALITY_480P, 2, 2, 1000000, 1, 720, 480, 3, 96000, 44100, 1));
        // The pause in real time comes before the tap that starts recording.
        Thread.sleep(600);
        capture.findViewById(R.id.capture_record_btn).performClick();
        return capture;
    }

    @Test
    @Config(shadows = ShadowMediaRecorderStoppedEarly.class)
    public void captureStoppedAtOnceFinishesWithoutAVideo() throws Exception {
        MPSVideoCapturePager capture = startRecording();
        Thread.sleep(600);
        capture.findViewById(R.id.capture_record_btn).performClick();
        TestSupport.idleUntil(capture::isFinishing);
        // When stop() throws, the page finishes with RESULT_CANCELED and returns no video.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
    }

    @Test
    @Config(shadows = ShadowMediaRecorderStoppedEarly.class)
    public void captureLeftByBackAtOnceFinishes() throws Exception {
        MPSVideoCapturePager capture = startRecording();
        // Back pressed right after recording starts finishes the page at once, with no looper
        // idling needed, even though stopping throws.
        capture.onBackPressed();
        assertTrue(capture.isFinishing());
    }
}
