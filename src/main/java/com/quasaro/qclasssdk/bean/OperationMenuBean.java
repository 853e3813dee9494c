/*
 * Carries one user's id with four on/off flags for lock, speaking, microphone and video. The
 * no-arg constructor leaves the id null and every flag false, while the five-argument one sets all
 * of them at once; the getters and setters only read and write single fields.
 */
package com.quasaro.qclasssdk.bean;

public class OperationMenuBean {
    private String useId;
    private boolean lockStatus;
    private boolean speakStatus;
    private boolean micStatus;
    private boolean videoStatus;

    public OperationMenuBean() {
    }

    public OperationMenuBean(String useId, boolean lockStatus, boolean speakStatus, boolean micStatus, boolean videoStatus) {
        this.useId = useId;
        this.lockStatus = lockStatus;
        this.speakStatus = speakStatus;
        this.micStatus = micStatus;
        this.videoStatus = videoStatus;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        this.useId = useId;
    }

    public boolean isLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }

    public boolean isSpeakStatus() {
        return speakStatus;
    }

    public void setSpeakStatus(boolean speakStatus) {
        this.speakStatus = speakStatus;
    }

    public boolean isMicStatus() {
        return micStatus;
    }

    public void setMicStatus(boolean micStatus) {
        this.micStatus = micStatus;
    }

    public boolean isVideoStatus() {
        return videoStatus;
    }

    public void setVideoStatus(boolean videoStatus) {
        this.videoStatus = videoStatus;
    }
}
