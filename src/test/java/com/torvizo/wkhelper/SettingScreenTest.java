package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torvizo.http.HttpClient2;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

/** The settings screen that MENU opens on the home screen, and the hidden info screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreenTest {
    private static StandInServer server;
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
        HomeScreenTest.resetManagers();
        PrefsUtils.putValue(app, "PRIVACY_SERVICES_SHOWED", true);
    }

    private Intent next(Class<?> cls) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private SettingActivity openSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeScreenTest.press(main, KeyEvent.KEYCODE_MENU);
        Intent intent = next(SettingActivity.class);
        assertEquals(0, intent.getIntExtra("START_FROM", -1));
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    private static String text(SettingActivity settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    @Test
    public void menuOpensSettingsAndEachSwitchFlipsAndIsKept() {
        SettingActivity settings = openSettings();
        assertEquals("On", text(settings, R.id.screen_saver_txt));
        assertEquals("On", text(settings, R.id.screen_sound_txt));

        settings.findViewById(R.id.screen_saver_switcher_layout).performClick();
        assertEquals("Off", text(settings, R.id.screen_saver_txt));
        settings.findViewById(R.id.download_sound_switcher_layout).performClick();
        assertEquals("Off", text(settings, R.id.screen_sound_txt));
        assertFalse(PrefsUtils.getBoolean(app, "IS_WK_SCREEN_SAVER_ENABLE", true));
        assertFalse(PrefsUtils.getBoolean(app, "DOWNLOAD_APP_SOUND_ENBALE", true));

        SettingActivity again = openSettings();
        assertEquals("Off", text(again, R.id.screen_saver_txt));
        assertEquals("Off", text(again, R.id.screen_sound_txt));
    }

    @Test
    public void arrowsFlipTheFocusedSwitchAndTheScreensaverHidesTheSoundRow() {
        SettingActivity settings = openSettings();
        settings.findViewById(R.id.download_sound_switcher_layout).requestFocus();
        HomeScreenTest.press(settings, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals("Off", text(settings, R.id.screen_sound_txt));
        assertEquals("On", text(settings, R.id.screen_saver_txt));

        Intent fromScreensaver = new Intent(app, SettingActivity.class).putExtra("START_FROM", 1);
        SettingActivity other = Robolectric.buildActivity(SettingActivity.class, fromScreensaver).setup().get();
        assertEquals(View.GONE, other.findViewById(R.id.download_sound_switcher_layout).getVisibility());
    }

    @Test
    public void sevenQuickPressesOpenTheInfoScreen() throws Exception {
        SettingActivity settings = openSettings();
        View device = settings.findViewById(R.id.device_info_layout);
        for (int i = 0; i < 6; i++) {
            device.performClick();
        }
        assertNull(next(InfoActivity.class));
        device.performClick();
        Intent intent = next(InfoActivity.class);

        final InfoActivity info = Robolectric.buildActivity(InfoActivity.class, intent).setup().get();
        final TextView text = info.findViewById(R.id.tv_info);
        HomeScreenTest.waitFor(() -> text.getText().toString().contains("\"deviceName\""));
    }

    @Test
    public void pressesSpreadOverThreeSecondsCountAgain() {
        SettingActivity settings = openSettings();
        View device = settings.findViewById(R.id.device_info_layout);
        for (int i = 0; i < 6; i++) {
            device.performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        device.performClick();
        assertNull(next(InfoActivity.class));
    }
}
