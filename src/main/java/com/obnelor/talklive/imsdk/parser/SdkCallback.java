/*
 * Events that SdkClient reports back to the application. The client calls onError,
 * OnLostConnection and OnConnectionError itself and hands the listener to PacketParser. Codes
 * passed from SdkClient include -400, -410, -417, -419 and -10000.
 */
package com.obnelor.talklive.imsdk.parser;

public interface SdkCallback {
	void OnJoinGroup( int flag, String groupName, String userName );

	void OnGroupUserList( int flag, String groupName, String userNames );

	void OnLeaveGroup( int userId, String userName );

	void OnRegister( int flag, int userId, String userName );

	int OnUnRegister(int userId );

	void OnReceiveMessage( String msg );

	void OnReceiveGroupMessage( String msg );

	void onError( int error_type );

	void onLockUserAccount(int userId,int type, int result);

	void OnUserJoinGroup(int userId, String sLoginName, String ataUserName, int jgId);

	void OnUserLeaveGroup( int result, String groupName, String jgName, int userId, int jgId );

	void OnLostConnection(int error);
	
	void OnConnectionError(int error);
	
	void OnServerNotification(int errorCode);


}
