package com.torvizo.wkhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torvizo.server.StandInServer;
import com.torvizo.wkhelper.api.AppDownloader;
import com.torvizo.wkhelper.api.BackupHostManager;
import com.torvizo.wkhelper.api.UpdateChecker;
import com.torvizo.wkhelper.stats.StatManager;
import com.torvizo.wkhelper.util.DeviceNameStore;
import com.torvizo.wkhelper.util.MainGuideUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.RemoteConfigManager;
import com.torvizo.wkhelper.util.SystemUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs that talk to the app's servers, against the stand-in server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class BackendServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInServer server;
    private File folder;
    private Application app;

    @Before
    public void setUp() throws Exception {
        folder = tmp.newFolder("server");
        server = StandInServer.start(0, folder);
        System.setProperty("wkhelper.server", server.getUrl());
        app = RuntimeEnvironment.getApplication();
        // The managers are singletons: each test starts them afresh with its own application.
        HomeScreenTest.resetManagers();
        Field stats = StatManager.class.getDeclaredField("instance");
        stats.setAccessible(true);
        stats.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("wkhelper.server");
    }

    private void serve(String path, String body) throws Exception {
        File f = new File(folder, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Request request(final String path) throws Exception {
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(path) != null;
            }
        });
        return find(path);
    }

    private StandInServer.Request find(String path) {
        for (StandInServer.Request r : server.getRequests()) {
            if (r.path.equals(path)) {
                return r;
            }
        }
        return null;
    }

    private int count(String path) {
        int n = 0;
        for (StandInServer.Request r : server.getRequests()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    private boolean configBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (Intent i : sent) {
            if (BaseActivity.updateUiAction.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    // ---- remote settings

    @Test
    public void remoteSettingsAreStoredAndAnnounced() throws Exception {
        serve("box/initsetting", "{\"data\":{\"qq\":\"10000\",\"qrcodeurl\":\"https://x.example/p\","
                + "\"qrcodedescription\":\"line1\\\\nline2\"}}");
        RemoteConfigManager.getInstance().refresh(app, "remoteconfig_last_http_request_time");
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return configBroadcast();
            }
        });
        assertEquals("10000", RemoteConfigManager.getInstance().getQq());
        assertEquals("https://x.example/p", PrefsUtils.getString(app, "qrcodeurl"));
        assertEquals("line1\nline2", PrefsUtils.getString(app, "qrcodedescription"));
        StandInServer.Request r = request("/box/initsetting");
        assertTrue(r.query, r.query.contains("debug=1"));
    }

    @Test
    public void remoteSettingsKeptOnBadJson() throws Exception {
        PrefsUtils.putString(app, "qq", "old");
        serve("box/initsetting", "{\"data\": {\"qq\": ");
        RemoteConfigManager.getInstance().refresh(app, "remoteconfig_last_http_request_time");
        request("/box/initsetting");
        HomeScreenTest.finishRequests();
        assertEquals("old", PrefsUtils.getString(app, "qq"));
        assertFalse(configBroadcast());
    }

    @Test
    public void remoteSettingsKeptWhenServerDown() throws Exception {
        PrefsUtils.putString(app, "qq", "old");
        server.stop();
        RemoteConfigManager.getInstance().refresh(app, "remoteconfig_last_http_request_time");
        HomeScreenTest.finishRequests();
        assertEquals("old", PrefsUtils.getString(app, "qq"));
        assertFalse(configBroadcast());
    }

    // ---- backup host

    @Test
    public void backupHostIsStoredAndReplacesTheApiHost() throws Exception {
        serve("setting/domain.json", "{\"data\":{\"host\":\" tvhelper-b.example \"}}");
        BackupHostManager.getInstance().refresh(app, "backuphost_last_http_request_time");
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "tvhelper-b.example".equals(PrefsUtils.getString(app, "BACKUP_API_INTERFACE_HOST"));
            }
        });
        assertEquals("https://api.tvhelper-b.example/box/tvimg",
                BackupHostManager.getInstance().replaceHost("https://api.tvhelper.example/box/tvimg"));
        assertEquals("api.service.example", request("/setting/domain").host);
    }

    // ---- device name

    @Test
    public void deviceNameFromServerIsStored() throws Exception {
        serve("report/box1", "{\"data\":{\"name\":\"客厅\"}}");
        final boolean[] done = new boolean[1];
        DeviceNameStore.fetchDeviceName(app, new DeviceNameStore.DeviceNameCallback() {
            @Override
            public void onDone() {
                done[0] = true;
            }
        });
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0];
            }
        });
        assertEquals("客厅", DeviceNameStore.getMatchedName(app));
        assertEquals("客厅", DeviceNameStore.getDeviceName(app));
        assertTrue(request("/report/box1").query.contains("dev=android"));
    }

    @Test
    public void deviceNameCallbackRunsOnceWhenServerDown() throws Exception {
        server.stop();
        final int[] done = new int[1];
        DeviceNameStore.fetchDeviceName(app, new DeviceNameStore.DeviceNameCallback() {
            @Override
            public void onDone() {
                done[0]++;
            }
        });
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done[0] > 0;
            }
        });
        HomeScreenTest.finishRequests();
        assertEquals(1, done[0]);
        assertFalse(app.getSharedPreferences("preferences_devicename", 0).contains("DEVICENAME_MATCH"));
    }

    // ---- guide images

    private Object[] guide() throws Exception {
        final Object[] result = new Object[2];
        new MainGuideUtils().requestGuideData(app, new MainGuideUtils.GuideCallback() {
            @Override
            public void onResult(int errorCode, MainGuideUtils.GuideConfig guideConfig) {
                result[0] = errorCode;
                result[1] = guideConfig;
            }
        });
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result;
    }

    @Test
    public void guideImagesAndInterval() throws Exception {
        serve("box/tvimg", "{\"data\":{\"interval\":5,\"rollimage\":[\"http://i.example/1.png\",\"http://i.example/2.png\"]}}");
        Object[] result = guide();
        assertEquals(275, result[0]);
        MainGuideUtils.GuideConfig config = (MainGuideUtils.GuideConfig) result[1];
        assertEquals(5, config.interval);
        assertEquals("http://i.example/2.png", config.rollImages.get(1));
    }

    @Test
    public void guideFailsWith1028OnBadJsonAndServerDown() throws Exception {
        serve("box/tvimg", "<html>busy</html>");
        Object[] result = guide();
        assertEquals(1028, result[0]);
        assertNull(result[1]);
        server.stop();
        assertEquals(1028, guide()[0]);
    }

    // ---- app updates and downloads (api)

    @Test
    public void appUpdateCheckRunsAgainAfterAFailedOne() throws Exception {
        UpdateChecker checker = UpdateChecker.getInstance();
        checker.context = app;
        checker.update();
        request("/appstore/my2");
        HomeScreenTest.finishRequests();
        checker.update();
        HomeScreenTest.finishRequests();
        checker.context = null;
        assertEquals(2, count("/appstore/my2"));
    }

    @Test
    public void settingsPackageReportIsPostedOnce() throws Exception {
        SystemUtils.getSettingsIntent(app);
        request("/box/pkgreport");
        SystemUtils.getSettingsIntent(app);
        HomeScreenTest.finishRequests();
        assertEquals(1, count("/box/pkgreport"));
    }

    @Test
    public void appDownloadWithAWrongChecksumIsAnError() throws Exception {
        serve("box/downsource", "{\"status\":0,\"data\":{\"url\":\"http://down1.tvhelper.example/a.apk\",\"md5\":\"0123\"}}");
        serve("a.apk", "not the file the checksum names");
        final List<String> events = new ArrayList<String>();
        AppDownloader downloader = new AppDownloader(app);
        downloader.listener = new AppDownloader.DownloadListener() {
            @Override
            public void onError() {
                events.add("error");
            }

            @Override
            public void onDownloaded(File file) {
                events.add("downloaded");
            }

            @Override
            public void onAlreadyDownloaded(File file) {
                events.add("already");
            }
        };
        downloader.download("a", new File(tmp.getRoot(), "a.apk"));
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !events.isEmpty();
            }
        });
        assertEquals(Collections.singletonList("error"), events);
    }

    // ---- statistics

    @Test
    public void statisticsReachTheServerWithTheirParameters() throws Exception {
        StatManager.getInstance().reportFunc(app, "clean_cache");
        StandInServer.Request r = request("/funcreport");
        assertEquals("stats.tvhelper.example", r.host);
        assertTrue(r.query, r.query.startsWith("action=clean_cache&"));
        assertTrue(r.query, r.query.contains("&id=") && r.query.contains("&t="));
    }

    @Test
    public void dailyStatisticIsMarkedSentOnlyWhenAnswered() throws Exception {
        StatManager.getInstance().init(app);
        StatManager.getInstance().periodicTask.run();
        assertTrue(request("/tvclient/init").query.startsWith("f=1&a=new&"));
        HomeScreenTest.finishRequests();
        assertEquals(0L, PrefsUtils.getLong(app, "statmanagerlastsenttime"));

        serve("tvclient/init.json", "{\"status\":0}");
        StatManager.getInstance().periodicTask.run();
        HomeScreenTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PrefsUtils.getLong(app, "statmanagerlastsenttime") > 0;
            }
        });
    }
}
