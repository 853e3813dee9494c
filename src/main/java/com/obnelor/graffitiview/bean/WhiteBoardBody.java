/*
 * Builds an outgoing command in two layers. The inner WhiteboardBean reuses every field of
 * WhiteboardData and adds only an int fileid. Both layers start null, so a sender sets message,
 * type and whiteboard before use.
 */
package com.obnelor.graffitiview.bean;

/**
 * 发送的笔迹指令：{"message":{"type":"whiteboard","whiteboard":{...}}}
 */
public class WhiteBoardBody {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        private String type;
        private WhiteboardBean whiteboard;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public WhiteboardBean getWhiteboard() {
            return whiteboard;
        }

        public void setWhiteboard(WhiteboardBean whiteboard) {
            this.whiteboard = whiteboard;
        }

        /** 发送时文件 id 为数字 */
        public static class WhiteboardBean extends WhiteboardData {
            /**
             * An int here, while WhiteBoardBean keeps fileid as a String, so copying between them
             * needs Integer.parseInt or String.valueOf.
             */
            private int fileid;

            public int getFileid() {
                return fileid;
            }

            public void setFileid(int fileid) {
                this.fileid = fileid;
            }
        }
    }

}
