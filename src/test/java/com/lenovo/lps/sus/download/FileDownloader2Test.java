/*
 * Checks that the update downloader continues a partly saved file instead of starting over. A
 * temporary folder holds the first 10 bytes of the backend's stored patch under the target name.
 * FileDownloader2 is then run on this thread with the full length, and its listener records the
 * completed path and download type. The test compares the resulting file with the stored content
 * and waits for the backend's report row.
 */
package com.lenovo.lps.sus.download;

import static org.junit.Assert.assertEquals;

import com.ralrano.stub.backend.BackendServer;
import com.ralrano.stub.backend.Store;
import com.ralrano.testing.TestSupport;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The update downloader resumes a partial file with a Range request and reports the start. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloader2Test {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void resumesPartialFileAndReports() throws Exception {
        BackendServer server = TestSupport.backend();
        Store store = server.store();
        byte[] content = store.find("sus_files", "name", "update-2.0.0.patch").getString("content")
                .getBytes(StandardCharsets.UTF_8);
        File saveDir = dir.getRoot();
        try (FileOutputStream partial = new FileOutputStream(new File(saveDir, "update.patch"))) {
            // Ten bytes already on disk; the report must later give 10 as the size found there.
            partial.write(content, 0, 10);
        }
        String base = "http://localhost:" + server.port() + "/sus/";
        // done[0] holds the completed path and done[1] the download type. notifyDone overwrites
        // the type with failed, so the CONTINUEDL check also proves it never fired.
        final String[] done = new String[2];
        new FileDownloader2(RuntimeEnvironment.getApplication(), 0, null, base + "download/update-2.0.0.patch",
                content.length, saveDir, "update.patch", base + "report?v=2.0.0", new DownloadListener() {
            @Override
            public void notifyProgress(long bytesSoFar, long total, String downLoadType, boolean first) {
            }

            @Override
            public void notifyComplete(String path, int failnum, long downloadTime, long downloadSize,
                                       String downLoadType, long downloadFileSize) {
                done[0] = path;
                done[1] = downLoadType;
            }

            @Override
            public void notifyDone(boolean stopped) {
                done[1] = "failed";
            }
        }).run();

        assertEquals("CONTINUEDL", done[1]);
        assertEquals(new String(content, StandardCharsets.UTF_8),
                new String(Files.readAllBytes(new File(done[0]).toPath()), StandardCharsets.UTF_8));
        // The report row is waited for rather than read at once, since it is not there as soon as
        // run returns.
        TestSupport.idleUntil(() -> store.table("sus_reports").length() == 1);
        JSONObject report = store.table("sus_reports").getJSONObject(0);
        assertEquals("CONTINUEDL", report.getString("dtype"));
        assertEquals("10", report.getString("dlfsize"));
    }
}
