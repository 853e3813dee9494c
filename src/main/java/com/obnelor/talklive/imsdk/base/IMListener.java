/*
 * Adapts SdkCallback so that a listener has to supply the group-message, connection-error,
 * register, join-group, user join and leave, group-user-list, server-notification and account-lock
 * callbacks. Direct messages, lost connections, unregistering and leaving a group get do-nothing
 * bodies that subclasses may override.
 */
package com.obnelor.talklive.imsdk.base;

import com.obnelor.talklive.imsdk.parser.SdkCallback;

/**
 * Base class for SdkCallback that gives empty default implementations for the optional callbacks
 */
public abstract class IMListener implements SdkCallback {

    /**
     * Redeclared abstract so every concrete listener has to handle group messages itself.
     */
    @Override
    public abstract void OnReceiveGroupMessage(String strMsg);

    @Override
    public void OnReceiveMessage(String strMsg) {

    }

    @Override
    public abstract void OnConnectionError(int msgID);

    @Override
    public void OnLostConnection(int msgID) {

    }

    @Override
    public abstract void OnRegister(int roomId, int userId, String token);

    /**
     * The default ignores the status and returns 0 for every value.
     */
    @Override
    public int OnUnRegister(int status) {
        return 0;
    }

    @Override
    public abstract void OnJoinGroup(int userId, String useraccount, String token);

    @Override
    public void OnLeaveGroup(int userId, String token) {

    }

    @Override
    public abstract void OnUserJoinGroup(int userID, String userAccount, String userName, int userType);

    @Override
    public abstract void OnUserLeaveGroup(int userID, String userAccount, String userName, int userType, int isKickOut);

    @Override
    public abstract void OnGroupUserList(int userId, String useraccount, String token);
    @Override
    public abstract  void OnServerNotification(int msgId);

    @Override
    public abstract void onLockUserAccount(int type,int userID, int status);
}
