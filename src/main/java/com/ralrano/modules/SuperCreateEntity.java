package com.ralrano.modules;

import android.support.v4.app.Fragment;

/**
 * One question of an exam or survey draft in the reorder list: the question text shown in the row
 * and the edit fragment that holds the question, so a new order can be handed back to the pager.
 */
public class SuperCreateEntity {

    private String content;
    private Fragment fragment;

    public SuperCreateEntity(String content, Fragment fragment) {
        this.content = content;
        this.fragment = fragment;
    }

    public String getContent() {
        return content;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
