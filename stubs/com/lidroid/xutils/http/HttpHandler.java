// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): one running download over
// HttpURLConnection, which can be cancelled. Resumes a partial file with a Range request when asked.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
    private static final long LOADING_RATE_MS = 500;

    private final String mUrl;
    private final File mTarget;
    private final boolean mAutoResume;
    private final RequestCallBack<File> mCallBack;
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private volatile boolean mCancelled;

    public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<File> callBack) {
        mUrl = url;
        mTarget = new File(target);
        mAutoResume = autoResume;
        mCallBack = callBack;
    }

    /**
     * In this stub this only sets the flag, unlike xUtils, whose handler also aborts the running
     * request. The connection stays open until the loop in run reads its next chunk, and
     * onCancelled is posted only then. If the body has already been read, no callback fires at
     * all, because the guards skip onLoading, onFailure and onSuccess once the flag is set.
     */
    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    @Override
    public void run() {
        post(new Runnable() {
            public void run() {
                if (mCallBack != null) mCallBack.onStart();
            }
        });
        HttpURLConnection conn = null;
        try {
            File dir = mTarget.getParentFile();
            if (dir != null && !dir.exists()) dir.mkdirs();
            long have = mAutoResume && mTarget.exists() ? mTarget.length() : 0;
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
            final int code = conn.getResponseCode();
            if (code >= 300) {
                fail(new HttpException(code, conn.getResponseMessage()), conn.getResponseMessage());
                return;
            }
            boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? have : 0;
            long length = conn.getContentLengthLong();
            final long total = length < 0 ? -1 : length + current;
            long lastReport = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(mTarget, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (mCancelled) {
                        post(new Runnable() {
                            public void run() {
                                if (mCallBack != null) mCallBack.onCancelled();
                            }
                        });
                        return;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= LOADING_RATE_MS) {
                        lastReport = now;
                        loading(total, current);
                    }
                }
            }
            loading(total < 0 ? current : total, current);
            post(new Runnable() {
                public void run() {
                    if (mCallBack != null && !mCancelled) mCallBack.onSuccess(new ResponseInfo<File>(mTarget, code));
                }
            });
        } catch (final Exception e) {
            fail(new HttpException(e), String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void loading(final long total, final long current) {
        post(new Runnable() {
            public void run() {
                if (mCallBack != null && !mCancelled) mCallBack.onLoading(total, current, false);
            }
        });
    }

    private void fail(final HttpException e, final String msg) {
        post(new Runnable() {
            public void run() {
                if (mCallBack != null && !mCancelled) mCallBack.onFailure(e, msg);
            }
        });
    }

    private void post(Runnable r) {
        mMain.post(r);
    }
}
