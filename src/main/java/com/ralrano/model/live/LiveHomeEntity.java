/*
 * Gson model for a response holding a numeric code and a list of live entries, each of the same
 * row type the live list uses.
 */
package com.ralrano.model.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveHomeEntity {
    @SerializedName("code")
    private int code;
    @SerializedName("detail")
    private List<LiveEntity.DetailBean.ResultsBean> detail;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<LiveEntity.DetailBean.ResultsBean> getDetail() {
        return detail;
    }

    public void setDetail(List<LiveEntity.DetailBean.ResultsBean> detail) {
        this.detail = detail;
    }
}
