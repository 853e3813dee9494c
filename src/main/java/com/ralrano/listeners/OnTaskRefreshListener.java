/*
 * Callback interface with a single no-argument method, onTaskRefresh.
 */
package com.ralrano.listeners;

public interface OnTaskRefreshListener {
    void onTaskRefresh();
}
