/*
 * Holds an openweb command in nested layers: the outer bean wraps a MessageBean with a type and a
 * WhiteboardBean of file details. A reader walks getMessage, then getWhiteboard, then the detail
 * getters, and checks each layer for null. The file id here is a String, while WebTurnCommandBean
 * and AddGraffitiBean use an int, so moving an id between them needs parsing or formatting.
 */
package com.obnelor.graffitiview.bean;

/**
 * 打开网页课件指令（openweb）
 */
public class OpenWebCommandBean {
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
         * Describes the file to open. Strings start null and ints start 0 when not set.
         */
        public static class WhiteboardBean {
            private String subcommand;
            /**
             * A String id, so non-numeric text is stored without complaint.
             */
            private String fileid;
            private String filedir;
            private int currentpage;
            private String filename;
            private String docserver;
            /**
             * No check keeps currentpage within pagenum or limits currentaction.
             */
            private int pagenum;
            private int currentaction;

            public String getFilename() {
                return filename;
            }

            public void setFilename(String filename) {
                this.filename = filename;
            }

            public String getDocserver() {
                return docserver;
            }

            public void setDocserver(String docserver) {
                this.docserver = docserver;
            }

            public int getPagenum() {
                return pagenum;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public int getCurrentaction() {
                return currentaction;
            }

            public void setCurrentaction(int currentaction) {
                this.currentaction = currentaction;
            }

            public String getSubcommand() {
                return subcommand;
            }

            public void setSubcommand(String subcommand) {
                this.subcommand = subcommand;
            }

            public String getFileid() {
                return fileid;
            }

            public void setFileid(String fileid) {
                this.fileid = fileid;
            }

            public String getFiledir() {
                return filedir;
            }

            public void setFiledir(String filedir) {
                this.filedir = filedir;
            }

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

        }

    }

}
