package com.torvizo.wkhelper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.HomeScreenTest;
import com.torvizo.wkhelper.R;
import com.torvizo.wkhelper.ServerApp;
import com.torvizo.wkhelper.start.ShadowArchivePackageManager;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.time.Duration;

/**
 * The app update against the stand-in server: manual and periodic checks (UpdateService), the dialog
 * (UpdateActivity) and the checks an APK must pass before the installer opens. The APKs are made
 * here with aapt, keytool and jarsigner; the host reads their v1 signatures (ShadowArchivePackageManager).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArchivePackageManager.class)
public class UpdateTest {
    private static final String APK_URL = "http://down1.tvhelper.example/wkupdate.apk";
    private static File apks;

    private StandInServer server;
    private File folder;
    private Application app;

    /** own.apk: this package, version 2, key k; k2.apk: the same signed with key k2; other.apk: another package, key k. */
    @BeforeClass
    public static void makeApks() throws Exception {
        apks = Files.createTempDirectory("wkupdate").toFile();
        manifest("own", "com.torvizo.wkhelper");
        manifest("other", "com.example.other");
        for (String name : new String[] {"own", "other"}) {
            run("aapt", "package", "-f", "-M", name + "/AndroidManifest.xml", "-I",
                    "/usr/share/android-framework-res/framework-res.apk", "-F", name + ".apk");
        }
        Files.copy(new File(apks, "own.apk").toPath(), new File(apks, "k2.apk").toPath());
        for (String key : new String[] {"k", "k2"}) {
            run("keytool", "-genkeypair", "-keystore", "ks", "-storepass", "secret", "-keypass", "secret",
                    "-alias", key, "-dname", "CN=" + key, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2");
        }
        run("jarsigner", "-keystore", "ks", "-storepass", "secret", "own.apk", "k");
        run("jarsigner", "-keystore", "ks", "-storepass", "secret", "other.apk", "k");
        run("jarsigner", "-keystore", "ks", "-storepass", "secret", "k2.apk", "k2");
    }

    private static void manifest(String name, String pkg) throws Exception {
        new File(apks, name).mkdir();
        Files.writeString(new File(apks, name + "/AndroidManifest.xml").toPath(), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\" android:versionCode=\"2\"/>");
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).directory(apks).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
    }

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        server = StandInServer.start(0, folder);
        System.setProperty("wkhelper.server", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // the installed app is signed with key k, as own.apk is
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                ShadowArchivePackageManager.readSignatures(new File(apks, "own.apk").getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("wkhelper.server");
        server.stop();
    }

    @Test
    public void manualCheckWithoutUpdateToastsOnce() throws Exception {
        answer("{\"hasUpdate\":false}");
        startService(UpdateService.EXECUTE_CHECK_UPDATE_ACTION);
        HomeScreenTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(app.getString(R.string.check_no_update), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void manualCheckWithUpdateDownloadsVerifiesAndOpensInstaller() throws Exception {
        serveApk("own.apk");
        answer(update(2, FileUtils.getFileMd5(new File(apks, "own.apk")), false));
        startService(UpdateService.EXECUTE_CHECK_UPDATE_ACTION);
        Intent dialog = nextActivity(Duration.ofSeconds(61)); // the dialog waits a minute when another app is on top
        assertEquals(UpdateActivity.class.getName(), dialog.getComponent().getClassName());
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, dialog).setup().get();
        assertEquals("New", ((TextView) activity.findViewById(R.id.tv_update_text)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no).getVisibility());

        activity.findViewById(R.id.yes).performClick();
        Intent installer = nextActivity(Duration.ZERO);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(app.getFilesDir(), "wkapdate/wkupdate.apk");
        assertEquals(Uri.fromFile(apk), installer.getData());
        assertEquals(FileUtils.getFileMd5(new File(apks, "own.apk")), FileUtils.getFileMd5(apk));
        // The installer reads the APK by its file URI; no other app may write it or its folder.
        for (File f : new File[] {apk, apk.getParentFile()}) {
            assertTrue(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_READ));
            assertFalse(Files.getPosixFilePermissions(f.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
        }
        assertEquals(100, ((ProgressBar) activity.findViewById(R.id.update_progress)).getProgress());
        assertTrue(activity.isFinishing());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    /** A bad MD5, another package name, another signer: each is refused with a toast and no installer. */
    @Test
    public void downloadFailingACheckIsRefused() throws Exception {
        String[][] cases = {{"own.apk", "0123456789abcdef0123456789abcdef"}, {"other.apk", null}, {"k2.apk", null}};
        for (String[] c : cases) {
            serveApk(c[0]);
            String md5 = c[1] != null ? c[1] : FileUtils.getFileMd5(new File(apks, c[0]));
            UpdateActivity activity = dialog(update(2, md5, false));
            ShadowToast.reset();
            activity.findViewById(R.id.yes).performClick();
            HomeScreenTest.waitFor(() -> ShadowToast.shownToastCount() > 0);
            assertEquals(c[0], app.getString(R.string.check_chk_update_desc), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
            assertNull(c[0], shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void noIsRememberedForThatVersion() throws Exception {
        UpdateActivity activity = dialog(update(2, "x", false));
        activity.findViewById(R.id.no).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(2, PrefsUtils.getInt(app, "update_ignore_version"));

        // the next periodic check offers version 2 again: no dialog
        PrefsUtils.putValue(app, "new_user", false);
        answer(update(2, "x", false));
        startService(null);
        HomeScreenTest.waitFor(() -> PrefsUtils.getLong(app, "last_request_check_update") > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(1, requests());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void periodicCheckStartsWithServicesAndWaits20Hours() throws Exception {
        answer(update(2, "x", false));
        PrefsUtils.putValue(app, "PRIVACY_SERVICES_SHOWED", true);
        ((ServerApp) app).initServices();
        Intent start = shadowOf(app).getNextStartedService();
        while (start != null && !UpdateService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        assertNotNull(start);
        assertNull(start.getAction());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // a new user's first check is due 20 hours on; the service looks every 30 minutes
        lastCheckHoursAgo(19.9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        HomeScreenTest.finishRequests();
        assertEquals(0, requests());
        lastCheckHoursAgo(20.1);
        Intent dialog = nextActivity(Duration.ofMinutes(30));
        assertEquals(UpdateActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(1, requests());
    }

    @Test
    public void forcedUpdateHidesNo() {
        Intent intent = new Intent(app, UpdateService.class).setAction(UpdateService.FORCE_UPDATE_ACTION)
                .putExtra(UpdateService.FORCE_UPDATE_INFO_EXTRA, update(2, "x", true));
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        Intent dialog = shadowOf(app).getNextStartedActivity();
        UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, dialog).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.no).getVisibility());
    }

    private static String update(int version, String md5, boolean force) {
        return "{\"hasUpdate\":true,\"versionCode\":" + version + ",\"description\":\"New\",\"downloadUrl\":\""
                + APK_URL + "\",\"md5\":\"" + md5 + "\",\"forceUpdate\":" + force + "}";
    }

    private void answer(String json) throws Exception {
        Files.writeString(new File(folder, "tvupdate.php").toPath(), json);
    }

    private void serveApk(String name) throws Exception {
        Files.copy(new File(apks, name).toPath(), new File(folder, "wkupdate.apk").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    private void startService(String action) {
        Intent intent = new Intent(app, UpdateService.class).setAction(action);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
    }

    /** The dialog as UpdateService opens it. */
    private UpdateActivity dialog(String json) throws Exception {
        Intent intent = new Intent(app, UpdateActivity.class)
                .putExtra("update_msg", new UpdateInfo(new org.json.JSONObject(json)));
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    private void lastCheckHoursAgo(double hours) {
        PrefsUtils.putValue(app, "last_request_check_update", System.currentTimeMillis() - (long) (hours * 3600000));
    }

    private int requests() {
        int n = 0;
        for (StandInServer.Request r : server.getRequests()) {
            if (r.path.equals("/tvupdate.php")) {
                n++;
            }
        }
        return n;
    }

    /** The next activity the app starts, letting the clock run by step at each look. */
    private Intent nextActivity(Duration step) throws Exception {
        Intent[] found = new Intent[1];
        HomeScreenTest.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            found[0] = shadowOf(app).getNextStartedActivity();
            return found[0] != null;
        });
        return found[0];
    }
}
