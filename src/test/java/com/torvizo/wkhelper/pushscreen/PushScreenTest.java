package com.torvizo.wkhelper.pushscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sun.net.httpserver.HttpServer;
import com.torvizo.phone.PhoneStandIn;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.CleanCache.CleanCacheActivity;
import com.torvizo.wkhelper.PhonePackets;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.ZoomImageView;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.start.ShadowViewSwitcher;
import com.torvizo.wkhelper.util.UrlBuilder;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The phone's pushes through RemoteService, with the phone on loopback: its UDP socket here and its
 * file server (the phone stand-in's) on 127.0.0.1:12105. The test plays the system's part of
 * creating the activities that the app starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowViewSwitcher.class)
public class PushScreenTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    private static final String OPEN_VIEW = "intent:#Intent;action=android.intent.action.VIEW;launchFlags=0x10000000;end";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;
    private ServiceController<RemoteService> service;
    private DatagramSocket phone;
    private int port;
    private HttpServer files;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        folder = temp.newFolder();
        write("pics/red.png", picture(Color.RED));
        write("pics/blue.png", picture(Color.BLUE));
        write("pics/green.png", picture(Color.GREEN));
        files = PhoneStandIn.serve(folder, PhoneStandIn.PUSH_PORT);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        port = PhonePackets.useFreePort();
        service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        phone = new DatagramSocket(0, LOOPBACK);
        phone.setSoTimeout(20);
        send(0x826, 0, 0, "{\"name\":\"Phone\"}".getBytes(UTF8));
        until("connected", () -> AppContext.getInstance().connected);
    }

    @After
    public void tearDown() {
        service.destroy();
        phone.close();
        files.stop(0);
        ImageLoader.getInstance().destroy();
        System.clearProperty(RemoteService.PORT_PROPERTY);
    }

    @Test
    public void onePictureThenThreeWithTheNextPreloaded() throws Exception {
        assertEquals("success", push(273, "[" + item("red") + "]"));
        ActivityController<PushScreenImageNewActivity> page = openPage();
        awaitPicture(page, Color.RED);

        assertEquals("success", push(273, "[" + item("blue") + "," + item("green") + "," + item("red") + "]"));
        Intent next = forward();
        assertEquals(PushScreenImageNewActivity.class.getName(), next.getComponent().getClassName());
        page.newIntent(next);
        awaitPicture(page, Color.BLUE);
        final String green = UrlBuilder.buildPullImageUrl("127.0.0.1", "/pics/green.png", "image/png");
        until("green preloaded", () -> ImageLoader.getInstance().getDiskCache().get(green).exists());
    }

    @Test
    public void pictureWhosePathHoldsQueryCharacters() throws Exception {
        write("pics/a&b #1.png", picture(Color.GREEN));
        assertEquals("success", push(273, "[" + item("a&b #1") + "]"));
        awaitPicture(openPage(), Color.GREEN);
    }

    @Test
    public void zoomAndPanFromThePhone() throws Exception {
        push(273, "[" + item("red") + "]");
        ActivityController<PushScreenImageNewActivity> page = openPage();
        final ZoomImageView view = awaitPicture(page, Color.RED);
        final float fit = value(view, Matrix.MSCALE_X);
        // a new picture of the same size is fitted as well
        view.setImageBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // a two-finger tap is no click
        final int[] clicks = new int[1];
        view.setOnClickListener(v -> clicks[0]++);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, actions[i], i % 3 == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertEquals(0, clicks[0]);
        send(RemoteService.OP_PUSH_ZOOM, 0, 0, "{\"zoom\":2,\"xpercent\":-0.25,\"ypercent\":0}".getBytes(UTF8));
        until("zoomed", () -> Math.abs(value(view, Matrix.MSCALE_X) - 2 * fit) < 0.01 * fit);
        // twice the view's width, moved left of centred (-width / 2) by the pan
        assertTrue(value(view, Matrix.MTRANS_X) < -view.getWidth() / 2f - view.getWidth() / 8f);
    }

    @Test
    public void closedBy275FromThePhoneAndByTwoBacks() throws Exception {
        push(273, "[" + item("red") + "]");
        ActivityController<PushScreenImageNewActivity> page = openPage();
        // 275 reaches only a push page in front: not with no task, nor with another screen
        assertEquals("success", push(275, "[]"));
        front(new ComponentName(app, "com.torvizo.wkhelper.MainActivity"));
        assertEquals("success", push(275, "[]"));
        assertNull(shadowOf(app).getNextStartedActivity());
        front(page.get().getComponentName());
        assertEquals("success", push(275, "[]"));
        Intent close = forward();
        assertEquals(275, close.getIntExtra("w", 0));
        page.newIntent(close);
        assertTrue(page.get().isFinishing());

        push(273, "[" + item("red") + "]");
        PushScreenImageNewActivity again = openPage().get();
        again.onBackPressed();
        assertFalse(again.isFinishing());
        assertEquals(app.getString(R.string.pushscreen_two_back), ShadowToast.getTextOfLatestToast());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void pictureThePhoneCannotServeShowsTheErrorToast() throws Exception {
        push(273, "[" + item("missing") + "]");
        PushScreenImageNewActivity page = openPage().get();
        final String error = app.getString(R.string.push_screen_error1);
        until("error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // and the spinner goes
        assertEquals(View.GONE, page.findViewById(R.id.pushscreen_progress_layout).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pushscreen_imageswitcher).getVisibility());
    }

    @Test
    public void intentOpensAnActivityAndABadUriNothing() throws Exception {
        String settings = "intent:#Intent;launchFlags=0x10000000;component=com.torvizo.wkhelper/.SettingActivity;end";
        String cleaning = settings.replace(".SettingActivity", ".CleanCache.CleanCacheActivity");
        assertEquals("success", message("{\"t\":1,\"m\":1,\"i\":\"" + cleaning + "\"}"));
        assertEquals(CleanCacheActivity.class.getName(), startedActivity().getComponent().getClassName());
        // this app's screens that are not exported stay closed to it
        assertEquals("error", message("{\"t\":1,\"m\":1,\"i\":\"" + settings + "\"}"));
        assertNull(shadowOf(app).getNextStartedActivity());
        message("{\"t\":1,\"m\":1,\"i\":\"" + cleaning.replace(";end", "") + "\"}");
        assertNull(shadowOf(app).getNextStartedActivity());
        // the push page named in an intent goes straight to the picture page
        message("{\"t\":1,\"m\":1,\"i\":\"intent:#Intent;launchFlags=0x10000000;"
                + "component=com.torvizo.wkhelper/.pushscreen.PushScreenNewActivity;i.w=273;end\"}");
        assertEquals(PushScreenImageNewActivity.class.getName(), startedActivity().getComponent().getClassName());
    }

    @Test
    public void fileOpenedFromThePhoneIsFetchedSavedAndOpenedAndLowSpaceOffersCleaning() throws Exception {
        byte[] notes = "pushed notes\n".getBytes(UTF8);
        write("docs/notes.txt", notes);
        // 1 MB free: the file fits (its size in bytes against the space in MB)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : new File[] {Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            ShadowStatFs.registerStats(dir, 1024, 256, 256);
        }
        assertEquals("opening", reply(RemoteService.OP_PUSH_FILE, 0, "{\"what\":\"open\",\"filepath\":\"/docs/notes.txt\","
                + "\"pkgname\":\"com.torvizo.wkhelper\",\"wkintent\":\"" + OPEN_VIEW + "\",\"filesize\":\"13\"}"));
        Intent open = startedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(notes, read(open));
        assertArrayEquals(notes, Files.readAllBytes(new File(app.getFilesDir(), "wkfile/notes.txt").toPath()));
        assertEquals(app.getString(R.string.toast_opening_success, "notes.txt"), toastText(R.id.message));

        // 2 MB do not fit: the low-space toast, whose click opens the cleaning
        String url = UrlBuilder.buildPullFileUrl("127.0.0.1", "/docs/notes.txt");
        assertEquals("success", message("{\"t\":2,\"d\":\"" + url + "\",\"p\":\"com.torvizo.wkhelper\",\"m\":1,\"i\":\""
                + OPEN_VIEW + "\",\"fn\":\"big.bin\",\"fs\":2097152}"));
        until("low-space toast", () -> app.getString(R.string.surplus_memory_lack).equals(toastText(R.id.title)));
        toastView(R.id.title).getRootView().performClick();
        assertEquals(CleanCacheActivity.class.getName(), startedActivity().getComponent().getClassName());

        // a file without a name, which the server's Content-Disposition gives
        files.createContext("/named", exchange -> {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"report.txt\"");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            exchange.sendResponseHeaders(200, head ? -1 : notes.length);
            if (!head) {
                exchange.getResponseBody().write(notes);
            }
            exchange.close();
        });
        message("{\"t\":2,\"d\":\"http://127.0.0.1:12105/named\",\"p\":\"com.torvizo.wkhelper\",\"m\":1,\"i\":\"" + OPEN_VIEW + "\"}");
        until("report.txt", () -> new File(app.getFilesDir(), "wkfile/report.txt").exists());
    }

    @Test
    public void installsAnAppFromAUrl() throws Exception {
        byte[] apk = "PK not really an apk".getBytes(UTF8);
        write("apps/demo.apk", apk);
        String url = UrlBuilder.buildPullFileUrl("127.0.0.1", "/apps/demo.apk");
        assertEquals("installed", message("{\"t\":3,\"p\":\"not.installed.app\",\"u\":\"" + url + "\",\"n\":\"Demo\"}"));
        Intent installer = startedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(apk, read(installer));
        assertEquals("illegal url", message("{\"t\":3,\"p\":\"not.installed.app\",\"u\":\"ftp://127.0.0.1/a.apk\"}"));
        assertEquals("inqueue", message("{\"t\":3,\"p\":\"com.torvizo.wkhelper\",\"u\":\"" + url + "\"}"));
        // the phone's file action "install" of a file it serves
        assertEquals("install", reply(RemoteService.OP_PUSH_FILE, 0, "{\"what\":\"install\",\"filepath\":\"/apps/demo.apk\"}"));
        assertArrayEquals(apk, read(startedActivity()));
    }

    private String item(String name) {
        return "{\"filepath\":\"/pics/" + name + ".png\",\"mimetype\":\"image/png\"}";
    }

    private String push(int type, String json) throws Exception {
        return reply(RemoteService.OP_PUSH_SCREEN, type, json);
    }

    private String message(String json) throws Exception {
        return reply(RemoteService.OP_PUSH_MESSAGE, 0, json);
    }

    /** Sends a push and returns the result text that the TV sends back. */
    private String reply(int operation, int param1, String data) throws Exception {
        send(operation, param1, 0, data.getBytes(UTF8));
        Packet result = await(RemoteService.OP_PUSH_RESULT);
        assertEquals(operation, result.param1);
        return new String(result.data, UTF8);
    }

    /** The push page's intent: creates PushScreenNewActivity, which hands it on and closes. */
    private Intent forward() throws Exception {
        Intent push = startedActivity();
        assertEquals(PushScreenNewActivity.class.getName(), push.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(PushScreenNewActivity.class, push).setup().get().isFinishing());
        return startedActivity();
    }

    private ActivityController<PushScreenImageNewActivity> openPage() throws Exception {
        return Robolectric.buildActivity(PushScreenImageNewActivity.class, forward()).setup();
    }

    private ZoomImageView awaitPicture(final ActivityController<PushScreenImageNewActivity> page, final int colour) throws Exception {
        final ImageSwitcher switcher = page.get().findViewById(R.id.pushscreen_imageswitcher);
        until("picture " + Integer.toHexString(colour), () -> {
            ImageView view = (ImageView) switcher.getCurrentView();
            if (!(view.getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == colour && view.getWidth() > 0;
        });
        assertEquals(View.VISIBLE, switcher.getVisibility());
        return (ZoomImageView) switcher.getCurrentView();
    }

    private static float value(ImageView view, int index) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[index];
    }

    private void front(ComponentName activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = activity;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private Intent startedActivity() throws Exception {
        final Intent[] started = new Intent[1];
        until("an activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** What another app reads through the intent's content URI (left open: closing a descriptor
     * under Robolectric needs java.io opened to it). */
    private byte[] read(Intent intent) throws Exception {
        InputStream in = app.getContentResolver().openInputStream(intent.getData());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The view with this id in the app's overlay windows (the floating toasts), the last shown. */
    private View toastView(int id) {
        WindowManager wm = app.getSystemService(WindowManager.class);
        View found = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window.isAttachedToWindow() && window.findViewById(id) != null) {
                found = window.findViewById(id);
            }
        }
        return found;
    }

    private String toastText(int id) {
        View view = toastView(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private static byte[] picture(int colour) {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private void write(String path, byte[] data) throws Exception {
        File file = new File(folder, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private void send(int operation, int param1, int param2, byte[] data) throws Exception {
        PhonePackets.send(phone, port, operation, param1, param2, data);
    }

    /** The next packet of this operation from the TV, running the main looper while waiting. */
    private Packet await(final int operation) throws Exception {
        final Packet[] got = new Packet[1];
        final byte[] buffer = new byte[2048];
        until("packet " + operation, () -> {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                phone.receive(datagram);
                Packet packet = Packet.parse(datagram.getAddress(), datagram.getPort(), datagram.getData());
                got[0] = packet != null && packet.operation == operation ? packet : null;
            } catch (SocketTimeoutException e) {
                got[0] = null;
            }
            return got[0] != null;
        });
        return got[0];
    }
}
