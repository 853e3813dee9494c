/*
 * Subclasses SdkClient with overrides that only forward to the superclass, so it connects and
 * behaves exactly as SdkClient does. The overrides are not declared synchronized, but each calls a
 * synchronized superclass method, so the client's lock is still held around every write.
 */
package com.obnelor.talklive.imsdk.parser;

public class SocketClientAdapter extends SdkClient {
	public SocketClientAdapter(final SdkCallback listener)
	{
		super(listener);
	}
	
	
	public int lockUserAccount2(int userId,int type) 
	{
		return super.lockUserAccount2(userId,type);
	}


	public int joinGroup(int groupId, String groupName,int select_userId) 
	{
		return super.joinGroup(groupId, groupName,select_userId);
	}

	public int register2(int userId, String userName,int user_type, String user_password) 
	{
		return super.register2(userId, userName,user_type,user_password);
	}

	public int sendGroupMessage(int flag, String groupName, String msg) 
	{
		return super.sendGroupMessage( flag, groupName, msg);
	}


	public int registerForce(int userId, String userName,int user_type, String user_password) 
	{
		return super.registerForce(userId, userName,user_type,user_password);
	}

	public int unregister()
	{
		return super.unregister();
	}

}
