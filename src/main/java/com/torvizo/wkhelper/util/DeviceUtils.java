/*
 * Static helpers that report device facts: the URL-encoded build model and host, the distribution
 * channel, the app version code, and whether root is available through an open shell, the
 * RootUtils check or an su binary on PATH. Failures are swallowed and turned into defaults such as
 * "" or -1.
 */
package com.torvizo.wkhelper.util;

import android.content.Context;
import android.os.Build;

import com.torvizo.shell.RootShell;
import com.torvizo.util.ApkInfoReader;
import com.torvizo.util.ChannelUtils;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

public final class DeviceUtils {
    public static String getEncodedModel() {
        String result = "";
        try {
            // An empty string is returned if encoding throws.
            result = URLEncoder.encode(Build.MODEL, "utf-8");
        } catch (Throwable ignored) {
            // do nothing
        }
        return result;
    }

    public static String getEncodedHost() {
        String result = "";
        try {
            result = URLEncoder.encode(Build.HOST, "utf-8");
        } catch (Throwable ignored) {
            // do nothing
        }
        return result;
    }

    /**
     * The distribution channel, from ChannelUtils.
     */
    public static String getChannel(Context ctx) {
        return ChannelUtils.getChannel(ctx);
    }

    public static int getVersionCode(Context ctx) {
        int code = -1;
        try {
            // -1 means the lookup threw.
            code = ApkInfoReader.getInstance().getVersionCode(ctx, ctx.getPackageName());
        } catch (Exception ex) {
            // do nothing
        }
        return code;
    }

    public static boolean hasRootSession() {
        // The shell is closed right after the check, so callers get only a yes or no.
        boolean hasSession = RootShell.open() != null;
        RootShell.close();
        return hasSession;
    }

    /**
     * 获取截图方式
     */
    public static String getScreenshotMethod() {
        String method = "try to screenshot with adb";
        if (RootUtils.isRoot()) {
            method = "try to screenshot with root";
        }
        return method;
    }

    public static boolean hasSuBinary() {
        List<String> suPaths = Arrays.asList(System.getenv("PATH")
                .split(":"));
        if (suPaths.size() <= 0) {
            return false;
        }
        boolean findSu = false;
        String suFileName = "su";
        for (String path : suPaths) {
            // Example: the PATH entry "/system/xbin" becomes "/system/xbin/" and is probed as
            // "/system/xbin/su"; the first existing file ends the search.
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            if (new File(path + suFileName).exists()) {
                findSu = true;
                break;
            }
        }
        return findSu;
    }

}
