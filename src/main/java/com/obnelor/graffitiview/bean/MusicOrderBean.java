/*
 * Carries an audio command for one file: the subcommand, the file id, the action and a playback
 * time.
 */
package com.obnelor.graffitiview.bean;

/**
 * 音频指令：action 为 play/pause/stop，time 为秒
 */
public class MusicOrderBean {
    private String subcommand;
    private int fileid;
    private String action;
    /**
     * A float, so fractional positions fit; for example, 12.5 is twelve and a half seconds. An
     * unset time reads 0.0.
     */
    private float time;

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public int getFileid() {
        return fileid;
    }

    public void setFileid(int fileid) {
        this.fileid = fileid;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

}
