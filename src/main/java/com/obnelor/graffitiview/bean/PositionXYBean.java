/*
 * Carries a pointer position command: a subcommand, a status and integer x and y.
 */
package com.obnelor.graffitiview.bean;

/**
 * 讲解模式红点：status 为 show/moving/hide
 */
public class PositionXYBean {
    private String subcommand;
    private String status;
    /**
     * Ints, so fractional positions are not kept; the status is not checked, so any string is
     * stored.
     */
    private int positionx;
    private int positiony;

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getPositionx() {
        return positionx;
    }

    public void setPositionx(int positionx) {
        this.positionx = positionx;
    }

    public int getPositiony() {
        return positiony;
    }

    public void setPositiony(int positiony) {
        this.positiony = positiony;
    }

}
