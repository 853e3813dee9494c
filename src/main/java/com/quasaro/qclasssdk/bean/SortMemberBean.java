/*
 * A copy of one group member plus sortLetters, the key that PinyinComparator orders by. SortUtils
 * fills sortLetters with a single uppercase letter A to Z or with #, never null. The comparator
 * calls compareTo on it, so a bean built elsewhere needs a non-null value there.
 */
package com.quasaro.qclasssdk.bean;

/**
 * 成员列表中的一项，按拼音首字母排序
 */
public class SortMemberBean {
    private String userid;
    private String username;
    private int type;
    private int likenum;
    private String account;
    private String sortLetters;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLikenum() {
        return likenum;
    }

    public void setLikenum(int likenum) {
        this.likenum = likenum;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }

}
