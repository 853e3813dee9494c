/*
 * A runnable entry rather than a check: it starts the backend and the manifest's launcher
 * activity, prints every visible text on the first screen, and saves the drawn screen as a PNG.
 * The launcher is found through the package manager and loaded by name. printTexts walks the view
 * tree, and the decor view is drawn into an ARGB bitmap that is written at full quality.
 */
package com.ralrano.model.privacy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrano.testing.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the start command. Starts the backend stand-in and the manifest's launcher activity under
 * Robolectric, prints the texts its first screen shows and writes the screen to target/first-screen.png
 * (or the path in -Dfirst.screen.png). Run it by name (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstScreen {

    @Test
    public void show() throws Exception {
        // The backend is started before the app, so requests from the first screen can be
        // answered.
        TestSupport.backend();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Asks for MAIN/LAUNCHER activities in this package only; the first match is used, and an
        // empty result throws at get(0).
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String launcher = found.get(0).activityInfo.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(launcher);
        // The launch intent also carries the explicit class, so the activity sees the same
        // category intent it was resolved from.
        Activity activity = Robolectric.buildActivity(cls, main.setClassName(RuntimeEnvironment.getApplication(), launcher))
                .setup().get();
        // Runs the work posted to the main looper, so the screen has settled before its texts and
        // pixels are read.
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        System.out.println("Launcher: " + launcher);
        printTexts(root);

        // A decor view that was never laid out reports 0; 1080x1920 is used then, because
        // createBitmap needs positive sizes.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("first.screen.png", "target/first-screen.png"));
        // The parent is taken from the absolute path, so a bare file name still has a directory to
        // create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk; a view that is not shown ends the walk for its whole subtree, since
     * isShown is false for all of its descendants too.
     */
    private static void printTexts(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
