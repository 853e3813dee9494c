package com.obnelor.talklive.imsdk.parser;

public class OutPacket {
	public int length = 0;

	public OutPacket() {
	}

	public void writeInt(int value) {
		byte[] d = ByteUtils.toBytes(value);
		System.arraycopy(d, 0, this.buffer, this.length, 4);
		this.length += 4;
	}

	public void writeString(String value) {
		byte[] d = value.getBytes();
		int flen = d.length;
		writeShort((short) (flen + 1));
		System.arraycopy(d, 0, this.buffer, this.length, flen);
		this.length += flen + 1;
	}

	public void writeShort(short value) {
		byte[] d = ByteUtils.toBytes(value);
		System.arraycopy(d, 0, this.buffer, this.length, 2);
		this.length += 2;
	}

	public void writeRawString(String value) {
		byte[] d = value.getBytes();
		int flen = d.length;

		System.arraycopy(d, 0, this.buffer, this.length, flen);
		this.length += flen + 1;
	}

	public byte[] buffer = new byte[5120];
}
