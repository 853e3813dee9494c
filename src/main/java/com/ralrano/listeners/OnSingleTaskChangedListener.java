/*
 * Three task callbacks keyed by task id; the config one also passes two flags and a position.
 */
package com.ralrano.listeners;

public interface OnSingleTaskChangedListener {
    void onSingleTaskChanged(String taskId);

    void onSingleTaskConfigChanged(boolean isTop, boolean inAdvertisement, int position, String taskId);

    void onCollectTaskChanged(String taskId);
}
