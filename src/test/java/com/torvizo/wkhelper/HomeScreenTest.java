package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvizo.http.HttpClient2;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.util.PrefsUtils;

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
import java.util.concurrent.Callable;

/** The first start's consent dialog, the home screen (MainActivity) and the guide it opens. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private static StandInServer server;
    private Thread.UncaughtExceptionHandler handler;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StandInServer.start(0, new File("src/start/server"));
        System.setProperty(HttpClient2.SERVER_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClient2.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        handler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void press(android.app.Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the home screen as the launcher does and agrees to the consent dialog. */
    static MainActivity startAndAgree() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(ShadowDialog.getLatestDialog(), R.id.yes);
        return main;
    }

    @Test
    public void firstStartAgreeStoresConsentAndStartsServices() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        click(consent, R.id.yes);
        assertFalse(consent.isShowing());
        assertTrue(PrefsUtils.getBoolean(app, "PRIVACY_SERVICES_SHOWED", false));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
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
        assertFalse(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void homeShowsQrCodeAndTextsFromServerSettings() throws Exception {
        final MainActivity main = startAndAgree();
        final TextView top = main.findViewById(R.id.top_qr_description);
        final ImageView qr = main.findViewById(R.id.main_qr_code);
        waitFor(() -> "WK Helper (stand-in settings)".equals(top.getText().toString())
                && qr.getDrawable() instanceof BitmapDrawable);
        assertEquals(PrefsUtils.getString(app, "qrcodeurl"), "https://downloads.example/downloadpage/index.html?p=standin");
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
    public void downOpensGuideAndLeftRightMoveItsImages() throws Exception {
        final MainActivity main = startAndAgree();
        waitFor(() -> main.findViewById(R.id.main_in_guide_layout).getVisibility() == View.VISIBLE);
        press(main, KeyEvent.KEYCODE_DPAD_DOWN);
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("guide not started", intent);
        } while (!GuideActivity.class.getName().equals(intent.getComponent().getClassName()));

        final GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
        final LinearLayout dots = guide.findViewById(R.id.guide_point);
        waitFor(() -> dots.getChildCount() == 2);
        assertEquals(1, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());

        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(0, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        assertEquals(1, ((ImageView) dots.getChildAt(1)).getDrawable().getLevel());
        press(guide, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ((ImageView) dots.getChildAt(0)).getDrawable().getLevel());
        press(guide, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, ((ImageView) dots.getChildAt(1)).getDrawable().getLevel());

        press(guide, KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(guide.isFinishing());
    }
}
