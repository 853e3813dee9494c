/*
 * Child pages call these so the main screen refreshes its tab badges; newItem says whether a tab
 * has something new.
 */
package com.ralrano.model.main;

/**
 * 主界面的子页面通知主界面刷新底部标签的角标。
 */
public interface TabActionListener {

    void onTabTaskCountChanged();

    void onTabFindStatusChanged(boolean newItem);

    void onTabToolStatusChanged(boolean newItem);

    void onTabNewsStatusChanged(boolean newItem);

    void onTabQAStatusChanged(boolean newItem);

    void onTabMineStatusChanged();
}
