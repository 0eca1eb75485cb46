package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.torvizo.http.HttpClient2;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.util.DeviceNameStore;
import com.torvizo.wkhelper.util.MacAddressUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * RemoteService as the app starts it, with a phone on a loopback UDP socket.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Context context;
    private ServiceController<RemoteService> service;
    private DatagramSocket phone;
    private int port;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        port = PhonePackets.useFreePort();
        service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        phone = new DatagramSocket(0, LOOPBACK);
        phone.setSoTimeout(50);
    }

    @After
    public void tearDown() {
        service.destroy();
        phone.close();
        System.clearProperty(RemoteService.PORT_PROPERTY);
    }

    @Test
    public void discoveryAnswersWithTheDeviceInfo() throws Exception {
        send(0x819, 0x26, 0, null);
        Packet reply = await(0x820, 0);
        assertEquals(1, reply.param1);
        assertEquals(0x5290000, reply.param2 & 0x5290000);
        ByteBuffer bb = ByteBuffer.wrap(reply.data);
        assertEquals(DeviceNameStore.getDeviceName(context), field(bb));
        field(bb);
        JSONObject product = new JSONObject(field(bb));
        assertEquals("com.torvizo.wkhelper", product.getString("server"));
        assertTrue(product.has("protocol"));
    }

    @Test
    public void discoveryWithoutWifiInfoOrPhoneStateStillGivesMacAndId() throws Exception {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setAccessWifiStatePermission(false);
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Field cached = MacAddressUtils.class.getDeclaredField("cachedMacAddress");
        cached.setAccessible(true);
        cached.set(null, "");
        send(0x819, 0x26, 0, null);
        ByteBuffer bb = ByteBuffer.wrap(await(0x820, 0).data);
        field(bb);
        field(bb);
        JSONObject product = new JSONObject(field(bb));
        assertTrue(product.has("newMac"));
        assertEquals("a1b2c3", product.getString("deviceId"));
    }

    @Test
    public void olderPhoneGetsTheNameOnly() throws Exception {
        send(0x819, 0x25, 0, null);
        Packet reply = await(0x820, 0);
        assertEquals(DeviceNameStore.getDeviceName(context), new String(reply.data, UTF8));
    }

    @Test
    public void helloConnectsAndIsAnsweredWithTheName() throws Exception {
        assertFalse(AppContext.getInstance().connected);
        hello();
        AppContext.DiscoveredDevice device = AppContext.getInstance().device;
        assertEquals("Phone", device.name);
        assertEquals("beta", device.channel);
        assertEquals(phone.getLocalPort(), device.port);
    }

    @Test
    public void helloWithoutJsonNamesTheClient() throws Exception {
        send(0x826, 0, 0, null);
        await(0x827, 0);
        assertTrue(AppContext.getInstance().connected);
        assertEquals(context.getString(R.string.wukong_client), AppContext.getInstance().device.name);
    }

    @Test
    public void pingIsEchoedAndKeepsThePhone() throws Exception {
        hello();
        AppContext.getInstance().disconnect();
        send(0x861, 7, 9, null);
        Packet pong = await(0x862, 0);
        assertEquals(7, pong.param1);
        assertEquals(9, pong.param2);
        assertTrue(AppContext.getInstance().connected);
    }

    @Test
    public void foregroundAppIsReportedWhileConnected() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context.getPackageName(), "com.torvizo.wkhelper.MainActivity");
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // not connected: no report
        assertNull(poll(2099, 500, 1000));
        hello();
        Packet report = await(2099, 500);
        ByteBuffer bb = ByteBuffer.wrap(report.data);
        field(bb);
        assertEquals("com.torvizo.wkhelper", field(bb));
    }

    @Test
    public void versionAndMemoryHeartbeat() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 300 * 1024 * 1024;
        memory.totalMem = 1024 * 1024 * 1024;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryInfo(memory);
        hello();
        Packet first = await(2098, 1000);
        assertEquals(1, first.param1);
        assertEquals(300 * 1024 * 1024, first.param2);
        assertEquals(1024 * 1024 * 1024, ByteBuffer.wrap(first.data).getInt());
        // later ticks keep the total of the first
        Packet next = await(2098, 1000);
        assertEquals(1024 * 1024 * 1024, ByteBuffer.wrap(next.data).getInt());
    }

    @Test
    public void textInputStatusReachesThePhone() throws Exception {
        hello();
        Intent intent = new Intent(context, RemoteService.class);
        intent.putExtra("extraaction", 5);
        intent.putExtra("inputStatus", true);
        service.withIntent(intent).startCommand(0, 2);
        assertEquals(1, await(AppContext.OP_INPUT_STATUS, 0).param1);
        intent.putExtra("inputStatus", false);
        service.withIntent(intent).startCommand(0, 3);
        assertEquals(0, await(AppContext.OP_INPUT_STATUS, 0).param1);
    }

    @Test
    public void otherPacketsReachThePacketListeners() throws Exception {
        final List<Packet> got = new ArrayList<Packet>();
        AppContext.PacketListener listener = new AppContext.PacketListener() {
            @Override
            public void onPacket(Packet packet) {
                got.add(packet);
            }
        };
        AppContext.getInstance().addPacketListener(listener);
        try {
            send(0x899, 1, 2, "x".getBytes(UTF8));
            long end = System.currentTimeMillis() + 10000;
            while (got.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals(0x899, got.get(0).operation);
            assertEquals(2, got.get(0).param2);
        } finally {
            AppContext.getInstance().removePacketListener(listener);
        }
    }

    @Test
    public void fetchedDeviceNameIsSentAs2087() throws Exception {
        File folder = temp.newFolder();
        new File(folder, "report").mkdir();
        Files.write(new File(folder, "report/box1.json").toPath(),
                "{\"status\":0,\"data\":{\"name\":\"Den\"}}".getBytes(UTF8));
        StandInServer server = StandInServer.start(0, folder);
        System.setProperty(HttpClient2.SERVER_PROPERTY, server.getUrl());
        try {
            hello();
            DeviceNameStore.fetchDeviceName(context, null);
            assertEquals("Den", new String(await(2087, 0).data, UTF8));
            // and the next discovery names it
            send(0x819, 0x25, 0, null);
            assertEquals("Den", new String(await(0x820, 0).data, UTF8));
        } finally {
            System.clearProperty(HttpClient2.SERVER_PROPERTY);
            server.stop();
        }
    }

    private void hello() throws Exception {
        send(0x826, 0, 0, "{\"name\":\"Phone\",\"channel\":\"beta\",\"dev\":\"x\"}".getBytes(UTF8));
        Packet reply = await(0x827, 0);
        assertEquals(DeviceNameStore.getDeviceName(context), new String(reply.data, UTF8));
        assertTrue(AppContext.getInstance().connected);
    }

    private void send(int operation, int param1, int param2, byte[] data) throws Exception {
        PhonePackets.send(phone, port, operation, param1, param2, data);
    }

    private Packet await(int operation, long stepMs) throws Exception {
        Packet packet = poll(operation, stepMs, 10000);
        assertNotNull("no packet " + operation, packet);
        // what UdpRequestHandler posted before it answered
        shadowOf(Looper.getMainLooper()).idle();
        return packet;
    }

    /**
     * Waits up to realMs of real time for a packet with this operation, running the main looper
     * and moving its clock on by stepMs each round.
     */
    private Packet poll(int operation, long stepMs, long realMs) throws Exception {
        long end = System.currentTimeMillis() + realMs;
        byte[] buffer = new byte[2048];
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                phone.receive(datagram);
                Packet packet = Packet.parse(datagram.getAddress(), datagram.getPort(), datagram.getData());
                if (packet != null && packet.operation == operation) {
                    return packet;
                }
            } catch (SocketTimeoutException e) {
                // nothing yet
            }
        }
        return null;
    }

    private static String field(ByteBuffer bb) {
        byte[] bytes = new byte[bb.getInt()];
        bb.get(bytes);
        return new String(bytes, UTF8);
    }
}
