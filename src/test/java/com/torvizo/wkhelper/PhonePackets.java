package com.torvizo.wkhelper;

import com.torvizo.wkhelper.common.Packet;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** The phone's side of the tests: one packet in common/Packet's format to RemoteService on loopback. */
public final class PhonePackets {
    private PhonePackets() {
    }

    /** A free loopback port, set as the port that RemoteService listens on (its setting). */
    public static int useFreePort() throws IOException {
        DatagramSocket probe = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        int port = probe.getLocalPort();
        probe.close();
        System.setProperty(RemoteService.PORT_PROPERTY, String.valueOf(port));
        return port;
    }

    public static void send(DatagramSocket phone, int port, int operation, int param1, int param2, byte[] data)
            throws IOException {
        Packet packet = Packet.obtain();
        packet.operation = operation;
        packet.param1 = param1;
        packet.param2 = param2;
        packet.setData(data);
        byte[] bytes = packet.toBytes();
        phone.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), port));
    }
}
