/*
 * Decodes integers from bytes and tells packet kinds apart by comparing a packet's operation code
 * with constants on RemoteService.
 */
package com.torvizo.wkhelper.common;

import com.torvizo.wkhelper.RemoteService;

public final class MessageUtil {
    /**
     * Reads the first four bytes big-endian, so {0, 0, 1, 2} gives 258; an array shorter than four
     * bytes throws.
     */
    public static int bytesToInt(byte[] bytes) {
        return bytes[3] & 0xff | (bytes[2] & 0xff) << 8 | (bytes[1] & 0xff) << 16 | (bytes[0] & 0xff) << 24;
    }

    public static boolean isKeyPacket(Packet packet) {
        return packet.operation == RemoteService.OP_KEY;
    }

    public static boolean isTouchPacket(Packet packet) {
        return packet.operation == RemoteService.OP_TOUCH;
    }
}
