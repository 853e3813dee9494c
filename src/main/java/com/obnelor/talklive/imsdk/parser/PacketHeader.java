/*
 * Encodes and decodes the fixed 32-byte packet header as eight ints at offsets 0, 4, 8 up to 28,
 * each converted with ByteUtils. The order is size, sequence, command, body length, flag, user id,
 * target id and extra. The int-argument constructor and toBytes fill only the byte form, while the
 * buffer constructor fills both the bytes and the int fields. The getters read from raw, so they
 * give the same values whichever constructor built the header.
 */
package com.obnelor.talklive.imsdk.parser;

public class PacketHeader {
	public static final int HEADER_SIZE = 32;

	public int size = 0;
	public int seq = 0;
	public int command = 0;
	public int bodyLength = 0;
	public int flag = 0;
	public int userId = 0;
	public int targetId = 0;
	public int extra = 0;
	public byte[] raw;

	/**
	 * The public int fields stay at zero here, so code that needs values from a header built this
	 * way must use the getters or raw.
	 */
	public PacketHeader(int s, int q, int cmd, int len, int f, int uid, int tid, int ext) {
		this.raw = new byte[HEADER_SIZE];
		System.arraycopy(ByteUtils.toBytes(s), 0, this.raw, 0, 4);
		System.arraycopy(ByteUtils.toBytes(q), 0, this.raw, 4, 4);
		System.arraycopy(ByteUtils.toBytes(cmd), 0, this.raw, 8, 4);
		System.arraycopy(ByteUtils.toBytes(len), 0, this.raw, 12, 4);
		System.arraycopy(ByteUtils.toBytes(f), 0, this.raw, 16, 4);
		System.arraycopy(ByteUtils.toBytes(uid), 0, this.raw, 20, 4);
		System.arraycopy(ByteUtils.toBytes(tid), 0, this.raw, 24, 4);
		System.arraycopy(ByteUtils.toBytes(ext), 0, this.raw, 28, 4);
	}

	public PacketHeader(byte[] buffer) {
		this.raw = new byte[HEADER_SIZE];

		// With fewer than 32 bytes, raw stays all zero, every field stays zero and no exception is
		// thrown.
		if (buffer.length < HEADER_SIZE) {
			return;
		}

		System.arraycopy(buffer, 0, this.raw, 0, HEADER_SIZE);

		byte[] d = new byte[4];
		System.arraycopy(buffer, 0, d, 0, 4);
		this.size = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 4, d, 0, 4);
		this.seq = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 8, d, 0, 4);
		this.command = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 12, d, 0, 4);
		this.bodyLength = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 16, d, 0, 4);
		this.flag = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 20, d, 0, 4);
		this.userId = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 24, d, 0, 4);
		this.targetId = ByteUtils.bytesToInt(d);

		System.arraycopy(buffer, 28, d, 0, 4);
		this.extra = ByteUtils.bytesToInt(d);
	}

	/**
	 * Produces the same 32 bytes as the int-argument constructor without creating a header object.
	 */
	public static byte[] toBytes(int s, int q, int cmd, int len, int f, int uid, int tid, int ext) {
		byte[] r = new byte[HEADER_SIZE];

		System.arraycopy(ByteUtils.toBytes(s), 0, r, 0, 4);
		System.arraycopy(ByteUtils.toBytes(q), 0, r, 4, 4);
		System.arraycopy(ByteUtils.toBytes(cmd), 0, r, 8, 4);
		System.arraycopy(ByteUtils.toBytes(len), 0, r, 12, 4);
		System.arraycopy(ByteUtils.toBytes(f), 0, r, 16, 4);
		System.arraycopy(ByteUtils.toBytes(uid), 0, r, 20, 4);
		System.arraycopy(ByteUtils.toBytes(tid), 0, r, 24, 4);
		System.arraycopy(ByteUtils.toBytes(ext), 0, r, 28, 4);

		return r;
	}

	/**
	 * Reads offset 20 of raw rather than the userId field, so it also works for headers built from
	 * ints.
	 */
	public Integer getUserId() {
		byte[] d = new byte[4];
		System.arraycopy(this.raw, 20, d, 0, 4);
		return Integer.valueOf(ByteUtils.bytesToInt(d));
	}

	public Integer getTargetId() {
		byte[] d = new byte[4];
		System.arraycopy(this.raw, 24, d, 0, 4);
		return Integer.valueOf(ByteUtils.bytesToInt(d));
	}

	public Integer getExtra() {
		byte[] d = new byte[4];
		System.arraycopy(this.raw, 28, d, 0, 4);
		return Integer.valueOf(ByteUtils.bytesToInt(d));
	}
}
