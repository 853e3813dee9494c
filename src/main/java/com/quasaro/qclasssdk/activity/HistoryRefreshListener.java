/*
 * A pull-to-refresh listener that calls the activity's getHistoryChatData with the fixed arguments
 * 1 and 20 on every swipe refresh.
 */
package com.quasaro.qclasssdk.activity;

import android.support.v4.widget.SwipeRefreshLayout;

class HistoryRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final ClassroomActivity classroomActivity;

    HistoryRefreshListener(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    @Override
    public void onRefresh() {
        classroomActivity.getHistoryChatData(1, 20);
    }
}
