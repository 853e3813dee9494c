/*
 * Holds a webturn command in nested layers: the outer bean wraps a MessageBean whose
 * WhiteboardBean gives the file, page and action to move to. A reader calls getMessage, then
 * getWhiteboard, and checks each result for null.
 */
package com.obnelor.graffitiview.bean;

/**
 * 网页翻页指令（webturn）
 */
public class WebTurnCommandBean {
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

        /**
         * fileid is an int here but a String in OpenWebCommandBean.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private int fileid;
            private int currentpage;
            /**
             * Reads 0 when not set, as currentpage does, so a missing value looks the same as page
             * or action 0.
             */
            private int currentaction;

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

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public int getCurrentaction() {
                return currentaction;
            }

            public void setCurrentaction(int currentaction) {
                this.currentaction = currentaction;
            }

        }

    }

}
