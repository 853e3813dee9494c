/*
 * Mirrors one cached exam row: saveTime matches save_time, resultId result_id, examType exam_type,
 * and content the blob, held here as a JSONArray. All methods are plain getters and setters.
 */
package com.ralrano.persistence;

import org.json.JSONArray;

/** One row of e_table: exam answers kept until they can be sent. */
public class ExamCacheModel {

    private long saveTime;
    private String resultId;
    private String examType;
    private JSONArray content;

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getResultId() {
        return resultId;
    }

    public void setResultId(String resultId) {
        this.resultId = resultId;
    }

    public String getExamType() {
        return examType;
    }

    public void setExamType(String examType) {
        this.examType = examType;
    }

    public JSONArray getContent() {
        return content;
    }

    public void setContent(JSONArray content) {
        this.content = content;
    }
}
