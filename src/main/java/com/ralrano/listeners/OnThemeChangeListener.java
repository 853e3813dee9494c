/*
 * Callback interface with one method that receives an int theme value.
 */
package com.ralrano.listeners;

public interface OnThemeChangeListener {
    void onThemeChanged(int theme);
}
