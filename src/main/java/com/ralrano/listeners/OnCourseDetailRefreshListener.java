/*
 * Callback interface with a single no-argument notification method, onCourseDetailRefresh.
 */
package com.ralrano.listeners;

public interface OnCourseDetailRefreshListener {
    void onCourseDetailRefresh();
}
