/*
 * Holds a text command in nested layers: the outer bean wraps a MessageBean whose WhiteboardBean
 * places the text on a file page. Inside it, RectBean gives the float box and ObjdataBean gives
 * the string, font size and colour, so drawing one text item means reading both. Every nested
 * object is null until set and every int starts at 0, so readers check each layer. Unlike in
 * AddGraffitiBean, objdata here is a single object rather than a point list, so the two commands
 * can't share one class.
 */
package com.obnelor.graffitiview.bean;

/**
 * 文字指令
 */
public class TextWhiteBoardBean {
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
         * Places the text: fileid, filedir, currentpage and pagenum name the page, while objid and
         * objtype tag the object.
         */
        public static class WhiteboardBean {
            private String subcommand;
            /**
             * An int id, unlike OpenWebCommandBean, which keeps fileid as a String.
             */
            private int fileid;
            private String filedir;
            private int currentpage;
            /**
             * No check keeps currentpage within pagenum.
             */
            private int pagenum;
            private int objid;
            private String objtype;
            /**
             * A float box, in contrast to the int RectBean in WhiteboardData; there is no check
             * that left is below right.
             */
            private RectBean rect;
            /**
             * A single object, not a list, and null until setObjdata is called.
             */
            private ObjdataBean objdata;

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

            public int getPagenum() {
                return pagenum;
            }

            public void setPagenum(int pagenum) {
                this.pagenum = pagenum;
            }

            public int getObjid() {
                return objid;
            }

            public void setObjid(int objid) {
                this.objid = objid;
            }

            public String getObjtype() {
                return objtype;
            }

            public void setObjtype(String objtype) {
                this.objtype = objtype;
            }

            public RectBean getRect() {
                return rect;
            }

            public void setRect(RectBean rect) {
                this.rect = rect;
            }

            public ObjdataBean getObjdata() {
                return objdata;
            }

            public void setObjdata(ObjdataBean objdata) {
                this.objdata = objdata;
            }

            /**
             * A separate class from AddGraffitiBean's RectBean even though the fields match, so an
             * instance of one can't be assigned to the other.
             */
            public static class RectBean {
                private float left;
                private float top;
                private float right;
                private float bottom;

                public float getLeft() {
                    return left;
                }

                public void setLeft(float left) {
                    this.left = left;
                }

                public float getTop() {
                    return top;
                }

                public void setTop(float top) {
                    this.top = top;
                }

                public float getRight() {
                    return right;
                }

                public void setRight(float right) {
                    this.right = right;
                }

                public float getBottom() {
                    return bottom;
                }

                public void setBottom(float bottom) {
                    this.bottom = bottom;
                }

            }

            /**
             * Keeps the text with its font size and colour. fontsize is an int with no range
             * check, so 0 or negative values are stored as given.
             */
            public static class ObjdataBean {
                private String string;
                private int fontsize;
                /**
                 * A free string rather than the ColorType enum, so any value passes.
                 */
                private String colour;

                public String getString() {
                    return string;
                }

                public void setString(String string) {
                    this.string = string;
                }

                public int getFontsize() {
                    return fontsize;
                }

                public void setFontsize(int fontsize) {
                    this.fontsize = fontsize;
                }

                public String getColour() {
                    return colour;
                }

                public void setColour(String colour) {
                    this.colour = colour;
                }

            }

        }

    }

}
