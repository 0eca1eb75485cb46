package com.torvizo.wkhelper.net;

import android.os.Handler;
import android.util.Log;

import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.ProtocolPacket;
import com.torvizo.wkhelper.common.VersionInfo;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;
import com.torvizo.wkhelper.controller.ControllerManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The session with the phone: which phone said hello last, whether it is connected, the packet
 * listeners that get the phone's packets, and the reports sent to the phone over RemoteService's
 * UDP socket.
 */
public final class AppContext {
    private static final String TAG = "AppContext";

    // operation codes this app sends to the phone on its own (the phone's own are in RemoteService)
    // (also 2087 the device name, DeviceNameStore; 2099 the foreground app, ForegroundAppWatcher)
    public static final int OP_INPUT_STATUS = 2097;
    public static final int OP_VERSION_INFO = 2098;
    public static final int OP_VIDEO_HEARTBEAT = 2100;
    public static final int OP_STATUS = 2101;
    public static final int OP_CLEAN_FILE = 2133;

    private static AppContext instance;

    public volatile boolean connected;
    public volatile DiscoveredDevice device;
    public ControllerManager controllerManager;
    public Handler imageHandler;

    private DatagramSocket socket;
    private UdpRequestHandler requestHandler;
    private String deviceName;
    private final List<PacketListener> listeners = new CopyOnWriteArrayList<PacketListener>();
    private final Map<String, Integer> loadStates = new HashMap<String, Integer>();
    private final ExecutorService sender = Executors.newSingleThreadExecutor();

    public interface PacketListener {
        void onPacket(Packet packet);
    }

    /**
     * A phone that said hello: where it sends from, and what its hello JSON names.
     */
    public static final class DiscoveredDevice {
        public InetAddress address;
        public int port;
        public int param1;
        public int param2;
        public String name;
        public String channel;
        public String dev;

        public DiscoveredDevice(InetAddress address, int port) {
            this.address = address;
            this.port = port;
        }
    }

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    private AppContext() {
    }

    /**
     * The socket the phone is answered on, and the handler that reads it.
     */
    public void attach(DatagramSocket socket, UdpRequestHandler requestHandler) {
        this.socket = socket;
        this.requestHandler = requestHandler;
        requestHandler.deviceName = deviceName;
    }

    /**
     * Stops the handler's loop and closes the socket, which ends its blocking receive.
     */
    public void detach() {
        if (requestHandler != null) {
            requestHandler.running = false;
            requestHandler = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
        connected = false;
        device = null;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        if (requestHandler != null) {
            requestHandler.deviceName = deviceName;
        }
    }

    /**
     * A phone said hello (0x826): it is the phone from now on.
     */
    public void onHello(DiscoveredDevice device) {
        this.device = device;
        connected = true;
        Log.i(TAG, "phone " + device.name + " at " + device.address + ":" + device.port + " connected");
    }

    /**
     * A ping (0x861) from the phone that said hello keeps it, or takes it back after disconnect.
     */
    public void onPing(Packet packet) {
        DiscoveredDevice phone = device;
        if (phone != null && phone.address.equals(packet.address)) {
            phone.port = packet.port;
            connected = true;
        }
    }

    public void disconnect() {
        connected = false;
    }

    public void addPacketListener(PacketListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    /**
     * A packet from the phone that RemoteService does not handle itself.
     */
    public void onPacket(Packet packet) {
        for (PacketListener listener : listeners) {
            listener.onPacket(packet);
        }
    }

    public void sendPacket(Packet packet) {
        sendBytes(packet.toBytes());
    }

    public void sendPacket(ProtocolPacket packet) {
        sendBytes(packet.toBytes());
    }

    /**
     * The version/memory heartbeat: param1 the version, param2 the available memory, data the
     * total and the format version.
     */
    public void sendInfo(VersionInfo info) {
        Packet packet = Packet.obtain();
        packet.operation = OP_VERSION_INFO;
        packet.param1 = info.version;
        packet.param2 = info.available;
        packet.setData(ByteBuffer.allocate(8).putInt(info.total).putInt(info.formatVersion).array());
        sendPacket(packet);
    }

    public void sendMessage(VideoHeartBeatMsg msg) {
        Packet packet = Packet.obtain();
        packet.operation = OP_VIDEO_HEARTBEAT;
        packet.setData(msg.toByteArray());
        sendPacket(packet);
    }

    public void notifyStatus(int status, String url) {
        Packet packet = Packet.obtain();
        packet.operation = OP_STATUS;
        packet.param1 = status;
        packet.setData(url == null ? null : url.getBytes(Charset.forName("UTF-8")));
        sendPacket(packet);
    }

    /**
     * Text input on the TV started (true) or stopped (false).
     */
    public void sendInputStatus(boolean started) {
        Packet packet = Packet.obtain();
        packet.operation = OP_INPUT_STATUS;
        packet.param1 = started ? 1 : 0;
        sendPacket(packet);
    }

    public void reportEvent(int operation) {
        Packet packet = Packet.obtain();
        packet.operation = operation;
        sendPacket(packet);
    }

    public void reportFile(long size, String path) {
        Packet packet = Packet.obtain();
        packet.operation = OP_CLEAN_FILE;
        packet.param1 = (int) size;
        packet.setData(path.getBytes(Charset.forName("UTF-8")));
        sendPacket(packet);
    }

    /**
     * Whether a pushed picture loaded: 1 loaded, 0 failed.
     */
    public void setLoadState(String uri, int state) {
        synchronized (loadStates) {
            loadStates.put(uri, state);
        }
    }

    /**
     * The picture page stopped: its load states are forgotten.
     */
    public void stop() {
        synchronized (loadStates) {
            loadStates.clear();
        }
    }

    /**
     * Sends to the connected phone from the socket it talks to, off the caller's thread and in
     * order. Nothing is sent while no phone is connected.
     */
    private void sendBytes(final byte[] bytes) {
        final DiscoveredDevice phone = device;
        final DatagramSocket socket = this.socket;
        if (!connected || phone == null || socket == null) {
            return;
        }
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    socket.send(new DatagramPacket(bytes, bytes.length, phone.address, phone.port));
                } catch (Exception e) {
                    Log.w(TAG, "send to the phone failed: " + e);
                }
            }
        });
    }
}
