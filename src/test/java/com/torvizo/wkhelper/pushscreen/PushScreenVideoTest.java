package com.torvizo.wkhelper.pushscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.PhonePackets;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.common.VideoHeartBeatMsg;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.player.ijkplayer.MediaControllerView;
import com.torvizo.wkhelper.util.UrlBuilder;
import com.torvizo.wkhelper.widget.player.PlayerSettingView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The pushed video's page, its controls and settings, and the recommendations after a trial. The
 * test creates the activities the app starts and reports the video prepared (the media framework).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushScreenVideoTest {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String URL = UrlBuilder.buildPullVideoUrl("127.0.0.1", "/v/clip.mp4", "video/mp4");

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void videoPushedFromThePhonePlaysAndItsHeartbeatGoesBack() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        DatagramSocket phone = new DatagramSocket(0, loopback);
        phone.setSoTimeout(20);
        int port = PhonePackets.useFreePort();
        ServiceController<RemoteService> service = Robolectric.buildService(RemoteService.class).create().startCommand(0, 1);
        try {
            send(phone, port, 0x826, 0, "{\"name\":\"Phone\"}");
            until("connected", () -> AppContext.getInstance().connected);
            send(phone, port, RemoteService.OP_PUSH_SCREEN, 274, "[{\"filepath\":\"/v/clip.mp4\",\"mimetype\":\"video/mp4\"}]");
            Intent push = startedActivity();
            assertTrue(Robolectric.buildActivity(PushScreenNewActivity.class, push).setup().get().isFinishing());
            PushScreenVideoNewActivity page = Robolectric.buildActivity(PushScreenVideoNewActivity.class, startedActivity()).setup().get();
            VideoView view = page.findViewById(R.id.pushscreen_videoview);
            assertEquals(URL, shadowOf(view).getVideoURIString());
            assertEquals(View.VISIBLE, page.findViewById(R.id.buffering).getVisibility());

            prepare(page, 300000);
            assertTrue(view.isPlaying());
            assertEquals(View.GONE, page.findViewById(R.id.buffering).getVisibility());
            assertTrue(controls() != null);
            VideoHeartBeatMsg beat;
            do {
                beat = VideoHeartBeatMsg.fromByteArray(await(phone, AppContext.OP_VIDEO_HEARTBEAT).data);
            } while (beat.status != 0x3006);
            assertEquals(300, beat.durationSeconds);
            assertEquals(3, beat.videoType);
        } finally {
            service.destroy();
            phone.close();
            System.clearProperty(RemoteService.PORT_PROPERTY);
        }
    }

    @Test
    public void keysShowTheControlsSeekPauseAndPlay() throws Exception {
        PushScreenVideoNewActivity page = open(300000);
        VideoView view = page.findViewById(R.id.pushscreen_videoview);
        key(page, KeyEvent.KEYCODE_BACK);
        assertTrue(controls() == null);
        assertFalse(page.isFinishing());
        key(page, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(controls() != null);
        // one step: at least five seconds of a video under ten minutes
        key(page, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4980, view.getCurrentPosition());
        assertEquals("00:04", ((TextView) controls().findViewById(R.id.time_current)).getText().toString());
        key(page, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, view.getCurrentPosition());
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(view.isPlaying());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pause_layout).getVisibility());
        key(page, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(view.isPlaying());
        assertEquals(View.GONE, page.findViewById(R.id.pause_layout).getVisibility());

        // a live stream (no length) can't be sought: a toast says so
        PushScreenVideoNewActivity live = open(0);
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, ((VideoView) live.findViewById(R.id.pushscreen_videoview)).getCurrentPosition());
        assertEquals(app.getString(R.string.live_not_allow_rewandffwd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuOpensTheSettingsWhereAnAspectAppliesAndIjkDecodersAreHidden() throws Exception {
        PushScreenVideoNewActivity page = open(300000);
        View view = page.findViewById(R.id.pushscreen_videoview);
        assertEquals(1440, measure(view));
        key(page, KeyEvent.KEYCODE_MENU); // the controls take the first
        key(page, KeyEvent.KEYCODE_MENU);
        PlayerSettingView settings = page.findViewById(R.id.player_setting_view);
        assertEquals(View.VISIBLE, settings.getVisibility());
        idle(2);
        settings.primaryListView.performItemClick(null, 0, 0);
        assertEquals(3, settings.secondaryListView.getCount());
        idle(2);
        settings.secondaryListView.performItemClick(null, 1, 1); // 16:9
        assertEquals(1920, measure(view));
        // the original ratio fits a video larger than the screen into it
        ((PushScreenVideoNewActivity.AspectVideoView) view).setVideoSize(2560, 1920);
        settings.secondaryListView.performItemClick(null, 0, 0);
        assertEquals(1440, measure(view));

        key(page, KeyEvent.KEYCODE_BACK); // back to the first level
        idle(2);
        settings.primaryListView.performItemClick(null, 1, 1);
        // the ijk stand-in has no native library: only the system's "smart" decoding is offered
        assertEquals(1, settings.secondaryListView.getCount());
        idle(2);
        settings.secondaryListView.performItemClick(null, 0, 0);
        assertEquals(page.getString(R.string.player_already_change_to) + page.getString(R.string.player_jiema_zhineng),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedBy275AndByBackAfterTheSettings() throws Exception {
        ActivityController<PushScreenVideoNewActivity> page = Robolectric.buildActivity(PushScreenVideoNewActivity.class,
                new Intent(app, PushScreenVideoNewActivity.class).putExtra("w", 274).putExtra("v", URL)).setup();
        page.newIntent(new Intent(app, PushScreenVideoNewActivity.class).putExtra("w", 275));
        assertTrue(page.get().isFinishing());

        PushScreenVideoNewActivity other = open(300000);
        key(other, KeyEvent.KEYCODE_MENU);
        key(other, KeyEvent.KEYCODE_MENU);
        idle(2);
        key(other, KeyEvent.KEYCODE_BACK);
        assertFalse(other.isFinishing());
        idle(2);
        assertEquals(View.GONE, other.findViewById(R.id.player_setting_view).getVisibility());
        key(other, KeyEvent.KEYCODE_BACK);
        assertTrue(other.isFinishing());
    }

    @Test
    public void recommendationsLeaveOutTheWatchedVideo() throws Exception {
        File folder = temp.newFolder();
        new File(folder, "dianbo").mkdirs();
        StandInServer server = StandInServer.start(0, folder);
        System.setProperty("wkhelper.server", server.getUrl());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        try {
            write(folder, 7);
            Intent intent = new Intent(app, CibnTrySeeEndActivity.class).putExtra("cibn_try_see_video_name", "Video 2");
            CibnTrySeeEndActivity page = Robolectric.buildActivity(CibnTrySeeEndActivity.class, intent).setup().get();
            TextView last = page.findViewById(R.id.text_6);
            until("six titles", () -> last.getText().length() > 0);
            assertEquals("Video 1", ((TextView) page.findViewById(R.id.text_1)).getText().toString());
            assertEquals("Video 3", ((TextView) page.findViewById(R.id.text_2)).getText().toString());
            assertEquals("Video 7", last.getText().toString());
            page.onBackPressed();
            assertEquals(app.getString(R.string.cibn_back_twice), ShadowToast.getTextOfLatestToast());
            assertFalse(page.isFinishing());
            page.onBackPressed();
            assertTrue(page.isFinishing());

            // fewer than seven: nothing to show, the page closes
            write(folder, 6);
            Activity few = Robolectric.buildActivity(CibnTrySeeEndActivity.class, intent).setup().get();
            until("closed", few::isFinishing);
            Activity known = Robolectric.buildActivity(CibnTrySeeEndActivity.class, intent).setup().get();
            known.findViewById(R.id.i_know).performClick();
            assertTrue(known.isFinishing());
        } finally {
            ImageLoader.getInstance().destroy();
            System.clearProperty("wkhelper.server");
            server.stop();
        }
    }

    private static void write(File folder, int count) throws Exception {
        StringBuilder list = new StringBuilder();
        for (int i = 1; i <= count; i++) {
            list.append(i > 1 ? "," : "").append("{\"cover\":\"\",\"name\":\"Video ").append(i).append("\"}");
        }
        Files.write(new File(folder, "dianbo/recommendtv.json").toPath(), ("{\"data\":{\"list\":[" + list + "]}}").getBytes(UTF8));
    }

    private PushScreenVideoNewActivity open(int duration) {
        Intent intent = new Intent(app, PushScreenVideoNewActivity.class).putExtra("w", 274).putExtra("v", URL);
        PushScreenVideoNewActivity page = Robolectric.buildActivity(PushScreenVideoNewActivity.class, intent).setup().get();
        prepare(page, duration);
        return page;
    }

    /** The media framework's part: a 640x480 video of this length is ready. */
    private static void prepare(Activity page, int duration) {
        VideoView view = page.findViewById(R.id.pushscreen_videoview);
        shadowOf(view).setDuration(duration);
        MediaPlayer player = new MediaPlayer();
        ReflectionHelpers.setField(Shadow.extract(player), "videoWidth", 640);
        ReflectionHelpers.setField(Shadow.extract(player), "videoHeight", 480);
        shadowOf(view).getOnPreparedListener().onPrepared(player);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.AT_MOST));
        return view.getMeasuredWidth();
    }

    /** The controls' window, where shown (the last page's). */
    private View controls() {
        WindowManager wm = app.getSystemService(WindowManager.class);
        View found = null;
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (window instanceof MediaControllerView && window.isAttachedToWindow()) {
                found = window;
            }
        }
        return found;
    }

    /** A remote key, to the focused window: the controls' where shown, else the page's. */
    private void key(Activity page, int code) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            View controls = controls();
            KeyEvent event = new KeyEvent(action, code);
            if (controls != null) {
                controls.dispatchKeyEvent(event);
            } else {
                page.dispatchKeyEvent(event);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Intent startedActivity() throws Exception {
        Intent[] started = new Intent[1];
        until("an activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    private static void until(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
    }

    private static void send(DatagramSocket phone, int port, int operation, int param1, String data) throws Exception {
        PhonePackets.send(phone, port, operation, param1, 0, data.getBytes(UTF8));
    }

    private static Packet await(DatagramSocket phone, int operation) throws Exception {
        Packet[] got = new Packet[1];
        DatagramPacket datagram = new DatagramPacket(new byte[2048], 2048);
        until("packet " + operation, () -> {
            try {
                phone.receive(datagram);
                got[0] = Packet.parse(datagram.getAddress(), datagram.getPort(), datagram.getData());
            } catch (SocketTimeoutException e) {
                got[0] = null;
            }
            return got[0] != null && got[0].operation == operation;
        });
        return got[0];
    }
}
