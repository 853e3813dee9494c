/*
 * Builds an outgoing body in a growable buffer. The field length marks both the next free byte and
 * the number of bytes to send.
 */
package com.obnelor.talklive.imsdk.parser;

import java.util.Arrays;

public class OutPacket {
	public int length = 0;

	public OutPacket() {
	}

	public void writeInt(int value) {
		byte[] d = ByteUtils.toBytes(value);
		System.arraycopy(d, 0, this.buffer, this.length, 4);
		this.length += 4;
	}

	/**
	 * Writes a short of byte count plus one, then the bytes, then skips one byte. That byte is
	 * zero because the buffer is zero-filled and only grows, so "abc" adds 4, a, b, c, 0, six
	 * bytes in all.
	 */
	public void writeString(String value) {
		byte[] d = value.getBytes();
		int flen = d.length;
		ensureCapacity(2 + flen + 1);
		writeShort((short) (flen + 1));
		System.arraycopy(d, 0, this.buffer, this.length, flen);
		this.length += flen + 1;
	}

	private void ensureCapacity(int extra) {
		if (this.length + extra > this.buffer.length) {
			// The buffer at least doubles, so 5120 becomes 10240 unless the write needs more.
			this.buffer = Arrays.copyOf(this.buffer, Math.max(this.buffer.length * 2, this.length + extra));
		}
	}

	public void writeShort(short value) {
		byte[] d = ByteUtils.toBytes(value);
		System.arraycopy(d, 0, this.buffer, this.length, 2);
		this.length += 2;
	}

	/**
	 * Ends with the same zero byte as writeString, but writes no length prefix.
	 */
	public void writeRawString(String value) {
		byte[] d = value.getBytes();
		int flen = d.length;
		ensureCapacity(flen + 1);

		System.arraycopy(d, 0, this.buffer, this.length, flen);
		this.length += flen + 1;
	}

	public byte[] buffer = new byte[5120];
}
