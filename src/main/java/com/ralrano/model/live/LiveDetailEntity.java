package com.ralrano.model.live;

import com.google.gson.annotations.SerializedName;

/**
 * 直播角色 as live/get_role_key/ returns it: {code, detail: {role, status}}. role 0 is not in the audience groups,
 * 10 the lecturer (broadcasts), 40 a guest of a public live; status as in the live list.
 */
public class LiveDetailEntity {
    @SerializedName("code")
    private int code;
    @SerializedName("detail")
    private DetailBean detail;

    public int getCode() {
        return code;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public static class DetailBean {
        @SerializedName("role")
        private int role;
        @SerializedName("status")
        private int status;

        public int getRole() {
            return role;
        }

        public int getStatus() {
            return status;
        }
    }
}
