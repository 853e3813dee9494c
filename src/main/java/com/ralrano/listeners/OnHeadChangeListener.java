/*
 * Callback interface with one method receiving an icon as a String.
 */
package com.ralrano.listeners;

public interface OnHeadChangeListener {
    void onHeadChanged(String icon);
}
