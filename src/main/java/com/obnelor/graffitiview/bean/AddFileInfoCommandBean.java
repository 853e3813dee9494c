/*
 * Data holder for the addfile command sent once a web textbook has loaded, nested as message, then
 * whiteboard. Each level has only plain getters and setters. When it is filled by a mapper that
 * goes by field names, each field reads the key of its own name, so renaming a field changes which
 * key it takes.
 */
package com.obnelor.graffitiview.bean;

/**
 * 网页课件载入完成后发出的 addfile 指令
 */
public class AddFileInfoCommandBean {
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public static class MessageBean {
        /**
         * The message type as text, separate from the whiteboard's int type.
         */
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

        public static class WhiteboardBean {
            private String subcommand;
            /**
             * fileid is held as text here, while getTextBookState takes the file id as an int.
             */
            private String fileid;
            private int currentpage;
            private int type;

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

            public int getCurrentpage() {
                return currentpage;
            }

            public void setCurrentpage(int currentpage) {
                this.currentpage = currentpage;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

        }

    }

}
