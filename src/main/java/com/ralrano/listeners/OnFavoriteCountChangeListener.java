/*
 * Callback interface whose one method receives an int favorite count.
 */
package com.ralrano.listeners;

public interface OnFavoriteCountChangeListener {
    void onFavoriteCountChanged(int count);
}
