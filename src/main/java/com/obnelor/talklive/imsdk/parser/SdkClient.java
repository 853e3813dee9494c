/*
 * Keeps one TCP connection to the IM server and turns SDK calls into framed packets. Each request
 * fills an OutPacket body, builds a 32-byte header whose size is header plus body, and writes both
 * while holding the object's lock; most requests take their sequence from the shared
 * Packet.sequence. The object is also the reader thread: it feeds received bytes to PacketParser
 * and, when the stream ends, reconnects and replays register and join unless disconnect ran. A
 * timer sends heartbeats every five seconds. Requests return 0 once a packet is written and
 * negative codes otherwise.
 */
package com.obnelor.talklive.imsdk.parser;

import android.util.Log;

import com.obnelor.talklive.imsdk.config.ImConfig;
import com.obnelor.talklive.imsdk.utils.DebugLog;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class SdkClient extends Thread
{

	/**
	 * The parser must exist before connect, because connect starts it. The heartbeat starts only
	 * when the socket opened, so a failed connect leaves heartbeatTimer null.
	 */
	public SdkClient(final SdkCallback listener)
	{
		this.listener = listener;

		this.receiver = new PacketParser(this, this.listener);


		if(connect()){
			startHeartbeat( this );
		}

	}

	/**
	 * Sends the user id and type as two ints under command 2016113. Negative ids are refused with
	 * -418 before anything is written.
	 */
	public synchronized int lockUserAccount2(int userId, int type)
	{
		String logInfo = "sdk: lockUserAccount(" + Integer.toString(userId) + ", type:" + Integer.toString(type);

		logger.log(logInfo);

		if (userId < 0)
		{
			return -418;
		}

		OutPacket body = new OutPacket();

		body.writeInt(userId);
		body.writeInt(type);

		// 2016113: lock user account
		PacketHeader header = new PacketHeader(PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016113, body.length, 0, userId, 0, 0);
		// The size field holds the whole packet length: 32 plus the 8 body bytes gives 40, with
		// bodyLength 8.
		Packet packet = new Packet(header, body);

		try {
			this.out.write(packet.bytes, 0, packet.length);
		} catch ( Exception e ) {
			return -417;
		}

		try {
			this.out.flush();
		} catch ( Exception e ) {

			return -417;
		}

		return 0;
	}
	/**
	 * 发送聊天消息到当前群组
	 */
	public int sendChatMessage( String user, String text )
	{
		try {
			org.json.JSONObject body = new org.json.JSONObject();
			body.put( "user", user );
			body.put( "text", text );
			body.put( "time", new java.text.SimpleDateFormat( "HH:mm:ss" ).format( new java.util.Date() ) );
			body.put( "usertype", this.userType );
			// The body becomes {"message":{"type":"chat","body":{...}}} and is sent with flag 0,
			// so its log line is written as is.
			return sendGroupMessage( 0, this.groupIds.getNameById( this.groupId ), wrap( "chat", body ) );
		} catch ( org.json.JSONException e ) {
			return -417;
		}
	}

	/**
	 * 发送白板数据到当前群组
	 */
	public int sendMessageWithWB( String data )
	{
		// Flag 2 makes sendGroupMessage pass its log line through decryption in FileLogger.
		return sendGroupMessage( 2, this.groupIds.getNameById( this.groupId ), wrap( "whiteboard", data ) );
	}

	/**
	 * 发送直播数据到当前群组
	 */
	public int sendMessage( String data )
	{
		return sendGroupMessage( 2, this.groupIds.getNameById( this.groupId ), wrap( "live", data ) );
	}

	/**
	 * Returns {"message":{"type":type,"body":body}} as text, so wrap("live","x") gives
	 * {"message":{"type":"live","body":"x"}}. On JSONException it returns an empty string, which
	 * callers still send.
	 */
	private static String wrap( String type, Object body )
	{
		try {
			org.json.JSONObject message = new org.json.JSONObject();
			message.put( "type", type );
			message.put( "body", body );
			return new org.json.JSONObject().put( "message", message ).toString();
		} catch ( org.json.JSONException e ) {
			return "";
		}
	}

	public int leaveGroup( int groupId )
	{
		return leaveGroup( this.groupIds.getNameById( groupId ) );
	}

	public int lockUserAccount( int userId, int type )
	{
		return lockUserAccount2( userId, type );
	}

	/**
	 * 注销并关闭连接，不再重连
	 */
	public void disconnect()
	{
		// This flag is set before the socket is closed, so the reader thread returns instead of
		// calling reconnect when its read fails.
		this.disconnected = true;
		unregister();
		// unregister cancels the timer only after a successful write, so this cancel still stops
		// heartbeats when unregister failed.
		if ( this.heartbeatTimer != null )
		{
			this.heartbeatTimer.cancel();
		}
		try {
			this.socket.close();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public synchronized int joinGroup( int groupId, String groupName, int select_userId )
	{
		String logInfo = "sdk: JoinGroup(" + Integer.toString(groupId) + "," + groupName + ")";

		logger.log( logInfo );

		// Ids of zero or below return -418 and leave the stored group unchanged.
		if (groupId <= 0)
		{
			return -418;
		}

		// The group is stored before sending, so reconnect can rejoin it even if this write fails.
		this.groupId = groupId;

		this.groupName = groupName;

		try {

			OutPacket body = new OutPacket();

			body.writeInt( groupId );

			body.writeString( groupName );

			PacketHeader header;

			Packet packet;

			// When no user id is set yet, the caller's select_userId becomes the client's user id
			// and is kept for all later packets.
			if (this.userId==0){
				System.out.print("userid是不是为0，如果是则使用服务器返回来的新userid");
				this.userId=select_userId;
			}

			// 2016103: join group
			header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016103, body.length, 0, this.userId, 0, 0 );
			// The body is the int id then the length-prefixed name. For "abc" that is 4 + 6 = 10
			// bytes, giving a size of 42.
			packet = new Packet( header, body );

			this.out.write( packet.bytes, 0, packet.length );

			this.out.flush();

			return 0;
		} catch ( Exception e ) {

		}

		return -417;
	}

	/**
	 * Stores the credentials before sending so reconnect can register again with them. The body
	 * holds, in order, the id, name, type, password and a version string.
	 */
	public synchronized int register2( int userId, String userName, int userType, String userPassword)
	{
		String logInfo = "sdk: register(" + Integer.toString(userId) + "," + userName + Integer.toString(userType) + ",***)";
		logger.log(logInfo);

		if (userId < 0)
		{
			return -418;
		}

		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		this.userPassword = userPassword;

		try {

			OutPacket body = new OutPacket();

			body.writeInt( userId );

			body.writeString( userName );
			
			body.writeInt( userType );

			body.writeString( userPassword );

			//version info
			body.writeString("Android SDK 1.6");

			// 2016100: register
			PacketHeader header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016100, body.length, 0, userId, 0, 0 );
			Packet packet = new Packet( header, body );

			this.out.write( packet.bytes, 0, packet.length );

			this.out.flush();

			return 0;
		} catch ( Exception e ) {

		}

		return -417;
	}

	public synchronized int sendGroupMessage( int flag, String groupName, String msg )
	{

		String logInfo = "sdk: SendGroupMessage(" + groupName + "," + msg + ")";

		// With flag 2 the log text is passed through decryption in FileLogger before it is
		// written.
		if( flag == 2 )
		{
			logger.log( logInfo, true );
		}
		else
		{
			logger.log( logInfo );
		}

		try {

			// Both header ids come from the name: target gets the id from groupIds and extra gets
			// the one from idEncoder.
			Integer groupId = this.groupIds.getIdByName( groupName );
			
			Integer encodedId = this.idEncoder.getIdFromClassName( groupName );
			

			OutPacket body = new OutPacket();

			body.writeRawString( msg );

			PacketHeader header;

			Packet packet;

			// 2016106: group message
			header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016106, body.length, flag, this.userId, groupId, encodedId );
			packet = new Packet( header, body );

			this.out.write( packet.bytes, 0, packet.length );

			this.out.flush();

			return 0;

		} catch ( Exception e ) {
			e.printStackTrace();
			Log.e("error", "SendGroupMessage");
			// Unlike register and join, a failure here is also reported to the listener as
			// onError(-417).
			this.listener.onError( -417 );
		}

		return -417;
	}

	 /**
	  * Sends the id looked up from the name. The stored groupId and groupName are left as they
	  * are.
	  */
	 public synchronized int leaveGroup( String groupName )
	 {
		 String logInfo = "sdk: LeaveGroup(" + groupName + ")";
		 logger.log(logInfo);

		 try {
			 Integer groupId = this.groupIds.getIdByName( groupName );

			 OutPacket body = new OutPacket();

			 body.writeInt( groupId );

			 // 2016104: leave group
			 PacketHeader header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016104, body.length, 0, this.userId, 0, 0 );
			 Packet packet = new Packet( header, body );

			 this.out.write( packet.bytes, 0, packet.length );

			     
			 this.out.flush();

			 return 0;
		} catch ( Exception e ) {
			e.printStackTrace();

			Log.e("error", "LeaveGroup");
			this.listener.onError( -417 );
		}

		 return -417;
	 }

	 public synchronized int sendMessage( String userName, String msg )
	 {
		 String logInfo = "sdk: SendMessage(" + userName + "," + msg + ")";

		 logger.log(logInfo);

		 try {
			 // The target id is the number before the first colon, so "42:alice" gives 42. A name
			 // with no colon or a non-numeric prefix throws, which ends in onError(-417) and a
			 // -417 result.
			 int targetId = Integer.parseInt( userName.substring( 0, userName.indexOf( ':'  ) ) );
						 
			 int encodedId = this.idEncoder.getIdFromClassName( userName );

			 OutPacket body = new OutPacket();

			 body.writeRawString( msg );

			 // 2016105: private message
			 PacketHeader header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016105, body.length, 0, this.userId, targetId, encodedId );
			 Packet packet = new Packet( header, body );

			 this.out.write( packet.bytes, 0, packet.length );

			 this.out.flush();

			 return 0;
		} catch ( Exception e ) {
			e.printStackTrace();

			Log.e("error", "SendMessage");
			this.listener.onError(-417);
		}

		return -417;
	 }

	 /**
	  * The task runs at once and then every 5000 ms on the timer's own thread.
	  */
	 public void startHeartbeat(final SdkClient client)
	 {
		 this.heartbeatTimer = new Timer();

		 heartbeatTimer.schedule(new TimerTask()
		 {
			 @Override
			 public void run() {

				    // Nothing is sent until register or join sets a user id above zero.
				    if (client.userId <= 0)
				    {
				    	return;
				    }

		     	    // If more than 30000 ms have passed since the parser last received data, -410
		     	    // is reported and no heartbeat is sent. This repeats on each tick until data
		     	    // arrives.
		     	    Long tmp = System.currentTimeMillis() - SdkClient.this.receiver.lastReceiveTime;
		    	    if (tmp > (30 * 1000))
				    {
				    	//connection lost
						client.listener.OnLostConnection(-410);
				    }
					else
				    {
						OutPacket body = new OutPacket();

						// Locking the client keeps heartbeat bytes from interleaving with a
						// synchronized send and from racing on Packet.sequence.
						synchronized ( client )
						{
						// 2016107: heartbeat
						PacketHeader header = new PacketHeader( PacketHeader.HEADER_SIZE, ++Packet.sequence, 2016107, 0, 0, client.userId, 0, 0 );
						// The heartbeat is header-only: size 32, bodyLength 0.
						Packet packet = new Packet( header, body );
			         
						try {
							client.out.write( packet.bytes, 0, packet.length );
				         
							client.out.flush();
				         
						} catch (Exception e) {
							e.printStackTrace();

							Log.e("error", "StartTimer");
							client.logger.log("timer: sending heartbeat packet error!");
							client.listener.onError( -417 );
						}
						}
					}
				}
		 }, 0, 5000);

	 }

	 /**
	  * Uses the host and port read from ImConfig when the object was built, then starts this
	  * thread's run loop and the parser. Any failure reports -400 and returns false.
	  */
	 public boolean connect()
	 {
		 boolean connection_ok = true;
		 try
		 {
		 	DebugLog.log("socket connect");
		     this.socket = new Socket( this.serverHost, this.serverPort );

		     this.out = new DataOutputStream( this.socket.getOutputStream() );

		     this.start();

		     this.receiver.start();
		 }
		 catch ( Exception e )
		 {
			this.listener.OnConnectionError(-400);
			connection_ok =false;
		}
		return connection_ok;
	 }

	 /**
	  * Sends the same body as register2 under command 2016102. A failure reports and returns
	  * -10000 instead of -417.
	  */
	 public synchronized int registerForce( int userId, String userName, int userType, String userPassword)
	 {
		String logInfo = "sdk: RegisterForce(" + Integer.toString(userId) + "," + userName + Integer.toString(userType) + ",***)";
		logger.log(logInfo);

		if (userId < 0)
		{
			return -418;
		}

		this.userId = userId;
		this.userName = userName;
		this.userType = userType;
		this.userPassword = userPassword;
						 
		try {

			OutPacket body = new OutPacket();

			body.writeInt( userId );

			body.writeString( userName );
			

			body.writeInt( userType );

			body.writeString( userPassword );

			//version info
			body.writeString("Android SDK 1.6");

			// 2016102: forced register
			PacketHeader header = new PacketHeader( PacketHeader.HEADER_SIZE + body.length, ++Packet.sequence, 2016102, body.length, 0, userId, 0, 0 );
			Packet packet = new Packet( header, body );

			this.out.write( packet.bytes, 0, packet.length );

			this.out.flush();

			return 0;

		} catch ( Exception e ) {

			this.listener.onError( -10000 );
		}

		return -10000;
	 }

	 /**
	  * The delay grows while attempts fail. The first call sleeps 0 and leaves the counter at 2,
	  * then calls sleep 2, 4, 8 seconds and so on, and a socket that opens resets the counter to
	  * 0. An interrupted sleep skips the attempt, and run loops to try again.
	  */
	 public void reconnect()
	 {
		 try {
	
			 Thread.sleep( this.reconnectAttempts * 1000 );

			 try {

			     // Zero becomes 1 so that doubling gives 2 rather than staying at 0.
			     if ( this.reconnectAttempts == 0 )
			     {
			    	 this.reconnectAttempts = 1;
			     }
			 
		    	 this.reconnectAttempts *= 2;
			     
		    	 this.socket = new Socket( this.serverHost, this.serverPort );
		     
		    	 this.out = new DataOutputStream( this.socket.getOutputStream() );

			     this.reconnectAttempts = 0;


			     // Only a client that had registered replays register2. It rejoins only if that
			     // write succeeded and a group id above zero is stored.
			     if ( this.userId > 0 )
			     {

			    	 int result = this.register2( this.userId, this.userName, this.userType, this.userPassword);
			
			    	 if ( result == 0 )
			    	 {
			    		 if ( this.groupId > 0 ) 
			    		 {
			    			 this.joinGroup( this.groupId, this.groupName, this.groupId );
			    		 }
			    	 }
			     }

			 } catch ( Exception e ) {
				 // After a failure this.socket is still the closed socket, so run's next
				 // getInputStream throws and leads back here after the next delay.
				 this.listener.OnConnectionError(-419);
			 }
		 } catch ( InterruptedException e ) {

		 }
	 }

	/**
	 * Uses sequence 0 rather than the next shared number, and cancels the heartbeat timer only
	 * after a successful write.
	 */
	public synchronized int unregister()
	{
		logger.log("sdk: UnRegister()");

		try
		{
			OutPacket body = new OutPacket();

			// 2016101: unregister
			PacketHeader header = new PacketHeader(PacketHeader.HEADER_SIZE, 0, 2016101, 0, 0, this.userId, 0, 0);
			Packet packet = new Packet(header, body);

			this.out.write(packet.bytes, 0, packet.length);

			this.out.flush();

			heartbeatTimer.cancel();

			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			Log.e("error", "UnRegister");
			this.listener.onError(-417);
		}

		return -417;
	}


	/**
	 * Sends the header-only command 2016108 with sequence 0.
	 */
	public synchronized int fetchAgInfo()
	{
		logger.log("sdk: FetchAgInfo()");

		try
		{
			OutPacket body = new OutPacket();

			// 2016108: fetch AG info
			PacketHeader header = new PacketHeader(PacketHeader.HEADER_SIZE, 0, 2016108, 0, 0, this.userId, 0, 0);
			Packet packet = new Packet(header, body);

			this.out.write(packet.bytes, 0, packet.length);

			this.out.flush();

			return 0;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			Log.e("error", "FetchAgInfo");
			this.listener.onError(-417);
		}

		return -417;
	}


    /**
     * Reads up to 1024 bytes at a time and feeds each chunk to the parser. End of stream or an
     * IOException closes the socket. The loop then returns if disconnect was called, and otherwise
     * reconnects and reads from the new socket.
     */
    public void run()
    {
        for ( ; ; )
        {
        try {

            // A new stream is taken on each pass so it follows the socket that reconnect created.
            DataInputStream in = new DataInputStream( new BufferedInputStream( this.socket.getInputStream() ) );

            for ( ; ; )
            {
                int bytesRead = 0;

                if ( ( bytesRead = in.read( this.receiveBuffer, 0, 1024 ) ) < 0 )
                {
                    break;
                }

                if ( bytesRead > 0 )
                {
                    this.receiver.feed( receiveBuffer, bytesRead );
                }
            }

        } catch ( IOException e ) {

        }

        if ( this.socket.isClosed() == false )
        {
        	try {
				this.socket.close();
			} catch ( IOException e ) {
				
				e.printStackTrace();
			}
        }
        
        
        if ( this.disconnected )
        {
        	return;
        }

        reconnect();
        }
    }

    private Socket socket;

    DataOutputStream out;

    /**
     * Parses incoming bytes and keeps lastReceiveTime, which the heartbeat checks.
     */
    PacketParser receiver = null;

    public IdNameMap idEncoder = new IdNameMap();

    public IdNameTable groupIds = new IdNameTable();

    public FileLogger logger = new FileLogger();

    /**
     * Zero means not registered. Heartbeats and the replay on reconnect run only while it is above
     * zero.
     */
    public int userId = 0;

    public String userName = null;

    public int userType = 0;

    public String userPassword = null;
    
    private int reserved;

    /**
     * The last group joined; reconnect rejoins it while it is above zero.
     */
    public int groupId = 0;

    public String groupName = null;

    /**
     * Doubles on each failed reconnect and sets the next delay in seconds.
     */
    private int reconnectAttempts = 0;

    private String serverHost = ImConfig.getAddress();

    private int serverPort = ImConfig.getPort();

    /**
     * Written only by the reader thread inside run.
     */
    private byte[] receiveBuffer = new byte[1024];

    SdkCallback listener = null;
    
    private Timer heartbeatTimer;

    /**
     * Volatile because disconnect sets it on a caller's thread while run reads it on the reader
     * thread.
     */
    private volatile boolean disconnected;

}
