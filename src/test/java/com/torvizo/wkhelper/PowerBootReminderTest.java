package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torvizo.http.HttpClient2;
import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PowerBootReminderTest {

    private static File folder;
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Started before the app, so that everything it asks for reaches the stand-in. */
    @BeforeClass
    public static void startServer() throws Exception {
        folder = Files.createTempDirectory("remind").toFile();
        new File(folder, "remind").mkdirs();
        server = StandInServer.start(0, folder);
        System.setProperty(HttpClient2.SERVER_PROPERTY, server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(HttpClient2.SERVER_PROPERTY);
        server.stop();
    }

    @After
    public void removeTheAnswer() {
        new File(folder, "remind/startremind.json").delete();
    }

    private static void serve(String pkg) throws Exception {
        Files.write(new File(folder, "remind/startremind.json").toPath(), ("{\"status\":0,\"data\":{\"pkg\":\"" + pkg
                + "\",\"title\":\"Start with the TV\",\"content\":\"one|two\",\"setime\":0}}").getBytes(StandardCharsets.UTF_8));
    }

    /** The home screen after its two automatic reminders; RIGHT asks the server for the reminder. */
    private Intent pressRightOnTheHomeScreen() throws InterruptedException {
        PrefsUtils.putValue(app, "power_boot_remind_show", 2);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();
        int before = server.getRequests().size();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && PowerBootRemindActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
            java.util.List<StandInServer.Request> requests = server.getRequests();
            for (StandInServer.Request request : requests.subList(before, requests.size())) {
                if (request.path.equals("/remind/startremind")) {
                    end = Math.min(end, System.currentTimeMillis() + 1000);
                }
            }
        }
        return null;
    }

    @Test
    public void rightKeyOpensTheStoredSettingsScreenThenAsksWhetherItIsDone() throws Exception {
        serve("com.example.settings|com.example.settings.Boot");
        Intent intent = pressRightOnTheHomeScreen();
        assertEquals("2", intent.getStringExtra("KEY_FROM"));
        assertEquals("Start with the TV", PrefsUtils.getValue(app, "power_boot_remind_title", ""));

        ActivityController<PowerBootRemindActivity> screen = Robolectric.buildActivity(PowerBootRemindActivity.class, intent).setup();
        PowerBootRemindActivity activity = screen.get();
        assertEquals("one\ntwo", ((TextView) activity.findViewById(R.id.install_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ignore_reminder).getVisibility());
        activity.findViewById(R.id.install_btn).performClick();
        assertEquals(new ComponentName("com.example.settings", "com.example.settings.Boot"),
                shadowOf(app).getNextStartedActivity().getComponent());

        // back from the settings screen: asked whether it is done
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.ask_setting_title), ((TextView) activity.findViewById(R.id.install_title)).getText().toString());
        activity.findViewById(R.id.install_btn).performClick();
        assertEquals(Boolean.TRUE, PrefsUtils.getValue(app, "power_boot_remind_finished", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoStoredPackageTheReminderClosesAtOnce() throws Exception {
        serve("");
        Intent intent = pressRightOnTheHomeScreen();
        assertEquals("", PrefsUtils.getValue(app, "power_boot_remind_pkg", "x"));
        assertTrue(Robolectric.buildActivity(PowerBootRemindActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aPackageThatCannotBeOpenedFallsBackToTheSystemSettings() throws Exception {
        serve("com.example.absent");
        PowerBootRemindActivity activity = Robolectric.buildActivity(PowerBootRemindActivity.class,
                pressRightOnTheHomeScreen()).setup().get();
        activity.findViewById(R.id.install_btn).performClick();
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noReminderOpensWhenTheServerFails() throws Exception {
        assertNull(pressRightOnTheHomeScreen());
    }
}
