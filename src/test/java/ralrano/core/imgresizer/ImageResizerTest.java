/*
 * Checks ImageResizer.resize on an in-memory 400x200 bitmap and on a 300x600 PNG written to a temp
 * file, asserting the output size for each fit mode.
 */
package ralrano.core.imgresizer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import ralrano.core.imgresizer.opers.ResizeMode;

/** Uploaded pictures are scaled to the box asked for, keeping their shape. */
@RunWith(RobolectricTestRunner.class)
public class ImageResizerTest {

    @Test
    public void fitsToTheAskedSideKeepingTheAspectRatio() throws Exception {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);

        // FIT_TO_WIDTH takes the asked width and scales the height by the same factor: 200 ×
        // 640/400 = 320. The asked height of 480 does not cap it.
        Bitmap toWidth = ImageResizer.resize(wide, 640, 480, ResizeMode.FIT_TO_WIDTH);
        assertEquals(640, toWidth.getWidth());
        assertEquals(320, toWidth.getHeight());

        // FIT_TO_HEIGHT takes 480 and scales the width: 400 × 480/200 = 960. That exceeds the
        // asked 640, so the box does not bound the other side.
        Bitmap toHeight = ImageResizer.resize(wide, 640, 480, ResizeMode.FIT_TO_HEIGHT);
        assertEquals(960, toHeight.getWidth());
        assertEquals(480, toHeight.getHeight());

        File file = File.createTempFile("resize", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The file path gives the same proportion: 600 × 256/300 = 512 for the 300x600 image.
        Bitmap fromFile = ImageResizer.resize(file, 256, 256, ResizeMode.FIT_TO_WIDTH);
        assertEquals(256, fromFile.getWidth());
        assertEquals(512, fromFile.getHeight());
        file.delete();
    }
}
