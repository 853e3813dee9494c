/*
 * Holds the reply to a server-info request: a success flag, a country code and two lists of IM
 * server entries named CN and EN. There are getters only and no setters or constructor, so the
 * values can only be filled in by reflection-based parsing.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

/**
 * GetServerInfo 的回复：国家代码与 IM 服务器地址列表
 */
public class DocServerBean {
    private boolean Result;
    private String CountryCode;
    private IMIPListBean IMIPList;

    public boolean isResult() {
        return Result;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public IMIPListBean getIMIPList() {
        return IMIPList;
    }

    public static class IMIPListBean {
        private List<IPBean> CN;
        private List<IPBean> EN;

        public List<IPBean> getCN() {
            return CN;
        }

        public List<IPBean> getEN() {
            return EN;
        }

        /**
         * One server entry: an IP string plus an integer priority and type, returned exactly as
         * parsed with no checks.
         */
        public static class IPBean {
            private String IP;
            private int Priority;
            private int Type;

            public String getIP() {
                return IP;
            }

            public int getPriority() {
                return Priority;
            }

            public int getType() {
                return Type;
            }
        }
    }
}
