/*
 * Refreshes the chat history list from the activity's mChatMsgLists, or, when member_pressed is
 * set, only makes the mIvMessage indicator visible instead.
 */
package com.quasaro.qclasssdk.activity;

import android.view.View;

import com.quasaro.qclasssdk.adapter.ChatHistoryAdapter;

class ChatHistoryRunnable implements Runnable {
    final ClassroomActivity classroomActivity;

    ChatHistoryRunnable(ClassroomActivity classroomActivity) {
        this.classroomActivity = classroomActivity;
    }

    public void run() {
        if (classroomActivity.member_pressed) {
            classroomActivity.mIvMessage.setVisibility(View.VISIBLE);
        } else {
            // The adapter is created and bound to the list on the first refresh; later runs only
            // pass it the current message list.
            if (classroomActivity.mChatHistoryAdapter == null) {
                classroomActivity.mChatHistoryAdapter = new ChatHistoryAdapter(classroomActivity, classroomActivity.mChatMsgLists);
                classroomActivity.mLvChatMember.setAdapter(classroomActivity.mChatHistoryAdapter);
            } else {
                classroomActivity.mChatHistoryAdapter.updateData(classroomActivity.mChatMsgLists);
            }
            // Selecting the position equal to the item count scrolls the list to its end, bringing
            // the newest message into view.
            classroomActivity.mLvChatMember.setSelection(classroomActivity.mChatHistoryAdapter.getCount());
        }
    }
}
