package com.torvizo.wkhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
import com.e.a.b_2;
import com.tencent.bugly.crashreport.CrashReport;
import com.torvizo.common.ChannelUtils;
import com.torvizo.net.HttpClient2;
import com.torvizo.wkhelper.api.BackupHostManager;
import com.torvizo.wkhelper.m.DaemonLauncher;
import com.torvizo.wkhelper.util.BitmapLruCache;
import com.torvizo.wkhelper.util.DeviceHeaderDownloader;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PrefsUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ServerApp extends Application {

    /**
     * Held weakly, so a registered activity can still be collected after it is destroyed.
     */
    private WeakReference<Activity> activityRef;
    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
    }

    //SP保存是否同意协议了
    public final void initServices() {
        // Nothing below runs until "PRIVACY_SERVICES_SHOWED" is true. initialized turns later
        // calls into no-ops, so this can be called again once consent is given.
        Object permitted = PrefsUtils.getValue(this, "PRIVACY_SERVICES_SHOWED", false);
        if ((boolean) permitted && !initialized) {

            initialized = true;
            // Installed first, so failures in the rest of the setup reach the crash handler.
            initCrashReport();

            // Image loader display options and configuration
            c_2.a_2 optionsBuilder = new c_2.a_2();
            optionsBuilder.i = true;
            optionsBuilder.g = true;
            c_2 options = optionsBuilder.a();
            // The same folder is passed to HttpClient2.init below.
            File storage = FileUtils.getStorageFile("WKHelper", getApplicationContext());
            e_2.a_2 configBuilder = new e_2.a_2(getApplicationContext()).a().b();
            configBuilder.c = options;
            e_2.a_2 downloaderBuilder = configBuilder.d().c();
            downloaderBuilder.b = new DeviceHeaderDownloader(getApplicationContext());
            e_2 config = downloaderBuilder.a(new BitmapLruCache()).e();
            d_2.a().a(config);
            com.lanbezo.lc.a_2.a(this);

            // The daemon is not started when CrashHandler reports a recent crash.
            if (!CrashHandler.hasRecentCrash(this)) {
                DaemonLauncher.startDaemon(this);
            }
            HttpClient2.getInstance().init(storage);
            BackupHostManager.getInstance().refresh(ServerApp.this, "backuphost_last_http_request_time");
        }
    }

    private void initCrashReport() {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        b_2.a();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(ChannelUtils.getChannel(this));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }


    /**
     * Finishes the activity last registered through setCurrentActivity, if it is still alive. It
     * does nothing when the application object is not a ServerApp.
     */
    public static void finishCurrentActivity(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServerApp) {
            ServerApp app = (ServerApp) appContext;
            if (app.activityRef != null && app.activityRef.get() != null) {
                app.activityRef.get().finish();
            }
        }
    }

    public static void setCurrentActivity(Activity activity) {
        Application app = activity.getApplication();
        if (app instanceof ServerApp) {
            ((ServerApp) app).activityRef = new WeakReference<Activity>(activity);
        }
    }

    /**
     * Drops the registration whichever activity is currently registered, not only the one passed
     * in.
     */
    public static void clearCurrentActivity(Activity activity) {
        Application app = activity.getApplication();
        if (app instanceof ServerApp) {
            ((ServerApp) app).activityRef = null;
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
