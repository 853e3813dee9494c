/*
 * Joins a 32-byte header and a body into one byte array ready to write, from either a received
 * InPacket or an outgoing OutPacket.
 */
package com.obnelor.talklive.imsdk.parser;

public class Packet {
	public Packet(PacketHeader h, InPacket body) {
		this.header = h;
		this.inPacket = body;

		this.length = (body.length + PACKET_HEADER_LENGTH);
		this.bytes = new byte[this.length];
		// Only the first 32 bytes of raw are used. The body follows at offset 32, so length is the
		// body length plus 32.
		System.arraycopy(h.raw, 0, this.bytes, 0, Packet.PACKET_HEADER_LENGTH);
		System.arraycopy(body.data, 0, this.bytes, PACKET_HEADER_LENGTH, body.length);
	}

	public Packet(PacketHeader h, OutPacket body) {
		this.header = h;
		this.body = body;

		this.length = (body.length + PACKET_HEADER_LENGTH);
		this.bytes = new byte[this.length];
		System.arraycopy(h.raw, 0, this.bytes, 0, Packet.PACKET_HEADER_LENGTH);
		System.arraycopy(body.buffer, 0, this.bytes, PACKET_HEADER_LENGTH, body.length);
	}

	private static final int PACKET_HEADER_LENGTH = 32;

	public int length = 0;

	public PacketHeader header;

	public InPacket inPacket;

	public OutPacket body = null;

	public byte[] bytes = null;

	/**
	 * Shared by every client in the process; senders increment it before use to number their
	 * packets.
	 */
	public static int sequence;
}
