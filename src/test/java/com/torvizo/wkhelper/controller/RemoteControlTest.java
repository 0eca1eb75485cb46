package com.torvizo.wkhelper.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.torvizo.wkhelper.GuideActivity;
import com.torvizo.wkhelper.MainActivity;
import com.torvizo.wkhelper.PhonePackets;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.controller.cursor.CursorView;
import com.torvizo.wkhelper.controller.systemprocess.RootProcessController;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.start.ImeHost;
import com.torvizo.wkhelper.start.TvRootShell;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The remote control as the app joins it: the phone's packets over loopback UDP to RemoteService,
 * on to ControllerManager and the controller it chose, and to this app's input method, bound to the
 * window in front as the system would (ImeHost).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.torvizo.shell", shadows = TvRootShell.class)
public class RemoteControlTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private DatagramSocket phone;
    private int port;
    private ServiceController<RemoteService> service;
    private ImeHost ime;

    /** Another app's screen that logs the keys it is given ("down 19"). */
    public static class KeyLog extends Activity {
        final List<String> keys = new ArrayList<>();

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
            return super.dispatchKeyEvent(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TvRootShell.rooted = false;
        TvRootShell.commands.clear();
        ImeHost.enable(app);
        phone = new DatagramSocket(0, LOOPBACK);
        port = PhonePackets.useFreePort();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        phone.close();
        System.clearProperty(RemoteService.PORT_PROPERTY);
        System.clearProperty("wkhelper.server");
    }

    @Test
    public void keyFromThePhoneOpensTheGuideOnTheHomeScreen() throws Exception {
        // the server gives the guide's pictures, without which DPAD_DOWN opens nothing
        File folder = temp.newFolder();
        new File(folder, "box").mkdir();
        Files.write(new File(folder, "box/tvimg.json").toPath(),
                "{\"data\": {\"interval\": 5, \"rollimage\": [\"http://static.tvhelper.example/guide/1.png\"]}}".getBytes("UTF-8"));
        StandInServer server = StandInServer.start(0, folder);
        try {
            System.setProperty("wkhelper.server", server.getUrl());
            ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
            await(() -> home.get().guideConfig);
            startRemoteControl(home);
            send(2081, KeyEvent.KEYCODE_DPAD_DOWN, 0, null);
            Intent next = await(() -> {
                Intent started = shadowOf(app).getNextStartedActivity();
                return started == null || started.getComponent().getClassName().equals(GuideActivity.class.getName()) ? started : null;
            });
            assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        } finally {
            server.stop();
        }
    }

    @Test
    public void heldKeyIsPressedThenReleasedAfterHalfASecond() throws Exception {
        ActivityController<KeyLog> front = Robolectric.buildActivity(KeyLog.class).setup();
        startRemoteControl(front);
        send(2081, KeyEvent.KEYCODE_DPAD_UP, 1, null);
        await(() -> front.get().keys.contains("down " + KeyEvent.KEYCODE_DPAD_UP));
        assertFalse(front.get().keys.contains("up " + KeyEvent.KEYCODE_DPAD_UP));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(front.get().keys.contains("up " + KeyEvent.KEYCODE_DPAD_UP));
    }

    @Test
    public void heldKeyThroughTheRootShellIsOnePressAndAVolumeKeyOneStep() throws Exception {
        TvRootShell.rooted = true;
        startRemoteControl(Robolectric.buildActivity(KeyLog.class).setup());
        send(2081, KeyEvent.KEYCODE_DPAD_UP, 1, null);
        await(() -> TvRootShell.commands.contains("input keyevent 19") ? true : null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Thread.sleep(200);
        assertEquals(Collections.singletonList("input keyevent 19"), TvRootShell.commands);

        // without a root shell the volume keys go to the volume (ImeController)
        service.destroy();
        TvRootShell.rooted = false;
        startRemoteControl(Robolectric.buildActivity(KeyLog.class).setup());
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_SYSTEM, 3, 0);
        send(2081, KeyEvent.KEYCODE_VOLUME_UP, 0, null);
        await(() -> audio.getStreamVolume(AudioManager.STREAM_SYSTEM) != 3 ? true : null);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
    }

    @Test
    public void touchMovesThePointerAndClickTapsAtIt() throws Exception {
        TvRootShell.rooted = true;
        ControllerManager manager = startRemoteControl(Robolectric.buildActivity(KeyLog.class).setup());
        assertTrue(manager.getController() instanceof RootProcessController);
        send(2088, Float.floatToIntBits(30f), Float.floatToIntBits(-20f), ByteBuffer.allocate(4).putInt(1).array());
        CursorView cursor = await(() -> {
            for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
                if (view instanceof CursorView) {
                    return (CursorView) view;
                }
            }
            return null;
        });
        DisplayMetrics dm = app.getResources().getDisplayMetrics();
        int x = dm.widthPixels / 2 + 30;
        int y = dm.heightPixels / 2 - 20;
        assertEquals(x, (int) cursor.getCursorX());
        assertEquals(y, (int) cursor.getCursorY());
        send(2089, 0, 0, null);
        await(() -> TvRootShell.commands.contains("input touchscreen tap " + x + " " + y) ? true : null);
    }

    @Test
    public void textFromThePhoneReplacesTheFocusedFieldsText() throws Exception {
        ActivityController<ImeHost.TextScreen> front = Robolectric.buildActivity(ImeHost.TextScreen.class).setup();
        startRemoteControl(front);
        EditText field = (EditText) front.get().getWindow().getDecorView().findFocus();
        send(RemoteService.OP_INPUT_TEXT, 0, 0, "hello".getBytes(Charset.forName("UTF-8")));
        await(() -> field.getText().toString().equals("hello") ? true : null);
        send(RemoteService.OP_INPUT_TEXT, 0, 0, "电视".getBytes(Charset.forName("UTF-8")));
        await(() -> field.getText().toString().equals("电视") ? true : null);
        // no batch edit is left open, and another app's text broadcast types nothing
        assertFalse(ime.getService().getCurrentInputConnection().endBatchEdit());
        PackageInfo other = new PackageInfo();
        other.packageName = "other.app";
        shadowOf(app.getPackageManager()).installPackage(other);
        app.createPackageContext("other.app", 0).sendBroadcast(new Intent("com.torvizo.ime.inputtext_event").putExtra("inputtext", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("电视", field.getText().toString());
    }

    @Test
    public void keyboardShowsAndThePhonesKeysTypeOnIt() throws Exception {
        ActivityController<ImeHost.TextScreen> front = Robolectric.buildActivity(ImeHost.TextScreen.class).setup();
        startRemoteControl(front);
        EditText field = (EditText) front.get().getWindow().getDecorView().findFocus();
        long now = SystemClock.uptimeMillis();
        front.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        front.get().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ime.getService().isInputViewShown());
        // the keyboard starts on "u" (second row, seventh key): right to "i", then press it
        send(2081, KeyEvent.KEYCODE_DPAD_RIGHT, 0, null);
        send(2081, KeyEvent.KEYCODE_DPAD_CENTER, 0, null);
        await(() -> field.getText().toString().equals("i") ? true : null);
    }

    private ControllerManager startRemoteControl(ActivityController<? extends Activity> front) throws Exception {
        service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        ControllerManager manager = AppContext.getInstance().controllerManager;
        await(() -> manager.isControllerReady() ? true : null);
        ime = new ImeHost(app);
        ime.follow(front);
        return manager;
    }

    private void send(int operation, int param1, int param2, byte[] data) throws Exception {
        PhonePackets.send(phone, port, operation, param1, param2, data);
    }

    /** Runs the main looper until the condition gives a value (not null or false), for up to 5 s. */
    private <T> T await(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("not within 5 s");
    }
}
