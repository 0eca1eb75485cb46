package com.torvizo.wkhelper.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public final class InstallAppUtils {


    /**
     * 获取已安装的app
     */
    public static Set<String> getInstalledApps(Context context) {
        return PrefsUtils.getStringSet(context, "install_app");
    }

    /**
     * 移除app在本地的缓存
     */
    public static void removeInstalledApp(Context context, String appName) {
        if (TextUtils.isEmpty(appName) || context == null) {
            return;
        }
        Set<String> apps = PrefsUtils.getStringSet(context, "install_app");
        // Copied because the set from preferences must not be changed in place. The copy is
        // written back.
        Set<String> newApps = new HashSet<>(apps);
        if (newApps.contains(appName)) {
            newApps.remove(appName);
            // Committed later on the handler thread, so an immediate reread may still contain
            // appName.
            PrefsUtils.putStringSetAsync(context, "install_app", newApps);
        }
    }



}
