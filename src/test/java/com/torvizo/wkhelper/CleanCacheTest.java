package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvizo.wkhelper.CleanCache.CleanCacheActivity;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.net.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache cleaning as an intent opens it, with a connected phone that gets the reports.
 * CacheScanner's emptied suffix lists match every file in the scanned folder (the files folder),
 * and its emptied size format leaves sizes under 1000 as the bare number.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanCacheTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    private Application app;
    private ServiceController<RemoteService> service;
    private DatagramSocket phone;
    private final Map<Integer, Packet> received = new HashMap<Integer, Packet>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        int port = PhonePackets.useFreePort();
        service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        phone = new DatagramSocket(0, LOOPBACK);
        phone.setSoTimeout(20);
        PhonePackets.send(phone, port, 0x826, 0, 0, "{\"name\":\"Phone\"}".getBytes(UTF8));
        await(0x827);
        long end = System.currentTimeMillis() + 5000;
        while (!AppContext.getInstance().connected && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (File file : app.getFilesDir().listFiles()) {
            file.delete();
        }
        // as ServerApp sets it up once the privacy terms are accepted (the scan lists its disk cache)
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        service.destroy();
        phone.close();
        System.clearProperty(RemoteService.PORT_PROPERTY);
    }

    @Test
    public void cleaningShowsTheSizesAndReportsThem() throws Exception {
        File junk = new File(app.getFilesDir(), "junk.tmp");
        Files.write(junk.toPath(), new byte[300]);
        CleanCacheActivity page = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
        TextView size = page.findViewById(R.id.percent);
        assertEquals(0, await(2134).param1);
        // each file found, with its size and path
        Packet file = await(2133);
        assertEquals(300, file.param1);
        assertEquals(junk.getAbsolutePath(), new String(file.data, UTF8));
        // the scan's end: the total found
        idleUntil(2131, 2000);
        assertEquals(300, received.get(2131).param1);
        assertEquals("300", size.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.clean_cache_layout).getVisibility());
        // the clean's end: the sizes shown, the phone told, the page closes
        idleUntil(2132, 2000);
        assertFalse(junk.exists());
        TextView cleaned = page.findViewById(R.id.cleaned);
        assertEquals(View.VISIBLE, cleaned.getVisibility());
        assertEquals(String.format(app.getString(R.string.cache_clean_cache_size), "300", "0"), cleaned.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(page.isFinishing());
    }

    @Test
    public void nothingFoundSaysSoAndReports2135() throws Exception {
        CleanCacheActivity page = Robolectric.buildActivity(CleanCacheActivity.class).setup().get();
        idleUntil(2135, 2000);
        assertEquals(0, received.get(2131).param1);
        assertEquals(app.getString(R.string.cache_clean_no_cache),
                ((Button) page.findViewById(R.id.message_bt)).getText().toString());
        assertEquals("0", ((TextView) page.findViewById(R.id.file_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(page.isFinishing());
    }

    /** Waits (real time) for what the background scan or clean sends, then moves the clock on. */
    private void idleUntil(int operation, long stepMs) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!received.containsKey(operation) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            receive();
        }
        assertNotNull("no packet " + operation, received.get(operation));
    }

    private Packet await(int operation) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!received.containsKey(operation) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            receive();
        }
        assertNotNull("no packet " + operation, received.get(operation));
        return received.get(operation);
    }

    private void receive() throws Exception {
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                phone.receive(datagram);
                Packet packet = Packet.parse(datagram.getAddress(), datagram.getPort(), datagram.getData());
                if (packet != null && !received.containsKey(packet.operation)) {
                    received.put(packet.operation, packet);
                }
            }
        } catch (SocketTimeoutException e) {
            // all in
        }
    }
}
