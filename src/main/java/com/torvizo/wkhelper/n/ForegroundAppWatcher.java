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
                @SuppressWarnings("ALL")
                SystemProcessController controller1 = (SystemProcessController) controller;
                packageName = controller1.getForegroundPackage();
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

        AppInfo ret = appCache.get(packageName);
        if (ret == null) {
            AppInfo appInfo = ActionChecker.getAppInfo(context, packageName);
            if (appInfo == null) {
                appInfo = new AppInfo();
                appInfo.setPackageName(packageName);
            }
            InstallAppUtils.removeInstalledApp(context, packageName);
            // report the foreground app while connected
            AppContext context = AppContext.getInstance();
            if (context.connected) {
                Packet packet = Packet.obtain();
                packet.operation = 2099;
                byte[] b1 = appInfo.appName.getBytes(Charset.forName("UTF-8"));
                appInfo.width = b1.length;
                byte[] b2 = appInfo.packageName.getBytes(Charset.forName("UTF-8"));
                appInfo.height = b2.length;
                byte[] b3 = appInfo.versionName.getBytes(Charset.forName("UTF-8"));
                appInfo.depth = b3.length;

                ByteBuffer byteBuffer = ByteBuffer.allocate(appInfo.width + appInfo.depth + appInfo.height + 16 + 4);
                byteBuffer.putInt(appInfo.width);
                byteBuffer.put(b1);
                byteBuffer.putInt(appInfo.height);
                byteBuffer.put(b2);
                byteBuffer.putInt(appInfo.depth);
                byteBuffer.put(b3);
                byteBuffer.putInt(appInfo.versionCode);

                packet.setData(byteBuffer.array());
                context.sendPacket(packet);
            }
            if (listener != null && !lastPackage.equals(packageName)) {
                lastPackage = packageName;
                listener.onAppChanged(appInfo);
            }
        }
    }
}
