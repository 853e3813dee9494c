/*
 * Downloads an audio file on a new thread into a download folder under external storage. It writes
 * to a .part file first and renames it to the final name only after the whole body is copied. The
 * result is posted to the main looper, so downLoadMusicSuc or downLoadMusicFal runs on the UI
 * thread; a non-200 status, any exception or a failed rename counts as failure.
 */
package com.obnelor.graffitiview.music;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.obnelor.graffitiview.image.WhiteBoardCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把课堂音频下载到 /sdcard/download/，结果在主线程交给回调
 */
public class MusicDownloadPresenter {
    private final WhiteBoardCallback mCallback;
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public MusicDownloadPresenter(Context context, WhiteBoardCallback callback) {
        mCallback = callback;
    }

    public void download(Context context, final String url, final String fileName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/download/");
                    // The return value is ignored; if the folder cannot be created, opening the
                    // output file throws and is reported as failure.
                    dir.mkdirs();
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    if (c.getResponseCode() == 200) {
                        // Because the data goes to a .part file, an unfinished download never
                        // appears under the final name; for example, a.mp3 is streamed to
                        // a.mp3.part.
                        File tmp = new File(dir, fileName + ".part");
                        InputStream in = c.getInputStream();
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(tmp);
                            byte[] buf = new byte[8192];
                            int n;
                            // Copies in 8 KB chunks until read returns -1 at end of stream.
                            while ((n = in.read(buf)) != -1) {
                                out.write(buf, 0, n);
                            }
                            // Closing before the rename completes the file, and setting out to
                            // null tells the finally block not to close it again.
                            out.close();
                            out = null;
                            // ok becomes true only if the rename succeeds; otherwise the download
                            // is reported as failed.
                            ok = tmp.renameTo(new File(dir, fileName));
                        } finally {
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException ignored) {
                                }
                            }
                            // Any failure after the temp file is opened, including an exception
                            // partway through the copy, deletes the partial file.
                            if (!ok) {
                                tmp.delete();
                            }
                            // The input stream is closed on both the success and the failure path.
                            in.close();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the posted Runnable can read it.
                final boolean done = ok;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            mCallback.downLoadMusicSuc();
                        } else {
                            mCallback.downLoadMusicFal();
                        }
                    }
                });
            }
        }).start();
    }
}
