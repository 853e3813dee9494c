/*
 * Wraps a reconnect message whose nested MessageBean carries a user account, a type string and a
 * user ID.
 */
package com.obnelor.talklive.imsdk.bean;

public class ReconnectIMBean {

    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Static, so it can be created without a ReconnectIMBean instance.
     */
    public static class MessageBean {

        private String useraccount;
        private String type;
        private int userid;

        public String getUseraccount() {
            return useraccount;
        }

        public void setUseraccount(String useraccount) {
            this.useraccount = useraccount;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }
    }
}
