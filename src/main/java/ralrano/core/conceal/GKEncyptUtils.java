/*
 * Transforms a file into a sibling file by XOR with one fixed byte, on a new background thread for
 * each call. encypt writes the name with ENCRYPT_PREFIX added and then deletes the source; decrypt
 * strips the prefix, or adds a different one when it is absent, and keeps the source. XOR with the
 * same byte twice gives back the original, so both directions share xorCopy. The listener gets
 * onStart on the calling thread, then onCompleted or onError posted to the main thread.
 */
package ralrano.core.conceal;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Keeps downloaded documents scrambled on storage. encypt turns "name" into "acme-encrypt-name"
 * in the same folder (the plain file is removed); decrypt writes the readable "name" back next to
 * it. Both work off the main thread and report on it.
 */
public class GKEncyptUtils {

    public static final String ENCRYPT_PREFIX = "acme-encrypt-";
    private static final byte MASK = (byte) 0xA5;

    public interface GKEncryptListener {
        void onStart(File file);

        void onError(String msg);

        void onCompleted(File file);
    }

    public static void encypt(final File file, final GKEncryptListener listener) {
        run(file, new File(file.getParentFile(), ENCRYPT_PREFIX + file.getName()), true, listener);
    }

    public static void decrypt(final File file, final GKEncryptListener listener) {
        String name = file.getName();
        if (name.startsWith(ENCRYPT_PREFIX)) {
            name = name.substring(ENCRYPT_PREFIX.length());
        } else {
            // A name without the prefix gets another one, so the output never has the same name as
            // the input being read.
            name = "plain-" + name;
        }
        run(file, new File(file.getParentFile(), name), false, listener);
    }

    private static void run(final File in, final File out, final boolean removeSource,
                            final GKEncryptListener listener) {
        // Bound to the main looper, so results reach the listener on the UI thread whichever
        // thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        if (listener != null) {
            // onStart runs synchronously, before the worker thread is started.
            listener.onStart(in);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    xorCopy(in, out);
                    // The source is deleted only after xorCopy has returned without an exception.
                    if (removeSource) {
                        in.delete();
                    }
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onCompleted(out);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any failure, such as a missing source or an unwritable folder, ends in
                    // onError with the exception's message, or the text "null" when it has none.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                }
            }
        }, "GKEncypt").start();
    }

    private static void xorCopy(File in, File out) throws Exception {
        InputStream is = new FileInputStream(in);
        OutputStream os;
        try {
            // If the output cannot be opened, the input that is already open is closed before the
            // exception is rethrown.
            os = new FileOutputStream(out);
        } catch (Exception e) {
            is.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) != -1) {
                for (int i = 0; i < n; i++) {
                    // XOR works byte by byte, so the 8192-byte buffer size does not change the
                    // output; only the n bytes read are changed and written.
                    buf[i] ^= MASK;
                }
                os.write(buf, 0, n);
            }
            os.flush();
        } finally {
            is.close();
            os.close();
        }
    }
}
