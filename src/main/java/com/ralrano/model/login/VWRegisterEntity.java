/*
 * Carries the registration choices between screens as one Serializable object: lists of markets,
 * organizations and positions, each item with an id, a name and a checked flag, plus a parent id
 * string for positions. MarketInfo, OrgInfo and PositionInfo are inner, not static, classes. Each
 * item must therefore be created through an outer instance (entity.new MarketInfo()) and holds a
 * reference to it, so serializing an item also writes its enclosing entity.
 */
package com.ralrano.model.login;

import java.io.Serializable;
import java.util.List;

/**
 * 大众注册流程中在各页之间传递的选择：市场、组织和岗位。
 */
public class VWRegisterEntity implements Serializable {

    /**
     * Kept fixed so an entity serialized on one page reads back on the next; changing field types
     * while keeping it can make reading fail.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each list stays null until its setter runs.
     */
    private List<MarketInfo> marketInfos;
    private List<OrgInfo> orgInfos;
    private List<PositionInfo> positionInfos;
    /**
     * A plain string id, unlike the int ids of the items.
     */
    private String positionParentID;

    public List<MarketInfo> getMarketInfos() {
        return marketInfos;
    }

    public void setMarketInfos(List<MarketInfo> marketInfos) {
        this.marketInfos = marketInfos;
    }

    public List<OrgInfo> getOrgInfos() {
        return orgInfos;
    }

    public void setOrgInfos(List<OrgInfo> orgInfos) {
        this.orgInfos = orgInfos;
    }

    public List<PositionInfo> getPositionInfos() {
        return positionInfos;
    }

    public void setPositionInfos(List<PositionInfo> positionInfos) {
        this.positionInfos = positionInfos;
    }

    public String getPositionParentID() {
        return positionParentID;
    }

    public void setPositionParentID(String positionParentID) {
        this.positionParentID = positionParentID;
    }

    /** 市场 */
    public class MarketInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * MarketInfo, OrgInfo and PositionInfo are built alike: an int id that defaults to 0, a
         * name, and a checked flag that defaults to false and records whether the user picked that
         * item.
         */
        private int marketId;
        private String marketName;
        private boolean marketChecked;

        public int getMarketId() {
            return marketId;
        }

        public void setMarketId(int marketId) {
            this.marketId = marketId;
        }

        public String getMarketName() {
            return marketName;
        }

        public void setMarketName(String marketName) {
            this.marketName = marketName;
        }

        public boolean isMarketChecked() {
            return marketChecked;
        }

        public void setMarketChecked(boolean marketChecked) {
            this.marketChecked = marketChecked;
        }
    }

    /** 组织 */
    public class OrgInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private int orgId;
        private String orgName;
        private boolean orgChecked;

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public boolean isOrgChecked() {
            return orgChecked;
        }

        public void setOrgChecked(boolean orgChecked) {
            this.orgChecked = orgChecked;
        }
    }

    /** 岗位 */
    public class PositionInfo implements Serializable {
        private static final long serialVersionUID = 1L;
        private int positionId;
        private String positionName;
        private boolean positionChecked;

        public int getPositionId() {
            return positionId;
        }

        public void setPositionId(int positionId) {
            this.positionId = positionId;
        }

        public String getPositionName() {
            return positionName;
        }

        public void setPositionName(String positionName) {
            this.positionName = positionName;
        }

        public boolean isPositionChecked() {
            return positionChecked;
        }

        public void setPositionChecked(boolean positionChecked) {
            this.positionChecked = positionChecked;
        }
    }
}
