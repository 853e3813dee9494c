/*
 * Serializable holder for everything the PDF viewer needs: the download URL and the pdf id that
 * PDFOpenHelper uses to name files, plus task, share, notice, segment position, course and section
 * data. PDFOpenHelper passes it to MPSPDFPager as the pdf_params extra and logs its toString.
 */
package com.ralrano.model.media;

import ralrano.core.share.ShareModel;

import java.io.Serializable;

public class PDFParams implements Serializable {
    /**
     * Fixed, so instances serialized into intents still deserialize after fields are added, as
     * long as the changes stay compatible.
     */
    private static final long serialVersionUID = -1743994049981209363L;
    private String baseUrl;
    /**
     * Serializing this object requires manlist and model to be Serializable or null; otherwise
     * serialization fails with NotSerializableException.
     */
    private PDFManlist manlist;
    private String taskId;
    private boolean isFireTask;
    /**
     * Used directly in file names by PDFOpenHelper; for example, id abc gives abc.pdf and
     * acme-encrypt-abc.pdf.
     */
    private String pdfId;
    private boolean updateRatioAble;
    private int currentRatio;
    private boolean shareable;
    private ShareModel model;
    private String noticeId;
    /**
     * segmentIndex, segmentPage, currentRatio, courseId, sectionId and sectionOrder are not set by
     * the constructor and stay 0 until their setters run.
     */
    private int segmentIndex;
    private int segmentPage;
    private int courseId;
    private int sectionId;
    private int sectionOrder;

    public boolean isLaunchFromSBCourseDetail() {
        return launchFromSBCourseDetail;
    }

    public void setLaunchFromSBCourseDetail(boolean launchFromSBCourseDetail) {
        this.launchFromSBCourseDetail = launchFromSBCourseDetail;
    }

    /**
     * Declared after its accessors; the explicit false matches the default a boolean field would
     * get anyway.
     */
    private boolean launchFromSBCourseDetail=false;

    public int getSectionOrder() {
        return sectionOrder;
    }

    public void setSectionOrder(int sectionOrder) {
        this.sectionOrder = sectionOrder;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getSegmentPage() {
        return segmentPage;
    }

    public void setSegmentPage(int segmentPage) {
        this.segmentPage = segmentPage;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    /**
     *
     * @param baseUrl
     * @param manlist
     * @param taskId
     * @param isFireTask
     * @param pdfId
     * @param updateRatioAble
     * @param shareable
     */
    public PDFParams(String baseUrl, PDFManlist manlist, String taskId, boolean isFireTask, String pdfId, boolean updateRatioAble, boolean shareable) {
        // Only these seven fields are set here; noticeId and model stay null until they are set.
        this.baseUrl = baseUrl;
        this.manlist = manlist;
        this.taskId = taskId;
        this.isFireTask = isFireTask;
        this.pdfId = pdfId;
        this.updateRatioAble = updateRatioAble;
        this.shareable = shareable;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public PDFManlist getManlist() {
        return manlist;
    }

    public void setManlist(PDFManlist manlist) {
        this.manlist = manlist;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isFireTask() {
        return isFireTask;
    }

    public void setFireTask(boolean fireTask) {
        isFireTask = fireTask;
    }

    public String getPdfId() {
        return pdfId;
    }

    public void setPdfId(String pdfId) {
        this.pdfId = pdfId;
    }

    public boolean isUpdateRatioAble() {
        return updateRatioAble;
    }

    public void setUpdateRatioAble(boolean updateRatioAble) {
        this.updateRatioAble = updateRatioAble;
    }

    public int getCurrentRatio() {
        return currentRatio;
    }

    public void setCurrentRatio(int currentRatio) {
        this.currentRatio = currentRatio;
    }

    public boolean isShareable() {
        return shareable;
    }

    public void setShareable(boolean shareable) {
        this.shareable = shareable;
    }

    public ShareModel getModel() {
        return model;
    }

    public void setModel(ShareModel model) {
        this.model = model;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    /**
     * Lists every field, including those the constructor leaves at their defaults; DecryptListener
     * logs this string together with the file path.
     */
    @Override
    public String toString() {
        return "PDFParams{" +
                "baseUrl='" + baseUrl + '\'' +
                ", manlist=" + manlist +
                ", taskId='" + taskId + '\'' +
                ", isFireTask=" + isFireTask +
                ", pdfId='" + pdfId + '\'' +
                ", updateRatioAble=" + updateRatioAble +
                ", shareable=" + shareable +
                ", segmentIndex=" + segmentIndex +
                ", segmentPage=" + segmentPage +
                ", currentRatio=" + currentRatio +
                ", model=" + model +
                ", noticeId='" + noticeId + '\'' +
                ", courseId=" + courseId +
                ", sectionId=" + sectionId +
                ", sectionOrder=" + sectionOrder +
                ", launchFromSBCourseDetail=" + launchFromSBCourseDetail +
                '}';
    }
}
