/*
 * Gathers the whiteboard fields shared by incoming and outgoing commands in one abstract base, so
 * WhiteBoardBean and WhiteBoardBody.WhiteboardBean differ only in the type of fileid. The fields
 * describe where a file lives, which page and object a command touches, and how a stroke looks. A
 * given subcommand may set only some of them and leave the rest null or 0. No method here checks
 * that the fields agree with each other.
 */
package com.obnelor.graffitiview.bean;

import java.util.List;

/**
 * 白板指令中 whiteboard 部分的共同字段（翻页、打开文件、笔迹、形状）；fileid 的类型由子类给出
 */
public abstract class WhiteboardData {
    private String subcommand;
    private String filedir;
    private String filename;
    private String docserver;
    private String imageurl;
    private int currentpage;
    /**
     * No check keeps currentpage within pagenum.
     */
    private int pagenum;
    private int objid;
    private String objtype;
    private String shapetype;
    private String colour;
    private int linewidth;
    /**
     * Not tied to objdata: nothing keeps pointcount equal to the list size, so neither can be
     * relied on to size the other.
     */
    private int pointcount;
    /**
     * Kept as a String, while objid is an int.
     */
    private String sqlid;
    /**
     * Int points, unlike GraffitiInfo's float CoordinatesBean; a float of 12.7 cast with (int)
     * becomes 12 when copied here.
     */
    private List<ObjdataBean> objdata;
    /**
     * An int rectangle, while the float RectBean classes elsewhere hold the same four edges, so
     * values lose their fractional part when copied here.
     */
    private RectBean rect;

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public String getFiledir() {
        return filedir;
    }

    public void setFiledir(String filedir) {
        this.filedir = filedir;
    }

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

    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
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

    public String getShapetype() {
        return shapetype;
    }

    public void setShapetype(String shapetype) {
        this.shapetype = shapetype;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }

    public int getLinewidth() {
        return linewidth;
    }

    public void setLinewidth(int linewidth) {
        this.linewidth = linewidth;
    }

    public int getPointcount() {
        return pointcount;
    }

    public void setPointcount(int pointcount) {
        this.pointcount = pointcount;
    }

    public String getSqlid() {
        return sqlid;
    }

    public void setSqlid(String sqlid) {
        this.sqlid = sqlid;
    }

    public List<ObjdataBean> getObjdata() {
        return objdata;
    }

    public void setObjdata(List<ObjdataBean> objdata) {
        this.objdata = objdata;
    }

    public RectBean getRect() {
        return rect;
    }

    public void setRect(RectBean rect) {
        this.rect = rect;
    }

    /**
     * A static point class that both subclasses use through the inherited objdata list.
     */
    public static class ObjdataBean {
        private int x;
        private int y;

        public int getX() {
            return x;
        }

        public void setX(int x) {
            this.x = x;
        }

        public int getY() {
            return y;
        }

        public void setY(int y) {
            this.y = y;
        }

    }

    /**
     * Four int edges with no ordering check; left 10 and right 110 give a width of 100, read as
     * right minus left.
     */
    public static class RectBean {
        private int left;
        private int top;
        private int right;
        private int bottom;

        public int getLeft() {
            return left;
        }

        public void setLeft(int left) {
            this.left = left;
        }

        public int getTop() {
            return top;
        }

        public void setTop(int top) {
            this.top = top;
        }

        public int getRight() {
            return right;
        }

        public void setRight(int right) {
            this.right = right;
        }

        public int getBottom() {
            return bottom;
        }

        public void setBottom(int bottom) {
            this.bottom = bottom;
        }

    }

}
