/*
 * Carries a lock command with a subcommand, a target user id and a status string.
 */
package com.obnelor.graffitiview.bean;

/**
 * 锁屏指令：userid 为 0 时针对全体
 */
public class LockBean {
    private String subcommand;
    /**
     * An unset field also reads 0, so a missing userid can't be told apart from the all-users
     * value.
     */
    private int userid;
    private String status;

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
