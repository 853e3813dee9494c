/*
 * Plain data holder for a live command message: its type, subcommand and target user id, with
 * getters and setters and no validation. userid is 0 and the strings are null until set.
 */
package com.obnelor.talklive.easylive.bean;

/**
 * 直播指令消息
 */
public class MessageBean {
    private String type;
    private String subcommand;
    private int userid;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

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
}
