package com.torvizo.wkhelper.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/**
 * Whether this app's input method is enabled, and the clearing of its cache folders.
 */
public final class PackageUtils {

    /**
     * True when this app's input method is among the enabled input methods.
     */
    public static boolean isImeEnabled(Context context) {
        try {
            String enabled = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ENABLED_INPUT_METHODS);
            return !TextUtils.isEmpty(enabled) && enabled.contains(context.getPackageName() + "/");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deletes what lies in the app's cache folders (internal and external), keeping the folders.
     */
    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
