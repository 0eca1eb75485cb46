/*
 * Sets up app-wide libraries at process start, but only once the "PRIVACY_SERVICES_SHOWED"
 * preference is true. initServices is public and guarded by initialized, so it can be called again
 * after that flag changes and still runs its body at most once per process. The body installs
 * crash reporting first, then the image loader, the lc agent, the daemon, the HTTP client, two
 * refreshes and UpdateService. Static helpers keep a weak reference to one current activity so
 * other code can finish it.
 */
package com.torvizo.wkhelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tracking.agent.TrackingAgent;
import com.tencent.bugly.crashreport.CrashReport;
import com.torvizo.util.ChannelUtils;
import com.torvizo.http.HttpClient2;
import com.torvizo.wkhelper.api.BackupHostManager;
import com.torvizo.wkhelper.m.DaemonLauncher;
import com.torvizo.wkhelper.update.UpdateService;
import com.torvizo.wkhelper.util.DeviceHeaderDownloader;
import com.torvizo.wkhelper.util.FileUtils;
import com.torvizo.wkhelper.util.PrefsUtils;
import com.torvizo.wkhelper.util.RemoteConfigManager;

import java.io.File;
import java.lang.ref.WeakReference;

public class ServerApp extends Application {

    private WeakReference<Activity> activityRef;
    private boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        initServices();
    }

    //SP保存是否同意协议了
    public final void initServices() {
        // The default of false means a fresh install skips all setup in onCreate.
        Object permitted = PrefsUtils.getValue(this, "PRIVACY_SERVICES_SHOWED", false);
        if ((boolean) permitted && !initialized) {

            // Set before the work, so a later call never repeats it, even if a step below throws.
            initialized = true;
            initCrashReport();

            // Image loader display options and configuration
            DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
            optionsBuilder.cacheOnDisk(true);
            optionsBuilder.resetViewBeforeLoading(true);
            DisplayImageOptions options = optionsBuilder.build();
            File storage = FileUtils.getStorageFile("WKHelper", getApplicationContext());
            ImageLoaderConfiguration.Builder configBuilder = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory();
            configBuilder.defaultDisplayImageOptions(options);
            ImageLoaderConfiguration.Builder downloaderBuilder = configBuilder
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO);
            downloaderBuilder.imageDownloader(new DeviceHeaderDownloader(getApplicationContext()));
            // The memory cache: an LRU cache of an eighth of the heap.
            ImageLoaderConfiguration config = downloaderBuilder
                    .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8))).build();
            ImageLoader.getInstance().init(config);
            com.lanbezo.lc.LcAgent.init(this);

            // The daemon is started only when CrashHandler reports no recent crash.
            if (!CrashHandler.hasRecentCrash(this)) {
                DaemonLauncher.startDaemon(this);
            }
            HttpClient2.getInstance().init(storage);
            BackupHostManager.getInstance().refresh(ServerApp.this, "backuphost_last_http_request_time");
            RemoteConfigManager.getInstance().refresh(ServerApp.this, "remoteconfig_last_http_request_time");
            startService(new Intent(this, UpdateService.class));
        }
    }

    private void initCrashReport() {
        // The crash handler is installed before any other library in initServices starts.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        TrackingAgent.init();
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setAppChannel(ChannelUtils.getChannel(this));
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
    }


    public static void finishCurrentActivity(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext instanceof ServerApp) {
            ServerApp app = (ServerApp) appContext;
            // The weak reference lets the activity be collected, after which get() returns null,
            // so it is checked before finish.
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

    public static void clearCurrentActivity(Activity activity) {
        Application app = activity.getApplication();
        // Clears the reference whichever activity is passed in, even if another activity was set
        // since.
        if (app instanceof ServerApp) {
            ((ServerApp) app).activityRef = null;
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
