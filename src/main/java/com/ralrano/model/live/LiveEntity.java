/*
 * Gson target for the live list reply: LiveEntity holds the status code and a DetailBean, which
 * carries the paging fields and a list of ResultsBean, one per live session. Each @SerializedName
 * string must match the server key exactly, while the Java field names can change freely. The
 * nested beans have only getters and receive their values solely from Gson.
 */
package com.ralrano.model.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 直播列表 as live/app/list/ returns it: {code, detail: {count, next, previous, results}}; code 0 is success.
 */
public class LiveEntity {
    /**
     * Stays 0 when the key is absent, which reads the same as success, so a missing code cannot be
     * told apart from code 0.
     */
    @SerializedName("code")
    private int code;
    @SerializedName("detail")
    private DetailBean detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public DetailBean getDetail() {
        return detail;
    }

    public void setDetail(DetailBean detail) {
        this.detail = detail;
    }

    public static class DetailBean {
        @SerializedName("count")
        private int count;
        @SerializedName("next")
        private String next;
        @SerializedName("previous")
        private String previous;
        /**
         * Null when the reply has no results key, so check before iterating; an empty JSON array
         * gives an empty list.
         */
        @SerializedName("results")
        private List<ResultsBean> results;

        public int getCount() {
            return count;
        }

        public String getNext() {
            return next;
        }

        public String getPrevious() {
            return previous;
        }

        public List<ResultsBean> getResults() {
            return results;
        }

        /**
         * 一场直播. status 1 is live and 2 is about to start (anything else plays back); live_type 1 is private.
         * start_time is in seconds.
         */
        public static class ResultsBean {
            @SerializedName("webinar_id")
            private String webinarId;
            @SerializedName("subject")
            private String subject;
            @SerializedName("introduction")
            private String introduction;
            @SerializedName("image")
            private String image;
            @SerializedName("status")
            private int status;
            @SerializedName("live_type")
            private int liveType;
            /**
             * Seconds, so multiply by 1000 before passing it to a millisecond API: 90 becomes
             * 90000 ms.
             */
            @SerializedName("start_time")
            private long startTime;
            @SerializedName("create_time")
            private String createTime;

            public String getWebinarId() {
                return webinarId;
            }

            public String getSubject() {
                return subject;
            }

            public String getIntroduction() {
                return introduction;
            }

            public String getImage() {
                return image;
            }

            public int getStatus() {
                return status;
            }

            public int getLiveType() {
                return liveType;
            }

            public long getStartTime() {
                return startTime;
            }

            public String getCreateTime() {
                return createTime;
            }
        }
    }
}
