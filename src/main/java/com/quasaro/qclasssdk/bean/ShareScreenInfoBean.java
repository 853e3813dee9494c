/*
 * Models a screen-share command: a message object holding a type, a subcommand and a stream
 * address. It has plain getters and setters with no check on the subcommand value.
 */
package com.quasaro.qclasssdk.bean;

/**
 * 共享屏幕指令：subcommand 为 open/close，liveurl 为播放地址
 */
public class ShareScreenInfoBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        private String type;
        private String subcommand;
        private String liveurl;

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

        public String getLiveurl() {
            return liveurl;
        }

        public void setLiveurl(String liveurl) {
            this.liveurl = liveurl;
        }

    }

}
