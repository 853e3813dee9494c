/*
 * Holds an addgraffiti command in three nested layers: the outer bean wraps a MessageBean, which
 * carries a type string and a WhiteboardBean with the drawing details. A reader walks getMessage,
 * then getWhiteboard, then the detail getters. Any layer left unset is null, so each step needs a
 * null check. Stroke points use the CoordinatesBean of GraffitiInfo, so a point list taken from
 * this command can go into a GraffitiDataBean without conversion. The RectBean here holds float
 * bounds, unlike the int rectangle in WhiteboardData.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

/**
 * 网页涂鸦指令（addgraffiti）
 */
public class AddGraffitiBean {
    /**
     * Null until setMessage is called, because nothing in this class creates it.
     */
    private MessageBean message;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    /**
     * Declared static, so it can be built without an outer AddGraffitiBean instance.
     */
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
         * Unset int fields such as fileid, currentpage and objid read 0, so 0 can't be told apart
         * from a value that was never set.
         */
        public static class WhiteboardBean {
            private String subcommand;
            private int fileid;
            private int currentpage;
            private String colour;
            private int objid;
            private String objtype;
            private String string;
            /**
             * Holds the reference the caller passes in, so later changes to the caller's list show
             * here; it may be null or empty.
             */
            private List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> objdata;
            private RectBean rect;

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

            public String getColour() {
                return colour;
            }

            public void setColour(String colour) {
                this.colour = colour;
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

            public String getString() {
                return string;
            }

            public void setString(String string) {
                this.string = string;
            }

            public List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> getObjdata() {
                return objdata;
            }

            public void setObjdata(List<GraffitiInfo.GraffitiPageBean.GraffitiDataBean.CoordinatesBean> objdata) {
                this.objdata = objdata;
            }

            public RectBean getRect() {
                return rect;
            }

            public void setRect(RectBean rect) {
                this.rect = rect;
            }

            /**
             * Float bounds with no check that left is below right or top is below bottom.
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

        }

    }

}
