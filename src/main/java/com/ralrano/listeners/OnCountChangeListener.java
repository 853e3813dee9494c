/*
 * Callback interface with one method that is handed an int count.
 */
package com.ralrano.listeners;

public interface OnCountChangeListener {
    void onCountChanged(int count);
}
