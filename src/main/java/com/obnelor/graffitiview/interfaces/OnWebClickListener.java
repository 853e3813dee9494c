/*
 * Callback invoked when the web courseware view is clicked.
 */
package com.obnelor.graffitiview.interfaces;

/**
 * 网页课件被点击
 */
public interface OnWebClickListener {
    void onWebClick();
}
