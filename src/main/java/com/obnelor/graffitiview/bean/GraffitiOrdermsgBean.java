/*
 * Pairs an object id and a type with the text of one stroke command, all as strings.
 */
package com.obnelor.graffitiview.bean;

/**
 * 本地笔迹指令记录：type 为 L（线条/形状）或 T（文字）
 */
public class GraffitiOrdermsgBean {
    /**
     * A String here, while the command beans keep objid as an int, so values need converting when
     * moved between them.
     */
    private String objId;
    private String type;
    private String orderMsg;

    public GraffitiOrdermsgBean() {
    }

    /**
     * Sets all three fields with no checks, so a type other than L or T is kept as given.
     */
    public GraffitiOrdermsgBean(String objId, String type, String orderMsg) {
        this.objId = objId;
        this.type = type;
        this.orderMsg = orderMsg;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrderMsg() {
        return orderMsg;
    }

    public void setOrderMsg(String orderMsg) {
        this.orderMsg = orderMsg;
    }

}
