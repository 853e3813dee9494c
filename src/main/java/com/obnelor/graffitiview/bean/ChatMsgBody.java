/*
 * Holds one chat message: the sender, the text, the time as a plain string and an int usertype,
 * with no parsing or checks.
 */
package com.obnelor.graffitiview.bean;

/**
 * 聊天消息内容
 */
public class ChatMsgBody {
    private String user;
    private String text;
    private String time;
    /**
     * Reads 0 when it was never set.
     */
    private int usertype;

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUsertype() {
        return usertype;
    }

    public void setUsertype(int usertype) {
        this.usertype = usertype;
    }

}
