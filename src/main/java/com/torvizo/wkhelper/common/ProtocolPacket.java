/*
 * Represents a UDP message with a fixed 24-byte header of six big-endian ints (two magic values,
 * operation, two params, payload length) followed by the payload. parse reads received bytes into
 * a packet taken from a shared pool, and toBytes writes the same layout back, so the two must
 * change together.
 */
package com.torvizo.wkhelper.common;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public final class ProtocolPacket {
	public InetAddress address;
	public int port;
	public int operation = 0;
	public int param1 = 0;
	public int param2 = 0;
	public int payloadLength = 0;
	public byte[] payload = null;
	private static final Object poolLock = new Object();
	private static ProtocolPacket poolHead = null;
	private static int poolSize = 0;
	ProtocolPacket nextInPool;

	/**
	 * Pops the head of the linked pool under poolLock and unlinks it; an empty pool yields a fresh
	 * packet, created outside the lock.
	 */
	public static ProtocolPacket obtain() {
		synchronized (poolLock) {
			if (poolHead != null) {
				ProtocolPacket packet = poolHead;
				poolHead = poolHead.nextInPool;
				packet.nextInPool = null;
				poolSize--;
				return packet;
			}
		}
		return new ProtocolPacket();

	}

	public static ProtocolPacket parse(final InetAddress addr, final int port, final byte[] data) {
		ProtocolPacket packet = obtain();
		packet.address = addr;
		packet.port = port;
		ByteBuffer b = ByteBuffer.wrap(data);
		final int magic0 = b.getInt();
		final int magic1 = b.getInt();
		boolean valid = ((magic0 == Packet.PACKET_TYPE_FPS_UDP) && (magic1 == Packet.PACKET_VER_2_0));
		if (!valid) {
			packet = null;
		} else {
			packet.operation = b.getInt();
			packet.param1 = b.getInt();
			packet.param2 = b.getInt();
			packet.payloadLength = b.getInt();
			// Only lengths from 1 to 1023 are copied; others, such as 0 or 2000, become 0 and no
			// payload bytes are read.
			if (packet.payloadLength <= 0
					|| packet.payloadLength >= 1024) {
				packet.payloadLength = 0;
			} else {
				packet.payload = new byte[packet.payloadLength];
				b.get(packet.payload, 0, packet.payloadLength);
			}
		}
		return packet;
	}

	public byte[] toBytes() {
		// For a 10-byte payload the buffer is 24 + 10 = 34 bytes.
		ByteBuffer b = ByteBuffer.allocate(24 + payloadLength);
		b.putInt(Packet.PACKET_TYPE_FPS_UDP);
		b.putInt(Packet.PACKET_VER_2_0);
		b.putInt(operation);
		b.putInt(param1);
		b.putInt(param2);
		b.putInt(payloadLength);
		if (payloadLength > 0) {
			b.put(payload, 0, payloadLength);
		}
		return b.array();
	}

	public void setPayload(final byte[] data) {
		if (null == data) {
			payloadLength = 0;
			payload = null;
		} else {
			payloadLength = data.length;
			payload = data;
		}
	}

	@Override
	public String toString() {
		return "addr:[" + address.toString() + ":" + port + "] operation:"
				+ Integer.toHexString(operation) + " param1:" + param1
				+ " param2:" + param2 + " ";
	}
}
