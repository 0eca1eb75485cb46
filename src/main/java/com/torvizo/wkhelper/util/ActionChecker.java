package com.torvizo.wkhelper.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.torvizo.wkhelper.common.AppInfo;

import org.json.JSONArray;

import java.io.File;
import java.util.List;

/**
 * Package and intent look-ups over the PackageManager.
 */
public final class ActionChecker {

    public static boolean isSystemApp(PackageInfo info) {
        return info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Label, package and version of an installed package; null when it is not installed.
     */
    public static AppInfo getAppInfo(Context context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            AppInfo info = new AppInfo();
            info.setPackageName(pi.packageName);
            CharSequence label = pi.applicationInfo != null ? pi.applicationInfo.loadLabel(pm) : null;
            info.appName = label != null ? label.toString() : "";
            info.versionName = pi.versionName != null ? pi.versionName : "";
            info.versionCode = pi.versionCode;
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The package name an APK file declares, or null when it can't be read.
     */
    public static String getPackageName(Context context, File apk) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
            return pi != null ? pi.packageName : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The installed non-system packages, as the text of a JSON array of package names.
     */
    public static String collect(Context context) {
        JSONArray array = new JSONArray();
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : list) {
            if (!isSystemApp(info)) {
                array.put(info.packageName);
            }
        }
        return array.toString();
    }

    /**
     * Starts an activity for the action when one resolves it; true when it was started.
     */
    public static boolean handleAction(String action, Context context) {
        Intent intent = new Intent(action);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
