/*
 * Callback for chat history: the list of ChatMsgBean messages on success, or an error message.
 */
package com.obnelor.talklive.imsdk.interfaces;

import com.obnelor.talklive.imsdk.bean.ChatMsgBean;

import java.util.List;

/**
 * 历史聊天记录的回调
 */
public interface OnIMHistoryListener {
    void onSuccess(List<ChatMsgBean> chatMsgs);

    void onFailure(String msg);
}
