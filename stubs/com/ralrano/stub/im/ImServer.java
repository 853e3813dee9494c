// Stand-in for the classroom's IM server (not to be had here): a small socket server on 127.0.0.1 speaking the
// packet layout of com.obnelor.talklive.imsdk.parser (32-byte header of 8 big-endian ints, then the body).
// It registers users, keeps rooms with their members, relays group and private messages, echoes heartbeats,
// handles leave, unregister and account lock, and keeps each room's chat messages for the offline-message call.
package com.ralrano.stub.im;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ImServer {

    private static ImServer sRunning;

    private final ServerSocket mServer;
    private final List<Conn> mConns = new ArrayList<>();
    private final Map<Integer, List<Conn>> mRooms = new LinkedHashMap<>();
    private final Map<Integer, List<String>> mChats = new LinkedHashMap<>();

    private ImServer() throws IOException {
        mServer = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::acceptLoop, "im-stub-accept");
        t.setDaemon(true);
        t.start();
    }

    /** Starts the server once per JVM; later calls return the same one. */
    public static synchronized ImServer start() throws IOException {
        if (sRunning == null) sRunning = new ImServer();
        return sRunning;
    }

    /** "127.0.0.1:port", the form the GetServerInfo answer carries. */
    public String address() {
        return "127.0.0.1:" + mServer.getLocalPort();
    }

    /** The group chat messages (raw JSON as sent) of a room, oldest first. */
    public synchronized List<String> chats(int roomId) {
        return new ArrayList<>(mChats.getOrDefault(roomId, new ArrayList<>()));
    }

    /** Drops every connection and room (between tests). */
    public synchronized void reset() {
        for (Conn c : new ArrayList<>(mConns)) c.close();
        mConns.clear();
        mRooms.clear();
        mChats.clear();
    }

    private static final class Conn {
        final Socket socket;
        final OutputStream out;
        int uid, type, room;
        String name = "";

        Conn(Socket s) throws IOException {
            socket = s;
            out = s.getOutputStream();
        }

        synchronized void send(byte[] packet) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void acceptLoop() {
        while (true) {
            try {
                Socket s = mServer.accept();
                Conn c = new Conn(s);
                synchronized (this) {
                    mConns.add(c);
                }
                Thread t = new Thread(() -> readLoop(c), "im-stub-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            byte[] header = new byte[32];
            while (true) {
                in.readFully(header);
                ByteBuffer h = ByteBuffer.wrap(header);
                int size = h.getInt(0);
                byte[] body = new byte[Math.max(0, size - 32)];
                in.readFully(body);
                synchronized (this) {
                    handle(c, h.getInt(8), h.getInt(16), h.getInt(24), header, body);
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                leaveRoom(c, (short) 0);
                mConns.remove(c);
            }
            c.close();
        }
    }

    private void handle(Conn c, int command, int flag, int target, byte[] header, byte[] body) {
        Body b = new Body(body);
        switch (command) {
            case 2016100: // register
            case 2016102: { // forced register
                int uid = b.readInt();
                String name = b.readString();
                int type = b.readInt();
                for (Conn other : new ArrayList<>(mConns)) {
                    if (other != c && other.uid == uid && uid != 0) {
                        // another login of the same user: the old one is told and dropped from its room
                        other.send(packet(2016206, 0, 0, new Out().i(-403)));
                        leaveRoom(other, (short) 1);
                        other.uid = 0;
                    }
                }
                c.uid = uid;
                c.name = name;
                c.type = type;
                c.send(packet(2016200, 0, 0, new Out().i(0).i(uid).i(uid).s("m" + uid).s("im")));
                break;
            }
            case 2016101: // unregister
                leaveRoom(c, (short) 0);
                c.send(packet(2016201, 0, 0, new Out().i(0)));
                c.uid = 0;
                break;
            case 2016103: { // join
                int gid = b.readInt();
                leaveRoom(c, (short) 0);
                List<Conn> room = mRooms.computeIfAbsent(gid, k -> new ArrayList<>());
                room.add(c);
                c.room = gid;
                Out reply = new Out().i(0).i(gid).i(room.size()).i(gid).s("g" + gid).s("im");
                for (Conn m : room) reply.i(m.uid).i(m.type).s(m.name).i(0).s("m" + m.uid).s("im");
                c.send(packet(2016202, 0, 0, reply));
                byte[] joined = packet(2016204, 0, 0,
                        new Out().i(0).i(gid).i(c.uid).i(c.type).s(c.name).i(0).s("m" + c.uid).s("im"));
                for (Conn m : room) if (m != c) m.send(joined);
                break;
            }
            case 2016104: { // leave
                int gid = b.readInt();
                leaveRoom(c, (short) 0);
                c.send(packet(2016203, 0, 0, new Out().i(0).i(gid).s("g" + gid).s("im")));
                break;
            }
            case 2016105: { // private message: relayed as sent to the target user
                byte[] p = concat(header, body);
                for (Conn m : mConns) if (m.uid == target && m != c) m.send(p);
                break;
            }
            case 2016106: { // group message: relayed as sent to the other members of the room
                List<Conn> room = mRooms.get(target);
                if (room == null || !room.contains(c)) break;
                String text = new String(body, StandardCharsets.UTF_8).replace("\0", "");
                if (text.contains("\"type\":\"chat\"")) mChats.computeIfAbsent(target, k -> new ArrayList<>()).add(text);
                byte[] p = concat(header, body);
                for (Conn m : room) if (m != c) m.send(p);
                break;
            }
            case 2016107: // heartbeat: echoed
                c.send(header.clone());
                break;
            case 2016108: { // id/name table of the room
                List<Conn> room = mRooms.getOrDefault(c.room, new ArrayList<>());
                Out reply = new Out().i(0).i(room.size());
                for (Conn m : room) reply.i(m.uid).s("m" + m.uid);
                c.send(packet(2016108, 0, 0, reply));
                break;
            }
            case 2016113: { // lock account: type 1 locks, 0 unlocks
                int userId = b.readInt();
                int type = b.readInt();
                c.send(packet(2016211, 0, 0, new Out().i(c.uid).i(type).i(0)));
                if (type == 1) {
                    for (Conn m : mConns) if (m.uid == userId) m.send(packet(2016206, 0, 0, new Out().i(-414)));
                }
                break;
            }
            default:
                break;
        }
    }

    private void leaveRoom(Conn c, short reason) {
        List<Conn> room = mRooms.get(c.room);
        if (room == null || !room.remove(c)) return;
        byte[] left = packet(2016205, 0, 0,
                new Out().i(0).i(c.room).i(c.uid).i(c.type).s(c.name).i(0).s("m" + c.uid).s("im").sh(reason));
        for (Conn m : room) m.send(left);
        c.room = 0;
    }

    private static byte[] packet(int command, int flag, int target, Out body) {
        byte[] data = body.bytes();
        ByteBuffer p = ByteBuffer.allocate(32 + data.length);
        p.putInt(32 + data.length).putInt(0).putInt(command).putInt(data.length).putInt(flag).putInt(0).putInt(target).putInt(0);
        p.put(data);
        return p.array();
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Body writer: ints and shorts big-endian, strings as short (length+1), bytes, NUL. */
    private static final class Out {
        private final ByteArrayOutputStream mBuf = new ByteArrayOutputStream();

        Out i(int v) {
            mBuf.writeBytes(ByteBuffer.allocate(4).putInt(v).array());
            return this;
        }

        Out sh(short v) {
            mBuf.writeBytes(ByteBuffer.allocate(2).putShort(v).array());
            return this;
        }

        Out s(String v) {
            byte[] d = v.getBytes(StandardCharsets.UTF_8);
            sh((short) (d.length + 1));
            mBuf.writeBytes(d);
            mBuf.write(0);
            return this;
        }

        byte[] bytes() {
            return mBuf.toByteArray();
        }
    }

    /** Body reader, the same layout as Out. */
    private static final class Body {
        private final ByteBuffer mBuf;

        Body(byte[] d) {
            mBuf = ByteBuffer.wrap(d);
        }

        int readInt() {
            return mBuf.remaining() >= 4 ? mBuf.getInt() : 0;
        }

        String readString() {
            if (mBuf.remaining() < 2) return "";
            int len = mBuf.getShort();
            if (len <= 0 || len > mBuf.remaining()) return "";
            byte[] d = new byte[len - 1];
            mBuf.get(d);
            mBuf.get();
            return new String(d, StandardCharsets.UTF_8);
        }
    }
}
