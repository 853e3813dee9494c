/*
 * Reassembles length-prefixed packets from raw byte chunks on its own thread and turns each one
 * into callbacks. feed copies incoming bytes into a PacketQueue. run polls that queue, appends
 * each chunk to buffer, and cuts out every complete packet, whose first 4 bytes give its total
 * length; each packet becomes a PacketHeader plus an InPacket for the payload. dispatchCommand
 * reads fields in wire order by command code, calls SdkCallback and updates shared SdkClient state
 * such as idEncoder, groupIds and user fields. A partial packet is moved to the front of buffer to
 * wait for more bytes, and all callbacks run on this parser thread.
 */
package com.obnelor.talklive.imsdk.parser;

import com.obnelor.talklive.imsdk.bean.MemberInfo;
import com.obnelor.talklive.imsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class PacketParser extends Thread {

    private static final String TAG = "DataParser";

    /**
     * Carries chunks from the thread calling feed to run().
     */
    private PacketQueue queue = new PacketQueue();

    SdkClient client;
    SdkCallback callback;

    public PacketParser(SdkClient c, SdkCallback cb) {
        client = c;
        callback = cb;
    }

    /**
     * Holds unparsed bytes from index 0 up to bufferPosition. It is 1 KB larger than
     * bufferCapacity, which is the largest packet and payload length accepted.
     */
    private byte[] buffer = new byte[1024 * 11];
    /**
     * Scratch space used when moving a partial packet to the front of buffer.
     */
    private byte[] tempBuffer = new byte[1024 * 10];
    private int bufferCapacity = 1024 * 10;
    private int bufferPosition = 0;

    //一个字节类型的队列
    private Queue<Byte> byteQueue = new LinkedList<>();
    //用来存放包长度的4个字节
    private byte[] lengthBytes = new byte[4];

    PacketHeader header = null;
    private byte[] headerBytes = new byte[PacketHeader.HEADER_SIZE];

    byte[] payload = null;
    boolean payloadReady = false;
    Integer payloadLength = 0;

    InPacket packet = null;

    /**
     * Wall-clock millis of the last 2016107 or 2016200 packet; only those two commands update it.
     */
    public long lastReceiveTime = 0;

    public void feed(byte[] data, int len) {

        // The queue copies the bytes, so the caller may reuse data after this returns.
        queue.offer(data, len);
    }

    @Override
    public void run() {
        // The loop never returns; an interrupt during the sleep is printed and polling goes on.
        while (true) {
            PacketQueue.Chunk chunk = queue.poll();//从队列中弹出一个包含有数据数组和数组长度的对象
            if (chunk == null) {
                try {
                    // Polls every 10 ms while no data is waiting.
                    Thread.sleep(10);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                continue;
            }
            int remainLength = buffer.length - bufferPosition;
            // When the chunk does not fit after the buffered bytes, those bytes are dropped and
            // the chunk is written from index 0.
            if (remainLength < chunk.getLength()) {
                bufferPosition = 0;
            }
            System.arraycopy(chunk.getData(), 0, buffer, bufferPosition, chunk.getLength());
            bufferPosition += chunk.getLength();

            // Fewer bytes than one header cannot hold a packet yet, so wait for the next chunk.
            if (bufferPosition < PacketHeader.HEADER_SIZE) {
                continue;
            }

            // Parsing always starts at 0 because leftover bytes are kept at the front of buffer.
            int pos = 0;
            boolean hasCompletePacket = true;

            while (hasCompletePacket) {
                // Stays false unless a packet is consumed below, so every other branch ends the
                // inner loop.
                hasCompletePacket = false;
                int remain = bufferPosition - pos;
                if (remain > 0) {
                    //从pos开始的4个字节为一个数据包的长度
                    System.arraycopy(buffer, pos, lengthBytes, 0, 4);

                    // The 4 length bytes are read even when fewer than 4 remain; the remain < 4
                    // test below keeps that value from being used.
                    int nPacketLen = ByteUtils.bytesToInt(lengthBytes);
                    //这里的nPacketLen是整个数据包的长度
                    if (remain < 4 || nPacketLen > 0 && nPacketLen <= bufferCapacity) {
                        // Example: 30 buffered bytes hold a 20-byte packet and 10 bytes of one
                        // declaring 16. The first pass dispatches 20 bytes and sets pos to 20; the
                        // second finds remain 10 < 16 and moves those 10 bytes to the front.
                        if (remain >= 4 && remain >= nPacketLen) {
                            hasCompletePacket = true;
                            //取得其头部的数据
                            System.arraycopy(buffer, pos, headerBytes, 0, PacketHeader.HEADER_SIZE);
                            //生成消息头
                            header = new PacketHeader(headerBytes);
                            //计算出这个包的数据的长度，依据为数据总长度减去数据头长度
                            payloadLength = header.size - PacketHeader.HEADER_SIZE;
                            //数据部分的长度应该在0-10240之间
                            if (payloadLength >= 0 && payloadLength <= bufferCapacity) {
                                //生成一个承载数据的数组
                                payload = new byte[payloadLength];
                                //将包中的具体数据复制至目标数组payload中
                                System.arraycopy(buffer, pos + PacketHeader.HEADER_SIZE, payload, 0, payloadLength);
                                // payloadLength comes from header.size while pos advances by the
                                // 4-byte length prefix, so the two values are expected to agree.
                                packet = new InPacket(payload, payloadLength);
                                //重要，开始派遣
                                dispatchCommand(new com.obnelor.talklive.imsdk.parser.Packet(header, packet));
                                pos = pos + nPacketLen;
                                if(nPacketLen > PacketHeader.HEADER_SIZE) {
                                    System.out.println("nPacketLen" + nPacketLen);
                                }
                            } else {
                                System.out.print("nPayload长度" + payloadLength);
                                System.out.print("" + bufferCapacity);
                                try {
                                    throw new Exception("");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // An out-of-range payload length leaves no way to find the next
                                // packet boundary, so all buffered bytes are dropped.
                                bufferPosition = 0;
                                break;
                            }
                        }else {
                            //数据不足一个完整包，移到缓冲区开头等待后续数据
                            System.arraycopy(buffer, pos, tempBuffer, 0, remain);
                            System.arraycopy(tempBuffer, 0, buffer, 0, remain);
                            // The next chunk is appended after these bytes; continue leaves the
                            // inner loop because hasCompletePacket is false.
                            bufferPosition = remain;
                            continue;
                        }
                    } else {
                        try {
                            throw new Exception("");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same recovery for a bad length prefix: everything buffered is
                        // dropped.
                        bufferPosition = 0;
                        break;
                    }
                } else {
                    // Every buffered byte was consumed, so the buffer restarts empty.
                    bufferPosition = 0;
                    continue;
                }
            }
        }
    }

    /**
     * Each case must read fields in the exact order and width the server writes them, because
     * skipping or reordering a read shifts every later field. Where a case both calls back and
     * updates client state, the callback comes first.
     */
    private void dispatchCommand(Packet packet) {
        int command = packet.header.command;
        switch (command) {
            case 2016105: {
                // The whole rest of the payload is the message text.
                String msg = packet.inPacket.readRemainingString();
                callback.OnReceiveMessage(msg);
                client.logger.log("server: IM_COMMAND_MESSAGE(" + msg + ")");
                break;
            }
            case 2016106: {
                String msg = packet.inPacket.readRemainingString();
                LogUtil.print("gMessage", packet.header.targetId+"|||"+msg);
                callback.OnReceiveGroupMessage(msg);
                client.logger.log("server: IM_COMMAND_GMESSAGE(" + msg + ")", true);
                break;
            }
            case 2016107: {
                // Nothing is read from this packet; it only refreshes lastReceiveTime.
                lastReceiveTime = System.currentTimeMillis();
                break;
            }
            case 2016108: {
                int result = packet.inPacket.readInt();
                int count = packet.inPacket.readInt();
                // All count pairs are read even when result is nonzero, which keeps the reads
                // aligned, but they are stored in idEncoder only when result is 0.
                for (int i = 0; i < count; i++) {
                    int userid = packet.inPacket.readInt();
                    String name = packet.inPacket.readString();
                    if (result == 0) {
                        client.idEncoder.put(userid, name);
                    }
                }
                break;
            }
            case 2016200: {
                //服务器回复，注册结果
                lastReceiveTime = System.currentTimeMillis();
                int r = packet.inPacket.readInt();
                int mt = packet.inPacket.readInt();
                int uid = packet.inPacket.readInt();
                String n = packet.inPacket.readString();
                String serverName = packet.inPacket.readString();
                String account = mt+":"+client.userName+"@"+serverName + "." + n;
                callback.OnRegister(r, mt, account);

                client.logger.log("server: OnRegister(" + r +","+ mt +","+ uid +","+ n +","+ serverName + ")");
                if (r == 0) {
                    // Only on success are uid and n recorded and fetchAgInfo requested.
                    client.idEncoder.put(uid, n);

                    //注册成功后需要再发送一条后台请求
                    client.fetchAgInfo();
                }
                break;
            }

            case 2016201: {
                int r = packet.inPacket.readInt();
                callback.OnUnRegister(r);
                client.logger.log("server: OnUnRegister(" + r + ")");
                if (r == 0) {
                    // A successful unregister clears the stored user identity.
                    client.userId = 0;
                    client.userName = null;
                    client.userType = 0;
                    client.userPassword = null;
                }
                break;
            }
            case 2016202: {
                int r = packet.inPacket.readInt();
                int gid = packet.inPacket.readInt();
                int tcount = packet.inPacket.readInt();
                int memid = packet.inPacket.readInt();
                String humanId = packet.inPacket.readString();
                String gname = gid + "@" + packet.inPacket.readString() + "." + humanId;

                MemberInfo m = new MemberInfo();
                List<MemberInfo.ListBean> listBeanList = new ArrayList<>();
                // The result text is set to success whatever r holds; r reaches OnJoinGroup as its
                // own argument.
                m.setResult("RESULT_SUCCESS");

                for(int i = 0; i < tcount; i++) {
                    int mId = packet.inPacket.readInt();
                    int mType = packet.inPacket.readInt();
                    String mName = packet.inPacket.readString();
                    // This int is not used but must still be consumed to keep the following
                    // strings aligned.
                    packet.inPacket.readInt();
                    String mdomain = packet.inPacket.readString();
                    String humanId2 = mId + ":" + mName + "@" + packet.inPacket.readString() + "." + mdomain;
                    MemberInfo.ListBean listGson = new MemberInfo.ListBean();

                    listGson.setUserid(mId + "");
                    listGson.setUsername(mName);
                    listGson.setType(mType);
                    listGson.setAccount(humanId2);

                    listBeanList.add(listGson);
                }

                m.setList(listBeanList);

                // The member list reaches the callback as the Gson JSON form of MemberInfo.
                String msg = new com.google.gson.Gson().toJson(m);

                callback.OnJoinGroup(r, gname, msg);
                client.logger.log("server: OnJoinGroup(" + r + "," + gname + "," + msg + ")");
                // Only a successful join records the member id and the group name.
                if (r == 0) {
                    client.idEncoder.put(memid, humanId);
                    client.groupIds.put(gid, gname);
                }
                break;
            }
            case 2016203: {
                int r = packet.inPacket.readInt();
                int gid = packet.inPacket.readInt();
                String humanId = packet.inPacket.readString();
                String gname = gid + "@" + packet.inPacket.readString() + "." + humanId;
                callback.OnLeaveGroup(r, gname);
                client.logger.log("server: OnLeaveGroup(" + r + "," + gname + ")");
                if (r == 0) {
                    // Only groupId and groupName are cleared; the groupIds entry added on join is
                    // left in place.
                    client.groupId = 0;
                    client.groupName = null;
                }
                break;
            }
            case 2016204: {
                int userFromdomain = packet.inPacket.readInt();
                // The second int is only logged; the callback gets the first int, humanId, nick
                // and type.
                int subgetFromdomain = packet.inPacket.readInt();
                int gid = packet.inPacket.readInt();
                int type = packet.inPacket.readInt();
                String nick = packet.inPacket.readString();
                packet.inPacket.readInt();
                String domain = packet.inPacket.readString();
                String humanId = gid + ":" + nick + "@" + packet.inPacket.readString() + "." + domain;
                callback.OnUserJoinGroup(userFromdomain, humanId, nick, type);

                client.logger.log("server: OnUserJoineGroup(" + subgetFromdomain + "," + gid + "," + type + "," + nick + ")");
                break;
            }
            case 2016205: {
                int userFromdomain = packet.inPacket.readInt();
                int subgetFromdomain = packet.inPacket.readInt();
                int gid = packet.inPacket.readInt();
                int gCurrent = packet.inPacket.readInt();
                String nick = packet.inPacket.readString();
                packet.inPacket.readInt();
                String domain = packet.inPacket.readString();
                String humanId = gid + ":" + nick + "@" + packet.inPacket.readString() + "." + domain;
                // The trailing short is read with readShort((short) 1) and passed on as the
                // reason.
                short reason = packet.inPacket.readShort((short) 1);
                callback.OnUserLeaveGroup(userFromdomain, humanId, nick, gCurrent, reason);

                client.logger.log("server: OnUserLeaveGroup(" + subgetFromdomain + "," + humanId + "," + nick + "," + gCurrent + ")");
                break;
            }
            case 2016206: {
                int type = packet.inPacket.readInt();
                callback.OnServerNotification(type);

                client.logger.log("server: parse_OnServerNotification(" + type + ")");
                break;
            }
            case 2016211: {
                int userFrom = packet.inPacket.readInt();
                int type = packet.inPacket.readInt();
                int lock = packet.inPacket.readInt();
                LogUtil.log("","IM_COMMAND_ONLOCKUSER");
                callback.onLockUserAccount(userFrom,type,lock);
                client.logger.log("server: OnLockUserAccount(" + type+","+lock + ")");
                break;
            }
            case 2016209:{
                //群组成员列表
                int type = packet.inPacket.readInt();
                int gid = packet.inPacket.readInt();
                int tcount = packet.inPacket.readInt();
                int memid = packet.inPacket.readInt();
                String humanId = packet.inPacket.readString();
                String gname = gid + "@" + packet.inPacket.readString() + "." + humanId;
                MemberInfo m = new MemberInfo();
                List<MemberInfo.ListBean> listBeanList = new ArrayList<>();
                m.setResult("RESULT_SUCCESS");

                for(int i = 0; i < tcount; i++) {
                    int mId = packet.inPacket.readInt();
                    int mType = packet.inPacket.readInt();
                    String mName = packet.inPacket.readString();
                    packet.inPacket.readInt();
                    String mdomain = packet.inPacket.readString();
                    String humanId2 = mId + ":" + mName + "@" + packet.inPacket.readString() + "." + mdomain;
                    MemberInfo.ListBean listGson = new MemberInfo.ListBean();

                    listGson.setUserid(mId + "");
                    listGson.setUsername(mName);
                    listGson.setType(mType);
                    listGson.setAccount(humanId2);
                    listBeanList.add(listGson);
                }
                m.setList(listBeanList);
                String msg = new com.google.gson.Gson().toJson(m);

                callback.OnGroupUserList(type, gname,msg);
                client.logger.log("server: OnJoinGroup(" + type + "," + gname + "," + msg + ")");
                // As in 2016202, the member id and group name are stored only when type is 0.
                if (type == 0) {
                    client.idEncoder.put(memid, humanId);
                    client.groupIds.put(gid, gname);
                }
                break;
            }
            default:
                // Unknown command codes are not parsed; only an empty line goes to standard error.
                System.err.println("");
                break;
        }
    }
}
