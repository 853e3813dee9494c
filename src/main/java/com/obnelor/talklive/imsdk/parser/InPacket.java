/*
 * Holds a private copy of a received body and reads it in order through the cursor readPos, which
 * each successful read moves forward. A read that finds too few bytes left returns the given
 * default or an empty string and leaves the cursor where it was.
 */
package com.obnelor.talklive.imsdk.parser;

public class InPacket {
	public static final String TAG = "InPacket";

	public InPacket(byte[] bytes, int len) {
		this.length = len;
		this.data = new byte[len];
		System.arraycopy(bytes, 0, this.data, 0, len);
	}

	public int readInt() {
		return readInt(0);
	}

	public int readInt(int defaultValue) {
		if (this.length - this.readPos >= 4) {
			byte[] d = new byte[4];
			System.arraycopy(this.data, this.readPos, d, 0, 4);
			this.readPos += 4;
			return ByteUtils.bytesToInt(d);
		}
		return defaultValue;
	}

	public short readShort(short defaultValue) {
		if (this.length - this.readPos >= 2) {
			byte[] d = new byte[2];
			System.arraycopy(this.data, this.readPos, d, 0, 2);
			this.readPos += 2;
			return ByteUtils.bytesToShort(d);
		}

		return defaultValue;
	}

	public String readString() {
		short length = readShort();
		// The length prefix counts one trailing byte, matching OutPacket.writeString. That byte is
		// skipped, not copied, so a prefix of 4 yields a 3-byte string and moves the cursor by 4.
		if (length > 0 && length - 1 <= this.length - this.readPos) {
			byte[] d = new byte[length - 1];
			System.arraycopy(this.data, this.readPos, d, 0, length - 1);

			this.readPos += length;

			return new String(d);
		}
		return "";
	}

	public short readShort() {
		return readShort((short) 0);
	}

	/**
	 * Copies from offset 0 whatever readPos is, and drops the final byte.
	 */
	public String readRemainingString() {
		if (this.length < 1) {
			return "";
		}
		byte[] d = new byte[this.length - 1];
		System.arraycopy(this.data, 0, d, 0, this.length - 1);

		return new String(d);
	}

	public byte[] data = null;

	public int length;

	public int readPos;
}
