/*
 * Holds a message-history reply: a result flag, a code string and a list of MessageBean entries,
 * each with a time, a text, a sender name and a sender type. The getter and setter pass the same
 * list reference, so changes made through it show up in the bean.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

public class IMHistoryInfoBean {

    private String code;
    private boolean Result;
    /**
     * Null until setMessage is called.
     */
    private List<MessageBean> Message;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        Result = result;
    }

    public List<MessageBean> getMessage() {
        return Message;
    }

    public void setMessage(List<MessageBean> message) {
        Message = message;
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing IMHistoryInfoBean, and code
     * outside creates one as outer.new MessageBean().
     */
    public class MessageBean {

        private String DateTime;
        private String MessageText;
        private String UserName;
        private int UserType;

        public String getDateTime() {
            return DateTime;
        }

        public void setDateTime(String DateTime) {
            this.DateTime = DateTime;
        }

        public String getMessageText() {
            return MessageText;
        }

        public void setMessageText(String MessageText) {
            this.MessageText = MessageText;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String UserName) {
            this.UserName = UserName;
        }

        public int getUserType() {
            return UserType;
        }

        public void setUserType(int UserType) {
            this.UserType = UserType;
        }
    }
}
