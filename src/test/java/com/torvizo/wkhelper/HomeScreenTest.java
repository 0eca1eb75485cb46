package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvizo.http.HttpClient2;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.api.BackupHostManager;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.RemoteConfigManager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The first start's consent dialog, the home screen (MainActivity) and the guide it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    static StandInServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0, new File("src/start/server"));
        System.setProperty(HttpClient2.SERVER_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClient2.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetManagers();
    }

    @After
    public void tearDown() throws Exception {
        resetManagers();
    }

    /**
     * The app's singletons keep the first context they see; each test has a new application. The
     * answers to requests still under way run first, while the managers have their context.
     */
    static void resetManagers() throws Exception {
        finishRequests();
        RemoteConfigManager.getInstance().context = null;
        BackupHostManager.getInstance().context = null;
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Waits until every request the HTTP client has taken is answered, and runs the answers. */
    public static void finishRequests() throws Exception {
        Field field = HttpClient2.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) field.get(HttpClient2.getInstance());
        while (executor != null) {
            // The threads take the queue in order: once each of them holds one of these, all earlier requests are done.
            CountDownLatch all = new CountDownLatch(executor.getMaximumPoolSize());
            executor.invokeAll(Collections.nCopies(executor.getMaximumPoolSize(), (Callable<Boolean>) () -> {
                all.countDown();
                return all.await(10, TimeUnit.SECONDS);
            }));
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void press(Activity activity, int code) {
        // Robolectric's activity answers getCurrentFocus() from a field: give it the real focus
        shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many requests for path the stand-in server has had. */
    private static int asked(String path) {
        int n = 0;
        for (StandInServer.Request request : server.getRequests()) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** Starts the home screen as the launcher does and agrees to the consent dialog. */
    static MainActivity startAndAgree() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.yes);
        return main;
    }

    @Test
    public void firstStartAgreeStoresConsentAndStartsServices() throws Exception {
        final int before = asked("/box/initsetting");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(ImageLoader.getInstance().isInited());

        click(consent, R.id.yes);
        assertFalse(consent.isShowing());
        assertTrue(PrefsUtils.getBoolean(app, "PRIVACY_SERVICES_SHOWED", false));
        assertTrue(ImageLoader.getInstance().isInited());
        waitFor(() -> asked("/box/initsetting") > before);
        assertFalse(main.isFinishing());

        // the next start asks no more
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void refusingShowsRefusalWhichLeadsBackOrQuits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.no);
        Dialog refusal = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.txt_check_privacy_service), ((TextView) refusal.findViewById(R.id.yes)).getText().toString());

        click(refusal, R.id.yes);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertEquals(app.getString(R.string.txt_privacy_service_agree), ((TextView) again.findViewById(R.id.yes)).getText().toString());

        click(again, R.id.no);
        click(ShadowDialog.getLatestDialog(), R.id.no);
        assertTrue(main.isFinishing());
        assertFalse(PrefsUtils.getBoolean(app, "PRIVACY_SERVICES_SHOWED", false));
        assertFalse(ImageLoader.getInstance().isInited());
    }

    @Test
    public void homeShowsQrCodeAndTextsFromServerSettings() throws Exception {
        MainActivity main = startAndAgree();
        final TextView top = main.findViewById(R.id.top_qr_description);
        final ImageView qr = main.findViewById(R.id.main_qr_code);
        waitFor(() -> "WK Helper (stand-in settings)".equals(top.getText().toString()));
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals("https://downloads.example/downloadpage/index.html?p=standin", PrefsUtils.getString(app, "qrcodeurl"));
    }

    @Test
    public void withoutServerSettingsTheDownloadQrCodeShows() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ImageView qr = main.findViewById(R.id.main_qr_code);
        waitFor(() -> qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(app.getString(R.string.tv_home_shaoma_download_apk),
                ((TextView) main.findViewById(R.id.main_qr_description)).getText().toString());
    }

    @Test
    public void powerBootHintShowsWhileAReminderPackageIsStoredAndHidesOnPause() {
        PrefsUtils.putValue(app, "PRIVACY_SERVICES_SHOWED", true);
        PrefsUtils.putValue(app, "power_boot_remind_pkg", "com.android.tv.settings");
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        View hint = controller.get().findViewById(R.id.power_boot_hint_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.click_hint, app.getString(R.string.click_hint_normal_txt)),
                ((TextView) controller.get().findViewById(R.id.click_hint)).getText().toString());
        controller.pause();
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void downOpensGuideAndLeftRightMoveItsImages() throws Exception {
        final MainActivity main = startAndAgree();
        waitFor(() -> main.findViewById(R.id.main_in_guide_layout).getVisibility() == View.VISIBLE);
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("guide not started", intent);
        } while (!GuideActivity.class.getName().equals(intent.getComponent().getClassName()));

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        final LinearLayout dots = guide.findViewById(R.id.guide_point);
        final ImageSwitcher images = guide.findViewById(R.id.guide_switcher_image);
        waitFor(() -> dots.getChildCount() == 2);
        waitFor(() -> ((ImageView) images.getCurrentView()).getDrawable() != null);
        assertEquals(1, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());

        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        assertEquals(1, ((ImageView) dots.getChildAt(1)).getDrawable().getLevel());
        final View first = images.getCurrentView();
        waitFor(() -> images.getCurrentView() != first);
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, ((ImageView) dots.getChildAt(1)).getDrawable().getLevel());

        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(guide.isFinishing());
    }
}
