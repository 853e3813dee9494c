/*
 * Read-only Gson target for the token reply; the token is reached through
 * getData().getAccessToken().
 */
package com.ralrano.model.live;

import com.google.gson.annotations.SerializedName;

/**
 * The VHall access-token reply: {code, msg, data: {access_token}}.
 */
public class VhallTokenEntity {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Null when the reply carries no data object, so check it before reading the token.
     */
    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        @SerializedName("access_token")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }
    }
}
