package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvizo.wkhelper.childlock.ChildLockActivity;
import com.torvizo.wkhelper.common.Packet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.List;

/**
 * The child lock as the phone drives it: packets to RemoteService, which hands them to
 * ChildLockHandler (the corner icon, the lock page, the V2 overlay).
 */
@RunWith(RobolectricTestRunner.class)
public class ChildLockTest {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final int SCHEDULE = 5522261;
    private static final int CANCEL = 5522263;

    private Application app;
    private ServiceController<RemoteService> service;
    private DatagramSocket phone;
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        port = PhonePackets.useFreePort();
        service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        phone = new DatagramSocket(0, LOOPBACK);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the application started on its own
        }
    }

    @After
    public void tearDown() {
        service.destroy();
        phone.close();
        System.clearProperty(RemoteService.PORT_PROPERTY);
    }

    @Test
    public void scheduledFromThePhoneShowsTheIcon() throws Exception {
        childLock(SCHEDULE, 1, "CHILDLOCK");
        View icon = awaitWindow(ImageView.class);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) icon.getLayoutParams()).type);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lockPageOpensWhenTheTimeRunsOut() throws Exception {
        childLock(SCHEDULE, 1, "CHILDLOCK");
        awaitWindow(ImageView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(ChildLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(1, lock.getIntExtra("timer", 0));
        // the icon is taken away
        assertNull(window(ImageView.class));
        ChildLockActivity page = Robolectric.buildActivity(ChildLockActivity.class, lock).setup().get();
        String message = ((TextView) page.findViewById(R.id.tv_childlock_msg)).getText().toString();
        assertEquals(String.format(app.getString(R.string.vision_protect_act_msg), "半"), message);
    }

    @Test
    public void anyKeyClosesTheLockPage() {
        Intent lock = new Intent(app, ChildLockActivity.class).putExtra("timer", -2);
        ChildLockActivity page = Robolectric.buildActivity(ChildLockActivity.class, lock).setup().get();
        assertEquals(String.format(app.getString(R.string.vision_protect_act_msg15), 15),
                ((TextView) page.findViewById(R.id.tv_childlock_msg)).getText().toString());
        assertFalse(page.isFinishing());
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(page.isFinishing());
    }

    @Test
    public void cancelFromThePhoneDropsTheScheduledLock() throws Exception {
        childLock(SCHEDULE, -2, "CHILDLOCK");
        awaitWindow(ImageView.class);
        childLock(CANCEL, 3, "CHILDLOCK");
        // the cancel closes a lock page that may be open: timer 3 finishes it at once
        Intent close = awaitStarted();
        assertEquals(3, close.getIntExtra("timer", 0));
        ActivityController<ChildLockActivity> page = Robolectric.buildActivity(ChildLockActivity.class, close).setup();
        assertTrue(page.get().isFinishing());
        assertNull(window(ImageView.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void v2CountsMinutesAndAddsTheOverlayUntilCancelled() throws Exception {
        childLock(SCHEDULE, 2, "CHILDLOCKV2");
        awaitWindow(ImageView.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("timer", 0));
        View overlay = window(TextView.class);
        assertNotNull(overlay);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
        assertEquals(String.format(app.getString(R.string.vision_protect_act_msg15), 2),
                ((TextView) overlay.findViewById(R.id.tv_childlock_msg)).getText().toString());
        // a second lock takes the place of the first one's overlay
        childLock(5522260, 2, "CHILDLOCKV2");
        awaitStarted();
        childLock(CANCEL, 0, "CHILDLOCKV2");
        assertEquals(3, awaitStarted().getIntExtra("timer", 0));
        assertNull(window(TextView.class));
    }

    private void childLock(int command, int arg, String key) throws Exception {
        PhonePackets.send(phone, port, RemoteService.OP_CHILD_LOCK, command, arg, key.getBytes(Charset.forName("UTF-8")));
    }

    /** The app's overlay window: the corner icon (an ImageView) or the lock layout. */
    private View window(Class<? extends View> cls) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        for (View view : views) {
            boolean lockLayout = view.findViewById(R.id.tv_childlock_msg) != null;
            if (cls == ImageView.class ? view instanceof ImageView : lockLayout) {
                return view;
            }
        }
        return null;
    }

    private View awaitWindow(Class<? extends View> cls) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (window(cls) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no window", window(cls));
        return window(cls);
    }

    private Intent awaitStarted() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        Intent intent = null;
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull("nothing started", intent);
        return intent;
    }
}
