/*
 * Wraps one history record as a message holding a type string and a ChatMsgBean body; it has
 * getters only.
 */
package com.obnelor.talklive.imsdk.bean;

/**
 * 历史记录中一条消息的完整内容：{"message":{"type":"chat","body":{...}}}
 */
public class HistoryChatMsgBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public static class MessageBean {
        private String type;
        private ChatMsgBean body;

        public String getType() {
            return type;
        }

        public ChatMsgBean getBody() {
            return body;
        }
    }
}
