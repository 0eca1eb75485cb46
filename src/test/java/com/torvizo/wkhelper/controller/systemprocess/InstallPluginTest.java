package com.torvizo.wkhelper.controller.systemprocess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.RemoteService;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class InstallPluginTest {

    private static final String PLUGIN = "com.torvizo.wkhelper.remoteplugin2";

    private Application app;
    private File apk;

    @Before
    public void copyTheBundledPlugin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        apk = new File(app.getFilesDir(), "plugin.apk");
        try (InputStream in = app.getAssets().open("plugin.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private ActivityController<InstallPluginActivity> open() {
        Intent intent = new Intent(app, InstallPluginActivity.class)
                .putExtra("targetapkpath", apk.getPath()).putExtra("packagename", PLUGIN);
        return Robolectric.buildActivity(InstallPluginActivity.class, intent).setup();
    }

    /** Clicks install and waits for the task (with a root shell it first waits 5 s on the silent installer). */
    private Intent install(ActivityController<InstallPluginActivity> screen) throws InterruptedException {
        shadowOf(app).clearNextStartedActivities();
        screen.get().findViewById(R.id.install_btn).performClick();
        long end = System.currentTimeMillis() + 20000;
        Intent started = null;
        while (started == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        return started;
    }

    @Test
    public void installHandsThePluginToTheInstallerAndStartsTheServiceOnceInstalled() throws Exception {
        ActivityController<InstallPluginActivity> screen = open();
        Intent installer = install(screen);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(apk.getPath(), installer.getData().getPath());

        PackageInfo plugin = app.getPackageManager().getPackageArchiveInfo(apk.getPath(), 0);
        assertEquals(PLUGIN, plugin.packageName);
        shadowOf(app.getPackageManager()).installPackage(plugin);
        shadowOf(app).clearStartedServices();
        screen.pause().resume();
        assertEquals(RemoteService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aFailedInstallShowsTheFailureWhoseButtonCloses() throws Exception {
        ActivityController<InstallPluginActivity> screen = open();
        install(screen);
        screen.pause().resume();
        InstallPluginActivity activity = screen.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.install_failure).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.install_btn).getVisibility());
        assertEquals(app.getString(R.string.install_failure),
                ((TextView) activity.findViewById(R.id.install_text)).getText().toString());
        activity.findViewById(R.id.install_failure).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dontRemindCountsTheDismissalsUpToThree() {
        for (int i = 1; i <= 4; i++) {
            InstallPluginActivity activity = open().get();
            activity.findViewById(R.id.install_not_notify).performClick();
            assertTrue(activity.isFinishing());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Math.min(i, 3), PrefsUtils.getInt(app, "pluginTipsNew"));
        }
    }
}
