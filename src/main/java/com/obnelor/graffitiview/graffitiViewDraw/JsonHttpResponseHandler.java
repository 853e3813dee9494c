/*
 * Turns an HTTP status and body into either a parsed JSONObject for the subclass or a failure with
 * a status code and message.
 */
package com.obnelor.graffitiview.graffitiViewDraw;

import org.json.JSONObject;

/**
 * 把 HTTP 回复解析为 JSON 的回调
 */
public abstract class JsonHttpResponseHandler {
    protected abstract void loadSucess(JSONObject response);

    protected abstract void loadFailed(int statusCode, String error);

    /** 回复到达：200 且为 JSON 对象时 loadSucess，否则 loadFailed */
    public void onResult(int statusCode, String body) {
        if (statusCode == 200) {
            try {
                loadSucess(new JSONObject(body));
                return;
            } catch (Exception e) {
                // On a 200 whose body is not a JSON object, the status passed is still 200 and the
                // message comes from the exception. An exception thrown inside loadSucess also
                // ends up here.
                loadFailed(statusCode, String.valueOf(e.getMessage()));
                return;
            }
        }
        // For a non-200 status, the raw body is passed as the error text.
        loadFailed(statusCode, body);
    }
}
