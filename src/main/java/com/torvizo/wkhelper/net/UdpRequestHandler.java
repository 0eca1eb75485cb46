package com.torvizo.wkhelper.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torvizo.util.ApkInfoReader;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.api.DeviceIdentity;
import com.torvizo.wkhelper.common.DeviceInfoHolder;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.WifiInfoUtil;
import com.torvizo.wkhelper.controller.ControllerManager;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.MacAddressUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.SystemUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public final class UdpRequestHandler extends Thread {
    private Context context;
    DatagramSocket socket;
    byte[] buffer = new byte[1024];
    Handler handler;
    boolean running;
    String deviceName;

    public UdpRequestHandler(Handler handler, DatagramSocket socket, Context context) {
        this.running = true;
        this.handler = handler;
        this.socket = socket;
        this.context = context;
    }

    @Override
    public final void run() {
        while (this.running) {
            DatagramPacket datagramPacket = new DatagramPacket(this.buffer, buffer.length);
            try {
                this.socket.receive(datagramPacket);
                Packet packet = Packet.parse(datagramPacket.getAddress(), datagramPacket.getPort(), datagramPacket.getData());
                if (packet != null) {
                    boolean handled = false;
                    switch (packet.operation) {
                        case 0x819:
                            handled = true;
                            packet.operation = 0x820;
                            int socketVer = packet.param1;
                            DeviceIdentity identity = DeviceIdentity.getInstance();
                            if (identity != null) {
                                packet.param1 = identity.getVersionCode();
                                packet.param2 = getCodeFlags(this.context);
                                if (socketVer >= 0x26) {
                                    DeviceInfoHolder.DeviceInfo deviceInfo = buildInfo();
                                    packet.setData(deviceInfo.toByteArray());
                                } else if (deviceName != null) {
                                    packet.setData(deviceName.getBytes(Charset.forName("UTF-8")));
                                } else {
                                    packet.setData(null);
                                }
                                byte[] respBytes = packet.toBytes();
                                DatagramPacket respPacket = new DatagramPacket(respBytes, respBytes.length, packet.address, packet.port);
                                this.socket.send(respPacket);
                            }
                            break;
                        default:
                            break;
                    }
                    if (!handled) {
                        handled = respondToHello(packet);
                    }
                    if (!handled) {
                        switch (packet.operation) {
                            case 0x861:
                                handled = true;
                                packet.operation = 0x862;
                                byte[] respBytes = packet.toBytes();
                                DatagramPacket respPacket = new DatagramPacket(respBytes, respBytes.length, packet.address, packet.port);
                                Message msg = this.handler.obtainMessage(RemoteService.MSG_PING, packet);
                                this.handler.sendMessage(msg);
                                socket.send(respPacket);
                                break;
                            default:
                                break;
                        }
                        if (!handled) {
                            Message msg = Message.obtain();
                            msg.what = RemoteService.MSG_PACKET;
                            msg.obj = packet;
                            this.handler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public DeviceInfoHolder.DeviceInfo buildInfo() {
        DeviceInfoHolder.DeviceInfo deviceInfo = new DeviceInfoHolder.DeviceInfo();
        deviceInfo.setDeviceName(deviceName);
        deviceInfo.setHost(Build.HOST);
        deviceInfo.setModel(Build.MODEL);
        deviceInfo.setProduct(buildDeviceJson());
        return deviceInfo;
    }

    private String buildDeviceJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product", Build.PRODUCT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("protocol", ControllerManager.getCurrentName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("isDeviceSupportDoubleSetting", SystemUtils.isSettingsReachable(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("silentinstall", PrefsUtils.getBoolean(context,
                    "SILENT_INSTALL_SUCCESS_LAST_TIME", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("server", context.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("oldMac", StatManager.DeviceIds.getMacAddress());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            String ssid = "unknown ssid";
            if (context != null) {
                WifiInfo wifiInfo = WifiInfoUtil.getWifiInfo(context);
                if (wifiInfo != null) {
                    String rawSsid = wifiInfo.getSSID();
                    // Only a quoted SSID is reported; anything else stays "unknown ssid"
                    if (!TextUtils.isEmpty(rawSsid) && rawSsid.contains("\"")) {
                        ssid = rawSsid.replaceAll("\"", "");
                    }
                }
            }
            jsonObject.put("tv_ssid", ssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String bssid = "unknown bssid";
            if (context != null) {
                WifiInfo wifiInfo = WifiInfoUtil.getWifiInfo(context);
                if (wifiInfo != null) {
                    bssid = wifiInfo.getBSSID();
                }
            }
            jsonObject.put("tv_bssid", bssid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("newMac", MacAddressUtils.getMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("deviceId", StatManager.DeviceIds.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("mId", StatManager.DeviceIds.getHashedDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private boolean respondToHello(Packet packet) throws IOException {
        switch (packet.operation) {
            case 0x826:
                break;
            default:
                return false;
        }

        packet.operation = 0x827;
        String helloJson = null;
        if (packet.dataLength > 0 && packet.data != null) {
            helloJson = new String(packet.data);
        }

        if (TextUtils.isEmpty(deviceName)) {
            packet.setData(null);
        } else {
            packet.setData(deviceName.getBytes(Charset.forName("UTF-8")));
        }

        byte[] respBytes = packet.toBytes();
        DatagramPacket respPacket = new DatagramPacket(respBytes, respBytes.length, packet.address, packet.port);

        AppContext.DiscoveredDevice device = new AppContext.DiscoveredDevice(packet.address, packet.port);
        device.param1 = packet.param1;
        device.param2 = packet.param2;
        if (TextUtils.isEmpty(helloJson)) {
            device.name = context.getResources().getString(R.string.wukong_client);
        } else {
            try {
                JSONObject jsonObject = new JSONObject(helloJson);
                device.name = jsonObject.optString("name");
                device.channel = jsonObject.optString("channel");
                device.dev = jsonObject.optString("dev");
            } catch (Exception e) {
                device.name = context.getResources().getString(R.string.wukong_client);
            }
        }

        Message msg = this.handler.obtainMessage(RemoteService.MSG_HELLO, packet.param1, packet.param2, device);
        this.handler.sendMessage(msg);
        socket.send(respPacket);
        return true;
    }

    public static int getCodeFlags(final Context context) {
        int enableFlag = 0;
        try {
            enableFlag |= ApkInfoReader.getInstance().getEnableFlags(context, context.getPackageName());
        } catch (Exception e) {
        }
        return 0x5290000 | enableFlag;
    }
}
