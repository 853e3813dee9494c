/*
 * Carries a group's member list as a result string plus a list of ListBean entries. Both levels
 * have setters, so a list can be built in code as well as parsed. SortUtils copies each entry into
 * a SortMemberBean for pinyin sorting.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

/**
 * 群组成员列表（加入群组的回复与成员列表通知，转成 JSON 交给界面）
 */
public class MemberInfo {
    private String result;
    private List<ListBean> list;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One member: user id, display name, account, an integer type and a like count. The username
     * is the source of the sort key that SortUtils builds.
     */
    public static class ListBean {
        private String userid;
        private String username;
        private int type;
        private String account;
        private int likenum;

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

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public int getLikenum() {
            return likenum;
        }

        public void setLikenum(int likenum) {
            this.likenum = likenum;
        }
    }
}
