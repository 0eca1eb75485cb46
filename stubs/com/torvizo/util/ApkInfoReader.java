package com.torvizo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's package-info library: the same look-ups made straight on the
 * PackageManager. A package that is not installed gives null, 0, "" or false.
 */
public final class ApkInfoReader {

    private static final ApkInfoReader INSTANCE = new ApkInfoReader();

    public static ApkInfoReader getInstance() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isInstalled(Context context, String pkg) {
        return getPackageInfo(context, pkg) != null;
    }

    public int getVersionCode(Context context, String pkg) {
        PackageInfo pi = getPackageInfo(context, pkg);
        return pi != null ? pi.versionCode : 0;
    }

    public String getVersionName(Context context, String pkg) {
        PackageInfo pi = getPackageInfo(context, pkg);
        return pi != null && pi.versionName != null ? pi.versionName : "";
    }

    public List<PackageInfo> getInstalledPackages(Context context) {
        List<PackageInfo> list = context.getPackageManager().getInstalledPackages(0);
        return list != null ? list : new ArrayList<PackageInfo>();
    }

    public List<ResolveInfo> queryIntentActivities(Context context, Intent intent, int flags) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, flags);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    /** The package's launch intent, or null when it has none. */
    public Intent getLaunchIntent(Context context, String pkg) {
        return context.getPackageManager().getLaunchIntentForPackage(pkg);
    }

    /** The package's label as the user sees it, "" when it is not installed. */
    public String getPackageExtra(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            CharSequence label = info.loadLabel(pm);
            return label != null ? label.toString() : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public Signature[] getSignatures(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES).signatures;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The package's enabled setting (PackageManager.COMPONENT_ENABLED_STATE_*). */
    public int getEnableFlags(Context context, String pkg) {
        return context.getPackageManager().getApplicationEnabledSetting(pkg);
    }
}
