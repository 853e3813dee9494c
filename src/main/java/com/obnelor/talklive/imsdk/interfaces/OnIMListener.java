/*
 * Receives IM events: the voucher check result, group joins and member lists passed as strings,
 * users joining or leaving, chat, whiteboard and live data payloads, error codes and network
 * state.
 */
package com.obnelor.talklive.imsdk.interfaces;

/**
 * IM 事件回调
 */
public interface OnIMListener {
    void onIMVoucherVerfity(String code, boolean isSuccess);

    void onIMJoinGroup(String groupID, String userList);

    void onIMGroupUserList(String groupID, String userList);

    void onIMUserJoinGroup(String groupID, String user, int userType);

    void onIMUserLeaveGroup(String groupID, String user, int userType, int status);

    void onIMReceiveChatMsg(String msg);

    void onIMReceiveWhiteBoardData(String data);

    void onIMReceiveLiveData(String data);

    void onIMReuse(int errorCode);

    void onIMError(int errorCode);

    void onNetWorkStatus(boolean isConnected);
}
