/*
 * Holds one chat message for display: sender name, text, time string and integer user type.
 * ChatHistoryAdapter shows the user and time as a header and the text as the body, turning each
 * </NNN/> marker into an emoji image.
 */
package com.quasaro.qclasssdk.bean;

/**
 * 聊天消息内容：发送者、文字（表情为 </001/>）、时间、用户类型
 */
public class ChatMsgBodybean {
    private String user;
    private String text;
    private String time;
    private int usertype;

    /**
     * Leaves every field null or zero so values can be set one by one.
     */
    public ChatMsgBodybean() {
    }

    public ChatMsgBodybean(String user, String text, String time, int usertype) {
        this.user = user;
        this.text = text;
        this.time = time;
        this.usertype = usertype;
    }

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
