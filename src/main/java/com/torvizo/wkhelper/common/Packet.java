package com.torvizo.wkhelper.common;

import java.net.InetAddress;
import java.nio.ByteBuffer;

public final class Packet {
    public static final int PACKET_TYPE_FPS_UDP = 0xb813;
    public static final int PACKET_VER_2_0 = 20120222;
    public InetAddress address;
    public int port;

    public int operation = 0;
    public int param1 = 0;
    public int param2 = 0;

    public int dataLength = 0;
    public byte[] data = null;

    Packet next;
    private static final Object sPoolLock = new Object();
    private static Packet sPool = null;
    private static int sPoolSize = 0;

    public static Packet obtain() {
        synchronized (sPoolLock) {
            if (sPool != null) {
                Packet p = sPool;
                sPool = p.next;
                p.next = null;
                sPoolSize--;
                return p;
            }

            return new Packet();
        }
    }

    public static Packet parse(InetAddress address, int port, byte[] buff) {
        Packet packet = Packet.obtain();
        packet.address = address;
        packet.port = port;

        ByteBuffer bb = ByteBuffer.wrap(buff);
        int type = bb.getInt();
        int ver = bb.getInt();

        if (PACKET_TYPE_FPS_UDP == type && PACKET_VER_2_0 == ver) {
            packet.operation = bb.getInt();
            packet.param1 = bb.getInt();
            packet.param2 = bb.getInt();
            packet.dataLength = bb.getInt();

            if (packet.dataLength > 0 && packet.dataLength < 1024) {
                packet.data = new byte[packet.dataLength];
                bb.get(packet.data, 0, packet.dataLength);
            } else {
                packet.dataLength = 0;
            }

            return packet;
        }

        return null;
    }

    public byte[] toBytes() {
        ByteBuffer bb = ByteBuffer.allocate(24 + dataLength);
        bb.putInt(PACKET_TYPE_FPS_UDP);
        bb.putInt(PACKET_VER_2_0);
        bb.putInt(operation);
        bb.putInt(param1);
        bb.putInt(param2);

        bb.putInt(dataLength);
        if (dataLength > 0) {
            bb.put(data, 0, dataLength);
        }

        return bb.array();
    }

    public void setData(byte[] data) {
        if (data == null) {
            dataLength = 0;
            this.data = null;
        } else {
            dataLength = data.length;
            this.data = data;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("addr:[")
                .append(address.toString()).append(":").append(port).append("] ");
        sb.append("operation:").append(Integer.toHexString(operation));
        sb.append(" param1:").append(param1).append(" param2:").append(param2).append(" ");
        return sb.toString();
    }
}
