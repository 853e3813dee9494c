/*
 * Builds one-entry zip files in a temporary folder and exercises ZipUtils on them: unpacking a
 * whole archive into a folder, and opening a single entry as a stream. The second case counts the
 * process's open file descriptors on the archive by reading the links under /proc/self/fd, which
 * exists on Linux. This shows whether closing the entry stream also closes the archive.
 */
package com.obnelor.talklive.imsdk.utils;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.Reference;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Reading and unpacking zip archives. */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void unzipsANestedFileThatHasNoDirectoryEntries() throws Exception {
        // The archive has only the file entry, with no entries for a/ or a/b/, so unpacking must
        // create the parent folders itself.
        File zip = zipOf("a/b/c.txt", "hello");
        File out = tmp.newFolder("out");
        ZipUtils.unzipFile(zip.getPath(), out.getPath());
        assertEquals("hello", new String(Files.readAllBytes(new File(out, "a/b/c.txt").toPath()), UTF_8));
    }

    @Test
    public void closingAnEntryStreamReleasesTheArchive() throws Exception {
        File zip = zipOf("a/b/c.txt", "hello");
        InputStream in = ZipUtils.getEntryStream(zip.getPath(), "a/b/c.txt");
        // While the entry stream is open, the archive is held by exactly one descriptor.
        assertEquals(1, descriptorsOpenOn(zip));
        assertEquals("hello", new String(in.readAllBytes(), UTF_8));
        in.close();
        assertEquals(0, descriptorsOpenOn(zip));
        Reference.reachabilityFence(in); // no garbage collection may close the archive before the check
    }

    private File zipOf(String name, String content) throws IOException {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes(UTF_8));
            out.closeEntry();
        }
        return zip;
    }

    /** The process's open descriptors (Linux /proc) that point at the file. */
    private static int descriptorsOpenOn(File file) throws IOException {
        // The links under /proc/self/fd point at real paths, so the file's path is made real too;
        // otherwise a temp folder reached through a symlink would never match.
        Path target = file.toPath().toRealPath();
        int n = 0;
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Paths.get("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    // Each link names the file one descriptor points at. A descriptor closed
                    // between the listing and the read throws and is skipped.
                    if (Files.readSymbolicLink(fd).equals(target)) n++;
                } catch (IOException closedMeanwhile) {
                    // e.g. the listing's own descriptor
                }
            }
        }
        return n;
    }
}
