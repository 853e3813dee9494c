/*
 * Carries a clock command: a type and a subcommand string plus two counters.
 */
package com.obnelor.graffitiview.bean;

/**
 * 计时指令
 */
public class ClockBean {
    private String type;
    private String subcommand;
    private int currenttime;
    /**
     * A long, while currenttime is an int, so only this field can hold values above
     * Integer.MAX_VALUE (2147483647).
     */
    private long secondcounts;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubcommand() {
        return subcommand;
    }

    public void setSubcommand(String subcommand) {
        this.subcommand = subcommand;
    }

    public int getCurrenttime() {
        return currenttime;
    }

    public void setCurrenttime(int currenttime) {
        this.currenttime = currenttime;
    }

    public long getSecondcounts() {
        return secondcounts;
    }

    public void setSecondcounts(long secondcounts) {
        this.secondcounts = secondcounts;
    }

}
