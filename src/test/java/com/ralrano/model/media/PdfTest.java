/*
 * Drives the PDF chapter flow end to end against the stub backend. The test opens the document
 * from a bare activity and catches the viewer launch, then checks that the stored copy on external
 * storage is not plain PDF while the copy handed to the viewer is. It then starts the viewer,
 * reports a page change as the renderer would, and waits for the chapter's ratio in the stub store
 * to reach the expected percentage after the viewer pauses.
 */
package com.ralrano.model.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A PDF chapter is downloaded, kept encrypted, decrypted into the viewer, and the page reached is reported.
 * The viewer's renderer (pdfium) is native and can't run here, so the test reports a page change as its
 * PDFView does.
 */
@RunWith(RobolectricTestRunner.class)
public class PdfTest {
    private static final String URL = "http://test.release.example/media/handbook.pdf";
    private Store store;

    @Before
    public void login() throws Exception {
        // The store is kept in a field so the test can read the chapter row again after the viewer
        // reports.
        store = TestSupport.backend().store();
        Preferences.putString("token", "learner-token");
        Preferences.putString("u_id", "1");
        // The download and the encrypted copy are written under external storage, so storage must
        // read as mounted first.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // This resets the chapter to ratio 0, so the final wait can only pass through a fresh
        // report.
        chapter(store).put("ratio", 0).put("status", 1);
    }

    private static JSONObject chapter(Store store) {
        JSONObject plan = store.byId("learner_plans", 101);
        // This walks plan 101 through content[0].content.content[0] to the chapter row; if the
        // fixture changes shape, an opt call returns null and the next call throws.
        return plan.optJSONArray("content").optJSONObject(0).optJSONObject("content").optJSONArray("content").optJSONObject(0);
    }

    @Test
    public void downloadsEncryptsOpensAndReportsThePageReached() throws Exception {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        PDFParams params = new PDFParams(URL, null, "101", false, "10111", true, false);
        PDFOpenHelper.openDocument(list, params, false, null, PDFConfig.Direct.None);
        // The intent sits in a one-element array because a lambda can only capture effectively
        // final locals, and getNextStartedActivity consumes the intent, so the call that sees it
        // must keep it.
        Intent[] started = new Intent[1];
        TestSupport.idleUntil(() -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(MPSPDFPager.class.getName(), started[0].getComponent().getClassName());

        File encrypted = new File(Environment.getExternalStorageDirectory(), PDFOpenHelper.PDF_SAVE_PATH + "acme-encrypt-10111.pdf");
        assertTrue(encrypted.exists());
        // ISO_8859_1 maps each byte to one char, so the "%PDF" header check compares bytes
        // exactly.
        assertFalse(new String(Files.readAllBytes(encrypted.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        File shown = new File(started[0].getData().getPath());
        assertTrue(new String(Files.readAllBytes(shown.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        ActivityController<MPSPDFPager> viewer = Robolectric.buildActivity(MPSPDFPager.class, started[0]).setup();
        // The page index is 1 of 3, which is "2/3" to the user; that index is what lands in the
        // preference.
        viewer.get().currentPageChanged("2/3", 1, 3);
        assertEquals(1, Preferences.getInt("10111pdf_adress", -1));
        viewer.pause();
        // The expected 66 is 2 × 100 / 3 in integer division, for page 2 of 3.
        TestSupport.idleUntil(() -> chapter(store).optInt("ratio") == 66);
    }
}
