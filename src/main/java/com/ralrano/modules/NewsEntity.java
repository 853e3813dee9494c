/*
 * Holds one news item as a flat bean of ids, texts, times, two switches and four counters, all set
 * through plain setters with no checks.
 */
package com.ralrano.modules;

import java.io.Serializable;

/**
 * 一条资讯 (news item) as the news lists and the headline pager show it; filled field by field from news/mobile/ rows.
 */
public class NewsEntity implements Serializable {

    /**
     * id is 0 until set, since nothing here gives it another default.
     */
    private int id;
    private String name;
    /**
     * category holds the numeric id and categoryName the text; they are stored independently, so
     * updating one leaves the other unchanged.
     */
    private int category;
    private String categoryName;
    private String newsAbstract;
    private String bigCover;
    /**
     * Times stay raw strings; this class never parses them, so comparing them compares text.
     */
    private String createTime;
    private String releaseTime;
    private String lastUpdateTime;
    /**
     * comment and shareAble are booleans that default to false; their getters use the is prefix
     * (isComment, isShareAble), as bean naming expects.
     */
    private boolean comment;
    private boolean shareAble;
    /**
     * The four counters are ints that start at 0; their setters accept any value, negatives
     * included, with no clamping.
     */
    private int commentCount;
    private int browseCount;
    private int praiseCount;
    private int shareCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getNewsAbstract() {
        return newsAbstract;
    }

    public void setNewsAbstract(String newsAbstract) {
        this.newsAbstract = newsAbstract;
    }

    public String getBigCover() {
        return bigCover;
    }

    public void setBigCover(String bigCover) {
        this.bigCover = bigCover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }

    public boolean isShareAble() {
        return shareAble;
    }

    public void setShareAble(boolean shareAble) {
        this.shareAble = shareAble;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(int browseCount) {
        this.browseCount = browseCount;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getShareCount() {
        return shareCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

}
