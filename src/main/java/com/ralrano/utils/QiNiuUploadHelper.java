/*
 * Uploads a local file to Qiniu storage through the SDK's UploadManager and reports start,
 * progress, cancellation, error and completion through UploadCallback. One lazily created instance
 * holds a single UploadManager and a volatile cancel flag. upload clears the flag before starting.
 * cancellUpload sets it, and the SDK reads it through the cancellation signal it polls. Because
 * the flag is shared, cancelling affects whatever upload is running through the instance. On
 * status 200 the completion handler builds a download URL from a fixed prefix plus the stored key.
 */
package com.ralrano.utils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class QiNiuUploadHelper {

    public static interface UploadCallback {
        void onStart();

        void onProgress(int progress);

        void onError();

        void onCancelled();

        void onCompletion(String url);
    }

    private static QiNiuUploadHelper instance;

    private UploadManager mUploadManager;
    /**
     * volatile because the SDK reads it from its own threads through the cancellation signal;
     * every upload started through this instance shares this one flag.
     */
    private volatile boolean mIsCancelled;

    private QiNiuUploadHelper() {
        mIsCancelled = false;
        mUploadManager = new UploadManager();
    }

    /**
     * The instance is built on first use; the second null check inside the lock stops two threads
     * that both passed the first check from each creating one.
     */
    public static QiNiuUploadHelper getInstance() {
        if (instance == null) {
            synchronized (QiNiuUploadHelper.class) {
                if (instance == null) {
                    instance = new QiNiuUploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only raises the flag, which the SDK sees the next time it polls the signal; the next call to
     * upload clears it again.
     */
    public void cancellUpload(){
        mIsCancelled = true;
    }

    public void upload(String fileName, final String qiniuPath,
                       final String qiniuToken, final UploadCallback callback) {
        upload(new File(fileName), qiniuPath, qiniuToken, callback);
    }

    public void upload(final File file, final String qiniuPath,
                       final String qiniuToken, final UploadCallback callback) {

        // A missing file, or an empty path or token, returns silently, and no callback is invoked,
        // not even onError.
        if (file == null || !file.exists()) {
            return;
        }
        if (GeneralTools.isAnyEmpty(qiniuPath, qiniuToken)) {
            return;
        }

        // Reset so that a cancel left over from an earlier upload does not abort this one.
        mIsCancelled = false;

        try {

            if (null != callback) {
                callback.onStart();
            }

            UpProgressHandler mUpProgressHandler = new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                    // A fraction above 1 is reported as 0 rather than over 100; otherwise 0.42
                    // becomes onProgress(42).
                    if (percent > 1) {
                        percent = 0;
                    }
                    if (null != callback) {
                        callback.onProgress((int) (percent * 100));
                    }
                }
            };

            UpCancellationSignal mCancellationSignal = new UpCancellationSignal() {
                @Override
                public boolean isCancelled() {
                    return mIsCancelled;
                }
            };
            UploadOptions uploadOptions = new UploadOptions(null, null, false,
                    mUpProgressHandler, mCancellationSignal);

            UpCompletionHandler completionHandler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info,
                                     JSONObject response) {
                    // Checked before the status, so a null body always reports onError whatever
                    // the status code is.
                    if (response == null) {
                        if (null != callback) {
                            callback.onError();
                        }
                        return;
                    }
                    // Status 200 appends the key to the prefix, so key "a/b.png" yields the prefix
                    // followed by "a/b.png"; -2 maps to onCancelled and every other outcome to
                    // onError.
                    if (null != info && info.statusCode == 200) {
                        String downloadUrl = "http://files.example/"
                                + key;
                        if (null != callback) {
                            callback.onCompletion(downloadUrl);
                        }
                    } else if (null != info && info.statusCode == -2) {
                        if (null != callback) {
                            callback.onCancelled();
                        }
                    } else {
                        if (null != callback) {
                            callback.onError();
                        }
                    }
                }
            };

            // put returns without waiting, and results arrive later through completionHandler.
            mUploadManager.put(file, qiniuPath, qiniuToken, completionHandler,
                    uploadOptions);

        } catch (Exception e) {
            // Only failures while setting up or starting put land here; onStart has already fired,
            // so the caller sees onStart followed by onError.
            if (null != callback) {
                callback.onError();
            }
            e.printStackTrace();
        }
    }

}
