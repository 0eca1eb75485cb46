package com.torvizo.wkhelper.n;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;

import com.torvizo.wkhelper.common.AppInfo;
import com.torvizo.wkhelper.common.Packet;
import com.torvizo.wkhelper.controller.Controller;
import com.torvizo.wkhelper.controller.ControllerManager;
import com.torvizo.wkhelper.controller.systemprocess.SystemProcessController;
import com.torvizo.wkhelper.net.AppContext;
import com.torvizo.wkhelper.util.ActionChecker;
import com.torvizo.wkhelper.util.InstallAppUtils;
import com.torvizo.wkhelper.util.LruCache;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public final class ForegroundAppWatcher implements HandlerTimer.Callback {

    public HandlerTimer timer;
    public Listener listener;

    private Context context;
    private LruCache<String, AppInfo> appCache;
    public String lastPackage;

    public interface Listener {
        void onAppChanged(AppInfo info);
    }

    public ForegroundAppWatcher(Context c, Handler h) {
        timer = new HandlerTimer(h);
        timer.intervalMs = 2000;
        timer.callback = this;
        context = c;
        appCache = new LruCache<>();
        lastPackage = "";
    }

    @Override
    public final void onTick() {
        String packageName = null;
        if (ControllerManager.getCurrentName().equals("OEMControlModule")) {
            Controller controller = AppContext.getInstance().controllerManager.controller;
            if (controller instanceof SystemProcessController) {
                SystemProcessController processController = (SystemProcessController) controller;
                packageName = processController.getForegroundPackage();
            }
        }

        if (packageName == null) {
            if (context != null) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ComponentName component;
                try {
                    component = am.getRunningTasks(1).get(0).topActivity;
                } catch (Exception e) {
                    component = null;
                }
                if (component == null) {
                    return;
                }
                packageName = component.getPackageName();
            }
        }

        AppInfo cached = appCache.get(packageName);
        if (cached == null) {
            AppInfo appInfo = ActionChecker.getAppInfo(context, packageName);
            if (appInfo == null) {
                appInfo = new AppInfo();
                appInfo.setPackageName(packageName);
            }
            InstallAppUtils.removeInstalledApp(context, packageName);
            // report the foreground app while connected
            AppContext appContext = AppContext.getInstance();
            if (appContext.connected) {
                Packet packet = Packet.obtain();
                packet.operation = 2099;
                byte[] nameBytes = appInfo.appName.getBytes(Charset.forName("UTF-8"));
                appInfo.width = nameBytes.length;
                byte[] packageBytes = appInfo.packageName.getBytes(Charset.forName("UTF-8"));
                appInfo.height = packageBytes.length;
                byte[] versionNameBytes = appInfo.versionName.getBytes(Charset.forName("UTF-8"));
                appInfo.depth = versionNameBytes.length;

                ByteBuffer byteBuffer = ByteBuffer.allocate(appInfo.width + appInfo.depth + appInfo.height + 16 + 4);
                byteBuffer.putInt(appInfo.width);
                byteBuffer.put(nameBytes);
                byteBuffer.putInt(appInfo.height);
                byteBuffer.put(packageBytes);
                byteBuffer.putInt(appInfo.depth);
                byteBuffer.put(versionNameBytes);
                byteBuffer.putInt(appInfo.versionCode);

                packet.setData(byteBuffer.array());
                appContext.sendPacket(packet);
            }
            if (listener != null && !lastPackage.equals(packageName)) {
                lastPackage = packageName;
                listener.onAppChanged(appInfo);
            }
        }
    }
}
