package com.ralrano.common.http;

import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

/**
 * Volley retry policy that makes exactly one attempt: the retry count stays 0 and retry()
 * rethrows, so the first error fails the request.
 */
public class WithoutRetryPolicy implements RetryPolicy {
    /** The default socket timeout in milliseconds */
    public static final int DEFAULT_TIMEOUT_MS = 180 * 1000;


    public WithoutRetryPolicy() {

    }

    /**
     * Returns the current retry count.
     */
    @Override
    public int getCurrentRetryCount() {
        return 0;
    }


    @Override
    public int getCurrentTimeout() {
        // A fixed 180 000 ms (three minute) timeout is used for the single attempt.
        return DEFAULT_TIMEOUT_MS;
    }

    /**
     * Never retries: rethrows the error of the last attempt.
     * @param error The error code of the last attempt.
     */
    @Override
    public void retry(VolleyError error) throws VolleyError {
        throw error;
    }
}
