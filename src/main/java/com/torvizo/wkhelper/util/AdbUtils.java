package com.torvizo.wkhelper.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public final class AdbUtils {


    public static boolean isAdbConnected() {
        try {
            SocketAddress localEP = new InetSocketAddress("127.0.0.1", 5555);
            Socket s = new Socket();
            s.connect(localEP, 3000);
            if (s.isConnected()) {
                s.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Builds the header [0x12, 0, 0, 0] followed by the text "system start adbd ".
     */
    public static byte[] buildAdbdStartCommand() {
        byte[] command = new byte[]{0x12, 0, 0, 0};
        byte[] data = "system start adbd ".getBytes();
        // 4 header bytes plus the 18 text bytes give 22 bytes.
        byte[] out = new byte[4 + data.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < 4 ? command[i] : data[i - 4];
        }
        return out;
    }


}
